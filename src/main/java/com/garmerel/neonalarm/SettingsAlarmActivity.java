/*
 * Builds one alarm's settings from XML, gives each row a key that carries that alarm's id, and has
 * each custom row load its stored value. The time, repeat and day rows call AlarmPlaner.planAll
 * when they change, so the planned alarms follow every edit at once. The repeat row also enables
 * or disables the day row, both when it starts and when it changes. The confirm row closes the
 * screen.
 */
package com.garmerel.neonalarm;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.garmerel.neonalarm.model.AlarmPlaner;
import com.garmerel.neonalarm.preferences.OwnCkeckBox;
import com.garmerel.neonalarm.preferences.OwnColorDialog;
import com.garmerel.neonalarm.preferences.OwnDaySelector;
import com.garmerel.neonalarm.preferences.OwnDifficileLevel;
import com.garmerel.neonalarm.preferences.OwnLabelDialog;
import com.garmerel.neonalarm.preferences.OwnSoundDialog;
import com.garmerel.neonalarm.preferences.OwnTimeDialog;
import com.garmerel.neonalarm.preferences.OwnVolumeSettings;

/**
 * Settings of one alarm, started with the extra "alarmID" as a String. Each row stores its value
 * under "alarm_<id>_<name>".
 */
public class SettingsAlarmActivity extends PreferenceActivity {
	private String alarmID;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alarmID = getIntent().getStringExtra("alarmID");
		addPreferencesFromResource(R.xml.alarm_settings);
		PreferenceScreen screen = getPreferenceScreen();
		// Only the screen's direct children are renamed. Each one needs a key, since getKey() is
		// dereferenced. For id "3", "alarm_ID_time" becomes "alarm_3_time".
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference row = screen.getPreference(i);
			row.setKey(row.getKey().replace("_ID_", "_" + alarmID + "_"));
		}
		// One planner is shared by all the listeners below; it is final so the anonymous classes
		// can capture it.
		final AlarmPlaner planer = new AlarmPlaner(this);

		OwnTimeDialog time = (OwnTimeDialog) row("time");
		time.load();
		time.setOwnOnlickListener(new OwnTimeDialog.OnOwnChangeState() {
			@Override
			public void ownOnChangeState() {
				planer.planAll();
			}
		});

		final OwnDaySelector days = (OwnDaySelector) row("repeat_day");
		days.load();
		days.setOwnOnlickListener(new OwnDaySelector.OnOwnChangeState() {
			@Override
			public void ownOnChangeState(boolean activeState) {
				// Replans only when the row reports true; a false report leaves the planned alarms
				// as they are.
				if (activeState) {
					planer.planAll();
				}
			}
		});

		OwnCkeckBox repeat = (OwnCkeckBox) row("repeat");
		repeat.load();
		repeat.setOwnOnChangeListener(new OwnCkeckBox.OnOwnChangeState() {
			@Override
			public void ownOnChangeState(boolean ownState, boolean clickCheckBox) {
				days.setEnabled(ownState);
				planer.planAll();
			}
		});
		// At start the day row takes the stored repeat state without replanning, so it opens
		// disabled when repetition is off.
		repeat.setOnOwnStartListener(new OwnCkeckBox.OnOwnStart() {
			@Override
			public void onOwnStart(boolean state) {
				days.setEnabled(state);
			}
		});

		((OwnLabelDialog) row("label")).load();
		((OwnSoundDialog) row("song")).load();
		((OwnVolumeSettings) row("volume")).load();
		((OwnColorDialog) row("color")).load();
		((OwnDifficileLevel) row("vibration")).load(0, 1);
		((OwnDifficileLevel) row("gentle_of")).load(0, 1);
		((OwnDifficileLevel) row("snooze_of")).load(10, 2);
		((OwnCkeckBox) row("motion_control")).load();
		((OwnCkeckBox) row("song_repetition")).load();

		row("confirm").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				finish();
				return true;
			}
		});
	}

	@SuppressWarnings("deprecation")
	private Preference row(String name) {
		// Works only after the renaming loop in onCreate, because the keys it builds carry the
		// alarm id in place of "_ID_".
		return findPreference("alarm_" + alarmID + "_" + name);
	}
}
