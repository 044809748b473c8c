package com.garmerel.neonalarm.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.alarm2.AppState;

/**
 * The install's licence state: free or not, and whether the stored "w" flag is set. init stores
 * the "vending" flag that the ad check reads.
 */
public class AppInfo {

	public interface OnWarezDetectListener {
		public void OnWarezDetect();
	}

	private static Context context;
	private static OnWarezDetectListener warezListener;

	// Preferences hold their listeners weakly, so this one is kept here.
	private static final SharedPreferences.OnSharedPreferenceChangeListener W_WATCHER = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if ("w".equals(key) && prefs.getBoolean("w", false) && warezListener != null) {
				warezListener.OnWarezDetect();
			}
		}
	};

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		AppState.loadRunState(context);
		PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(W_WATCHER);
	}

	public static boolean isFree() {
		return AppState.isFreeVersion(context);
	}

	public static void setOnWarezDetectListener(OnWarezDetectListener listener) {
		warezListener = listener;
		if (listener != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("w", false)) {
			listener.OnWarezDetect();
		}
	}
}
