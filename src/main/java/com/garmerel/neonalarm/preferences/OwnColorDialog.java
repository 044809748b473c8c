/*
 * Preference row that shows a colour swatch and opens ColorDialog for the alarm whose id is the
 * key's second underscore segment. load() reads the stored ARGB int, or stores and uses the same
 * fixed default. A colour chosen in the dialog is written under the key in its dismiss callback,
 * and the row is then redrawn.
 */
package com.garmerel.neonalarm.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerel.neonalarm.R;
import com.garmerel.neonalarm.dialogs.ColorDialog;

public class OwnColorDialog extends Preference {

	/**
	 * Stays 0 until load or a dialog dismissal sets it.
	 */
	int color;

	public OwnColorDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.settings_color_dialog);

	}

	public OwnColorDialog(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void load() {
		if (getPreferenceManager().getSharedPreferences().contains(getKey())) {
			color = getPreferenceManager().getSharedPreferences().getInt(getKey(), -7148033);
		} else {
			color = -7148033;
			getPreferenceManager().getSharedPreferences().edit().putInt(getKey(), -7148033).commit();
		}
		notifyChanged();
	}

	@Override
	protected void onClick() {
		final ColorDialog colorDialog = new ColorDialog(getContext());
		// The key must have an integer second segment: "alarm_4_color" splits into alarm, 4, color
		// and gives 4. Any other shape throws an exception.
		colorDialog.setAlarmID(Integer.parseInt(getKey().split("[_]+")[1]));
		colorDialog.setMyOnDismiss(new ColorDialog.MyOnDismiss() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal and stores whatever getSelectColor returns.
				color = colorDialog.getSelectColor();
				getPreferenceManager().getSharedPreferences().edit().putInt(getKey(), color).commit();
				notifyChanged();

			}
		});
		colorDialog.show();
		super.onClick();
	}

	@Override
	protected void onBindView(View view) {
		TextView title = (TextView) view.findViewById(R.id.customColorTitle);
		title.setText(getTitle());

		ImageView img = (ImageView) view.findViewById(R.id.customColorImg);
		img.setBackgroundColor(color);

		super.onBindView(view);
	}

}
