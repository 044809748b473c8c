/*
 * Preference row with no behaviour of its own that only uses the settings_bottom_icon layout.
 */
package com.garmerel.neonalarm.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.garmerel.neonalarm.R;

public class OwnBottomIcon extends Preference {

	public OwnBottomIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.settings_bottom_icon);
	}

	public OwnBottomIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

}
