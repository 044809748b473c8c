/*
 * A dream service that shows the daydream_head layout full screen, with the screen kept bright and
 * touch input accepted; all of the window setup happens once the dream is attached to its window.
 */
package com.garmerel.neoalarm.daydreamservices;

import android.annotation.SuppressLint;
import android.os.Build;
import android.service.dreams.DreamService;

import com.garmerel.neonalarm.R;

/**
 * Simple daydream 
 *
 */
@SuppressLint("NewApi")
public class HeadDaydream extends DreamService
{    
    @Override
    public void onDreamingStarted() 
    {
        super.onDreamingStarted();
        
    }
    
    @Override
    public void onAttachedToWindow() 
    { 
        super.onAttachedToWindow();
 
        // Below API level 17 the whole process exits here, and none of the window setup after it
        // runs.
        if(Build.VERSION.SDK_INT<17) 
        	System.exit(0);
        setInteractive(true); 
        setScreenBright(true); 
        setFullscreen(true); 
        setContentView(R.layout.daydream_head);
    }
}
