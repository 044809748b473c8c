package com.garmerel.neonalarm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * The ringing screen's ring: one alarm's time and colour, with the shake level drawn around it as
 * the part of 100 reached.
 */
public class WakeUpScreen extends NeonRing {
	private float shakeLevel = 0;
	private final Paint shakePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WakeUpScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		shakePaint.setStyle(Paint.Style.STROKE);
		shakePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setShakeLevel(float level) {
		shakeLevel = Math.max(0, Math.min(100, level));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shakeLevel > 0) {
			int w = getWidthView();
			float r = w / 2 - w / 8 + w / 14;
			shakePaint.setStrokeWidth(w / 40);
			shakePaint.setColor(0xFFFFFFFF);
			canvas.drawArc(new RectF(w / 2 - r, w / 2 - r, w / 2 + r, w / 2 + r), 270, 360 * shakeLevel / 100, false, shakePaint);
		}
	}
}
