/*
 * Draws swipe hints from a single shared instance: a white gradient arrow whose length follows
 * `slide`, and two labels running vertically along the left and right screen edges. The gradient
 * and label paths are rebuilt only when the `ScreenMetrics` size changes, and callers set `slide`
 * and `alpha` before drawing. `drawEdgeTexts` reads the `ShakeGraphics` offsets to hide the label
 * on the side opposite an active drag. It uses paths that only `drawArrow` builds, through
 * `updatePaths`, so `drawArrow` must run at least once first.
 */
package app.clock.ring;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import app.alarm.AppGlobals;
import app.alarm.ScreenMetrics;

public class EdgeHints {

    private static EdgeHints instance;

    /**
     * The constructor creates this static paint, and each draw method resets it before use.
     */
    private static Paint paint;
    private LinearGradient gradient;

    private static Path arrowPath;
    private Path leftTextPath;
    private Path rightTextPath;

    private float alpha;
    private float slide;

    private int lastWidth;
    private int lastHeight;

    private EdgeHints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        arrowPath = new Path();

        leftTextPath = new Path();
        rightTextPath = new Path();
    }

    public static EdgeHints getInstance() {
        if (instance == null) {
            instance = new EdgeHints();
        }
        return instance;
    }

    /**
     * `lastWidth` and `lastHeight` start at 0, so the first call always builds. The gradient runs
     * from transparent at x 0 to opaque white at width/4 in the arrow's translated frame, so the
     * tail stays faint while the head brightens as it stretches.
     */
    private void updatePaths() {
        if (lastWidth != ScreenMetrics.getWidth() || lastHeight != ScreenMetrics.getHeight()) {
            gradient = new LinearGradient(0, 0, ScreenMetrics.getWidth() / 4, 0,
                    0x00000000, 0xffffffff, Shader.TileMode.CLAMP);

            leftTextPath.reset();
            // This is a vertical line at x = width/100 spanning the middle third of the height; a
            // 1920-tall screen gives y 640 to 1280.
            leftTextPath.moveTo(ScreenMetrics.getWidth() / 100, ScreenMetrics.getHeight() / 2 - ScreenMetrics.getHeight() / 6);
            leftTextPath.lineTo(ScreenMetrics.getWidth() / 100, ScreenMetrics.getHeight() / 2 + ScreenMetrics.getHeight() / 6);

            rightTextPath.reset();
            // This is the same line placed just past the right edge; `drawEdgeTexts` rotates it
            // 180 degrees about its midpoint.
            rightTextPath.moveTo(ScreenMetrics.getWidth() + ScreenMetrics.getWidth() / 100, ScreenMetrics.getHeight() / 2 - ScreenMetrics.getHeight() / 6);
            rightTextPath.lineTo(ScreenMetrics.getWidth() + ScreenMetrics.getWidth() / 100, ScreenMetrics.getHeight() / 2 + ScreenMetrics.getHeight() / 6);

            lastWidth = ScreenMetrics.getWidth();
            lastHeight = ScreenMetrics.getHeight();
        }
    }

    /**
     * The shaft length is width/4 × `slide`. On a 1080x1920 screen at `slide` 0.5: length 135,
     * `arrowHeight` 76, shaft y from -38 to 38, head from -114 to 114, tip at x 230. The whole
     * arrow is translated to (90, 1600).
     */
    public void drawArrow(Canvas canvas) {
        updatePaths();

        int startX = ScreenMetrics.getWidth() / 12;
        int startY = ScreenMetrics.getHeight() - ScreenMetrics.getHeight() / 6;
        int arrowHeight = ScreenMetrics.getHeight() / 25;
        int length = (int) (ScreenMetrics.getWidth() / 4 * slide);

        arrowPath.reset();
        arrowPath.moveTo(0, -arrowHeight / 2);
        arrowPath.lineTo(length, -arrowHeight / 2);
        arrowPath.lineTo(length, -arrowHeight * 1.5f);
        arrowPath.lineTo(length + arrowHeight * 1.25f, 0);
        arrowPath.lineTo(length, arrowHeight * 1.5f);
        arrowPath.lineTo(length, arrowHeight / 2);
        arrowPath.lineTo(0, arrowHeight / 2);
        arrowPath.lineTo(0, arrowHeight / 2);

        canvas.save();
        canvas.translate(startX, startY);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // `alpha`, in the range 0 to 1, becomes a paint alpha of 0 to 255 that scales the
        // gradient.
        paint.setAlpha((int) (alpha * 255));
        paint.setShader(gradient);

        canvas.drawPath(arrowPath, paint);
        paint.setShader(null);
        canvas.restore();
    }

    public void setSlide(float slide) {
        this.slide = slide;
    }

    public void drawEdgeTexts(Canvas canvas, String leftText, String rightText) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(ScreenMetrics.getHeight() / 26);
        paint.setTypeface(AppGlobals.getFontLight());
        paint.setColor(AppGlobals.withAlpha(0x0fffffff, alpha * 0.5f));
        paint.setTextAlign(Paint.Align.CENTER);

        canvas.save();
        // The left label shows only while there is no right offset, and the right label only while
        // there is no left offset. Each moves by its own drag offset plus width/25 × `slide`
        // towards the screen centre.
        if (ShakeGraphics.getRightOffset() == 0) {
            canvas.save();
            canvas.translate(ShakeGraphics.getOffsetX()
                    + ScreenMetrics.getWidth() / 25
                    * slide, 0);
            canvas.drawTextOnPath(leftText, leftTextPath, 0, 0, paint);
            canvas.restore();
        }
        if (ShakeGraphics.getOffsetX() == 0) {
            canvas.save();
            canvas.translate(ShakeGraphics.getRightOffset()
                    - ScreenMetrics.getWidth() / 25
                    * slide, 0);
            // The 180-degree turn about the right path's midpoint reverses it, so the right label
            // reads the opposite way to the left one.
            canvas.rotate(180, ScreenMetrics.getWidth() + ScreenMetrics.getWidth() / 100, ScreenMetrics.getHeight() / 2);
            canvas.drawTextOnPath(rightText, rightTextPath, 0, 0, paint);
            canvas.restore();
        }

        canvas.restore();
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
