/*
 * Tests the main screen by launching MainActivity with Robolectric, finding the MainScreen view
 * and driving it with synthetic touches. Touch positions are derived from the view's size and from
 * MainScreen's static layout constants, which are read by reflection. Results are checked through
 * private fields, SharedPreferences, toasts, the shadow AlarmManager, started intents and pixels
 * drawn into a bitmap. The screen animates on its own threads and posts work to the main looper,
 * so waitFor advances both the looper and real time until a condition holds. Tests usually wait
 * for LOCK_TOP_RING to clear before the next gesture. After each test, the AsyncTask serial queue
 * is drained.
 */
package com.garmerel.neonalarm.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garmerel.neonalarm.MainActivity;
import com.garmerel.neonalarm.R;
import com.garmerel.neonalarm.SettingsAlarmActivity;
import com.garmerel.neonalarm.model.AlarmPlaner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Drives the launcher activity's main screen through touch events and its public calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	private SharedPreferences prefs;
	private MainActivity activity;
	private MainScreen screen;
	/**
	 * Set when each gesture starts and shared by all of that gesture's events.
	 */
	private long downTime;
	/**
	 * View size, cached once open() has laid the screen out.
	 */
	private float w, h;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The 24-hour setting is the default here. twelveHour() overrides it and must run before
		// open().
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
	}

	/** A background save still running would hold the next test's tasks in the serial queue. */
	@After
	public void finishBackgroundTasks() {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this no-op counts down only once every
		// earlier save has finished. waitFor also keeps the main looper moving while it waits.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor(() -> done.getCount() == 0);
	}

	private void open() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		screen = (MainScreen) activity.findViewById(R.id.mainScreen);
		w = screen.getWidth();
		h = screen.getHeight();
		// the first layout slides the top rings in
		pause(800);
		waitFor(() -> !this.<Boolean>field("LOCK_TOP_RING") && this.<Boolean>field("TOP_RING_VISIBLE"));
	}

	private void openWithoutTutorial() {
		// commit() writes synchronously, so the screen reads tutorial = false when it opens.
		prefs.edit().putBoolean("tutorial", false).commit();
		open();
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) {
		return (T) ReflectionHelpers.getField(screen, name);
	}

	private static float staticFloat(String name) {
		return ReflectionHelpers.<Float>getStaticField(MainScreen.class, name);
	}

	private static Object[] alarms() {
		return ReflectionHelpers.getStaticField(MainScreen.class, "ALARMS");
	}

	private void waitFor(BooleanSupplier condition) {
		// Fails after 8 s. Each round moves the looper clock 20 ms and sleeps 20 ms of real time,
		// so both posted messages and background threads make progress. The final idle() runs
		// whatever is due at that moment.
		long end = System.currentTimeMillis() + 8000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	private void event(int action, float x, float y) {
		// The event time is the current time, while the down time stays at the gesture's start.
		// Each event is recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		screen.dispatchTouchEvent(e);
		e.recycle();
	}

	private void drag(float x1, float y1, float x2, float y2) {
		downTime = SystemClock.uptimeMillis();
		event(MotionEvent.ACTION_DOWN, x1, y1);
		event(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		event(MotionEvent.ACTION_MOVE, x2, y2);
		event(MotionEvent.ACTION_UP, x2, y2);
	}

	private void tap(float x, float y) {
		downTime = SystemClock.uptimeMillis();
		event(MotionEvent.ACTION_DOWN, x, y);
		event(MotionEvent.ACTION_UP, x, y);
	}

	private float ringX(int slot) {
		// Slots 0–2 are centred around the middle. With w = 1080 and a spacing of 300 they sit at
		// 240, 540 and 840.
		return w / 2 + (slot - 1) * staticFloat("SMALL_RING_SPACE");
	}

	private float ringY() {
		return staticFloat("SMALL_RING_PADDING_TOP") + staticFloat("SMALL_RING_RADIUS");
	}

	private void openEditor(int slot) {
		tap(ringX(slot), ringY());
		// Waits until the editor is open and unlocked, pauses 600 ms, then draws once.
		waitFor(() -> this.<Boolean>field("editTime") && !this.<Boolean>field("LOCK_TOP_RING"));
		pause(600);
		drawScreen();
	}

	/** What the display shows: the view drawn into a bitmap. */
	private Bitmap drawScreen() {
		Bitmap bitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Pixels of the first top ring's column that differ from the empty left edge. */
	private int topRingPixels(Bitmap bitmap) {
		int count = 0;
		// Scans the slot-0 column from the top down to half a radius below the ring. Each pixel is
		// compared with x = 1 on the same row, taken as background, so 0 means the ring isn't
		// drawn there.
		for (int y = 0; y < ringY() + staticFloat("SMALL_RING_RADIUS") * 1.5f; y++) {
			if (bitmap.getPixel((int) ringX(0), y) != bitmap.getPixel(1, y)) {
				count++;
			}
		}
		return count;
	}

	private static void twelveHour() {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
	}

	private ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void openShowsClockFourInactiveAlarmsAndTutorialHint() {
		open();
		// at a full minute the clock's thread may be a moment behind the test
		waitFor(() -> new SimpleDateFormat("HH:mm").format(new Date()).equals(field("actualTime")));
		// With nothing stored, there are four alarms: the first at "9:00" and the fourth inactive.
		assertEquals(4, alarms().length);
		assertEquals("9:00", ReflectionHelpers.getField(alarms()[0], "time"));
		assertFalse(ReflectionHelpers.<Boolean>getField(alarms()[3], "active"));
		assertTrue(this.<Boolean>field("TUTORIAL"));

		Bitmap bitmap = drawScreen();
		// Top edge of the big ring, where the ring colour is expected.
		float ringTop = staticFloat("BIG_RING_Y") - staticFloat("HEAD_RING_RADIUS");
		assertEquals(0xFF8ADFFF, bitmap.getPixel((int) w / 2, (int) ringTop));
	}

	@Test
	public void swipeUpHidesTopRingsAndSwipeDownShowsThem() {
		open();
		// An upward drag of a tenth of the height hides the rings. A downward drag of the same
		// length shows them again.
		drag(w / 2, h / 5, w / 2, h / 5 - h / 10);
		waitFor(() -> !this.<Boolean>field("TOP_RING_VISIBLE") && !this.<Boolean>field("LOCK_TOP_RING"));
		drag(w / 2, h / 10, w / 2, h / 10 + h / 10);
		waitFor(() -> this.<Boolean>field("TOP_RING_VISIBLE") && !this.<Boolean>field("LOCK_TOP_RING"));
	}

	@Test
	public void swipeLeftAndRightPageThroughAlarms() {
		openWithoutTutorial();
		// A leftward drag of w/2.5 moves firstAlarmID from 0 to 1. The matching rightward drag
		// moves it back to 0.
		drag(w * 0.9f, h / 5, w * 0.9f - w / 2.5f, h / 5);
		waitFor(() -> this.<Integer>field("firstAlarmID") == 1 && !this.<Boolean>field("LOCK_TOP_RING"));
		drag(w * 0.1f, h / 5, w * 0.1f + w / 2.5f, h / 5);
		waitFor(() -> this.<Integer>field("firstAlarmID") == 0 && !this.<Boolean>field("LOCK_TOP_RING"));
		// the "+" ring is the last page's right slot: paging stops there
		for (int i = 1; i <= 3; i++) {
			// The expected page is 1, then 2, then still 2: the third swipe must not move past the
			// "+" slot.
			final int page = Math.min(i, 2);
			drag(w * 0.9f, h / 5, w * 0.9f - w / 2.5f, h / 5);
			waitFor(() -> this.<Integer>field("firstAlarmID") == page && !this.<Boolean>field("LOCK_TOP_RING"));
		}
	}

	@Test
	public void pullingRingDownActivatesStoresAndPlansIt() {
		openWithoutTutorial();
		// With firstAlarmID 0, the middle slot is alarm 1. Pulling it down h/6 activates it, and
		// the scheduled PendingIntent carries alarmID 1.
		drag(ringX(1), ringY(), ringX(1), ringY() + h / 6);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarmManager().getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarmID", -1));

		// A second pull turns the alarm off. The default of 1 makes only a stored 0 pass.
		pause(400);
		drag(ringX(1), ringY(), ringX(1), ringY() + h / 6);
		waitFor(() -> prefs.getInt("alarm_1_active", 1) == 0);
	}

	@Test
	public void tappingPlusAddsAlarmAndOpensEditor() {
		// With two stored alarms, slot 2 holds the "+" ring. Tapping it adds alarm 2 with "7:39"
		// and opens the editor for that alarm.
		prefs.edit().putInt("alarm_count", 2).commit();
		openWithoutTutorial();
		tap(ringX(2), ringY());
		waitFor(() -> prefs.getInt("alarm_count", 0) == 3 && this.<Boolean>field("editTime"));
		assertEquals("7:39", prefs.getString("alarm_2_time", null));
		assertEquals(2, (int) this.<Integer>field("showEditID"));
	}

	@Test
	public void twelveHourAddingAnAlarmKeepsTheOthersStoredTimes() {
		twelveHour();
		// Times are stored in 24-hour form. Adding an alarm in 12-hour mode must leave "21:30" and
		// "0:15" as they are.
		prefs.edit().putInt("alarm_count", 2).putString("alarm_0_time", "21:30").putInt("alarm_0_active", 1)
				.putString("alarm_1_time", "0:15").commit();
		openWithoutTutorial();
		tap(ringX(2), ringY());
		waitFor(() -> prefs.getInt("alarm_count", 0) == 3);
		assertEquals("21:30", prefs.getString("alarm_0_time", null));
		assertEquals("0:15", prefs.getString("alarm_1_time", null));
	}

	@Test
	public void twelveHourDialDragReadsTheHourUnderTheSlider() {
		twelveHour();
		openWithoutTutorial();
		openEditor(0);
		float radius = staticFloat("HEAD_RING_RADIUS");
		float cy = staticFloat("BIG_RING_Y");
		// Drags along the right edge of the dial, up to the centre's height. In 12-hour mode that
		// reads hour 3; the 24-hour test reads 6 at the same spot. A further drag to the top reads
		// 12, and saving at the bottom-left stores it as "0:0".
		drag(w / 2 + radius, cy + radius / 2, w / 2 + radius, cy);
		assertEquals(3, (int) this.<Integer>field("editSelectHour"));
		drag(w / 2 + radius, cy, w / 2, cy - radius);
		assertEquals(12, (int) this.<Integer>field("editSelectHour"));
		tap(w / 8, h - h / 20);
		waitFor(() -> prefs.getInt("alarm_0_active", 0) == 1);
		assertEquals("0:0", prefs.getString("alarm_0_time", null));
	}

	@Test
	public void twelveHourCancelDropsTheAmPmFlip() {
		twelveHour();
		openWithoutTutorial();
		openEditor(0);
		// A tap below the time flips AM to PM. The cancel at the bottom-right drops that flip, so
		// activating the alarm later stores the default "9:0" rather than "21:0".
		tap(w / 2, staticFloat("BIG_RING_Y") + h / 12);
		tap(w - w / 8, h - h / 20);
		waitFor(() -> this.<Boolean>field("TOP_RING_VISIBLE") && !this.<Boolean>field("LOCK_TOP_RING"));
		pause(400);
		drag(ringX(0), ringY(), ringX(0), ringY() + h / 6);
		waitFor(() -> prefs.getInt("alarm_0_active", 0) == 1);
		assertEquals("9:0", prefs.getString("alarm_0_time", null));
	}

	@Test
	public void editorDragSetsHourAndSaveActivatesAndPlans() {
		openWithoutTutorial();
		openEditor(0);
		float radius = staticFloat("HEAD_RING_RADIUS");
		float cy = staticFloat("BIG_RING_Y");
		// drag along the dial to its right side: hour 6
		drag(w / 2 + radius, cy + radius / 2, w / 2 + radius, cy);
		assertEquals(6, (int) this.<Integer>field("editSelectHour"));
		// a tap on the right half switches to minutes
		tap(w / 2 + radius / 2, cy);
		assertFalse(this.<Boolean>field("editHour"));

		tap(w / 8, h - h / 20);
		waitFor(() -> prefs.getInt("alarm_0_active", 0) == 1 && alarmManager().getNextScheduledAlarm() != null);
		// The 24-hour save stores a zero-padded "06:00", unlike the "0:0" form of the 12-hour
		// tests.
		assertEquals("06:00", prefs.getString("alarm_0_time", null));
		assertEquals(-1, (int) this.<Integer>field("showEditID"));
	}

	@Test
	public void editorCancelStoresNothing() {
		openWithoutTutorial();
		openEditor(0);
		float radius = staticFloat("HEAD_RING_RADIUS");
		float cy = staticFloat("BIG_RING_Y");
		drag(w / 2 + radius, cy + radius / 2, w / 2 + radius, cy);
		// Cancel leaves no time or active flag in the preferences for alarm 0.
		tap(w - w / 8, h - h / 20);
		pause(300);
		assertEquals(-1, (int) this.<Integer>field("showEditID"));
		assertFalse(prefs.contains("alarm_0_time"));
		assertFalse(prefs.contains("alarm_0_active"));

		// opened again, the slider has no place yet; minutes, then hours again
		waitFor(() -> this.<Boolean>field("TOP_RING_VISIBLE") && !this.<Boolean>field("LOCK_TOP_RING"));
		tap(ringX(0), ringY());
		waitFor(() -> this.<Boolean>field("editTime") && !this.<Boolean>field("LOCK_TOP_RING"));
		// On reopening, the slider starts at x = 0. A tap on the right half of the dial switches
		// to minutes, and a tap on the left half switches back to hours.
		assertEquals(0f, this.<Float>field("editSliderX"), 0f);
		tap(w / 2 + radius / 2, cy);
		assertFalse(this.<Boolean>field("editHour"));
		tap(w / 2 - radius / 2, cy);
		assertTrue(this.<Boolean>field("editHour"));
	}

	@Test
	public void twelveHourTapBelowTimeFlipsToPm() {
		twelveHour();
		openWithoutTutorial();
		openEditor(0);
		float cy = staticFloat("BIG_RING_Y");
		tap(w / 2, cy + h / 12);
		assertEquals("PM", field("editTimeAMPM"));
		tap(w / 8, h - h / 20);
		waitFor(() -> prefs.getInt("alarm_0_active", 0) == 1);
		// 9 PM is stored as "21:0".
		assertEquals("21:0", prefs.getString("alarm_0_time", null));
	}

	@Test
	public void editorSwipesShowDaysTurnRepetitionOnAndTapsToggleDays() {
		openWithoutTutorial();
		openEditor(0);
		// A downward drag near the top reveals the days area. The wait lets its animation finish
		// before the next swipe.
		drag(w / 2, h / 20, w / 2, h / 20 + h / 8);
		waitFor(() -> this.<Boolean>field("editShowTopArea") && !this.<Boolean>field("editTopAreaAnimRun"));
		// A rightward swipe of half the width sets repeat to 1. The leftward swipe below sets it
		// back to 0.
		drag(w / 10, h / 20, w / 10 + w / 2, h / 20);
		assertEquals(1, prefs.getInt("alarm_0_repeat", 0));
		drawScreen();

		// Just below the vertical middle of the days row, which is known only after the editor has
		// been drawn.
		int dayY = (int) this.<Integer>field("editTopAreaDaysYmax") / 2 + 1;
		int days = prefs.getInt("alarm_0_repeat_day", 0);
		tap(w * 0.02f + 1, dayY);
		// Toggling the leftmost day adds 1000000 to the stored value, and a second tap takes it
		// away again.
		assertEquals(days + 1000000, prefs.getInt("alarm_0_repeat_day", 0));
		tap(w * 0.02f + 1, dayY);
		assertEquals(days, prefs.getInt("alarm_0_repeat_day", -1));

		drag(w * 0.9f, h / 20, w * 0.9f - w * 0.6f, h / 20);
		assertEquals(0, prefs.getInt("alarm_0_repeat", 1));
	}

	@Test
	public void bottomCentreOpensSettingsForTheAlarm() {
		twelveHour();
		openWithoutTutorial();
		openEditor(1);
		// Flips alarm 1 to PM, then taps the bottom centre. The settings activity starts with
		// alarmID passed as the String "1", and "21:0" is already stored.
		tap(w / 2, staticFloat("BIG_RING_Y") + h / 12);
		tap(w / 2, h - h / 20);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsAlarmActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("alarmID"));
		assertEquals("21:0", prefs.getString("alarm_1_time", null));
	}

	@Test
	public void longPressShakesRingAndTapDeletesItAndItsLastNumberIsNoLongerPlanned() {
		// Four stored alarms, of which only alarm 3 is active. planAll() schedules that alarm
		// before the screen opens.
		prefs.edit().putString("alarm_0_time", "6:00").putString("alarm_1_time", "7:15").putString("alarm_2_time", "8:30")
				.putString("alarm_3_time", "10:45").putInt("alarm_3_active", 1).commit();
		new AlarmPlaner(RuntimeEnvironment.getApplication()).planAll();
		openWithoutTutorial();
		downTime = SystemClock.uptimeMillis();
		event(MotionEvent.ACTION_DOWN, ringX(1), ringY());
		// Advancing the looper clock 700 ms lets a long-press timeout posted there fire without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		waitFor(() -> this.<Boolean>field("smallRingDeleteShakeRun"));
		event(MotionEvent.ACTION_UP, ringX(1), ringY());
		// Releasing after the long press only starts the shake; all four alarms remain.
		assertEquals(4, alarms().length);

		tap(ringX(1), ringY());
		waitFor(() -> prefs.getInt("alarm_count", 0) == 3);
		assertEquals(3, alarms().length);
		assertEquals(1, alarmManager().getScheduledAlarms().size());
		Intent planned = shadowOf(alarmManager().getNextScheduledAlarm().operation).getSavedIntent();
		// After alarm 1 is deleted, the former alarm 3 now sits at index 2. The one scheduled
		// alarm carries 2, so number 3 is no longer planned.
		assertEquals(2, planned.getIntExtra("alarmID", -1));
	}

	@Test
	public void nightModeDimsStoresAlphaAndDoubleTapEndsIt() {
		openWithoutTutorial();
		// A rightward drag of 0.6 × width at mid-height starts night mode. The wait lets its
		// slide-in reach an offset of 1.
		drag(w / 10, h / 2, w / 10 + w * 0.6f, h / 2);
		waitFor(() -> this.<Boolean>field("nightMode") && this.<Float>field("nightModeOffset") >= 1f);
		int before = field("nightModeAlpha");
		// Dragging up h/5 lowers the alpha, which is written to the preferences straight away.
		drag(w / 2, h / 2, w / 2, h / 2 - h / 5);
		int after = prefs.getInt("night_mode_alpha", -1);
		assertTrue(after < before);

		// A double tap ends night mode. The wait covers the closing animation.
		tap(w / 2, h / 2);
		tap(w / 2, h / 2);
		waitFor(() -> !this.<Boolean>field("nightMode") && !this.<Boolean>field("nightModeOffAnimeRun"));
	}

	@Test
	public void tutorialAdvancesWithGesturesAndEndsForGood() {
		open();
		drag(w / 2, h / 5, w / 2, h / 5 - h / 10);
		waitFor(() -> this.<Integer>field("TUTORIAL_STEP") == 2 && !this.<Boolean>field("TOP_RING_VISIBLE")
				&& !this.<Boolean>field("LOCK_TOP_RING"));
		drag(w / 2, h / 10, w / 2, h / 10 + h / 10);
		waitFor(() -> this.<Integer>field("TUTORIAL_STEP") == 3 && this.<Boolean>field("TOP_RING_VISIBLE")
				&& !this.<Boolean>field("LOCK_TOP_RING"));
		drag(w * 0.9f, h / 5, w * 0.9f - w / 2.5f, h / 5);
		waitFor(() -> this.<Integer>field("TUTORIAL_STEP") == 4 && this.<Integer>field("firstAlarmID") == 1
				&& !this.<Boolean>field("LOCK_TOP_RING"));
		openEditor(1);
		assertEquals(5, (int) this.<Integer>field("TUTORIAL_STEP"));
		tap(w / 2 + staticFloat("HEAD_RING_RADIUS") / 2, staticFloat("BIG_RING_Y"));
		waitFor(() -> this.<Integer>field("TUTORIAL_STEP") == 6);
		tap(w / 8, h - h / 20);
		assertEquals(7, (int) this.<Integer>field("TUTORIAL_STEP"));
		waitFor(() -> this.<Boolean>field("TOP_RING_VISIBLE") && !this.<Boolean>field("LOCK_TOP_RING"));
		drag(ringX(0), ringY(), ringX(0), ringY() + h / 6);
		waitFor(() -> !this.<Boolean>field("TUTORIAL"));
		assertFalse(prefs.getBoolean("tutorial", true));
	}

	@Test
	public void skipTutorialEndsItForGood() {
		open();
		screen.skipTutorial();
		// skipTutorial() takes effect at once, so no waitFor is needed.
		assertFalse(this.<Boolean>field("TUTORIAL"));
		assertFalse(prefs.getBoolean("tutorial", true));
	}

	@Test
	public void rotationTurnsTheClockAndANightModeDragDrawsOnTheTurnedScreen() {
		openWithoutTutorial();
		Object tracker = ReflectionHelpers.getField(activity, "orientationTracker");
		// Calls the activity's orientation tracker directly with 100°. The screen turns to
		// orientation 2 at −89°.
		ReflectionHelpers.callInstanceMethod(tracker, "onOrientationChanged",
				ReflectionHelpers.ClassParameter.from(int.class, 100));
		waitFor(() -> this.<Integer>field("orientation") == 2);
		assertEquals(-89, (int) this.<Integer>field("orientationAngle"));

		// a night-mode drag a quarter of the width long: the dot shows at half strength
		downTime = SystemClock.uptimeMillis();
		// Down and move with no up, so the night-mode drag is still running when the screen is
		// drawn.
		event(MotionEvent.ACTION_DOWN, w / 10, h / 2);
		event(MotionEvent.ACTION_MOVE, w / 10 + w / 4, h / 2);
		int offset = field("nightModeBGoffset");
		assertTrue(offset > 0);
		List<Integer> dotAlphas = new ArrayList<>();
		// Records the alpha of every circle drawn at the dot's position: the current night-mode
		// offset, at BIG_RING_Y.
		Canvas canvas = new Canvas(Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				if (cx == offset && cy == staticFloat("BIG_RING_Y")) {
					dotAlphas.add(paint.getAlpha());
				}
				super.drawCircle(cx, cy, radius, paint);
			}
		};
		// the turned rings leave the state of the canvas they are drawn on as they found it
		int saved = canvas.save();
		screen.draw(canvas);
		assertEquals(saved + 1, canvas.getSaveCount());
		// Exactly one dot is drawn, with alpha nightModeDotAlpha, about 127 (half of 255, within
		// 2) for a quarter-width drag.
		assertEquals(List.of(this.<Integer>field("nightModeDotAlpha")), dotAlphas);
		assertEquals(127, dotAlphas.get(0), 2);
	}

	@Test
	public void leavingTheWindowStopsTheClockAndReleasesTheSounds() throws InterruptedException {
		// Gives every media source a 100 ms duration, so the screen's MediaPlayers can load their
		// sources under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		openWithoutTutorial();
		Thread clock = field("clockThread");
		((ViewGroup) screen.getParent()).removeView(screen);
		clock.join(2000);
		assertFalse(clock.isAlive());
		for (String sound : new String[] { "activeAlarmPlayer", "deactiveAlarmPlayer", "changeEditItemPlayer",
				"hideTopPlayer", "saveAlarmPlayer", "cancelAlarmPlayer", "nightModeAlarmPlayer" }) {
			// Each sound player must be in END, the state a released player reaches.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(this.<MediaPlayer>field(sound)).getState());
		}
	}

	@Test
	public void setDayDreamAndLoadAllAlarmWorkForACaller() {
		openWithoutTutorial();
		// Written after open(), so only loadAllAlarm() can pick it up. "6:5" comes back as "6:05".
		prefs.edit().putString("alarm_2_time", "6:5").putInt("alarm_2_active", 1).commit();
		screen.loadAllAlarm();
		assertEquals("6:05", ReflectionHelpers.getField(alarms()[2], "time"));
		assertTrue(ReflectionHelpers.<Boolean>getField(alarms()[2], "active"));

		// Stored alpha 200, which the night-mode dimming read by setDayDream() uses.
		prefs.edit().putInt("night_mode_alpha", 200).commit();
		assertTrue(topRingPixels(drawScreen()) > 0);
		screen.setDayDream();
		// the top rings slide away
		waitFor(() -> topRingPixels(drawScreen()) == 0);
		Bitmap after = drawScreen();
		// the big ring's top, 0xFF8ADFFF undimmed, under black at 200 of 255
		float ringTop = staticFloat("BIG_RING_Y") - staticFloat("HEAD_RING_RADIUS");
		// 0x8A is 138; 138 × 55 / 255 gives 29, with a tolerance of 2.
		assertEquals(0x8A * 55 / 255, Color.red(after.getPixel((int) w / 2, (int) ringTop)), 2);
		// A single tap leaves the stored alpha at 200.
		tap(w / 2, h / 2);
		assertEquals(200, prefs.getInt("night_mode_alpha", -1));
	}
}
