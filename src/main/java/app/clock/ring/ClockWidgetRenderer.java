/*
 * Draws a home-screen clock widget onto a supplied canvas: a scaled background image, the current
 * time and date, and, in the `drawWidget` variant, a line for the next alarm. There are two entry
 * points. `drawWidgetFrame` shows the clock alone, and `drawWidget` adds the alarm line found
 * through `AlarmScheduler` and `AlarmList`. Each keeps its own static bitmap cache keyed by
 * drawable resource id. After drawing, each one recycles the other cache if that cache has not
 * been rebuilt for 15 seconds. Both entry points share `textPaint` and the largest-size fields
 * through the single instance from `getInstance`.
 */
package app.clock.ring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import app.alarm.AppGlobals;
import app.alarm2.Alarm;
import app.alarm2.AlarmList;
import app.alarm2.AlarmScheduler;

import com.garmerel.neonalarm.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ClockWidgetRenderer {

    private static ClockWidgetRenderer instance;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    /**
     * Holds backgrounds already scaled to a widget size for `drawWidgetFrame`; `drawWidget`
     * recycles and clears it.
     */
    private static final HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Holds backgrounds already scaled for `drawWidget`; `drawWidgetFrame` recycles and clears it.
     */
    private static final HashMap<Integer, Bitmap> timedBitmapCache = new HashMap<>();

    /**
     * These hold the largest width and height either draw method has rendered. `drawWidget`
     * rebuilds its bitmap whenever the requested size differs from them.
     */
    private int maxWidth = 0, maxHeight = 0;

    /**
     * These are the times each cache was last rebuilt. The opposite draw method compares them with
     * the current time to decide whether to free that cache.
     */
    private long bitmapCacheTime;
    private long scaledCacheTime;

    private ClockWidgetRenderer() {

    }

    /**
     * Creates the one renderer on the first call and initialises `AppGlobals` with that first
     * context only.
     */
    public static ClockWidgetRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new ClockWidgetRenderer();
            AppGlobals.init(context);
        }
        return instance;
    }

    /**
     * The cached bitmap is rebuilt only when it is missing, recycled, or smaller than requested in
     * either dimension. A larger cached bitmap is reused and shrunk by `drawBitmap`, so a 400x200
     * cache also serves a 300x150 request.
     */
    public synchronized void drawWidgetFrame(Canvas canvas, Context context, int right, int bottom, int layoutResId, int textColor)
    {

        if (!bitmapCache.containsKey(layoutResId)
                || bitmapCache.get(layoutResId).isRecycled()
                || right > bitmapCache.get(layoutResId).getWidth()
                || bottom > bitmapCache.get(layoutResId).getHeight()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inScaled = false;
            // Setting `inScaled` to false decodes at the resource's stored pixel size, because
            // `createScaledBitmap` then sets the exact widget size. ARGB_4444 stores 2 bytes per
            // pixel instead of the 4 of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;

            Bitmap unscaledBitmap = BitmapFactory.decodeResource(context.getResources(), layoutResId, options);

            Bitmap scaledBitmap;
            // On OutOfMemoryError the method returns before drawing anything, and it leaves the
            // cache and its timestamp unchanged.
            try {
                scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap, right, bottom, true);
            }
            catch (OutOfMemoryError e) {
                return;
            }

            scaledBitmap.prepareToDraw();
            // `setPremultiplied` exists only from API 19 (KITKAT).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                scaledBitmap.setPremultiplied(true);
            bitmapCache.put(layoutResId, scaledBitmap);

            bitmapCacheTime = System.currentTimeMillis();
        }

        // The whole cached bitmap is stretched into the target rectangle from (0,0) to
        // (right,bottom).
        if (bitmapCache.containsKey(layoutResId))
            canvas.drawBitmap(bitmapCache.get(layoutResId),
                new Rect(0, 0, bitmapCache.get(layoutResId).getWidth(), bitmapCache.get(layoutResId).getHeight()),
                new Rect(0, 0, right, bottom),
                null);
            
        // Passing false puts the clock baseline lower, at bottom/2.1, because no alarm line
        // follows.
        drawClock(canvas, right, bottom, false, textColor);
            
        maxWidth = (right > maxWidth) ? right : maxWidth;
        maxHeight = (bottom > maxHeight) ? bottom : maxHeight;

        // free the other cache once it has not been refreshed for 15 seconds
        if ((System.currentTimeMillis() - scaledCacheTime) > 15000) {
            for (Bitmap bitmap : timedBitmapCache.values()) {
                if (!bitmap.isRecycled())
                    bitmap.recycle();
            }

            timedBitmapCache.clear();
        }
    }

    /**
     * Unlike `drawWidgetFrame`, this rebuilds whenever the size differs from the largest seen. For
     * example, a first call at 200x100 with the maximum at 0x0 decodes, then records 200x100. A
     * repeat at 200x100 reuses the cache, but a later 150x80 call rebuilds on every call while the
     * maximum stays 200x100.
     */
    public synchronized void drawWidget(Canvas canvas, Context context, int right, int bottom, int layoutResId, int textColor)
    {
        if (right != maxWidth
                || bottom != maxHeight
                || !timedBitmapCache.containsKey(layoutResId)
                || timedBitmapCache.get(layoutResId).isRecycled() )
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;

            Bitmap unscaledBitmap = BitmapFactory.decodeResource(context.getResources(), layoutResId, options);

            Bitmap scaledBitmap;
            try {
                scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap, right, bottom, true);
            }
            catch (OutOfMemoryError e) {
                return;
            }

            scaledBitmap.prepareToDraw();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                scaledBitmap.setPremultiplied(true);
            timedBitmapCache.put(layoutResId, scaledBitmap);

            scaledCacheTime = System.currentTimeMillis();
        }

        if (timedBitmapCache.containsKey(layoutResId))
            canvas.drawBitmap(timedBitmapCache.get(layoutResId),
                    new Rect(0, 0, timedBitmapCache.get(layoutResId).getWidth(), timedBitmapCache.get(layoutResId).getHeight()),
                    new Rect(0, 0, right, bottom),
                    null);

        // This looks for the next alarm over the full alarm list at the current time and may yield
        // null, in which case `drawNextAlarm` draws nothing.
        Alarm alarm = AlarmScheduler.getInstance(context).findNextAlarm(AlarmList.getInstance().getAlarms(), System.currentTimeMillis());

        // `drawClock` must run first. `drawNextAlarm` never resets `textPaint`, so it inherits the
        // light typeface, anti-aliasing and white colour that `drawClock` leaves set.
        drawClock(canvas, right, bottom, true, textColor);
        drawNextAlarm(canvas, right, bottom, alarm, textColor, context);

        maxWidth = (right > maxWidth) ? right : maxWidth;
        maxHeight = (bottom > maxHeight) ? bottom : maxHeight;

        // free the other cache once it has not been refreshed for 15 seconds
        if ((System.currentTimeMillis() - bitmapCacheTime) > 15000) {
            for (Bitmap bitmap : bitmapCache.values()) {
                if (!bitmap.isRecycled())
                    bitmap.recycle();
            }

            bitmapCache.clear();
        }
    }

    /**
     * Every part goes on one baseline at bottom/2 + bottom/3.6; for bottom 360 that is 180 + 100 =
     * 280. The x positions are fractions of `right`. At right 720, the label ends at 230 and the
     * hour is centred at 268.7. The colon sits at 302.5, the minutes at 334.9 and the date at
     * 562.5.
     */
    private void drawNextAlarm(Canvas canvas, int right, int bottom, Alarm alarm, int textColor, Context context) {
        if (alarm == null)
            return;

        // This makes sure `AppGlobals` is initialised before its formats and 24-hour setting are
        // read.
        if (!AppGlobals.isInitialized())
            AppGlobals.init(context);

        Calendar nextAlarmTime = Calendar.getInstance();
        // The ring time is the present moment plus the milliseconds the alarm reports until it
        // rings.
        nextAlarmTime.setTimeInMillis(System.currentTimeMillis() + alarm.getMillisUntilRing(System.currentTimeMillis()));

        // The text is a twelfth of the widget height, for example 30 px at bottom 360.
        textPaint.setTextSize((float) bottom / 12);
        textPaint.setTextAlign(Paint.Align.RIGHT);

        String nextAlarmText = context.getResources().getString(R.string.next_alarm) + ":";
        canvas.drawText(nextAlarmText, (float) right / 3.13f,
                bottom / 2 + (float) bottom / 3.6f,
                textPaint);

        textPaint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(AppGlobals.padTwoDigits(AppGlobals.is24Hour()
                        ? nextAlarmTime.get(Calendar.HOUR_OF_DAY)
                        : (nextAlarmTime.get(Calendar.HOUR) == 0 ? 12 : nextAlarmTime.get(Calendar.HOUR))),
                (float) right / 2.68f,
                bottom / 2 + (float) bottom / 3.6f,
                textPaint);
        canvas.drawText(":",
                (float) right / 2.38f,
                bottom / 2 + (float) bottom / 3.6f,
                textPaint);

        canvas.drawText(AppGlobals.minuteFormat.format(nextAlarmTime.getTime()),
                (float) right / 2.15f,
                bottom / 2 + (float) bottom / 3.6f,
                textPaint);

        textPaint.setTextAlign(Paint.Align.CENTER);

        // In 12-hour mode the AM/PM marker and the `widget_on` string form one string centred at
        // right/1.75. In 24-hour mode only the `widget_on` string is drawn, at right/1.77.
        if (!AppGlobals.is24Hour()) {
            String amPmText = AppGlobals.amPmFormat.format(nextAlarmTime.getTime()) + " "
                    + context.getResources().getString(R.string.widget_on);
            canvas.drawText(amPmText,
                    (float) right / 1.75f,
                    bottom / 2 + (float) bottom / 3.6f,
                    textPaint);
        }
        else {
            canvas.drawText(context.getResources().getString(R.string.widget_on),
                    (float) right / 1.77f,
                    bottom / 2 + (float) bottom / 3.6f,
                    textPaint);
        }

        // The day-first `dateFormatEu` is used in 24-hour mode or for a UK locale, matched either
        // by identity or by its "en_GB" name. Any other locale gets `dateFormatUs`.
        if (AppGlobals.is24Hour()
                || context.getResources().getConfiguration().locale == Locale.UK
                || context.getResources().getConfiguration().locale.toString().equalsIgnoreCase("en_GB"))
            canvas.drawText(AppGlobals.dateFormatEu.format(nextAlarmTime.getTime()), (float) right / 1.28f,
                    bottom / 2 + (float) bottom / 3.6f,
                    textPaint);
        else
            canvas.drawText(AppGlobals.dateFormatUs.format(nextAlarmTime.getTime()), (float) right / 1.28f,
                    bottom / 2 + (float) bottom / 3.6f,
                    textPaint);
    }

    /**
     * Each text is drawn twice: first in `textColor`, then in white over it, shifted by right/300
     * and bottom/200, so the coloured copy shows along one side. The time baseline is bottom/2.5
     * when an alarm line follows and bottom/2.1 otherwise; at bottom 300 that is 120 or about
     * 142.9.
     */
    private void drawClock(Canvas canvas, int right, int bottom, boolean alarmExists, int textColor) {
        // The reset clears the size, alignment and colour left by earlier drawing, including
        // `drawNextAlarm`.
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(AppGlobals.getFontLight());
        // The time text is bottom/2.5 in size, for example 120 px at bottom 300.
        textPaint.setTextSize((float) bottom / 2.5f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Calendar currentTime = Calendar.getInstance();

        int minutes = currentTime.get(Calendar.MINUTE);
        int hours = currentTime.get(Calendar.HOUR_OF_DAY);
        // Calendar.HOUR gives 0 in the noon and midnight hours, which a 12-hour clock shows as 12.
        int twelveHours = currentTime.get(Calendar.HOUR) == 0 ? 12 : currentTime.get(Calendar.HOUR);

        if (AppGlobals.is24Hour()) {
            textPaint.setColor(textColor);
            canvas.drawText(AppGlobals.padTwoDigits(hours) + ":" + AppGlobals.padTwoDigits(minutes), (float) right / (float) 2.0, (float) bottom / (alarmExists ? (float) 2.5 : (float) 2.1), textPaint);

            textPaint.setColor(Color.WHITE);
            canvas.drawText(AppGlobals.padTwoDigits(hours) + ":" + AppGlobals.padTwoDigits(minutes),
                    (float) right / (float) 2.0 + (float) right / 300 ,
                    (float) bottom / (alarmExists ? (float) 2.5 : (float) 2.1) + (float) bottom / 200,
                    textPaint);
        }
        else {
            textPaint.setColor(textColor);
            // The 12-hour time is centred left of the middle, at right/2.1, with a trailing space,
            // which leaves room for AM/PM on its right.
            canvas.drawText(AppGlobals.padTwoDigits(twelveHours) + ":" + AppGlobals.padTwoDigits(minutes) + " ",
                    (float) right / (float) 2.1,
                    (float) bottom / (alarmExists ? (float) 2.5 : (float) 2.1),
                    textPaint);

            textPaint.setColor(Color.WHITE);

            canvas.drawText(AppGlobals.padTwoDigits(twelveHours) + ":" + AppGlobals.padTwoDigits(minutes) + " ",
                    (float) right / (float) 2.1 + (float) right / 300 ,
                    (float) bottom / (alarmExists ? (float) 2.5 : (float) 2.1) + (float) bottom / 200 ,
                    textPaint);

            String timeText = AppGlobals.padTwoDigits(twelveHours) + ":" + AppGlobals.padTwoDigits(minutes) + " ";
            // The bounds are measured at the large time size before the size changes, so
            // `textBounds.width()` is the drawn time width. AM/PM is then left-aligned at
            // right/2.1 + width/2, the right end of the centred time; with right 420 and width 200
            // it starts at x 300.
            textPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize((float) bottom / 5);
            // `Calendar.AM_PM` is 0 for AM.
            String amPmIndicator = currentTime.get(Calendar.AM_PM) == 0 ?  "AM" : "PM";
            textPaint.setColor(textColor);
            canvas.drawText(amPmIndicator,
                    (float) right / (float) 2.1 + (float) textBounds.width() / (float) 2.0,
                    (float) bottom / (alarmExists ? (float) 2.5 : (float) 2.1),
                    textPaint);

            textPaint.setColor(Color.WHITE);

            canvas.drawText(amPmIndicator,
                    (float) right / (float) 2.1 + (float) textBounds.width() / (float) 2.0 + (float) right / 350,
                    (float) bottom / (alarmExists ? (float) 2.5 : (float) 2.1) + (float) bottom / 250,
                    textPaint);
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        // The date is a tenth of the height in size, with its baseline bottom/6 below the time
        // baseline.
        textPaint.setTextSize((float) bottom / 10);

        textPaint.setColor(textColor);
        // For the date the coloured copy is the one shifted, up and to the left, and the white
        // copy sits at the base position.
        canvas.drawText(AppGlobals.longDateFormat.format(new Date(currentTime.getTimeInMillis())),
                (float) right / (float) 2.0 - (float) right / 300,
                (float) bottom / (alarmExists ? (float) 2.5 : (float) 2.1) + (float) bottom / 6 - (float) bottom / 200,
                textPaint);

        textPaint.setColor(Color.WHITE);
        canvas.drawText(AppGlobals.longDateFormat.format(new Date(currentTime.getTimeInMillis())),
                (float) right / (float) 2.0,
                (float) bottom / (alarmExists ? (float) 2.5 : (float) 2.1) + (float) bottom / 6,
                textPaint);
    }
}
