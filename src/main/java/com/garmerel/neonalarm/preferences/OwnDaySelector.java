/*
 * Preference row holding seven on/off repeat days for one alarm, stored under its key as a decimal
 * int whose digits are the day flags. load() decodes that int into repetitionDays. onBindView
 * hands the array to ViewDaySelector and, after each change there, re-encodes and saves it. It
 * then reports the alarm's stored active flag to the listener.
 */
package com.garmerel.neonalarm.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.garmerel.neonalarm.R;

public class OwnDaySelector extends Preference {

	/**
	 * Entry i matches the i-th digit from the left of the seven-digit form, with 1 meaning the day
	 * is set.
	 */
	int[] repetitionDays = new int[7];
	private OnOwnChangeState ownOnChangeStateListener;

	public OwnDaySelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.settings_day_selector);
	}

	public OwnDaySelector(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void load() {
		if (getPreferenceManager().getSharedPreferences().contains(getKey())) {
			int repeatDayInt = getPreferenceManager().getSharedPreferences().getInt(getKey(), 0);
			String repeatDay = String.valueOf(repeatDayInt);
			// The days are stored as a number, so leading zeros have to be restored
			if (repeatDay.length() < 7) {
				// Example: days 0,1,1,1,1,1,0 are saved as 111110, so one zero is added back to
				// give "0111110".
				int countZero = 7 - repeatDay.length();
				for (int i = 0; i < countZero; i++) {
					repeatDay = "0" + repeatDay;
				}
			}
			for (int i = 0; i < 7; i++) {
				// Only the character '1' counts as set; any other digit becomes 0.
				repetitionDays[i] = repeatDay.substring(i, i + 1).equals("1") ? 1 : 0;
			}
		} else {
			// The array keeps its current values on this pass; the next load reads 11111 back as
			// 0,0,1,1,1,1,1.
			getPreferenceManager().getSharedPreferences().edit().putInt(getKey(), 11111).commit();
		}
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {

		((ViewDaySelector) view.findViewById(R.id.customDaySelector)).setDays(repetitionDays);
		((ViewDaySelector) view.findViewById(R.id.customDaySelector)).setOnChangeDaysListener(new ViewDaySelector.OnChangeDays() {

			@Override
			public void changeDays(int[] days) {
				// The field now refers to the view's array rather than a copy.
				repetitionDays = days;
				save();

				int alarmID = Integer.parseInt(getKey().split("[_]+")[1]);
				// The active flag counts only when it is exactly 1 under "alarm_<id>_active".
				boolean activeState = getPreferenceManager().getSharedPreferences().getInt("alarm_" + alarmID + "_active",
						0) == 1 ? true : false;
				if (ownOnChangeStateListener != null) {
					ownOnChangeStateListener.ownOnChangeState(activeState);
				}

			}
		});

		super.onBindView(view);
	}

	private void save() {
		String saveString = "";

		for (int i = 0; i < 7; i++) {
			// Each entry is expected to be a single digit; seven digits, at most 1111111, fit in
			// an int.
			saveString += repetitionDays[i] + "";
		}

		getPreferenceManager().getSharedPreferences()
				.edit()
				.putInt(getKey(), Integer.parseInt(saveString))
				.commit();

	}

	public void setOwnOnlickListener(OnOwnChangeState listener) {
		this.ownOnChangeStateListener = listener;
	}

	public interface OnOwnChangeState {
		void ownOnChangeState(boolean activeState);
	}
}
