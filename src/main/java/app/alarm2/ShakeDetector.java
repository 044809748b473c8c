/*
 * Turns accelerometer events into a shake score and flip notifications. X-axis changes are sampled
 * at most every 50 ms. A swing larger than 4 against the running movement raises the score, while
 * quiet samples and 300 ms without a swing lower it. The score goes to the level listener, if any,
 * after each sample. Separately, every event checks whether Z went from above 6 to below -6 or
 * back, and reports that as a flip.
 */
package app.alarm2;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

// shake detector class

public class ShakeDetector implements SensorEventListener {

    private static final int FORCE_THRESHOLD = 4;
    private static final int TIME_THRESHOLD = 50;
    private static final int SHAKE_TIMEOUT = 300;
    private float lastZ;
    private long lastShakeTime;
    private float lastX = -1.0f;
    private boolean firstSample = true;
    private long lastSampleTime;
    private float shakeScore = 0;
    private int shakeCount = 0;

    private LevelListener levelListener;
    private FlipListener flipListener;

    public void release() {
        if (levelListener != null)
            levelListener = null;
        if (flipListener != null)
            flipListener = null;
    }

    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();

        if (firstSample) {
            lastSampleTime = now;
            lastX = event.values[0];
            lastZ = event.values[2];
            firstSample = false;
            return;
        }

        // Once the last strong swing is older than SHAKE_TIMEOUT, the score decays by 1 per event,
        // floored at 0; a negative score is reset to 0 here.
        if ((now - lastShakeTime) > SHAKE_TIMEOUT)
            shakeScore = ((shakeScore > 0) ? shakeScore - 1 : 0);

        if ((now - lastSampleTime) > TIME_THRESHOLD) {
            float diff = event.values[0] - lastX;
            if (Math.abs(diff) > FORCE_THRESHOLD) {
                lastShakeTime = now;
                // The score grows only on a reversal. For example, a shakeCount of -5 and a diff
                // of 8 add 8/4 = 2 to the score and leave shakeCount at 3, since the compound
                // assignment narrows the float sum to int.
                if (diff > 0) {
                // started going left
                    if (shakeCount < -1)
                        shakeScore += Math.abs(diff) / FORCE_THRESHOLD;
                    shakeCount += diff;
                } else {
                    // started going right
                    if (shakeCount > 1)
                        shakeScore += Math.abs(diff) / FORCE_THRESHOLD;
                    shakeCount += diff;
                }

            } else {
                // A quiet sample ends the run; this decrement is not floored, so the score can
                // briefly go negative.
                if (shakeCount != 0)
                    shakeScore -= 1;
                shakeCount = 0;

            }

            if (levelListener != null)
                levelListener.onLevel(shakeScore);

            lastSampleTime = now;
            lastX = event.values[0];

        }

        // lastZ changes only here and on the first sample, so each flip needs Z to cross the full
        // range from one side to the other again.
        if (flipListener != null) {
            // check if axis was flipped :)
            if ((lastZ > 6) && (event.values[2] < -6)) {
                lastZ = event.values[2];
                flipListener.onFlip(true);
            } else if ((lastZ < -6) && (event.values[2] > 6)) {
                lastZ = event.values[2];
                flipListener.onFlip(true);
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setLevelListener(LevelListener listener) {
        levelListener = listener;
    }

    public void setFlipListener(FlipListener listener) {
        flipListener = listener;
    }

    public interface LevelListener {
        void onLevel(float level);
    }

    public interface FlipListener {
        void onFlip(boolean status);
    }

}
