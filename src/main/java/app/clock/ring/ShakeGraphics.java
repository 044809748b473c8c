/*
 * Draws ring-screen drag and shake visuals from static state. These are a left triangle with a
 * swinging X, a right triangle with three drifting Z letters, a full-screen progress fill with a
 * percentage and icon, and a rotated caption. Callers push offsets, progress, swing angle and fade
 * level through the setters, and the draw methods read them. The arrow paths are cached per screen
 * size, and each draw method resets the one shared paint before use. `EdgeHints` also reads
 * `getOffsetX` and `getRightOffset`.
 */
package app.clock.ring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import app.alarm.AppGlobals;
import app.alarm.ScreenMetrics;
import app.clock.alarm.core.ScreenOrientation.Orientation;
import app.alarm2.BitmapCache;

import com.garmerel.neonalarm.R;

public class ShakeGraphics {

    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final Path leftArrow = new Path();
    private static final Path rightArrow = new Path();

    private static final Rect textBounds = new Rect();

    /**
     * `offsetX` moves the left triangle and X. `rightOffset` is added to the right edge to place
     * the right triangle and the Z letters.
     */
    private static int offsetX = 0;
    /**
     * `drawProgress` reads this as a percentage of screen height.
     */
    private static float progress;
    private static float swingAngle;
    private static int rightOffset;
    /**
     * At 0 the Z letters are opaque in their rest positions. As the value moves towards ±1 they
     * move away and fade to transparent.
     */
    private static float fadeLevel;

    private static float lastWidth, lastHeight;

    private static final PorterDuffXfermode screenXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);

    public static void setOffsetX(int offsetX) {
        ShakeGraphics.offsetX = offsetX;
    }

    public static void setSwingAngle(float swingAngle) {
        ShakeGraphics.swingAngle = swingAngle;
    }

    public static void drawShakeArrow(Canvas canvas) {
        updateArrowPaths();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        // left arrow

        canvas.save();
        canvas.translate(offsetX, 0);
        canvas.drawPath(leftArrow, paint);
        canvas.restore();

        // x icon

        int padding = ScreenMetrics.getWidth() / 20;
        canvas.save();
        // The shift of unit/6 to the left places the X left of the triangle's base at the current
        // drag offset.
        canvas.translate(offsetX - getUnitSize() / 6, 0);
        canvas.rotate(ScreenMetrics.getRotation(), -padding / 2, ScreenMetrics.getHeight() / 2);
        // Both rotations turn about the X's centre: first by the screen rotation, then by
        // `swingAngle` × 20 degrees, so 0.5 gives 10.
        canvas.rotate(swingAngle * 20, -padding / 2, ScreenMetrics.getHeight() / 2);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(ScreenMetrics.getWidth() / 80);
        paint.setColor(0xff8adfff);
        canvas.drawLine(0, ScreenMetrics.getHeight() / 2 - padding / 2, -padding, ScreenMetrics.getHeight() / 2 + padding / 2, paint);
        canvas.drawLine(-padding, ScreenMetrics.getHeight() / 2 - padding / 2, 0, ScreenMetrics.getHeight() / 2 + padding / 2, paint);
        canvas.restore();

    }

    public static void drawProgress(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(0xff0d1342);
        canvas.drawColor(0xff0d1342);

        paint.setColor(0xff40c4ff);
        // The bar rises from the bottom to `progress` percent of the height; 40 on a 1920-tall
        // screen puts its top at 1152.
        canvas.drawRect(0,
                ScreenMetrics.getHeight() - progress / 100 * ScreenMetrics.getHeight(),
                ScreenMetrics.getWidth(),
                ScreenMetrics.getHeight(), paint);

        // The value is rounded and capped at 99, so 99.6 still shows 99.
        String progressString = String.valueOf(Math.min(Math.round(progress), 99));

        // measured in the light typeface that draws it
        paint.setTypeface(AppGlobals.getFontLight());
        paint.setTextSize(ScreenMetrics.getWidth() / 2);
        paint.getTextBounds(progressString, 0, progressString.length(), textBounds);
        int progressNumberHeight = textBounds.height();
        int progressNumberWidth = textBounds.width();

        paint.setTextAlign(Paint.Align.CENTER);

        paint.setTextSize(ScreenMetrics.getWidth() / 4);
        paint.getTextBounds("%", 0, 1, textBounds);
        int percentSymbolHeight = textBounds.height();
        int percentSymbolWidth = textBounds.width();

        paint.setColor(Color.WHITE);

        paint.setTextSize(ScreenMetrics.getWidth() / 2);
        // The number is centred at width/2, nudged left by the percent width / 2.5 to balance the
        // % drawn on its right. A baseline of height/2 + number height / 2.4 centres the digits
        // vertically.
        canvas.drawText(progressString, ScreenMetrics.getWidth() / 2f - (float) percentSymbolWidth / 2.5f, ScreenMetrics.getHeight() / 2f + progressNumberHeight / 2.4f, paint);

        paint.setTextSize(ScreenMetrics.getWidth() / 4);
        // The % is centred past half the number's width plus a third of its own width. Its
        // baseline is raised by its own height so it sits high beside the digits.
        canvas.drawText("%", ScreenMetrics.getWidth() / 2f + progressNumberWidth / 2f + (float) percentSymbolWidth / 3, ScreenMetrics.getHeight() / 2 + progressNumberHeight / 2.4f - percentSymbolHeight, paint);

        Bitmap shakeIcon = BitmapCache.getBitmap(R.drawable.shake_icon);
        // The icon is skipped when the cache has none or it is recycled. Otherwise it is centred
        // horizontally with its bottom edge height/10 above the screen bottom.
        if (shakeIcon != null && !shakeIcon.isRecycled()) {
            canvas.drawBitmap(shakeIcon,
                    ScreenMetrics.getWidth() / 2 - shakeIcon.getWidth() / 2,
                    ScreenMetrics.getHeight() - shakeIcon.getHeight() - ScreenMetrics.getHeight() / 10, null);
        }

    }

    public static void drawRightArrow(Canvas canvas) {
        updateArrowPaths();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        canvas.save();
        canvas.translate(ScreenMetrics.getWidth() + rightOffset, 0);
        canvas.drawPath(rightArrow, paint);
        canvas.restore();

        drawSleepZ(canvas);
    }

    private static void drawSleepZ(Canvas canvas) {

        // The Z group's origin is unit/8 right of, and unit/8 above, the offset right edge at
        // mid-height.
        int startX = ScreenMetrics.getWidth() + rightOffset + getUnitSize() / 8;
        int startY = ScreenMetrics.getHeight() / 2 - getUnitSize() / 8;

        canvas.save();
        canvas.translate(startX, startY);
        canvas.rotate(ScreenMetrics.getRotation(), 0, 0);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(0xff8adfff);
        // Opacity falls with the magnitude of `fadeLevel`. With unit 135 and `fadeLevel` 0.5,
        // alpha is 127 and the first Z shifts by (11, 22), so it is drawn at (11, 27 - 22 = 5).
        paint.setAlpha((int) ((1 - Math.abs(fadeLevel)) * 255));
        paint.setTypeface(AppGlobals.getFontBlack());
        paint.setStyle(Paint.Style.FILL);

        int z1OffsetStartX = (int) ((float) getUnitSize() / 6 * fadeLevel);
        int z1OffsetStartY = (int) ((float) getUnitSize() / 3 * fadeLevel);

        paint.setTextSize(getUnitSize() / 4);
        canvas.drawText("Z", z1OffsetStartX, getUnitSize() / 5 - z1OffsetStartY, paint);

        int z2OffsetStartX = (int) ((float) getUnitSize() / 4 * fadeLevel);
        int z2OffsetStartY = (int) ((float) getUnitSize() / 4 * fadeLevel);

        paint.setTextSize(getUnitSize() / 3);

        canvas.save();
        // Each larger Z rotates about its own draw point, so it tilts in place rather than
        // swinging around the origin.
        canvas.rotate(-15, getUnitSize() / 6 + z2OffsetStartX, getUnitSize() / 10 - z2OffsetStartY);
        canvas.drawText("Z", getUnitSize() / 6 + z2OffsetStartX, getUnitSize() / 10 - z2OffsetStartY, paint);
        canvas.restore();

        int z3OffsetStartX = (int) ((float) getUnitSize() / 5 * fadeLevel);
        int z3OffsetStartY = (int) ((float) getUnitSize() / 3 * fadeLevel);

        paint.setTextSize(getUnitSize() / 2);

        canvas.save();
        canvas.rotate(-23, getUnitSize() / 3 + z3OffsetStartX, -z3OffsetStartY);
        canvas.drawText("Z", getUnitSize() / 3 + z3OffsetStartX, -z3OffsetStartY, paint);
        canvas.restore();

        canvas.restore();
    }

    /**
     * The triangles are `getUnitSize` tall and centred at height/2. The left one points right to
     * unit/2, and the right one points left to -unit/2 and is placed by translation.
     */
    private static void updateArrowPaths() {
        if (lastWidth != ScreenMetrics.getWidth() || lastHeight != ScreenMetrics.getHeight()) {
            leftArrow.reset();
            leftArrow.moveTo(0, ScreenMetrics.getHeight() / 2 - getUnitSize() / 2);
            leftArrow.lineTo(getUnitSize() / 2, ScreenMetrics.getHeight() / 2);
            leftArrow.lineTo(0, ScreenMetrics.getHeight() / 2 + getUnitSize() / 2);
            leftArrow.close();

            rightArrow.reset();
            rightArrow.moveTo(0, ScreenMetrics.getHeight() / 2 - getUnitSize() / 2);
            rightArrow.lineTo(0 - getUnitSize() / 2, ScreenMetrics.getHeight() / 2);
            rightArrow.lineTo(0, ScreenMetrics.getHeight() / 2 + getUnitSize() / 2);
            rightArrow.close();

            lastWidth = ScreenMetrics.getWidth();
            lastHeight = ScreenMetrics.getHeight();
        }

    }

    /**
     * The unit is an eighth of the screen width, for example 135 at width 1080.
     */
    private static int getUnitSize() {
        return ScreenMetrics.getWidth() / 8;
    }

    public static int getOffsetX() {
        return offsetX;
    }

    public static void setRightOffset(int rightOffset) {
        ShakeGraphics.rightOffset = rightOffset;
    }

    public static int getRightOffset() {
        return rightOffset;
    }

    public static void setFadeLevel(float fadeLevel) {
        ShakeGraphics.fadeLevel = fadeLevel;
    }

    public static void setProgress(float progress) {
        ShakeGraphics.progress = progress;
    }

    public static float getProgress() {
        return progress;
    }

    public static void drawCenteredText(Canvas canvas, String text) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setXfermode(screenXfermode);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(AppGlobals.withAlpha(0xffffffff, 0.5f));
        paint.setTypeface(AppGlobals.getFontLight());

        // Uses the left offset when it is nonzero and the right offset otherwise (0 when both are
        // 0), so the caption follows whichever drag is active.
        float progressOffset = (ShakeGraphics.getOffsetX() != 0)
                ? ShakeGraphics.getOffsetX() :
                (ShakeGraphics.getRightOffset() == 0) ? 0 : ShakeGraphics.getRightOffset();

        canvas.save();
        canvas.rotate(ScreenMetrics.getRotation(),
                ScreenMetrics.getWidth() / 2f,
                ScreenMetrics.getCenterY());

        // Landscape uses smaller text placed getScale() × 1.13 above `getCenterY`. Portrait places
        // the caption at 15% of the height and shifts it along x.
        if (ScreenMetrics.getOrientation() != Orientation.PORTRAIT) {
            paint.setTextSize(ScreenMetrics.getHeight() / 26);

            // In the rotated frame the drag offset is applied along y, negated for LANDSCAPE_LEFT.
            float orientationOffset = ScreenMetrics.getOrientation() == Orientation.LANDSCAPE_LEFT
                ? -progressOffset : progressOffset;

            canvas.translate(ScreenMetrics.getWidth() / 2,
                    ScreenMetrics.getCenterY() - ScreenMetrics.getScale() * 1.13f + orientationOffset);
        }
        else {
            paint.setTextSize(ScreenMetrics.getHeight() / 24);
            canvas.translate(ScreenMetrics.getWidth() / 2f + progressOffset,
                    ScreenMetrics.getHeight() * 0.15f);
        }


        canvas.drawText(text, 0, 0, paint);
        canvas.restore();
    }
}
