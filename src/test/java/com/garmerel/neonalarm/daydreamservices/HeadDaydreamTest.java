/*
 * Tests the dream screen by building the HeadDaydream service with Robolectric, lending it a real
 * activity's window and then calling the attach and start-dreaming callbacks. The dream's
 * HeadDeadDreamScreen view is looked up in that host activity. Each test then reads the screen's
 * private fields by reflection, draws it into a bitmap to check pixels, or feeds it synthetic
 * touch events. Every test calls dream() first, except the thread test, which first records which
 * threads already run screen code.
 */
package com.garmerel.neonalarm.daydreamservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.dreams.DreamService;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garmerel.neonalarm.R;
import com.garmerel.neonalarm.views.HeadDeadDreamScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The dream, started as the system starts it, with a window that an activity lends it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadDaydreamTest {
	private SharedPreferences prefs;
	private HeadDeadDreamScreen screen;

	@Before
	public void setUp() {
		// Same default preferences the screen writes to, read back by the double-tap test.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Forces the 24-hour setting so the clock can be compared with "HH:mm". The twelve-hour
		// test overrides this before dream() runs.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.TIME_12_24, "24");
	}

	private void dream() {
		HeadDaydream dream = Robolectric.buildService(HeadDaydream.class).create().get();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A service built by Robolectric has no window of its own. Putting the activity's window
		// in DreamService's mWindow places the dream's views in the host, which is where the view
		// is looked up below.
		ReflectionHelpers.setField(DreamService.class, dream, "mWindow", host.getWindow());
		dream.onAttachedToWindow();
		dream.onDreamingStarted();
		// Runs the work posted to the main looper, such as layout, so the screen has a size before
		// the tests use it.
		shadowOf(Looper.getMainLooper()).idle();
		screen = (HeadDeadDreamScreen) host.findViewById(R.id.headDeadDreamScreen);
	}

	private Bitmap drawn() {
		// Bitmap.createBitmap throws for a zero width or height, so this needs a screen that has
		// been laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A drag, made more than the double tap's 500 ms after the last touch. */
	private void drag(float fromY, float toY) {
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		touch(fromY, toY);
	}

	private void touch(float fromY, float toY) {
		// Down, moves and up all share one timestamp, so the gesture takes no time. Only the
		// positions differ.
		long now = SystemClock.uptimeMillis();
		float x = screen.getWidth() / 2f;
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// A midpoint move, so the screen sees the drag in two steps rather than one jump.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, toY, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** At a full minute the clock's thread may be a moment behind the test. */
	private void assertClockShows(String field, String pattern) throws InterruptedException {
		// Polls every 20 ms for up to 5 s. The final assert formats the time again, so a minute
		// that turns over during the wait is compared with the new minute.
		long end = System.currentTimeMillis() + 5000;
		while (!new SimpleDateFormat(pattern).format(new Date()).equals(ReflectionHelpers.getField(screen, field))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(new SimpleDateFormat(pattern).format(new Date()), ReflectionHelpers.getField(screen, field));
	}

	private float dim() {
		return ReflectionHelpers.<Float>getField(screen, "alpha");
	}

	private int centrePixel() {
		// Samples a point a twentieth of the height below the centre. On a 1080×1920 view that is
		// (540, 1056).
		return drawn().getPixel(screen.getWidth() / 2, screen.getHeight() / 2 + screen.getHeight() / 20);
	}

	@Test
	public void showsTheClockWithTheCurrentTime() throws InterruptedException {
		dream();
		assertTrue(screen.getWidth() > 0);
		assertClockShows("actualTime", "HH:mm");
		// Top of the clock ring in portrait. For 1080×1920: 960 − (540 − 154) = 574.
		int top = screen.getHeight() / 2 - (screen.getWidth() / 2 - screen.getWidth() / 7);
		assertEquals(0xFF8ADFFF, drawn().getPixel(screen.getWidth() / 2, top));
	}

	@Test
	public void twelveHourClockShowsAmOrPm() throws InterruptedException {
		// Set before dream(), so the screen reads the 12-hour setting when it starts.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.TIME_12_24, "12");
		dream();
		assertClockShows("actualTime", "hh:mm");
		assertClockShows("actualTimeAMPM", "a");
	}

	@Test
	public void landscapeShowsTheClock() {
		RuntimeEnvironment.setQualifiers("land");
		dream();
		assertTrue(screen.getWidth() > screen.getHeight());
		assertTrue(ReflectionHelpers.<Boolean>getField(screen, "ORIENTATION_LANDSCAPE"));
		int h = screen.getHeight();
		// The offset depends on the aspect ratio. For 1920×1080 the ratio is 1.78, which is above
		// 1.4, so top = 540 − (540 − 154) = 154.
		int top = h / 2 - ((float) screen.getWidth() / h > 1.4f ? h / 2 - h / 7 : h / 2 - h / 6);
		assertEquals(0xFF8ADFFF, drawn().getPixel(screen.getWidth() / 2, top));
	}

	@Test
	public void draggingDownDimsAndUpBrightensWhileTheTutorialAdvances() {
		dream();
		int bright = centrePixel();
		float h = screen.getHeight();
		drag(h / 4, h / 2);
		assertTrue(dim() > 0.1f);
		assertEquals(2, (int) ReflectionHelpers.<Integer>getField(screen, "TUTORIAL_STEP"));
		// Compares only the blue byte, which a dimmed pixel has less of.
		assertTrue((centrePixel() & 0xFF) < (bright & 0xFF));

		drag(h / 2, h / 3);
		assertTrue(dim() < 0.9f);
		assertEquals(3, (int) ReflectionHelpers.<Integer>getField(screen, "TUTORIAL_STEP"));
		// A longer upward drag, from half to an eighth of the height, takes alpha all the way to
		// exactly 0.
		drag(h / 2, h / 8);
		assertEquals(0f, dim(), 0f);
	}

	/** Threads that run the screen's code. */
	private static Set<Thread> screenThreads() {
		Set<Thread> threads = new HashSet<>();
		// Matches by name prefix, so nested and anonymous classes of the screen count too. The set
		// keeps each thread only once, however many frames match.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith(HeadDeadDreamScreen.class.getName())) {
					threads.add(thread.getKey());
				}
			}
		}
		return threads;
	}

	@Test
	public void endingTheDreamStopsTheClockAndTheTutorialAnimation() throws InterruptedException {
		// Threads left by earlier tests are taken out below, so only the ones this dream starts
		// are counted.
		Set<Thread> before = screenThreads();
		dream();
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for the tutorial flag, so both threads are running before they are
		// counted.
		while (!ReflectionHelpers.<Boolean>getField(screen, "TUTORIAL_THREAD") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Set<Thread> running = screenThreads();
		running.removeAll(before);
		// Exactly two new threads: the clock and the tutorial animation.
		assertEquals(2, running.size());
		// the dream's window goes away
		((ViewGroup) screen.getParent()).removeView(screen);
		for (Thread thread : running) {
			thread.join(2000);
			assertFalse(thread.isAlive());
		}
	}

	@Test
	public void doubleTapStoresTheTutorialDoneAndEndsTheDream() {
		dream();
		SecurityManager before = System.getSecurityManager();
		// Throwing from checkExit turns System.exit into a SecurityException that the test
		// catches. The empty checkPermission allows everything else, including putting the old
		// manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			// Two touches at one spot with no pause fall inside the double-tap window. Because
			// from and to are equal, neither touch moves.
			touch(100, 100);
			touch(100, 100);
			fail("the dream did not end");
		} catch (SecurityException ended) {
			// The flag has to be stored before the exit is attempted, since nothing runs after it.
			assertFalse(prefs.getBoolean("daydream_first_run", true));
		} finally {
			System.setSecurityManager(before);
		}
	}
}
