/*
 * Holds the colors and stops of one glow style and builds a clamped RadialGradient sized from the
 * screen metrics. isActive asks ThemeManager whether this style id is selected.
 */
package app.alarm2;

import android.graphics.RadialGradient;
import android.graphics.Shader;

import app.alarm.ScreenMetrics;

public class GlowGradient {

    private final int[] colors;
    private final float[] positions;
    private final float radius;
    private final int styleId;
    private RadialGradient gradient;

    public GlowGradient(int styleId, int[] colors, float[] positions, float radius) {
        this.colors = colors;
        this.positions = positions;
        this.radius = radius;
        this.styleId = styleId;
        // The gradient needs the screen size; skip while it is still 0.
        if (ScreenMetrics.getSize() != 0)
            createGradient();
    }

    /**
     * The centre sits at half the screen size horizontally and 1.5 times it vertically, with a
     * radius of twice the size; a size of 1000 gives centre (500, 1500) and radius 2000.
     * getGradient returns null until this has run, so call it once the size is known if the
     * constructor skipped it.
     */
    public void createGradient() {
        gradient = new RadialGradient(ScreenMetrics.getSize() / 2, 1.5f * ScreenMetrics.getSize(),
                ScreenMetrics.getSize() * 2, colors, positions, Shader.TileMode.CLAMP);
    }

    public int[] getColors() {
        return colors;
    }

    public RadialGradient getGradient() {
        return gradient;
    }

    public int getStyleId() {
        return styleId;
    }

    public float[] getPositions() {
        return positions;
    }

    public float getRadius() {
        return radius;
    }

    public boolean isActive() {
        return ThemeManager.isSelected(styleId);
    }
}
