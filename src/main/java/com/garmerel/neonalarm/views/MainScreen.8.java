package com.garmerel.neonalarm.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.garmerel.neonalarm.R;
import com.garmerel.neonalarm.model.AlarmPlaner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public final class MainScreen extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener  {

	
    private static int W;
    private static int H;
    
	private static Drawable background;
	private static Bitmap bg;
	
	private boolean nightMode = false;
	private boolean bgIsReady = false;

	private class Alarm{
		public int alarmID;
		public String time;
		public boolean am;
		public int repeat_day;
		public int gentle;
		public int volume;
		public int color;
		public int colorBlur;
		public boolean active;
		public boolean repeat;
		public int snooze_of;
		public int snoozed_of;
		public String song;
		
		Alarm(){
			
		}
		
		/**
		 * Loads one alarm from the "alarm_<id>_" preference keys. The stored time is 24-hour "H:M"
		 * and its minutes may lack a leading zero, so they are re-padded here before display.
		 */
		Alarm(int alarmID){
			this.alarmID = alarmID;
			this.active = (pref.getInt("alarm_"+alarmID+"_active",0) == 1) ? true : false;
			this.color = pref.getInt("alarm_"+alarmID+"_color",-7148033);
			this.colorBlur = pref.getInt("alarm_"+alarmID+"_color_blur",-7148033);
			this.snooze_of = pref.getInt("alarm_"+alarmID+"_snooze_of",10);
			this.snoozed_of = pref.getInt("alarm_"+alarmID+"_snoozed_of",0);
			this.repeat_day = pref.getInt("alarm_"+alarmID+"_repeat_day",0);
			this.volume = pref.getInt("alarm_"+alarmID+"_volume",50);
			this.gentle = pref.getInt("alarm_"+alarmID+"_gentle_of",1);
			this.repeat = (pref.getInt("alarm_"+alarmID+"_repeat",0)==1) ? true : false ;
			
			Uri defRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

			this.song = pref.getString("alarm_"+alarmID+"_song",defRingtone.toString());
			if("".equals(song))   song = defRingtone.toString();

			
			this.time = pref.getString("alarm_"+alarmID+"_time","9:00");
			String delims = "[:]+";
			String[] tokens;
			tokens = (this.time).split(delims);
			tokens[1] = pad(Integer.parseInt(tokens[1]));
			
			if(IS_24H_FORMAT){
				time = tokens[0]+":"+tokens[1];
			}else{
				// In 12-hour mode the "hh" round trip maps 24-hour hours to clock hours, e.g. "14"
				// gives "02" (PM) and "0" gives "12" (AM).
				if(Integer.parseInt(tokens[0])<12) this.am = true; else this.am = false;
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("hh");
	            Date dt = null;
	            				
	            try { dt = dateFormat.parse((tokens[0])); } catch (ParseException e){ e.printStackTrace(); }

	            tokens[0] = dateFormat.format(dt);
				time = tokens[0]+":"+tokens[1];
			}		
		}
		
		public void changeDayRepetation(int day){
			
			// repeat_day is an int whose seven decimal digits are per-day flags. Leading zero
			// flags are lost in the int, so the string is left-padded back to seven digits, e.g.
			// 11 becomes "0000011".
			String currentlyDays = String.valueOf(pref.getInt("alarm_"+alarmID+"_repeat_day", 0));
			int countZero;
			if(currentlyDays.length()<7){
				countZero = 7-currentlyDays.length();				
				for(int i=0;i<countZero;i++){
					currentlyDays = "0"+currentlyDays;
				}
			}			
			String saveDays;
			// Toggles the digit at index day, so day must be 0..6, e.g. day 0 on "1111100" gives
			// "0111100".
			if(currentlyDays.substring(day, day+1).equals("1")){
				saveDays = currentlyDays.substring(0, day) + "0"+ currentlyDays.substring(day+1, 7);
			}else{
				saveDays = currentlyDays.substring(0, day) + "1"+ currentlyDays.substring(day+1, 7);
			}
			Log.w("saveDays", saveDays);
			
			Log.w("alarmID", ""+alarmID);
			repeat_day = Integer.parseInt(saveDays);
			editor.putInt("alarm_"+alarmID+"_repeat_day", Integer.parseInt(saveDays));
			editor.commit();
			// Alarms are only rescheduled when this one is active; otherwise the new days just
			// wait in preferences.
			if(active){
				alarmPlaner.planAll();
			}
		}
		
		public boolean isRepetationOn(){
			return (pref.getInt("alarm_"+alarmID+"_repeat",0)==1) ? true : false ;
		}
		
		public void seRepetation(boolean state){
			this.repeat = state;
			editor.putInt("alarm_"+alarmID+"_repeat", repeat?1:0);
			editor.commit();
		}
		
		/**
		 * Writes the active flag and time, then reschedules all alarms off the UI thread. showDiff
		 * goes through publishProgress so it runs on the UI thread.
		 */
		private final class SaveAlarmTask extends AsyncTask<Void, Void, Void> {
		 	   @Override
		        protected Void doInBackground(Void... params) {
		 		   editor.putInt("alarm_"+alarmID+"_active", active ? 1 : 0);

					if(IS_24H_FORMAT){
						editor.putString("alarm_"+alarmID+"_time", time);
					}else{
						SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
						Date dt = null;
						
						if(am){
							try {  dt = sdf.parse(Alarm.this.time+" AM"); } catch (ParseException e) {  e.printStackTrace(); }
						}else{
							try {  dt = sdf.parse(Alarm.this.time+" PM"); } catch (ParseException e) {  e.printStackTrace(); }
						}	
						// Converts the 12-hour display time back to 24-hour for storage. Minutes
						// are written unpadded, e.g. "07:05" PM is stored as "19:5", which is why
						// the constructor pads them on read. If parsing fails, the old stored time
						// is kept.
						if(dt != null) editor.putString("alarm_"+alarmID+"_time", dt.getHours()+":"+dt.getMinutes());
					}
					editor.commit(); 		 		 		   
		 		   
					alarmPlaner.planAll();
					publishProgress();
					return null;
		 	   }
		 	   @Override
		 	   protected void onProgressUpdate(Void... values) {
		 		   if(active) alarmPlaner.showDiff(alarmID);
		 		   super.onProgressUpdate();
		 	   }
		 	   @Override
		 	   protected void onPostExecute(Void result) {
		 		   super.onPostExecute(result);
			   }
		}
		
		public boolean isDaySet(int day){
			boolean value = false;
			// Returns false whenever repetition is off, even if day digits are set.
			if(isRepetationOn()){
				int repeatDayInt = pref.getInt("alarm_"+alarmID+"_repeat_day",0);
				String repeatDay = String.valueOf(repeatDayInt);
				int countZero;
				if(repeatDay.length()<7){
					countZero = 7-repeatDay.length();				
					for(int i=0;i<countZero;i++){
						repeatDay = "0"+repeatDay;
					}
				}
					
				value = (repeatDay.substring(day, day+1).equals("1")) ? true : false; 
			}
			
			return value;
		}
		
		public void changeState(){
			active = !active;
			save();
			invalidate();
		}	

		public void activeAndSave(){
			active = true;
			activeSome = true;
			invalidate();
			save();
		}
		
		/**
		 * save() only queues the background write. Preferences and the schedule are updated later,
		 * not when this returns.
		 */
		public void save(){
			new SaveAlarmTask().execute();
			invalidate();
		}

		/**
		 * Copies every field under newID and only then switches alarmID, so the alarm's key prefix
		 * changes after the commit.
		 */
		public void saveComplet(int newID){
			editor.putInt("alarm_"+newID+"_active", active ? 1 : 0);
			editor.putInt("alarm_"+newID+"_color", color);
			editor.putInt("alarm_"+newID+"_color_blur", colorBlur);
			// A snooze length of zero or less is stored as 10.
			editor.putInt("alarm_"+newID+"_snooze_of", snooze_of > 0 ? snooze_of : 10);
			editor.putInt("alarm_"+newID+"_snoozed_of", snoozed_of);
			editor.putInt("alarm_"+newID+"_repeat_day", repeat_day);
			editor.putInt("alarm_"+newID+"_repeat", repeat ? 1 : 0);
			editor.putInt("alarm_"+newID+"_volume", volume);
			editor.putInt("alarm_"+newID+"_gentle_of", gentle);

			editor.putString("alarm_"+newID+"_time", time);
			
			Uri defRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if(this.song == null || this.song.equals("")) this.song = defRingtone.toString();
			editor.putString("alarm_"+newID+"_song", this.song);
			editor.commit();
			
			this.alarmID = newID;
		}
	}
	
	private int alarmCount;
	private static Alarm[] ALARMS;
	private AlarmPlaner alarmPlaner;
	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private static boolean IS_24H_FORMAT;
	
	private int swipeRingID;
	private boolean animateDo = false;
	
	private boolean blickTheardRunHour = false;
	private long editBeginTime;
	
	/**
	 * Indexed by swipeRingID, so that id must stay within 0..2.
	 */
	private float[] offsetMoveRing = {0,0,0};
	private boolean addAlarmRingAnimeRun = false;
	private boolean addAlarmShowNew = false;
	private float addAlarmAnime = 0f;
	
	private boolean smallRingDeleteRun = false;
	private float smallRingDeleteScale = 1;
	private float smallRingDeleteLeft = 1;
	private int smallRingDeleteID = 0;
	
	private float nightModeOffset = 0;
	private int nightModeClick = 0;
	private int nightModeAlpha;
	private int nightModeBGoffset = 0;
	
	private float scaleNightModeDot = 1f;
	private boolean nightModeOffAnimeRun = false;
	
	private boolean activeSome = false;
	
	private final class NewAlarmAnime extends AsyncTask<Void, Void, Void> {
	 	   @Override
		   protected void onPreExecute() {
			    // A second start while one is already running is cancelled, so its onPostExecute,
			    // which appends an alarm, is skipped.
			    if(addAlarmRingAnimeRun) cancel(false);
			    
		    	addAlarmRingAnimeRun = true;
	            super.onPreExecute();
	        }
		   
	 	   @Override
	        protected Void doInBackground(Void... params) {
			   // There are 202 steps. Steps 0..100 raise addAlarmAnime from 0 to 1. Step 101 flips
			   // addAlarmShowNew. Steps 102..201 lower it with 2 - i/101, from about 0.99 to about
			   // 0.01.
			   for(int i=0;i<202;i++){
				   if(i<101){
					   addAlarmAnime = (float)i/100;
				   }else{
					   if(i==101){
						   try { Thread.sleep(10); } catch (InterruptedException e) { e.printStackTrace(); }
						   addAlarmShowNew = true;
					   }else{
						   addAlarmAnime = 2f - (float)i/101;
					   }
				   }
				   postInvalidate();
			   	   try { Thread.sleep(2); } catch (InterruptedException e) { e.printStackTrace(); }
			   }
			   return null;
	 	   }
	 	   
	 	   @TargetApi(16)
		   @Override
	 	   protected void onPostExecute(Void result) {
	 		  // Grows the alarm array by one slot for the new alarm. Arrays.copyOf is only
	 		  // available from API 9, so older devices use the local copy.
	 		  if(android.os.Build.VERSION.SDK_INT > 8)  ALARMS = Arrays.copyOf(ALARMS, ALARMS.length + 1);  else  ALARMS =	myArraysCopyOf(ALARMS, ALARMS.length + 1);
	 		  ALARMS[alarmCount] = new Alarm();
	 		  ALARMS[alarmCount].color = -7148033;
	 		  ALARMS[alarmCount].colorBlur = -7148033;
	 		  ALARMS[alarmCount].time = "7:39";
	 		  ALARMS[alarmCount].am = true;
	 		  ALARMS[alarmCount].active = false;
	 		  ALARMS[alarmCount].volume = 70;
	 		  // Each digit is one day flag, so this default sets the first five of seven days.
	 		  ALARMS[alarmCount].repeat_day = 1111100;
	 		  ALARMS[alarmCount].repeat = false;
	 		  ALARMS[alarmCount].snoozed_of = 0;
	 		  ALARMS[alarmCount].gentle = 0;
	 		  ALARMS[alarmCount].snooze_of = 10;
	 		  alarmCount++;
	 		  postInvalidate();

	 		addAlarmRingAnimeRun = false;
	 		addAlarmShowNew = false;
	 		animateDo = true;
	 		offsetMoveRing[swipeRingID] = 0;
			moveRingToCenterAnime(swipeRingID);
			editBeginTime = System.currentTimeMillis();
			calcTimeForEdit();
		 
			if(!blickTheardRunHour){
				blickTheardRunHour = true;
				focusHoursAnime();			
			}
			saveAllAlarms();
			postInvalidate();
			super.onPostExecute(result);
			}
	}
	
	/**
	 * First shrinks the small ring (scale 1 to 0), then slides it (left 1 to 0). The alarm is only
	 * removed in onPostExecute on the UI thread, after both phases.
	 */
	private final class DeleteAlarmAnime extends AsyncTask<Void, Void, Void> {
	 	   @Override
		   protected void onPreExecute() {
			    if(smallRingDeleteRun) cancel(false);
		    	smallRingDeleteRun = true;
		    	smallRingDeleteScale = 1;
	        }
		   
	 	   @Override
	        protected Void doInBackground(Void... params) {
			   int i;
			   for(i=0;i<101;i++){
				   smallRingDeleteScale = 1f - (float)i/100;
				   postInvalidate();
				   try { Thread.sleep(3); } catch (InterruptedException e) { e.printStackTrace(); }
			   }
			   
			   try { Thread.sleep(20); } catch (InterruptedException e) { e.printStackTrace(); }

			   for(i=0;i<101;i++){
				   smallRingDeleteLeft = 1f - (float)i/100;
				   postInvalidate();
				   try { Thread.sleep(2); } catch (InterruptedException e) { e.printStackTrace(); }
			   }
			   
			   return null;
	 	   }
	 	   @Override
	 	   protected void onPostExecute(Void result) {
	 		   smallRingDeleteScale = 1;
	 		   smallRingDeleteLeft = 1;
	 		   smallRingDeleteRun = false;
	 		   deleteAlarm(smallRingDeleteID);
	 		   saveAllAlarms();
			   super.onPostExecute(result);
			}
	}	
	
	/**
	 * Steps 1..70 move the background offset alone. Steps 71..120 also move the night-mode offset.
	 * Steps 121..200 move only that offset. At step 120 the background offset reaches origo -
	 * origo*120/120 = 0.
	 */
	private final class NightModeAnime extends AsyncTask<Void, Void, Void> {
	 	   boolean end = false;
	 	   
	 	   @Override
		   protected void onPreExecute() {
	    		nightModeOffset = 0;
	            nightMode = true;
	            end = false;

	            if(pref.contains("night_mode_alpha")){
	            	// 180 is the alpha used when no value has been stored.
	            	nightModeAlpha = pref.getInt("night_mode_alpha", 180);
	            }else{
	            	nightModeAlpha = 180;
	            }
			   
	            scaleNightModeDot();
	            NightModeTextOnAnime();

	            hideTopAnime(1,0);

	            super.onPreExecute();
	        }
		   
	 	   @Override
	        protected Void doInBackground(Void... params) {
		   
			   int origoBgOffset = nightModeBGoffset;
			   
			   for(int i=1;i<201;i++){
				   if(i<71){
					   nightModeBGoffset = (int) (origoBgOffset - ((float)(origoBgOffset*i)/120f));
				   }else{
					   if(i<121){
						   nightModeBGoffset = (int) (origoBgOffset - ((float)(origoBgOffset*i)/120f));
						   nightModeOffset = (float)i/130f;
					   }else{			   
						   nightModeOffset = (float)i/130f;
					   }
				   }
				   publishProgress();
				   postInvalidate();
				   try { Thread.sleep(2); } catch (InterruptedException e) { e.printStackTrace(); }
			   }
	 	   	   // end is set before the final publishProgress, so nightModeON runs once, on the UI
	 	   	   // thread, after the loop.
	 	   	   end = true;
	 	   	   publishProgress();
	 	   	   postInvalidate();
			   // The loop leaves nightModeOffset at 200/130 ≈ 1.54, so it is clamped back to 1.
			   nightModeOffset = 1f;
			   return null;
	 	   }
	 	   
	 	   @Override
	 	   protected void onProgressUpdate(Void... values) {
	 		   // Shifting the drawable bounds by the offset slides the background horizontally
	 		   // while keeping its W x H size.
	 		   MainScreen.background.setBounds(nightModeBGoffset, 0,W + nightModeBGoffset, H);

	 		   if(end) nightModeON();
	 		   super.onProgressUpdate(values);
	 	   }
	}	
	
	private final class NightModeSwipeOffAnime extends AsyncTask<Void, Void, Void> {
	 	   @Override
	        protected Void doInBackground(Void... params) {
			   for(int i=1;i<101;i++){
				   nightModeOffset = 1.0f-(float)i/100f;
				   postInvalidate();
				   try { Thread.sleep(2); } catch (InterruptedException e) { e.printStackTrace(); }
			   }
			   postInvalidate();
		 	   publishProgress();
			   return null;
	 	   }
	 	   
		   /**
		    * Window flags are changed in onProgressUpdate because it runs on the UI thread, after
		    * the offset has reached 0.
		    */
		   @Override	 	   
		   protected void onProgressUpdate(Void... values) {
			   ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			   ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			   ((Activity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				
			   
			   super.onProgressUpdate(values);
		   }
	 	   @Override
	 	   protected void onPostExecute(Void result) {
	 		   nightMode = false;
	 		   animateDo = true;
	 		   showTopAnime(1);
	 		   nightModeClick = 0;
	 		   nightModeOffAnimeRun = false;
			   super.onPostExecute(result);
			}
	}
	
	private final class NightModeTapOffAnime extends AsyncTask<Void, Void, Void> {
	 	   @Override
	        protected Void doInBackground(Void... params) {
			   // Lowers the alpha by one per millisecond, so the default 180 fades out in about
			   // 180 steps.
			   for(int i=nightModeAlpha;i>0;i--){
				   nightModeAlpha--;
				   postInvalidate();
				   try { Thread.sleep(1); } catch (InterruptedException e) { e.printStackTrace(); }
			   }
			   postInvalidate();
		 	   publishProgress();
			   return null;
	 	   }
	 	   
		   @Override	 	   
		   protected void onProgressUpdate(Void... values) {
			   ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			   ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			   ((Activity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				
			   
			   super.onProgressUpdate(values);
		   }
	 	   @Override
	 	   protected void onPostExecute(Void result) {
	 		   nightMode = false;
	 		   animateDo = true;
	 		   showTopAnime(1);
	 		   nightModeClick = 0;
	 		   nightModeOffAnimeRun = false;
			   super.onPostExecute(result);
			}
	}
	
	private final class NightModeAnimeRollBack extends AsyncTask<Void, Void, Void> {
	 	   @Override
	        protected Void doInBackground(Void... params) {
		   
			   int currOffset = nightModeBGoffset;
			   // Eases the background offset back to 0 over 100 steps, starting from wherever it
			   // currently is.
			   for(int i=0;i<101;i++){
				   nightModeBGoffset = (int) (currOffset - ((float)(currOffset*i)/100f));
				   publishProgress();
				   postInvalidate();
				   try { Thread.sleep(1); } catch (InterruptedException e) { e.printStackTrace(); }
			   }
	 	   
			   return null;
	 	   }
	 	   
	 	   @Override
	 	   protected void onProgressUpdate(Void... values) {
	 		   MainScreen.background.setBounds(nightModeBGoffset, 0,W + nightModeBGoffset, H);
	 		   super.onProgressUpdate(values);
	 	   }
	 	   @Override
	 	   protected void onPostExecute(Void result) {
	 		   
			   super.onPostExecute(result);
			}
	}	
	
	private class MakeBackground extends AsyncTask<Void, Void, Void> {
	 	   @SuppressLint("NewApi") 
		   @Override
	        protected synchronized Void doInBackground(Void... params) {
		   
			   	BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// Sample size 2 decodes at half width and half height, quartering the memory
				// before scaling to W x H.
				options.inSampleSize = 2;
				
				if (Build.VERSION.SDK_INT > 10) {//Honeycomb = API 11
					options.inMutable = true;
			    }			
				bg = null;
				Bitmap blankImage = BitmapFactory.decodeResource(getResources(),R.drawable.bg, options);
				// Drawing through a Canvas needs a mutable bitmap, and inMutable is only honoured
				// from API 11, so older results are copied.
				if(!blankImage.isMutable()) blankImage = blankImage.copy(Bitmap.Config.ARGB_8888, true);
				
				int width = blankImage.getWidth();
				int height = blankImage.getHeight();
				// Scales each axis separately, so the aspect ratio follows the view rather than
				// the image.
				float scaleWidth = ((float) W) / width;
				float scaleHeight = ((float) H) / height;
				Matrix matrix = new Matrix();
				// resize the bit map
				matrix.postScale(scaleWidth, scaleHeight);
				// recreate the new Bitmap
				try{
					bg = Bitmap.createBitmap(blankImage, 0, 0, width, height, matrix, false);
				}catch (OutOfMemoryError e) {
					blankImage.recycle();
					bg = Bitmap.createBitmap(W, H, null);
					System.exit(0);
		        }
				if(!blankImage.isRecycled()) blankImage.recycle();

				Canvas cb = new Canvas(bg);

				// The rings are drawn into the background bitmap once, so later frames can reuse
				// it.
				drawCacheRing(cb);
				
				background = new BitmapDrawable(getResources(), bg);
				background.setFilterBitmap(true);//smooth

				publishProgress();
				
				bgIsReady = true;
				return null;
	 	   }

	 	   @Override
	 	   protected void onProgressUpdate(Void... values) {
	   		   // The drawable is applied in onProgressUpdate so the view is touched on the UI
	   		   // thread.
	   		   setBackgroundDrawableOwn(background);
	 		   super.onProgressUpdate(values);
	 	   }
	}	
}
