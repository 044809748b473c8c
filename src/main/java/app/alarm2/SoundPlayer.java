/*
 * Preloads a few interface sounds into one static SoundPool and plays them by resource id. load
 * must be called first. It builds the pool with up to six simultaneous streams and maps each raw
 * resource id to the pool's sound id; later calls return at once.
 */
package app.alarm2;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseArray;

import com.garmerel.neonalarm.R;

public class SoundPlayer {

    private static final SparseArray<Integer> soundIds = new SparseArray<>();
    private static SoundPool soundPool;
    private static boolean loaded = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void load(Context context) {
        if (loaded)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            soundPool = new SoundPool.Builder().setMaxStreams(6).build();
        else
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);

        soundIds.put(R.raw.click_active_alarm, soundPool.load(context, R.raw.click_active_alarm, 1));
        soundIds.put(R.raw.change_edit_iten_2, soundPool.load(context, R.raw.change_edit_iten_2, 1));
        soundIds.put(R.raw.click_active_alarm, soundPool.load(context, R.raw.click_active_alarm, 1));
        soundIds.put(R.raw.edit_cancle, soundPool.load(context, R.raw.edit_cancle, 1));
        soundIds.put(R.raw.night_mode_2, soundPool.load(context, R.raw.night_mode_2, 1));
        loaded = true;
    }

    public static void playCancel() {
        play(R.raw.edit_cancle);
    }

    public static void playItemChange() {
        play(R.raw.change_edit_iten_2);
    }

    public static void playNightMode() {
        play(R.raw.night_mode_2);
    }

    public static void playClick() {
        play(R.raw.click_active_alarm);
    }

    /**
     * Throws when load has not run and skips resource ids missing from the map. Otherwise it plays
     * at full volume on both channels with priority 1, no loop and normal rate. SoundPool loads
     * asynchronously, so a play right after load may be silent.
     */
    private static void play(int resid) {
        if (soundPool == null)
            throw new NullPointerException("SoundPool is null. SoundPlayer is maybe not loaded.");
        if (soundIds.get(resid, -1) == -1)
            return;
        soundPool.play(soundIds.get(resid), 1, 1, 1, 0, 1);
    }
}
