/*
 * List preference that picks an alarm label from "Default", the current custom label and "Add
 * custom". The label is stored as a string under its key, with lowercase "default" meaning no
 * custom label. load() builds the entry arrays from the stored label. The dialog uses a custom row
 * adapter that marks the current label, and tapping a row both chooses it and closes the dialog.
 * onDialogClosed saves the choice; for "Add custom" it opens a second dialog whose Save or Cancel
 * replaces the label.
 */
package com.garmerel.neonalarm.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garmerel.neonalarm.R;

public class OwnLabelDialog extends ListPreference {

	/**
	 * Comparisons against this value ignore case and collapse runs of whitespace.
	 */
	private String label;

	private CharSequence[] entries;
	private CharSequence[] entryValues;

	private int clickId;

	public OwnLabelDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.settings_label_dialog);
	}

	/**
	 * Must run before the row is bound or the dialog opens: onBindView reads label, and
	 * onPrepareDialogBuilder throws without the arrays.
	 */
	public void load() {
		label = getPreferenceManager().getSharedPreferences().getString(getKey(), "default");

		// Example: a stored "Gym" gives three entries, Default, Gym and Add custom; "default",
		// "Default" or "Add  custom" give only two.
		if (!label.toLowerCase().equals("default")
				&& !label.trim().replaceAll("\\s+", " ").toLowerCase().equalsIgnoreCase("add custom".trim().replaceAll("\\s+", " "))) {
			entryValues = new CharSequence[3];
			entryValues[0] = "Default";
			entryValues[1] = label;
			entryValues[2] = "Add custom";

			entries = new CharSequence[3];
			entries[0] = "Default";
			entries[1] = label;
			entries[2] = "Add custom";
		} else {
			entryValues = new CharSequence[2];

			entryValues[0] = "Default";
			entryValues[1] = "Add custom";

			entries = new CharSequence[2];

			entries[0] = "Default";
			entries[1] = "Add custom";
		}

		setEntries(entries);
		setEntryValues(entryValues);

		setValue(label);
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		TextView alarmLabelDialogTitle = (TextView) view.findViewById(R.id.customLabelDialogTitle);
		alarmLabelDialogTitle.setText(getTitle());

		TextView alarmLabelDialogText = (TextView) view.findViewById(R.id.customLabelDialogText);
		// Labels over 12 characters keep their first 10 and gain "...", so "Morning run today"
		// shows as "Morning ru...".
		String setLabel = label.equals("default") ? "Default" : label;
		if (setLabel.length() > 12) {
			setLabel = setLabel.subSequence(0, 10) + "...";
		}
		alarmLabelDialogText.setText(setLabel);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		clickId = 0;

		if (entries == null || entryValues == null) {
			throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
		}

		String[] mEntriesString = new String[entries.length];

		int i = 0;
		for (CharSequence ch : entries) {
			mEntriesString[i++] = ch.toString();
		}

		ListAdapter adapter = new ArrayAdapter<String>(getContext(), android.R.layout.two_line_list_item, mEntriesString) {
			ViewHolder holder;

			class ViewHolder {
				TextView title;
				RadioButton selectedIndicator;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.select_dialog_single_choice, null);

					holder = new ViewHolder();

					holder.title = (TextView) convertView.findViewById(R.id.custom_list_view_row_text_view);
					holder.selectedIndicator = (RadioButton) convertView.findViewById(R.id.custom_list_view_row_selected_indicator);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.title.setText(entries[position]);
				// Case and spacing are ignored here, so a stored "default" still marks the
				// "Default" row.
				if (entries[position].toString().trim().replaceAll("\\s+", " ").equalsIgnoreCase(label.trim().replaceAll("\\s+", " "))) {
					holder.selectedIndicator.setChecked(true);
					holder.selectedIndicator.setVisibility(View.VISIBLE);
				} else {
					holder.selectedIndicator.setVisibility(View.GONE);
					holder.selectedIndicator.setChecked(false);
				}
				return convertView;
			}
		};

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				clickId = which;
				label = (String) entryValues[clickId];
				// Reporting BUTTON_POSITIVE makes DialogPreference record a positive result, so
				// the dismiss that follows reaches onDialogClosed(true).
				OwnLabelDialog.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		});

		// The dialog has no OK button; tapping a row is the only way to close it with a positive
		// result.
		builder.setPositiveButton(null, null);

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		if (positiveResult) {

			// "Add custom" was tapped, so a text dialog asks for the label.
			if (label.trim().replaceAll("\\s+", " ").equalsIgnoreCase("add custom".trim().replaceAll("\\s+", " "))) {
				AlertDialog.Builder editalert = new AlertDialog.Builder(getContext());

				editalert.setTitle("Custom label");

				final EditText input = new EditText(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				input.setLayoutParams(lp);

				editalert.setView(input);

				editalert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Saving empty text falls back to "Default" and leaves the entry arrays
						// unchanged.
						if (input.getText().toString().equals("")) {
							label = "Default";
						} else {
							label = input.getText().toString();

							// The arrays are rebuilt so the new label shows as the middle entry
							// next time.
							entryValues = new CharSequence[3];
							entryValues[0] = "Default";
							entryValues[1] = label;
							entryValues[2] = "Add custom";

							entries = new CharSequence[3];
							entries[0] = "Default";
							entries[1] = label;
							entries[2] = "Add custom";
						}

						// setValue is the only write on this path; ListPreference persists it
						// under the key when the preference is persistent.
						setValue(label);
						notifyChanged();
					}
				});
				editalert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
						label = "Default";

						setValue(label);
						notifyChanged();

					}
				});

				editalert.show();
			} else {
				if (label.equalsIgnoreCase("default")) {
					// Any casing of "default" is stored as lowercase "default".
					label = "default";
				}
			}
			// Runs as soon as the custom dialog is shown, before the user answers, so in that case
			// "Add custom" is written until Save or Cancel replaces it.
			setValue(label);
			getPreferenceManager().getSharedPreferences().edit().putString(getKey(), label).commit();
			notifyChanged();
		}
	}

}
