/*
 * The launcher activity finds the main screen view and feeds it orientation reports from an
 * OrientationTracker, mapping each reported orientation to a numeric code for the screen. The
 * tracker runs only between onResume and onPause. onResume also reloads the alarms, so the screen
 * matches whatever was stored in the meantime.
 */
package com.garmerel.neonalarm;

import android.app.Activity;
import android.os.Bundle;

import app.alarm.OrientationTracker;
import com.garmerel.neonalarm.views.MainScreen;

/**
 * Launcher activity. It stays in portrait; the main screen turns its own clock when the device is
 * rotated.
 */
public class MainActivity extends Activity {
	private MainScreen mainScreen;
	private OrientationTracker orientationTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The layout must hold a MainScreen under this id; a view of another type makes the cast
		// throw.
		mainScreen = (MainScreen) findViewById(R.id.mainScreen);

		orientationTracker = new OrientationTracker(this);
		orientationTracker.setListener(new OrientationTracker.OrientationListener() {
			@Override
			public void onOrientation(OrientationTracker.Orientation orientation) {
				// PORTRAIT, LANDSCAPE_RIGHT and LANDSCAPE_LEFT become codes 1, 2 and 3, each with
				// 300. Any other value leaves the screen as it is.
				switch (orientation) {
				case PORTRAIT:
					mainScreen.changeScreenOrientation(1, 300);
					break;
				case LANDSCAPE_RIGHT:
					mainScreen.changeScreenOrientation(2, 300);
					break;
				case LANDSCAPE_LEFT:
					mainScreen.changeScreenOrientation(3, 300);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows what the settings screen changed.
		mainScreen.loadAllAlarm();
		orientationTracker.enable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		orientationTracker.disable();
	}
}
