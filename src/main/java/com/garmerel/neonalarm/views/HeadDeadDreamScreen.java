/*
 * Draws a neon-style clock for a daydream: the time as text centred in a glowing ring over a
 * bitmap background, a black overlay whose darkness follows vertical drags, and a double tap that
 * can end the process. The constructors create the shared paints, read preferences and start a
 * thread that reformats the time each minute and posts a redraw. onSizeChanged then records the
 * size and orientation, sizes the paints and builds the background. In portrait the ring is baked
 * into that background; in landscape onDraw draws it each frame. On first run onSizeChanged also
 * loads tutorial icons on a thread that then starts the tutorial animation. Sizes, paints and
 * background drawables are static, so every instance shares them, and detaching interrupts the
 * clock thread and clears showTutorial.
 */
package com.garmerel.neonalarm.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garmerel.neonalarm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("CommitPrefEdits")
/**
 * View that displays head clock in daydream mode
 */
public class HeadDeadDreamScreen extends View {

	/**
	 * Width and height in pixels from the latest onSizeChanged; they stay zero until the first
	 * layout, which initPainter checks before sizing paints.
	 */
	private static int W;
	private static int H;
	private static float HEAD_RING_RADIUS;
	private static Bitmap bg;
	private static Paint MAIN_PAINT;
	private static Paint TEXT_PAINT;
	private static Paint GLOW_HACK_PAINT;
	private static Paint GLOW_PAINT;
	private static Paint SMALL_TEXT_PAINT;
	private static Paint DARK_PAINT;
	private static Paint TUTORIAL_PAINT;
	private static Paint TUTORIAL_TEXT_PAINT;
	private static float BIG_RING_Y;

	/**
	 * Background drawables: the portrait one has the ring painted in, the landscape one holds only
	 * the stretched bg_land image.
	 */
	static Drawable clockDrawable;
	static Drawable clockDrawableLand;

	/**
	 * Read once in onStart; it picks the 24-hour or 12-hour drawing path in onDraw.
	 */
	private static boolean IS_24H_FORMAT;

	private static int RING_RADIUS_UNLOCKER;
	private static int RADIUS_UNLOCKER = 0;
	private static int Y_FOR_UNLOCKER;
	/**
	 * Set while a tutorial animation loop runs, so a later call that finds it set returns without
	 * starting another loop.
	 */
	private boolean TUTORIAL_THREAD;
	/**
	 * Taken from the resource configuration in onSizeChanged, not from the W/H ratio.
	 */
	private boolean ORIENTATION_LANDSCAPE;

	public HeadDeadDreamScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		onStart();
	}

	public HeadDeadDreamScreen(Context context) {
		super(context);
		onStart();
	}

	/**
	 * Default shared preferences; the daydream_first_run flag decides whether the tutorial shows
	 * and whether a double tap must wait for step 3.
	 */
	SharedPreferences pref;
	SharedPreferences.Editor editor;

	/**
	 * Method which handles tutorial animations
	 */
	private final void tutorialAnime() {

		// The loop only posts redraws from its own thread; it ends when showTutorial is cleared
		// and then clears TUTORIAL_THREAD.
		new Thread(new Runnable() {

			@Override
			public synchronized void run() {
				if (TUTORIAL_THREAD) {
					return;
				}
				TUTORIAL_THREAD = true;
				tutorialClickAnim = 0;
				int anim = 0;
				while (showTutorial) {
					// tutorialOffset goes from 0 to 1 over each cycle and then wraps to 0.
					tutorialOffset = anim / 100f;
					if (anim < 50) {
						tutorialClickAnim = (anim / 50f);
					} else {
						tutorialClickAnim = 1 - (anim / 50f);
					}
					postInvalidate();
					try {
						// A cycle is 101 frames, so one sweep of tutorialOffset takes about 2 s at
						// 20 ms for the swipe steps and about 0.5 s at 5 ms for the tap step.
						if (TUTORIAL_STEP < 3) {
							Thread.sleep(20);
						} else {
							Thread.sleep(5);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (anim == 100) {
						anim = 0;
					} else {
						anim++;
					}
				}
				TUTORIAL_THREAD = false;
			}
		}).start();

	}

	/**
	 * Sizes and colours the shared paints from the short side of the view: from W in portrait and
	 * from H in landscape. Before the first layout W is 0 and nothing is set.
	 */
	private final void initPainter() {
		if (W <= 0) {
			return;
		}
		if (ORIENTATION_LANDSCAPE) {
			DARK_PAINT.setStyle(Style.FILL);
			DARK_PAINT.setColor(Color.BLACK);
			MAIN_PAINT.setStyle(Style.STROKE);
			GLOW_PAINT.setStyle(Style.STROKE);
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/Roboto-Medium.ttf");
			TEXT_PAINT.setTypeface(tf);
			TEXT_PAINT.setTextSize((float) (W / 4.7));
			TEXT_PAINT.setTextAlign(Align.CENTER);
			SMALL_TEXT_PAINT.setTypeface(tf);
			SMALL_TEXT_PAINT.setTextSize((float) (W / 7.1));
			SMALL_TEXT_PAINT.setTextAlign(Align.CENTER);
			TEXT_PAINT.setColor(0xFF8ADFFF); /* BLUE COLOR */
			SMALL_TEXT_PAINT.setColor(0xFF8ADFFF);
			MAIN_PAINT.setColor(0xFF8ADFFF);
			MAIN_PAINT.setStrokeWidth((H / 30));

			// Replaces the size set above, so landscape time text ends at H/5.3 and am/pm text at
			// H/6.8, e.g. about 203.8 and 158.8 px for H=1080.
			TEXT_PAINT.setTextSize((H / 5.3f));

			SMALL_TEXT_PAINT.setTextSize((H / 6.8f));
			TUTORIAL_TEXT_PAINT.setTextAlign(Align.CENTER);
			TUTORIAL_TEXT_PAINT.setTextSize((H / 20));
			TUTORIAL_TEXT_PAINT.setColor(Color.WHITE);
			invalidate();
		} else {
			DARK_PAINT.setStyle(Style.FILL);
			DARK_PAINT.setColor(Color.BLACK);
			MAIN_PAINT.setStyle(Style.STROKE);
			GLOW_PAINT.setStyle(Style.STROKE);
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/Roboto-Medium.ttf");
			TEXT_PAINT.setTypeface(tf);
			TEXT_PAINT.setTextSize((float) (H / 4.7));
			TEXT_PAINT.setTextAlign(Align.CENTER);
			SMALL_TEXT_PAINT.setTypeface(tf);
			SMALL_TEXT_PAINT.setTextSize((float) (H / 7.1));
			SMALL_TEXT_PAINT.setTextAlign(Align.CENTER);
			TEXT_PAINT.setColor(0xFF8ADFFF); /* BLUE COLOR */
			SMALL_TEXT_PAINT.setColor(0xFF8ADFFF);
			MAIN_PAINT.setColor(0xFF8ADFFF);
			// Ring stroke is W/30 by integer division, e.g. 36 px for W=1080; drawHeadClock places
			// its edge circles relative to half of it, W/60.
			MAIN_PAINT.setStrokeWidth((W / 30));

			TEXT_PAINT.setTextSize((W / 5.3f));

			SMALL_TEXT_PAINT.setTextSize((W / 6.8f));
			TUTORIAL_TEXT_PAINT.setTextAlign(Align.CENTER);
			TUTORIAL_TEXT_PAINT.setTextSize((W / 20));
			TUTORIAL_TEXT_PAINT.setColor(Color.WHITE);
			invalidate();
		}
	}

	/**
	 * Shared setup for both constructors; no size is known yet, so it only creates paints and
	 * state and starts the clock, leaving sizing to onSizeChanged.
	 */
	@SuppressLint("NewApi")
	private void onStart() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		editor = pref.edit();
		// Paints are created only when null, so later instances reuse the ones made by the first.
		if (MAIN_PAINT == null) {
			MAIN_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		if (TEXT_PAINT == null) {
			TEXT_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		if (GLOW_PAINT == null) {
			GLOW_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		if (SMALL_TEXT_PAINT == null) {
			SMALL_TEXT_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		if (GLOW_HACK_PAINT == null) {
			GLOW_HACK_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		if (DARK_PAINT == null) {
			DARK_PAINT = new Paint();
		}
		if (TUTORIAL_PAINT == null) {
			TUTORIAL_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		if (TUTORIAL_TEXT_PAINT == null) {
			TUTORIAL_TEXT_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		IS_24H_FORMAT = DateFormat.is24HourFormat(getContext());

		// tutorial check
		if (!pref.getBoolean("daydream_first_run", true)) {
			// Once the first dream has been dismissed the tutorial skips to its last step, so a
			// double tap exits at once.
			TUTORIAL_STEP = 3;
		}

		clockUpdater();
	}

	String actualTime = "";
	String actualTimeAMPM = "";

	/**
	 * Starts a thread that handles the clock
	 */
	private void clockUpdater() {
		// Each pass formats the time, posts a redraw from this background thread, then sleeps
		// until the next minute boundary.
		clockThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					Calendar c = Calendar.getInstance();
					SimpleDateFormat df;
					// The format is re-read every minute here, while onDraw picks its layout from
					// IS_24H_FORMAT, read once in onStart.
					if (DateFormat.is24HourFormat(getContext())) {
						df = new SimpleDateFormat("HH:mm");
					} else {
						df = new SimpleDateFormat("hh:mm");
						SimpleDateFormat dfAmPm = new SimpleDateFormat("a");
						actualTimeAMPM = dfAmPm.format(c.getTime());
					}
					actualTime = df.format(c.getTime());
					postInvalidate();
					try {
						// Milliseconds are ignored: at 10:15:42 this sleeps 60000 - 42000 = 18000
						// ms and wakes near 10:16:00.
						Thread.sleep(60 * 1000 - (c.getTime()).getSeconds()
								* 1000);
					} catch (InterruptedException e) {
						// the view left its window
						return;
					}
				}
			}
		});
		clockThread.start();
	}

	private Thread clockThread;

	/** The dream's window is gone: the clock and the tutorial animation stop. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The interrupt makes the sleep throw, which ends the clock loop; clearing showTutorial
		// ends the tutorial loop after its current frame.
		clockThread.interrupt();
		showTutorial = false;
	}

	private float touchX;
	private float touchY;
	private boolean lastDown;
	private boolean lastUp;

	private int TUTORIAL_STEP = 1;
	float alpha = 0;
	private float tutorialOffset;

	/**
	 * Method which handles doubleGesture to escape current daydream
	 */
	private long firstClick;

	/**
	 * Vertical drags set the overlay darkness alpha and advance tutorial steps 1 and 2; two
	 * releases within 500 ms can end the process.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Start point of the drag; the direction flags reset so the first move of a new
			// gesture is not taken as a reversal.
			touchX = event.getX();
			touchY = event.getY();
			lastDown = false;
			lastUp = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive when the finger has moved up since touchY, negative when it has moved down.
			float diffY = touchY - event.getY();

			// prevent abrupt jerks if switches TO much fast from up to down or down to up
			if (lastDown && -diffY < 0) {
				// On a reversal the reference point moves to the current finger position, making
				// diffY zero, so this event leaves alpha unchanged and the new direction counts
				// from here.
				touchY = event.getY();
				lastDown = false;
				diffY = touchY - event.getY();
			}
			if (lastUp && -diffY > 0) {
				touchY = event.getY();
				lastUp = false;
				diffY = touchY - event.getY();
			}

			// With diffY zero the quotient is infinite and this passes; otherwise it passes while
			// |diffY| is under (H/2)/0.03, e.g. 32000 px for H=1920.
			if (Math.abs(((H / 2) / diffY)) > 0.03) {

				if (-diffY > 0) {
					// Step 1 advances on a downward move made while alpha is above 0.1, and step 2
					// on an upward move made while alpha is below 0.9.
					if (TUTORIAL_STEP == 1 && alpha > 0.1f) {
						TUTORIAL_STEP++;
					}
					lastDown = true;
				}
				if (-diffY < 0) {
					if (TUTORIAL_STEP == 2 && alpha < 0.9f) {
						TUTORIAL_STEP++;
					}
					lastUp = true;
				}
				// Moving down raises alpha and moving up lowers it by the travel over half the
				// height: for H=1920 a 96 px drag down adds 0.1. The value is clamped to 0..0.95,
				// and touchY is reset so each event adds only its own travel.
				alpha -= (diffY) / (H / 2);
				alpha = Math.max(alpha, 0);
				alpha = Math.min(alpha, 0.95f);
				touchY = event.getY();
				invalidate();
			}

			break;
		case MotionEvent.ACTION_UP:
			// firstClick holds the previous release time, so two releases within 500 ms count as a
			// double tap; it exits only at step 3 or later, or while the first-run flag is still
			// true.
			if (System.currentTimeMillis() - firstClick < 500) {
				if (TUTORIAL_STEP > 2 || pref.getBoolean("daydream_first_run", true)) {
					// commit writes synchronously, so the flag is stored before System.exit ends
					// the process.
					editor.putBoolean("daydream_first_run", false).commit();

					// user is now a god :D, exit daydream
					System.exit(0);
				}
			}
			firstClick = System.currentTimeMillis();
			invalidate();
			return false;

		}
		return true;
	}

	private float tutorialClickAnim;
	private Bitmap swipe_up;
	private Bitmap swipe_down;
	private Bitmap single_tap;

	private volatile boolean showTutorial;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// In portrait only the text is drawn because the ring is already in the background bitmap.
		if (!ORIENTATION_LANDSCAPE) {

			if (IS_24H_FORMAT) {
				canvas.drawText(actualTime, W / 2, BIG_RING_Y
						+ (HEAD_RING_RADIUS / 5), TEXT_PAINT);
			} else {
				// 12-hour mode draws each string twice, first with the time paint as a dark stroke
				// for an outline and then filled in blue on top. The time sits higher, at
				// radius/10, to leave room for am/pm below at radius/2.
				TEXT_PAINT.setColor(0xFF15142E);
				TEXT_PAINT.setStyle(Style.STROKE);
				TEXT_PAINT.setStrokeWidth(TEXT_PAINT.getTextSize() / 15);
				canvas.drawText(actualTime, W / 2, BIG_RING_Y
						+ (HEAD_RING_RADIUS / 10), TEXT_PAINT);
				canvas.drawText(actualTimeAMPM.toLowerCase(), W / 2,
						BIG_RING_Y + (HEAD_RING_RADIUS / 2), SMALL_TEXT_PAINT);
				// TEXT_PAINT is static and reused by the next frame and the 24-hour path, so fill
				// and blue are restored here.
				TEXT_PAINT.setStyle(Style.FILL);
				TEXT_PAINT.setColor(0xFF8ADFFF);
				canvas.drawText(actualTime, W / 2, BIG_RING_Y
						+ (HEAD_RING_RADIUS / 10), TEXT_PAINT);
				canvas.drawText(actualTimeAMPM.toLowerCase(), W / 2,
						BIG_RING_Y + (HEAD_RING_RADIUS / 2), SMALL_TEXT_PAINT);
			}
		} else {
			drawHeadClock(canvas);
			if (IS_24H_FORMAT) {
				canvas.drawText(actualTime, W / 2, BIG_RING_Y
						+ (HEAD_RING_RADIUS / 5), TEXT_PAINT);
			} else {
				TEXT_PAINT.setColor(0xFF15142E);
				TEXT_PAINT.setStyle(Style.STROKE);
				TEXT_PAINT.setStrokeWidth(TEXT_PAINT.getTextSize() / 15);
				canvas.drawText(actualTime, W / 2, BIG_RING_Y
						+ (HEAD_RING_RADIUS / 10), TEXT_PAINT);
				canvas.drawText(actualTimeAMPM.toLowerCase(), W / 2,
						BIG_RING_Y + (HEAD_RING_RADIUS / 2), SMALL_TEXT_PAINT);
				TEXT_PAINT.setStyle(Style.FILL);
				TEXT_PAINT.setColor(0xFF8ADFFF);
				canvas.drawText(actualTime, W / 2, BIG_RING_Y
						+ (HEAD_RING_RADIUS / 10), TEXT_PAINT);
				canvas.drawText(actualTimeAMPM.toLowerCase(), W / 2,
						BIG_RING_Y + (HEAD_RING_RADIUS / 2), SMALL_TEXT_PAINT);
			}

		}
		if (alpha > 0) {
			// alpha 0.95 gives 242 of 255, so the clock stays faintly visible at its darkest.
			DARK_PAINT.setAlpha((int) (255 * alpha));
			canvas.drawRect(0, 0, W, H, DARK_PAINT);
		}
		if (showTutorial) {
			// The icons load on a background thread, and the tutorial is not drawn until
			// swipe_down is set.
			if (swipe_down == null) {
				return;
			}
			// The icon fades from opaque to clear while it slides down by up to a fifth of the
			// short side. For portrait W=1080 the icon is 360 px, starts 108 px above the vertical
			// centre and moves down 216 px.
			TUTORIAL_PAINT.setAlpha((int) (255 * (1 - tutorialOffset)));
			int offset = (int) (W / 5 * tutorialOffset);
			int size = W / 3;
			int minus = (W / 5) / 2;
			int textFromTop = W / 5;
			if (ORIENTATION_LANDSCAPE) {
				offset = (int) (H / 5 * tutorialOffset);
				size = H / 3;
				minus = (H / 5) / 2;
				textFromTop = H / 12;
			}
			if (TUTORIAL_STEP == 1) {
				canvas.drawBitmap(swipe_down, null, new Rect(0 + (W / 12), H
						/ 2 - minus + offset, 0 + (W / 12) + size, H / 2
						- minus + offset + size), TUTORIAL_PAINT);
				canvas.drawText(getResources()
						.getString(R.string.day_dream_step1), W / 2,
						(textFromTop), TUTORIAL_TEXT_PAINT);
			}
			if (TUTORIAL_STEP == 2) {
				canvas.drawBitmap(swipe_up, null, new Rect(0 + (W / 12), H / 2
						- minus + offset, 0 + (W / 12) + size, H / 2 - minus
						+ offset + size), TUTORIAL_PAINT);
				canvas.drawText(getResources()
						.getString(R.string.day_dream_step2), W / 2,
						textFromTop, TUTORIAL_TEXT_PAINT);
			}
			if (TUTORIAL_STEP == 3) {
				// The tap icon moves only a tenth as far, e.g. at most 21 px, which gives a small
				// bounce.
				offset /= 10;
				canvas.drawBitmap(single_tap, null, new Rect(0 + (W / 12), H
						/ 2 - minus + offset, 0 + (W / 12) + size, H / 2
						- minus + size + offset), TUTORIAL_PAINT);
				canvas.drawText(getResources()
						.getString(R.string.day_dream_step3), W / 2,
						textFromTop, TUTORIAL_TEXT_PAINT);
			}

		}

	}

	/**
	 * Draws the glow first, then the main blue stroke, then two thin dark circles hugging the
	 * stroke's edges.
	 */
	private void drawHeadClock(Canvas canvas) {
		if (!ORIENTATION_LANDSCAPE) {
			drawGlowRing(canvas, W / 10);
			canvas.drawCircle(W / 2, BIG_RING_Y, HEAD_RING_RADIUS, MAIN_PAINT);
			GLOW_HACK_PAINT.setStyle(Style.STROKE);
			GLOW_HACK_PAINT.setColor(0xFF07084E);
			// For W=1080, W/60=18 and h=4, so dark circles 4 px wide sit at radius ±22, just
			// beyond the 36 px stroke that spans radius ±18.
			int h = (W / 60) / 4;
			GLOW_HACK_PAINT.setStrokeWidth(h);
			canvas.drawCircle(W / 2, BIG_RING_Y, HEAD_RING_RADIUS + (W / 60)
					+ h, GLOW_HACK_PAINT);
			canvas.drawCircle(W / 2, BIG_RING_Y, HEAD_RING_RADIUS - (W / 60)
					- h, GLOW_HACK_PAINT);
		} else {
			drawGlowRing(canvas, H / 10);
			canvas.drawCircle(W / 2, BIG_RING_Y, HEAD_RING_RADIUS, MAIN_PAINT);
			GLOW_HACK_PAINT.setStyle(Style.STROKE);
			GLOW_HACK_PAINT.setColor(0xFF07084E);
			int h = (int) ((H / 60) / 4f);
			GLOW_HACK_PAINT.setStrokeWidth(h);

			canvas.drawCircle(W / 2, BIG_RING_Y, HEAD_RING_RADIUS + (H / 60)
					+ h, GLOW_HACK_PAINT);
			canvas.drawCircle(W / 2, BIG_RING_Y, HEAD_RING_RADIUS - (H / 60)
					- h, GLOW_HACK_PAINT);
		}

	}

	/**
	 * Method used to draw a glow around clock face
	 * 
	 * @param canvas
	 * @param strong
	 */
	private void drawGlowRing(Canvas canvas, float strong) {
		GLOW_HACK_PAINT.setStrokeWidth(1);
		GLOW_HACK_PAINT.setColor(0xFF9053FF);
		GLOW_HACK_PAINT.setStyle(Style.STROKE);
		// Draws strong one-pixel circles on each side, outward from the ring's radius and inward
		// from the stroke's inner edge, which lies W/60 or H/60 inside it.
		for (int i = 0; i < strong; i++) {
			// Set after setColor, which resets alpha to opaque; alpha falls linearly from 40 at
			// i=0 toward 0, e.g. 20 halfway through the loop.
			GLOW_HACK_PAINT.setAlpha((int) (40 * (1 - (i / strong))));
			if (!ORIENTATION_LANDSCAPE) {
				canvas.drawCircle(W / 2, BIG_RING_Y, HEAD_RING_RADIUS + i,
						GLOW_HACK_PAINT);
				canvas.drawCircle(W / 2, BIG_RING_Y, HEAD_RING_RADIUS - i
						- (W / 60), GLOW_HACK_PAINT);
			} else {
				canvas.drawCircle(W / 2, BIG_RING_Y, HEAD_RING_RADIUS + i,
						GLOW_HACK_PAINT);
				canvas.drawCircle(W / 2, BIG_RING_Y, HEAD_RING_RADIUS - i
						- (H / 60), GLOW_HACK_PAINT);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stored in the static fields shared by all instances and used by every later draw.
		W = w;
		H = h;
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ORIENTATION_LANDSCAPE = true;
		} else {
			ORIENTATION_LANDSCAPE = false;
		}

		if (ORIENTATION_LANDSCAPE) {
			// The radius is half the short side less a margin, 1/7 of it on wide screens and 1/6
			// on squarer ones; for example 1920x1080 has a ratio of 1.78, giving 540 - 154 = 386.
			if ((float) W / H > 1.4f) {
				HEAD_RING_RADIUS = (H / 2) - (H / 7);
			} else {
				HEAD_RING_RADIUS = (H / 2) - (H / 6);
			}

			BIG_RING_Y = H / 2;
			initPainter();

			// prepare background
			Bitmap blankImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_land).copy(Bitmap.Config.ARGB_8888, true);
			// The landscape background is only stretched to W by H, with no ring drawn into it, so
			// onDraw draws the ring.
			Bitmap bg = Bitmap.createScaledBitmap(blankImage, W, H, false);

			@SuppressWarnings("unused")
			Canvas canvasBg = new Canvas(bg);
			blankImage.recycle();

			// set big bitmap as new drawable
			clockDrawableLand = new BitmapDrawable(getResources(), bg);
			if (Build.VERSION.SDK_INT < 16) {
				setBackgroundDrawable(clockDrawableLand);
			} else {
				setBackground(clockDrawableLand);
			}
			invalidate();

		} else {
			// figure out how much space is left for mid circle
			// if looks not like a circle > use more aggressive method to reduce
			// big circle
			if ((float) H / W > 1.4f) {
				HEAD_RING_RADIUS = (W / 2) - (W / 7);
			} else {

				HEAD_RING_RADIUS = (W / 2) - (W / 6);
			}
			// Decodes at half size in each dimension, without density scaling and mutable where
			// the platform supports it, before stretching the bitmap to the view size.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false; // to do not rescale this
										// image
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = 2;
			if (Build.VERSION.SDK_INT > 10) {
				options.inMutable = true;
			}

			BIG_RING_Y = H / 2;
			initPainter();
			bg = null;
			// prepare background
			Bitmap blankImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg, options);
			if (!blankImage.isMutable()) {
				blankImage = blankImage.copy(Bitmap.Config.ARGB_8888, true);
			}
			int width = blankImage.getWidth();
			int height = blankImage.getHeight();
			float scaleWidth = ((float) W) / width;
			float scaleHeight = ((float) H) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			try {
				bg = Bitmap.createBitmap(blankImage, 0, 0, width, height,
						matrix, false);
			} catch (OutOfMemoryError e1) {
				// If scaling runs out of memory the source is freed and a blank W by H bitmap
				// replaces it, so the ring still draws on an empty background.
				blankImage.recycle();
				bg = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
			}
			// This check skips a second recycle when the out-of-memory path has already freed the
			// source.
			if (!blankImage.isRecycled()) {
				blankImage.recycle();
			}
			// and paint THE ring
			Canvas canvasBg = new Canvas(bg);

			// The portrait ring is painted once into the background here rather than on every
			// frame.
			drawHeadClock(canvasBg);

			// set big bitmap as new drawable
			clockDrawable = new BitmapDrawable(getResources(), bg);
			((BitmapDrawable) clockDrawable).setFilterBitmap(true);
			if (Build.VERSION.SDK_INT < 16) {
				setBackgroundDrawable(clockDrawable);
			} else {
				setBackground(clockDrawable);
			}
			invalidate();
		}
		// The tutorial flag is re-read on every size change.
		showTutorial = pref.getBoolean("daydream_first_run", true);
		if (showTutorial) {
			// Each icon is decoded and scaled to a W/3 square off the UI thread, but only while it
			// is still null; onDraw stretches it to its own rect. The animation starts after all
			// three are loaded.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// prepare swipe up icon
					if (swipe_up == null) {

						swipe_up = BitmapFactory.decodeResource(getResources(),
								R.drawable.swipe_up).copy(
								Bitmap.Config.ARGB_8888, true);
						swipe_up = Bitmap.createScaledBitmap(swipe_up, W / 3,
								W / 3, false);
					}

					// prepare swipeDown
					if (swipe_down == null) {

						swipe_down = BitmapFactory.decodeResource(
								getResources(), R.drawable.swipe_down).copy(
								Bitmap.Config.ARGB_8888, true);
						swipe_down = Bitmap.createScaledBitmap(swipe_down,
								W / 3, W / 3, false);
					}

					// prepare singleTap icon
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
		}
	}
}
