package app.alarm2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * A single shared list of alarms. An alarm's list position is meant to equal its preference slot
 * index.
 */
public class AlarmList {

    private SharedPreferences prefs;
    private static final AlarmList INSTANCE = new AlarmList();
    private static boolean initialized = false;
    private ArrayList<Alarm> alarms;

    private AlarmList() {
    }

    public static AlarmList getInstance() {
        return INSTANCE;
    }

    public Alarm getAlarm(int index) {
        if(alarms == null) {
            return null;
        }

        if(index >= alarms.size() || index < 0) {
            return null;
        }
        return  alarms.get(index);
    }

    public synchronized void load(Context context) {
        if(context == null) {
            throw new NullPointerException("Context not can be null.");
        }
        //Load/init SharedPreferences used to access all alarm details
        if(prefs==null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // With no stored count, four slots are loaded and read with default values.
        int cnt = prefs.getInt("alarm_count", 4);
        // Each load builds a new list and replaces any Alarm objects loaded before.
        alarms = new ArrayList<>(cnt);
        for(int i = 0; i < cnt; i++) {
            alarms.add(i, new Alarm(i, context));
        }
        initialized = true;
    }

    public void loadIfNeeded(Context context) {
        if(!isLoaded()) {
            load(context);
        }
    }

    /**
     * Saves all alarms in the list.
     */
    public synchronized void saveAll() {
        // Saves each alarm under its current list position, which closes gaps left by removals.
        // The count is written after the alarms.
        for (int i = 0; i < alarms.size(); i++) {
            alarms.get(i).save(i);
        }
        prefs.edit().putInt("alarm_count", alarms.size()).apply();
    }

    public boolean isLoaded() {
        return initialized;
    }
    /**
     * Add a new alarm. The alarm is not activated by default, so it must be activated first.
     * @param context Context used for the new alarm
     * @return Newly created alarm
     */
    public Alarm addAlarm(Context context) {
        if(context == null) {
            throw new NullPointerException("Context not can be null.");
        }
        if(alarms ==null) {
            throw new NullPointerException("ArrayList with alarm not be initialized.");
        }
        // The new alarm takes the next slot index past every id still in use (a removal leaves the
        // others' ids until saveAll()) and reads any keys still stored at that index.
        // "alarm_count" is only updated by saveAll().
        int id = alarms.size();
        for (Alarm other : alarms) {
            id = Math.max(id, other.getAlarmId() + 1);
        }
        Alarm alarm = new Alarm(id, context);
        // setActive persists the active flag and time right away.
        alarm.setActive(false);
        alarms.add(alarm);
        return alarm;
    }

    public Iterable<Alarm> getAlarms() {
        return alarms;
    }

    /**
     * Gets the number of alarms in list
     * @return When alarm is not loaded return 0 otherwise return size
     */
    public int getAlarmCount() {
        if(alarms==null) {
            return 0;
        }
        return alarms.size();
    }

    /**
     * Removes alarm from list and clear its preferences in phone memory.
     * @param alarm Removed alarm
     */
    public void removeAlarm(Alarm alarm){
        // Clears the keys under the alarm's current id. Alarms after it keep their ids until
        // saveAll() renumbers them.
        if(alarm==null) return;
        alarm.clearPreferences();
        alarms.remove(alarm);
    }
}
