package com.garmerel.neonalarm.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.view.GestureDetector;
import android.view.View;

import com.garmerel.neonalarm.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MainScreen extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private static Alarm[] ALARMS; //Alarms here are instances of class Alarm and describes one alarm.

    private static int H = 0; // Height of screen
    private static int W = 0; // width of screen

    private static Paint NIGHT_PAINT; // Paint for night dim
    private static Paint MAIN_PAINT; // Paint for draw the main colored rings around the screen
    private static Paint TEXT_PAINT; // Paint for draw texts (for example for real time text  12:15 AM and PM)
    private static Paint GLOW_HACK_PAINT; // Paint for draw glow around main time circle and tick marks
    private static Paint EDIT_SLIDER_PAINT; // Paint for draw the bottom selector when user create or edit a time alarm
    private static Paint SMALL_TEXT_PAINT; //when time format show a AM and PM
    private static Paint SMALL_TICK_PAINT; // When time is editing on selector lines can appear
    private static Rect bounds = new Rect();

    private static boolean IS_24H_FORMAT = false; //True when the time is shown in 24 hour format

    private static float HEAD_RING_RADIUS = 0; // size of radius of main time circle
    private static float BIG_RING_Y = 0; //Position of main time circle

    private int orientationAngle = 0; // Skew when the screen changes orientation
    private int nightModeAlpha;

    private boolean nightMode = false; // True if night mode is running

    private Typeface TFrobotoRegular, TFrobotoLight, TFrobotoMedium;

    private boolean TUTORIAL = true; //Must see a tutorial?

    private int showEditID = -1, firstAlarmID = 0; // To these variables is stored ID value for editing and drawing

    private boolean
            editTime = false, //In time editing mode?
            editHour = true, //In on edit mode is On Hour edit (when TRUE) or on Min edit (when FALSE)
            showLineHour = true, //If On Selector appears Line near by to hour
            showLineMin = false, //If On Selector appears Line near by to minutes
            editCurretlyEditing = false, //Need for draw bigger number when is starting editing if it isn't
            drawEditIcon = false, //Need for draw the icon near a time text
            editShowTopArea = false; //Show a part of head clock on top of the screen in editing mode

    private int
            editSelectHour, //Current selected hour in editing mode
            editSlectMin; //Current selected minute in editing mode

    private float
            editSliderX, //Position x of Slider at bottom Selector
            editSliderY; //Position y of Slider at bottom Selector

    private String
            editTimeAMPM = "AM", //AM or PM in editing mode
            actualTime = "", //Real time now, only its number without AM and PM
            actualTimeAMPM = ""; //Actual time AM or PM

    private float
            smallToCenterX = 0, // Need for small alarms icons animation when go to editing mode
            smallToCenterY = 0, // Need for small alarms icons animation when go to editing mode
            bigToTop = 0, // Need for head clock icon animation when editing a time is finished
            nightModeOffset = 0, // Need for animation when night mode is started
            scaleNightModeDot = 1; // Need for animation when night mode is started

    private int
            nightModeDotAlpha = 255, // Need for animation when night mode is started / button off is hidden
            nightModeTextX = 0, // Need for animation when night mode is started / have a text like "Night Mode"
            nightModeBGoffset = 0; //Need for day or night mode text animations

    private int nightModeTextAlpha = 0; //Need for day or night mode text alpha animation

    private int nightModeTextType = 1; //Need for day or night mode text animations

    private boolean nightModeDrawText = false; //Need for day or night mode text animations

    private boolean changeTimeAnimeRun = false; // True if 12:58 change to 12:59 number by number; //Need for minutes change animation

    private float changeMinAnime = 1; //Need for min change animation

    @Override
    protected void onDraw(Canvas canvas) {

        // The move-to-centre animation runs only while both offsets are positive and showEditID
        // indexes ALARMS.
        if (smallToCenterX > 0 && smallToCenterY > 0 && (showEditID > -1 && showEditID < ALARMS.length))
            drawAnimeAlarmToCenter(showEditID, canvas);

        if (editTime) {
            drawHeadEditClock(canvas);
            if (editShowTopArea) drawTopEditArea(canvas);
        } else {
            drawHeadClock(canvas);
        }

        if (bigToTop > 0) drawAnimedToTop(canvas);

        drawTopSmallRings(firstAlarmID, canvas);

        if (drawEditIcon) drawEditIcon(canvas);

        if (TUTORIAL) drawTutorial(canvas);

        // The night dim is drawn last so it covers everything drawn before it.
        if (nightMode) drawNightMode(canvas);

    }

    private void drawNightMode(Canvas canvas) {
        // The dim starts one status bar height above the view, and its width grows with
        // nightModeOffset from 0 to the full W.
        float start = 0 - getStatusBarHeight();
        // Colour 0 is transparent black, and the alpha is applied after it because setColor would
        // replace the alpha.
        NIGHT_PAINT.setColor(0);
        NIGHT_PAINT.setAlpha(nightModeAlpha);
        canvas.drawRect(0, start, (float) (W * 1) * nightModeOffset, H, NIGHT_PAINT);
    }

    private final void drawHeadClock(Canvas canvas) {

        TEXT_PAINT.setColor(-7675905);
        TEXT_PAINT.setTextSize(W / 5.3f);

        MAIN_PAINT.setColor(-7675905);
        MAIN_PAINT.setStrokeWidth(W / 50);

        SMALL_TEXT_PAINT.setColor(-7675905);
        SMALL_TEXT_PAINT.setTextSize(W / 6.8f);

        TEXT_PAINT.setTypeface(TFrobotoRegular);

        // actualTime must hold at least five characters before the first draw, e.g. "12:15" gives
        // "15".
        String lastTwoChar = actualTime.subSequence(3, 5).toString();


        if (IS_24H_FORMAT) {

            if (changeTimeAnimeRun) {

                TEXT_PAINT.getTextBounds(actualTime, 0, actualTime.length(), bounds);

                int width = bounds.width();

                int h = bounds.height();

                // As changeMinAnime goes from 1 to 0 the first copy's baseline moves from 2.6h
                // (below the 1.4h-high bitmap, hidden) to h, and the second copy moves from 1.2h
                // to -0.9h (above it, hidden), so the digit rolls inside the bitmap.
                int top = (int) (1.6f * h * changeMinAnime);

                int bot = (int) (2.1f * h * (1 - changeMinAnime));

                // Only the last minute digit rolls; a last digit of 0 is not animated
                if (!lastTwoChar.substring(1).equals("0")) {

                    TEXT_PAINT.getTextBounds(lastTwoChar.substring(1), 0, 1, bounds);

                    int rightWidth = bounds.width();

                    TEXT_PAINT.setTextAlign(Paint.Align.RIGHT);

                    // All but the last character is right-aligned to end where the last digit
                    // starts, which is the right edge of the centred full string minus that
                    // digit's width.
                    canvas.drawText(actualTime.substring(0, actualTime.length() - 1), W / 2 + width / 2 - rightWidth, BIG_RING_Y + HEAD_RING_RADIUS / 5, TEXT_PAINT);
                    TEXT_PAINT.setTextAlign(Paint.Align.LEFT);

                    // The bitmap is 1.5 digit widths by 1.4 text heights, and anything drawn
                    // outside it is cut off, which is what hides the rolled-away copy.
                    Bitmap bitmapBot = Bitmap.createBitmap((int) (rightWidth * 1.5), (int) (h * 1.4f), Bitmap.Config.ARGB_8888);

                    Canvas canvasBot = new Canvas(bitmapBot);

                    canvasBot.drawText(lastTwoChar.substring(1), 0, h + top, TEXT_PAINT);
                    canvasBot.drawText(lastTwoChar.substring(1), 0, h - bot + h * 0.2f, TEXT_PAINT);

                    // The bitmap top sits 1.2h above the normal baseline, so a digit at baseline
                    // 1.2h inside it lines up with the text drawn just before.
                    canvas.drawBitmap(bitmapBot, W / 2 + width / 2 - rightWidth, BIG_RING_Y + HEAD_RING_RADIUS / 5 - h * 1.2f, TEXT_PAINT);
                    // Other draws of TEXT_PAINT expect CENTER alignment, so it is set back here.
                    TEXT_PAINT.setTextAlign(Paint.Align.CENTER);
                }
            } else {
                if (orientationAngle != 0) {
                    canvas.save();
                    // Rotating about the text anchor turns the time in place when the orientation
                    // changes.
                    canvas.rotate(orientationAngle, W / 2 + nightModeBGoffset, BIG_RING_Y);
                }
                canvas.drawText(actualTime, W / 2 + nightModeBGoffset, BIG_RING_Y + HEAD_RING_RADIUS / 5, TEXT_PAINT);
                if (orientationAngle != 0)
                    canvas.restore();
            }

        } else {

            TEXT_PAINT.setStyle(Paint.Style.FILL);
            TEXT_PAINT.setColor(-7675905);
            if (orientationAngle != 0) {
                canvas.save();
                canvas.rotate(orientationAngle, W / 2 + nightModeBGoffset, BIG_RING_Y);
            }
            canvas.drawText(actualTime, W / 2 + nightModeBGoffset, BIG_RING_Y + HEAD_RING_RADIUS / 10, TEXT_PAINT);
            canvas.drawText(actualTimeAMPM, W / 2 + nightModeBGoffset, BIG_RING_Y + HEAD_RING_RADIUS / 2, SMALL_TEXT_PAINT);
            if (orientationAngle != 0) {
                canvas.restore();
            }

        }

        if (nightModeBGoffset > 0) {

            int x = nightModeBGoffset;

            // In night mode the dot moves toward W/5 at two thirds of the speed. With W 1080 and
            // offset 60, x = 216 - 156 / 1.5 = 112.
            if (nightMode) x = (int) ((W / 5) - ((W / 5) - nightModeBGoffset) / 1.5f);

            int oldAlpha = EDIT_SLIDER_PAINT.getAlpha();
            EDIT_SLIDER_PAINT.setAlpha(nightModeDotAlpha);

            EDIT_SLIDER_PAINT.setColor(-7148033);

            canvas.drawCircle(x, BIG_RING_Y, HEAD_RING_RADIUS / 20 * scaleNightModeDot, EDIT_SLIDER_PAINT);

            EDIT_SLIDER_PAINT.setAlpha(oldAlpha);

        }

        if (nightModeDrawText) {

            // The shared paint's colour, size and alpha are kept here so the clock text after this
            // keeps its look.
            int oldColor = TEXT_PAINT.getColor();
            float oldSize = TEXT_PAINT.getTextSize();
            int alpha = TEXT_PAINT.getAlpha();
            TEXT_PAINT.setTypeface(TFrobotoLight);
            TEXT_PAINT.setColor(14678269);
            TEXT_PAINT.setAlpha(nightModeTextAlpha);

            TEXT_PAINT.setTextSize(oldSize / 3);

            if (orientationAngle != 0) {
                canvas.save();
                canvas.rotate(orientationAngle, nightModeTextX, BIG_RING_Y);
            }

            String toDraw = "";

            // Type 1 draws the night text and type 2 the day text. Any other value draws an empty
            // string.
            if (nightModeTextType == 1) toDraw = getResources().getString(R.string.night_mode);
            else if (nightModeTextType == 2) toDraw = getResources().getString(R.string.day_mode);

            canvas.drawText(toDraw, nightModeTextX, BIG_RING_Y - HEAD_RING_RADIUS / 2, TEXT_PAINT);

            if (orientationAngle != 0) canvas.restore();

            TEXT_PAINT.setAlpha(alpha);
            TEXT_PAINT.setColor(oldColor);
            TEXT_PAINT.setTextSize(oldSize);

            TEXT_PAINT.setTypeface(TFrobotoMedium);
        }

        // TEXT_PAINT is static and shared, so the typeface always goes back to medium when this
        // method ends.
        TEXT_PAINT.setTypeface(TFrobotoMedium);
    }

    private final void drawCacheRing(Canvas canvas) {
        drawCacheRing(canvas, false);
    }

    private final void drawCacheRing(Canvas canvas, boolean nightMode) {

        int offsetY = 0;

        if (nightMode) offsetY = (getStatusBarHeight() / 2);

        if (nightMode) {
            drawGlowRing(canvas, W / 10, true);
        } else drawGlowRing(canvas, W / 8);

        MAIN_PAINT.setColor(-7675905);
        MAIN_PAINT.setStrokeWidth(W / 35);
        // The xfermode is saved so the DARKEN mode below does not leak into later draws of the
        // shared paint.
        final Xfermode xfermode = GLOW_HACK_PAINT.getXfermode();
        canvas.drawCircle(W / 2, BIG_RING_Y + offsetY, HEAD_RING_RADIUS, MAIN_PAINT);

        // Translucent black with DARKEN shades thin circles just outside and inside the ring. With
        // W 1080, sW is 18 / 4 = 4 by integer division, so they sit at radius R + 22 and R - 22.
        GLOW_HACK_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        GLOW_HACK_PAINT.setStyle(Paint.Style.STROKE);
        GLOW_HACK_PAINT.setColor(0x66000000);
        int sW = ((W / 60) / 4);
        GLOW_HACK_PAINT.setStrokeWidth(sW);
        canvas.drawCircle(W / 2, BIG_RING_Y + offsetY, HEAD_RING_RADIUS + (W / 60) + sW, GLOW_HACK_PAINT);
        canvas.drawCircle(W / 2, BIG_RING_Y + offsetY, HEAD_RING_RADIUS - (W / 60) - sW, GLOW_HACK_PAINT);
        GLOW_HACK_PAINT.setXfermode(xfermode);
    }

    private final void drawHeadEditClock(Canvas canvas) {

        TEXT_PAINT.setColor(-7675905);

        SMALL_TEXT_PAINT.setColor(-7675905);

        MAIN_PAINT.setColor(-7675905);
        MAIN_PAINT.setStrokeWidth(W / 30);

        TEXT_PAINT.setTextSize(W / 5.3f);
        SMALL_TEXT_PAINT.setTextSize(W / 6.8f);

        TEXT_PAINT.setTypeface(TFrobotoRegular);

        drawTextWhenEditing(canvas);

        if (IS_24H_FORMAT) {

            String hmTime = pad(editSelectHour) + ":" + pad(editSlectMin);

            canvas.drawText(hmTime, W / 2, BIG_RING_Y + HEAD_RING_RADIUS / 5, TEXT_PAINT);

            // The mark under the left half marks the hour and the one under the right half marks
            // the minutes. Its height follows the text baseline, R/3.6 here and R/5 in 12 hour
            // mode.
            if (showLineHour) {
                canvas.drawLine(W / 2 - HEAD_RING_RADIUS / 1.6f, BIG_RING_Y + HEAD_RING_RADIUS / 3.6f, W / 2 - HEAD_RING_RADIUS / 7.2f, BIG_RING_Y + HEAD_RING_RADIUS / 3.6f, SMALL_TICK_PAINT);
            }

            if (showLineMin) {
                canvas.drawLine(W / 2 + HEAD_RING_RADIUS / 1.6f, BIG_RING_Y + HEAD_RING_RADIUS / 3.6f, W / 2 + HEAD_RING_RADIUS / 7.2f, BIG_RING_Y + HEAD_RING_RADIUS / 3.6f, SMALL_TICK_PAINT);
            }

        } else {

            // The stroke is drawn first and the fill over it, so only the outer half of the
            // outline stays visible.
            TEXT_PAINT.setColor(0xFF15142E); //Outline around a text

            TEXT_PAINT.setStyle(Paint.Style.STROKE);

            TEXT_PAINT.setStrokeWidth(TEXT_PAINT.getTextSize() / 15);

            canvas.drawText(pad(editSelectHour) + ":" + pad(editSlectMin), W / 2, BIG_RING_Y + HEAD_RING_RADIUS / 10, TEXT_PAINT);
            canvas.drawText(editTimeAMPM.toLowerCase(), W / 2, BIG_RING_Y + HEAD_RING_RADIUS / 2, SMALL_TEXT_PAINT);

            TEXT_PAINT.setStyle(Paint.Style.FILL);
            TEXT_PAINT.setColor(-7675905); //Text fill color
            canvas.drawText(pad(editSelectHour) + ":" + pad(editSlectMin), W / 2, BIG_RING_Y + HEAD_RING_RADIUS / 10, TEXT_PAINT);
            canvas.drawText(editTimeAMPM.toLowerCase(), W / 2, BIG_RING_Y + HEAD_RING_RADIUS / 2, SMALL_TEXT_PAINT);

            if (showLineHour) {
                canvas.drawLine(W / 2 - HEAD_RING_RADIUS / 1.6f, BIG_RING_Y + HEAD_RING_RADIUS / 5, W / 2 - HEAD_RING_RADIUS / 7.2f, BIG_RING_Y + HEAD_RING_RADIUS / 5, SMALL_TICK_PAINT);
            }

            if (showLineMin) {
                canvas.drawLine(W / 2 + HEAD_RING_RADIUS / 1.6f, BIG_RING_Y + HEAD_RING_RADIUS / 5, W / 2 + HEAD_RING_RADIUS / 7.2f, BIG_RING_Y + HEAD_RING_RADIUS / 5, SMALL_TICK_PAINT);
            }

        }

        drawTickMarks(canvas, W / 2, BIG_RING_Y);

        // The slider position is worked out from the stored alarm only while both coordinates are
        // 0, so setting both to 0 makes the next draw place it again.
        if (editSliderX == 0 && editSliderY == 0 && showEditID >= 0 && showEditID < ALARMS.length) {

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            Date caldate = null;

            try {
                caldate = sdf.parse(ALARMS[showEditID].time);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            editSelectHour = caldate.getHours();
            editSlectMin = caldate.getMinutes();

            // 270 degrees is straight above the centre because canvas y grows downward. Each hour
            // adds 15 degrees in 24 hour mode and 30 in 12 hour mode, and minutes add nothing. For
            // example, hour 6 in 24 hour mode gives 360, to the right of the centre.
            int angel = 270;

            if (IS_24H_FORMAT) {
                angel += (15 * editSelectHour) + (0 * editSlectMin);
            } else {
                angel += (30 * editSelectHour) + (0 * editSlectMin);
            }

            editSliderX = (float) (HEAD_RING_RADIUS * Math.cos(angel * Math.PI / 180)) + W / 2;
            editSliderY = (float) (HEAD_RING_RADIUS * Math.sin(angel * Math.PI / 180)) + BIG_RING_Y;
        }

        // The gradient is rebuilt on each draw because it is centred on the current slider
        // position.
        RadialGradient sliderSHader = new RadialGradient(editSliderX, editSliderY, HEAD_RING_RADIUS / 8, 0xFFB1F7FF, 0xFF92EDFF, Shader.TileMode.CLAMP);

        EDIT_SLIDER_PAINT.setShader(sliderSHader);

        canvas.drawCircle(editSliderX, editSliderY, HEAD_RING_RADIUS / 8, EDIT_SLIDER_PAINT);

        drawEditIcon(canvas);

        TEXT_PAINT.setTypeface(TFrobotoMedium);

    }

    private final void drawTextWhenEditing(Canvas canvas) {

        // MAIN_PAINT is shared, so its size, style, colour, alpha and stroke are put back after
        // this text. The typeface is not.
        int saveColor = MAIN_PAINT.getColor();
        Paint.Style saveStyle = MAIN_PAINT.getStyle();
        int saveAlpha = MAIN_PAINT.getAlpha();
        float saveStroke = MAIN_PAINT.getStrokeWidth();
        float saveTextSize = MAIN_PAINT.getTextSize();

        MAIN_PAINT.setTypeface(TFrobotoLight);
        MAIN_PAINT.setStyle(Paint.Style.FILL);
        MAIN_PAINT.setColor(Color.WHITE);
        MAIN_PAINT.setTextSize(W / 15);


        if (IS_24H_FORMAT) {

            // The small copy above the ring shows only while editing: in 24 hour mode for hours 20
            // to 23 or minutes 45 to 59, and in 12 hour mode for hours above 9.
            if (((editSlectMin > 44 && !editHour) || (editSelectHour > 19 && editHour)) && editCurretlyEditing) {
                String hmTime2 = pad(editSelectHour) + ":" + pad(editSlectMin);
                canvas.drawText(hmTime2, W / 2, BIG_RING_Y - HEAD_RING_RADIUS - W / 15, MAIN_PAINT);
            }

        } else {

            if (((editSlectMin > 44 && !editHour) || (editSelectHour > 9 && editHour)) && editCurretlyEditing) {
                String hmTime2 = pad(editSelectHour) + ":" + pad(editSlectMin);
                canvas.drawText(hmTime2, W / 2, BIG_RING_Y - HEAD_RING_RADIUS - W / 15, MAIN_PAINT);

            }

        }

        MAIN_PAINT.setTextSize(saveTextSize);
        MAIN_PAINT.setStyle(saveStyle);
        MAIN_PAINT.setColor(saveColor);
        MAIN_PAINT.setAlpha(saveAlpha);
        MAIN_PAINT.setStrokeWidth(saveStroke);


    }

    private final void drawGlowRing(Canvas canvas, float strong) {
        drawGlowRing(canvas, strong, false);
    }

    private final void drawGlowRing(Canvas canvas, float strong, boolean nightMode) {

        GLOW_HACK_PAINT.setAntiAlias(true);
        GLOW_HACK_PAINT.setDither(true);
        GLOW_HACK_PAINT.setFilterBitmap(true);
        GLOW_HACK_PAINT.setStrokeWidth(1.0f);
        GLOW_HACK_PAINT.setColor(0xFF9053FF);
        GLOW_HACK_PAINT.setStyle(Paint.Style.STROKE);
        // SCREEN blending only lightens, so stacked faint rings build a soft glow outward from the
        // ring and inward from W/60 inside it.
        GLOW_HACK_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        int offsetY = 0;

        if (nightMode) offsetY = (getStatusBarHeight() / 2);

        for (int x = 0; x < strong; x++) {
            // setColor also sets alpha, so alpha has to be set after it on every ring. With strong
            // 135 the alpha runs 35 at x 0, about 17 at x 67 and near 0 at the last ring.
            GLOW_HACK_PAINT.setAlpha((int) (35 * (1 - x / strong)));
            canvas.drawCircle(W / 2, BIG_RING_Y + offsetY, HEAD_RING_RADIUS + x, GLOW_HACK_PAINT);
            canvas.drawCircle(W / 2, BIG_RING_Y + offsetY, HEAD_RING_RADIUS - x - W / 60, GLOW_HACK_PAINT);
        }
        // The xfermode is cleared rather than restored, so later users of GLOW_HACK_PAINT get no
        // blend mode.
        GLOW_HACK_PAINT.setXfermode(null);
    }

}
