/*
 * Watches the shared image store and, on each change, reads the data column of the last image row.
 * It broadcasts that path with PHOTO_CHANGE_ACTION under PHOTO_KEY, then hands the same path to an
 * optional ChangeListener. onChange depends on the Context given to the two-argument constructor.
 */
package com.sysazo.zhuna.multimedia;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

/**
 * 监听照片所在文件夹的变化，然后通过Intent广播（手动广播）
 *
 */
public class PictureObserver extends ContentObserver {

    private ChangeListener changeListener = null;

    // 图片所在地址  content://media/external/images/media  // Photo
    final public static String PHOTO_URI = "content://media/external/images/media";

    public static final String PHOTO_CHANGE_ACTION = "com.sysazo.ituji.PHOTO_CHANGE";

    public static final String PHOTO_KEY = "photo_key";

    private Context context;

    public PictureObserver(Handler handler) {
        super(handler);
    }

    public PictureObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        String[] proj = {MediaStore.Images.Media.DATA};
        // No sort order is passed, so the last row is whatever the provider lists last.
        Cursor cursor = context.getContentResolver().query(Uri.parse(PHOTO_URI), proj, null, null, null);
        // A null cursor or an empty result ends the call with no broadcast and no listener call.
        if (cursor == null) {
            return;
        }

        int file_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        if (!cursor.moveToLast()) {
            cursor.close();
            return;
        }

        String path = cursor.getString(file_index);

        // The cursor is closed before any callback runs, so listeners never see it.
        cursor.close();

        // 发送广播
        Intent intent = new Intent();
        intent.setAction(PHOTO_CHANGE_ACTION);
        intent.putExtra(PHOTO_KEY, path);
        context.sendBroadcast(intent);

        // The listener runs after the broadcast is sent, on the thread that runs onChange.
        if (changeListener != null) {
            changeListener.onChange(path);
        }
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public ChangeListener getChangeListener() {
        return changeListener;
    }

    public interface ChangeListener {
        void onChange(String path);
    }
}
