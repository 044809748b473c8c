/*
 * Drives the ringing flow end to end under Robolectric. Alarms are planned with AlarmPlaner, the
 * scheduled intent is handed to AlarmReceiver, and the activity it starts is built from that
 * intent. The tests then feed touch, accelerometer and lifecycle input and check the player,
 * vibrator, toasts, stored preferences, scheduled alarms and notifications. Private fields such as
 * the player and the start time are read or set by reflection. The planner test swaps the default
 * time zone and restores it afterwards.
 */
package com.garmerel.neonalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.garmerel.neonalarm.model.AlarmPlaner;
import com.garmerel.neonalarm.receivers.AlarmReceiver;
import com.garmerel.neonalarm.services.NotificationProgressService;
import com.garmerel.neonalarm.views.WakeUpScreen;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The ringing screen, opened as the planned alarm opens it. finish() ends the process 800 ms
 * later, so no test lets the main looper's clock run that far.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeUpActivityTest {
	private Application app;
	private SharedPreferences prefs;
	private ActivityController<WakeUpActivity> controller;
	private WakeUpActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Every source reports 60 s and no preparation delay, so the player can start on any URI.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager has no accelerometer until one is added; accelerate() finds
		// this one through getDefaultSensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Alarm 1 is active and non-repeating, set for 6:30 with volume 50, vibration 2 and snooze
		// 10. alarm_count is 2, and no other slot is set.
		prefs.edit().putInt("alarm_count", 2).putInt("alarm_1_active", 1).putString("alarm_1_time", "6:30")
				.putInt("alarm_1_volume", 50).putInt("alarm_1_vibration", 2).putInt("alarm_1_snooze_of", 10).commit();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Plans the alarms, fires the planned one and opens the screen that it starts. */
	private void ring() {
		new AlarmPlaner(app).planAll();
		// the system hands the planned intent to the receiver that it names
		Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		new AlarmReceiver().onReceive(app, fired);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WakeUpActivity.class.getName(), started.getComponent().getClassName());
		// A receiver's context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		controller = Robolectric.buildActivity(WakeUpActivity.class, started).setup();
		activity = controller.get();
	}

	private MediaPlayer player() {
		// The activity's private player, read by reflection.
		return ReflectionHelpers.getField(activity, "mp");
	}

	/**
	 * Sends one move from the middle to the given fraction of the width and a release there. 0.02
	 * ends near the left edge, 0.98 near the right.
	 */
	private void slide(float toFraction) {
		View slider = activity.findViewById(R.id.unlockAlarm);
		float w = slider.getWidth(), h = slider.getHeight();
		long now = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, w * toFraction, h / 2, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, w * toFraction, h / 2, 0));
	}

	private void accelerate(float x, float z) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, z }).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
		try {
			// Leaves at least 60 ms of real time between readings.
			Thread.sleep(60);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void firedAlarmRingsPlaysVibratesAndSwitchesTheOneTimeAlarmOff() throws Exception {
		ring();
		WakeUpScreen ring = (WakeUpScreen) activity.findViewById(R.id.wakeUpScreen);
		// The ring reports id 1, the alarm that fired.
		assertEquals(1, ring.getId());
		assertTrue(player().isPlaying());
		assertTrue(player().isLooping());
		// Volume 50 becomes 1 − ln 50 / ln 100 ≈ 1 − 3.912 / 4.605 ≈ 0.150 on the player.
		assertEquals(1 - Math.log(50) / Math.log(100), shadowOf(player()).getLeftVolume(), 0.001);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// At vibration level 2 the pattern holds 250 and 100 at positions 1 and 2.
		assertEquals(250, shadowOf(vibrator).getPattern()[1]);
		assertEquals(100, shadowOf(vibrator).getPattern()[2]);
		// A one-time alarm is switched off once it has rung.
		assertEquals(0, prefs.getInt("alarm_1_active", 1));
	}

	@Test
	public void afterARestartTheReceiverPlansTheActiveAlarm() throws Exception {
		// the system hands the boot broadcast to the receiver whose manifest filter takes it
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Takes the receiver that the manifest registers for the boot broadcast and builds it by
		// reflection, so the test fails if that registration is missing.
		ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0);
		((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
				.onReceive(app, boot);
		Intent planned = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		// Boot replanning picks alarm 1, the only active slot.
		assertEquals(1, planned.getIntExtra("alarmID", -1));
	}

	@Test
	public void planningSkipsASlotThatNeverRingsAndKeepsTheClockTimeOverADaylightSavingChange() {
		// alarm 2 repeats on no day, so it never rings
		prefs.edit().putInt("alarm_count", 3).putInt("alarm_2_active", 1).putInt("alarm_2_repeat", 1)
				.putInt("alarm_2_repeat_day", 0).commit();
		// getNextAlarmID passes over slot 2 and returns 1.
		assertEquals(1, new AlarmPlaner(app).getNextAlarmID());

		// summer time starts tomorrow; alarm 1 rings only the day after, at 6:30
		TimeZone before = TimeZone.getDefault();
		Calendar tomorrow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The raw offset is 0. Summer time starts on tomorrow's date at 2 h and ends on day 1 of
		// the month six later, also at 2 h. SimpleTimeZone's default saving is one hour.
		TimeZone zone = new SimpleTimeZone(0, "Summer", tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH),
				0, 2 * 3600000, (tomorrow.get(Calendar.MONTH) + 6) % 12, 1, 0, 2 * 3600000);
		TimeZone.setDefault(zone);
		try {
			Calendar ring = Calendar.getInstance();
			ring.add(Calendar.DAY_OF_MONTH, 2);
			char[] days = "0000000".toCharArray();
			// Maps Calendar's Sunday 1 to Saturday 7 onto an index with Monday at 0: Wednesday 4
			// gives (4 + 5) % 7 = 2, and Sunday 1 gives 6.
			days[(ring.get(Calendar.DAY_OF_WEEK) + 5) % 7] = '1';
			// parseInt drops leading zeros, so a string such as "0010000" is stored as 10000.
			prefs.edit().putInt("alarm_2_active", 0).putInt("alarm_1_repeat", 1)
					.putInt("alarm_1_repeat_day", Integer.parseInt(new String(days))).commit();
			ring.set(Calendar.HOUR_OF_DAY, 6);
			ring.set(Calendar.MINUTE, 30);
			ring.set(Calendar.SECOND, 0);
			new AlarmPlaner(app).planAll();
			// The expected time is built in the summer-time zone, so it is 6:30 local, two days
			// on; the planner must match it within a minute.
			assertEquals(ring.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime, 60000);
		} finally {
			// Restores the zone so later tests run in the usual one.
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void theOneTimeAlarmsRingIsDrawnAtFullStrength() {
		ring();
		WakeUpScreen ring = (WakeUpScreen) activity.findViewById(R.id.wakeUpScreen);
		ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
		// After a draw, the text paint is at alpha 255 for this one-time alarm.
		assertEquals(255, ReflectionHelpers.<Paint>getField(ring, "textPaint").getAlpha());
	}

	@Test
	public void gentleWakeStartsSilentAndRisesToTheSetVolume() throws Exception {
		prefs.edit().putInt("alarm_1_gentle_of", 2).commit();
		ring();
		float set = (float) (1 - Math.log(50) / Math.log(100));
		// With gentle_of 2, the player starts at volume 0.
		assertEquals(0, shadowOf(player()).getLeftVolume(), 0);
		// one percent every 2 s: halfway after 100 s, the set volume after 200 s
		ReflectionHelpers.setField(activity, "startPlayTime", System.currentTimeMillis() - 100000);
		float half = nextGentleStep(0);
		assertTrue(half > 0 && half < set - 0.01);
		ReflectionHelpers.setField(activity, "startPlayTime", System.currentTimeMillis() - 200000);
		// After 200 s the volume has reached the set 0.150.
		assertEquals(set, nextGentleStep(half), 0.001);
	}

	private float nextGentleStep(float from) throws InterruptedException {
		// Polls for up to 6 s of real time, idling the main looper, until the volume differs from
		// from. On timeout it returns the unchanged volume.
		long end = System.currentTimeMillis() + 6000;
		while (shadowOf(player()).getLeftVolume() == from && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(player()).getLeftVolume();
	}

	@Test
	public void aStoredSongThatCannotBeOpenedRingsTheDefaultTone() {
		Uri gone = Uri.parse("content://media/external/audio/media/99");
		prefs.edit().putString("alarm_1_song", gone.toString()).commit();
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, gone), new IOException("deleted"));
		ring();
		assertTrue(player().isPlaying());
		// The player falls back to the system's default alarm sound.
		assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
				shadowOf(player()).getDataSource());
	}

	@Test
	public void slideLeftSnoozes() throws Exception {
		ring();
		slide(0.02f);
		assertEquals("Alarm snoozed for 10 minutes", ShadowToast.getTextOfLatestToast());
		// Snoozing stores the length used, 10, as snoozed_of.
		assertEquals(10, prefs.getInt("alarm_1_snoozed_of", 0));
		// The snooze has left an alarm scheduled.
		assertNotNull(alarms().getNextScheduledAlarm());
		assertFalse(player().isPlaying());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void slideRightTurnsTheAlarmOff() throws Exception {
		// A snoozed_of of 10 is stored first, so the test shows that turning the alarm off resets
		// it to 0.
		prefs.edit().putInt("alarm_1_snoozed_of", 10).commit();
		ring();
		slide(0.98f);
		assertEquals("Alarm turned off", ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs.getInt("alarm_1_snoozed_of", -1));
		assertFalse(player().isPlaying());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shakingPastOneHundredTurnsTheAlarmOff() throws Exception {
		ring();
		// Sends a first reading at rest, then up to 30 readings swinging between +40 and −40 on x,
		// stopping once the activity finishes.
		accelerate(0, 0);
		for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
			accelerate(i % 2 == 0 ? 40 : -40, 0);
		}
		assertTrue(activity.isFinishing());
		assertEquals("Alarm turned off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flipSnoozesAndTheCountdownNotificationRunsToItsEnd() throws Exception {
		// as the main screen stores an alarm it sets: no snooze length
		prefs.edit().remove("alarm_1_snooze_of").commit();
		ring();
		// z going from 9 to −9 is a flip, which snoozes.
		accelerate(0, 9);
		accelerate(0, -9);
		assertTrue(activity.isFinishing());
		// Without a stored snooze length, the snooze still lasts 10 minutes.
		assertEquals(10, prefs.getInt("alarm_1_snoozed_of", 0));

		Intent countdown = shadowOf(app).getNextStartedService();
		assertEquals(NotificationProgressService.class.getName(), countdown.getComponent().getClassName());
		long start = countdown.getLongExtra("snoozeTime", 0);
		long end = countdown.getLongExtra("endTime", 0);
		// The countdown spans ten minutes, within 10 ms.
		assertEquals(10 * 60 * 1000, end - start, 10);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// Shifting both times 5 minutes back puts now halfway, so notification 201 (alarm 1 plus
		// 200) shows progress 50.
		countdown.putExtra("snoozeTime", start - 5 * 60 * 1000).putExtra("endTime", end - 5 * 60 * 1000);
		Robolectric.buildService(NotificationProgressService.class, countdown).create().startCommand(0, 1);
		Notification progress = shadowOf(nm).getNotification(201);
		assertEquals(50, progress.extras.getInt(Notification.EXTRA_PROGRESS), 1);

		// An end equal to the start is already past. This start therefore removes the notification
		// and cancels the repeating service alarm, leaving no scheduled service.
		countdown.putExtra("endTime", start);
		Robolectric.buildService(NotificationProgressService.class, countdown).create().startCommand(0, 2);
		assertNull(shadowOf(nm).getNotification(201));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			assertFalse(shadowOf(alarm.operation).isService());
		}
	}

	@Test
	public void leavingPostsWakeUpNotificationComingBackRemovesItAndBackIsIgnored() throws Exception {
		ring();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Stopping the ringing screen posts notification 101, and coming back removes it. Back
		// does not finish the screen.
		controller.pause().stop();
		assertNotNull(shadowOf(nm).getNotification(101));
		controller.restart().resume();
		assertNull(shadowOf(nm).getNotification(101));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theWakeUpNotificationReturnsToTheAlarmThatRang() {
		ring();
		controller.pause().stop();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content intent carries alarm id 1 into the screen it opens.
		Intent back = shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent();
		assertEquals(1, Robolectric.buildActivity(WakeUpActivity.class, back).setup().get().getAlarmID());
	}

	@Test
	public void bannerShowsForAnInstallNotFromTheStoreAndAClickSnoozes() throws Exception {
		prefs.edit().putInt("alarm_1_gentle_of", 30).commit();
		ring();
		// The third child of the ringing layout is the ad banner; clicking it snoozes, as a left
		// slide does.
		View banner = ((android.view.ViewGroup) activity.findViewById(R.id.wakeUpLayout)).getChildAt(2);
		assertTrue(banner instanceof AdView);
		banner.performClick();
		assertEquals(10, prefs.getInt("alarm_1_snoozed_of", 0));
		assertFalse(player().isPlaying());
		assertEquals("Alarm snoozed for 10 minutes", ShadowToast.getTextOfLatestToast());
		// the ad took the user away; coming back rings again (a device refuses calls out of state)
		shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		controller.pause().stop().restart().resume();
		assertTrue(player().isPlaying());
		// With gentle_of set, the return also leaves a gentleThread in place.
		assertNotNull(ReflectionHelpers.getField(activity, "gentleThread"));
	}

	@Test
	public void storedWarezFlagIsHeardByTheRingingScreen() {
		ring();
		// FREE is cleared by hand. Committing "w" as true must reach the screen through the
		// preference-change callback and set FREE back to true.
		ReflectionHelpers.setStaticField(WakeUpActivity.class, "FREE", false);
		prefs.edit().putBoolean("w", true).commit();
		assertTrue(ReflectionHelpers.<Boolean>getStaticField(WakeUpActivity.class, "FREE"));
	}
}
