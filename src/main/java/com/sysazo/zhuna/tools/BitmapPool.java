/*
 * Caches decoded bitmaps in a map keyed by file path, shared through getInstance, decoding each
 * file on its first request.
 */
package com.sysazo.zhuna.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public class BitmapPool {

    // 单例
    private static BitmapPool instance = null;

    // 图片存储容器
    private Map<String, Bitmap> imageMap = null;

    /**
     * Creates the shared instance on first call; the public constructor still allows separate
     * pools.
     */
    public static synchronized BitmapPool getInstance() {
        if (instance == null) {
            instance = new BitmapPool();
        }
        return instance;
    }

    public BitmapPool() {
        imageMap = new HashMap<String, Bitmap>();
    }

    /**
     * 是否存在
     */
    public boolean exist(String picturePath) {
        return imageMap.containsKey(picturePath);
    }

    /**
     * 添加图片
     */
    public void addBitmap(String picturePath, Bitmap bitmap) {
        // An existing entry is kept; a second bitmap for the same path is ignored.
        if (!imageMap.containsKey(picturePath)) {
            imageMap.put(picturePath, bitmap);
        }
    }

    /**
     * 获取位图
     */
    public Bitmap getImage(String picturePath) {
        Bitmap bp = null;

        // On a miss the file is decoded at full size and stored even when decoding returned null,
        // so later calls return null without retrying.
        if (imageMap.containsKey(picturePath)) {
            bp = imageMap.get(picturePath);
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            bp = BitmapFactory.decodeFile(picturePath, opts);
            imageMap.put(picturePath, bp);
        }

        return bp;
    }
}
