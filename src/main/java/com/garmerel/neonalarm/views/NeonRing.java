/*
 * Draws one alarm as a neon ring with its time inside, reading the alarm's color, glow color, time
 * and on/off state from default shared preferences under keys built from the alarm id.
 * loadSettings fills those fields and init rebuilds every Paint from the current width, so the
 * preferences object must be assigned before init. Paints are only sized once onSizeChanged has
 * supplied a width. changeActiveState flips and stores the on state, then asks AlarmPlaner to
 * reschedule. onDraw fades everything by alpha, which is 1 when active and 0.3 otherwise, unless
 * full opacity has been forced.
 */
package com.garmerel.neonalarm.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.garmerel.neonalarm.R;
import com.garmerel.neonalarm.model.AlarmPlaner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("DrawAllocation")
public class NeonRing extends View
{
	private Paint mainPaint;
    private Paint textPaint;
    private Paint glowPaint;
    private Paint smallTextPaint;
    private int w, h;
    String time = new String();
	String timePrint = new String();
	int active;
	int color;
	int colorBlur;
	/**
	 * When true, onDraw ignores alpha and paints at full opacity.
	 */
	boolean showAlpha100 = false;
	private float alpha = 1.0f;
	int alarmID;
	boolean is24HourFormat;
	boolean am;
	int type;
	SharedPreferences pref;
	
	public NeonRing(Context context)
	{
		super(context);
		is24HourFormat = DateFormat.is24HourFormat(context);
		pref = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		init();
	}
	
	public NeonRing(Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		
		// Load attributes
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NeonRing, 0, 0);
		
		try 
		{
			// The type and the alarm id are both 0 when unset.
			type = a.getInteger(R.styleable.NeonRing_ringType, 0);
			alarmID = a.getInteger(R.styleable.NeonRing_ringAlarmID, 0);
		} finally 
		{
			a.recycle();
		}
		
		is24HourFormat = DateFormat.is24HourFormat(context);
		pref = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		init();
	}
	
	/**
	 * Reloads the preferences for the new id and rebuilds the paints, so the ring shows the other
	 * alarm at once.
	 */
	public void setAlarmID(int id)
	{
		alarmID = id;
		init();
		invalidate();

	}
	
	public void setAlphaTo100()
	{
		showAlpha100 = true;
	}
	
	public void setAlphaToAuto()
	{
		showAlpha100 = false;
	}
	
	private void init()
	{
		loadSettings();
		
		// The glow comes from setShadowLayer on a stroked circle, which is drawn here on a
		// software layer.
		if (Build.VERSION.SDK_INT >= 11)
	        setLayerType(LAYER_TYPE_SOFTWARE, null);
		
		mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// Before the first layout w is 0, so the paints keep their defaults until onSizeChanged
		// calls init again; e.g. w=440 gives stroke 20, shadow radius 31, time text about 86.3 and
		// AM/PM text about 62.
		if (w > 0)
		{		
			mainPaint.setStrokeWidth(w /22);
			mainPaint.setStyle(Paint.Style.STROKE);
			mainPaint.setColor(color);				
			
			glowPaint.setStrokeWidth(w /22);
			glowPaint.setStyle(Paint.Style.STROKE);
			glowPaint.setColor(color);
			glowPaint.setShadowLayer(w / 14, 0, 0, colorBlur);
			textPaint.setTextSize((float) (w/5.1));
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setColor(color);
			
			smallTextPaint.setTextSize((float) (w/7.1));
			smallTextPaint.setTextAlign(Paint.Align.CENTER);
			smallTextPaint.setColor(color);
			invalidate();
		}

	}
	
	/**
	 * Returns the alarm id instead of the View's own id.
	 */
	@Override
	public int getId() 
	{
		return alarmID;
	}
	
	public int getHeightView()
	{
		return h;
	}
	
	public int getWidthView()
	{
		return this.w;
	}
	
	private void loadSettings()
	{		
		// A missing active key reads as 0, so an alarm with no stored state shows as off.
		this.active = pref.getInt("alarm_" + alarmID + "_active", 0);
		this.color = pref.getInt("alarm_" + alarmID + "_color", 0xFF92EDFF);
		this.colorBlur = pref.getInt("alarm_" + alarmID + "_color_blur", 0);
		// A stored glow color of 0 means "unset" and falls back to the main color.
		if (this.colorBlur == 0)
			this.colorBlur = this.color;

		time = pref.getString("alarm_" + alarmID + "_time", "9:00");
		String delims = "[:]+";
		// The stored time is "H:mm"; the minutes are re-padded, so "7:5" prints as "7:05".
		String[] tokens = time.split(delims);
		tokens[1] = pad(Integer.parseInt(tokens[1]));
		
		if(is24HourFormat)
		{
			timePrint = tokens[0] + ":" + tokens[1];
		}
		else
		{
			// Hours 0 to 11 count as AM.
			if(Integer.parseInt(tokens[0])< 12)
				am = true;
			else
				am = false;
			// A lenient "hh" parse followed by a format turns a 24-hour value into a two-digit
			// 12-hour one, e.g. "13" becomes "01" and "0" becomes "12".
			SimpleDateFormat inFormat = new SimpleDateFormat("hh");
			
			Date dt = null;
			
			try 
			{
				dt = inFormat.parse(tokens[0]);
			} catch (ParseException e) 
			{
				e.printStackTrace();
			}
			tokens[0] =  inFormat.format(dt);
			
			timePrint = tokens[0] + ":" + tokens[1];
		}
		
		
		if (active == 1)
			alpha = 1;
		else 
			alpha = 0.3f;

	}
	
	public void setAlphaRing(float a)
	{
		this.alpha = a;
		invalidate();
	}
	
	public float getAlphaRing()
	{
		return alpha;
	}
	
	public void changeActiveState()
	{
		// Toggles between 0 and 1.
		active = (active + 1) % 2;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("alarm_"+alarmID+"_active", active);
		// commit writes synchronously, so the stored state is already updated when planAll runs.
		editor.commit();
		
		// The time-left toast appears only when the alarm has just been switched on.
		if(active == 1)
			showDiff();
		
	    AlarmPlaner ap = new AlarmPlaner(getContext().getApplicationContext());
	    ap.planAll();
	}
	
	public void showDiff()
	{
		// leftTime holds days, hours and minutes in that order.
		int[] leftTime = AlarmPlaner.notificationLeftTime(this.getContext(), alarmID);
		
		String notificationString = getContext().getResources().getString(R.string.left_start);
		
		// Days and hours are left out when they are zero, but minutes are always added; e.g.
		// [0,2,5] gives the start text, the hours phrase, the minutes phrase, then the end text.
		if(leftTime[0]>0)
			notificationString += " " + getContext().getResources().getQuantityString(R.plurals.left_day, leftTime[0], leftTime[0]);
		
		if(leftTime[1]>0)
			notificationString += " " + getContext().getResources().getQuantityString(R.plurals.left_hour, leftTime[1], leftTime[1]);
		
		notificationString += " " + getContext().getResources().getQuantityString(R.plurals.left_min, leftTime[2], leftTime[2]);
		
		notificationString += " " + getContext().getResources().getString(R.string.left_end);
    	
		Toast.makeText(getContext(), notificationString , Toast.LENGTH_SHORT).show();
	}
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        this.w = w;
        this.h = h;
        // init also reloads settings and rebuilds the paints at the new width.
        init();
        super.onSizeChanged(w, h, oldw, oldh);
    }
	
    public void callInvalidate()
    {
    	invalidate();
    }
    
    public boolean isActivate()
    {
    	return active == 1 ? true : false;
    }
    
    public void resume()
    {
    	loadSettings();
    	init();
    }
    
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (!showAlpha100)
		{
			// The glow is capped at 130 of 255, so it stays fainter than the stroke; an inactive
			// ring (0.3) gets 76 for the stroke and text and 39 for the glow.
			mainPaint.setAlpha((int) (alpha * 255));
			textPaint.setAlpha((int) (alpha * 255));
			smallTextPaint.setAlpha((int) (alpha * 255));
			glowPaint.setAlpha((int) (alpha * 130));
		}
		else 
		{
			mainPaint.setAlpha(255);
			textPaint.setAlpha(255);
			smallTextPaint.setAlpha(255);
			glowPaint.setAlpha(130);
		}
		
		// Every position is derived from the width alone, which puts the ring's center at (w/2,
		// w/2).
		if(is24HourFormat)
		{
			canvas.drawText(timePrint, w / 2, (float) (w / 1.7), textPaint);
		}
		else
		{
			// In 12-hour mode the time sits higher at w/1.9 to leave room for AM/PM at w/1.5.
			canvas.drawText(timePrint, w / 2, (float) (w / 1.9), textPaint);
			if(am)
				canvas.drawText("AM", w / 2, (float) (w / 1.5), smallTextPaint);
			else
				canvas.drawText("PM", w / 2, (float) (w / 1.5), smallTextPaint);
		}
		
		// The radius is w/2 - w/8, e.g. 150 for w=400; the glow is drawn first so the sharp stroke
		// sits on top of it.
		canvas.drawCircle(w / 2, w / 2, w / 2 - w / 8, glowPaint);
		canvas.drawCircle(w / 2, w / 2, w / 2 - w / 8, mainPaint);
	}
	
	private static String pad(int c)
	{
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
}
