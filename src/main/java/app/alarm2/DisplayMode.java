/*
 * Switches an activity window between a day look, with status and navigation bars and the normal
 * screen timeout, and a night look that hides the bars and keeps the screen on. The methods taking
 * a Context cast it to Activity, so any other context throws ClassCastException. Each mode switch
 * records the mode name in GlowState before changing window flags.
 */
package app.alarm2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import app.clock.ring.GlowState;

public class DisplayMode {

    /**
     * Shows the status bar and navigation bar and no longer keeps the screen on.
     */
    public static void setDayMode(Context context) {
        GlowState.setMode("day mode");
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        applyDayUi(context);
        ((Activity) context).getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Hides the status bar and navigation bar and keeps the screen on.
     */
    @SuppressWarnings("deprecation")
    public static void setNightMode(Context context) {
        GlowState.setMode("night mode");
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        applyNightUi(context);
        ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void applyNightUi(Context context) {
        // On API 19 and up, the immersive flag keeps the navigation bar hidden through touches
        // until the user swipes it back.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        else
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(8);
    }

    public static void applyDayUi(Context context) {
        // The strict comparison means that on API 19 itself only LAYOUT_STABLE is set, while
        // applyNightUi already adds immersive flags there.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE);
        else
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Lets the window lay out under the status and navigation bars. Translucent bars are requested
     * only on API 19 exactly.
     */
    public static void setFullscreenFlags(Activity act) {
        WindowManager.LayoutParams attrs = act.getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        act.getWindow().setAttributes(attrs);
        if (android.os.Build.VERSION.SDK_INT == 19)
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
