/*
 * Calls four static setup routines in turn, screen animations last.
 */
package app.animation;

public class AnimationLauncher {

	public static void startAll() {
		AnimationController.initAll();
		SweepAnimations.initAnimators();
		WaveAnimations.startWave();
		ScreenAnimations.initAll();
	}
}
