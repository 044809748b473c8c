/*
 * Keeps process-wide app flags: a persisted run counter, whether the app came from a particular
 * installer, and whether the free build has been unlocked through a stored preference.
 * loadRunState must run before incrementRunCount. The counter lives in a static field that starts
 * at 0 and is read from preferences only there.
 */
package app.alarm2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class AppState {
    private static int runCount;
    private static boolean ready;
    private static boolean initialized;

    /**
     * Pre-increments the in-memory count and persists it. Called before loadRunState, it would
     * write 1 over the stored value.
     */
    public static void incrementRunCount(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPrefs.edit().putInt("run_count", ++runCount).apply();
    }

    /**
     * Runs its body once per process: it records the installer check under vending and loads
     * run_count into memory.
     */
    public static void loadRunState(Context context) {
        if (!initialized) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putBoolean("vending", isInstalledFromStore(context)).apply();
            runCount = prefs.getInt("run_count", 0);
            initialized = true;
        }
    }

    /**
     * Free means not unlocked and a package name containing .free after its first character. For
     * example, a.b.free gives true until unlock is called. With a null package name, only the
     * unlock flag decides.
     */
    public static boolean isFreeVersion(Context context) {
        if (context.getPackageName() != null)
            return !isUnlocked(context) && context.getPackageName().indexOf(".free") > 0;
        return !isUnlocked(context);
    }

    public static boolean isPaidVersion(Context context) {
        return !isFreeVersion(context);
    }

    public static boolean isUnlocked(Context context) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return (null != myPrefs && myPrefs.getBoolean("appoftheday_unlock", false));
    }

    /**
     * Compares the installer package name with a fixed value. Missing package info or a null
     * installer gives false.
     */
    public static boolean isInstalledFromStore(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        boolean vending = false;

        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi != null) {
            String installerPackageName = pm.getInstallerPackageName(pi.packageName);
            if (installerPackageName != null) {
                if (installerPackageName.equals("com.android.vending"))
                    vending = true;
                else
                    vending = false;
            } else vending = false;
        }
        return vending;
    }

    public static void unlock(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("appoftheday_unlock", true).apply();
    }

    public static int getRunCount() {
        return runCount;
    }

    public static boolean isReady() {
        return ready;
    }
}
