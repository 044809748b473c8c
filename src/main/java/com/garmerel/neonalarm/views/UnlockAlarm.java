/*
 * A slide control for the ringing-alarm screen: the user drags a knob from the center toward a
 * left target to snooze or a right target to turn the alarm off. onTouchEvent accepts a drag only
 * if it starts near the center. isOnCircle keeps the knob within a radius of w/3 and snaps it onto
 * a target near either end. On release, actionUp calls into the hosting WakeUpActivity, and
 * rollBack animates the knob back to the center on a background thread. onDraw draws dashed rings
 * that fade as the knob moves, the two targets once it has moved, and the knob with arrow hints
 * when it rests at the center. Because the context is cast to WakeUpActivity, the view must be
 * hosted by that activity.
 */
package com.garmerel.neonalarm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garmerel.neonalarm.WakeUpActivity;

public class UnlockAlarm extends View
{
    Paint painter;
    Paint textPainter;
    Paint circlePainter;
    
    private int w, h;
	private float touchX;
	private float touchY;
	long touchCount;
	private Context ctx;
    
	public UnlockAlarm(Context context)
	{
		super(context);
		ctx = context;
		init();
	}

	public UnlockAlarm(Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		ctx = context;
		init();
	}

	public UnlockAlarm(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		ctx = context;
		init();
	}

	/**
	 * Sizes every paint from h, so the constructor calls leave them at zero widths until
	 * onSizeChanged runs this again with the real height.
	 */
	private void init()
	{	
	   	circlePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
    	circlePainter.setStrokeWidth(h/50);
    	circlePainter.setStyle(Paint.Style.STROKE);
    	circlePainter.setColor(Color.WHITE);
    	circlePainter.setStrokeCap(Paint.Cap.ROUND);
    	// Dash and gap lengths use integer division of h, e.g. h=800 gives 20 on and 53 off.
    	PathEffect pathEffect1 = new DashPathEffect(new float[] { h/40, h/15}, 0);    
    	circlePainter.setPathEffect(pathEffect1);
    	

    	textPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
    	textPainter.setTextSize(h/8);
    	textPainter.setColor(Color.WHITE);
    	
    	painter = new Paint(Paint.ANTI_ALIAS_FLAG);
    	painter.setStrokeWidth(h/45);
    	painter.setStyle(Paint.Style.STROKE);
    	painter.setColor(Color.WHITE);
    	
    	touchCount = 0;

	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
    	this.w = w;
    	this.h = h;
    	// The knob starts at the center, which is also the state that shows the arrow hints.
    	touchX = w/2;
    	touchY = h/2;
    	init();
    	invalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{

	    switch (event.getAction()) 
	    {
	    	case MotionEvent.ACTION_MOVE: 
	    	{
	    		isOnCircle(event, w/3);
	    		invalidate();
	    		return true;
	    	}    
	    	
	        case MotionEvent.ACTION_DOWN:
	        {
	       		// A drag is accepted only if it starts within w/10 and h/10 of the center;
	       		// returning false here means the view receives no further events for that gesture.
	       		float diffY = Math.abs(event.getY() - h/2);
	    		float diffX = Math.abs(event.getX() - w/2);
	        	if(diffY>h/10 || diffX> w/10 || event.getX()>w || event.getY()>h || event.getX()<0 || event.getY()<0)
	        	{
	        		return false;
	        	}

	        	touchX = event.getX();
	        	touchY = event.getY();
	            break;
	        }
	        	
	        // The action runs before rollBack, because rollBack moves touchX away from the target
	        // that actionUp tests.
	        case MotionEvent.ACTION_UP:
	        	actionUp(event);
	    		rollBack();
	    		return super.onTouchEvent(event);
	    }
	    
        // Reached only after an accepted ACTION_DOWN, since the other cases return early.
        if(touchX>w || touchY>h || touchX<0 || touchY<0)
        {
        	rollBack();
    		return false;
        }
       
	    return true;
	}
	
	private void actionUp(MotionEvent event)
	{
    	// isOnCircle snaps the knob to exactly w/2 - w/3 or w/2 + w/3, so these tests succeed only
    	// once a target has been reached; e.g. w=700 gives a left limit of 117 and a right limit
    	// of 583.
    	if(touchX<=w/2-w/3)
    	{	
    		((WakeUpActivity)ctx).snooze();
    		((WakeUpActivity)ctx).stopPlay();
    		((WakeUpActivity)ctx).stopVibration();
    		((WakeUpActivity)ctx).showSnooze();
    		((WakeUpActivity)ctx).wakeLockRelease();
    		((WakeUpActivity)ctx).finish();
    	}
    	if(touchX>=w/2+w/3)
    	{

    		((WakeUpActivity)ctx).turnOff();
    		((WakeUpActivity)ctx).finish();
    	}

	}

	private void isOnCircle(MotionEvent event, float radius)
	{

		float x= event.getX();
		float y= event.getY();
		
		float vzdalenostNew=(float)Math.sqrt((w/2-x)*(w/2-x)+(h/2-y)*(h/2-y));
	
		
		// Outside the radius, the touch point is projected onto the circle along the line from the
		// center, then its y is clamped to between h/10 and h - h/10.
		if(vzdalenostNew>radius)
		{
			touchX=(float)(w/2+((x-w/2)/Math.sqrt((w/2-x)*(w/2-x)+(y-h/2)*(y-h/2)))*radius);
			touchY=(float)(h/2+((y-h/2)/Math.sqrt((w/2-x)*(w/2-x)+(y-h/2)*(y-h/2)))*radius);
			if(touchY>h-h/10)
				touchY=h-(h/10);
			else if(touchY<h/10)
				touchY=h/10;
	
		}
		else
		{
			
			touchX = event.getX();
			touchY =event.getY();
		}
		
		// Past w/3.5 from the center, the knob snaps onto the target center at the same height as
		// the middle of the view; e.g. w=700 snaps once x is beyond 550, landing on 583.
		if (touchX > w/2 + (w/3.5))
		{
			touchX = w/2+(w/3);
			touchY=h/2;
		}
		else if (touchX < w/2 - (w/3.5))
		{
			touchX = w/2-(w/3);
			touchY=h/2;
		}	
	}
	
	private void rollBack()
	{
		new Thread(new Runnable(){
			@Override
			public void run()
			{
				// Each of 30 steps moves the knob 1/30 of its remaining distance toward the center
				// and waits about 5 ms; e.g. an offset of 100 becomes about 96.7 after one step.
				for (int i=0; i<30; i++)
				{
					if (touchX>w/2)
						touchX = touchX - Math.abs(touchX-w/2)/30;
						else 
							touchX = touchX + Math.abs(touchX-w/2)/30;
	
						if (touchY>h/2)
							touchY = touchY - Math.abs(touchY-h/2)/30;
						else 
							touchY = touchY + Math.abs(touchY-h/2)/30;
					
						postInvalidate();
					
						try 
						{
							synchronized (this) {
							wait(5);
							}
						} catch(InterruptedException e) {}
				}

					
					// The 30 steps leave part of the offset, so the last step sets the exact
					// center, which drawCenterCircle needs to show its arrows.
					touchX=w/2;
					touchY=h/2;
					postInvalidate();
				}
		}).start();
	}
	
	
	private void drawCicle(Canvas canvas)
	{
		float diffY = Math.abs(touchY - h/2);
		float diffX = Math.abs(touchX - w/2);	  

		float maxDiff = Math.max(diffY, diffX);
		
		// prec is the knob's larger offset as a fraction of half the width; ring alpha is 80*(1 -
		// 1.25*prec), reaching 0 at prec 0.8.
		float prec = maxDiff/(w/2);
		
		float alpha = 80;
		alpha = (float) (alpha - alpha*prec * 1.25);
		float radius = h/7;
		for(float i=1.4f; i<5; i=(float) (i+0.45))
		{
			// Outer rings are fainter; e.g. with the knob at the center, the first ring (i=1.4)
			// gets about 61.
			double alphaTmp = alpha/((i*i)/1.5);
			circlePainter.setAlpha((int)(alphaTmp));
			canvas.drawCircle(w / 2, h / 2, radius * i, circlePainter);
		}

		// The targets appear only after the knob leaves a small zone around the center.
		if(diffY>h/20 || diffX>w/35)
		{
			Paint linePaint = new Paint();
			linePaint.setStrokeWidth(h/30);
			linePaint.setColor(Color.WHITE);
			linePaint.setStrokeCap(Paint.Cap.ROUND);
			
			// rPerc is 1% of the ring radius h/7, so the icon offsets below scale with the height.
			float rPerc = (float) (radius*0.01);
			float q = w/2 + (w/3);
			
			canvas.drawCircle(q, h/2, h/7, painter);
			// The two crossed lines mark the right-hand target, the one that turns the alarm off.
			canvas.drawLine((q + 40*rPerc), (h/2 - 40*rPerc), (q - 40*rPerc), (h/2 + 40*rPerc), linePaint);
			canvas.drawLine((q - 40*rPerc), (h/2 - 40*rPerc), (q + 40*rPerc), (h/2 + 40*rPerc), linePaint);
			
			q = w/2 - (w/3);

			canvas.drawCircle(q, h/2, h/7, painter);
			linePaint.setTextSize(h/14);
			// Three Z letters of growing size and tilt mark the left-hand target, the one for
			// snoozing; each rotation is undone by restore.
			canvas.drawText("Z", (q - 50*rPerc), (h/2 + 60*rPerc), linePaint);
			
			linePaint.setTextSize(h/10);
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.rotate(-15, (q - 15*rPerc), (h/2 +40*rPerc));
			canvas.drawText("Z", (q - 15*rPerc), (h/2 +40*rPerc), linePaint);
			canvas.restore();
			
			linePaint.setTextSize(h/8);
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.rotate(-23, (q + 20*rPerc), (h/2 +10*rPerc));
			canvas.drawText("Z", (q + 20*rPerc), (h/2 +10*rPerc), linePaint);
			canvas.restore();
		}
	}
	
	private void drawCenterCircle(Canvas canvas, float r)
	{
		
		canvas.drawCircle(touchX, touchY, r, painter);
		
		float rPerc = (float) (r*0.01);
		
		// An exact float match holds after onSizeChanged and at the end of rollBack, since both
		// assign w/2 and h/2.
		if(touchX == w/2 && touchY == h/2)
		{
			
			Paint linePaint = new Paint();
			linePaint.setStrokeWidth(w/50);
			linePaint.setColor(Color.WHITE);
			
			canvas.drawLine((touchX - 25*rPerc),  (touchY - 20*rPerc) ,(touchX + 35*rPerc), (touchY - 20*rPerc), linePaint);
			canvas.drawLine((touchX - 35*rPerc),  (touchY + 20*rPerc) ,(touchX + 25*rPerc), (touchY + 20*rPerc), linePaint);

			Paint triangl = new Paint();
			triangl.setColor(Color.WHITE);

			// The left and right arrowheads sit on the ends of the two lines and point toward the
			// two targets.
			Path mPath = new Path();
			mPath.moveTo((touchX - 35*rPerc), (touchY + 20*rPerc));
			mPath.lineTo((touchX - 35*rPerc), (touchY - 25*rPerc));
			mPath.lineTo((touchX - 65*rPerc), (touchY + 20*rPerc));
			mPath.lineTo((touchX - 35*rPerc), (touchY + 65*rPerc));
			mPath.close();
			
			canvas.drawPath(mPath, triangl);

			Path arrowRPath = new Path();
			arrowRPath.moveTo((touchX + 35*rPerc), (touchY - 20*rPerc));
			arrowRPath.lineTo((touchX + 35*rPerc), (touchY - 65*rPerc));
			arrowRPath.lineTo((touchX + 65*rPerc), (touchY - 20*rPerc));
			arrowRPath.lineTo((touchX + 35*rPerc), (touchY + 45*rPerc));
			arrowRPath.close();
			
			canvas.drawPath(arrowRPath, triangl);
			
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The rings and targets are drawn first so that the knob is painted over them.
		drawCicle(canvas);
		drawCenterCircle(canvas, h/7);

	}
}
