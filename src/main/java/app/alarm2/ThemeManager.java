/*
 * Keeps a fixed table of sixteen GlowGradient themes and the selected theme id, which is persisted
 * in the default SharedPreferences under "select_theme_ID". init fills the table, reads the saved
 * id, copies the three unlock flags into ShareBar and preloads the lock-button icons. The first
 * init call also registers a ScreenMetrics startup listener. That listener later loads the icons
 * and rebuilds every gradient once the theme size is known. init must run before selectTheme,
 * because selectTheme writes through the preferences object that init assigns.
 */
package app.alarm2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garmerel.neonalarm.R;

import app.alarm.ScreenMetrics;
import app.clock.ring.ShareBar;

public class ThemeManager {
	
	/**
	 * Sized to match indices 0 to 15 filled in init; getTheme, selectTheme and isSelected bound
	 * ids by this length, and the slots stay null until init has run.
	 */
	private static final GlowGradient[] themes = new GlowGradient[16];
	private static boolean initialized;
	private static int selectedThemeId;
	// SharedPreferences
	private static SharedPreferences preferences;
	
	public static void init(Context c) {
		// Registering only once keeps repeated init calls from adding duplicate startup listeners,
		// while the table and preferences are still rebuilt on each call.
		if (!initialized) {
			ScreenMetrics.addStartupListener(new MetricsListener());
			initialized = true;
		}
		
		// Definice temat
		themes[0] = new GlowGradient(
				0,
				new int[] {0xFF03215D, 0xFF530F53, 0xFF07071A},
				new float[] {0.12f, 0.35f, 0.9f},
				1.15f);
		// Each entry takes its own index, an array of colours, an array of stop positions with one
		// entry per colour, and a final float.
		themes[1] = new GlowGradient(
				1,
				new int[] {0xFF31134D, 0xFF121224},
				new float[] {0, 0.7f},
				1.2f);
		themes[2] = new GlowGradient(
				2,
				new int[] {0xFF015C62, 0xFF07264E, 0xFF011129},
				new float[] {0, 0.25f, 0.85f},
				1.2f);
		themes[3] = new GlowGradient(
				3,
				new int[] {0xFFB8560B, 0xFF650149, 0xFF260031},
				new float[] {0, 0.25f, 0.85f},
				1.2f);
		themes[4] = new GlowGradient(
				4,
				new int[] {0xFF021B2E, 0xFF00537E, 0xFF2C0045},
				new float[] {0.12f, 0.35f, 0.9f},
				1.2f);
		themes[5] = new GlowGradient(
				5,
				new int[]{0xFF00352E, 0xFF09395A, 0xFF1F0834},
				new float[]{0.1f, 0.35f, 0.85f},
				1.2f);
		themes[6] = new GlowGradient(
				6,
				new int[]{0xFF18003A, 0xFF00909B, 0xFF020052},
				new float[]{0.15f, .55f, 0.85f},
				1.6f);
		themes[7] = new GlowGradient(
				7,
				new int[]{0xFFC3783B, 0xFF67003E, 0xFF133167, 0xFF061333},
				new float[]{0.05f, 0.20f, .62f, 0.92f},
				1.4f);
		themes[8] = new GlowGradient(
				8,
				new int[]{0xFFA527A7, 0xFF4A39EB, 0xFF08023C},
				new float[]{0.1f, .45f, 0.85f},
				1.4f);

		themes[9] = new GlowGradient(
				9,
				new int[]{0xFF2D3B77, 0xFF182C83, 0xFF031048},
				new float[]{0.1f, .45f, 0.85f},
				1.4f);

		themes[10] = new GlowGradient(
				10,
				new int[]{0xFF8E5F23, 0xFF8E3C23, 0xFF460504},
				new float[]{0.1f, .45f, 0.85f},
				1.4f);

		themes[11] = new GlowGradient(
				11,
				new int[]{0xFF147350, 0xFF04341B, 0xFF021B10},
				new float[]{0.1f, .45f, 0.85f},
				1.4f);

		themes[12] = new GlowGradient(
				12,
				new int[]{0xFF87D9BB, 0xFF255A95, 0xFF1E023B},
				new float[]{0.1f, .45f, 0.85f},
				1.4f);

		themes[13] = new GlowGradient(
				13,
				new int[]{0xFF160757, 0xFF54167B, 0xFF160757},
				new float[]{0.1f, .45f, 0.85f},
				1.4f);

		themes[14] = new GlowGradient(
				14,
				new int[]{0xFF4F2C6F, 0xFF2C0A4B, 0xFF121224},
				new float[]{0.1f, .45f, 0.85f},
				1.4f);

		themes[15] = new GlowGradient(
				15,
				new int[]{0xFFE1E659, 0xFF95580A, 0xFF141502},
				new float[]{0.1f, .45f, 0.85f},
				1.4f);

		// Načte preference
		preferences = PreferenceManager.getDefaultSharedPreferences(c);
		
		// Načte vybrané téma
		selectedThemeId = preferences.getInt("select_theme_ID", 0);
		
		// Akualizuje preference pro sdílení
		ShareBar.setFacebookShared(preferences.getBoolean("FB_UNLOCK", false));
		ShareBar.setTwitterShared(preferences.getBoolean("TWITTER_UNLOCK", false));
		ShareBar.setGooglePlusShared(preferences.getBoolean("GPlus_UNLOCK", false));
		// Připraví ikony pro uzamykací tlačítka
		prepareIcons(c);
	}
	
	/**
	 * Loads four icons into BitmapCache at half the theme size, so a theme size of 200 gives 100
	 * by 100 icons. While the size is not yet positive it returns at once; MetricsListener calls
	 * it again on startup.
	 */
	private static void prepareIcons(Context c) {
		// Pokud nejsou nastaveny metrické hodnoty
		if (ScreenMetrics.getThemeSize() <= 0)
			// Skončí běh metody
			return;
			
		if (ScreenMetrics.getThemeSize() == 0)
			Log.e("Chyba", "Ještě nebyla nastavena velikost témat.");
		
		// Nahraná ikony facebooku
		BitmapCache.loadBitmapSized(
				c,
				R.drawable.facebook,
				ScreenMetrics.getThemeSize() / 2,
				ScreenMetrics.getThemeSize() / 2);
		// Ikona twitteru
		BitmapCache.loadBitmapSized(
				c,
				R.drawable.twitter,
				ScreenMetrics.getThemeSize() / 2,
				ScreenMetrics.getThemeSize() / 2);
		// Ikona google plus
		BitmapCache.loadBitmapSized(
				c,
				R.drawable.googleplus,
				ScreenMetrics.getThemeSize() / 2,
				ScreenMetrics.getThemeSize() / 2);
		// Ikona uzamknuého zámku
		BitmapCache.loadBitmapSized(
				c,
				R.drawable.lock,
				ScreenMetrics.getThemeSize() / 2,
				ScreenMetrics.getThemeSize() / 2);
	}
	
	public static int getSelectedThemeId() {
		return selectedThemeId;
	}
	
	/**
	 * Vrací pole témat.
	 */
	public static GlowGradient[] getThemes() {
		return themes;
	}
	
	/**
	 * Calls createGradient on every slot, so it relies on init having filled all sixteen entries.
	 */
	private static void updateAllThemes() {
		// Akualizuje všechna témat
		for (GlowGradient t : themes)
			t.createGradient();
	}
	
	static void refreshAll() {
		updateAllThemes();
	}
	
	/**
	 * Vrací toto téma a pokud id nebude vyhovovat, vrací null.
	 * 
	 * @param id
	 *            - ID tématu
	 * @return Vrací toto téma a pokud id nebude vyhovovat, vrací null
	 */
	public static GlowGradient getTheme(int id) {
		// Valid ids are 0 to 15; -1 or 16 give null rather than throwing.
		if (id < themes.length && id >= 0)
			return themes[id];
		return null;
	}
	
	/**
	 * Vrací prvek pole themes s vybraným tématem (selectedThemeId).
	 */
	public static GlowGradient getSelectedTheme() {
		// Gives null if the stored id lies outside the table or if init has not yet filled it.
		return getTheme(selectedThemeId);
	}
	
	public static void selectTheme(int id) {
		// Out-of-range ids are ignored, so nothing is saved and the selection stays. Otherwise the
		// id is written with apply, which commits in the background, and is then kept in memory.
		if (id < themes.length && id >= 0) {
			// Uloží ID tématu
			preferences.edit().putInt("select_theme_ID", id).apply();
			selectedThemeId = id;
		}
	}
	
	/**
	 * Vrací true, pokud je daný ID tématu vybraný jako právě zobrazované.
	 * 
	 * @param id
	 *            - ID testovaného tématu
	 */
	public static boolean isSelected(int id) {
		// Uses the same bounds as getTheme, so an out-of-range id is never reported as selected.
		return (id > -1 && id < themes.length) && selectedThemeId == id;
	}
	
	/**
	 * Fixed at 5, regardless of the sixteen themes in the table.
	 */
	public static int getVisibleThemeCount() {
		return 5;
	}
	
	public static boolean isThemeUnlockAllowed() {
		return true;
	}

	/**
	 * Runs when ScreenMetrics reports startup, when the theme size is known. It loads any icons
	 * that an earlier prepareIcons call skipped and then rebuilds all gradients.
	 */
	static class MetricsListener implements ScreenMetrics.StartupListener {
		@Override
		public void onStartup(Context c) {
			// Aktualizuje ikonky
			prepareIcons(c);
			// Aktualizuje témat
			refreshAll();
		}
	}
}
