package app.alarm2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;

import app.alarm.AppGlobals;

/**
 * Přehrává budík. Kontroluje pozastavení/spuštění přehrávání a zajišťuje
 * postupné zvýšení hlasitosti při budíku.
 */
public class AlarmPlayer {
	// Reference na nastavení
	private Alarm settings;
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	/**
	 * fadeActive asks the fade loop to stop, while isFading reports that the loop is still
	 * running. stop() uses both to wait for the loop to exit.
	 */
	private volatile boolean fadeActive = true;
	private volatile boolean isFading = false;
	private final Object monitor = new Object();
	/**
	 * The ringer mode and alarm-stream volume captured in start() are restored in stop().
	 */
	private int savedRingerMode;
	private int savedVolume;
	private long startTime;
	private Thread fadeThread;
	
	/**
	 * Příjme kontext a objekt nastavení.
	 * 
	 * @param c
	 *            Kontext 
	 * @param settings
	 *            Nastavení budíku
	 */
	public AlarmPlayer(Context c, Alarm settings) {
		// A Thread can run only once, so onPrepared replaces this one when a repeated start hits
		// IllegalThreadStateException.
		fadeThread = createFadeThread();
		this.settings = settings;
		initPlayer(c);
	}
	
	/**
	 * Every 150 ms while playing, percent = elapsed / gentle seconds. With gentle 30 and 15 s
	 * elapsed, percent is 0.5, and a target of 80 plays at toLogVolume(40). The loop ends at 1.0
	 * or when fadeActive is cleared.
	 */
	private Thread createFadeThread() {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				// isFading and fadeActive are raised before the thread starts, so a stop() in
				// between still ends this loop.
				// Aktuální hlasitost 0.0 až 1.0
				float percent = 0;
				// Maximální nastavená hlasitost v procentech
				float originalVolume;
				// Without settings the target is 50%, and percent jumps to 1 on the first playing
				// iteration, so the volume is set once.
				if (settings!=null)
					originalVolume = settings.getVolume();
				else
					originalVolume = 50;
				Log.i("Neon Alarm Clock", "Full volume is set to " + originalVolume + "%.");
				// Probíhá, dokud je zesilování povoleno a hlasitost
				// nedosáhla maxima
				while (fadeActive && percent < 1.0f) {
					try {
						// Kontrola, zda probíhá přehrávání
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							// Vypočítá podíl uplynulé doby postupného
							// zesílení v rozsahu 0.0 až 1.0
							if (settings != null)
								percent =
										// Od spuštění je jiný počet
										Math.min(
												1.0f,
												(System.currentTimeMillis() - startTime) /
														// Hodnota uvedená ve
														// stupnici (převedeno na ms)
														(settings.getGentle() * 1000.0f));
							else
								percent = 1.0f;
							// Aktuální hodnota hlasitosti v rozsahu menší než 1
							// zesílená
							float newVolume =
									toLogVolume(originalVolume * percent);
							Log.i("Neon Alarm Clock", "Currently set volume " + Math.round(newVolume * 1000) / 1000f + " it is " + Math.round(10000 * percent) / 100f + "%.");
							// Nastaví hlasitost
							mediaPlayer.setVolume(newVolume, newVolume);
						}
					}
					// Mohou nastat při ukončení po dokončení přehrávání a je
					// nějaký časový přetah při ukončení po startu Threadu
					catch (IllegalStateException ex) {
						ex.printStackTrace();
					}
					catch (NullPointerException ex) {
						ex.printStackTrace();
					}
					
					// Další iterace po 0,15 s
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				Log.i("Neon Alarm Clock", "Gentle increasing volume has be finish.");
				
				// Konec Threadu
				isFading = false;
				
				// isFading is already false here, so stop() leaves its wait loop once woken.
				synchronized (monitor) {
					monitor.notify();
				}
			}
		});
	}
	
	/**
	 * Zastaví přehrávání a obnoví původní nastavení zvuku.
	 * Při ukončení počká na dokončení vlákna zesilování a zabrání
	 * chybám při stop/start.
	 * 
	 * @see #start(Context)
	 */
	public synchronized void stop() {
		if (mediaPlayer == null)
			return;
		
		// The flag is cleared and the fade loop's exit awaited before stopping playback, so no
		// volume change lands after stop. This can take up to one 150 ms sleep.
		fadeActive = false;
		// Pro zabezpečení: pokud se vlákno zrovna nebude ukončovat;
		// v opačném případě běží fadeThread ještě při opětovném startu
		// audioManageru,
		// mohlo by to zapříčinit nepravidelný běh volume změn
		// The flag is read under the lock, so the loop's notify cannot come between read and wait.
		synchronized (monitor) {
			while (isFading)
				try {
					monitor.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
		
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
		
		if (audioManager != null) {
			audioManager.setRingerMode(savedRingerMode);
			audioManager.setStreamVolume(
					AudioManager.STREAM_ALARM, savedVolume,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}
	
	/**
	 * Builds a fresh player in the idle state. start() calls it again after release().
	 */
	private void initPlayer(Context c) {
		mediaPlayer = new MediaPlayer();
		// Nastaví podporu 'wakeLock' (ukládá permanentní zámek procesoru,
		// nechává displej při běhu aktivní)
		mediaPlayer.setWakeMode(c, PowerManager.FULL_WAKE_LOCK);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("Neon Alarm Clock", "Error: " + what + " with extra: " + extra);
				// Returning false lets MediaPlayer go on to call its completion listener.
				return false;
			}
		});
	}
	
	/**
	 * Přehrává zvuk uložený s Uri.
	 */
	public void start(Context c) {
		if (mediaPlayer == null)
			initPlayer(c);
		// A second start while playing returns here, so the saved ringer mode and volume are not
		// overwritten by the raised values.
		if (mediaPlayer.isPlaying())
			return;
		// Uloží jistotu hlasitost alarmu
		// Nastaví rozsah zvuku
		if (audioManager == null)
			audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		// Saved before anything changes, so stop() can restore the user's values. The stream is
		// then set to maximum, and the per-player volume scales within that.
		savedRingerMode = audioManager.getRingerMode();
		// Jistota ringer modu a hlasitost na
		// maximum bez správy uživatele a bez vibrování
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audioManager.setStreamVolume(
				AudioManager.STREAM_ALARM,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		// Pokud bude zvuk existen použít uložený
		String songUri = null;
		if (settings!=null)
			songUri = settings.getSong();
			else
				songUri=AppGlobals.getDefaultRingtone().toString();
		if (songUri == null) {
			// The default ringtone is read again after AppGlobals.init when settings supply no
			// song.
			AppGlobals.init(c);
			songUri = AppGlobals.getDefaultRingtone().toString();
		}
		// Výchozí hlasitost je 50%
		float volume = toLogVolume(50.0f);
		// Postupné zesílení
		if (settings != null && settings.getGentle() > 0)
			volume = 0;
		// Pokud existuje hlasitost
		else if (settings != null)
			volume = toLogVolume(settings.getVolume());
		try {
			// a player that stop() stopped takes a new source only after a reset
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Pokud je prepraráno nastaví se čas startu přehrávání
					// pro vykonávaní logaritmických změn hlasitosti
					startTime = System.currentTimeMillis();
					// startTime is taken when playback really begins, so the fade measures from
					// audible start, not from prepareAsync.
					mp.start();
					// Spustí postupné zesilnění
					if (settings!=null && settings.getGentle() > 0 || !fadeActive)
						try {
							// Starts when gentle > 0, or when fadeActive was cleared by an earlier
							// stop. fadeActive is set back to true before the thread starts.
							isFading = fadeActive = true;
							fadeThread.start();
						} catch (IllegalThreadStateException e) {
							// Opakované přehrání přes stop/start
							fadeActive = false;
							try {
								fadeThread.join();
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							fadeThread = createFadeThread();
							isFading = fadeActive = true;
							fadeThread.start();
						}
				}
			});
			// Nastaví hlasitost alarmu, před postupným
			// zesíleném by mělo být nastaveno na 0 u gentle > 0
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.setDataSource(c, Uri.parse(songUri));
			mediaPlayer.setLooping(settings == null || settings.isSongRepetition());
			// Preparation is asynchronous, and playback begins only in onPrepared.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e("Neon Alarm Clock", "Cannot play " + songUri, e);
			// The stored song cannot be opened, e.g. its file was deleted: the default ringtone rings.
			try {
				mediaPlayer.reset();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.setDataSource(c, AppGlobals.getDefaultRingtone());
				mediaPlayer.setLooping(settings == null || settings.isSongRepetition());
				mediaPlayer.prepareAsync();
			} catch (IOException e1) {
				Log.e("Neon Alarm Clock", "Cannot play the default ringtone", e1);
				// nothing rings, so the user's ringer mode and volume come back
				audioManager.setRingerMode(savedRingerMode);
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}
	}
	
	/**
	 * Ukončí a uvolní MediaPlayer.
	 * K opětovné reprodukci je nutné volat start(Context).
	 */
	public void release(){
		// After release, stop() does nothing and start() builds a new player.
		if (mediaPlayer!=null){
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	
	/**
	 * Převede hlasitost na logaritmickou.
	 * Podstatné aby byl konec intervalu roven 100.
	 * 
	 * @param volume
	 *            Hlasitost v šírce 0 až 100
	 */
	private static float toLogVolume(float volume) {
		// Maps 0..100 onto 0..1 as 1 - ln(100 - v)/ln(100). For example, 0 gives 0, 50 gives about
		// 0.15, and 90 gives 0.5.
		return (float) (1 - (Math.log(100 - AppGlobals.clamp(volume, 100.0, 0.0)) / Math.log(100)));
	}
	
	/**
	 * Vrací, zda MediaPlayer právě přehrává.
	 */
	public boolean isPlaying() {
		// Returns false after release instead of throwing.
		return mediaPlayer!=null && mediaPlayer.isPlaying();
	}
}
