/*
 * A row of seven day labels, Monday first, where touching a day toggles its entry in the days
 * array between 0 and 1, redraws, and passes the array to an optional listener. Each day with a
 * value above 0 gets a ring; a value of exactly 1 colours it blue on weekdays or red-orange on the
 * weekend, any other value pale lilac. getDays, setDays and the listener all share the same array
 * object rather than copies, so changes made on either side are seen by the other.
 */
package com.garmerel.neonalarm.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public class ViewDaySelector extends View implements GestureDetector.OnGestureListener{
	/**
	 * Index 0..6 is Monday..Sunday; 1 marks a selected day. Any array passed to setDays needs
	 * seven entries for onDraw.
	 */
	private int W, H, setDays[] = new int[7];
	private GestureDetectorCompat gestureScanner = new GestureDetectorCompat(getContext(), this);
	private OnChangeDays onChangeDaysListener;
	
	public ViewDaySelector(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public ViewDaySelector(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
	    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    textPaint.setTextAlign(Paint.Align.CENTER);
	    textPaint.setTypeface(font);
	    
	    // Radius chosen so seven circles plus gaps fit the width and one circle fits the height; W
	    // 640, H 60 gives min(40, 30) = 30.
	    int R =  Math.min(W/16,H/2);
	    textPaint.setStrokeWidth(R/14);
	    textPaint.setTextSize(R/1.5f);
	    
	    // Paint work days
	    for(int i = 0; i < 5; i++){
	    	if(setDays[i] != 1){
	    		textPaint.setColor(0xFFCDC1FB);
	    	} else {
	    		textPaint.setColor(0xFF8ADFFF);
	    	}
	    	String day = getUltraShortDayName(i);
			textPaint.setStyle(Paint.Style.STROKE);
	    	if(setDays[i] > 0){
	    		// Centre x with integer steps: for R 30 and i 1 it is 30 + 60 + 8 + 2 = 100.
	    		canvas.drawCircle(R + (R*2*i) + (R*2/7)*i + ((i+1)*R/14/2), H/2, R , textPaint);
	    	}
	 		textPaint.setStyle(Paint.Style.FILL);
	 		canvas.drawText(day, R + (R*2*i) + (R*2/7)*i + ((i+1)*R/14/2), H/2 + R/3.5f, textPaint);
	 	}
	    // Paint weekend days
	    for(int i = 5; i < 7; i++){	    	
	    	if(setDays[i] != 1){
	    		textPaint.setColor(0xFFCDC1FB);
	    	} else {
	    		textPaint.setColor(0xFFFF3600);
	    	}
	    	String day = getUltraShortDayName(i);
			textPaint.setStyle(Paint.Style.STROKE);
	    	if(setDays[i] > 0){
	    		// Weekend centres use R/12 in the last term instead of R/14, shifting Saturday and
	    		// Sunday slightly right.
	    		canvas.drawCircle(R + (R*2*i) + (R*2/7)*i + ((i+1)*R/12/2), H/2, R , textPaint);
	    	}
	 		textPaint.setStyle(Paint.Style.FILL);
	 		canvas.drawText(day, R + (R*2*i) + (R*2/7)*i + ((i+1)*R/12/2), H/2 + R/3.5f, textPaint);
	    }
	}
	
	public int[] getDays(){
		return setDays;
	}
	
	public void setDays(int[] days){
		setDays = days;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		H = h;
		W = w;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.gestureScanner.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		int R =  Math.min(W/16,H/2);
		// Each column is 2R + 2R/7 + R/24 wide; for R 30 that is 60 + 8 + 1 = 69, so a touch at x
		// 150 selects index 2, Wednesday.
		int clickDay = (int)Math.floor(e.getX()/(R*2 + (R*2/7) + ((R/12/2))));
		// Touches past the last column are clamped to Sunday; 1 becomes 0 and any other value
		// becomes 1.
		setDays[Math.min(clickDay,6)] = (setDays[Math.min(clickDay,6)] == 1) ? 0 : 1;
		if(onChangeDaysListener != null){
			onChangeDaysListener.changeDays(setDays);
		}
		invalidate();
		// The toggle happens on touch-down, once per press; the other gesture callbacks do
		// nothing.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	public void setOnChangeDaysListener(OnChangeDays listener){
		onChangeDaysListener = listener;
	}
	
    public static interface OnChangeDays {
        public void changeDays(int[] days);
    }
	
	/**
	 * August is month 7 in Calendar's zero-based months, and 1 August 2011 was a Monday, so index
	 * 0 gives Monday; %ta yields the default locale's short weekday name.
	 */
	private static String getUltraShortDayName(int rowDay){
		Calendar c = Calendar.getInstance();
	    c.set(2011, 7, 1, 0, 0, 0);    // set to 1 Aug 2011 00:00:00
	    c.add(Calendar.DAY_OF_MONTH, rowDay);   // offset by the given day index
	    return String.format("%ta", c);
	}
}
