package app.alarm2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import app.alarm.AppGlobals;
import app.clock.ring.SmallRingRender;
import app.alarm.ScreenMetrics;

import com.garmerel.neonalarm.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Class for holding data about alarm
 */
public class Alarm {

    /**
     * Static formatters are shared by every Alarm. "hh" yields the 12-hour clock hour (01–12), and
     * "HH:mm" is the 24-hour form that the stored time string also uses.
     */
    private static final SimpleDateFormat hourFormat = new SimpleDateFormat("hh", Locale.ENGLISH);
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    private static final SimpleDateFormat customTimeFormat = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
    private static final SimpleDateFormat timeAmPmFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    /**
     * One SharedPreferences instance is shared by all alarms. It is taken from whichever context
     * builds the first Alarm.
     */
    private static volatile SharedPreferences prefs;
    private int alarmId;

    private AlarmTheme theme;

    /**
     * Bitmap with icon generated from active gradient
     */
    private Bitmap activeBitmap;

    /**
     * Bitmap with icon generated from inactive gradient
     */
    private Bitmap inactiveBitmap;

    /**
     * Flag if alarm has activated
     */
    private boolean active;

    /**
     * Flag if alarm repeats
     */
    private boolean repeat;

    /**
     * Snooze length in <b>minutes</b>
     */
    private int snoozeMinutes;

    /**
     * <b>Seconds</b> by which the ring time is shifted by snoozing
     */
    private int snoozedOffset;
    private String time;
    private int hour;
    private int minute;

    private String song;

    /**
     * Alarm volume
     */
    private int volume;

    /**
     * Gentle volume increase parameter
     */
    private int gentle;

    /**
     * Array holds days alarm should repeat
     */
    private boolean[] repeatDays = new boolean[7];

    private LinearGradient activeGradient;
    private LinearGradient inactiveGradient;

    /**
     * Flag to turn on motion control
     */
    private boolean motionControl;

    /**
     * Number of snoozes
     */
    private int snoozeCount;

    /**
     * Determines when the snooze function may be used (relative to playback time).
     */
    private int snoozeAfter;

    /**
     * The maximum possible number of snoozing.
     */
    private int maxSnooze;

    /**
     * Alarm label
     */
    private String label;

    /**
     * The parameter represents whether the song is to be repeated.
     */
    private boolean songRepetition;
    /**
     * Determines the vibration
     */
    private int vibration;
    private boolean am;

    /**
     * Constructor automatically loads settings from the SharedPreferences and converts the output hour and time created from them.
     * @param index Determines index of this alarm (used for accessing preferences)
     * @param context Context used to access the preferences
     */
    @SuppressLint("ShowToast")
    public Alarm(int index, Context context) {
        // Initialized only once. Contexts passed to later constructors are not used for
        // preferences.
        if(prefs==null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        alarmId = index;
        loadSettings(alarmId);
        createGradients();
    }

    /**
     * Loads settings from SharedPreferences
     * @param i index of alarm
     */
    private void loadSettings(int i) {
        // Booleans are stored as ints. Only 1 reads as true; any other stored value reads as
        // false.
        active = prefs.getInt("alarm_" + i + "_active", 0) == 1;

        int themeId = prefs.getInt("alarm_" + i + "_alarmRingTheme", 0);
        theme = ThemeCatalog.getInstance().getTheme(themeId);

        // The default of 2 minutes matches the value save() writes when snoozeMinutes is not
        // positive.
        snoozeMinutes = prefs.getInt("alarm_"+i+"_snooze_of", 2);
        snoozedOffset = prefs.getInt("alarm_"+i+"_snoozed_of", 0);
        volume = prefs.getInt("alarm_"+i+"_volume", 50);
        gentle = prefs.getInt("alarm_"+i+"_gentle_of", 10);
        repeat = prefs.getInt("alarm_"+i+"_repeat", 0) == 1;
        snoozeCount = prefs.getInt("alarm_"+i+"_snooze_count", 0);
        motionControl = prefs.getInt("alarm_"+i+"_motion_control", 0) == 1;
        vibration = prefs.getInt("alarm_"+i+"_vibration", 0);
        snoozeAfter = prefs.getInt("alarm_"+i+"_snooze_after", 0);
        maxSnooze = prefs.getInt("alarm_"+i+"_max_snooze", 15);
        label = prefs.getString("alarm_"+i+"_label", "default");
        songRepetition = prefs.getInt("alarm_"+i+"_song_repetition", 1) == 1;

        //Load repeat days
        String daysVal;
        // Repeat days are a seven-character string of '0'/'1', index 0 = Monday through 6 =
        // Sunday, matching dayIndex(). The default "1111100" means Monday to Friday.
        try {
            //Try to get normal String
            daysVal = prefs.getString("alarm_" + i + "_repeat_day", "1111100");
        } catch(ClassCastException e) {
            //Stored value is an int instead of a String, convert it
            daysVal = String.valueOf( Math.abs( (long) prefs.getInt("alarm_" + i + "_repeat_day",  1111100)  ) );
            // The numeric form drops leading zeros. For example, 11100 becomes "11100" and is
            // padded to "0011100" (Wednesday to Friday).
            if(daysVal.length() < 7) {
                //Add leading zeros lost in the numeric form
                int extraZeros = 7-daysVal.length();
                for(int j = 0; j < extraZeros; j++) {
                    daysVal = "0" + daysVal;
                }
            }
            //Save updated String
            prefs.edit().putString("alarm_" + i + "_repeat_day", daysVal).apply();
        }

        //load repeat days from loaded String
        for(int j = 0; j<7; j++) {
            // Character.digit gives 1 only for '1', so any other character means the day is off.
            // The string must hold at least seven characters.
            repeatDays[j] = Character.digit(daysVal.charAt(j), 10) == 1;
        }

        // An empty stored song falls back to the default ringtone only when one exists; otherwise
        // it stays empty.
        song = prefs.getString("alarm_"+i+"_song", "");
        if(song.equals("") && AppGlobals.getDefaultRingtone() != null) {
            song = AppGlobals.getDefaultRingtone().toString();
        }
        // The time is stored as "HH:mm", for example "09:00". setTime() rejects out-of-range parts
        // with IllegalArgumentException.
        time = prefs.getString("alarm_"+i+"_time", "09:00");
        String[] timeArray = time.split("[:]+");
        setTime(Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1]));
        createGradients();
    }

    public boolean isAm() {
        return am;
    }

    public boolean isMotionControl() {
        return motionControl;
    }

    public boolean isRepeat() {
        return repeat;
    }

    /**
     * Both conditions must hold. With the default maxSnooze of 15, snoozing is allowed while
     * snoozeCount is 0 through 14.
     */
    public boolean canSnooze() {
        return snoozeMinutes > 0 && snoozeCount < maxSnooze;
    }

    public boolean isSongRepetition() {
        return songRepetition;
    }

    /**
     * Load both bitmaps from the active and inactive gradients.
     */
    public synchronized void loadBitmaps() {
        //Render again icon
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The old bitmaps are recycled before the new ones are rendered, so a bitmap
                // obtained earlier from getBitmap() must not be drawn after this.
                if(activeBitmap != null) {
                    activeBitmap.recycle();
                }
                if(inactiveBitmap != null) {
                    inactiveBitmap.recycle();
                }
                //render icon first
                activeBitmap = SmallRingRender.renderAlarmIcon(Alarm.this, true);
                inactiveBitmap = SmallRingRender.renderAlarmIcon(Alarm.this, false);
            }
        }).run();
    }

    /**
     * Creates active and inactive gradient
     */
    public void createGradients() {
        //Get background colors
        int c1,c2;

        // Fallback colors are used when no theme is set. The same primary fallback is returned by
        // getColor() and getTextColor().
        if(theme == null) {
            c1 = 0xff58b7ed;
        } else {
            c1 = theme.getPrimaryColor();
        }
        if(theme == null) {
            c2 = 0xff9053ff;
        } else {
            c2 = theme.getSecondaryColor();
        }
        //Create gradients
        activeGradient = new LinearGradient(-ScreenMetrics.getHalfSize(), -ScreenMetrics.getHalfSize(), ScreenMetrics.getHalfSize(), ScreenMetrics.getHalfSize(), c2, c1, Shader.TileMode.CLAMP);
        // The inactive gradient uses the same geometry, with both colors scaled to 65% brightness.
        inactiveGradient = new LinearGradient(-ScreenMetrics.getHalfSize(), -ScreenMetrics.getHalfSize(), ScreenMetrics.getHalfSize(), ScreenMetrics.getHalfSize(), AppGlobals.scaleBrightness(c2, 0.65f), AppGlobals.scaleBrightness(c1, 0.65f), Shader.TileMode.CLAMP);
    }

    /**
     * Removes every per-alarm key that save() writes. "alarm_count" and the keys of other alarms
     * are not touched.
     */
    public void clearPreferences() {
        prefs.edit().remove("alarm_"+alarmId+"_active").apply();
        prefs.edit().remove("alarm_"+alarmId+"_alarmRingTheme").apply();
        prefs.edit().remove("alarm_"+alarmId+"_snooze_of").apply();
        prefs.edit().remove("alarm_"+alarmId+"_snoozed_of").apply();
        prefs.edit().remove("alarm_"+alarmId+"_volume").apply();
        prefs.edit().remove("alarm_"+alarmId+"_gentle_of").apply();
        prefs.edit().remove("alarm_"+alarmId+"_repeat").apply();
        prefs.edit().remove("alarm_"+alarmId+"_snooze_count").apply();
        prefs.edit().remove("alarm_"+alarmId+"_motion_control").apply();
        prefs.edit().remove("alarm_"+alarmId+"_vibration").apply();
        prefs.edit().remove("alarm_"+alarmId+"_snooze_after").apply();
        prefs.edit().remove("alarm_"+alarmId+"_max_snooze").apply();
        prefs.edit().remove("alarm_"+alarmId+"_label").apply();
        prefs.edit().remove("alarm_"+alarmId+"_song_repetition").apply();
        prefs.edit().remove("alarm_"+alarmId+"_time").apply();
        prefs.edit().remove("alarm_"+alarmId+"_song").apply();
        prefs.edit().remove("alarm_"+alarmId+"_repeat_day").apply();
    }

    /**
     * Saves all parameters to preferences
     */
    public void saveAll() {
        save(alarmId);
    }

    /**
     * Saves only repeated days
     */
    public void saveRepeatDays() {
        prefs.edit().putString("alarm_"+alarmId+"_repeat_day", getRepeatDaysString()).apply();
    }

    /**
     * Saves active state and alarm time
     */
    public void saveActiveAndTime() {
        prefs.edit().putInt("alarm_"+alarmId+"_active", (active?1:0)).apply();
        prefs.edit().putString("alarm_"+alarmId+"_time", getTime()).apply();
    }

    /**
     * Saves the current alarm into SharedPreferences.
     * @param id Index of the alarm (for accessing it)
     */
    public void save(int id) {
        // Writes every field under slot id. alarmId is switched to id only at the end, so later
        // partial saves target the new slot.
        prefs.edit().putInt("alarm_"+id+"_active", (active?1:0)).apply();
        // The theme must be set here, because its id is what gets stored.
        prefs.edit().putInt("alarm_"+id+"_alarmRingTheme", theme.getId()).apply();
        // A non-positive snooze length is stored as 2, while the in-memory value is left
        // unchanged.
        prefs.edit().putInt("alarm_"+id+"_snooze_of", (snoozeMinutes <= 0)?2:snoozeMinutes).apply();
        prefs.edit().putInt("alarm_"+id+"_snoozed_of", snoozedOffset).apply();
        prefs.edit().putString("alarm_"+id+"_repeat_day", getRepeatDaysString()).apply();
        prefs.edit().putInt("alarm_"+id+"_repeat", repeat?1:0).apply();
        prefs.edit().putInt("alarm_"+id+"_volume", volume).apply();
        prefs.edit().putInt("alarm_"+id+"_gentle_of", gentle).apply();
        prefs.edit().putInt("alarm_"+id+"_motion_control", motionControl?1:0).apply();
        prefs.edit().putInt("alarm_"+id+"_snooze_count", snoozeCount).apply();
        prefs.edit().putInt("alarm_"+id+"_vibration", vibration).apply();
        prefs.edit().putInt("alarm_"+id+"_snooze_after", snoozeAfter).apply();
        prefs.edit().putInt("alarm_"+id+"_max_snooze", maxSnooze).apply();
        prefs.edit().putString("alarm_"+id+"_label", label).apply();
        prefs.edit().putInt("alarm_"+id+"_song_repetition", songRepetition?1:0).apply();
        // An empty song is replaced by the default ringtone, when one exists, before it is written,
        // and the field is updated too.
        if((song == null || song.equals("")) && AppGlobals.getDefaultRingtone() != null) {
            song = AppGlobals.getDefaultRingtone().toString();
        }

        prefs.edit().putString("alarm_"+id+"_time", time).apply();
        prefs.edit().putString("alarm_"+id+"_song", song).apply();
        alarmId = id;
    }

    public int getSnoozeAfter() {
        return snoozeAfter;
    }

    public void setSongRepetition(boolean songRepetition) {
        this.songRepetition = songRepetition;
    }

    public int getColor() {
        if(theme == null) {
            return 0xff58b7ed;
        } else {
            return theme.getSecondaryColor();
        }
    }

    public int getGentle() {
        return gentle;
    }

    public String getLabel() {
        return label;
    }

    public LinearGradient getGradient() {
        return active ? activeGradient : inactiveGradient;
    }

    public LinearGradient getActiveGradient() {
        return activeGradient;
    }

    public LinearGradient getInactiveGradient() {
        return inactiveGradient;
    }

    /**
     * Days are written in Monday-first order. For example, Monday and Wednesday on gives
     * "1010000".
     */
    public String getRepeatDaysString() {
        String result = "";
        for(boolean day : this.repeatDays) {
            result += (day ? "1" : 0);
        }
        return result;
    }

    /**
     * Converts the 24-hour hour to the 12-hour clock: 0 gives 12, 12 stays 12, 13 gives 1.
     */
    public int getHour12() {
        Date date = new Date();
        try {
            date = timeFormat.parse(hour + ":" + minute);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Integer.valueOf(hourFormat.format(date));
    }
    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSnoozeCount() {
        return snoozeCount;
    }

    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

    /**
     * For example, 2 minutes gives 120000 ms.
     */
    public int getSnoozeMillis() {
        return snoozeMinutes * 60 * 1000;
    }

    public String getSong() {
        return song;
    }

    public int getTextColor() {
        if(theme == null) {
            return 0xff58b7ed;
        } else {
            return theme.getHighlightColor();
        }
    }

    public String getTime() {
        return time;
    }

    public int getVibration() {
        return vibration;
    }

    public int getVolume() {
        return volume;
    }


    public boolean isActive() {
        return active;
    }

    public boolean isRepeatEmpty() {
        for( boolean b : repeatDays ) {
            if(b) return false;
        }
        return true;
    }

    public void setSnoozeAfter(int snoozeAfter) {
        this.snoozeAfter = snoozeAfter;
    }

    public void setGentle(int gentle) {
        this.gentle = gentle;
    }

    public void setMaxSnooze(int maxSnooze) {
        this.maxSnooze = maxSnooze;
    }

    public void setSnoozeCount(int snoozeCount) {
        this.snoozeCount = snoozeCount;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    /**
     * Sets the number of seconds by which the next ring of the alarm shifts
     */
    public void setSnoozedOffset(int snoozed) {
        // The offset is in seconds and is added to the ring time in getMillisUntilRing().
        if(snoozed < 0) {
            throw new IllegalArgumentException("Snoozed not can be negative.");
        }
        this.snoozedOffset = snoozed;
    }

    public void setVibration(int vibration) {
        this.vibration = vibration;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Toggle state of day in parameter (if was true, set false and vice versa)
     * @param day number of day in array (0-6)
     */
    public void toggleDay(int day) {
        // Valid days are 0 (Monday) to 6 (Sunday). The change is persisted immediately.
        if(day < 0 || day >= repeatDays.length) {
            throw new IllegalArgumentException("Day must be form 0 to "+repeatDays.length+".");
        }
        repeatDays[day] = !repeatDays[day];
        saveRepeatDays();
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public Bitmap getBitmap() {
        return active ? activeBitmap : inactiveBitmap;
    }

    public boolean isDayRepeat(int day) {
        if(day < 0 || day >= repeatDays.length) {
            //Log error
            Log.w("Neon Alarm Clock", "Tested illegal day in repeat day inside Alarm.");
            //And send exception
            throw new IllegalArgumentException("Tested day is must between <0," + repeatDays.length +">");
        }
        return repeatDays[day];
    }
    public void toggleActive() {
        setActive(!active);
    }
    /**
     * Creates toast info with time left when alarm should ring since current time
     * @param context Activity
     * @param currentMillis Current time in milliseconds
     * @return Toast with the time left, or null if the alarm will not ring
     */
    public Toast makeTimeLeftToast(Context context, long currentMillis) {
        //Check if alarm is activated
        if(!isActive()) {
            // No toast when the alarm is off. The next check also covers a repeating alarm with no
            // day enabled.
            return null;
        }

        //Check if alarm has time left
        if(getMillisUntilRing(currentMillis) == Long.MAX_VALUE) {
            return null;
        }
        int[] details = getTimeLeftParts(currentMillis);
        String timeMessage = context.getResources().getString(R.string.left_start);
        //Show timeMessage difference in seconds when less than 1 minute to go
        if(details[0] == 0 && details[1] == 0 && details[2] == 0) {
            timeMessage += " " + context.getResources().getQuantityString(R.plurals.left_sec, details[3], details[3]);
            //Show timeMessage difference if is more than 1 day
        } else {
            if (details[0] > 0) {
                timeMessage += " " + context.getResources().getQuantityString(R.plurals.left_day, details[0], details[0]);
            }
            //Show timeMessage difference if is more than 1 hour
            if (details[1] > 0) {
                timeMessage += " " + context.getResources().getQuantityString(R.plurals.left_hour, details[1], details[1]);
            }
            //Always show timeMessage difference minutes
            timeMessage += " " + context.getResources().getQuantityString(R.plurals.left_min, details[2], details[2]);
        }

        timeMessage += " " + context.getResources().getString(R.string.left_end);
        return Toast.makeText(context, timeMessage, Toast.LENGTH_SHORT);
    }

    /**
     * A supportive method creates array with parts of formated timeleft info
     * @see #makeTimeLeftToast(Context, long)
     * @param currentMillis Current time
     * @return Array of parts of timeleft info ([0] - days, [1] - hours, [2] - minutes, [3] - seconds)
     */
    public int[] getTimeLeftParts(long currentMillis) {
        //Check if alarm is activated
        long millisToGo = getMillisUntilRing(currentMillis);
        // Long.MAX_VALUE marks an alarm that will never ring, so there are no parts to split.
        if(millisToGo == Long.MAX_VALUE) {
            throw new IllegalArgumentException("Argument alarm is not valid because alarm is not activate or is repeat and not have any repeat day on ON.");
        }
        int[] result = new int[4];
        // Each unit is removed before the next smaller one is taken. For example, 90061000 ms
        // gives 1 day, 1 hour, 1 minute, 1 second.
        result[0] = (int) TimeUnit.MILLISECONDS.toDays(millisToGo);
        millisToGo -= TimeUnit.DAYS.toMillis(result[0]);

        result[1] = (int) TimeUnit.MILLISECONDS.toHours(millisToGo);
        millisToGo -= TimeUnit.HOURS.toMillis(result[1]);

        result[2] = (int) TimeUnit.MILLISECONDS.toMinutes(millisToGo);
        millisToGo -= TimeUnit.MINUTES.toMillis(result[2]);

        result[3] = (int) TimeUnit.MILLISECONDS.toSeconds(millisToGo);

        return result;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setAm( boolean value) {
        am = value;
    }

    /**
     * Determines how long it is until the alarm rings
     * @param currentMillis Current time
     * @return the number of milliseconds until the alarm rings or Long.MAX_VALUE if is not active or is repeat and all repeat days are turned off
     */
    public long getMillisUntilRing(long currentMillis) {
        //Check if alarm is activated
        if(!active) {
            return Long.MAX_VALUE;
        } else if(repeat && isRepeatEmpty()) {
            return Long.MAX_VALUE;
        }

        //Save current time
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentMillis);

        //Create calendar with alarm time
        Calendar calendar = Calendar.getInstance();
        // Starting from currentMillis keeps its milliseconds. Both calendars share them, so the
        // result is always a whole number of seconds.
        calendar.setTimeInMillis(currentMillis);
        calendar.set(Calendar.HOUR_OF_DAY, getHour());
        calendar.set(Calendar.MINUTE, getMinute());
        calendar.set(Calendar.SECOND, 0);

        // Snoozing shifts today's ring time. For example, 300 moves 07:00 to 07:05.
        calendar.add(Calendar.SECOND, snoozedOffset);

        //Increase time until is calendar time in future and it is not repeat or day is repeat
        // (by calendar days, so a daylight saving change keeps the clock time)
        while( calendar.getTimeInMillis()-current.getTimeInMillis() <= 0 || repeat && !isDayRepeat(dayIndex(calendar)) ) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        //Return the difference between the time of the alarm and the current time.
        return calendar.getTimeInMillis()-current.getTimeInMillis();
    }

    public AlarmTheme getTheme() {
        return theme;
    }

    /**
     * Calculates how long has passed since the last alarm ring.
     * @param currentMillis Current time
     * @return The number of milliseconds since the last alarm ring, or Long.MAX_VALUE if it is repeat and all repeat days are turned off
     */
    public long getMillisSincePrevious(long currentMillis) {
        // A repeat with no day never rang, as getMillisUntilRing never rings it.
        if(repeat && isRepeatEmpty()) {
            return Long.MAX_VALUE;
        }

        //Save current time
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentMillis);

        //Create calendar with set time of the alarm.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillis);
        calendar.set(Calendar.HOUR_OF_DAY, getHour());
        calendar.set(Calendar.MINUTE, getMinute());
        calendar.set(Calendar.SECOND, 0);

        //Decrease the time until the time in the calendar is earlier and it is not repeated or the day is repeated
        while( calendar.getTimeInMillis()-current.getTimeInMillis() > 0 || (repeat && !isDayRepeat(dayIndex(calendar))) ) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        //Return absolute time that has passed since the last turn.
        return Math.abs(calendar.getTimeInMillis()-current.getTimeInMillis());
    }

    /**
     * Gets the maximum number of snoozes
     * @see #maxSnooze
     * @return Maximum number of snoozing
     */
    public int getMaxSnooze() {
        return maxSnooze;
    }

    /**
     * Sets active flag and save current settings.
     * @param active New active state
     */
    public void setActive(boolean active) {
        // Both the active flag and the time are persisted at once.
        this.active = active;
        saveActiveAndTime();
    }

    public void setMotionControl(boolean motionControl) {
        this.motionControl = motionControl;
    }

    public void setTheme(AlarmTheme theme) {
        this.theme = theme;
        createGradients();
        // Bitmaps are re-rendered only if the one for the current state was rendered before.
        if(getBitmap() != null) {
            loadBitmaps();
        }
    }

    /**
     * Sets alarm time in 24 hours format and updates time String (value of {@link #getTime()}), hour (value of {@link #getHour()}) and minute (value of {@link #getMinute()}).
     * It also determines whether the time is AM.
     * @param hour <0, 23>
     * @param minute <0, 59>
     */
    public void setTime(int hour, int minute) {
        // Takes 24-hour input. am is true for hours 0–11, and time is zero-padded, for example
        // 7:05 becomes "07:05".
        if(hour >= 24 || hour < 0) {
            throw new IllegalArgumentException("Hours must be form 0 to 23 <0,23>");
        }
        if(minute >= 60 || minute < 0) {
            throw new IllegalArgumentException("Minutes must be form 0 to 60 <0,59>");
        }
        this.hour = hour;
        this.minute = minute;
        this.time = AppGlobals.padTwoDigits(hour) + ":" + AppGlobals.padTwoDigits(minute);
        am = hour < 12;
        if(getBitmap() != null) {
            loadBitmaps();
        }
    }

    /**
     * Sets the time in a 12-hour format and then calls {@link #setTime(int, int)} with the calculated time in 24-hour format.
     * @param hour1 <0, 12>
     * @param minute <0, 59>
     * @param isAm Determines if the time should be AM or PM
     */
    public synchronized void setTime12(int hour1, int minute, boolean isAm) {
        // 12 AM becomes hour 0 and 12 PM stays 12. For example, 7 PM gives 19:00.
        if(hour1 > 12 || hour1 < 0) {
            throw new IllegalArgumentException("Hours must be form 0 to 12 <0,12>");
        }
        if(minute >= 60 || minute < 0) {
            throw new IllegalArgumentException("Minutes must be form 0 to 60 <0,59>");
        }
        String amPmString = isAm ? "AM" : "PM";
        Date date = new Date();
        try {
            date = timeAmPmFormat.parse(hour1 + ":" + minute + " " + amPmString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Formats back to "HH:mm" so the 24-hour parts can be split out.
        String time24 = timeFormat.format(date);
        int hour24 = Integer.valueOf(time24.split(":")[0]);
        int minute24 = Integer.valueOf(time24.split(":")[1]);
        setTime(hour24, minute24);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Maps Monday to 0 through Saturday to 5. Sunday, the only other value, falls to 6. This
     * matches the repeat-day order.
     */
    public static int dayIndex(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            default:
                return 6;
        }
    }

}
