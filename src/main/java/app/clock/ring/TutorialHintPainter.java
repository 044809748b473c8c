/*
 * Draws three animated tutorial hints, one gesture per method, each pairing a cached gesture image
 * with an instruction string loaded at construction. The shared static progress, set through
 * setProgress, drives both the image's vertical offset and its fade, so a caller updates it and
 * then calls the method for the current step. Each image is drawn only when BitmapCache already
 * holds it, while the caption is drawn regardless.
 */
package app.clock.ring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.alarm.ScreenMetrics;
import app.alarm2.BitmapCache;

import com.garmerel.neonalarm.R;

public class TutorialHintPainter{
	private String step1Text;
	private String step2Text;
	private String step3Text;
	/**
	 * Reused across draws; each draw method rewrites its alpha.
	 */
	private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Destination box, rebuilt on every draw call.
	 */
	private final Rect bounds = new Rect();
	/**
	 * Static, so one setProgress value drives every instance. Expected in 0 to 1; values outside
	 * that push the alpha outside 0 to 255.
	 */
	private static float progress;

	public TutorialHintPainter(Context context){
		this.step1Text = context.getResources().getString(R.string.day_dream_step1);
		this.step2Text = context.getResources().getString(R.string.day_dream_step2);
		this.step3Text = context.getResources().getString(R.string.day_dream_step3);

		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.WHITE);

		imagePaint.setDither(true);
		imagePaint.setFilterBitmap(true);
	}

	public static void setProgress(float progress){
		TutorialHintPainter.progress = progress;
	}

	/**
	 * The image starts height/5 below its resting spot and rises while fading: height 1920 at
	 * progress 0.25 gives delta 288 and alpha 191.
	 */
	public void drawSwipeUp(Canvas canvas){
		int delta = (int) ((ScreenMetrics.getHeight()/5)*(1-progress));
		int size = ScreenMetrics.getWidth()/3;
		int offset = ScreenMetrics.getWidth()/10;
		// The box is a width/3 square at x = width/12, its top at mid-height minus width/10 plus
		// delta.
		bounds.set(ScreenMetrics.getWidth()/12, ScreenMetrics.getHeight()/2-offset+delta, ScreenMetrics.getWidth()/12+size, ScreenMetrics.getHeight()/2-offset+delta+size);
		if(BitmapCache.hasBitmap(R.drawable.swipe_up)){
			imagePaint.setAlpha((int) (255 * (1-progress)));
			canvas.save();
			canvas.drawBitmap(BitmapCache.getBitmap(R.drawable.swipe_up), null, bounds, imagePaint);
			canvas.restore();
		}
		// The caption is centred horizontally at y = height/9 with size width/20; this hint shows
		// step2Text.
		textPaint.setTextSize(ScreenMetrics.getWidth()/20);
		canvas.drawText(step2Text, ScreenMetrics.getWidth()/2, ScreenMetrics.getHeight()/9, textPaint);
	}

	public void drawSingleTap(Canvas canvas){
		// Triangle wave: p climbs from 0 to 1 as progress reaches 0.5, then falls back; progress
		// 0.75 gives 1 - 0.25*2 = 0.5.
		float p = progress > 0.5f ? 1-(progress-0.5f)*2 : progress*2;
		int delta = (int) ((ScreenMetrics.getHeight()/5)*(p));
		int size = ScreenMetrics.getWidth()/3;
		int offset = ScreenMetrics.getWidth()/10;
		// Only a tenth of delta is applied, so the tap image moves at most height/50.
		bounds.set(ScreenMetrics.getWidth()/12, ScreenMetrics.getHeight()/2-offset+(delta/10), ScreenMetrics.getWidth()/12+size, ScreenMetrics.getHeight()/2-offset+(delta/10)+size);
		if(BitmapCache.hasBitmap(R.drawable.single_tap)){
			// Alpha is 255 when p is 0 and reaches 0 at progress 0.5, so the image fades out and
			// back in.
			imagePaint.setAlpha((int) (255 * (1-p)));
			canvas.save();
			canvas.drawBitmap(BitmapCache.getBitmap(R.drawable.single_tap), null, bounds, imagePaint);
			canvas.restore();
		}
		textPaint.setTextSize(ScreenMetrics.getWidth()/20);
		canvas.drawText(step3Text, ScreenMetrics.getWidth()/2, ScreenMetrics.getHeight()/9, textPaint);
	}

	public void drawSwipeDown(Canvas canvas){
		// The reverse of drawSwipeUp: delta grows with progress, so the image slides down as it
		// fades; this hint shows step1Text.
		int delta = (int) ((ScreenMetrics.getHeight()/5)*progress);
		int size = ScreenMetrics.getWidth()/3;
		int offset = ScreenMetrics.getWidth()/10;
		bounds.set(ScreenMetrics.getWidth()/12, ScreenMetrics.getHeight()/2-offset+delta, ScreenMetrics.getWidth()/12+size, ScreenMetrics.getHeight()/2-offset+delta+size);
		if(BitmapCache.hasBitmap(R.drawable.swipe_down)){
			imagePaint.setAlpha((int) (255 * (1-progress)));
			canvas.save();
			canvas.drawBitmap(BitmapCache.getBitmap(R.drawable.swipe_down), null, bounds, imagePaint);
			canvas.restore();
		}
		textPaint.setTextSize(ScreenMetrics.getWidth()/20);
		canvas.drawText(step1Text, ScreenMetrics.getWidth()/2, ScreenMetrics.getHeight()/9, textPaint);
	}
}
