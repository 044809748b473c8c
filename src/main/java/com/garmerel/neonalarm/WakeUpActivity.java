/*
 * Full-screen ringing screen for one alarm, chosen by the alarmID extra or saved state. onCreate
 * wakes the device, lifts the keyguard, starts vibration and registers a shake detector, and
 * switches off one-time alarms; onStart plays the tone each time the screen becomes visible. A
 * shake level above 100 turns the alarm off, while a flip or leaving through an ad snoozes it;
 * both paths silence the alarm and release the wake lock. While the screen is stopped, a
 * notification leads back to it, and resuming or destroying the screen removes it.
 */
package com.garmerel.neonalarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.alarm2.ShakeDetector;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.garmerel.neonalarm.model.AlarmPlaner;
import com.garmerel.neonalarm.model.AppInfo;
import com.garmerel.neonalarm.services.NotificationProgressService;
import com.garmerel.neonalarm.views.WakeUpScreen;

import java.io.IOException;

public class WakeUpActivity extends Activity implements AdListener{
	/**
	 * Set to true only by the listener registered at the end of onCreate; static, so every
	 * instance in the process shares it.
	 */
	private static boolean FREE = false;
	private PowerManager.WakeLock fullWakeLock;
	private MediaPlayer mp;
	private AlarmPlaner ap;
	private int ringer_mode;
	private Vibrator v;
	private SharedPreferences pref;
	private Thread gentleThread;
	/**
	 * Set when playAlarm starts the player; doGentle measures the fade from this moment.
	 */
	private long startPlayTime;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private ShakeDetector mShakeDetector;
	private AdView adView;
	/**
	 * Limits makeNotification to one repeating alarm and one service start per instance.
	 */
	private boolean notificationMade=false;
	private boolean motionControl;
	private int alarmID;
    private float shakeLevel=0; 
	/**
	 * ringer_mode is read here before playAlarm, run later from onStart, forces normal mode, so
	 * stopPlay can put the user's mode back.
	 */
	@SuppressLint("Wakelock")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gentleThread = null;	
		
		
        KeyguardManager keyGuardManager = (KeyguardManager) this
                .getSystemService(Activity.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock mLock = keyGuardManager
                .newKeyguardLock("WakeUpActivity");
        mLock.disableKeyguard();	
		PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP lights the screen at once, and ON_AFTER_RELEASE keeps it lit
		// briefly after release; this is the only place the lock is acquired.
		fullWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "FULL WAKE LOCK");
		fullWakeLock.acquire();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AppInfo.init(getApplicationContext());
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ringer_mode = am.getRingerMode(); 
		ap = new AlarmPlaner(getBaseContext());		
		pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		setContentView(R.layout.activity_wake_up);	
		  Bundle extras = getIntent().getExtras();
		    
		    // The launching intent wins over saved state; with neither, alarmID falls back to 0.
		    if (extras == null) {
		    	if (savedInstanceState == null){
		    		alarmID= 0;
		    	} else {
		    		alarmID= savedInstanceState.getInt("alarmID");
		    	}
		    } else {
		    		alarmID= extras.getInt("alarmID");
		    }		
		
		
        // Motion control is on only when the stored value is exactly 1, and the default of 1
        // covers alarms saved without the key.
        motionControl = (pref.getInt("alarm_"+alarmID+"_motion_control",1)==1);		
		WakeUpScreen wakeUpScreen = (WakeUpScreen) findViewById(R.id.wakeUpScreen);
		wakeUpScreen.setAlarmID(alarmID);		
		// a one-time alarm is switched off below, yet its ring shows at full strength
		wakeUpScreen.setAlphaTo100();
		mp = new MediaPlayer();
		mp.setWakeMode(getApplicationContext(), PowerManager.FULL_WAKE_LOCK);
		mp.setScreenOnWhilePlaying(true);
		vibration();	
       mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
       mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
       mShakeDetector = new ShakeDetector();
       // Each level updates the on-screen meter; a level of exactly 100 keeps ringing, and 100.5
       // turns the alarm off.
       mShakeDetector.setLevelListener(new ShakeDetector.LevelListener() {

        	
   
			public void onLevel(float count) {
				if(motionControl){
					((WakeUpScreen) findViewById(R.id.wakeUpScreen)).setShakeLevel(count);
					shakeLevel=count;
					if (shakeLevel>100){
						turnOff();
						finish();
					}
					 
				}
			}
      });
       
       mShakeDetector.setFlipListener(new ShakeDetector.FlipListener() {

	        	
	   
				public void onFlip(boolean face) {
					if(motionControl){
						snooze();
						stopPlay();
						stopVibration();
						// A fresh Vibrator is fetched because vibration() sets v only when
						// vibration is enabled; the 90 ms pulse confirms the snooze.
						v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						v.vibrate(90);
						showSnooze();
						makeNotification();
						if (fullWakeLock.isHeld()) {
							fullWakeLock.release(); 
						}
						
						finish();						
						
					}
				}
	      });
       mSensorManager.registerListener(mShakeDetector, mAccelerometer,	SensorManager.SENSOR_DELAY_UI);
   
		// The fade length is stored in seconds (doGentle multiplies it by 1000). playAlarm starts
		// its own fade thread only when this field is null, so onCreate followed by onStart runs a
		// single thread.
		if (pref.getInt("alarm_"+alarmID+"_gentle_of", 0)>0){ 
			Runnable runnable = new GentleRunner();
			gentleThread = new Thread(runnable);
			gentleThread.start();
		}		
		
		if (AppInfo.isFree()||  (pref.getBoolean("w", false) || !pref.getBoolean("vending", false))) {
				 adView = new AdView(this, AdSize.BANNER,	"YOUR_AD_UNIT_ID");
				 adView.setAdListener(this);
			    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			 	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			    params.addRule(RelativeLayout.CENTER_HORIZONTAL);  
			  
			    // Converts 15 dp to pixels: at density 2.0 the banner gets 30 px of bottom
			    // padding.
			    int px = (int) (15 * getResources().getDisplayMetrics().density);
			    adView.setPadding(0, 0, 0, px);
			    RelativeLayout r = (RelativeLayout) findViewById(R.id.wakeUpLayout);
			    r.addView(adView, params);
				    
				    
				AdRequest ar = new AdRequest();				
				ar.setLocation(new Location("location"));			
				adView.loadAd(ar);
		}
		
		// commit writes synchronously, so the inactive flag is stored before planAll runs on a new
		// AlarmPlaner.
		if (pref.getInt("alarm_"+alarmID+"_repeat", 0)==0 ) {	
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("alarm_"+alarmID+"_active", 0);
			editor.commit();
			(new AlarmPlaner(	getBaseContext())).planAll();		
		}
		
		 AppInfo.setOnWarezDetectListener(new AppInfo.OnWarezDetectListener() {

			
			public void OnWarezDetect() {
				FREE = true;
			
			}
		 });				
			
	}
	
	
	
	/**
	 * Left empty so the back key cannot close the ringing screen.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	  @Override
	  public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // onCreate reads this back when the relaunch intent carries no extras.
	    savedInstanceState.putInt("alarmID", alarmID);
	  }	
	
	/**
	 * stopPlay runs first so the saved ringer mode is restored. The snooze count is then cleared
	 * and all alarms are planned again. This method does not finish; the shake listener does that
	 * afterwards.
	 */
	public void turnOff(){
		stopPlay();			
		stopVibration();
		showClose();
		 
		if (fullWakeLock.isHeld()) {
			fullWakeLock.release(); 
		}
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("alarm_"+alarmID+"_snoozed_of" , 0);
		editor.commit();			
		
		ap.planAll();		
	}
	
	
	/**
	 * One fade step, posted by GentleRunner every 4 s: it restarts the player if it has stopped
	 * and sets the volume from the time elapsed since startPlayTime. Any exception is swallowed,
	 * so a failed step leaves the volume as it was until the next tick.
	 */
	private void doGentle() {
		 runOnUiThread(new Runnable() { /* Method execution must be in UI thread */		
	            public void run() {
	            	try{           		   
            		
	            		int multiplier=1000;
	            		int gentleTime = pref.getInt("alarm_"+alarmID+"_gentle_of", 0)*multiplier;

	            		int volume = pref.getInt("alarm_"+alarmID+"_volume", 50);
	            		long now = System.currentTimeMillis();			
	            		long passed = now-startPlayTime;
	            		// passed and gentleTime are integers, so prec counts whole fade lengths,
	            		// capped at 100. Example: a 60 s fade at 120 s gives 2, then 0.02 after
	            		// the division below.
	            		float prec = passed/gentleTime;
	            		if (prec >100) prec=100;
 
	            		prec = prec /100;
	     				// The same logarithmic curve as playAlarm, with volume scaled by prec:
	     				// volume 50 at prec 1 gives 1 - log 50 / log 100, about 0.15, and prec 0
	     				// gives 0.
	     				float v =(float) (1 - (Math.log(100-volume*prec)/Math.log(100)));	            			
	            		
   
	            		if (mp==null){
	    					ap = new AlarmPlaner(getBaseContext());
	    				}	    
	    				if (!mp.isPlaying()){
	    					mp.start();			
	    				}
	    				mp.setVolume(v, v);
	    				

	            	}catch (Exception e) {
					}
	            }
       });
	}	

	
	public int getAlarmID() {
		return alarmID;
	}
	
	/**
	 * Level n vibrates 500/n ms, pauses 50*n ms, and repeats from index 1 until cancel. Level 1 is
	 * 500 on and 50 off; level 5 is 100 on and 250 off. Level 0 leaves v null.
	 */
	private void vibration(){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		int vibration = pref.getInt("alarm_"+alarmID+"_vibration", 0);

		if (vibration>0){
			v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			int dot=50*vibration;
			int  dash=500/vibration;
			long[] pattern = {0,dash, dot};
			v.vibrate(pattern, 1);			
		}
	}

	/**
	 * Does nothing when v is still null, that is, when vibration was off and no feedback pulse has
	 * fired.
	 */
	public void stopVibration(){
		if (v!=null){
			v.cancel();
		}		
	}
	
	public void wakeLockRelease() {
		if (fullWakeLock.isHeld()) {
			fullWakeLock.release(); 
		}
	}
	
	public void makeNotification(){
		if (!notificationMade){
			notificationMade = true;
			// Snooze minutes, default 10, converted to milliseconds.
			long snoozOf = pref.getInt("alarm_"+alarmID+"_snooze_of", 10)*60*1000;    

			Intent serviceProgressIntent = new Intent(this, NotificationProgressService.class);
			serviceProgressIntent.putExtra("alarmID", alarmID);	
			serviceProgressIntent.putExtra("snoozeTime", System.currentTimeMillis());
			serviceProgressIntent.putExtra("endTime", System.currentTimeMillis()+snoozOf);
			PendingIntent pending = PendingIntent.getService(
					this, 0, serviceProgressIntent, PendingIntent.FLAG_CANCEL_CURRENT);    			  
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Fires 200 times over the snooze. The default 10 minutes is 600000 ms, so it fires
			// every 3 s. FLAG_CANCEL_CURRENT replaces any earlier pending intent.
			alarmManager.setRepeating(AlarmManager.RTC,	System.currentTimeMillis(), snoozOf/200, pending);
			
			// Starts the countdown service once now; the RTC alarm then restarts it, and RTC does
			// not wake a sleeping device.
			startService(serviceProgressIntent);
		}
	}
	
	
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }	
    
    /**
     * Sends the task to the back, finishes, and 800 ms later calls System.exit(0), which ends the
     * whole process along with any fade thread.
     */
    public void finish() {
    	    moveTaskToBack(true);
        Handler h = new Handler();

        h.postDelayed(new Runnable() {
        	        public void run() {
        	        	System.exit(0);
        	        }
        	    }, 800);
    	   super.finish();
    }
    
	
	/**
	 * Only silent and vibrate need restoring, because playAlarm already sets normal. Interrupting
	 * ends GentleRunner's loop, and clearing the field lets playAlarm start a new fade.
	 */
	public void stopPlay(){		
		mp.stop();
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(ringer_mode == AudioManager.RINGER_MODE_SILENT){
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else if (ringer_mode == AudioManager.RINGER_MODE_VIBRATE){
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		}
		
		if (gentleThread!=null){
			gentleThread.interrupt();
			gentleThread =null;
		}		
	}
	
	
	public void showClose(){
		 Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alarm_turn_off) , Toast.LENGTH_SHORT).show();
	}
	
	public void showSnooze(){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int snoozMin = pref.getInt("alarm_"+alarmID+"_snooze_of", 10);
		
		// The snooze minutes pick the plural form and also fill its format argument.
		Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getQuantityString(R.plurals.alarm_snoozed_by, snoozMin, snoozMin), Toast.LENGTH_SHORT).show();
		

	}	
	
	public void snooze(){		
		ap.planSnoozAlarm(	alarmID);
	}	
	
	/**
	 * Runs on every onStart: it forces normal ringer mode and full alarm-stream volume, loads the
	 * stored tone or the default alarm tone, and sets the configured volume, or 0 when a fade will
	 * raise it.
	 */
	private void playAlarm(){
		Uri defRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		String r = pref.getString("alarm_"+alarmID+"_song", defRingtone.toString());
		int volume = pref.getInt("alarm_"+alarmID+"_volume", 50);		
		Uri ringtoneUri;
		ringtoneUri = Uri.parse( r);
		if (ringtoneUri==null){
			ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		}
		if (ringtoneUri != null) {		
			try {
				AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
				// a player that stopPlay stopped takes a new source only after a reset
				if (!mp.isPlaying()) mp.reset();
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				mp.setDataSource(this, ringtoneUri);
				if (pref.getInt("alarm_"+alarmID+"_song_repetition", 1)==1){
					mp.setLooping(true);
				} else {
					mp.setLooping(false);
				}				
				// logarithmic volume curve
				float v =(float) (1 - (Math.log(100-volume)/Math.log(100)));
				
				if (pref.getInt("alarm_"+alarmID+"_gentle_of", 0)==0){
					mp.setVolume(v, v);
				} else {
					mp.setVolume(0, 0);
					// coming back after stopPlay, the fade starts again
					if (gentleThread == null) {
						gentleThread = new Thread(new GentleRunner());
						gentleThread.start();
					}
				}
				
				mp.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				// The stored tone cannot be opened, e.g. its file was deleted: the default tone rings.
				try {
					mp.reset();
					mp.setAudioStreamType(AudioManager.STREAM_ALARM);
					mp.setDataSource(this, defRingtone);
					mp.setLooping(pref.getInt("alarm_"+alarmID+"_song_repetition", 1)==1);
					float v = pref.getInt("alarm_"+alarmID+"_gentle_of", 0)==0 ? (float) (1 - (Math.log(100-volume)/Math.log(100))) : 0;
					mp.setVolume(v, v);
					mp.prepare();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Starts only if not already playing; resetting startPlayTime makes a later onStart
			// restart the fade from zero.
			if (!mp.isPlaying()){
				mp.start();
				startPlayTime = System.currentTimeMillis();
			}
		}
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if (fullWakeLock.isHeld()) {
			fullWakeLock.release(); 
		}
		Log.i("onPause", "onPause");
	}
	
	/**
	 * Posts doGentle every 4 s on its own thread until interrupted.
	 */
	public class GentleRunner implements Runnable{
		 public void run() {
	        Thread thisThread = Thread.currentThread();
	            while (!thisThread.isInterrupted()) {
	            	 try {
	            		 doGentle();
	            		 Thread.sleep(4000);
	            	 } catch (InterruptedException e) {
	            		 // Catching InterruptedException clears the interrupt flag; setting it
	            		 // again lets the loop condition see it and exit.
	            		 thisThread.interrupt();
	            	 } catch (Exception e) {
				}
	            }
		}
	}	
	

	/**
	 * Also removes the return notification that onStop posts under id alarmID + 100.
	 */
	@Override
	protected void onDestroy() {


		super.onDestroy();
		if (mShakeDetector!=null){
			mShakeDetector.release();
		}
		if(adView != null){
			adView.destroy();
		}
		
		if (v!=null){
			v.cancel();
		}
		if (mp!=null){
			if (mp.isPlaying())
				mp.stop();
			mp.release();
			mp = null;				
		}		
		NotificationManager mNotificationManager =
			    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(alarmID+100);
		
		
	}
	
	/**
	 * Removes the return notification once the screen is visible again, for example after tapping
	 * it.
	 */
	public void onResume(){
		super.onResume();
		NotificationManager mNotificationManager =
			    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(alarmID+100);		
	}
	


	@Override
	public void onStart() {
		super.onStart();
		  EasyTracker.getInstance(this).activityStart(this);
		Log.i("onStart", "onStart");	 
		// Restarts the tone whenever the screen becomes visible again after a stop.
		playAlarm();	
	}

	@Override
	public void onStop() {
		super.onStop();
		  EasyTracker.getInstance(this).activityStop(this);
		 

		
		// The tap reopens this activity with the same alarmID; FLAG_UPDATE_CURRENT updates the
		// extras of an existing pending intent with request code 0.
		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(this)
			    .setSmallIcon(R.drawable.ic_snooze_notification_small)
			    .setContentTitle("Neon alarm - wake up!")
			    .setContentText("Click to return in app.");
		
		Intent resultIntent = new Intent(this, WakeUpActivity.class);
		resultIntent.putExtra("alarmID", alarmID);

		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		stackBuilder.addParentStack(WakeUpActivity.class);

		

		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );

		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(alarmID+100, mBuilder.build());
		
		
	}
	

	/**
	 * Closing a full-screen ad ends the alarm screen and, through finish, the process.
	 */
	public void onDismissScreen(Ad ad) {
		finish();
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	/**
	 * Snoozes in the same way as a flip, but leaves the activity unfinished.
	 */
	public void onLeaveApplication(Ad ad) {
		snooze();
		stopPlay();			
		stopVibration();
		v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		v.vibrate(90);
		showSnooze();
		makeNotification();
		if (fullWakeLock.isHeld()) {
			fullWakeLock.release(); 
		}
				
		
		
	}

	public void onPresentScreen(Ad ad) {
	}

	public void onReceiveAd(Ad ad) {
	}	
}
