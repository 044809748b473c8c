/*
 * Draws a confirmation tick: a translucent dark fill over the whole view and a white checkmark
 * stroke whose size and thickness follow the height recorded in onSizeChanged.
 */
package com.garmerel.neonalarm.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ViewConfirmIcon extends View {
	private int W, H;
	public ViewConfirmIcon(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public ViewConfirmIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(0x44000000);
		canvas.drawRect(0, 0, W, H, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFFFFFFFF);		
		// Integer division: a height of 90 gives a 3-pixel stroke.
		mPaint.setStrokeWidth(H/30);

		Path yes = new Path();
		// Three points centred on W/2; for W 200 and H 100 the tick runs (75, 60) to (100, 75) to
		// (140, about 28.6).
		yes.moveTo(W/2 - H/4, H - H/2.5f);
		yes.lineTo(W/2, H - H/4);
		yes.lineTo(W/2 + H/2.5f, H/3.5f);
		canvas.drawPath(yes, mPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		W = w;
		H = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
