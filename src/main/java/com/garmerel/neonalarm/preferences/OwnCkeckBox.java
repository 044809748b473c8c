/*
 * Two-state preference row that stores its state as an int, 0 or 1, under its key and draws it as
 * one of two images. load() must run once the preference is attached: it reads the int, or writes
 * the XML default when the key is missing, then reports the state with clickCheckBox false. Each
 * click flips the state, writes it at once, passes the new state in both listener arguments, and
 * redraws the row.
 */
package com.garmerel.neonalarm.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerel.neonalarm.R;

public class OwnCkeckBox extends CheckBoxPreference {

	private boolean state;
	/**
	 * Set from android:defaultValue while attributes are read; it stays false when that attribute
	 * is absent.
	 */
	private boolean defaultState;

	/**
	 * Called only once, when it is registered.
	 */
	private OnOwnStart onOwnStartListener;

	private OnOwnChangeState ownOnChangeStateListener;

	public OwnCkeckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.settings_chek_box);

	}

	public OwnCkeckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onClick() {
		// super.onClick is not called, so the inherited checked value is left untouched and only
		// this field changes.
		state = !state;
		getPreferenceManager().getSharedPreferences().edit().putInt(getKey(), (!state) ? 0 : 1).commit();
		if (ownOnChangeStateListener != null) {
			ownOnChangeStateListener.ownOnChangeState(state, state);
		}
		notifyChanged();
	}

	public void load() {

		// Any RuntimeException from reading, writing or the listener is swallowed, so
		// notifyChanged still redraws the row with whatever state holds.
		try {
			if (!getPreferenceManager().getSharedPreferences().contains(getKey())) {
				state = defaultState;
				getPreferenceManager().getSharedPreferences().edit().putInt(getKey(), (!state) ? 0 : 1).commit();
			} else {
				// Any stored value above 0 counts as checked: 1 gives true, while 0 or a negative
				// value gives false.
				state = getPreferenceManager().getSharedPreferences().getInt(getKey(), 0) <= 0 ? false : true;
			}

			if (ownOnChangeStateListener != null) {
				ownOnChangeStateListener.ownOnChangeState(state, false);
			}
		} catch (RuntimeException e) {
		}

		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The Preference constructor calls this while it reads XML attributes, so defaultState is
		// already set when load later needs it.
		defaultState = a.getBoolean(index, false);

		return a.getBoolean(index, false);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		TextView titleTextView = (TextView) view.findViewById(R.id.customCheckBoxTitle);
		titleTextView.setText(getTitle());

		ImageView img = (ImageView) view.findViewById(R.id.customCheckBoxImg);
		if (state) {
			img.setImageResource(R.drawable.ckeak_box_yes);
		} else {
			img.setImageResource(R.drawable.ckeak_box_no);
		}

	}

	public void setOwnOnChangeListener(OnOwnChangeState listener) {
		this.ownOnChangeStateListener = listener;
	}

	/**
	 * Fires immediately with the current state, so register after load to receive the stored
	 * value.
	 */
	public void setOnOwnStartListener(OnOwnStart listener) {
		this.onOwnStartListener = listener;
		if (onOwnStartListener != null) {
			onOwnStartListener.onOwnStart(state);
		}
	}

	public interface OnOwnStart {
		void onOwnStart(boolean state);
	}

	public interface OnOwnChangeState {
		void ownOnChangeState(boolean ownState, boolean clickCheckBox);
	}
}
