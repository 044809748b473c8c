/*
 * Holds a sound's title, Uri and length in milliseconds, filled through setters, and turns the
 * length into a short label; the subtitle, summary and description setters store nothing.
 */
package app.alarm2;

import android.net.Uri;

/**
 * Describes a bundle of information about a sound in the system.
 */
public class SoundItem {
	private String title;
	private Uri uri;
	// Sound duration in milliseconds
	private long durationMillis;
	
	/**
	 * Picks the first unit that fits, using integer division: 750 gives "750ms", 42000 gives
	 * "42s", 125000 gives "2 min 5 s", and 3600000 or more gives "1h+".
	 */
	public String formatDuration() {
		if (durationMillis < 1000)
			return durationMillis + "ms";
		if (durationMillis / 1000 < 60)
			return (durationMillis / 1000) + "s";
		if (durationMillis / 1000 / 60 < 60)
			return (durationMillis / 1000 / 60) + " min " +
					(durationMillis / 1000 % 60) + " s";
		else return "1h+";
	}
	
	public String getTitle() {
		return title;
	}
	
	public Uri getUri() {
		return uri;
	}
	
	/**
	 * NOP
	 */
	public void setSubtitle(String subtitle) {
	}
	
	/**
	 * NOP
	 */
	public void setSummary(String summary) {
	}
	
	/**
	 * NOP
	 */
	public void setDescription(String description) {
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDuration(long durationMillis) {
		this.durationMillis = durationMillis;
	}
	
	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
