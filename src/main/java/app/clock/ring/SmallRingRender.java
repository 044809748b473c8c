/*
 * Renders the row of small alarm rings. It draws four visible slots, an extra ring sliding in from
 * the left or right edge, and a "+" placeholder in the slot after the last alarm. It also draws a
 * highlight ring that grows toward the screen centre and a dismiss ring that shrinks away upward.
 * Animation code writes the per-slot alpha, scale, vertical and horizontal offsets and the
 * progress values through static setters, and drawRing reads them on every frame. renderAlarmIcon
 * pre-renders a ring with its time text into a bitmap, which drawCurrent draws in place of
 * stroking the ring. The helpers share the `current` alarm: drawItemAt sets it, and the text
 * helpers draw nothing while it is null.
 */
package app.clock.ring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.Log;

import app.alarm.AppGlobals;
import app.alarm.ScreenMetrics;
import app.alarm2.Alarm;
import app.alarm2.AlarmList;

public class SmallRingRender {
	// Počet pozic kroužků
	private final static int POSITIONS_COUNT = 6; 

	private static final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint zPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * X centres of six slots: 0 and 5 sit past the screen edges for rings sliding in, and 1–4 are
	 * the visible slots. updateRingPositions fills them whenever the width changes.
	 */
	private static final float[] ringPositions = new float[POSITIONS_COUNT];
	
	/**
	 * Horizontal scroll added to every ring, placeholder included.
	 */
	private static float offsetX = 0f;
	// Aktuální skupina atributů
	private static final float[] alphas = {1f, 1f, 1f, 1f, 1f, 1f};				// Alpha prvků
	private static final float[] scales = new float[POSITIONS_COUNT];				// Velikost prvků
	private static final int[] topShifts = new int[POSITIONS_COUNT];				// Posunutí v ose Y
	// Nastavovací atributy
	private static final float[] topOffsets = new float[POSITIONS_COUNT];
	/**
	 * Extra horizontal shift per slot index, applied after the scroll and before scaling.
	 */
	private static final float[] leftOffsets = new float[POSITIONS_COUNT];
	
	private static float swing = -1f;												// Kývání hodinek (-1 vypnuto)
	private static float dismissProgress = 0f;										// Průběh zmizení kroužku
	private static float enterProgress = 0f;										// Průběh přesunu zvýrazněného kroužku do středu

	private static int selectedIndex = -1;											// Index zvoleného prvku (-1 žádný)
	private static int highlightIndex = -1;											// Index výběrového rámečku (-1 bez výběrového rámečku)
	/**
	 * Drives the floating "Z" animation; its absolute value controls fading and growth.
	 */
	private static float phase = 0f;

	/**
	 * Alpha of the cross drawn under a ring while swing is on.
	 */
	private static float sparkAlpha = 0;	
	/**
	 * Both flags request an extra ring at an edge; when both are set, only the right one is drawn.
	 */
	private static boolean hasLeft = false;

	private static boolean hasRight = false;
	
	/**
	 * Alpha of the filled dot drawn over the selected slot.
	 */
	private static float bigScale = 0f;

	/**
	 * At exactly 0 the placeholder shows "+"; above 0 it draws a time label and a dot with this
	 * alpha.
	 */
	private static float textProgress = 0f;

	private static int lastWidth = 0;												// Cache šířka obrazovky
	private static int lastCenterY = 0;												// Cache střed v ose Y
	private static int lastStep = 0;												// Cache šířka kroku

	/**
	 * Alarm being drawn, shared by drawItemAt, drawCurrent and the text helpers.
	 */
	private static Alarm current;

	public static void drawRing(int firstAlarm, Canvas c) {
		if (ScreenMetrics.getWidth() != lastWidth) {
			updateRingPositions();
		}
		
		if ((int) ScreenMetrics.getRingCenterY() != lastCenterY) {
			lastCenterY = (int) ScreenMetrics.getRingCenterY();
		}
		
		if ((int) ScreenMetrics.getStep() != lastStep) {
			lastStep = (int) ScreenMetrics.getStep();
		}
		
		// The right edge ring is the alarm after the four visible ones and the left one is the
		// alarm before them; each is drawn at scale 1.
		if (hasRight) {
			drawItemAt(c, firstAlarm + 4, ringPositions.length - 1, ringPositions[ringPositions.length - 1], lastCenterY, 1F);
		} else if (hasLeft) {
			drawItemAt(c, firstAlarm - 1, 0, ringPositions[0], lastCenterY, 1F);
		}
		
		// The typeface is set only here; drawTimeText later changes only the size, colour and
		// alignment of this paint.
		smallTextPaint.setTextSize(((ScreenMetrics.getWidth() / 6.5f) / 4f));
		smallTextPaint.setTypeface(AppGlobals.getFontRegular());
		smallTextPaint.setTextAlign(Align.CENTER);
		
		// Runs for slots 0–3 only, since alphas has six entries. Slot i is drawn at
		// ringPositions[i + 1]. Its y is, for example, 800*1 + 0 = 800 for centre 800, offset 1
		// and shift 0. A highlighted slot is replaced by its highlight ring.
		for (int i = 0; i < alphas.length - 2; i++) {
			if (highlightIndex == i) {
				drawHighlight(c, AlarmList.getInstance().getAlarm(firstAlarm + i));
				continue;
			}
			if (topOffsets[i] > -1) {
				drawItemAt(c, firstAlarm + i, i, ringPositions[i + 1], lastCenterY * topOffsets[i] + topShifts[i], scales[i]);
			}
		}
	}
	
	/**
	 * The translate, left offset and scale follow the same order as drawCurrent, so the
	 * placeholder lines up with the rings.
	 */
	private static void drawPlaceholder(Canvas c, float x, float y, float scale, int alphaIndex) {
		c.save();
		c.translate(x + offsetX + ScreenMetrics.getLeftMargin(), y);
		
		c.translate(leftOffsets[alphaIndex], 0);
		c.scale(scale, scale, 0, 0);

		drawCircleAlpha(c, 0xff8adfff, alphas[alphaIndex]);
		ringPaint.setColor(AppGlobals.withAlpha(0xff8adfff, textProgress * 0.6f + 0.4f));
		
		// The "+" baseline sits radius/2.5 below the ring centre, and the glyph is tilted like the
		// rings.
		if (textProgress == 0f) {
			textPaint.setTypeface(AppGlobals.getFontThin());
			textPaint.setTextSize(ScreenMetrics.getWidth() / 8f);
			textPaint.setColor(0xff8adfff);
			textPaint.setTextAlign(Align.CENTER);

			c.save();
			c.rotate(ScreenMetrics.getTiltAngle(), 0, 0);
			c.drawText("+", 0, ScreenMetrics.getRadius() / 2.5f, textPaint);
			c.restore();
		} else {
			textPaint.setColor(0xff8adfff);
			drawTimeLabel(c, "7:39", "am", 1f);
		}

		if (textProgress > 0f) {
			drawDot(c, 0xff8adfff, textProgress);
		}

		c.restore();
	}
	
	/**
	 * Out-of-range indices only log a warning and leave the array unchanged; the setters below do
	 * the same.
	 */
	public static void setScale(int index, float scale) {
		if (index < scales.length && index >= 0) {
			scales[index] = scale;
		} else {
			Log.w("Neon Alarm Clock", "SmallRingRender: Aplikace se pokouší změnit 'Scale' na neexistující pozici.");
		}
	}

	public static void setTopOffset(int index, float pos) {
		if (index < topOffsets.length && index >= 0) {
			topOffsets[index] = pos;
		} else {
			Log.w("Neon Alarm Clock", "SmallRingRender: Aplikace se pokouší změnit 'TopOffset' na neexistující pozici.");
		}
	}
	
	/**
	 * Returns the first index holding the largest shift, so ties go to the lowest index, e.g.
	 * {0,5,5,2,0,0} gives 1; when all shifts are zero it returns 0.
	 */
	public static int findLargestShiftIndex() {
		int largest = 0;
		int largestShift = Integer.MIN_VALUE;
		for (int i = 0; i < topShifts.length; i++) {
			if (topShifts[i] > largestShift) {
				largestShift = topShifts[i];
				largest = i;
			}
		}
		return largest;
	}
	
	public static void setAllScales(float alpha) {
		for (int i = 0; i < scales.length; i++) {
			scales[i] = alpha;
		}
	}
	
	public static void setEnterProgress(float value) {
		enterProgress = value;
	}
	
	public static void setDismissProgress(float value) {
		dismissProgress = value;
	}
	
	public static void setPhase(float value) {
		phase = value;
	}
	
	public static boolean hasNonZeroShift() {
		for (int shift : topShifts) {
			if (shift != 0) {
				return true;
			}
		}
		return false;
	}
	
	public static void setSparkAlpha(float value) {
		sparkAlpha = value;
	}
	
	public static float getDismissProgress() {
		return dismissProgress;
	}

	/**
	 * Slots are one step apart and symmetric around the screen centre, e.g. width 1080 and step
	 * 240 give -60, 180, 420, 660, 900, 1140. The early return makes repeated calls cheap.
	 */
	private static void updateRingPositions() {
		if (lastWidth == ScreenMetrics.getWidth()) {
			return;
		}

		ringPositions[0] = (int) (ScreenMetrics.getWidth() / 2f - ScreenMetrics.getStep() * 2f - ScreenMetrics.getStep() / 2f);
		ringPositions[1] = (int) (ScreenMetrics.getWidth() / 2 - ScreenMetrics.getStep() - ScreenMetrics.getStep() / 2f);
		ringPositions[2] = (int) (ScreenMetrics.getWidth() / 2 - ScreenMetrics.getStep() / 2f);
		ringPositions[3] = (int) (ScreenMetrics.getWidth() / 2 + ScreenMetrics.getStep() / 2f);
		ringPositions[4] = (int) (ScreenMetrics.getWidth() / 2 + ScreenMetrics.getStep() + ScreenMetrics.getStep() / 2f);
		ringPositions[5] = (int) (ScreenMetrics.getWidth() / 2f + ScreenMetrics.getStep() * 2f + ScreenMetrics.getStep() / 2f);

		lastWidth = ScreenMetrics.getWidth();
	}
	
	public static float getOffsetX() {
		return offsetX;
	}

	public static void setHighlightIndex(int index) {
		highlightIndex = index;
	}
	
	public static void setOffsetX(float value) {
		offsetX = value;
	}
	
	public static void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	
	public static void setSwing(float alpha) {
		swing = alpha;
	}
	
	/**
	 * Refreshes the same layout caches as drawRing, so the ring radius and step match those of the
	 * live row.
	 */
	public static Bitmap renderAlarmIcon(Alarm alarm, boolean isActive) {
		if (ScreenMetrics.getWidth() != lastWidth) {
			updateRingPositions();
		}

		if ((int) ScreenMetrics.getRingCenterY() != lastCenterY) {
			lastCenterY = (int) ScreenMetrics.getRingCenterY();
		}

		if ((int) ScreenMetrics.getStep() != lastStep) {
			lastStep = (int)ScreenMetrics.getStep();
		}

		ringPaint.reset();
		ringPaint.setStyle(Style.STROKE);
		// This width sets the bitmap margin below; drawRingStroke later sets its own stroke width
		// for the ring itself.
		ringPaint.setStrokeWidth(ScreenMetrics.getWidth() / 40);
		ringPaint.setDither(true);
		ringPaint.setFilterBitmap(true);
		ringPaint.setAntiAlias(true);
		
		// Side length of the square bitmap, e.g. radius 100 and width 1080 give 200 + 27/2,
		// truncated to 213.
		int size = (int) (ScreenMetrics.getRadius() * 2 + ringPaint.getStrokeWidth() / 2);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		
		canvas.save();
		canvas.translate(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		drawRingStroke(canvas, alarm.getColor(), 1f, isActive ? alarm.getActiveGradient() : alarm.getInactiveGradient());
		canvas.restore();

		canvas.save();
		// drawTimeText draws nothing while current is null, so current is set to this alarm first.
		current = alarm;
		canvas.translate(bitmap.getWidth() / 2, ringPaint.getStrokeWidth() / 2 + bitmap.getHeight() / 2f);
		int textColor = alarm.getTextColor();
		// Inactive alarms get text at 65% brightness. Passing true skips the tilt and swing
		// rotations, because drawCurrent applies them when it draws the bitmap.
		drawTimeText(canvas, alarm.getTime(), alarm.isAm() ? "am" : "pm", !isActive ? AppGlobals.scaleBrightness(textColor, 0.65f) : textColor, 1f, true);
		canvas.restore();

		bitmap.prepareToDraw();
		return bitmap;
	}
	
	/**
	 * Below |phase| 0.3 the Z's are dimmed by brightness, beyond it they fade by alpha. The three
	 * rotations build on each other because nothing is restored between them.
	 */
	private static void drawZ(Canvas c, int color, float x, float y, float radius) {
		if (Math.abs(phase) < 0.3f) {
			zPaint.setColor(AppGlobals.scaleBrightness(color, 1f - Math.abs(phase)));
		} else {
			zPaint.setColor(AppGlobals.withAlpha(color, 1f - Math.abs(phase)));
		}
		
		c.save();
		c.rotate(-9 - phase * 8, x, y - radius * 0.9f + AppGlobals.getStatusBarHeight());
		zPaint.setTextSize(ScreenMetrics.getWidth() / 20f + (ScreenMetrics.getWidth() / 20f / 6f * phase));
		c.drawText("Z", x + radius * 0.6f + radius * 0.35f * phase, y - radius * 0.9f - radius * 0.15f * phase, zPaint);
		c.rotate(19f + phase * 18f, x + radius * 0.6f, y - radius);
		zPaint.setTextSize(ScreenMetrics.getWidth() / 20f * 1.2f + ScreenMetrics.getWidth() / 20f / 8f * phase);
		c.drawText("Z", x + radius + radius * 0.25f * phase, y - radius - (radius * 0.25f * phase), zPaint);
		c.rotate(34f - phase * 27f, x + radius * 0.4f, y - radius * 0.6f);
		zPaint.setTextSize(ScreenMetrics.getWidth() / 20f * 0.9f + ScreenMetrics.getWidth() / 20f / 5f * phase);
		c.drawText("Z", x + radius * 0.7f + radius * 0.1f * phase, y - (radius * 0.8f) - (radius * 0.25f * phase), zPaint);
		c.restore();
	}

	/**
	 * The placeholder appears only in the slot that equals the alarm count, the one just after the
	 * last alarm; slots beyond it stay empty.
	 */
	private static void drawItemAt(Canvas c, int position, int alphaIndex, float x, float y, float scale) {
		current = AlarmList.getInstance().getAlarm(position);

		if (current == null && AlarmList.getInstance().getAlarmCount() == position) {
			drawPlaceholder(c, x, y, scale, alphaIndex);
		} else if (current != null) {
			drawCurrent(c, x, y, scale, alphaIndex);
		}
	}

	private static void drawCurrent(Canvas c, float x, float y, float scale, int alphaIndex) {
		if (current == null) {
			return;
		}
		
		c.save();
		c.translate(x + offsetX + ScreenMetrics.getLeftMargin(), y);

		c.translate(leftOffsets[alphaIndex], 0);
		c.scale(scale, scale, 0, 0);
		
		// A usable pre-rendered bitmap is drawn fully opaque, and the earlier alpha is restored
		// afterwards. Otherwise the ring is stroked live with the slot's alpha.
		if (current.getBitmap() != null && !current.getBitmap().isRecycled()) {
			int originalAlpha = ringPaint.getAlpha();
			ringPaint.setAlpha(255);
			
			c.save();

			// Swing maps 0..1 to -8..+8 degrees, e.g. 0.5 gives no rotation.
			if (swing != -1) {
				c.rotate((swing * 2f - 1f) * 8f, 0, 0);
			}
			
			c.rotate(ScreenMetrics.getTiltAngle(), 0, 0);
 			c.drawBitmap(current.getBitmap(), - (current.getBitmap().getWidth() / 2), -(current.getBitmap().getHeight() / 2), ringPaint);
 			c.restore();
 			ringPaint.setAlpha(originalAlpha);
		} else {
			drawRingStroke(c, current.getColor(), alphas[alphaIndex], current.getGradient());
		}

		// The selected slot shows a filled dot instead of a label. The label is drawn only when
		// there is no bitmap, because the bitmap already contains the text.
		if (alphaIndex == getSelectedIndex()) {
			drawDot(c, current.getColor(), getBigScale());
		} else if (current.getBitmap() == null) {
			drawLabel(c, current, 1f);
		}
		

		if (swing != -1) {
			drawCross(c);
		}

		if (current.isActive()) {
			drawZ(c, current.getColor(), 0, 0, ScreenMetrics.getRadius());
		}
		
		c.restore();
	}

	/**
	 * Out-of-range indices log a warning and read as 0.
	 */
	public static int getTopShift(int index) {
		if (index < topShifts.length && index >= 0) {
			return topShifts[index];
		} else {
			Log.w("Neon Alarm Clock", "SmallRingRender: Application try get 'TopShift' on non-exist position.");
			return 0;
		}
	}

	public static void setHasLeft(boolean hasLeft) {
		SmallRingRender.hasLeft = hasLeft;
	}
	
	public static float getSelectedIndex() {
		return selectedIndex;
	}
	
	public static void setBigScale(float scale) {
		bigScale = scale;
	}

	private static void drawCircleAlpha(Canvas c, int color, float alpha) {
		drawRingStroke(c, color, alpha, null);
	}

	/**
	 * A non-null gradient becomes the shader and sets the ring's colours; the colour is set only
	 * when there is no gradient.
	 */
	private static void drawRingStroke(Canvas c, int color, float alpha, LinearGradient gradient) {
		ringPaint.setStyle(Style.STROKE);
		
		
		if (gradient == null) {
			ringPaint.setColor(color);
		}
		// after the colour, which would reset it to opaque
		ringPaint.setAlpha((int) (alpha * 255f));
		
		ringPaint.setShader(gradient);
		ringPaint.setStrokeWidth(ScreenMetrics.getRadius() / 14f);
		c.drawCircle(0, 0, ScreenMetrics.getRadius(), ringPaint);
	}
	
	private static void drawDot(Canvas c, int color, float alpha) {
		// Resetting before and after keeps the fill style and colour from leaking into the next
		// ring stroke.
		ringPaint.reset();
		ringPaint.setColor(AppGlobals.withAlpha(color, alpha));
		ringPaint.setStyle(Style.FILL_AND_STROKE);
		c.drawCircle(0, 0, ScreenMetrics.getRadius(), ringPaint);
		ringPaint.reset();
	}
	
	private static void drawCross(Canvas c) {
		if (current == null) {
			return;
		}

		c.save();
		
		// The cross rocks ±20 degrees with swing about a pivot near its own centre.
		c.rotate((swing * 2f - 1f) * 20f, -(ScreenMetrics.getWidth() / 60 - (ScreenMetrics.getWidth() / 30) / 2), ScreenMetrics.getRadius() * 1.20f + ScreenMetrics.getWidth() / 30f / 2f);
		
		ringPaint.setShader(null);
		ringPaint.setStyle(Style.STROKE);
		ringPaint.setColor(AppGlobals.withAlpha(0xff93e9ff, sparkAlpha));
		ringPaint.setStrokeWidth(ScreenMetrics.getRadius() / 16f);
		
		// For width 1080 the two strokes span x -18 to 18 and run from radius*1.2 down by 36
		// pixels, forming an X under the ring.
		c.drawLine(-(ScreenMetrics.getWidth() / 60), ScreenMetrics.getRadius() * 1.20f, -(ScreenMetrics.getWidth() / 60) + ScreenMetrics.getWidth() / 30, ScreenMetrics.getRadius() * 1.20f + ScreenMetrics.getWidth() / 30f, ringPaint);
		c.drawLine(-(ScreenMetrics.getWidth() / 60), ScreenMetrics.getRadius() * 1.20f + ScreenMetrics.getWidth() / 30f, -(ScreenMetrics.getWidth() / 60) + ScreenMetrics.getWidth() / 30, ScreenMetrics.getRadius() * 1.20f, ringPaint);
		
		c.restore();
	}

	private static void drawLabel(Canvas c, Alarm alarm, float alpha) {
		drawTimeLabel(c, alarm.getTime(), alarm.isAm() ? "am" : "pm", alpha);
	}

	private static void drawTimeLabel(Canvas c, String time, String ampm, float alpha) {
		if (current == null) {
			return;
		}

		drawTimeText(c, time, ampm, current.isActive() ? current.getTextColor() : AppGlobals.withAlpha(current.getTextColor(), 0.65f), alpha, false);
	}
	
	private static void drawTimeText(Canvas c, String time, String ampm, int color, float alpha, boolean noRecursive) {
		if (current == null) {
			return;
		}

		textPaint.reset();
		textPaint.setColor(color);
		textPaint.setTypeface(AppGlobals.getFontRegular());
		textPaint.setTextSize(((ScreenMetrics.getWidth() / 5f) / 4f));
		textPaint.setTextAlign(Align.CENTER);
		
		smallTextPaint.setTextSize(((ScreenMetrics.getWidth() / 5f) / 6f));
		smallTextPaint.setColor(color);
		smallTextPaint.setTextAlign(Align.CENTER);
		
		
		c.save();
		
		if (!noRecursive) {
			c.rotate(ScreenMetrics.getTiltAngle(), 0, 0);
		}
		
		// The text is scaled by 1/alpha, so 1 leaves it unchanged and 0.5 doubles it.
		c.scale(1 / alpha, 1 / alpha);


		if (swing != -1 && !noRecursive) {
			c.rotate((swing * 2f - 1f) * 8f, 0, 0);
		}

		// The 24-hour format draws one centred line; the 12-hour format moves the time up and adds
		// am/pm beneath it.
		if (AppGlobals.is24Hour()) {
			c.drawText(time, 0, ScreenMetrics.getRadius() / 5f, textPaint);
		} else {
			c.drawText(time, 0, ScreenMetrics.getRadius() / 10f, textPaint);
			c.drawText(ampm, 0, ScreenMetrics.getRadius() / 2f, smallTextPaint);
		}

		c.restore();
	}

	public static void setHasRight(boolean hasRight) {
		SmallRingRender.hasRight = hasRight;
	}
	
	public static float getBigScale() {
		return bigScale;
	}

	public static void drawHighlight(Canvas c, Alarm alarm) {
		if (alarm == null) {
			return;
		}
		
		// Only slots 0–4 have a position at index highlightIndex + 1, so other values draw
		// nothing.
		if (highlightIndex < 0 || highlightIndex + 1 >= ringPositions.length) {
			return;
		}
		
		ringPaint.reset();
		ringPaint.setStyle(Style.STROKE);
		ringPaint.setColor(AppGlobals.withAlpha(alarm.getColor(), 0.4f));
		ringPaint.setStrokeWidth(ScreenMetrics.getRadius() / 16f);
		
		float coordinateProgress = enterProgress;
		// The ring grows from 1 to dismissRadius/radius, e.g. radius 100, dismissRadius 300 and
		// progress 0.5 give a scale of 2.
		float scale = ((ScreenMetrics.getDismissRadius() / ScreenMetrics.getRadius()) - 1.0f) * coordinateProgress + 1.0f;
		
		// Progress 0 keeps the ring at its slot and progress 1 moves it to the screen centre, with
		// x and y interpolated linearly.
		float x = ringPositions[highlightIndex + 1] + (ScreenMetrics.getWidth() / 2f - ringPositions[highlightIndex + 1]) * coordinateProgress;
		float y = (lastCenterY) + (ScreenMetrics.getCenterY() - lastCenterY) * coordinateProgress;

		c.save();
		c.translate(x, y);
 		c.scale(scale, scale);
 		c.drawCircle(0, 0, ScreenMetrics.getRadius(), ringPaint);
  		c.restore();
	}

	public static void drawDismissRing(Canvas c, Alarm alarm) {
		if (alarm == null) {
			return;
		}

		ringPaint.reset();
		ringPaint.setStyle(Style.STROKE);
		ringPaint.setColor(AppGlobals.withAlpha(alarm.getColor(), 1f - dismissProgress));
		ringPaint.setStrokeWidth(ScreenMetrics.getWidth() / 40);

		c.save();
		// As dismissProgress goes from 0 to 1, the ring rises from the centre to y 0 while
		// shrinking to nothing and fading out.
		c.translate((ScreenMetrics.getWidth() / 2), ScreenMetrics.getCenterY() - ScreenMetrics.getCenterY() * dismissProgress);
		c.scale(1.0f - dismissProgress, 1.0f - dismissProgress);
		c.drawCircle(0, 0, ScreenMetrics.getDismissRadius(), ringPaint);
		c.restore();
	}

	public static void setLeftOffset(int index, float offset) {
		if (index < leftOffsets.length && index >= 0) {
			leftOffsets[index] = offset;
		} else {
			Log.w("Neon Alarm Clock", "SmallRingRender: Aplikace se pokouší změnit 'LeftOffset' na neexistující pozici.");
		}
	}

	public static float getLeftOffset(int index) {
		if (index < leftOffsets.length && index >= 0) {
			return leftOffsets[index];
		} else {
			Log.w("Neon Alarm Clock", "SmallRingRender: Application try get 'getLeftOffset' on non-exist position.");
			return 0;
		}
	}
	
	public static void setAlpha(int index, float alpha) {
		if (index < alphas.length && index >= 0) {
			alphas[index] = alpha;
		} else {
			Log.w("Neon Alarm Clock", "SmallRingRender: Aplikace se pokouší změnit 'Alpha' na neexistující pozici.");
		}
	}

	public static void setAllAlphas(float alpha) {
		for (int i = 0; i < alphas.length; i++) {
			alphas[i] = alpha;
		}
	}

	public static void setTopShift(int index, int pos) {
		// Only indices 0–3, the visible slots, are accepted, so shifts 4 and 5 stay 0 although
		// getTopShift reads them.
		if (index < 4 && index >= 0) {
			topShifts[index] = pos;
		} else {
			Log.w("Neon Alarm Clock", "SmallRingRender: Aplikace se pokouší změnit 'TopShift' na neexistující pozici.");
		}
	}
}
