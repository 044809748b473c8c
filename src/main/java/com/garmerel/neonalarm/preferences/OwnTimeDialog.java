/*
 * Stores a time of day as an "H:M" string under the preference key, shows it in the preference row
 * in the device's 12- or 24-hour style, and edits it through a TimePicker dialog. load() parses
 * the stored string into the shared Calendar, which both the row text and the dialog's starting
 * values read. A positive close copies the picked time back into the Calendar, commits it to
 * shared preferences, calls the optional listener and refreshes the row.
 */
package com.garmerel.neonalarm.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garmerel.neonalarm.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class OwnTimeDialog extends DialogPreference {
	private TimePicker picker = null;
	private Calendar calendar;
	private OnOwnChangeState ownOnChangeStateListener;

	public OwnTimeDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.settings_time_dialog);
        setDialogTitle(R.string.select_time);
        setPositiveButtonText(R.string.set);
        setNegativeButtonText(android.R.string.cancel);
        calendar = new GregorianCalendar();
    }
	public OwnTimeDialog(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void load(){
		String value = getPreferenceManager().getSharedPreferences().getString(getKey(), "7:39");
		// Splits on one or more colons, so the default "7:39" gives ["7", "39"]; a stored value
		// with no colon yields a single element and data[1] throws.
		String[] data = value.split("[:]+");
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(data[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(data[1]));
		notifyChanged();
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((TextView) view.findViewById(R.id.customTimeDialogTitle)).setText(getTitle());
		((TextView) view.findViewById(R.id.customTimeDialogTime)).setText(
				DateFormat.is24HourFormat(getContext()) 
				? (pad(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + pad(calendar.get(Calendar.MINUTE)))
				: (pad(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":" + pad(calendar.get(Calendar.MINUTE)) + " " + (calendar.get(Calendar.AM_PM)== 0 ? "AM" : "PM"))
				);
	}
	
    @Override
    protected View onCreateDialogView() {
        // A new picker is built each time the dialog opens; the field stays null until then, and
        // onBindDialogView and onDialogClosed both rely on it.
        picker = new TimePicker(getContext());
        picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        return(picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
            calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
            
            // Written without padding, so 9:05 is stored as "9:5"; load() reads it back through
            // parseInt, and only the row text pads.
            String result = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
            this.getPreferenceManager().getSharedPreferences().edit().putString(this.getKey(), result).commit();
            
            // The commit above is synchronous, so a listener that reads the preference already
            // sees the new time.
            if(ownOnChangeStateListener != null){
            	ownOnChangeStateListener.ownOnChangeState();
            }
            notifyChanged();
        }
    }

    private static String pad(int c) {
    	// Two-digit form for the row text: 7 becomes "07", 12 stays "12".
    	return (c >= 10 ? String.valueOf(c) : "0"+String.valueOf(c));
    }
    
    public void setOwnOnlickListener(OnOwnChangeState listener){
    	ownOnChangeStateListener = listener;
    }
    
    public static interface OnOwnChangeState{
    	public void ownOnChangeState();
    }
}
