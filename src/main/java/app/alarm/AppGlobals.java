/*
 * Holds process-wide static state and helpers: shared date formats and weekday-name arrays, values
 * read once from a Context (default alarm ringtone, status bar height, 24-hour setting, four
 * typefaces from bundled font assets), plus small color, bounds and string utilities. init must
 * run before the getters return anything but defaults; until then they yield null, 0 or false.
 * Weekday names are filled lazily on the first getDayName call rather than in init.
 */
package app.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppGlobals {
    /**
     * Set only after every step of init succeeds, so an exception part-way, for example from a
     * missing font asset, leaves it false and the next init call starts again from the top.
     */
    private static boolean initialized;
    private static boolean dayNamesReady;
    private static boolean is24Hour;
    private static Uri defaultRingtone;
    private static int statusBarHeight;
    private static Typeface fontThin;
    private static Typeface fontLight;
    private static Typeface fontRegular;
    private static Typeface fontBlack;

    /**
     * Created once at class load with the locale current at that moment, so a later locale change
     * is not picked up by these formats.
     */
    public static final SimpleDateFormat timeFormat24;
    public static final SimpleDateFormat dayTimeFormat24;
    public static final SimpleDateFormat timeFormat12;
    public static final SimpleDateFormat dayTimeFormat12;
    public static final SimpleDateFormat shortTimeFormat12;
    public static final SimpleDateFormat amPmFormat;
    public static final SimpleDateFormat minuteFormat;
    public static final SimpleDateFormat dateFormatEu;
    public static final SimpleDateFormat dateFormatUs;
    public static final SimpleDateFormat shortDateFormat;
    public static final SimpleDateFormat longDateFormat;

    /**
     * Seven entries each, index 0 being Monday through index 6 Sunday, filled by initDayNames.
     */
    public static final String[] dayNamesLong;
    public static final String[] dayNamesShort;
    public static final String[] dayNamesAbbrev;

    static {
        timeFormat24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dayTimeFormat24 = new SimpleDateFormat("EE HH:mm", Locale.getDefault());
        timeFormat12 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        dayTimeFormat12 = new SimpleDateFormat("EE hh:mm a", Locale.getDefault());
        shortTimeFormat12 = new SimpleDateFormat("hh:mm", Locale.getDefault());
        // Fixed to English so the AM/PM marker text does not vary with the device language.
        amPmFormat = new SimpleDateFormat("a", Locale.ENGLISH);
        minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
        dateFormatEu = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        dateFormatUs = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        shortDateFormat = new SimpleDateFormat("EE d. MMMM", Locale.getDefault());
        longDateFormat = new SimpleDateFormat("EEEE, d. MMMM, yyyy", Locale.getDefault());

        dayNamesLong = new String[7];
        dayNamesShort = new String[7];
        dayNamesAbbrev = new String[7];
    }

    /**
     * Looks up the platform's own status_bar_height dimension by name; getIdentifier returns 0
     * when no such resource exists, and the height is then reported as 0.
     */
    public static int computeStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Reads context-dependent values once per process; repeat calls return at once, so a later
     * change to the 24-hour setting is not seen.
     */
    public static void init(Context context) {
        if (initialized)
            return;

        defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        statusBarHeight = computeStatusBarHeight(context);
        is24Hour = DateFormat.is24HourFormat(context);

        fontThin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        fontBlack = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");

        initialized = true;
    }

    public static Typeface getFontBlack() {
        return fontBlack;
    }

    public static Typeface getFontLight() {
        return fontLight;
    }

    public static Typeface getFontRegular() {
        return fontRegular;
    }

    public static Typeface getFontThin() {
        return fontThin;
    }

    public static boolean is24Hour() {
        return is24Hour;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Formats seven consecutive days from a fixed Monday with %tA (full name) and %ta (abbreviated
     * name) in the default locale.
     */
    private static void initDayNames() {
        if (dayNamesReady)
            return;

        // 5 January 2015 is a Monday, so the arrays start with Monday
        Calendar calendar = Calendar.getInstance();
        calendar.set(2015, 0, 5, 0, 0, 0);
        for (int i = 0; i < 7; i++) {
            dayNamesLong[i] = String.format("%tA", calendar);
            dayNamesAbbrev[i] = String.format("%ta", calendar);
            dayNamesShort[i] = String.format("%ta", calendar);
            calendar.add(Calendar.DATE, 1);
        }

        dayNamesReady = true;
    }

    /**
     * Returns true if any of three listed package names is installed, compared ignoring case;
     * failing that, true if some activity can handle a VIEW intent for the custom-scheme URI
     * below.
     */
    public static boolean isAppturboInstalled(Context context) {
        List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : pInfo)
            if (pi.packageName.equalsIgnoreCase("com.appturbo.appturboCA2015")
                    || pi.packageName.equalsIgnoreCase("com.appturbo.appoftheday2015")
                    || pi.packageName.equalsIgnoreCase("com.appturbo.appofthenight"))
                return true;


        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("appturbo://check"));
        return (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
    }

    /**
     * Argument order is value, max, min: clamp(1.5, 1.0, 0.0) gives 1.0 and clamp(-2, 1, 0) gives
     * 0.0. If min exceeds max, min wins because Math.max is applied last.
     */
    public static float clamp(double value, double max, double min) {
        return (float) Math.max(min, Math.min(value, max));
    }

    public static Uri getDefaultRingtone() {
        // Before init this logs a warning and returns null, since the field has not been assigned
        // yet.
        if (!initialized)
            Log.w("Varování", "Aplikace se snaží získat 'DEF_RINGTONE' ještě před inicializací třídy 'Global'");
        return defaultRingtone;
    }

    /**
     * The index is day % 7, so 0 and 7 both give Monday; a negative day not divisible by 7 gives a
     * negative index and throws ArrayIndexOutOfBoundsException.
     */
    public static String getDayName(int day) {
        if (!dayNamesReady)
            initDayNames();
        return dayNamesAbbrev[day % 7];
    }

    public static int withAlpha(int color, float alpha) {
        // Keeps the RGB bits and replaces the alpha byte with alpha * 255 truncated:
        // withAlpha(0xFF3366CC, 0.5f) gives 0x7F3366CC.
        return (color & 0xffffff) | ((int) (alpha * 255) << 24);
    }

    /**
     * Multiplies only the HSV value (brightness) component, keeping hue and saturation; a delta of
     * 0.5 halves the brightness.
     */
    public static int scaleBrightness(int color, float delta) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= delta;
        return Color.HSVToColor(hsv);
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Shifts the given bounds by xGap and yGap; a null drawable is ignored. On API 21 the halving
     * is integer division, so an odd gap such as 5 becomes 2.
     */
    public static void setBoundsCompat(Drawable drawable, int left, int top, int right, int bottom, int xGap, int yGap) {
        if (drawable == null)
            return;

        // API 21 applies only half of the offset
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            drawable.setBounds(left + xGap, top + yGap, right + xGap, bottom + yGap);
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
            drawable.setBounds(left + xGap / 2, top + yGap / 2, right + xGap / 2, bottom + yGap / 2);
        else
            drawable.setBounds(left + xGap, top + yGap, right + xGap, bottom + yGap);
    }

    /**
     * Left-pads single digits with a zero: 7 becomes "07", while 12 stays "12".
     */
    public static String padTwoDigits(int value) {
        return (value >= 10 ? String.valueOf(value) : "0" + String.valueOf(value));
    }
}
