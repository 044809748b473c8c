/*
 * Turns the sensor's continuous angle in degrees into four coarse orientations and reports to a
 * listener only when the band changes. lastOrientation holds the band last reported (1 to 4, or 0
 * before any), and a 400 ms quiet period after each report suppresses jitter near band edges.
 * Angles outside every band, such as 50 to 75 or 185 to 200, leave the current state unchanged.
 */
package app.alarm;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public class OrientationTracker extends OrientationEventListener {
    public static enum Orientation {
        PORTRAIT,
        LANDSCAPE_RIGHT,
        LANDSCAPE_LEFT,
        PORTRAIT_REVERSE
    }

    private OrientationListener listener;
    private int lastOrientation;
    private long lastChangeMillis;

    public OrientationTracker(Context context) {
        this(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public OrientationTracker(Context context, int rate) {
        super(context, rate);
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Ignore changes arriving within 400 ms of the last reported one
        if (System.currentTimeMillis() - lastChangeMillis <= 400)
            return;

        // Wraps around 0, so anything above 310 or below 50 counts as portrait; the -1 the
        // platform reports when the device lies flat also passes the < 50 test.
        if (lastOrientation != 1 && (orientation > 310 || orientation < 50)) {
            lastChangeMillis = System.currentTimeMillis();
            if (listener != null)
                listener.onOrientation(Orientation.PORTRAIT);
            lastOrientation = 1;
        }
        else if (lastOrientation != 2 && orientation < 175 && orientation > 75) {
            lastChangeMillis = System.currentTimeMillis();
            if (listener != null)
                listener.onOrientation(Orientation.LANDSCAPE_RIGHT);
            lastOrientation = 2;
        }
        else if (lastOrientation != 3 && orientation < 280 && orientation > 200) {
            lastChangeMillis = System.currentTimeMillis();
            if (listener != null)
                listener.onOrientation(Orientation.LANDSCAPE_LEFT);
            lastOrientation = 3;
        }
        else if (lastOrientation != 4 && orientation > 175 && orientation < 185) {
            lastChangeMillis = System.currentTimeMillis();
            if (listener != null)
                listener.onOrientation(Orientation.PORTRAIT_REVERSE);
            lastOrientation = 4;
        }
    }

    public static interface OrientationListener {
        public void onOrientation(Orientation orientation);
    }
}
