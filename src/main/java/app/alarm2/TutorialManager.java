package app.alarm2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Jednoduchý správce dat pro tutoriály v aplikaci.
 * <ul>
 * <li>Správa počtu zobrazení</li>
 * <li>Kontrola dokončení tutoriálů</li>
 * </ul>
 */
public class TutorialManager {
	/**
	 * Označuje probíhající tutoriál.
	 */
	public enum TutorialStep {
		
		// Zobrazují po úvodním zpurštění
		ON_START(3, "tutorial_onStart"),
		
		// Zobrazuje výběr tématu
		THEME(1, "tutorial_theme"),
		
		// Zobrazuje nočí mod
		NIGHT_MODE(1, "tutorial_nightMode"),
		
		// Zobrazuje jak vstpt do nastavení
		OPEN_EDIT(0, "tutorial_openEdit"),
		
		// Zobrazuje co doadět po zobrazení horní nabídky
		TOP_AREA(1, "tutorial_topArea"),
		
		// Zobrazuje denní sen
		DAY_DREAM(3, "tutorial_dayDream");
		
		// Názvy pro ukládání do Preferences
		private String prefKey;
		// Počet kolikrát zobrazovat
		private int maxCount;
		
		/**
		 * maxCount limits how many times advanceStep counts this step. prefKey names the boolean
		 * preference that stores its completed flag.
		 */
		private TutorialStep(int maxCount, String savePrefKey) {
			this.maxCount = maxCount;
			prefKey = savePrefKey;
		}
		
		/**
		 * Vrací počet zobrazení.
		 */
		public int getMaxCount() {
			return maxCount;
		}
		
		/**
		 * Vrací true, pokud tento tutorial proběhl.
		 */
		public boolean isCompleted(Context c, int step) {
			SharedPreferences prefs =
					PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
			// ON_START stays pending only while "tutorial_new" is true (the default) and its own
			// key is unset, so either flag completes it. Every other step reads only its own key,
			// which defaults to false.
			switch (this) {
				case ON_START:
					// Při prvním spuštění aplikace zobrazuje tutorial
					if (prefs.getBoolean("tutorial_new", true) && !prefs.getBoolean(prefKey, false))
						return false;
					else
						return true;
				default:
					break;
			}
			
			return prefs.getBoolean(prefKey, false);
		}
		
		public void setCompleted(Context c, boolean completed) {
			SharedPreferences prefs =
					PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			// apply writes to disk asynchronously, but later reads through the same
			// SharedPreferences already see the new value.
			editor.putBoolean(prefKey, completed);
			editor.apply();
		}
		
		/**
		 * Modifikace metody, která provede uložení tutoriálu jako hotový.
		 */
		public void markCompleted(Context c) {
			setCompleted(c, true);
		}
	}
	
	/**
	 * The current step and the counters live only in this instance. They reset with the process,
	 * while completed flags persist in preferences.
	 */
	private static final TutorialManager INSTANCE = new TutorialManager();
	private TutorialStep step;
	// Bude obsahovat hodnotu, kolikrát se ma zobrazí daný tutoril
	private int onStartCount;
	private int nightModeCount;
	
	/**
	 * Vytvoří instanci s výchozím stavem.
	 */
	private TutorialManager() {
	}
	
	/**
	 * Vrací jedinou instanci.
	 */
	public static TutorialManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Vrací true, pokud počet zobrazení úvodního tutoriálu odpovídá
	 * zadané hodnotě.
	 * Při volání není zajištěno, že tutoriál již proběhl
	 * - toto je nutno kontrolovat!
	 * 
	 * @param count
	 *            Kontrolovaný počet zobrazení
	 * 
	 * @return true či false
	 */
	public boolean isStepCount(int count) {
		// Always compares the ON_START counter, whatever the current step is.
		return onStartCount == count;
	}
	
	/**
	 * Zvýší počet za daný krok.
	 * 
	 * @return Vrací, zda vykonání se zdařilo.
	 */
	public boolean advanceStep() {
		// Na základě předešlého kroku zvyšuje počet
		if (step == TutorialStep.ON_START && onStartCount < TutorialStep.ON_START.getMaxCount()) {
			onStartCount++;
			return true;
		} else if (step == TutorialStep.NIGHT_MODE && nightModeCount < TutorialStep.NIGHT_MODE.getMaxCount()) {
			nightModeCount++;
			return true;
		}
		// Only ON_START and NIGHT_MODE have counters. After setStep(ON_START), this returns true
		// three times and then false; NIGHT_MODE allows one advance.
		return false;
	}
	
	/**
	 * Vrací aktuálně zvolený krok v tutoriálu.
	 */
	public TutorialStep getStep() {
		return step;
	}
	
	/**
	 * Nastaví další krok tutoriálu.
	 * Lze použít {@link #nextStep(Context)}
	 * 
	 * @param step
	 *            hodnota z {@link TutorialStep}
	 */
	public void setStep(TutorialStep step) {
		// Vyresetuje počet u kroků
		if (step == TutorialStep.ON_START)
			onStartCount = 0;
		else if (step == TutorialStep.NIGHT_MODE)
			nightModeCount = 0;
		// Choosing ON_START or NIGHT_MODE restarts its counter at zero, even if that step was
		// already current.
		this.step = step;
	}
	
	/**
	 * Vrací true, pokud by mělo být zobrazeno úvodní okno.
	 * 
	 * @param c
	 *            Kontext
	 */
	public boolean shouldShowOnStart(Context c) {
		// Musí být správně nastavený krok
		return step == TutorialStep.ON_START && !TutorialStep.ON_START.isCompleted(
				c,
				onStartCount);
	}
	
	/**
	 * Vrací další krok, který není dokončen. Nebo null.
	 * Slouží k odkrokování interního stavu.
	 */
	public TutorialStep nextStep(Context c) {
		// The order sets priority. ON_START wins regardless of run count, then NIGHT_MODE from run
		// 11, TOP_AREA from run 16 and THEME from run 20. OPEN_EDIT and DAY_DREAM are never
		// returned.
		if (!TutorialStep.ON_START.isCompleted(c, 0))
			return TutorialStep.ON_START;
		else if (!TutorialStep.NIGHT_MODE.isCompleted(c, 0) && AppState.getRunCount() > 10)
			return TutorialStep.NIGHT_MODE;
		else if (!TutorialStep.TOP_AREA.isCompleted(c, 0) && AppState.getRunCount() > 15)
			return TutorialStep.TOP_AREA;
		else if (!TutorialStep.THEME.isCompleted(c, 0) && AppState.getRunCount() > 19)
			return TutorialStep.THEME;
		return null;
	}
}
