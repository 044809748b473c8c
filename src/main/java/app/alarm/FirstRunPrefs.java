/*
 * Runs one-time setup steps stored in the default SharedPreferences: writing three default alarms,
 * then later per-version steps, each marked done by clearing a first-run flag. migrateToV4 is the
 * entry point; it walks the chain and runs each earlier step whose flag is still unset, so a fresh
 * install and an upgrade from an older state end with the same keys. Flags absent from preferences
 * read as true, meaning not yet migrated.
 */
package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

public class FirstRunPrefs {
    private static FirstRunPrefs instance;

    private FirstRunPrefs() {
    }

    /**
     * Lazily creates the single instance; the class holds no state of its own.
     */
    public static FirstRunPrefs getInstance() {
        if (instance == null)
            instance = new FirstRunPrefs();
        return instance;
    }

    public void migrateToV2(Context context) {
        if (!this.isMigrated(context, 1))
            this.writeDefaultAlarms(context);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The count 3 matches the three alarms written by writeDefaultAlarms, at indices 0 to 2.
        pref.edit().putInt("alarm_count", 3).apply();
        pref.edit().putBoolean("first_run_v2", false).apply();
    }

    public void migrateToV3(Context context) {
        if (!this.isMigrated(context, 1))
            this.writeDefaultAlarms(context);
        if (!this.isMigrated(context, 2))
            this.migrateToV2(context);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("first_run_v3", false).apply();
    }

    public void migrateToV4(Context context) {
        if (!this.isMigrated(context, 1))
            this.writeDefaultAlarms(context);
        if (!this.isMigrated(context, 2))
            this.migrateToV2(context);
        if (!this.isMigrated(context, 3))
            this.migrateToV3(context);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("first_run_v4", false).apply();
    }

    // A version counts as migrated once its first-run flag has been cleared
    public boolean isMigrated(Context context, int version) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Versions other than 1 to 4 always report false.
        if (version == 4)
            return !pref.getBoolean("first_run_v4", true);
        else if (version == 3)
            return !pref.getBoolean("first_run_v3", true);
        else if (version == 2)
            return !pref.getBoolean("first_run_v2", true);
        else if (version == 1)
            return !pref.getBoolean("first_run", true);
        else
            return false;
    }

    /**
     * Stores each alarm as a group of keys prefixed alarm_<index>_. Each value gets its own edit()
     * and apply(), which update memory at once and write to disk asynchronously.
     */
    public void writeDefaultAlarms(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        // Times are stored as H:mm strings with no leading zero on the hour.
        pref.edit().putInt("alarm_0_repeat", 0).apply();
        pref.edit().putInt("alarm_0_repeat_day", 1111100).apply();
        pref.edit().putString("alarm_0_time", "8:15").apply();
        pref.edit().putInt("alarm_0_alarmRingTheme", 0).apply();

        pref.edit().putInt("alarm_1_repeat", 0).apply();
        pref.edit().putInt("alarm_1_repeat_day", 1111100).apply();
        pref.edit().putString("alarm_1_time", "6:35").apply();
        pref.edit().putInt("alarm_1_alarmRingTheme", 5).apply();

        pref.edit().putInt("alarm_2_repeat", 0).apply();
        pref.edit().putInt("alarm_2_repeat_day", 1111100).apply();
        pref.edit().putString("alarm_2_time", "7:25").apply();
        pref.edit().putInt("alarm_2_alarmRingTheme", 2).apply();

        // Settings shared by all three alarms: inactive, the default alarm ringtone URI stored as
        // a string, volume 60 and vibration flag 1.
        for (int i = 0; i < 3; i++) {
            pref.edit().putInt("alarm_" + i + "_active", 0).apply();
            pref.edit().putInt("alarm_" + i + "_snoozed_of", 0).apply();
            pref.edit().putString("alarm_" + i + "_song", ringtone.toString()).apply();
            pref.edit().putInt("alarm_" + i + "_volume", 60).apply();
            pref.edit().putInt("alarm_" + i + "_snooze_of", 2).apply();
            pref.edit().putInt("alarm_" + i + "_vibration", 1).apply();
            pref.edit().putInt("alarm_" + i + "_gentle_of", 0).apply();
        }

        // Cleared last, so isMigrated(context, 1) turns true only after every default key has been
        // written.
        pref.edit().putBoolean("first_run", false).apply();
    }
}
