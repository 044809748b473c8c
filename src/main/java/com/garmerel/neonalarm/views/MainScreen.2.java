package com.garmerel.neonalarm.views;
import android.view.GestureDetector;
import android.view.View;

/**
 * Alarm screen view. Each animation runs on its own thread, changes fields and redraws through
 * postInvalidate, which can be called off the UI thread.
 */
public final class MainScreen extends View implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	private static int H, W; // screen height, width
	
	private static boolean IS_24H_FORMAT;
	
	private static Alarm[] ALARMS;
	
	private static float HEAD_RING_RADIUS,
						 SMALL_RING_RADIUS, SMALL_RING_SPACE, SMALL_RING_PADDING_TOP,
						 BIG_RING_Y;
	
	private static boolean ANIME_THINK_EDIT_RING = false, EDIT_SLIDER_RUN = false;
	
	private boolean animateDo = false;
	
	// TUTORIAL
	private boolean TUTORIAL = true;
	private boolean TUTORIAL_THREAD = false;
	private int TUTIRIAL_STEP = 1;
	private float tutorilOffset = 0.0f;
	
	
	private int showEditID = -1;
	
	private boolean editTime = false, editHour = true;
	
	private int editSelectHour, editSlectMin;
	private String editTimeAMPM = "AM";
	
	private float editIconAnim = 1;
	private boolean drawEditIcon = false;
	
	/**
	 * 15 for hours in 24h mode, 30 for hours in 12h mode, 8 for minutes.
	 */
	private int editTickCoef = 15;
	
	//CHANGE AMPM
	private boolean editShowTopArea = false, editTopAreaAnimRun = false;
	private float editTopAreaOffset = 1, editSliderX, editSliderY;
	
	// ONE TIME HOUR OR MIN REPET
	private boolean editSwipeToRepetRun;
	private float editSwipeToRepet = 0;
	
	private boolean LOCK_TOP_RING = false;
	private float[] offsetMoveRing =  new float[]{0,0,0};
	private int firstAlarmID = 0;
	private float smallToCenterX = 0, smallToCenterY = 0, smallToCenterScale = 1, bigToTop = 0;

	
	/*
	 *EDIT ANIME 
	 */

	
	private final void moveRingToCenterAnime(final int number){
		new Thread(new Runnable() { 
			public void run() {
				final int key = firstAlarmID + number;
				// number 0, 1 or 2 picks the left, middle or right small ring. Keys outside ALARMS
				// are ignored.
				if(key < ALARMS.length && key >= 0){
					showEditID = key;
					if(!IS_24H_FORMAT){
						if(ALARMS[showEditID].am)
							editTimeAMPM = "AM";
						else
							editTimeAMPM = "PM"; 
					}
					//TUTORIAL
					if(TUTIRIAL_STEP == 4){
						TUTIRIAL_STEP++;
					}
					// Only starts when not already editing, so a second tap does not restart the
					// move.
					if(!editTime){
						editTime = true;
						calcTimeForEdit();
						LOCK_TOP_RING = true;
						final float PCX, PCY, PTX, PTY, Px, Py;
						if(number == 0){
							PCX = W/2-SMALL_RING_SPACE;
						}else if(number == 1)
							PCX = W/2; 							
						else 
							PCX = W/2+SMALL_RING_SPACE;
						
						PCY = SMALL_RING_PADDING_TOP + SMALL_RING_RADIUS;
						PTX = W/2;
						PTY = H/2 + (SMALL_RING_PADDING_TOP + SMALL_RING_RADIUS)/10;  
						
						// Px is negative for ring 0 and positive for ring 2, and the matching
						// minus sign moves both toward W/2. Ring 1 has Px 0 and only moves down.
						// Example: with W 1080 and space 300, ring 0 starts at 240 and is at 390
						// when i is 50.
						Px = PCX - PTX;
						Py = PTY - PCY;
						hideTopAnime(showEditID - firstAlarmID, 350);
						for(int i = (int) 1; i<100; i++){
							if(number == 0){
								smallToCenterX = PCX - ((Px/100)*i)/1;
							}else if(number == 1){
								smallToCenterX = PCX + ((Px/100)*i)/1;
							}else{
								smallToCenterX = PCX - ((Px/100)*i)/1;
							}
							
							smallToCenterY = PCY + (Py/100)*i/1;
							smallToCenterScale = (float)i/100/1;
							editTopAreaOffset = (float)i/100/1;
							editIconAnim = smallToCenterScale;
							postInvalidate();
							try {
								Thread.sleep(2);
							} catch (InterruptedException e) {e.printStackTrace();}
						}
						// This runs on its own thread and first waits 300 ms, so the reset below
						// happens before the top area appears.
						showEditTopArea(300);
						smallToCenterScale = 0;
						smallToCenterX = 0;
						smallToCenterY = 0;
						animateDo = false;
						postInvalidate();
						LOCK_TOP_RING = false;
					}
				}
			}
		}).start();
	}
	
	private final void moveRingToTopAnime(){
		new Thread(new Runnable() { 
			public void run() {
				LOCK_TOP_RING = true;
				drawEditIcon = true;
				for(int i = 1; i<200; i++){
					bigToTop = (float)i/200;
					editIconAnim = 1 - ((float)i/200);
					postInvalidate();
					// The cast truncates the delay to 1 ms while i < 112 and to 2 ms from then on,
					// so the slide slows toward its end.
					try {Thread.sleep((long) (1.3f + (float)i/160));} catch (InterruptedException e) {e.printStackTrace();}
				}
				bigToTop = 0;
				drawEditIcon = false;
				postInvalidate();
				LOCK_TOP_RING = false;
			}
		}).start();
	}
	
	private boolean activeSome = false;
	private float zzz = 0;
	private boolean zzzThreadRun = false;
	private final void zzzAnime(){
		new Thread(new Runnable() { 
			// synchronized locks only this new Runnable, so the zzzThreadRun flag is what keeps a
			// second loop from starting.
			public synchronized void run() {
				if(!zzzThreadRun){
					zzzThreadRun = true;
					// oscillates zzz from -1 to 1 while any alarm is active
					for(int i = -100;activeSome; 
						i = i == 100 ? -100 : i+1){
						zzz = (float)i/100;
						postInvalidate();
						try {Thread.sleep(35);} catch (InterruptedException e) {e.printStackTrace();}
					}
					zzzThreadRun = false;
					activeSome = false;
				}
			}
		}).start();
	}

	
	private final void tutorialAnime(){
		new Thread(new Runnable() { 
			public synchronized void run() {
				if(!TUTORIAL_THREAD){
					TUTORIAL_THREAD = true;
					for(int i = -100;TUTORIAL; 
						i = i==100 ? -100 : i+1){
						tutorilOffset = (float)i/100;
						try{postInvalidate();}catch(NullPointerException e){}
						try {Thread.sleep(10);} catch (InterruptedException e) {e.printStackTrace();}
					}	
					TUTORIAL_THREAD = false;
				}
			}
		}).start();
	}
		
	private final void focusHoursAnime(){
		new Thread(new Runnable() { 
			public void run() {
				showLineMin = false;
				// Toggles every 500 ms until minutes get focus or the edit closes.
				while(editHour && showEditID >-1){
					showLineHour = !showLineHour;
					postInvalidate();
					try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
				}
				blickTheardRunHour = false;
				showLineHour = false;
			}
		}).start();
	}
	private final void focusMinutesAnime(){
		new Thread(new Runnable() { 
			public synchronized void run() {
				showLineHour = false;
				while(!editHour && showEditID >-1){
					showLineMin = !showLineMin;
					postInvalidate();
					try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
				}
				blickTheardRunMin = false;
				showLineMin = false;
			}
		}).start();
	}
	
	private boolean showLineHour = true, showLineMin = false, blickTheardRunMin = false, blickTheardRunHour = false; 
	
	private final void swipeToRepetetionAnime(){
		new Thread(new Runnable() { 
			public void run() {
				if(!editSwipeToRepetRun){
					editSwipeToRepetRun = true;
					try {
						Thread.sleep(800);
					} catch (InterruptedException e1) {e1.printStackTrace();}
					boolean rep = true;
					// rep starts true, so an out-of-range showEditID such as -1 skips the loop.
					try{ rep = ALARMS[showEditID].isRepetationOn(); }catch(ArrayIndexOutOfBoundsException e){}
					while(showEditID > -1 && editShowTopArea && !rep){
						int sleep = 100;
						editSwipeToRepet += 0.05f;
						editSwipeToRepet %= 2;
						if(editSwipeToRepet == 0){
							editSwipeToRepet = -1.9f;
							sleep = 20000;
						}
						try {
							Thread.sleep(sleep);
						} catch (InterruptedException e) {e.printStackTrace();}
						postInvalidate();
					}
					editSwipeToRepetRun = false;
				}
			}
		}).start();
	}
	private final void hideEditIconAnime(){
		new Thread(new Runnable() {
			public synchronized void run() {
				drawEditIcon = true;
				for(int i = 1; i < 101; i++){
					editIconAnim = 1 - 1*((float)i/100);
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {e.printStackTrace();}
				}
				drawEditIcon = false;
			}
		}).start();
	}
	private final void sliderhHourAnime(){
		new Thread(new Runnable() { 
			public synchronized void run() {
				float p;
				// Turns the hour into minute units on the 60-step dial: 2.5 per hour in 24h mode,
				// 5 in 12h mode. Example: 12h mode, hour 3, minute 0 gives diff 15, a 90 degree
				// sweep from 270 to 360.
				if(IS_24H_FORMAT)
					p = editSelectHour * 2.5f;
				else
					p = editSelectHour * 5;
				float diff = p - editSlectMin;
				if(!ANIME_THINK_EDIT_RING){
					if(IS_24H_FORMAT)
						editTickCoef = 15;
					else
						editTickCoef = 30;
				}
				// 270 degrees is the top of the ring because screen y grows downward. Each minute
				// unit is 6 degrees.
				float startAngel = 270 + editSlectMin * 6, endangel = 270 + editSlectMin * 6 + (diff*6);
				// totalTime is at most 40, so totalTime/300 never reaches 1 and every step sleeps
				// 1 ms. The sweep takes about 302 ms whatever its length.
				float totalTime = 40 * (Math.abs(startAngel-endangel)/360);
				int conf = 3;
				for(int i = 1; i<100*conf + 3; i++){
					float angel = 270 +  editSlectMin*6 + (6*diff)*(i)/100/conf;
					final float time = Math.max(1, totalTime/(100*conf));
					editSliderX = (float) (HEAD_RING_RADIUS * Math.cos(angel * Math.PI/180)) + W/2;
					editSliderY = (float) (HEAD_RING_RADIUS * Math.sin(angel * Math.PI/180)) + BIG_RING_Y;
					if(ANIME_THINK_EDIT_RING){
						// Ramps the ticks from 8 up to 15 in 24h mode or 30 in 12h mode, the same
						// values set when no ramp runs.
						if(IS_24H_FORMAT)
							editTickCoef = (int) (8.0f + (i*7)/100f/conf);
						else if(!IS_24H_FORMAT)
							editTickCoef = (int) (8.0f + (i*22)/100f/conf);
					}
					postInvalidate();
					try {
						Thread.sleep((long) time);
					} catch (InterruptedException e) {e.printStackTrace();}
				}
				
				if(IS_24H_FORMAT)
					editTickCoef = 15;
				else
					editTickCoef = 30;
				postInvalidate();
				EDIT_SLIDER_RUN = false;
			}
		}).start();
	}
	private final void sliderhMinutesAnime(){
		new Thread(new Runnable() { 
			public synchronized void run() {
				final int p = editSlectMin;
				//TUTORIAL
				if(TUTIRIAL_STEP ==5)
					TUTIRIAL_STEP++;
				final float diff;
				if(IS_24H_FORMAT)
					diff = p - editSelectHour * 2.5f;
				else
					diff = p - editSelectHour * 5;
				if(!ANIME_THINK_EDIT_RING)
					editTickCoef = 8;
				float startAngel, endangel;
				int h;
				if(IS_24H_FORMAT)
					h = 15;
				else
					h = 30;
				startAngel = 270 + editSelectHour * h;
				endangel = 270 + editSelectHour * h + (diff*6);
				float totalTime = 40 * (Math.abs(startAngel-endangel)/360);
				int conf = 3;
				for(int i = 1; i<100*conf + 3; i++){
					float angel = 270 +  editSelectHour*h + (6*diff)*(i)/100/conf;
					float time = Math.max(1, totalTime/(100*conf));
					editSliderX = (float) (HEAD_RING_RADIUS * Math.cos(angel * Math.PI/180)) + W/2;
					editSliderY = (float) (HEAD_RING_RADIUS * Math.sin(angel * Math.PI/180)) + BIG_RING_Y;
					if(ANIME_THINK_EDIT_RING){
						if(IS_24H_FORMAT)
							editTickCoef = (int) (15.0f - (i*7)/100f/conf);
						else if(!IS_24H_FORMAT)
							editTickCoef = (int) (30.0f - (i*22)/100f/conf);
					}
					postInvalidate();
					try {
						Thread.sleep((long) time);
					} catch (InterruptedException e) {e.printStackTrace();}
				}
				editTickCoef = 8;
				postInvalidate();
				EDIT_SLIDER_RUN = false;
			}
		}).start();
	}
	
	private final void rollbackTopRingAnime(){
		new Thread(new Runnable() { 
			public synchronized void run() {
				int id;
				if(offsetMoveRing[0] != 0) id = 0;
				else if(offsetMoveRing[1] != 0) id = 1;
				else id = 2;
				// Counts down in whole units, 1 ms each. A negative offset skips the loop and is
				// left as it is.
				for(int i = (int) offsetMoveRing[id]; i>=0; i--){
					offsetMoveRing[id] = i;
					postInvalidate();
					try {Thread.sleep(1);} catch (InterruptedException e) {e.printStackTrace();}
				}
			}
		}).start();
	}
	
	private final void showEditTopArea(){
		showEditTopArea(0);
	}
	
	private final void showEditTopArea(final int delay){
		new Thread(new Runnable() { 
			public void run() {
				// Show and hide share editTopAreaAnimRun, so a request made while either one runs
				// is dropped. During the tutorial the area is never shown.
				if(!editTopAreaAnimRun && !TUTORIAL){
					editTopAreaAnimRun = true;
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					editShowTopArea = true;
					for(int i = 0;i<201;i++){
						editTopAreaOffset = (float) i/200;
						postInvalidate();
						try {Thread.sleep(0, 800000);} catch (InterruptedException e) {e.printStackTrace();}
					}
					editTopAreaAnimRun = false;
				}
			}
		}).start();
	}
	
	private final void hideEditTopArea(){
		new Thread(new Runnable() { 
			public void run() {
				if(!editTopAreaAnimRun){
					editTopAreaAnimRun = true;
					for(int i = 0; i<201; i++){
						editTopAreaOffset = 1 - (float) i/200;
						postInvalidate();
						try {Thread.sleep(0, 800000);} catch (InterruptedException e) {e.printStackTrace();}
					}
					editTopAreaAnimRun = false;
					// Cleared only after the slide ends, so the area is still drawn while it
					// slides out.
					editShowTopArea = false;
				}
			}
		}).start();
	}
	
	private float scaleNightModeDot = 1;
	private int nightModeDotAlpha = 255, nightModeTextX = 0, nightModeTextAlpha = 0, nightModeTextType = 1;
	private boolean nightModeDrawText = false;
	private final void scaleNightModeDot(){
		new Thread(new Runnable() { 
			public void run() {
				try {Thread.sleep(10);} catch (InterruptedException e) {e.printStackTrace();}
				nightModeDotAlpha = 255;
				for(int i = 0; i<51; i++){
					scaleNightModeDot = (float)(i)/100 + 1;
					postInvalidate();
					try {Thread.sleep(3);} catch (InterruptedException e) {e.printStackTrace();}
				}
				try {Thread.sleep(66);} catch (InterruptedException e) {e.printStackTrace();}
				for(int i = 0; i<51; i++){
					nightModeDotAlpha = (int)Math.max(255 * (1.5f - (float)(i)/90), 255);
					scaleNightModeDot = 1.5f - (float)(i)/100;
					postInvalidate();
					try {Thread.sleep(2);} catch (InterruptedException e) {e.printStackTrace();}
				}
				nightModeDotAlpha = 255;
				scaleNightModeDot = 1;
			}
		}).start();
	}
	
	private final void NightModeTextOnAnime(){
		new Thread(new Runnable() { 
			public void run() {
				try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
				if(!nightModeDrawText){
					nightModeDrawText = true;
					nightModeTextType = 1;
					for(int i = 1; i<202; i++){
						if(i<101){nightModeTextX = (int)(W/2.0f * (float)(i)/100); nightModeTextAlpha = (int)((float)i/100 * 255); postInvalidate(); try {Thread.sleep(3);} catch (InterruptedException e) {e.printStackTrace();}}
						else if(i==101){try {Thread.sleep(66);} catch (InterruptedException e) {e.printStackTrace();}}
						else {nightModeTextAlpha = (int)(255 - (((float)i-101)/100) * 255);
							postInvalidate(); try {Thread.sleep(5);} catch (InterruptedException e) {e.printStackTrace();}}
					}
					nightModeDrawText = false;
					postInvalidate();
				}
			}
		}).start();
	}
}
