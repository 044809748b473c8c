/*
 * Draws a vertical stack of three circles from the bottom up, the first `level` green and the rest
 * lilac, with radius and spacing taken from the view height.
 */
package com.garmerel.neonalarm.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewDifficileLevel extends View {
	private int W, H, level;
	public ViewDifficileLevel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public ViewDifficileLevel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setLevel(int level){
		this.level = level;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// circle radius and spacing
		int R = H/8;
		// For H 160: R 20 and gap 10, giving centres at y 140, 90 and 40.
		int D = (H/8)/2;
		for(int i = 0; i < level; i++){
			mPaint.setColor(0xFF53BB64);
			canvas.drawCircle(W/2, H - R - (i*2*R) - (i*D), R, mPaint);
		}
		// Level 0 draws three lilac circles; level 3 or more draws none here.
		for(int i = level; i <= 2; i++){
			mPaint.setColor(0xFFA794F7);
			canvas.drawCircle(W/2, H - R - (i*2*R) - (i*D), R, mPaint);
		}
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		W = w;
		H = h;		
		// Redraws only when the size actually changed.
		if(w != oldw || h != oldh){
			invalidate();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
