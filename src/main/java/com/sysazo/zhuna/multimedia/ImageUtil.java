/*
 * Decodes images from a file path, stream or resource into bitmaps with a chosen sample size, and
 * derives new bitmaps by center-cropping to an exact size or stretching to a target size. The
 * three getBestBitmap-style decoders and both clipBitmap overloads write their working bitmap into
 * one static field, globalBitmap, and the decoders return that field. The clipBitmap overloads
 * start from getBestBitmap or from a bitmap the caller passes in. When the source is smaller than
 * the target on either axis, they scale it up first. They then cut out the middle region.
 */
package com.sysazo.zhuna.multimedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    private static String tag = "ImageUtil";

    /**
     * Scratch slot overwritten by five of the methods here; its value only has meaning right after
     * the call that stored it.
     */
    private static Bitmap globalBitmap = null;

    /**
     * Private so the class is only used through its static methods.
     */
    private ImageUtil() {
    }

    /**
     * 返回bitmap对象
     */
    public static Bitmap getBestBitmap(String picturePath, int scale) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // inSampleSize is the decode reduction factor: 2 gives half width and half height, so a
        // 4000x3000 file becomes 2000x1500; values of 1 or less decode at full size.
        options.inSampleSize = scale;

        // Out-of-memory during decode is caught and turned into a null result; a file that cannot
        // be decoded also yields null, since decodeFile returns null then.
        try {
            bitmap = BitmapFactory.decodeFile(picturePath, options);
            globalBitmap = bitmap;
        } catch (java.lang.OutOfMemoryError e) {
            globalBitmap = null;
        }

        return globalBitmap;
    }


    /**
     * Same as the path version but reads from iStream, which the decode consumes and leaves open.
     */
    public static Bitmap getBestBitmapfromStream(InputStream iStream, int scale) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = scale;

        try {
            globalBitmap = BitmapFactory.decodeStream(iStream, null, options);
        } catch (java.lang.OutOfMemoryError e) {
            globalBitmap = null;
        }

        return globalBitmap;
    }


    /**
     * Decodes resource resId from the context's resources with the same sample size and the same
     * null result on out-of-memory.
     */
    public static Bitmap getBestBitmap(Context context, int resId, int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = scale;

        try {
            globalBitmap = BitmapFactory.decodeResource(context.getResources(),
                    resId, options);
        } catch (java.lang.OutOfMemoryError e) {
            globalBitmap = null;
        }

        return globalBitmap;
    }


    public static Bitmap clipBitmap(Context context, String picturePath,
                                    int width, int height) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
        // pixels, so the size is known before anything large is loaded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, opts);

        int originW = opts.outWidth;
        int originH = opts.outHeight;

        int beginX = 0;
        int beginY = 0;
        // Four cases by whether the source is at least as large as the target on each axis.
        // Example: a 400x300 source and a 200x200 target stay unscaled and crop from (100, 50).
        if (originW >= width && originH >= height) {
            globalBitmap = getBestBitmap(picturePath, 1);
            beginX = (originW - width) / 2;
            beginY = (originH - height) / 2;
        } else if (originW < width && originH >= height) {
            // Too narrow only: width is scaled to exactly the target and height by the same
            // factor. Example: 100x400 to 200x200 gives scale 2, a 200x800 bitmap, and beginY
            // (800-200)/2 = 300.
            float scale = (float) width / (float) originW;
            globalBitmap = Bitmap.createScaledBitmap(getBestBitmap(picturePath, 1), width,
                    (int) (originH * scale), false);
            beginX = 0;
            beginY = ((int) (originH * scale) - height) / 2;
        } else if (originW >= width && originH < height) {

            // Too short only: height is scaled to exactly the target and width by the same factor,
            // then the crop is centered horizontally.
            float scale = (float) height / (float) originH;
            globalBitmap = Bitmap.createScaledBitmap(getBestBitmap(picturePath, 1), (int) (originW * scale),
                    height, false);
            beginX = ((int) (originW * scale) - width) / 2;
            beginY = 0;

        } else if (originW < width && originH < height) {

            float scaleW = (float) width / (float) originW;
            float scaleH = (float) height / (float) originH;
            // Smaller on both axes: the larger factor makes both sides reach the target. Example:
            // 100x50 to 200x200 gives factors 2 and 4, so scale 4, a 400x200 bitmap, beginX 100
            // and beginY 0.
            float scale = Math.max(scaleW, scaleH);

            globalBitmap = Bitmap.createScaledBitmap(getBestBitmap(picturePath, 1), (int) (originW * scale),
                    (int) (originH * scale), false);
            beginX = ((int) (originW * scale) - width) / 2;
            beginY = ((int) (originH * scale) - height) / 2;
        }

        // Cuts a width by height window at (beginX, beginY); integer division drops half a pixel
        // when the size difference is odd.
        Bitmap bitmap = Bitmap.createBitmap(globalBitmap, beginX, beginY, width,
                height);

        // createBitmap may hand back the source itself, which must not be recycled then
        if (globalBitmap != null && globalBitmap != bitmap && !globalBitmap.isRecycled()) {
            globalBitmap.recycle();
            globalBitmap = null;
        }

        // The caller owns the returned bitmap; the intermediate one was recycled above unless it
        // is that same object.
        return bitmap;
    }


    /**
     * Same center-crop as the path version, starting from a bitmap the caller holds. When the
     * source is large enough the crop comes straight from it, otherwise from a scaled copy. The
     * input is not recycled here, and globalBitmap is cleared before returning.
     */
    public static Bitmap clipBitmap(Context context, Bitmap bitmap,
                                    int width, int height) {

        int originW = bitmap.getWidth();
        int originH = bitmap.getHeight();

        int beginX = 0;
        int beginY = 0;
        if (originW >= width && originH >= height) {
            globalBitmap = bitmap;
            beginX = (originW - width) / 2;
            beginY = (originH - height) / 2;
        } else if (originW < width && originH >= height) {
            float scale = (float) width / (float) originW;
            globalBitmap = Bitmap.createScaledBitmap(bitmap, width,
                    (int) (originH * scale), false);
            beginX = 0;
            beginY = ((int) (originH * scale) - height) / 2;
        } else if (originW >= width && originH < height) {

            float scale = (float) height / (float) originH;
            globalBitmap = Bitmap.createScaledBitmap(bitmap, (int) (originW * scale),
                    height, false);
            beginX = ((int) (originW * scale) - width) / 2;
            beginY = 0;

        } else if (originW < width && originH < height) {

            float scaleW = (float) width / (float) originW;
            float scaleH = (float) height / (float) originH;
            float scale = Math.max(scaleW, scaleH);

            globalBitmap = Bitmap.createScaledBitmap(bitmap, (int) (originW * scale),
                    (int) (originH * scale), false);
            beginX = ((int) (originW * scale) - width) / 2;
            beginY = ((int) (originH * scale) - height) / 2;
        }

        Bitmap bitmaps = Bitmap.createBitmap(globalBitmap, beginX, beginY, width, height);

        if (globalBitmap != null) {
            globalBitmap = null;
        }

        return bitmaps;
    }


    /**
     * Stretches bm to mWidth by mHeight with independent factors, so aspect ratio is not kept: a
     * 200x100 bitmap to 100x100 uses factors 0.5 and 1.0. A null bm throws RuntimeException; if
     * the scaled copy runs out of memory, bm itself comes back unchanged.
     */
    public static Bitmap zoomImage(Bitmap bm, float mWidth, float mHeight) {
        if (bm == null) {
            throw new RuntimeException("zoomImage:the source of bm is null");
        }
        int width = bm.getWidth();
        int height = bm.getHeight();

        Bitmap bitmap = bm;

        float scaleWidth = mWidth / width;

        float scaleHeight = mHeight / height;

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);

        try {
            // The last argument turns on filtering, which smooths the scaled pixels.
            bitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {
        }

        return bitmap;
    }

    /**
     * 对图片进行缩放
     */
    public static Bitmap getBestBitmapfromStreams(InputStream iStream) {

        // Two-pass decode of a stream: bounds first, then pixels with a sample size taken from the
        // width.
        BitmapFactory.Options ops = new BitmapFactory.Options();

        ops.inSampleSize = 1;
        ops.inJustDecodeBounds = true;

        // The BufferedInputStream wrapper makes mark and reset work whatever stream came in;
        // marking with Integer.MAX_VALUE lets reset rewind past everything the bounds pass read.
        iStream = new BufferedInputStream(iStream);
        iStream.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(iStream, null, ops);

        int bt_width = ops.outWidth;

        int bt_height = ops.outHeight;

        BitmapFactory.Options decodeOps = new BitmapFactory.Options();

        // Landscape images divide the width by 640, all others divide the width by 480. Example:
        // 1920x1080 gives 3 and 1080x1920 gives 2; a result of 0 decodes at full size, and the
        // decoder may round a value down to a power of two.
        if (bt_width > bt_height) {
            decodeOps.inSampleSize = bt_width / 640;
        } else {
            decodeOps.inSampleSize = bt_width / 480;
        }

        // If rewinding fails, null is returned and no pixels are decoded.
        try {
            iStream.reset();
        } catch (IOException e) {
            return null;
        }
        return BitmapFactory.decodeStream(iStream, null, decodeOps);
    }
}
