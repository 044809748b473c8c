/*
 * Runs as a system dream (screensaver) that, once attached to its window, shows the daydream_head
 * layout fullscreen and bright; below API 17 it ends the whole process instead of showing
 * anything.
 */
package com.garmerel.neonalarm.daydreamservices;

import android.annotation.SuppressLint;
import android.os.Build;
import android.service.dreams.DreamService;

import com.garmerel.neonalarm.R;

@SuppressLint("NewApi")
public class HeadDaydream extends DreamService {

    public HeadDaydream() {
        super();
    }

    public void onDreamingStarted() {
        super.onDreamingStarted();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            System.exit(0);
            return;
        }

        setInteractive(true);
        setScreenBright(true);
        setFullscreen(true);
        setContentView(R.layout.daydream_head);
    }
}
