/*
 * Preference row for choosing an alarm sound: it stores a ringtone URI string under its key and
 * shows that ringtone's title. Its dialog keeps the EditTextPreference text field and adds a list
 * of SoundLibrary's sounds below it, filtered as the user types. Tapping a song stores its URI
 * through setSong and closes the dialog. load() must run before the row is bound, since it sets
 * the title onBindView reads. When nothing is stored, load falls back to the default alarm
 * ringtone.
 */
package com.garmerel.neonalarm.preferences;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.alarm2.SoundLibrary;
import com.garmerel.neonalarm.R;
import ui.songlist.SongListAdapter;

public class OwnSoundDialog extends EditTextPreference {

	private String songLink;
	private String songTitle;
	/**
	 * Null until the dialog is first bound, which is why the text watcher checks it.
	 */
	private SongListAdapter songs;

	public OwnSoundDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.settings_sound_dialog);
		// The typed text filters the device's songs listed under it.
		getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (songs != null) {
					songs.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public OwnSoundDialog(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextPreferenceStyle);
	}

	public void load() {

		// Used as the value when the key is missing, and as the fallback string otherwise.
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

		if (getPreferenceManager().getSharedPreferences().contains(getKey())) {
			uri = Uri.parse(getPreferenceManager().getSharedPreferences().getString(getKey(), uri.toString()));
			songLink = uri.toString();
		} else {
			songLink = uri.toString();
			getPreferenceManager().getSharedPreferences().edit().putString(getKey(), songLink).commit();
		}

		// getRingtone can return null for a URI it cannot resolve; the title then shows "Unknown".
		Ringtone ringTone = RingtoneManager.getRingtone(getContext(), uri);
		if (ringTone != null) {
			songTitle = ringTone.getTitle(this.getContext());
		} else {
			songTitle = "Unknown";
		}
		notifyChanged();
	}

	public void setSong(String songLink) {
		this.songLink = songLink;
		getPreferenceManager().getSharedPreferences().edit().putString(getKey(), this.songLink).commit();

		// The URI is read back from the preferences just written, so the title matches what was
		// stored.
		Uri uri = Uri.parse(getPreferenceManager().getSharedPreferences().getString(getKey(), this.songLink));
		Ringtone ringTone = RingtoneManager.getRingtone(getContext(), uri);
		if (ringTone != null) {
			songTitle = ringTone.getTitle(this.getContext());
		} else {
			songTitle = "Unknown";
		}
		notifyChanged();
	}

	/**
	 * Lists the device's songs under the text field; a pick stores its URI and closes the dialog.
	 */
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// A new adapter is built on every bind, so the list reflects the sounds present when the
		// dialog opens.
		songs = new SongListAdapter(getContext(), SoundLibrary.queryAllSounds(getContext()));
		// the field holds the text typed last time, put back before this list existed
		songs.getFilter().filter(getEditText().getText());
		ListView list = new ListView(getContext());
		list.setAdapter(songs);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Closing through dismiss rather than a button leaves the typed text as a filter,
				// not as the stored value.
				setSong(songs.getItem(position).getUri().toString());
				getDialog().dismiss();
			}
		});
		((ViewGroup) getEditText().getParent()).addView(list);
	}

	@Override
	protected void onBindView(View view) {

		TextView customSoundDialogTitle = (TextView) view.findViewById(R.id.customSoundDialogTitle);
		customSoundDialogTitle.setText(getTitle());

		// Titles over 32 characters keep their first 32 and gain "...", giving 35 characters in
		// all.
		if (songTitle.length() > 32) {
			((TextView) view.findViewById(R.id.customSoundDialogText)).setText(songTitle.substring(0, 32) + "...");
		} else {
			((TextView) view.findViewById(R.id.customSoundDialogText)).setText(songTitle);
		}

	}

}
