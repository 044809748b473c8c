package com.garmerel.neonalarm.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.View;

import com.garmerel.neonalarm.R;

/**
 * Custom view that draws the alarm screen. Drawing state lives in static fields, so every instance
 * shares the paints, sizes and alarm array.
 */
public final class MainScreen extends View implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	/**
	 * Static and not final, so switching it affects every instance. It gates the click glow in
	 * drawSmallRing.
	 */
	private static boolean ENABLE_TOP_CLICK_EFFECT = true;

	// Drawing engine
	private static int W; // Display Width
	private static int H; // Display Height
	/**
	 * These paints are shared by all draw methods. Each method sets the colour, size and style it
	 * needs before drawing, and only some restore them afterwards.
	 */
	private static Paint MAIN_PAINT;
	private static Paint TEXT_PAINT;
	private static Paint SNOOZE_PAINT;
	private static Paint SMALL_TEXT_PAINT;

	// Display variants
	private static boolean IS_24H_FORMAT;
	private static float SMALL_RING_RADIUS;
	private static float SMALL_RING_PADDING_TOP;
	private static float SMALL_RING_SPACE;
	private static int STAT_BAR;
	private static Alarm[] ALARMS;

	private int alarmCount;
	private int orientationAngle = 0;

	/**
	 * Starts at -1. drawTopEditArea indexes ALARMS with it, so it must hold a valid index before
	 * that method runs.
	 */
	private int showEditID = -1;
	private float editTopAreaOffset = 1.0f;
	private int editTopAreaDaysYmin = 0;
	private int editTopAreaDaysYmax = 0;
	private float editSwipeToRepet = (float) (0.0);

	private Typeface TFrobotoLight;
	private Typeface TFrobotoMedium;
	private Typeface TFrobotoRegular;
	private Typeface TFrobotoThin;

	/**
	 * Vertical position of the left, center and right rings as a percentage of (padding + radius),
	 * where 100 is the resting height. offsetMoveRing adds a pixel shift on top.
	 */
	private float[] offsetRing = new float[] { 100.0f, 100.0f, 100.0f };
	private float[] offsetMoveRing = new float[] { 0.0f, 0.0f, 0.0f };

	private boolean addAlarmRingAnimeRun = false;
	private boolean addAlarmShowNew = false;
	private float addAlarmAnime = 0.0f;

	private float smallRingClickAlpha = 0.0f;
	private int smallRingClickID = -1;
	private boolean smallRingClickShow = false;
	/**
	 * Radius multipliers for the left, center and right slots. drawSmallRing clamps its slot index
	 * to 0..2 to fit this array.
	 */
	private float clickScale[] = new float[] { 1.0f, 1.0f, 1.0f };

	// LongClick on rings (Shake & delete small ring)
	private boolean smallRingDeleteShakeRun = false;
	private int smallRingDeleteAngle = 0;
	private boolean smallRingDeleteRun = false;
	private float smallRingDeleteScale = 1;
	private float smallRingDeleteLeft = 1;
	private int smallRingDeletePosition = -1;
	private int smallRingDeleteID = 0;

	private int firstAlarmID = 0;

	private float offsetRingLeft = 0;
	private float offsetRingRight = 0;

	private int nightModeBGoffset = 0;

	private float zzz = 0; // animation phase of the snooze "Z" text

	/**
	 * Only colour, style, alpha and stroke width are restored at the end. Typeface, text alignment
	 * and text size stay changed, so later text drawing must set its own.
	 */
	private final void drawTopEditArea(Canvas canvas) {

		int saveColor = MAIN_PAINT.getColor();
		Paint.Style saveStyle = MAIN_PAINT.getStyle();
		int saveAlpha = MAIN_PAINT.getAlpha();
		float saveStroke = MAIN_PAINT.getStrokeWidth();

		MAIN_PAINT.setColor(0xFF060A30);
		MAIN_PAINT.setStyle(Paint.Style.FILL);
		MAIN_PAINT.setAlpha(255);

		MAIN_PAINT.setTypeface(TFrobotoLight); // Set the font
		MAIN_PAINT.setTextAlign(Paint.Align.LEFT);
		MAIN_PAINT.setTextSize(H / 20f);
		MAIN_PAINT.setColor(0xFF9DAFE0);

		// Variables for drawing circle
		final int R = (int) (W * 0.055);
		final int MEZERA = (int) (W * 0.02f);
		final int MEZERA2 = (int) (W * 0.017f);

		MAIN_PAINT.setStyle(Paint.Style.STROKE);
		MAIN_PAINT.setStrokeWidth(R / 14f);
		MAIN_PAINT.setTypeface(TFrobotoLight); // Set the font
		MAIN_PAINT.setTextAlign(Paint.Align.CENTER);
		MAIN_PAINT.setTextSize(R / 1.8f);

		if (ALARMS[showEditID].isRepetationOn()) {
			for (int i = 0; i < 7; i++) {
				int spaceBeforWeekend = 0;
				// Indices 5 and 6 get the red colours and an extra gap before them.
				if (i > 4)
					spaceBeforWeekend = (int) (W * 0.015);

				// write day name
				if (i > 4)
					MAIN_PAINT.setColor(0xFFE09D9D);
				else
					MAIN_PAINT.setColor(0xFF9DAFE0);
				MAIN_PAINT.setStyle(Paint.Style.FILL);

				String day = getUltraShortDayName(i);

				// editTopAreaOffset fades the row in and out; 1.0 means fully opaque.
				MAIN_PAINT.setAlpha((int) (255 * editTopAreaOffset));
				// Example with W = 1080: R = 59, MEZERA = 21, MEZERA2 = 18. Day 0 sits at x = 139,
				// and day 5 at 708 + 21 + 90 + 16 = 835.
				canvas.drawText(day.toUpperCase(), R * 2 * (i + 1) + MEZERA + i * MEZERA2 + spaceBeforWeekend, R * 3.5f + R / 4f + 0, MAIN_PAINT);

				// Color and style of line
				if (i > 4)
					MAIN_PAINT.setColor(0xFFFF3600);
				else
					MAIN_PAINT.setColor(0xFF8ADFFF);
				MAIN_PAINT.setStyle(Paint.Style.STROKE);
				MAIN_PAINT.setAlpha((int) (255 * editTopAreaOffset));

				// circle around a day that is set
				if (ALARMS[showEditID].isDaySet(i))
					canvas.drawCircle(R * 2 * (i + 1) + MEZERA + i * MEZERA2 + spaceBeforWeekend, R * 3.5f + 0, R, MAIN_PAINT);
			}
		} else {
			// write the repetition hint text
			MAIN_PAINT.setColor(0xFF9DAFE0);
			MAIN_PAINT.setStyle(Paint.Style.FILL);
			// The text shrinks with the fade but never below half of R.
			MAIN_PAINT.setTextSize(Math.max(R * editTopAreaOffset, R * 0.5f));
			MAIN_PAINT.setAlpha((int) (255 * editTopAreaOffset));

			if (editSwipeToRepet != (float) 0.0) {
				// A bright band 0.2 wide follows editSwipeToRepet across the width. The stops stay
				// ascending only while editSwipeToRepet lies between -0.2 and 1.2.
				Shader textShader = new LinearGradient(0, 0, W, R * 4, new int[] { 0xFF6481CD, 0xFF9DAFE0, 0xFFD4E0FF, 0xFF9DAFE0, 0xFF6481CD },
						new float[] { -0.3f, editSwipeToRepet - 0.1f, editSwipeToRepet, editSwipeToRepet + 0.1f, 1.3f }, Shader.TileMode.CLAMP);
				MAIN_PAINT.setShader(textShader);
			} else {
				Shader textShader = new LinearGradient(0, 0, W, R * 4, new int[] { 0xFF6481CD, 0xFF9DAFE0, 0xFF6481CD },
						new float[] { -0.3f, 0.5f, 1.3f }, Shader.TileMode.CLAMP);
				MAIN_PAINT.setShader(textShader);
			}

			canvas.drawText(getResources().getString(com.garmerel.neonalarm.R.string.unlock_toparea_repetition), W / 2, R * 3.5f + R / 4f + 0, MAIN_PAINT);

			// Clear the shader so later draws with MAIN_PAINT are not tinted by the gradient.
			MAIN_PAINT.setShader(null);
		}

		// Save the vertical area of the weekdays row
		editTopAreaDaysYmin = 0;
		// Bottom of the weekday row is R * 3.5, for example 206 when R = 59.
		editTopAreaDaysYmax = (int) (R * 3.5f) + 0;

		// Return paints to start form
		MAIN_PAINT.setStyle(saveStyle);
		MAIN_PAINT.setColor(saveColor);
		MAIN_PAINT.setAlpha(saveAlpha);
		MAIN_PAINT.setStrokeWidth(saveStroke);
	}

	private void drawTopSmallRings(int beginID, Canvas canvas) {
		float r = SMALL_RING_RADIUS;
		float padding = SMALL_RING_PADDING_TOP;
		float space = SMALL_RING_SPACE;

		// Add space if user swipes ring
		float offsetRight = SMALL_RING_RADIUS * 2.6f * (offsetRingRight - 100.0f) / 100.0f;
		// offsetRingRight = 100 gives no shift and 0 gives -2.6 radii. offsetRingLeft = -100 gives
		// no shift and 0 gives +2.6 radii.
		float offsetLeft = SMALL_RING_RADIUS * 2.6f * (100.0f + offsetRingLeft) / 100.0f;

		// A right swipe takes precedence over a left one. A left swipe is drawn only when a ring
		// exists before beginID, and the delete animation only when neither swipe is active.
		if (offsetRingRight != 0) {
			// center ring
			drawSmallRing(beginID + 1, canvas, W / 2 + offsetRight, (padding + r) / 100 * offsetRing[1], r);
			// right ring
			drawSmallRing(beginID + 2, canvas, W / 2 + space + offsetRight, (padding + r) / 100 * offsetRing[2], r);
			// ring beyond the right one
			drawSmallRing(beginID + 3, canvas, W / 2 + 2.0f * space + offsetRight, (padding + r) / 100 * offsetRing[2], r);
			// left ring, scaled by the swipe
			drawSmallRing(beginID, canvas, W / 2 - space + offsetRight, (padding + r) / 100 * offsetRing[0], r * Math.min(offsetRingRight + 70.0f, 100.0f) / 100);
		} else if ((offsetRingLeft != 0) && ((beginID - 1) >= 0)) {
			// left ring
			drawSmallRing(beginID, canvas, W / 2 - space + offsetLeft, (padding + r) / 100 * offsetRing[0], r);
			// center ring
			drawSmallRing(beginID + 1, canvas, W / 2 + offsetLeft, (padding + r) / 100 * offsetRing[1], r);
			// right ring, scaled by the swipe
			drawSmallRing(beginID + 2, canvas, W / 2 + space + offsetLeft, (padding + r) / 100 * offsetRing[2], r * Math.min(Math.abs(offsetRingLeft) + 70.0f, 100.0f) / 100);
			// ring beyond the left one
			drawSmallRing(beginID - 1, canvas, W / 2 - 2.0f * space + offsetLeft, (padding + r) / 100 * offsetRing[2], r);
		} else if ((smallRingDeleteLeft != 1) && (smallRingDeleteRun)) {
			// Delete ring

			// calculate starting point for delete position
			float origX;
			// Slots 0, 1 and 2 are left, center and right; any other value is treated as right.
			if (smallRingDeletePosition == 0)
				origX = (W / 2 - space);
			else if (smallRingDeletePosition == 1)
				origX = (W / 2);
			else
				origX = (W / 2 + space);

			// At smallRingDeleteLeft = 1 the following ring would sit one full slot to the right.
			// That exact value skips this branch.
			float offsetX = space * smallRingDeleteLeft;

			// draw the ring that follows the deleted one, moving into its place
			if ((smallRingDeleteID + 1) <= alarmCount) {
				drawSmallRing(smallRingDeleteID + 1, canvas, origX + offsetX, (padding + r) / 100 * offsetRing[2] + offsetMoveRing[2], r * clickScale[2]);
			}

			switch (smallRingDeletePosition) {
			case 0:
				// rings right of the deleted one move left
				drawSmallRing(beginID + 2, canvas, W / 2 + offsetX, (padding + r) / 100 * offsetRing[1] + offsetMoveRing[1], r * clickScale[1]);
				drawSmallRing(beginID + 3, canvas, W / 2 + space + offsetX, (padding + r) / 100 * offsetRing[2] + offsetMoveRing[2], r * clickScale[2]);
				break;
			case 1:
				// left ring stays, right ones move left
				drawSmallRing(beginID + 0, canvas, W / 2 - space, (padding + r) / 100 * offsetRing[1] + offsetMoveRing[1], r * clickScale[1]);
				drawSmallRing(beginID + 3, canvas, W / 2 + space + offsetX, (padding + r) / 100 * offsetRing[2] + offsetMoveRing[2], r * clickScale[2]);
				break;
			case 2:
				// left and center rings stay
				drawSmallRing(beginID + 0, canvas, W / 2 - space, (padding + r) / 100 * offsetRing[0] + offsetMoveRing[0], r * clickScale[0]);
				drawSmallRing(beginID + 1, canvas, W / 2, (padding + r) / 100 * offsetRing[1] + offsetMoveRing[1], r * clickScale[1]);
				break;
			}
		} else {
			// normally print
			// left ring
			drawSmallRing(beginID, canvas, W / 2 - space, (padding + r) / 100 * offsetRing[0] + offsetMoveRing[0], r * clickScale[0]);
			// center ring
			drawSmallRing(beginID + 1, canvas, W / 2, (padding + r) / 100 * offsetRing[1] + offsetMoveRing[1], r * clickScale[1]);
			// right ring
			drawSmallRing(beginID + 2, canvas, W / 2 + space, (padding + r) / 100 * offsetRing[2] + offsetMoveRing[2], r * clickScale[2]);
		}

	}

	private void drawSmallRing(int alarmID, Canvas canvas, float x, float y, float radius) {

		if (alarmID > ALARMS.length)
			return;

		// alarmCount is the ID of the "+" ring that adds a new alarm.
		boolean isPlus = (alarmID == alarmCount) ? true : false;
		int color = getSmallRingColor(alarmID, isPlus);

		// Recalculate position in array
		int clickID = alarmID - firstAlarmID;
		if (clickID > 2)
			clickID = 2;
		if (clickID < 0)
			clickID = 0;

		TEXT_PAINT.setColor(color);
		SMALL_TEXT_PAINT.setColor(color);
		MAIN_PAINT.setColor(color);
		TEXT_PAINT.setTypeface(TFrobotoRegular); // Set the font
		SMALL_TEXT_PAINT.setTypeface(TFrobotoRegular); // Set the font

		// The ring being deleted shrinks and fades together. A scale of 1 is full size, and 0 is
		// invisible.
		if (smallRingDeleteID == alarmID) {
			TEXT_PAINT.setTextSize(W / 5f / 4f * smallRingDeleteScale);
			SMALL_TEXT_PAINT.setTextSize(W / 6.5f / 4 * smallRingDeleteScale);

			MAIN_PAINT.setStrokeWidth((radius / 14f) * smallRingDeleteScale);
			MAIN_PAINT.setAlpha((int) (255 * smallRingDeleteScale));
			TEXT_PAINT.setAlpha((int) (255 * smallRingDeleteScale));
			SMALL_TEXT_PAINT.setAlpha((int) (255 * smallRingDeleteScale));
		} else {
			TEXT_PAINT.setTextSize(W / 5f / 4f);
			SMALL_TEXT_PAINT.setTextSize(W / 6.5f / 4);
			MAIN_PAINT.setStrokeWidth(radius / 14f);
		}

		if (isPlus && addAlarmShowNew) {
			float[] hsv = new float[3];
			Color.colorToHSV(0xFF92EDFF, hsv);
			// Brightness runs from 40% at addAlarmAnime = 0 to 100% at 1.
			hsv[2] = hsv[2] * (0.4f + 0.6f * addAlarmAnime);
			int ownColor = Color.HSVToColor(hsv);
			MAIN_PAINT.setColor(ownColor);
			canvas.drawCircle(nightModeBGoffset + x, STAT_BAR + y, radius, MAIN_PAINT);
		} else if (smallRingDeleteID == alarmID) {
			canvas.drawCircle(nightModeBGoffset + x, STAT_BAR + y, radius * smallRingDeleteScale, MAIN_PAINT);
		} else {
			canvas.drawCircle(nightModeBGoffset + x, STAT_BAR + y, radius, MAIN_PAINT);
		}

		// Rotation cannvas
		if ((orientationAngle != 0) && (nightModeBGoffset == 0)) {
			canvas.save();
			canvas.rotate(orientationAngle, x, STAT_BAR + y);
		}

		if (isPlus) {
			drawSmallRingPlus(clickID, canvas, x, y + STAT_BAR, radius);
		} else {

			// set drawing for delete (deleting alarm)
			if (smallRingDeleteShakeRun && (!isPlus)) {
				canvas.save();
				canvas.rotate(smallRingDeleteAngle / 2, x, y);
			}
			float r = radius;
			if (smallRingDeleteID == alarmID)
				r = radius * smallRingDeleteScale;

			// no alarm data for this ID yet
			if (alarmID >= ALARMS.length)
				return;

			// draw time writing (in small ring)
			if (IS_24H_FORMAT) {
				// The radius passed in already includes clickScale. Dividing it back out keeps the
				// text offset fixed while the ring grows on click.
				canvas.drawText(ALARMS[alarmID].time, nightModeBGoffset + x, (r / clickScale[clickID] / 5f + y) + STAT_BAR, TEXT_PAINT);
			} else {
				canvas.drawText(ALARMS[alarmID].time, nightModeBGoffset + x, y + STAT_BAR, TEXT_PAINT);
				if (ALARMS[alarmID].am)
					canvas.drawText("am", nightModeBGoffset + x, (r / clickScale[clickID] / 3f + y) + STAT_BAR, SMALL_TEXT_PAINT);
				else
					canvas.drawText("pm", nightModeBGoffset + x, (r / clickScale[clickID] / 3f + y) + STAT_BAR, SMALL_TEXT_PAINT);
			}

			// Draw small cross
			if (smallRingDeleteShakeRun && (!isPlus)) {
				canvas.restore();
			}
			if (smallRingDeleteShakeRun && (!isPlus)) {
				canvas.save();
				// The cross sits 1.8 radii below the ring centre in a square W/30 wide, using
				// integer division. With W = 1080 that is 36 px wide, with a half-width of 18.
				canvas.rotate(smallRingDeleteAngle, x + W / 60 / 1, y + 1.8f * radius + W / 60 / 1);
				Paint.Style styleSave = MAIN_PAINT.getStyle();
				int colorSave = MAIN_PAINT.getColor();
				float strokeWidthSave = MAIN_PAINT.getStrokeWidth();

				MAIN_PAINT.setStyle(Paint.Style.STROKE);
				MAIN_PAINT.setColor(0xFFFFFFFF);
				MAIN_PAINT.setStrokeWidth(radius / 16f);
				if (smallRingDeleteID == alarmID)
					MAIN_PAINT.setAlpha((int) (255.0 * Math.pow(smallRingDeleteScale, 100)));
				if (smallRingDeleteID == alarmID)
					MAIN_PAINT.setAlpha((int) (255 * smallRingDeleteScale));
				canvas.drawLine(x - W / 60 / 1, y + 1.8f * radius, x - W / 60 / 1 + W / 30 / 1, y + 1.8f * radius + W / 30 / 1, MAIN_PAINT);
				canvas.drawLine(x - W / 60 / 1, y + 1.8f * radius + W / 30 / 1, x - W / 60 / 1 + W / 30 / 1, y + 1.8f * radius, MAIN_PAINT);

				MAIN_PAINT.setStrokeWidth(strokeWidthSave);
				MAIN_PAINT.setStyle(styleSave);
				MAIN_PAINT.setColor(colorSave);
				canvas.restore();
			}
			// draw text ZZZ (symbol for snoozing alarm)
			if (ALARMS[alarmID].active) {
				drawSmallRingZZZ(alarmID, canvas, x, y, radius);
			}
		}

		// if user click on ring, draw smalRingGlow (small ring enlarge and look
		// alpha then)
		if (smallRingClickShow && (clickID == smallRingClickID) && ENABLE_TOP_CLICK_EFFECT) {
			// Drawn only for the slot that was clicked, and only while the click effect is
			// showing.
			drawSmallRingGlow(alarmID, canvas, x, y, radius);
		}

		// restore canvas after angle rotation
		if (orientationAngle != 0) {
			canvas.restore();
		}

		TEXT_PAINT.setTypeface(TFrobotoMedium); // Set the font
		SMALL_TEXT_PAINT.setTypeface(TFrobotoMedium); // Set the font
	}

	private void drawSmallRingGlow(int alarmID, Canvas canvas, float x, float y, float radius) {

		if (alarmID >= 0 || alarmID <= ALARMS.length) {
			// set colors
			MAIN_PAINT.setStyle(Paint.Style.FILL_AND_STROKE);
			// if new alarm
			try {
				// An ID past the end of the array, such as the "+" ring, takes the first alarm's
				// colour. That fallback needs ALARMS to hold at least one entry.
				MAIN_PAINT.setColor(ALARMS[alarmID].color);
			} catch (ArrayIndexOutOfBoundsException e) {
				MAIN_PAINT.setColor(ALARMS[0].color);
			}
			MAIN_PAINT.setAlpha((int) (255 * smallRingClickAlpha));

			// draw point
			canvas.drawCircle(nightModeBGoffset + x, STAT_BAR + y, radius, MAIN_PAINT);

			// and return defautl colors
			MAIN_PAINT.setStyle(Paint.Style.STROKE);
			MAIN_PAINT.setColor(getSmallRingColor(alarmID, false));
			MAIN_PAINT.setAlpha(255);
		}
	}

	/**
	 * Draws three "Z" letters that rotate, grow and drift with zzz. Alpha is 255 * (1 - |zzz|), so
	 * zzz is expected in -1..1, with 0 fully opaque.
	 */
	private void drawSmallRingZZZ(int alarmID, Canvas canvas, float x, float y, float radius) {
		SNOOZE_PAINT.setColor(ALARMS[alarmID].color);
		// Integer division: W = 1080 gives 54, and W = 1078 gives 215 / 4 = 53.
		final float FONT_SIZE = (W / 5 / 4);

		canvas.save();
		SNOOZE_PAINT.setAlpha((int) (255 * (1 - Math.abs(zzz))));
		canvas.rotate((-9 - 8 * zzz), nightModeBGoffset + x, (y - 0.9f * radius) + STAT_BAR);
		SNOOZE_PAINT.setTextSize(FONT_SIZE + (FONT_SIZE / 6 * zzz));
		canvas.drawText("Z", nightModeBGoffset + x + 0.6f * radius + 0.35f * radius * zzz, y - 0.9f * radius - 0.15f * radius * zzz + STAT_BAR, SNOOZE_PAINT);
		canvas.restore();

		canvas.save();
		canvas.rotate((10 + 10 * zzz), nightModeBGoffset + x + 0.6f * radius, (y - 1.0f * radius) + STAT_BAR);
		SNOOZE_PAINT.setTextSize(1.2f * FONT_SIZE + ((FONT_SIZE / 8) * zzz));
		canvas.drawText("Z", nightModeBGoffset + x + 1.0f * radius + 0.25f * radius * zzz, y - 1.0f * radius - 0.25f * radius * zzz + STAT_BAR, SNOOZE_PAINT);
		canvas.restore();

		canvas.save();
		canvas.rotate((33 - 17 * zzz), nightModeBGoffset + x + 0.4f * radius, (y - 0.6f * radius) + STAT_BAR);
		SNOOZE_PAINT.setTextSize(0.9f * FONT_SIZE + ((FONT_SIZE / 5) * zzz));
		canvas.drawText("Z", nightModeBGoffset + x + 0.7f * radius + 0.1f * radius * zzz, y - 0.8f * radius - 0.25f * radius * zzz + STAT_BAR, SNOOZE_PAINT);
		canvas.restore();
	}

	/**
	 * The y passed in already includes STAT_BAR, unlike the other ring helpers.
	 */
	private void drawSmallRingPlus(int position, Canvas canvas, float x, float y, float radius) {
		// Calculate ring's color
		float[] hsv = new float[3];
		Color.colorToHSV(0xFF92EDFF, hsv);
		hsv[2] = hsv[2] * (0.4f + 0.6f * addAlarmAnime);
		int color = Color.HSVToColor(hsv);

		MAIN_PAINT.setColor(color);

		if (!addAlarmShowNew) {
			TEXT_PAINT.setTypeface(TFrobotoThin);
			TEXT_PAINT.setTextSize(W / 8f);
			TEXT_PAINT.setColor(0xFF92EDFF);

			// Draw simbol +
			canvas.drawText("+", nightModeBGoffset + x, 1.1f * y + radius / clickScale[position] / 5f, TEXT_PAINT);
		} else {
			// draw preview of the new alarm
			TEXT_PAINT.setColor(color);
			if (IS_24H_FORMAT) {
				canvas.drawText("7:39", nightModeBGoffset + x, radius / clickScale[position] / 5f + y, TEXT_PAINT);
			} else {
				canvas.drawText("7:39", nightModeBGoffset + x, y, TEXT_PAINT);
				canvas.drawText("am", nightModeBGoffset + x, radius / clickScale[position] / 3f + y, SMALL_TEXT_PAINT);
			}
		}
		// Flash fill whose alpha follows addAlarmAnime. Afterwards the style goes back to STROKE,
		// so the outline below is drawn as a ring.
		if (addAlarmRingAnimeRun) {
			// set colors
			MAIN_PAINT.setStyle(Paint.Style.FILL_AND_STROKE);
			MAIN_PAINT.setAlpha((int) (255 * addAlarmAnime));

			// draw point
			canvas.drawCircle(nightModeBGoffset + x, y, radius, MAIN_PAINT);

			// and return defautl colors
			MAIN_PAINT.setStyle(Paint.Style.STROKE);
			MAIN_PAINT.setColor(color);
			MAIN_PAINT.setAlpha(255);
		}

		// Draw circle around the plus
		canvas.drawCircle(nightModeBGoffset + x, y, radius, MAIN_PAINT);

	}
}
