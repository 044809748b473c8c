package com.garmerel.neonalarm.views;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import com.garmerel.neonalarm.model.AlarmPlaner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class MainScreen extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
	private static Paint ACTUAL_TIME_PAINT;
	private static Alarm[] ALARMS;
	private static Paint EDIT_BLICKER_PAINT;
	private static Paint EDIT_ICON_PAINT;
	private static Paint EDIT_ICON_TEXT_PAINT;
	private static Paint EDIT_SLIDER_PAINT;
	private static Paint GLOW_PAINT;
	private static boolean IS_24H_FORMAT;
	private static Paint MAIN_PAINT;
	private static Paint SMALL_TEXT_PAINT;
	private static Paint SMALL_TICK_PAINT;
	private static Paint TEXT_PAINT;
	private static Paint TUTORIAL_BITMAP;
	private static Paint TUTORIAL_TEXT_PAINT;
	private static int W;
	private Typeface TFrobotoMedium;
	private Typeface TFrobotoRegular;
	private int alarmCount;
	private AlarmPlaner alarmPlaner;
	private boolean animateDo = false;
	private boolean TUTORIAL = true;
	private int TUTIRIAL_STEP = 1;
	private SharedPreferences.Editor editor;
	private int showEditID = -1;
	private String editTimeAMPM = "AM";
	private boolean LOCK_TOP_RING = false;
	private float[] offsetRing = new float[] {100,100,100};
	private boolean smallRingClickShow = false;
	private float smallRingClickAlpha = 0.0F;
	private int smallRingClickID = -1;
	private boolean snallRingClickAnimeRun = false;
	private float[] clickScale = {1F,1F,1F};
	private int smallRingDeleteAngle = 0;
	private boolean smallRingDeleteEnd = true;
	private boolean smallRingDeleteShakeRun = false;
	private int nightModeTextAlpha = 0;
	private int nightModeTextX = 0;
	private int nightModeTextType = 1;
	private boolean nightModeDrawText = false;

	/**
	 * Runs on its own thread and repaints through postInvalidate. Steps 1–200 slide the text from
	 * one edge to the centre while alpha rises to 255. Step 201 holds it at the centre for 260 ms.
	 * Steps 202–401 fade it out and, unless who is set, slide it on to the far edge.
	 */
	private void NightModeTextOffAnime(final boolean always_pohled, final boolean who) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Stops a second call from starting while one is already running; the flag is
				// cleared only at the end.
				if(!nightModeDrawText)
				{
					nightModeDrawText = true;
					nightModeTextX = 0;
					nightModeTextType = 2;
					for(int ii = 1; ii < 402; ii++)
					{
						if(ii < 201)
						{
							if(always_pohled) {
								// With W = 1080 and ii = 100, this gives X = 270; at ii = 200 it
								// reaches 540, the centre.
								nightModeTextX = (int) ((W / 2) * ii / 200.0F);
							} else {
								nightModeTextX = (int) (W - ((W / 2) * ii / 200.0F));
							}
							nightModeTextAlpha = (int) (255 * ((ii) / 200.0F));

							postInvalidate();
							try {
								Thread.sleep(2);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
						else if(ii == 201)
						{
							nightModeTextX = (int) (W / 2);
							postInvalidate();
							try {
								Thread.sleep(260);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else
						{
							if(!who) {
								if (always_pohled) {
									// At ii = 202 this is about W/2, so the slide goes on from the
									// centre; at ii = 401 with W = 1080 it is 1082.
									nightModeTextX = (int) ((W * ii) / 400.0F);
								} else {
									nightModeTextX = (int) (W - ((W * ii) / 400.0F));
								}
							}
							nightModeTextAlpha = (int) (255 - (255 * ((ii-201) / 200.0F)));

							postInvalidate();
							try {
								// Waits 1 ms plus 300000 ns, about 1.3 ms per frame.
								Thread.sleep(1,300000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}

					}

					// Type, alpha and the flag are put back so the next call starts from a clean
					// state.
					nightModeTextType = 1;
					nightModeTextAlpha = 0;
					nightModeDrawText = false;
					postInvalidate();
				}
			}
		});
		t.start();
	}

	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private void nightModeON()
	{
		((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		((Activity)getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((Activity)getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void activateBubleAnime(final int mod) {
		Thread t = new Thread(new Runnable() {
			@Override
			synchronized
			public void run() {

				// Reaching tutorial step 7 ends the tutorial and stores that choice at once with
				// commit.
				if(TUTIRIAL_STEP == 7)
				{
					TUTORIAL = false;
					TUTIRIAL_STEP = 0;
					editor.putBoolean("tutorial", false);
					editor.commit();
				} // end tutorial

				try {
					Thread.sleep(100);
				} catch (InterruptedException e3) {
					e3.printStackTrace();
				}

				playClick();

				float pup = offsetRing[mod];
				for (int i = 0; i < 51; i++) {
					// Over 51 frames the scale grows to 1 + (50/51)/6, about 1.163. With offset
					// 100, the ring moves in to about 83.7.
					clickScale[mod] = 1f + (((float) i / 51f) / 6f);
					offsetRing[mod] = pup - ((100f * ((float) i / 51f)) / 6f);
					postInvalidate();
					try {
						// The frame delay follows the scale, so (long)(1.16 * 2) gives 2 ms for
						// every frame.
						Thread.sleep((long) (clickScale[mod] * 2));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				float pupScale = clickScale[mod];
				float pupOff = offsetRing[mod];
				for (int i = 0; i < 51; i++) {
					clickScale[mod] = pupScale - (((float) i / 51f) / 6f);
					offsetRing[mod] = pupOff + ((100f * ((float) i / 51f)) / 6f);
					postInvalidate();
					try {
						Thread.sleep((long) (clickScale[mod] * 2));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Sets the exact starting values so float drift from the two loops does not build
				// up between clicks.
				offsetRing[mod] = pup;
				clickScale[mod] = 1;

				postInvalidate();
				// Clearing these flags last keeps the ring locked until the animation has fully
				// finished.
				animateDo = false;
				LOCK_TOP_RING = false;

			}
		});

		t.start();
	}
	private void clickTopRingAnime(final int id) {
		Thread t = new Thread(new Runnable() {
			@Override
			public final void run() {

				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(!snallRingClickAnimeRun) {
					snallRingClickAnimeRun = true;
					smallRingClickID = id;

					smallRingClickAlpha = 0;
					smallRingClickShow = true;

					for(int i = 0; i < 82; i++) {

						if(i < 41)
						{
							// Alpha rises from 0 to 0.40 over i = 0..40.
							smallRingClickAlpha = i / (float)100;
						} else if(i == 41) {

							try {
								Thread.sleep(40);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							// At i = 42 this gives 0.39 and at i = 81 it gives 0, so the fade-out
							// mirrors the fade-in.
							smallRingClickAlpha = 0.81F - (i / (float)100);
						}


						postInvalidate();
						try {
							Thread.sleep(4);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					smallRingClickShow = false;
					postInvalidate();
					try {
						// The 100 ms pause after hiding holds off the next click animation before
						// the guard flag clears.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					snallRingClickAnimeRun = false;
				}
			}
		});

		t.start();
	}
	private void showUpClockAnime() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {


			}
		});

		t.start();
	}

	private void deleteShakeAnime() {

		Thread t = new Thread(new Runnable() {
			@Override
			public final void run() {

				if(!smallRingDeleteShakeRun) {

					smallRingDeleteShakeRun = true;

					smallRingDeleteEnd = false;
					boolean whor = true;
					// swing the angle between -5 and 5 until the delete ends
					for(int z = 0; !smallRingDeleteEnd; ) {

						// z starts at 0 and climbs first, so the first swing is 0 to 5. After
						// that, one full cycle takes 20 steps, about 200 ms.
						if(z == 5)
						{
							whor = false;
						}

						if(z == -5)
						{
							whor = true;
						}

						smallRingDeleteAngle = z;

						if(whor)
						{
							z++;
						} else {
							z--;
						}

						postInvalidate();

						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}


					smallRingDeleteAngle = 0;
					postInvalidate();
					smallRingDeleteShakeRun = false;

				}
			}
		});

		t.start();

	}

	private void deleteAlarm(int id) {

		editor.remove("alarm_"+id+"_active");
		editor.remove("alarm_"+id+"_active");
		editor.remove("alarm_"+id+"_color");
		editor.remove("alarm_"+id+"_color_blur");
		editor.remove("alarm_"+id+"_snooze_of");
		editor.remove("alarm_"+id+"_snoozed_of");
		editor.remove("alarm_"+id+"_repeat_day");
		editor.remove("alarm_"+id+"_volume");
		editor.remove("alarm_"+id+"_gentle_of");
		editor.commit();

		alarmPlaner.cancelAlarmID(id);

		List<Alarm> list = new ArrayList<Alarm>(Arrays.asList(ALARMS));
		// This removes every entry equal to ALARMS[id], so id must be a valid index. Later entries
		// move down by one index.
		list.removeAll(Arrays.asList(ALARMS[id]));
		ALARMS  = list.toArray(new Alarm[0]);

		alarmCount--;

	}

	private int editSelectHour;
	private int editSlectMin;

	private void calcTimeForEdit() {

		// A value of -1 means no alarm is being edited.
		if(showEditID != -1) {
			String time = ALARMS[showEditID].time;
			// The stored time must be in the "HH:mm" form.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			Date d = null;
			try {
				d = format.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			editSelectHour = d.getHours();
			editSlectMin = d.getMinutes();

			// editTimeAMPM is updated only in 12-hour mode.
			if (!IS_24H_FORMAT) {
				if (ALARMS[showEditID].am) {
					editTimeAMPM = "AM";
				} else {
					editTimeAMPM = "PM";
				}
			}
		}
	}

	private void initPainter()
	{
		// Sizes scale with W, so nothing is set until W is known. The static paints must already
		// exist.
		if(W > 0) {
			MAIN_PAINT.setStyle(Paint.Style.STROKE);
			GLOW_PAINT.setStyle(Paint.Style.STROKE);
			EDIT_BLICKER_PAINT.setStyle(Paint.Style.STROKE);

			TEXT_PAINT.setTypeface(TFrobotoMedium);
			TEXT_PAINT.setTextSize((float) (W / 4.7));

			TEXT_PAINT.setTextAlign(Paint.Align.CENTER);

			SMALL_TEXT_PAINT.setTypeface(TFrobotoMedium);
			SMALL_TEXT_PAINT.setTextSize((float) (W / 7.1));
			SMALL_TEXT_PAINT.setTextAlign(Paint.Align.CENTER);

			// This uses integer division. With W = 1080 it gives 77, while the text above gets
			// 1080 / 4.7 ≈ 229.8.
			ACTUAL_TIME_PAINT.setTextSize(W / 14);
			ACTUAL_TIME_PAINT.setColor(Color.WHITE);
			ACTUAL_TIME_PAINT.setTextAlign(Paint.Align.CENTER);

			SMALL_TICK_PAINT.setColor(0x8892EDFF);
			SMALL_TICK_PAINT.setStyle(Paint.Style.STROKE);
			SMALL_TICK_PAINT.setStrokeCap(Paint.Cap.ROUND);
			SMALL_TICK_PAINT.setStrokeWidth((float) (W / 100));

			EDIT_SLIDER_PAINT.setStyle(Paint.Style.FILL);

			EDIT_ICON_PAINT.setColor(Color.WHITE);
			EDIT_ICON_PAINT.setStyle(Paint.Style.STROKE);
			EDIT_ICON_PAINT.setStrokeWidth((float) (W / 170));
			EDIT_ICON_PAINT.setStrokeCap(Paint.Cap.ROUND);

			EDIT_ICON_TEXT_PAINT.setColor(Color.WHITE);
			EDIT_ICON_TEXT_PAINT.setTextSize((float) (W / 16));
			EDIT_ICON_TEXT_PAINT.setTextAlign(Paint.Align.CENTER);
			EDIT_ICON_TEXT_PAINT.setTypeface(TFrobotoRegular);

			// A new tutorial paint is made each time this runs.
			TUTORIAL_TEXT_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
			TUTORIAL_TEXT_PAINT.setTextAlign(Paint.Align.CENTER);
			TUTORIAL_TEXT_PAINT.setTextSize((float) (W / 20));
			TUTORIAL_TEXT_PAINT.setColor(Color.WHITE);
			TUTORIAL_BITMAP = new Paint(Paint.DITHER_FLAG);


			invalidate();
		}
	}

}
