/*
 * Turns the alarm slots kept in the default SharedPreferences (alarm_count, default 4, and per
 * slot alarm_<i>_active, _time, _repeat, _repeat_day, _snoozed_of) into one scheduled system
 * alarm. notificationLeftTime works out the days, hours and minutes until a slot next rings,
 * getTimeInMillisByAlrmID turns that into an absolute time, and planAll picks the earliest of
 * these and of any pending snooze. Only that slot is handed to AlarmManager, as a broadcast to
 * AlarmReceiver with request code 1234 plus the slot, so planAll must run again after any slot
 * changes; the cancel methods rebuild that request code to remove it.
 */
package com.garmerel.neonalarm.model;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.garmerel.neonalarm.R;
import com.garmerel.neonalarm.receivers.AlarmReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AlarmPlaner {
    private Context ctx;
    private SharedPreferences pref;

    public AlarmPlaner(Context ctx) {
        this.ctx = ctx;
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Counts days forward from currDay until it reaches an index whose entry is 1, returning the
     * start count d plus the steps taken; a count of exactly 7 is passed over, and days needs at
     * least one 1 or the loop never ends. Example: days {0,0,1,0,0,0,0}, currDay 0, d 0 gives 2.
     */
    public static int nextSetDay(int currDay, int[] days, int d) {

        while (days[currDay] != 1 || d == 7) {
            currDay = (currDay + 1) % 7;
            d++;
        }
        return d;
    }


    /**
     * Looks only at the first active slot in index order and stops there: true unless that slot
     * repeats with no weekday selected (repeat_day 0).
     */
    public boolean isSetSomeAlarm() {
        boolean result = false;
        for (int i = 0; i < pref.getInt("alarm_count", 4); i++) {
            if (pref.getInt("alarm_" + i + "_active", 0) == 1) {
                result = true;

                if (pref.getInt("alarm_" + i + "_repeat", 0) != 0
                        && pref.getInt("alarm_" + i + "_repeat_day",
                        0) == 0) {
                    result = false;
                }

                break;
            }
        }
        return result;
    }

    /**
     * Returns -1 when isSetSomeAlarm is false. Otherwise returns the active slot with the smallest
     * trigger time; a slot whose time is 0 never fires and loses to any real time.
     */
    public int getNextAlarmID() {
        int i = -1;
        if (!isSetSomeAlarm()) {
            return i;
        }

        i = 0;
        long curr = 0;
        long temp;
        for (int k = 0; k < pref.getInt("alarm_count", 4); k++) {
            if (pref.getInt("alarm_" + k + "_active", 0) == 1) {
                temp = getTimeInMillisByAlrmID(k);
                if (curr == 0) {
                    curr = temp;
                    i = k;
                } else {
                    if (temp > 0 && curr > temp) {
                        curr = temp;
                        i = k;
                    }
                }
            }
        }
        return i;
    }

    @SuppressLint("NewApi")
    public static int[] notificationLeftTime(Context ctx, int alarmID) {
        int[] ret = new int[3];

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(ctx);


        String time = pref.getString("alarm_" + alarmID + "_time", "9:00");


        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date timeParse = null;
        try {
            timeParse = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar timeSet = Calendar.getInstance();
        timeSet.setTime(timeParse);


        int repDay = pref.getInt("alarm_" + alarmID + "_repeat_day", 0);
        int[] days = new int[7];
        boolean allFalse = true;
        // repeat_day holds seven 0/1 digits as a decimal int, left-padded with zeros to seven
        // characters; index 0 is Monday and 6 is Sunday. Example: 101 becomes 0000101, so Friday
        // and Sunday.
        if (pref.getInt("alarm_" + alarmID + "_repeat", 0) == 1) {
            String dayString = String
                    .valueOf(Math.abs((long) repDay));
            if (dayString.length() < 7) {
                int countZero = 7 - dayString.length();
                for (int k = 0; k < countZero; k++) {
                    dayString = "0" + dayString;
                }
            }
            for (int p = 0; p < 7; p++) {
                days[p] = Character.digit(dayString.charAt(p), 10);
                if (days[p] == 1) {
                    allFalse = false;
                }
            }
        } else {
            // A slot without repeat may ring on any day, so whichever occurrence comes first wins;
            // it counts only while active.
            for (int p = 0; p < 7; p++) {
                days[p] = 1;
            }
            if (pref.getInt("alarm_" + alarmID + "_active", 0) == 0) {
                allFalse = true;
            } else {
                allFalse = false;
            }
        }


        // DAY_OF_WEEK runs Sunday 1 to Saturday 7; subtracting 2 gives Monday 0, and Sunday's -1
        // is wrapped to 6 to match the days indexing.
        int currDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
        if (currDay < 0) {
            currDay = 6;
        }

        // Today at the alarm's hour and minute, keeping the current seconds and milliseconds, so
        // each difference below is a whole number of minutes plus the few milliseconds between the
        // two getInstance calls.
        Calendar rightNowSet = Calendar.getInstance();
        rightNowSet.set(Calendar.HOUR_OF_DAY, timeSet.get(Calendar.HOUR_OF_DAY));
        rightNowSet.set(Calendar.MINUTE, timeSet.get(Calendar.MINUTE));
        long rozdil;
        boolean end = false;
        int i = 0;
        // i counts days ahead of today; since at least one day is set, a usable occurrence turns
        // up within eight iterations.
        while (!allFalse && !end) {
            if (days[(currDay + i) % 7] == 1) {
                // Calendar steps by days, so a daylight saving change keeps the wall-clock time.
                Calendar ringDay = (Calendar) rightNowSet.clone();
                ringDay.add(Calendar.DAY_OF_MONTH, i);
                rozdil = ringDay.getTimeInMillis()
                        - rightNow.getTimeInMillis();
                // Past occurrences are skipped; one under a minute away yields {0,0,0}, keeps end
                // false and moves on to the next set day. Example: a 9:00 alarm at 8:30:20 gives
                // 30 minutes, while at 9:00:20 it rolls to the next set day.
                if (rozdil > 0) {
                    Calendar dateDiff = Calendar.getInstance();
                    dateDiff.setTimeInMillis(rozdil);

                    // Splits the difference by truncation: days first, then hours of the
                    // remainder, then minutes, so seconds are dropped.
                    long dayTmp;
                    if (Build.VERSION.SDK_INT >= 9) {
                        dayTmp = TimeUnit.MILLISECONDS.toDays(rozdil);
                    } else {
                        dayTmp = rozdil / (24 * 60 * 60 * 1000);
                    }


                    ret[0] = (int) dayTmp;

                    if (Build.VERSION.SDK_INT >= 9) {
                        rozdil -= TimeUnit.DAYS.toMillis(dayTmp);
                    } else {
                        rozdil -= (24 * 60 * 60 * 1000) * rozdil;
                    }


                    if (Build.VERSION.SDK_INT >= 9) {
                        ret[1] = (int) TimeUnit.MILLISECONDS.toHours(rozdil);
                    } else {
                        ret[1] = (int) (((rozdil / 60) * 60) * 1000);
                    }

                    if (Build.VERSION.SDK_INT >= 9) {
                        rozdil -= TimeUnit.HOURS.toMillis(ret[1]);
                    } else {
                        rozdil -= (60 * 60 * 1000) * rozdil;
                    }

                    if (Build.VERSION.SDK_INT >= 9) {
                        ret[2] = (int) TimeUnit.MILLISECONDS.toMinutes(rozdil);
                    } else {
                        ret[2] = (int) (rozdil / (1000 * 60));
                    }


                    end = (!(ret[0] <= 0 && ret[1] == 0 && ret[2] == 0));

                }
            }
            i++;

        }
        if (ret[0] < 0)
            ret[0] = 0;

        return ret;
    }


    /**
     * Builds a toast from the start text, days and hours only when non-zero, minutes always, then
     * the end text, and shows it only if the slot is active.
     */
    public void showDiff(int alarmID) {
        int[] leftTime = notificationLeftTime(ctx, alarmID);
        String notificationString = ctx.getResources().getString(R.string.left_start);

        // Jeste tolik dni az se aktivuje
        if (leftTime[0] > 0) {
            notificationString += " "
                    + ctx.getResources().getQuantityString(R.plurals.left_day, leftTime[0],
                    leftTime[0]);
        }

        // Jeste tolik hod az se aktivuje
        if (leftTime[1] > 0) {
            notificationString += " "
                    + ctx.getResources().getQuantityString(R.plurals.left_hour, leftTime[1],
                    leftTime[1]);
        }

        // Jeste tolik min az se aktivuje
        notificationString += " "
                + ctx.getResources().getQuantityString(R.plurals.left_min, leftTime[2],
                leftTime[2]);

        notificationString += " "
                + ctx.getResources().getString(R.string.left_end);

        // Pokud je budik zapnuty tak zobrazim
        if (pref.getInt("alarm_" + alarmID + "_active", 0) == 1) {
            Toast.makeText(ctx, notificationString, Toast.LENGTH_SHORT).show();
        }
    }

    public void planAll(boolean onBoot) {
        planAll(onBoot, false);
    }

    /**
     * Unless at boot, first cancels every slot's pending broadcast; then takes the earliest
     * positive time among active slots and, unless noSnoozed, among snoozes, each counted as now
     * plus alarm_<i>_snoozed_of minutes, so the snooze delay restarts whenever planAll runs.
     */
    public void planAll(boolean onBoot, boolean noSnoozed) {
        if (!onBoot)
            clearAlarmsPlan();

        long curr = 0;
        long temp;
        int i, currID = 0;
        for (i = 0; i < pref.getInt("alarm_count", 4); i++) {
            if (pref.getInt("alarm_" + i + "_active", 0) == 1) {
                temp = getTimeInMillisByAlrmID(i);
                if (temp > 0) {
                    if (curr == 0) {
                        curr = temp;
                        currID = i;
                    } else if (curr > temp) {
                        curr = temp;
                        currID = i;
                    }
                }
            }
            if (!noSnoozed) {
                if (pref.getInt("alarm_" + i + "_snoozed_of", 0) > 0) {
                    temp = System.currentTimeMillis()
                            + ((pref.getInt("alarm_" + i + "_snoozed_of", 0) * 60 * 1000));
                    if (curr == 0) {
                        curr = temp;
                        currID = i;
                    } else if (curr > temp) {
                        curr = temp;
                        currID = i;
                    }
                }
            }
        }

        if (curr > 0) {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

            // The same component and request code 1234 plus the slot are rebuilt by cancelAlarmID
            // and clearAlarmsPlan; FLAG_UPDATE_CURRENT replaces the alarmID extra on an existing
            // match.
            Intent i2 = new Intent(ctx, AlarmReceiver.class); // explicit intent
            i2.putExtra("alarmID", currID);
            PendingIntent sender = PendingIntent
                    .getBroadcast(
                            ctx,
                            1234 + currID,
                            i2,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            am.set(AlarmManager.RTC_WAKEUP, curr, sender);

            Intent intentAlarm = new Intent("android.intent.action.ALARM_CHANGED");
            intentAlarm.putExtra("alarmSet", true);
            ctx.sendBroadcast(intentAlarm);


            Calendar cc = Calendar.getInstance();
            cc.setTimeInMillis(curr);

            // Produces text such as Mon 07:30, or Mon 07:30 AM in 12-hour mode, in the default
            // locale, with the first letter forced to upper case.
            SimpleDateFormat df = new SimpleDateFormat("EEE");

            String nextAlarmText = df.format(cc.getTime());
            if (DateFormat.is24HourFormat(ctx)) {
                df = new SimpleDateFormat(" HH:mm");
            } else {
                df = new SimpleDateFormat(" hh:mm aa");
            }
            nextAlarmText += df.format(cc.getTime());

            nextAlarmText = Character.toString(nextAlarmText.charAt(0)).toUpperCase() + nextAlarmText.substring(1);

            // Publish the next alarm time to the system settings
            Settings.System.putString(ctx.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, nextAlarmText);
        } else {
            // No candidate found: tell listeners no alarm is set and clear the published text.
            clearAlarmsIcon();
        }

    }

    public void planAll() {
        planAll(false);
    }

    public void showNextToad() {

    }

    public void setInSystem() {

    }

    public void setIconStatBar() {
        Intent intentAlarm = new Intent("android.intent.action.ALARM_CHANGED");
        intentAlarm.putExtra("alarmSet", true);
        ctx.sendBroadcast(intentAlarm);
    }

    /**
     * Copies the configured snooze length alarm_<id>_snooze_of (default 10 minutes) into the
     * pending snooze alarm_<id>_snoozed_of, then re-plans; commit writes before planAll reads it
     * back. Nothing in this class resets snoozed_of, so the snooze stays a candidate on later
     * planAll calls unless noSnoozed is passed.
     */
    public void planSnoozAlarm(int alarmID) {
        int snooztime = pref.getInt("alarm_" + alarmID + "_snooze_of", 10);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("alarm_" + alarmID + "_snoozed_of", snooztime);

        editor.commit();
        planAll();

    }

    private void clearAlarmsIcon() {
        Intent intentAlarm = new Intent("android.intent.action.ALARM_CHANGED");
        intentAlarm.putExtra("alarmSet", false);

        ctx.sendBroadcast(intentAlarm);
        Settings.System.putString(ctx.getContentResolver(),
                Settings.System.NEXT_ALARM_FORMATTED, null);

    }

    /**
     * An intent with the same component and request code matches the scheduled one even without
     * the alarmID extra, since extras are not compared; failures while cancelling are ignored.
     */
    public void cancelAlarmID(int alarmID) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        Intent updateServiceIntent = new Intent(ctx, AlarmReceiver.class);

        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(ctx, 1234 + alarmID, updateServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        try {
            alarmManager.cancel(pendingUpdateIntent);
            pendingUpdateIntent.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the pending broadcast of every slot index from 0 to alarm_count minus 1.
     */
    private void clearAlarmsPlan() {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        for (int i = 0; i < pref.getInt("alarm_count", 4); i++) {
            Intent updateServiceIntent = new Intent(ctx, AlarmReceiver.class);

            PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(ctx, 1234 + i, updateServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            try {
                alarmManager.cancel(pendingUpdateIntent);
                pendingUpdateIntent.cancel();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Returns 0 when notificationLeftTime reports {0,0,0}; otherwise the current time with its
     * seconds removed plus the remaining days, hours and minutes. Days never exceed 7, so the int
     * product, at most 604,800,000, stays within int range. Example: at 8:30:20 with 30 minutes
     * left the result is 9:00:00 plus the current milliseconds.
     */
    public long getTimeInMillisByAlrmID(int i) {
        long curr = 0;
        int[] tmp = AlarmPlaner.notificationLeftTime(ctx, i);
        if (tmp[0] == 0 && tmp[1] == 0 && tmp[2] == 0)
            return 0;
        else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int seconds = c.get(Calendar.SECOND);
            long nowWithoutSeconds = System.currentTimeMillis()
                    - (seconds * 1000);

            curr = nowWithoutSeconds + (tmp[0] * 24 * 60 * 60 * 1000)
                    + (tmp[1] * 60 * 60 * 1000) + (tmp[2] * 60 * 1000);
            return curr;
        }
    }
}
