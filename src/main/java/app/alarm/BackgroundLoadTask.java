/*
 * Renders a full-screen glow background off the UI thread and installs it on a view. The rendered
 * bitmap, its drawable, and the screen size and theme it was made for are static, so later tasks
 * reuse them when nothing has changed. A rebuilt bitmap is drawn by GlowPainter. Each task owns
 * its own lock, notified on the UI thread once the background is set, so callers can wait on
 * getLock().
 */
package app.alarm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import app.alarm2.ThemeManager;
import app.clock.ring.GlowPainter;

public class BackgroundLoadTask extends AsyncTask<View, View, Void> {
    private final Object lock = new Object();
    private static Drawable background;
    private static Bitmap bitmap;
    private static int bitmapWidth;
    private static int bitmapHeight;
    private static int themeId;

    @Override
    protected Void doInBackground(View... params) {
        // Reuse the cached background if screen size and theme are unchanged
        if (ScreenMetrics.getHeight() == bitmapHeight && ScreenMetrics.getWidth() == bitmapWidth && ThemeManager.getSelectedThemeId() == themeId && background != null && !bitmap.isRecycled()) {
            this.publishProgress(params[0]);
            return null;
        }
        // The shared bitmap is erased and redrawn in place only when the view has no background
        // yet and the screen size is unchanged. Otherwise a new bitmap is allocated.
        if (bitmap != null && params[0].getBackground() == null && !bitmap.isRecycled()
                && bitmap.getWidth() == ScreenMetrics.getWidth() && bitmap.getHeight() == ScreenMetrics.getHeight())
            bitmap.eraseColor(0x0);
        else
            try {
                // Allocates a fresh screen-sized bitmap. On OutOfMemoryError it retries once after
                // requesting garbage collection, then falls back to ARGB_4444 at 2 bytes per pixel
                // instead of 4, so 1080 x 1920 drops from 8,294,400 to 4,147,200 bytes; a third
                // failure propagates.
                bitmap = Bitmap.createBitmap(ScreenMetrics.getWidth(), ScreenMetrics.getHeight(), Bitmap.Config.ARGB_8888);
            }
            catch (OutOfMemoryError oom) {
                try {
                    System.gc();
                    bitmap = Bitmap.createBitmap(ScreenMetrics.getWidth(), ScreenMetrics.getHeight(), Bitmap.Config.ARGB_8888);
                }
                catch (OutOfMemoryError oom2) {
                    System.gc();
                    bitmap = Bitmap.createBitmap(ScreenMetrics.getWidth(), ScreenMetrics.getHeight(), Bitmap.Config.ARGB_4444);
                }
            }


        Canvas canvas = new Canvas(bitmap);
        GlowPainter.drawGlow(canvas);
        background = new BitmapDrawable(params[0].getResources(), bitmap);
        //noinspection ConstantConditions
        background.setFilterBitmap(true);
        background.setDither(true);

        // Marks the bitmap opaque so drawing can skip alpha blending, and lets the platform
        // prepare it before its first draw.
        bitmap.setHasAlpha(false);
        bitmap.prepareToDraw();

        // publishProgress hands the view to onProgressUpdate on the UI thread, because
        // setBackground must not be called from this worker thread.
        this.publishProgress(params[0]);

        // Recorded after publishing, so these describe the bitmap just built and feed the reuse
        // check at the top of the next run.
        bitmapWidth = ScreenMetrics.getWidth();
        bitmapHeight = ScreenMetrics.getHeight();
        themeId = ThemeManager.getSelectedThemeId();

        return null;
    }

    @Override
    protected void onProgressUpdate(View... values) {
        // Rebuilds the view's drawing cache at high quality so the cache reflects the new
        // background.
        values[0].setBackground(background);
        if (!values[0].isDrawingCacheEnabled()) {
            values[0].setDrawingCacheEnabled(true);
            values[0].setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        }
        values[0].destroyDrawingCache();
        values[0].buildDrawingCache(false);

        // Wake up threads waiting for the background to be applied
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public Object getLock() {
        return lock;
    }
}
