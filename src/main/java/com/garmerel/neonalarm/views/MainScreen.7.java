package com.garmerel.neonalarm.views;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garmerel.neonalarm.R;
import com.garmerel.neonalarm.model.AlarmPlaner;
import java.util.Calendar;

public final class MainScreen extends View implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	private static int W, H; // unit size of screen at android device
	private static Paint MAIN_PAINT;
	private static Paint SMALL_TICK_PAINT;
	private static Paint EDIT_ICON_PAINT;
	private static Paint TUTORIAL_BITMAP;
	private static Paint EDIT_ICON_TEXT_PAINT;
	private static Paint TUTORIAL_TEXT_PAINT;
	private static int STAT_BAR;

	private static float SMALL_RING_RADIUS, BIG_RING_Y, HEAD_RING_RADIUS, SMALL_RING_PADDING_TOP, SMALL_RING_SPACE;

	private static Alarm[] ALARMS;
	private static boolean ALLOW_EDIT_WHEN_TOP_AREA = true;
	private static boolean IS_24H_FORMAT;
	private MediaPlayer activeAlarmPlayer;

	private boolean nightMode = false, bgIsReady = false, animateDo = false;

	private boolean TUTORIAL = true;
	private static boolean TOUCH = false;
	private int TUTIRIAL_STEP = 1;
	private float tutorilOffset = 0f;
	private Bitmap swipe_left, swipe_right;
	private Bitmap single_tap, swipe_up, swipe_down;

	private static Drawable background;

	private int alarmCount, editLastId = 0, editSelectHour, editSlectMin;
	private boolean editHour = true;
	private float editIconAnim = 1f;
	private boolean drawEditIcon = false;
	private int editTickCoef = 15;
	private boolean editShowTopArea = false;

	private SharedPreferences.Editor editor;
	private AlarmPlaner alarmPlaner;
	private boolean smallRingDeleteShakeRun = false,
			smallRingBlockNextUP = false;
	private boolean TOP_RING_VISIBLE = true;
	private float smallToCenterX = 0f, smallToCenterY = 0f, smallToCenterScale = 1.0f,
			bigToTop = 0.0f;
	private float firstTouchX, firstTouchY;
	private float[] offsetMoveRing = { 0, 0, 0 };

	private void drawEditIcon(Canvas cv) {
		final Path yes = new Path();
		// W / 8 and H / 18 are integer divisions done before scaling by editIconAnim. With H =
		// 1920, H / 18 is 106 and H / 70 is 27.
		yes.moveTo(W / 8 * editIconAnim, H - (float) (H / 18 + H / 70)
				* editIconAnim);
		yes.lineTo(W / 8 * editIconAnim + H / 65, H - (float) (H / 18)
				* editIconAnim);
		yes.lineTo(W / 8 * editIconAnim + H / 65 + H / 40, H
				- (float) (H / 18 + H / 70 + H / 70) * editIconAnim);

		final Path no = new Path();
		no.moveTo(W - W / 8 * editIconAnim, H + (float) (-H / 18 - H / 35)
				* editIconAnim);
		no.lineTo(W - W / 8 * editIconAnim - H / 35, H - (float) (H / 18)
				* editIconAnim);
		no.moveTo(W - W / 8 * editIconAnim - H / 35, H + (float) (-H / 18 - H
				/ 35)
				* editIconAnim);
		no.lineTo(W - W / 8 * editIconAnim, H - (float) (H / 18) * editIconAnim);
		EDIT_ICON_PAINT.setAlpha((int) (editIconAnim * 255));
		cv.drawPath(yes, EDIT_ICON_PAINT);
		cv.drawPath(no, EDIT_ICON_PAINT);

		EDIT_ICON_TEXT_PAINT.setAlpha((int) (editIconAnim * 255));
		// At editIconAnim 1 the text rests at H - H / 18. Lower values push it down by H / 30 per
		// unit, and alpha fades with it.
		cv.drawText(getResources().getString(R.string.edit), W / 2,
				H - (float) (H / 18) - H / 30 * (editIconAnim - 1),
				EDIT_ICON_TEXT_PAINT);
	}

	private void drawAnimeAlarmToCenter(int alarmID, Canvas cv) {
		float hsv[] = new float[3];
		// An out-of-range alarmID falls back to cyan instead of failing.
		try {
			Color.colorToHSV(ALARMS[alarmID].color, hsv);
		} catch (ArrayIndexOutOfBoundsException e) {
			Color.colorToHSV(0xff8adfff, hsv);
		}
		// Brightness is dimmed to 40%.
		hsv[2] *= 0.4f;
		int color = Color.HSVToColor(hsv);

		MAIN_PAINT.setColor(color);
		MAIN_PAINT.setStrokeWidth((HEAD_RING_RADIUS * smallToCenterScale) / 10);
		int id = 0;
		// The first non-zero offset wins. When all three are 0, id 2 adds 0 and the radius is
		// unchanged.
		if (offsetMoveRing[0] != 0)
			id = 0;
		else if (offsetMoveRing[1] != 0)
			id = 1;
		else
			id = 2;

		cv.drawCircle(smallToCenterX, smallToCenterY, (HEAD_RING_RADIUS
				* smallToCenterScale / 1.15f)
				+ offsetMoveRing[id], MAIN_PAINT);
	}

	private void drawAnimedToTop(Canvas cv) {
		float hsv[] = new float[3];
		// An out-of-range editLastId falls back to ALARMS[0], so ALARMS must hold at least one
		// alarm here.
		if (editLastId > -1 && editLastId < ALARMS.length)
			Color.colorToHSV(ALARMS[editLastId].color, hsv);
		else
			Color.colorToHSV(ALARMS[0].color, hsv);

		// bigToTop 0 draws the full ring at BIG_RING_Y. At 1 the ring has radius 0, sits at y 0
		// and is black.
		hsv[2] *= (1.0f - bigToTop);
		int color = Color.HSVToColor(hsv);

		MAIN_PAINT.setColor(color);
		MAIN_PAINT.setStrokeWidth((W / 30) * (1.0f - bigToTop));

		cv.drawCircle(W / 2, BIG_RING_Y - BIG_RING_Y * bigToTop,
				HEAD_RING_RADIUS * (1.0f - bigToTop), MAIN_PAINT);
	}

	private void drawTickMarks(Canvas canvas, float cx, float cy) {
		final float f = HEAD_RING_RADIUS / 9;
		final float i = HEAD_RING_RADIUS - f;

		final float len = i - i / 40;

		SMALL_TICK_PAINT.setColor(0xff8adfff); // cyan
		// The +90 puts value 0 at the top, because tick points are placed at centre minus cos/sin.
		// Hour 6 in 24h mode gives 180, hour 3 in 12h mode gives 180, and minute 15 gives 180.
		final float iTickCurr = (this.editHour) ? ((IS_24H_FORMAT) ? (this.editSelectHour * 15 + 90) % 360
				: (this.editSelectHour * 30 + 90) % 360)
				: (this.editSlectMin * 6 + 90) % 360;
		float tickvalue = 1; // length and width effect
		final float oroginalStrong = SMALL_TICK_PAINT.getStrokeWidth();

		for (float iTick = 0; iTick < 360; iTick += this.editTickCoef) {
			final float iTickRad = (float) Math.toRadians(iTick);
			if (!editHour && TOUCH) {
				// Only ticks in the open window from 24 degrees below to 36 degrees above the
				// selected minute grow; all others stay at 1.
				if ((iTickCurr + 36) > iTick && (iTickCurr - 24) < iTick) { // magic
																			// number
					tickvalue = 1
							+ Math.abs(5 - (float) Math.abs(iTickCurr - iTick)
									/ 6) / 42;// tuning gausk
					tickvalue = tickvalue * tickvalue / 1.08f; // tuning gausk
					tickvalue = Math.max(tickvalue, 1.05f);
				} else {
					tickvalue = 1;
				}
			} else if (editHour && TOUCH) {
				// nothing
			}

			// The outer end moves out by half of addTick and the inner end moves in by all of it,
			// so a larger tickvalue gives a longer and thicker line.
			final float addTick = len * (tickvalue - 1);
			final float onArchX = (float) (i - (Math.cos(iTickRad))
					* (addTick / 2 + len));
			final float onArchY = (float) (i - (Math.sin(iTickRad))
					* (addTick / 2 + len));

			final float innerTickX = (float) (i - (Math.cos(iTickRad))
					* (i - addTick));
			final float innerTickY = (float) (i - (Math.sin(iTickRad))
					* (i - addTick));

			final float startX = cx - i + onArchX;
			final float startY = cy - i + onArchY;

			final float stopX = cx - i + innerTickX;
			final float stopY = cy - i + innerTickY;

			SMALL_TICK_PAINT.setStrokeWidth(oroginalStrong * tickvalue);
			canvas.drawLine(startX, startY, stopX, stopY, SMALL_TICK_PAINT);
		}
		// The shared paint is reset so later users of SMALL_TICK_PAINT get the normal width.
		SMALL_TICK_PAINT.setStrokeWidth(oroginalStrong);

	}
	
	private void drawTutorial(Canvas canvas) {
		int bSize = W / 3;
		// Alpha is (1 - |tutorilOffset|) * 255, so an offset of 0.5 or -0.5 gives 127 and 0 gives
		// full opacity.
		if (tutorilOffset > 0)
			TUTORIAL_BITMAP.setAlpha((int) ((1 - tutorilOffset) * 255)); // do
																			// fade
																			// int
																			// motion
		else
			TUTORIAL_BITMAP.setAlpha((int) ((1 + tutorilOffset) * 255));
		int offset = (int) ((W / 8) * tutorilOffset);
		if (TUTIRIAL_STEP == 1) {
			// UP - odstránenie top strany
			int l = W / 2 + W / 38, t = (int) SMALL_RING_RADIUS - (offset * 1)
					+ STAT_BAR;
			// The tutorial bitmaps are loaded on a background thread and may still be null while
			// drawing.
			if (swipe_up != null)
				canvas.drawBitmap(swipe_up, null, new Rect(l, t, l + bSize, t
						+ bSize), TUTORIAL_BITMAP);
			canvas.drawText(getResources().getString(R.string.tutorial_step1),
					W / 2, H - W / 10 + STAT_BAR, TUTORIAL_TEXT_PAINT);
		} else if (TUTIRIAL_STEP == 2) {
			// DOWN- zobrazenie top strany
			int l = W / 2 + W / 38, t = (int) SMALL_RING_RADIUS + offset
					+ STAT_BAR;
			if (swipe_down != null)
				canvas.drawBitmap(swipe_down, null, new Rect( l, t, l + bSize,
						t + bSize), TUTORIAL_BITMAP);
			canvas.drawText(getResources().getString(R.string.tutorial_step2),
					W / 2, H - W / 10 + STAT_BAR, TUTORIAL_TEXT_PAINT);
		} else if (TUTIRIAL_STEP == 3) {
			// posun na iný alarm - nalavo napravo
			int l = W / 2 + W / 38 - offset, t = (int) (SMALL_RING_RADIUS * 2)
					+ STAT_BAR;
			if (swipe_left != null)
				canvas.drawBitmap(swipe_left, null, new Rect(l, t, l + bSize, t
						+ bSize), TUTORIAL_BITMAP);
			canvas.drawText(getResources().getString(R.string.tutorial_step3),
					W / 2, H - W / 10 + STAT_BAR, TUTORIAL_TEXT_PAINT);
		} else if (TUTIRIAL_STEP == 4) {
			// naklikanie na alarm
			int l = W / 2 - W / 10, t = (int) (SMALL_RING_RADIUS * 2)
					+ STAT_BAR;
			if (single_tap != null)
				canvas.drawBitmap(single_tap, null, new Rect(l, t, l + bSize, t
						+ bSize), TUTORIAL_BITMAP);
			canvas.drawText(getResources().getString(R.string.tutorial_step4),
					W / 2, H - W / 10 + STAT_BAR, TUTORIAL_TEXT_PAINT);
		} else if (TUTIRIAL_STEP == 5) {
			// klik na big ring
			int l = (int) (W / 2 + HEAD_RING_RADIUS / 8), t = (int) BIG_RING_Y
					+ STAT_BAR;
			if (single_tap != null)
				canvas.drawBitmap(single_tap, null, new Rect(l, t, l + bSize, t
						+ bSize), TUTORIAL_BITMAP);
			// Steps 5 and 6 point at the lower part of the screen, so their text is drawn near the
			// top instead.
			canvas.drawText(getResources().getString(R.string.tutorial_step5),
					W / 2, W / 10 + STAT_BAR, TUTORIAL_TEXT_PAINT);
		} else if (TUTIRIAL_STEP == 6) {
			// klik na delete icon
			int l = W / 15, t = H - W / 5 + STAT_BAR;
			if (single_tap != null)
				canvas.drawBitmap(single_tap, null, new Rect(l, t, l + bSize, t
						+ bSize), TUTORIAL_BITMAP);
			canvas.drawText(getResources().getString(R.string.tutorial_step6),
					W / 2, W / 10 + STAT_BAR, TUTORIAL_TEXT_PAINT);
		} else if (TUTIRIAL_STEP == 7) {
			// prepnutie na bottom ring
			int l = W / 2 - W / 10, t = (int) (SMALL_RING_RADIUS + SMALL_RING_PADDING_TOP)
					+ offset + STAT_BAR;
			if (swipe_down != null)
				canvas.drawBitmap(swipe_down, null, new Rect(l, t, l + bSize, t
						+ bSize), TUTORIAL_BITMAP);
			canvas.drawText(getResources().getString(R.string.tutorial_step7),
					W / 2, H - W / 10 + STAT_BAR, TUTORIAL_TEXT_PAINT);
		}

	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		W = w;
		H = h;

		// With W = 1080: SMALL_RING_RADIUS is 120, SMALL_RING_SPACE is 240 + 67 = 307, and
		// HEAD_RING_RADIUS on a tall screen is 540 - 154 = 386.
		SMALL_RING_RADIUS = W / 9;
		SMALL_RING_PADDING_TOP = H / 20;
		SMALL_RING_SPACE = (SMALL_RING_RADIUS * 2) + W / 16;

		// HEAD_RING_RADIUS - vzdialenost kola od vonka zaciatoku

		if ((float) h / (float) w > 1.4f) { // tall drawl screen like samsung
											// galaxi s
			HEAD_RING_RADIUS = (W / 2) - W / 7;
		} else {
			HEAD_RING_RADIUS = (W / 2) - W / 6;
		}

		BIG_RING_Y = H / 2;
		// At a ratio of exactly 1.4 the first test takes the W / 6 branch and this shift is
		// skipped.
		if ((float) H / (float) W < 1.4f) { // short draw screen like galaxi
											// note
			BIG_RING_Y += SMALL_RING_RADIUS / (float) 2;
		}
		BIG_RING_Y += STAT_BAR / 2;

		initPainter();

		if (!nightMode) {
			// The background is rebuilt only when the height changes by more than the status bar.
			// Smaller changes reuse the static background.
			if (Math.abs(oldh - h) > getStatusBarHeight()) {
				new MakeBackground().execute();
			} else {
				setBackgroundDrawableOwn(background);
			}
		}

		if (TUTORIAL && !nightMode)
			new Thread(new Runnable() {

				@Override
				public void run() {

					// Each bitmap is decoded once and scaled to W / 3 square, which matches bSize
					// in drawTutorial.
					if (swipe_up == null) {
						swipe_up = BitmapFactory.decodeResource(getResources(),
								R.drawable.swipe_up).copy(
								Bitmap.Config.ARGB_8888, true);
						swipe_up = Bitmap.createScaledBitmap(swipe_up, W / 3,
								W / 3, false);
					}

					if (swipe_down == null) {
						swipe_down = BitmapFactory.decodeResource(
								getResources(), R.drawable.swipe_down).copy(
								Bitmap.Config.ARGB_8888, true);
						swipe_down = Bitmap.createScaledBitmap(swipe_down,
								W / 3, W / 3, false);
					}

					if (swipe_right == null) {
						swipe_right = BitmapFactory.decodeResource(
								getResources(), R.drawable.swipe_right).copy(
								Bitmap.Config.ARGB_8888, true);
						swipe_right = Bitmap.createScaledBitmap(swipe_right,
								W / 3, W / 3, false);
					}

					if (swipe_left == null) {
						swipe_left = BitmapFactory.decodeResource(
								getResources(), R.drawable.swipe_left).copy(
								Bitmap.Config.ARGB_8888, true);
						swipe_left = Bitmap.createScaledBitmap(swipe_left,
								W / 3, W / 3, false);
					}

					if (single_tap == null) {
						single_tap = BitmapFactory.decodeResource(
								getResources(), R.drawable.single_tap).copy(
								Bitmap.Config.ARGB_8888, true);
						single_tap = Bitmap.createScaledBitmap(single_tap,
								W / 3, W / 3, false);
					}
					tutorialAnime();
				}

			}).start();

		// This runs only on the first layout, when the old size is 0 x 0.
		if (!nightMode && (oldw == 0 && oldh == 0)) {
			// wait for the background to be built before the first animation
			while (!bgIsReady)
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			// The flag is reset so that a later rebuild can signal again.
			bgIsReady = false;
			
			showTopAnime(1);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	// api 16 and higher
	private void setBackgroundDrawableOwn(Drawable dr) {
		// setBackground exists only from API 16.
		if (android.os.Build.VERSION.SDK_INT < 16)
			setBackgroundDrawable(dr);
		else
			setBackground(dr);
	}

	/**
	 * Only indexes 0 to alarmCount - 1 are saved. The count is stored alongside so they can be
	 * read back. Planning runs after the commit.
	 */
	private void saveAllAlarms() {
		for (int i = 0; i < alarmCount; i++)
			ALARMS[i].saveComplet(i);
		editor.putInt("alarm_count", alarmCount);
		editor.commit();
		alarmPlaner.planAll();
	}


	/**
	 * 5 gives "05" and 12 gives "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	private void playSlide() {
	}

	private void playClick() {
		if (activeAlarmPlayer != null)
			activeAlarmPlayer.start();
	}


	/**
	 * day is an offset from a fixed base date, so the result repeats every 7 days.
	 */
	private static String getFullDayName(final int day) {
		Calendar c = Calendar.getInstance();
		c.set(2011, 07, 01, 0, 0, 0);
		c.add(Calendar.DATE, day);
		return String.format("%tA", c);
	}

	private static String getShortDayName(final int day) {
		Calendar c = Calendar.getInstance();
		c.set(2011, 07, 01, 0, 0, 0);
		c.add(Calendar.DATE, day);
		return String.format("%ta", c);
	}

	private static String getUltraShortDayName(final int day) {
		Calendar c = Calendar.getInstance();
		c.set(2011, 07, 01, 0, 0, 0);
		c.add(Calendar.DATE, day);
		return String.format("%ta", c);
	}

	/**
	 * br or an alarm index past the end gives cyan. Inactive alarms are dimmed to 40% brightness.
	 */
	private static int getSmallRingColor(int alarm, boolean br) {
		final int color;
		if ((br) || alarm > ALARMS.length - 1)
			color = 0xff8adfff;// cyan
		else {
			float hsv[] = new float[3];
			Color.colorToHSV(ALARMS[alarm].color, hsv);
			if (!ALARMS[alarm].active)
				hsv[2] *= 0.4f;
			color = Color.HSVToColor(hsv);
		}
		return color;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * mouse up
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

		// long press on a small ring near the first touch starts the delete shake
		if (!this.smallRingDeleteShakeRun
				&& e.getY() < SMALL_RING_PADDING_TOP + 2 * SMALL_RING_RADIUS
				&& TOP_RING_VISIBLE && !animateDo
				&& (ALLOW_EDIT_WHEN_TOP_AREA || !this.editShowTopArea))
			if (firstTouchX + W / 10 > e.getX()
					&& firstTouchX - W / 10 < e.getX()
					&& firstTouchY + H / 15 > e.getY()
					&& firstTouchY - H / 15 < e.getY()) {
				// This keeps the following finger-up from acting as a plain tap.
				this.smallRingBlockNextUP = true;
				deleteShakeAnime();
			}

	}

	@Override 
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return true;
	}
	
	public static Alarm[] myArraysCopyOf(Alarm[] originalArray, int newLenght) {
		Alarm[] AlarmNew = new Alarm[newLenght];
		for (int i = 0; (i < ALARMS.length); i++)
			AlarmNew[i] = ALARMS[i];
		return AlarmNew;
	}

	/**
	 * Step 0 matches no branch in drawTutorial, so nothing more is drawn. The stored flag keeps
	 * the tutorial off on later starts.
	 */
	public void skipTutorial() {
		editor.putBoolean("tutorial", false);
		editor.commit();
		TUTORIAL = false;
		TUTIRIAL_STEP = 0;
	}
}
