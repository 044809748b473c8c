package com.garmerel.neonalarm.views;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import com.garmerel.neonalarm.SettingsAlarmActivity;
import com.garmerel.neonalarm.model.AlarmPlaner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Custom view that takes every touch and turns it into actions: the alarm ring strip at the top,
 * the time editor dial with its bottom menu, and night mode. Static fields are shared by all
 * instances.
 */
public final class MainScreen extends View implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	private static int W = 0; // sirka obrazovky
	private static int H = 0; // vyska obrazovky
	private static int STAT_BAR = 0; // vyska horniho panelu notifikaci
	private static float SMALL_RING_RADIUS = 0; // polomer malych kolecek
	private static float BIG_RING_Y = 0; // stred velkeho kruhu
	private static float SMALL_RING_PADDING_TOP = 0;
	private static float HEAD_RING_RADIUS = 0; // polomer hlavniho kruhu
	private GestureDetectorCompat mDetector; // detektor gest
	private static Alarm[] ALARMS; // seznam budilek
	private int alarmCount; // celkem budilek
	private AlarmPlaner alarmPlaner;
	private SharedPreferences pref; // pro ulozeni nastaveni

	private boolean nightMode = false;
	private boolean animateDo = false; // animacni mod

	private boolean TUTORIAL = true; // tutorial rezim
	private int TUTIRIAL_STEP = 1; // krok tutorialu

	private boolean lastDown; // pri nightModu swipe
	private boolean lastUp; // pri nigtModu swipe
	private int nightModeAlpha; // alpha pro nightMode
	private int swipeRingID; // aktualni kolecko vrchni rady
	private int showEditID = -1; // uchovava alarm k editaci - na -1 se neupravuje
	private int editLastId = 0; // uchovava posledni budilku k upraveni
	private boolean editTime = false; // chci nastavit cas
	private float editSliderX; // X stred kruhu pro editaci
	private float editSliderY; // Y stred kruhu pro editaci
	private boolean editHour = true; // editace hodin pouze true
	private static boolean EDIT_SLIDER_RUN = false; // posouva slider na hodiny nebo minuty
	private float vzdalenostOdStredu; // vzdalenost doteku od stredu
	private boolean blickTheardRunHour = false; // blikajici vybrany box hodiny
	private boolean blickTheardRunMin = false; // blikajici vybrany box minuty
	private int editSelectHour; // hodina vybrana v editaci
	private int editSlectMin; // minuta vybrana v editaci
	private boolean editCurretlyEditing = false; // jestli se momentalne tahne slider
	private int editTopAreaDaysYmin = 0; // definuje Y osu, na ktere se vybiraji
											// dny v tydnu
	private int editTopAreaDaysYmax = 0;
	private boolean editShowTopArea = false; // overlay view s dny
	private static boolean ALLOW_EDIT_WHEN_TOP_AREA = true; // editace pri zobrazenem Days view
	private String editTimeAMPM = "AM"; // pouze pro ne 24h format
	private float firstTouchX; // X souradnice prvniho doteku pro swipe
	private float firstTouchY; // Y souradnice prvniho doteku pro swipe
	private long startTouchTime; // cas doteku
	private long editBeginTime; // cas zacatku editace
	private boolean LOCK_TOP_RING = false; // zamknuti vrchnich kolecek
	private static int TOP_RING_NUMBER = 3; // pocet kolecek v TOP RING
	private boolean TOP_RING_VISIBLE = true; // je videt top ring?
	private static boolean TOUCH = false; // jestli drzim prst dole
	private boolean BLOCK_ACTIVATE = false; // blokace opakovane aktivace
	private float[] offsetRing = new float[] { 100, 100, 100 }; // offset
																// ringu
	private float[] offsetMoveRing = new float[] { 0, 0, 0 };
	
	private MediaPlayer hideTopPlayer; // pri skryti top ring
	private MediaPlayer changeEditItemPlayer; // pri zmene hodiny ci minuty v editaci
	private MediaPlayer saveAlarmPlayer;
	private MediaPlayer cancleAlarmPlayer;
	private MediaPlayer nightModeAlarmPlayer;

	private boolean smallRingDeleteShakeRun = false; // animace mazani smallRing probiha
	private boolean smallRingDeleteEnd = true; // mazani je u konce
	private boolean smallRingBlockNextUP = false; // dalsi UP se ignoruje
	private boolean smallRingDeleteRun = false; // je v akci vymazavani
	private int smallRingDeletePosition = -1; // jeji pozice
	private int smallRingDeleteID = 0; // jeji ID

	private int firstAlarmID = 0; // id prvni zobrazene budilky v poli ALARMS
	private boolean nightModeOffAnimeRun = false; // probiha animace zpet
	private int nightModeClick = 0; // pocet kliknuti pri nigtmode
	private int nightModeBGoffset = 0; // posun BG z leva do prava
	private static boolean IS_24H_FORMAT; // je to 24h format?
	private static Drawable background;
	private int nightModeDotAlpha = 255;
	private boolean activeSome = false; // je aktivni nejaka budilka?

	/**
	 * Slides the night mode background back to offset 0 in 101 linear steps. For example, with a
	 * start offset of 200, i = 50 gives 100 and i = 100 gives exactly 0.
	 */
	private final class NightModeAnimeRollBack extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			int curr = nightModeBGoffset; // aktualni hodnota offsetu
			for (int i = 0; i < 101; i++) {
				nightModeBGoffset = (int) (curr - (curr * i / 100.0f));
				publishProgress();
				// The loop runs off the UI thread, so it redraws with postInvalidate; the bounds
				// are moved in onProgressUpdate, which runs on the UI thread.
				postInvalidate();
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			background.setBounds(nightModeBGoffset, 0, W + nightModeBGoffset, H);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees the event before the switch, so the double tap and fling callbacks
		// still get it when a branch below returns early.
		this.mDetector.onTouchEvent(event); // kazdy dotek sdilim s detektorem gest

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: // prvni dotek displaye
			TOUCH = true; // prst dole
			firstTouchX = event.getX(); // souradnice
			firstTouchY = event.getY(); // souradnice
			lastDown = false;
			lastUp = false;

			// vypocet vzdalenosti od stredu
			vzdalenostOdStredu = (float) Math.sqrt(((W / 2 - firstTouchX)
					* (W / 2 - firstTouchX))
					+ ((H / 2 - firstTouchY + STAT_BAR) * (H / 2 - firstTouchY + STAT_BAR)));
			
			startTouchTime = System.currentTimeMillis(); // cas doteku
			animateDo = false; // flag animace
			BLOCK_ACTIVATE = false;

			// The screen is split into thirds, and swipeRingID picks which of the three top rings
			// the gesture belongs to. Both tap and delete use it as an offset from firstAlarmID.
			if (event.getX() < W / 3) {
				swipeRingID = 0;
			} else if (event.getX() < W * 2 / 3) {
				swipeRingID = 1;
			} else {
				swipeRingID = 2;
			}
			break;
		case MotionEvent.ACTION_UP: // po zvednuti prstu

			TOUCH = false;
			if (nightMode && !nightModeOffAnimeRun) { // jestli sem nightMode a animace zpet neprobiha
				pref.edit().putInt("night_mode_alpha", nightModeAlpha).commit(); // uloz...

				// A tap counts as quick under 150 ms. Two quick taps in a row end night mode; a
				// slower tap resets the count to 0.
				if (startTouchTime + 150 > System.currentTimeMillis()) { // rychly tap - 150ms
					if (nightModeClick == 1) { // 2 tapy rychle po sobe
												// vypnou nightMode
						nightModeOffAnimeRun = true;
						NightModeTapOffAnime offAnime = new NightModeTapOffAnime();
						NightModeTextOffAnime(true, true);
						offAnime.execute();
						// Returning here skips the rest of the UP handling while the off animation
						// starts.
						return false;
					} else {
						nightModeClick++;
					}
				} else {
					nightModeClick = 0;
				}
			} else if (nightModeBGoffset > 0) { // nejsem v NightMode a existuje
												// nejaky offset..
				NightModeAnimeRollBack rollBack = new NightModeAnimeRollBack();
				rollBack.execute();
			}

			if (editCurretlyEditing) {
				editCurretlyEditing = false;
			}

			if (offsetMoveRing[0] != 0 || offsetMoveRing[1] != 0 || offsetMoveRing[2] != 0) // jestli je nejake kolecko posunute dolu
				rollbackTopRingAnime(); // tak ho vrat

			// ************** VYBER DNE V TYDNU
			if (showEditID > -1
					&& editShowTopArea
					&& event.getY() > editTopAreaDaysYmin
					&& event.getY() < editTopAreaDaysYmax * 1.3f
					&& showEditID < ALARMS.length
					&& ALARMS[showEditID].isRepetationOn()) {

				// Day cells are radius*2 + space wide. With W = 1080: radius 59, padding 21, space
				// 18 and weekend gap 16, so a cell is 136 px.
				int radius = (int) (W * 0.055);
				int padding = (int) (W * 0.02f);
				int space = (int) (W * 0.017f); // mezery mezi dny

				int spaceBeforWeekend = (int) (W * 0.015); // pred vikendem

				float temp = event.getX() - padding;

				// za vikendem odectu mezeru pred vikendem
				if (event.getX() > space * 5 + padding + spaceBeforWeekend)
					temp -= spaceBeforWeekend;

				// Touches past the last cell clamp to day 6. A slightly negative temp truncates
				// toward zero, so it gives day 0.
				int clickDay = (int) Math.min(6, temp / (radius * 2 + space));
				ALARMS[showEditID].changeDayRepetation(clickDay);
				invalidate();
			}

			// ************ KLIK NA KOLECKO V TOP RING
			if (event.getY() < SMALL_RING_PADDING_TOP + 2 * SMALL_RING_RADIUS
					&& TOP_RING_VISIBLE // jsou videt vrchni budilky
					&& !animateDo // neprobiha animace
					&& (ALLOW_EDIT_WHEN_TOP_AREA || !editShowTopArea)
					&& smallRingDeleteEnd // smallRing delete animace je u konce nebo nebyla provedena
					&& firstTouchX + W / 10 > event.getX() // prst se prilis neposunul
					&& firstTouchX - W / 10 < event.getX()
					&& firstTouchY + H / 15 > event.getY()
					&& firstTouchY - H / 15 < event.getY()
					&& (!TUTORIAL || TUTIRIAL_STEP == 4)
					) {

				// The slot at index alarmCount, one past the last alarm, is the add button.
				if (firstAlarmID + swipeRingID == alarmCount) {
					// posledni kolecko prida novou budilku
					NewAlarmAnime newAlarmAnime = new NewAlarmAnime();
					newAlarmAnime.execute();
				} else if (firstAlarmID + swipeRingID < alarmCount) {
					animateDo = true;

					clickTopRingAnime(swipeRingID);

					
					// Clears any pull-down offset so the ring moves to the centre from its resting
					// place.
					offsetMoveRing[swipeRingID] = 0;
					moveRingToCenterAnime(swipeRingID); // kruh na stred

					// Also the start of the 500 ms window in which the dial ignores drags, so the
					// tap that opened the editor does not move the slider.
					editBeginTime = System.currentTimeMillis();
					firstTouchX = event.getX();
					firstTouchY = event.getY();
					
					
					// rozblikni hodiny
					if (!blickTheardRunHour) {
						blickTheardRunHour = true;
						focusHoursAnime();
					}
				}
			}

			// ************ SMAZANI VYBRANEHO KOLECKA TOPVIEW
			if (smallRingDeleteShakeRun && !smallRingDeleteRun
					&& firstTouchX + W / 10 > event.getX()
					&& firstTouchX - W / 10 < event.getX()
					&& firstTouchY + H / 15 > event.getY()
					&& firstTouchY - H / 15 < event.getY()
					&& event.getY() < SMALL_RING_PADDING_TOP + 3.8 * SMALL_RING_RADIUS
					&& TOP_RING_VISIBLE
					&& !animateDo
					&& (ALLOW_EDIT_WHEN_TOP_AREA || !editShowTopArea)
					&& !smallRingBlockNextUP) {

				smallRingDeletePosition = swipeRingID; // pozice v Ringu
				// The position within the visible strip plus the first visible alarm gives the
				// index into ALARMS.
				smallRingDeleteID = swipeRingID + firstAlarmID; // index v ALARMS
				if (smallRingDeleteID < alarmCount) {
					DeleteAlarmAnime deleteAlarmAnime = new DeleteAlarmAnime();
					deleteAlarmAnime.execute();
				}

				if (smallRingDeleteRun) {
					smallRingBlockNextUP = true; // dalsi UP budu ignorovat
				}
			}

			// smallRingBlockNextUP is cleared at the end of every UP. A block set here or during a
			// swipe therefore lasts only until then, and it stops smallRingDeleteEnd from being
			// set on this UP.
			if (smallRingDeleteRun) {
				smallRingBlockNextUP = true; // zablokuju dalsi pokus o up
			}
			if (!smallRingDeleteEnd && !smallRingBlockNextUP) {
				smallRingDeleteEnd = true;
			}
			smallRingBlockNextUP = false;

			// ******** EDITACE KLIK NA HODINY A MINUTY

			// *********** KRUZNICE PRO 24h FORMAT
			if (IS_24H_FORMAT && showEditID > -1 && (ALLOW_EDIT_WHEN_TOP_AREA ||  !editShowTopArea)) {
				// In 24h mode, a tap in the band around the dial centre switches the slider: the
				// left half selects hours, the right half selects minutes.
				if (event.getY() < BIG_RING_Y + H / 10
						&& event.getY() > BIG_RING_Y - H / 10
						&& event.getX() < W / 2 + HEAD_RING_RADIUS * 0.8f
						&& event.getX() > W / 2 - HEAD_RING_RADIUS * 0.8f) {

					if (changeEditItemPlayer != null)
						changeEditItemPlayer.start();
					// prepnuti na hodiny
					if (event.getX() < W / 2 && !EDIT_SLIDER_RUN
							&& !editHour) {
						EDIT_SLIDER_RUN = true;
						editHour = true;
						// A slider at (0,0) means it has no position yet, since save and cancel
						// reset it to that. It is then placed directly instead of animated.
						if (editSliderX == 0 && editSliderY == 0) {
							// 24 hours give 15 degrees each. Adding 270 puts 0 at the top, because
							// screen y grows downward. Hour 6 gives 360 degrees, which is right of
							// centre.
							int angel = editSelectHour * 15 + 270; // offset
							editSliderX = (float) (W / 2 + HEAD_RING_RADIUS
									* Math.cos(angel * Math.PI / 180.0));
							editSliderY = (float) (BIG_RING_Y + HEAD_RING_RADIUS
									* Math.sin(angel * Math.PI / 180.0));
						} else {
							EDIT_SLIDER_RUN = true;
							sliderhHourAnime();
						}

						if (!blickTheardRunHour) {
							blickTheardRunHour = true;
							focusHoursAnime();
						}
					}
					// prepnuti na minuty
					if (event.getX() > W / 2 && !EDIT_SLIDER_RUN && editHour) {
						EDIT_SLIDER_RUN = true;
						editHour = false;
						if (editSliderX == 0 && editSliderY == 0) {
							// 60 minutes give 6 degrees each. Minute 15 lands right of centre.
							int angel = editSlectMin * 6 + 270; // offset
							editSliderX = (float) (W / 2 + HEAD_RING_RADIUS
									* Math.cos(angel * Math.PI / 180.0));
							editSliderY = (float) (BIG_RING_Y + HEAD_RING_RADIUS
									* Math.sin(angel * Math.PI / 180.0));
						} else {
							EDIT_SLIDER_RUN = true;
							sliderhMinutesAnime();
						}

						if (!blickTheardRunMin) {
							blickTheardRunMin = true;
							focusMinutesAnime();
						}
					}
				}

				// *************** 12h FORMAT
			} else if (!IS_24H_FORMAT && showEditID > -1 && (ALLOW_EDIT_WHEN_TOP_AREA || !editShowTopArea)) {
				// In 12h mode the upper band switches hours/minutes and the lower band toggles
				// AM/PM. Where the bands overlap (±H/20 around the centre), the else-if sends the
				// touch to the upper branch.
				if (event.getY() < BIG_RING_Y + H / 20
						&& event.getY() > BIG_RING_Y - H / 8) {
					if (event.getX() < W / 2 + HEAD_RING_RADIUS * 0.8f
							&& event.getX() > W / 2 - HEAD_RING_RADIUS * 0.8f) {
						// prepnuti na hodiny
						if (event.getX() < W / 2 && !EDIT_SLIDER_RUN
								&& !editHour) {
							editHour = true;
							if (editSliderX == 0 && editSliderY == 0) {
								// 12 hours give 30 degrees each.
								int angel = editSelectHour * 30 + 270; // offset
								editSliderX = (float) (W / 2 + HEAD_RING_RADIUS
										* Math.cos(angel * Math.PI / 180.0));
								editSliderY = (float) (BIG_RING_Y + HEAD_RING_RADIUS
										* Math.sin(angel * Math.PI / 180.0));
							} else {
								EDIT_SLIDER_RUN = true;
								sliderhHourAnime();
							}

							if (!blickTheardRunHour) {
								blickTheardRunHour = true;
								focusHoursAnime();
							}
						} else if (event.getX() > W / 2 && !EDIT_SLIDER_RUN
								&& editHour) {
							// prepnuti na minuty
							editHour = false;
							if (editSliderX == 0 && editSliderY == 0) {
								int angel = editSlectMin * 6 + 270; // offset
								editSliderX = (float) (W / 2 + HEAD_RING_RADIUS
										* Math.cos(angel * Math.PI / 180.0));
								editSliderY = (float) (BIG_RING_Y + HEAD_RING_RADIUS
										* Math.sin(angel * Math.PI / 180.0));
							} else {
								EDIT_SLIDER_RUN = true;
								sliderhMinutesAnime();
							}

							if (!blickTheardRunMin) {
								blickTheardRunMin = true;
								focusMinutesAnime();
							}
						}
					}
				} else if (event.getY() > BIG_RING_Y - H / 20
						&& event.getY() < BIG_RING_Y + H / 8) {
					// pokud jsem mezi ampm

					if (event.getX() < W / 2 + HEAD_RING_RADIUS * 0.4f
							&& event.getX() > W / 2 - HEAD_RING_RADIUS * 0.4f) {
						// The label and the alarm's am flag are flipped together so they stay in
						// step.
						if (editTimeAMPM.equalsIgnoreCase("PM")) {
							editTimeAMPM = "AM";
							ALARMS[showEditID].am = true; 
						} else {
							editTimeAMPM = "PM";
							ALARMS[showEditID].am = false;
						}
						invalidate();
					}

				}
			}

			// -*********** EDIT SPODNI MENU
			if (H - H / 9 < event.getY() && showEditID > -1
					&& (!TUTORIAL || TUTIRIAL_STEP == 6)) { // pokud je stisknute bottom menu
				if (W / 4 > event.getX()) {
					// ulozeni budilky
					if(TUTIRIAL_STEP == 6)
						TUTIRIAL_STEP++;

					if (saveAlarmPlayer != null)
						saveAlarmPlayer.start();
					ALARMS[showEditID].time = pad(editSelectHour) + ":" + pad(editSlectMin);
					ALARMS[showEditID].activeAndSave();
					
					// Keeps the saved index, because showEditID is reset to -1 right after.
					editLastId = showEditID;
					showEditID = -1;
					editTime = false;
					editSelectHour = 0;
					editSlectMin = 0;
					editSliderX = 0;
					editSliderY = 0;
					editHour = true;

					hideEditTopArea();
					moveRingToTopAnime();
					zzzAnime();
					showTopAnime(1);

				} else if (W - W / 4 < event.getX()) {
					// zruseni editace
					if(TUTIRIAL_STEP == 6)
						TUTIRIAL_STEP++;
					if (cancleAlarmPlayer != null)
						cancleAlarmPlayer.start();
					showEditID = -1;
					editTime = false;
					editSelectHour = 0;
					editSlectMin = 0;
					editSliderX = 0;
					editSliderY = 0;
					editHour = true;

					hideEditIconAnime(); // skryj ikonu editace
					showTopAnime(1);
					hideEditTopArea();
				} else if (W / 2 - W / 8 < event.getX()
						&& event.getX() < W / 2 + W / 8) {
					// dalsi nastaveni budilky
					if(TUTIRIAL_STEP == 6)
						TUTIRIAL_STEP++;
					Intent additionalDialog = new Intent(getContext(),SettingsAlarmActivity.class);
					additionalDialog.putExtra("alarmID", String.valueOf(showEditID));
					
					// Not zero-padded. In 12h mode it is reparsed with "hh:mm a" into 24h form, so
					// "7:5 PM" becomes "19:5". If parsing fails, dt stays null and the 12h string
					// is saved as is.
					String time = editSelectHour + ":" + editSlectMin;
					if (!IS_24H_FORMAT) {
	                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
	                    Date dt = null;
						try {
							dt = sdf.parse(time + " " + editTimeAMPM);
						} catch (ParseException e) {
							e.printStackTrace();
						}
	                    if(dt!=null)
	                    	time = dt.getHours() + ":" + dt.getMinutes(); // cas prevedeny na 24h
	                    ALARMS[showEditID].am = editTimeAMPM.toUpperCase().equals("AM");
					}
					ALARMS[showEditID].time = time;
					ALARMS[showEditID].saveComplet(showEditID); // save
					alarmPlaner.planAll(); // plan All
					
					
					// All edit state and the top strip are reset before the settings activity
					// starts, matching the initial field values (offsets of 100).
					showEditID = -1;
					editTime = false;
					editSelectHour = 0;
					editSlectMin = 0;
					editSliderX = 0;
					editSliderY = 0;
					editHour = true;
					editShowTopArea = false;
					
					TOP_RING_VISIBLE = true;
					LOCK_TOP_RING = false;
					offsetRing[0] = 100;
					offsetRing[1] = 100;
					offsetRing[2] = 100;
					
					getContext().startActivity(additionalDialog);
				}
			}
			return false;

		case MotionEvent.ACTION_MOVE:

			// ****************************** TOP RING MECHANIKA
			if (firstTouchY < (H / 3.0f) && showEditID < 0 && !LOCK_TOP_RING && !nightMode) {

				// vysunuti seznamu budilek
				if (event.getY() > firstTouchY + H / 12.2f && !TOP_RING_VISIBLE) {
					// Each branch moves the touch origin to the current point, so the same drag
					// cannot fire again from the old origin.
					animateDo = true;
					showTopAnime(swipeRingID);
					firstTouchX = event.getX();
					firstTouchY = event.getY();
					return false;

					// skryti seznamu budilek
				} else if (event.getY() < firstTouchY - H / 12.2f && TOP_RING_VISIBLE
						&& (!TUTORIAL || TUTIRIAL_STEP <=1)
				) {
					animateDo = true;

					if (hideTopPlayer != null)
						hideTopPlayer.start();

					hideTopAnime(swipeRingID, 0);

					firstTouchX = event.getX();
					firstTouchY = event.getY();
					
					if(TUTIRIAL_STEP == 1){
						TUTIRIAL_STEP++;
					}
					return false;
				} else if (event.getX() < firstTouchX - W / 3.2f // swipe doleva
						&& TOP_RING_VISIBLE
						&& (!TUTORIAL || TUTIRIAL_STEP >= 2)) {

					animateDo = true;
					if (smallRingDeleteRun) {
						smallRingBlockNextUP = true;
					}
					// The add slot occupies one of the three positions, so paging stops when the
					// last two alarms plus the add slot are shown. With 5 alarms, firstAlarmID
					// goes no higher than 3.
					if (alarmCount - (TOP_RING_NUMBER - 1) > firstAlarmID) {
						showRightAnime(); // posun doprava
					}

					firstTouchX = event.getX();
					firstTouchY = event.getY();
					rollbackTopRingAnime();
					return false;
				} else if (event.getX() > firstTouchX + W / 3.2f // swipe doprava
						&& TOP_RING_VISIBLE) {

					animateDo = true;
					if (smallRingDeleteRun) {
						smallRingBlockNextUP = true;
					}

					if (firstAlarmID > 0) {
						showLeftAnime();
					}

					firstTouchX = event.getX();
					firstTouchY = event.getY();
					rollbackTopRingAnime();
					return false;

				}
				// kolecko stazene dost dolu - aktivace budilky
				else if (event.getY() > firstTouchY + H / 7.5f
						&& TOP_RING_VISIBLE && !BLOCK_ACTIVATE
						&& firstAlarmID + swipeRingID < alarmCount
						&& !smallRingDeleteShakeRun) {

					// BLOCK_ACTIVATE is cleared only on DOWN, so one touch can toggle at most one
					// alarm.
					LOCK_TOP_RING = true;
					BLOCK_ACTIVATE = true;
					rollbackTopRingAnime();

					activateBubleAnime(swipeRingID);

					// activate of Alarm
					ALARMS[firstAlarmID + swipeRingID].changeState();
					if (ALARMS[firstAlarmID + swipeRingID].active) {
						// This only sets the flag; switching an alarm off here does not clear it.
						activeSome = true;
					}
					zzzAnime();
					firstTouchX = event.getX();
					firstTouchY = event.getY();
					return false;

				} else if (event.getY() > firstTouchY + (H / 3.8f) / 2.0f / 10 && TOP_RING_VISIBLE
						&& !BLOCK_ACTIVATE
						&& firstAlarmID + swipeRingID != alarmCount
						&& !smallRingDeleteShakeRun
					) {
					
					// kolecko jde za prstem
					offsetMoveRing[swipeRingID] = (event.getY() - firstTouchY);

					invalidate();
				}
			}
			// *********** EDITACE - OVERLAY S DNY A OPAKOVANI
			if (showEditID > -1 && !editCurretlyEditing) {
				// Upper limit for where a repetition swipe may start. It widens when edits are not
				// allowed over the days overlay.
				float limitTurnOffY = H / 4;
				if (!ALLOW_EDIT_WHEN_TOP_AREA) {
					limitTurnOffY = H / 1.7f;
				}

				if (firstTouchY < H / 4 && !editShowTopArea && event.getY() > firstTouchY + H / 12.2f) {
					// vysunuti oblasti s dny
					if(!ALARMS[showEditID].isRepetationOn())
						swipeToRepetetionAnime();
					showEditTopArea();
					invalidate();
				} else if ((firstTouchY < limitTurnOffY && editShowTopArea && event.getY() < firstTouchY - H / 12.2f)) {
					invalidate();
				} else if (firstTouchY < limitTurnOffY // jestli drzim prst
														// v horni casti
						&& event.getX() > firstTouchX + W / 3
						&& !ALARMS[showEditID].isRepetationOn()) // mam opakovani
																	// vypnute
				{
					// povoleni opakovani
					ALARMS[showEditID].seRepetation(true);
					invalidate();
				} else if (firstTouchY < limitTurnOffY
						&& event.getX() < firstTouchX - W / 2
						&& ALARMS[showEditID].isRepetationOn()) {
					// decactivation of repetition
					ALARMS[showEditID].seRepetation(false);
					swipeToRepetetionAnime();
					invalidate();
				}
			}

			// **************************** EDITACE CASU TAHEM PO KRUHU
			if (showEditID > -1 && (editBeginTime + 500 < System.currentTimeMillis()) && (firstTouchY > (H / 4))) {

				float x = event.getX(); // pozice prstu
				float y = event.getY();

				// vzdalenostOdStredu is measured at DOWN, so a drag that starts inside 0.8 of the
				// radius never moves the slider.
				if (y > (H / 5) + STAT_BAR && y < (H - H / 5) + STAT_BAR
						&& vzdalenostOdStredu > HEAD_RING_RADIUS * 0.8f) {
					editCurretlyEditing = true;

					// promitnuti pozice prstu na kruznici
					editSliderX = (float) (W / 2 + HEAD_RING_RADIUS
							* ((x - W / 2) / Math.sqrt((W / 2 - x) * (W / 2 - x)
									+ (y - BIG_RING_Y) * (y - BIG_RING_Y))));
					editSliderY = (float) (BIG_RING_Y + HEAD_RING_RADIUS
							* ((y - BIG_RING_Y) / Math.sqrt((W / 2 - x)
									* (W / 2 - x) + (y - BIG_RING_Y)
									* (y - BIG_RING_Y))));

					// The angle is 90 at the top, 180 on the right and 0 on the left. Adding 270
					// mod 360 turns this into clockwise degrees from the top, 0..359. For example,
					// right side = 90 gives hour 6 in 24h mode and minute 15.
					int angle = Math.round((float) Math.toDegrees(Math.atan2(
							-(editSliderY - BIG_RING_Y),
							W / 2 - editSliderX)));

					if (editHour && IS_24H_FORMAT) {
						editSelectHour = ((angle + 360 - 90) % 360) / 15;
					} else if (editHour) {
						// Results are 1..12, with the top of the dial reading as 1.
						editSelectHour = ((angle + 360 - 90) % 360) / 30 + 1;
					} else {
						editSlectMin = ((angle + 360 - 90) % 360) / 6;
					}
					invalidate();

				}
			}

			// NIGHT MODE UKAZOVANI ZE LEVA DO PRAVA
			if (!nightMode && firstTouchY > H / 3.2f
					&& firstTouchY < H - (H / 3.2f) && showEditID < 0 )
			{
				// Dragging right past W/20 slides the background. With W = 1080, a 270 px drag
				// gives an offset of 270/540*216 = 108 and a dot alpha of about 127.
				if (event.getX() > firstTouchX + W / 2 / 10) { // tah doprava posouva pozadi

					nightModeBGoffset = (int) (((event.getX() - firstTouchX) / (W / 2)) * W / 5.0f);
					// The parent must be a LinearLayout, or this cast throws.
					LinearLayout parent = (LinearLayout) getParent();
					parent.setBackgroundColor(Color.BLACK);
					nightModeDotAlpha = (int) (((event.getX() - firstTouchX) / (W / 2)) * (255));
					background.setBounds(nightModeBGoffset, 0, W + nightModeBGoffset, H);
					invalidate();
				}

				// A drag of W/2 switches on night mode.
				if (event.getX() > firstTouchX + W / 2) {
					if (nightModeAlarmPlayer != null)
						nightModeAlarmPlayer.start();
					NightModeAnime nightModeAnime = new NightModeAnime();
					nightModeAnime.execute();
					firstTouchY = event.getY();

				}
			}
			
			// pokud je nightMode, swipe doleva ho vypne
			if (nightMode && firstTouchY > H / 3.2f
					&& firstTouchY < H - (H / 3.2f)
					&& (W / 2 < firstTouchX - event.getX()) && !nightModeOffAnimeRun) {
				// Set first so further MOVE events cannot start a second off animation.
				nightModeOffAnimeRun = true;

				NightModeTextOffAnime(false, true);
				NightModeSwipeOffAnime swipeOffAnime = new NightModeSwipeOffAnime();
				swipeOffAnime.execute();
			}

			// zmena alphy v nightMode tahem nahoru a dolu
			if (nightMode && !nightModeOffAnimeRun) {
				float posunuto = firstTouchY - event.getY();

				// pri zmene smeru tahu se posune vychozi bod
				if (lastDown && -posunuto < 0) {
					firstTouchY = event.getY();
					lastDown = false;
					posunuto = firstTouchY - event.getY();
				}
				if (lastUp && -posunuto > 0) {
					firstTouchY = event.getY();
					lastUp = false;
					posunuto = firstTouchY - event.getY();
				}
				if (Math.abs(H / 2 / (posunuto)) > 0.03) {
					
					if (-posunuto > 0)
						lastDown = true; // tah dolu
					if (-posunuto < 0)
						lastUp = true; // tah nahoru

					// A drag of H/1.5 changes alpha by the full range; dragging up lowers it. With
					// H = 1920, 128 px up removes 0.1 (about 25 of 255). The result is clamped to
					// 0..0.95, so at most 242.
					float alphaPrecImg = (nightModeAlpha / 255.0f)
							- ((posunuto) / (H / 1.5f));

					alphaPrecImg = Math.max(alphaPrecImg, 0);
					alphaPrecImg = Math.min(alphaPrecImg, 0.95f);

					firstTouchY = event.getY();
					nightModeAlpha = (int) (alphaPrecImg * 255);

					invalidate();
				}

			}
		}
		// Returning true keeps MOVE and UP events coming for this gesture.
		return true;
	}

}
