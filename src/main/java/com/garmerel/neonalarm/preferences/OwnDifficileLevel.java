/*
 * Preference row that steps through difficulty levels on each click and stores the level as an int
 * under its key. It shows the level through ViewDifficileLevel and a name taken from one of two
 * string arrays chosen by type. load(defaultLevel, type) must run first, since it sets both type
 * and the starting level.
 */
package com.garmerel.neonalarm.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garmerel.neonalarm.R;

public class OwnDifficileLevel extends CheckBoxPreference {

	private int level;
	private int defaultLevel;
	private int type;

	public OwnDifficileLevel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.settings_difficile_level);
	}

	public OwnDifficileLevel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Replaces the checkbox toggle; super is not called, so the inherited checked value is
	 * untouched.
	 */
	@Override
	protected void onClick() {
		if (type == 1) {
			// Type 1 cycles 0, 1, 2, 3 and back to 0.
			level = (level + 1) % 4;
		} else {
			// Other types cycle 1 to 3 to 2 to 1; for example, level 3 gives (4 % 3) + 1 = 2. A
			// stored 0 steps to 2.
			level = ((level + 1) % 3 + 1);
		}
		getPreferenceManager().getSharedPreferences().edit().putInt(getKey(), level).commit();
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		TextView titleTextView = (TextView) view.findViewById(R.id.customDifficleLevelTitle);
		titleTextView.setText(getTitle());

		ViewDifficileLevel levelView = (ViewDifficileLevel) view.findViewById(R.id.customDifficleLevelImg);
		levelView.setLevel(level);

		TextView difficileLevelSetText = (TextView) view.findViewById(R.id.customDifficleLevelSet);

		if (type == 1) {
			// The array is indexed by level, so it needs an entry for every level that can be
			// reached, 0 to 3.
			difficileLevelSetText.setText(getContext().getResources().getStringArray(R.array.difficile_level_type_1)[level]);
		} else {
			difficileLevelSetText.setText(getContext().getResources().getStringArray(R.array.difficile_level_type_2)[level]);
		}

	}

	public void setDefaultValue(int level) {
		this.defaultLevel = level;
	}

	/**
	 * Loads the stored level, saving the given default when none is stored.
	 * 
	 * @param defaultLevel
	 * @param type
	 *            1 selects the first set of level names, other values the second
	 */
	public void load(int defaultLevel, int type) {
		this.defaultLevel = defaultLevel;
		this.type = type;
		// Without a stored value the given default is written at once, so later loads ignore their
		// defaultLevel argument.
		if (!getPreferenceManager().getSharedPreferences().contains(getKey())) {
			level = this.defaultLevel;
			getPreferenceManager().getSharedPreferences().edit().putInt(getKey(), level).commit();
		} else {
			level = getPreferenceManager().getSharedPreferences().getInt(getKey(), 2);
		}
		notifyChanged();
	}

}
