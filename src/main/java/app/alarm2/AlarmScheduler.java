/*
 * Schedules the system alarm for whichever alarm rings soonest and keeps the stored and displayed
 * next-alarm time in step with it. A caller passes the full alarm list to scheduleAlarms. That
 * method first cancels every alarm's pending broadcast, unless told one was already cancelled,
 * then picks the earliest ring time with findNextAlarm. It then either registers that alarm with
 * AlarmManager or clears the next-alarm state. The one shared instance holds the application
 * context, the AlarmManager and reusable intents, and its synchronized methods serialise use of
 * those intents and of the shared Calendar.
 */
package app.alarm2;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import app.alarm.AppGlobals;

import com.garmerel.neonalarm.receiver.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("NewApi")
public class AlarmScheduler {

    /**
     * The locale is fixed to English, so the day prefix in the displayed next-alarm text stays
     * English whatever the device language.
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
    private final Calendar calendar = Calendar.getInstance();
    private final Intent alarmIntent;
    private Intent cancelIntent;
    /**
     * Static, so it outlives the instance; getInstance always stores the application context here,
     * never the context it was handed.
     */
    private static Context context;
    private final AlarmManager alarmManager;

    private static AlarmScheduler instance;

    /**
     * Broadcasts sent on older API levels to tell listeners that an alarm is, or is no longer,
     * set; the boolean extra carries which.
     */
    private static final Intent alarmSetIntent = new Intent("android.intent.action.ALARM_CHANGED")
                                                 .putExtra("alarmSet", true);
    private static final Intent alarmClearIntent = new Intent("android.intent.action.ALARM_CHANGED")
                                                   .putExtra("alarmSet", false);

    private AlarmScheduler(Context context) {
        AlarmScheduler.context = context;
        this.alarmIntent = new Intent(AlarmScheduler.context, AlarmReceiver.class);
        this.cancelIntent = new Intent(AlarmScheduler.context, AlarmReceiver.class);
        this.alarmManager = (AlarmManager) AlarmScheduler.context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Lazily creates the single instance on the first call; later calls ignore their context
     * argument.
     */
    public static AlarmScheduler getInstance(Context context) {
        if (instance == null)
            instance = new AlarmScheduler(context.getApplicationContext());
        return instance;
    }

    /**
     * Returns true at the first active alarm that can ring. A repeating alarm with no repeat days
     * selected does not count, while an active one-shot alarm does.
     */
    public synchronized boolean hasActiveAlarm(Iterable<Alarm> alarms) {
        if (alarms == null)
            throw new NullPointerException("Passed argument alarms is null");
        for (Alarm alarm : alarms)
            if (alarm.isActive() && !(alarm.isRepeat() && alarm.isRepeatEmpty()))
                return true;
        return false;
    }

    /**
     * Picks the alarm with the smallest getMillisUntilRing offset from currentTimeInMillis. The
     * strict comparison keeps the first of equal offsets, and an alarm whose offset is
     * Long.MAX_VALUE is never chosen. Example: offsets 5000, 2000, 2000 select the second alarm.
     * Returns null for an empty list.
     */
    public synchronized Alarm findNextAlarm(Iterable<Alarm> alarms, long currentTimeInMillis) {
        if (alarms == null)
            throw new NullPointerException("Passed argument alarms is null");
        Alarm result = null;
        long minAlarmTime = Long.MAX_VALUE;

        // Find next alarm.
        for (Alarm alarm : alarms) {
            if (alarm.getMillisUntilRing(currentTimeInMillis) < minAlarmTime) {
                result = alarm;
                minAlarmTime = alarm.getMillisUntilRing(currentTimeInMillis);
            }
        }
        return result;
    }

    /**
     * Returns -1 when findNextAlarm finds nothing.
     */
    public int findNextAlarmId(Iterable<Alarm> alarms, long currentTimeInMillis) {
        if (alarms == null)
            throw new NullPointerException("Passed argument alarms is null");
        Alarm nextAlarm = findNextAlarm(alarms, currentTimeInMillis);
        return nextAlarm == null ? -1 : nextAlarm.getAlarmId();
    }

    /**
     * Passing canceledOne as true skips the cancel pass. Only the single earliest alarm is
     * registered with the system; an empty result clears the stored next-alarm time instead.
     */
    public synchronized void scheduleAlarms(Iterable<Alarm> alarms, boolean canceledOne, long currentTimeInMillis) {
        if (alarms == null)
            throw new NullPointerException("Passed argument alarms is not can be null.");
        if (!canceledOne)
            cancelAlarms(alarms);
        Alarm nextAlarm = findNextAlarm(alarms, currentTimeInMillis);
        if (nextAlarm != null)
            scheduleAlarm(nextAlarm, currentTimeInMillis);
        else
            clearNextAlarm();
    }

    /**
     * Registers a broadcast to AlarmReceiver at currentTimeInMillis plus the alarm's offset,
     * stores that absolute time under next_alarm_time and returns it. Example: a current time of
     * 1,000,000 and an offset of 60,000 give a trigger time of 1,060,000.
     */
    private synchronized long scheduleAlarm(Alarm alarm, long currentTimeInMillis) {
        if (alarm == null)
            throw new NullPointerException("Passed alarm must be not null.");

        long alarmTime = alarm.getMillisUntilRing(currentTimeInMillis);
        Log.i("Neon Alarm Clock", "Alarm has been planed for " + alarmTime + "ms");
        // alarmIntent is shared between calls, so this extra is overwritten each time.
        // FLAG_UPDATE_CURRENT then replaces the extras of any existing PendingIntent with the same
        // request code.
        alarmIntent.putExtra("alarmID", alarm.getAlarmId());
        // Request code is the alarm id shifted by 1234, the same as in cancelAlarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.getAlarmId() + 1234, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // API 21 and up use setAlarmClock, with the same PendingIntent as the show intent. The
        // system then tracks the next alarm itself, so only the older branches call
        // updateNextAlarmDisplay.
        if (Build.VERSION.SDK_INT >= 21) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(currentTimeInMillis + alarmTime,
                    pendingIntent);
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 and 20 use setExact to get an exact trigger time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, currentTimeInMillis + alarmTime, pendingIntent);
            updateNextAlarmDisplay(currentTimeInMillis,alarmTime);
        } else {
            // Below API 19, plain set is used.
            alarmManager.set(AlarmManager.RTC_WAKEUP, currentTimeInMillis + alarmTime, pendingIntent);
            updateNextAlarmDisplay(currentTimeInMillis,alarmTime);
        }
        long nextTime = currentTimeInMillis + alarmTime;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("next_alarm_time",nextTime).apply();
        return nextTime;
    }

    /**
     * Sends the alarm-set broadcast and writes the next-alarm text to the system setting
     * next_alarm_formatted. The text is the English day abbreviation followed by the time in the
     * user's 12 or 24 hour format. It is synchronized because it reuses the shared calendar field.
     */
    private synchronized void updateNextAlarmDisplay(long currentTimeInMillis,long alarmTimeInMillis) {
        context.sendBroadcast(alarmSetIntent);

        calendar.setTimeInMillis(currentTimeInMillis + alarmTimeInMillis);

        String nextAlarm = dayFormat.format(calendar.getTime());
        if (DateFormat.is24HourFormat(context))
            nextAlarm += AppGlobals.timeFormat24.format(calendar.getTime());
        else
            nextAlarm += AppGlobals.timeFormat12.format(calendar.getTime());
        // Upper-cases only the first character of the combined string.
        nextAlarm = Character.toString(nextAlarm.charAt(0)).toUpperCase() + nextAlarm.substring(1);
        Settings.System.putString(context.getContentResolver(), "next_alarm_formatted", nextAlarm);
    }

    /**
     * Resets next_alarm_time to -1, the value stored when no alarm is scheduled. Below API 21 it
     * also sends the alarm-cleared broadcast and empties next_alarm_formatted.
     */
    public void clearNextAlarm() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alarmManager.getNextAlarmClock();
        else {
            context.sendBroadcast(alarmClearIntent);
            Settings.System.putString(context.getContentResolver(), "next_alarm_formatted", null);
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("next_alarm_time",-1).apply();
    }

    /**
     * Cancels the broadcast of every alarm in the list. Each PendingIntent is rebuilt with the
     * same receiver and request code as in scheduleAlarm, which is what lets it match; extras take
     * no part in that match. Both the AlarmManager entry and the PendingIntent itself are
     * cancelled.
     */
    public void cancelAlarms(Iterable<Alarm> alarms) {
        for (Alarm alarm : alarms) {
            cancelIntent.putExtra("alarmID", alarm.getAlarmId());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.getAlarmId() + 1234, cancelIntent,
                    0);
            try {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            } catch (Exception e) {
                Log.e("Neon Alarm Clock", "AlarmManager (ClearAlarmsPlan) update was not canceled. " + e.toString());
            }
        }
    }
}
