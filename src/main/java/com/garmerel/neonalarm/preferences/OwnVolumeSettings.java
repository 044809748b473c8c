/*
 * A preference row with a seek bar that sets an alarm's playback volume, stored as an int under
 * the preference key with 60 as the default. While the bar is dragged, the alarm's stored sound
 * loops on the alarm stream as a preview, with the ringer mode and alarm stream volume forced to
 * normal and maximum so only the player's own level, derived from the bar, sets loudness.
 * Releasing the bar saves the value and puts both system settings back. load() fills the field and
 * writes the default when the key is absent.
 */
package com.garmerel.neonalarm.preferences;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.garmerel.neonalarm.R;

import java.io.IOException;

public class OwnVolumeSettings extends Preference {
	private int volume;
	public OwnVolumeSettings(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.settings_volume);				
	}
	public OwnVolumeSettings(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void load(){
		if(getPreferenceManager().getSharedPreferences().contains(getKey())){
			volume = getPreferenceManager().getSharedPreferences().getInt(getKey(), 60);			
		} else {
			volume = 60;
			getPreferenceManager().getSharedPreferences().edit().putInt(getKey(), volume).commit();
		}
		notifyChanged();
	}
	
	@Override
	protected void onBindView(View view) {
		((SeekBar)view.findViewById(R.id.customVolumeSettingsSeekBar)).setProgress(volume);
		((SeekBar)view.findViewById(R.id.customVolumeSettingsSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// System ringer mode and alarm volume saved at drag start and restored at drag end;
			// one player serves every drag on this bound view.
			int ringer_mode, stream_volume;
			final MediaPlayer mp = new MediaPlayer();
			final AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				getPreferenceManager().getSharedPreferences().edit().putInt(getKey(), volume).commit();
				audioManager.setRingerMode(ringer_mode);
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, stream_volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				if(mp.isPlaying()){
					mp.stop();
				}
				// Returns the player to its idle state so the next drag can set a data source
				// again.
				mp.reset();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				// The sound key is built from the second underscore-separated part of this key, so
				// a key like x_3_y reads "alarm_3_song"; without a stored sound the default alarm
				// tone's URI is used.
				ringtoneUri = Uri.parse(getPreferenceManager().getSharedPreferences().getString("alarm_"+getKey().split("[_]+")[1]+"_song", ringtoneUri.toString()));				
				if(ringtoneUri != null){
					try {
						ringer_mode = audioManager.getRingerMode();
						stream_volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);						
						audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						mp.setAudioStreamType(AudioManager.STREAM_ALARM);
						mp.setDataSource(getContext(), ringtoneUri);
						mp.setLooping(true);
						// Maps the bar logarithmically to the player's 0..1 gain: volume 0 gives
						// 0, 90 gives 1 - ln10/ln100 = 0.5, 60 gives about 0.2.
						float v = (float)(1 - Math.log(100 - volume)/Math.log(100));
						mp.setVolume(v,v);
						mp.prepare();
					} catch (IOException e) {
						// the stored sound cannot be played: the drag goes on without a preview
						e.printStackTrace();
						return;
					} catch (Exception e){
						e.printStackTrace();
						// Any other failure during setup also ends the drag without a preview.
						return;
					}
					// Playback starts only after a successful prepare.
					if(!mp.isPlaying()){
						mp.start();
					}
				}						
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				volume = progress;
				float v = (float)(1 - Math.log(100 - volume)/Math.log(100));
				// While playing, the gain follows the bar live; otherwise the new value is only
				// kept in the field for the next preview and the save on release.
				if(mp.isPlaying()){
					mp.setVolume(v,v);
				}
			}			
		});
		super.onBindView(view);
	}
}
