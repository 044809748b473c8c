/*
 * Opens the settings screen for alarm "3" under Robolectric and drives each row through the list
 * adapter, its dialogs and its views. Each test then checks what was stored under "alarm_3_*" and
 * what the row shows. Helpers find a row by key, bind and lay it out, click it, press dialog
 * buttons and search view trees. Every step that may post work idles the main looper afterwards. A
 * fake media store supplies two songs for the sound dialog.
 */
package com.garmerel.neonalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.garmerel.neonalarm.views.ColorSelector;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Each row of one alarm's settings screen, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAlarmActivityTest {
	private SharedPreferences prefs;
	private SettingsAlarmActivity activity;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// A 24-hour clock makes the time row show "06:05"; one test switches to 12 hours.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		// Every media source reports a 1000 ms duration and no preparation delay, so a player can
		// be prepared on any URI.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsAlarmActivity.class);
		// The id goes in as a String because the activity reads it with getStringExtra; row keys
		// then start with "alarm_3_".
		intent.putExtra("alarmID", "3");
		// setup() takes the activity through create, start and resume, so every row has loaded.
		activity = Robolectric.buildActivity(SettingsAlarmActivity.class, intent).setup().get();
	}

	/**
	 * Searches the adapter by key and fails with the row name when no row has it.
	 */
	private int position(String name) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (("alarm_3_" + name).equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/** The row as the list shows it, laid out at the screen's width. */
	private View row(String name) {
		ListView list = activity.getListView();
		// A null convertView binds a fresh row view. Measuring it at exactly 640 wide with free
		// height, then laying it out, gives its children real sizes, which the day and volume
		// tests rely on.
		View view = list.getAdapter().getView(position(name), null, list);
		view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, 640, view.getMeasuredHeight());
		return view;
	}

	private String text(String name, int id) {
		return ((TextView) row(name).findViewById(id)).getText().toString();
	}

	private void click(String name) {
		ListView list = activity.getListView();
		// The clicked view may be null here. Idling runs whatever the click posted, such as
		// showing a dialog.
		list.performItemClick(null, position(name), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches depth-first, root first, and returns the first view of the type, or null.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View dialogView() {
		// The decor view of the latest dialog, whatever its type.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void timeRowShowsStoredTimeAndDialogStoresAndPlans() {
		// The time is stored without padding as "6:5" and shown as "06:05"; the active flag lets
		// planAll schedule it.
		prefs.edit().putString("alarm_3_time", "6:5").putInt("alarm_3_active", 1).commit();
		open();
		assertEquals("06:05", text("time", R.id.customTimeDialogTime));
		click("time");
		TimePicker picker = find(dialogView(), TimePicker.class);
		picker.setHour(7);
		picker.setMinute(30);
		clickButton(AlertDialog.BUTTON_POSITIVE);
		// Stored as hour and minute without a leading zero.
		assertEquals("7:30", prefs.getString("alarm_3_time", null));
		assertEquals("07:30", text("time", R.id.customTimeDialogTime));
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The time row's listener called planAll, which left an alarm with the AlarmManager.
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void twelveHourTimeRowShowsTwelveAtNoon() {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
		open();
		click("time");
		TimePicker picker = find(dialogView(), TimePicker.class);
		picker.setHour(12);
		picker.setMinute(30);
		clickButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("12:30", prefs.getString("alarm_3_time", null));
		// The stored value stays 24-hour while the row follows the 12-hour setting.
		assertEquals("12:30 PM", text("time", R.id.customTimeDialogTime));
	}

	@Test
	public void repetitionTurnsTheDayRowOnAndTapsToggleDays() {
		prefs.edit().putInt("alarm_3_repeat_day", 1111100).commit();
		open();
		// With no repeat value stored, the start listener disables the day row.
		assertFalse(activity.findPreference("alarm_3_repeat_day").isEnabled());
		click("repeat");
		assertEquals(1, prefs.getInt("alarm_3_repeat", 0));
		assertTrue(activity.findPreference("alarm_3_repeat_day").isEnabled());

		View days = row("repeat_day").findViewById(R.id.customDaySelector);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at x = 5 hits the leftmost day and toggles it. 1111100 becomes
		// 111100: the leading digit falls to 0 and so vanishes from the int.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, days.getHeight() / 2f, 0);
		days.dispatchTouchEvent(down);
		assertEquals(111100, prefs.getInt("alarm_3_repeat_day", 0));
	}

	@Test
	public void customLabelIsStoredAndShownAndAnEmptyOneGivesDefault() {
		open();
		// With nothing stored, the row shows "Default".
		assertEquals("Default", text("label", R.id.customLabelDialogText));
		click("label");
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Item 1 offers a text field; the typed "Gym" is stored and shown.
		choices.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		find(dialogView(), EditText.class).setText("Gym");
		clickButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Gym", prefs.getString("alarm_3_label", null));
		assertEquals("Gym", text("label", R.id.customLabelDialogText));

		click("label");
		choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Item 2 followed by confirm stores "Default" in place of the custom text.
		choices.performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		clickButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Default", prefs.getString("alarm_3_label", null));
		assertEquals("Default", text("label", R.id.customLabelDialogText));
	}

	/** The device's music, as the media store lists it. */
	public static class Songs extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the URI, selection and order and builds its cursor on the caller's
			// projection. The six values of each row must therefore line up with the columns the
			// sound dialog asks for.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "A", "B", "Morning birds", "/music/birds.mp3", "birds.mp3", 61000L });
			cursor.addRow(new Object[] { "A", "B", "Rain", "/music/rain.mp3", "rain.mp3", 5000L });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void soundDialogFiltersTheDeviceSongsAndStoresThePick() {
		Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
		open();
		click("song");
		ListView songs = find(dialogView(), ListView.class);
		assertEquals(2, songs.getAdapter().getCount());
		// "RAI" keeps only "Rain", so the filter ignores case.
		find(dialogView(), EditText.class).setText("RAI");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, songs.getAdapter().getCount());
		songs.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The pick is stored as a file URI of the song's path, and picking closes the dialog.
		assertEquals("file:///music/rain.mp3", prefs.getString("alarm_3_song", null));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void soundDialogOpenedAgainFiltersByTheTextItHolds() {
		Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
		open();
		click("song");
		find(dialogView(), EditText.class).setText("zzz");
		// The positive button keeps the filter text. Reopening fills it in again, and "zzz"
		// matches no song.
		clickButton(AlertDialog.BUTTON_POSITIVE);
		click("song");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("zzz", find(dialogView(), EditText.class).getText().toString());
		assertEquals(0, find(dialogView(), ListView.class).getAdapter().getCount());
	}

	@Test
	public void volumeDragIsStored() {
		open();
		// A volume of 60 is stored right after load, with nothing written by the test.
		assertEquals(60, prefs.getInt("alarm_3_volume", 0));
		SeekBar bar = (SeekBar) row("volume").findViewById(R.id.customVolumeSettingsSeekBar);
		// The listener is driven directly, in the order a drag calls it: start, change, stop.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(85);
		listener.onProgressChanged(bar, 85, true);
		listener.onStopTrackingTouch(bar);
		assertEquals(85, prefs.getInt("alarm_3_volume", 0));

		// a stored sound that cannot be opened gives no preview, and the drag is still stored
		Uri gone = Uri.parse("content://media/external/audio/media/99");
		prefs.edit().putString("alarm_3_song", gone.toString()).commit();
		// Opening this URI throws IOException in the fake player.
		ShadowMediaPlayer.addException(DataSource.toDataSource(activity, gone), new IOException("deleted"));
		// a device refuses calls out of state
		shadowOf(ReflectionHelpers.<MediaPlayer>getField(listener, "mp"))
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		listener.onStartTrackingTouch(bar);
		listener.onProgressChanged(bar, 40, true);
		listener.onStopTrackingTouch(bar);
		assertEquals(40, prefs.getInt("alarm_3_volume", 0));
	}

	@Test
	public void colourDialogStoresThePickedPair() {
		open();
		click("color");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// At 400 wide each cell is 100, so (250, 50) is index 2. DOWN and UP are both sent because
		// the selector selects on release.
		ColorSelector selector = (ColorSelector) dialog.findViewById(R.id.colorSelector);
		selector.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		selector.layout(0, 0, 400, selector.getMeasuredHeight());
		long now = SystemClock.uptimeMillis();
		selector.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 50, 0));
		selector.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 250, 50, 0));
		// The set button stores the pair under "color" and "color_blur" and closes the dialog.
		dialog.findViewById(R.id.colorDialogSet).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.rgb(96, 255, 0), prefs.getInt("alarm_3_color", 0));
		assertEquals(Color.rgb(36, 178, 90), prefs.getInt("alarm_3_color_blur", 0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void levelRowsCycleTheirLevels() {
		// A stored 10 shows "10 min"; clicks then step it to 3 and then to 2.
		prefs.edit().putInt("alarm_3_snooze_of", 10).commit();
		open();
		assertEquals("Off", text("vibration", R.id.customDifficleLevelSet));
		click("vibration");
		assertEquals(1, prefs.getInt("alarm_3_vibration", 0));
		assertEquals("Low", text("vibration", R.id.customDifficleLevelSet));
		for (int i = 0; i < 3; i++) {
			// Three clicks take gentle_of from 0 to 3; a fourth wraps it back to 0.
			click("gentle_of");
		}
		assertEquals(3, prefs.getInt("alarm_3_gentle_of", 0));
		click("gentle_of");
		assertEquals(0, prefs.getInt("alarm_3_gentle_of", -1));

		assertEquals("10 min", text("snooze_of", R.id.customDifficleLevelSet));
		click("snooze_of");
		assertEquals(3, prefs.getInt("alarm_3_snooze_of", 0));
		click("snooze_of");
		assertEquals(2, prefs.getInt("alarm_3_snooze_of", 0));
	}

	@Test
	public void motionControlAndSongRepetitionStartOnAndToggle() {
		open();
		// Both rows store 1 on load without the test writing anything.
		assertEquals(1, prefs.getInt("alarm_3_motion_control", 0));
		assertEquals(1, prefs.getInt("alarm_3_song_repetition", 0));
		click("motion_control");
		click("song_repetition");
		assertEquals(0, prefs.getInt("alarm_3_motion_control", 1));
		assertEquals(0, prefs.getInt("alarm_3_song_repetition", 1));
	}

	@Test
	public void adRowShowsBannerForAnInstallNotFromTheStore() throws InterruptedException {
		open();
		row("ad");
		// one banner, moved into whichever row view was bound last
		AdView banner = ReflectionHelpers.getField(activity.findPreference("alarm_3_ad"), "adView");
		// the row adds it from a background task: wait for the serial queue, then for the UI thread
		CountDownLatch queued = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, in order, so this count-down runs only after
		// the row's task. The 30 s limit turns a stuck queue into a failure.
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		assertTrue(queued.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		// The banner ends up inside the row's ad layout.
		assertEquals(R.id.prefAdLayout, ((View) banner.getParent()).getId());
	}

	@Test
	public void confirmIconClosesTheScreen() {
		open();
		// Clicking confirm calls finish().
		click("confirm");
		assertTrue(activity.isFinishing());
	}
}
