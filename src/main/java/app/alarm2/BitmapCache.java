/*
 * Caches one decoded, scaled bitmap per drawable resource id in a static SparseArray shared across
 * the process. Loading decodes a resource at reduced resolution and scales it to the requested
 * size. Asking again with another size rescales the cached bitmap and replaces it, while the same
 * size returns without work. Sizes with a zero dimension are ignored.
 */
package app.alarm2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

public class BitmapCache {
    private final static SparseArray<Bitmap> bitmaps = new SparseArray<>();

    public static void loadBitmap(Context context, int resId, int size) {
        loadBitmapSized(context, resId, size, size);
    }

    /**
     * With no cached entry this falls through to a fresh decode; otherwise the cached bitmap is
     * scaled and replaces the entry. decodeBitmap calls here only when an entry exists, so the two
     * methods never recurse into each other in a loop.
     */
    public static void rescaleBitmap(Context context, int resId, int width, int height) {
        if (width == 0 || height == 0)
            return;
        if (bitmaps.get(resId) == null)
            loadBitmapSized(context, resId, width, height);
        else {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmaps.get(resId), width, height, true);
            scaled.prepareToDraw();
            bitmaps.put(resId, scaled);
        }
    }

    public static void loadBitmapSized(Context context, int resId, int targetWidth, int targetHeight) {
        decodeBitmap(context, resId, targetWidth, targetHeight, 2);
    }

    public static void decodeBitmap(Context context, int resId, int targetWidth, int targetHeight, int sampleSize) {
        if (targetWidth == 0 || targetHeight == 0)
            return;
        if (bitmaps.get(resId) != null &&
                (bitmaps.get(resId).getWidth() != targetWidth ||
                        bitmaps.get(resId).getHeight() != targetHeight)) {
            rescaleBitmap(context, resId, targetWidth, targetHeight);
            return;
        } else if (bitmaps.get(resId) != null)
            return;
        // Decode bitmap with inSampleSize set
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A sample size of 2, as loadBitmapSized passes, decodes at half width and half height
        // before the final scale.
        options.inSampleSize = sampleSize;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options)
                .copy(Bitmap.Config.ARGB_8888, true);

        // Scale bitmap
        if (!bitmap.isMutable())
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        scaled.prepareToDraw();
        bitmaps.put(resId, scaled);
    }

    public static boolean hasBitmap(int resId) {
        return bitmaps.get(resId) != null;
    }

    public static Bitmap getBitmap(int resId) {
        return bitmaps.get(resId);
    }
}
