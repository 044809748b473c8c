/*
 * Builds and plays the clock screen's transitions on reusable static 0-to-1 animators: a pulse and
 * a blink, a looping spinner, and two ways of sweeping a hand around a circle. It also plays a
 * fade-out and a fade-in, each combining a global fade, seven per-column animators and a slide. No
 * animator draws anything itself; every update writes a progress, alpha or position into
 * ClockState, and most then call MainScreen.redraw. initAll must run before any play or start
 * method, since it attaches their listeners and fills the column arrays the play methods index
 * into.
 */
package app.animation;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;

import app.alarm.AppGlobals;
import app.alarm.ScreenMetrics;
import app.alarm.SimpleAnimatorListener;
import app.clock.ClockState;

import com.garmerel.neonalarm.controller.MainScreen;

public class ScreenAnimations {

	private static final ValueAnimator pulseAnimator = ValueAnimator.ofFloat(0, 1);
	private static final ValueAnimator blinkAnimator = ValueAnimator.ofFloat(0, 1);
	private static final ValueAnimator sweepAnimator = ValueAnimator.ofFloat(0, 1);
	private static final ValueAnimator dialAnimator = ValueAnimator.ofFloat(0, 1);
	private static final ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(0, 1);
	private static final ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0, 1);
	private static final ValueAnimator decelAnimator = ValueAnimator.ofFloat(0, 1);
	private static final ValueAnimator slideAnimator = ValueAnimator.ofFloat(0, 1);

	private static final ValueAnimator spinAnimator = ValueAnimator.ofFloat(0, 1);

	/**
	 * Index i drives column i; the fade setup methods fill these slots, and until then every
	 * element is null.
	 */
	private static final ValueAnimator rowFadeInAnimators[] = new ValueAnimator[7];

	private static final ValueAnimator rowFadeOutAnimators[] = new ValueAnimator[7];

	/**
	 * fadeInSet holds only the seven column animators; fadeInGroupSet plays it alongside the
	 * global fade-in and slide, and is the set playFadeIn starts.
	 */
	private static final AnimatorSet fadeInSet = new AnimatorSet();
	private static final AnimatorSet rowFadeOutSet = new AnimatorSet();
	private static final AnimatorSet fadeOutSet = new AnimatorSet();
	private static final AnimatorSet fadeInGroupSet = new AnimatorSet();

	/**
	 * Mark that the fade-out and fade-in groups are built, so later initAll calls leave the
	 * existing sets as they are.
	 */
	private static boolean groupOneReady;
	private static boolean groupTwoReady;

	// ----------------------------------------------------------------------------

	private static void setupPulse() {
		// Half a sine cycle makes the interpolated fraction rise from 0 to 1 at mid-duration and
		// fall back to 0, so the pulse grows and shrinks once per run.
		pulseAnimator.setInterpolator(new CycleInterpolator(0.5f));
		pulseAnimator.removeAllUpdateListeners();
		pulseAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animator) {
				ClockState.setPulseProgress(animator.getAnimatedFraction());
				MainScreen.redraw();
			}
		});
		pulseAnimator.removeAllListeners();
		pulseAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animator) {
				// ClockState sees the pulse as running from start to end; an end() from startPulse
				// also clears it.
				ClockState.setPulseRunning(true);
			}

			@Override
			public void onAnimationEnd(final Animator animator) {
				ClockState.setPulseRunning(false);
			}
		});
	}

	private static void setupBlink() {
		blinkAnimator.setInterpolator(new CycleInterpolator(0.5f));
		blinkAnimator.removeAllUpdateListeners();
		blinkAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animator) {
				ClockState.setBlinkProgress(animator.getAnimatedFraction());
				MainScreen.redraw();
			}
		});
		blinkAnimator.removeAllListeners();
		blinkAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animator) {
				ClockState.setBlinkRunning(true);
			}

			@Override
			public void onAnimationEnd(final Animator animator) {
				ClockState.setBlinkRunning(false);
			}
		});
	}

	private static void setupFadeOut() {
		if (groupOneReady)
			return;

		fadeOutAnimator.setInterpolator(new AccelerateInterpolator(1.2f));
		fadeOutAnimator.removeAllUpdateListeners();
		fadeOutAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animator) {
				// Inverted so the global fade goes from 1 down to 0.
				ClockState.setFadeProgress(1.f - animator.getAnimatedFraction());
				MainScreen.redraw();
			}
		});

		// Every column fades out at the same accelerating rate; only its alpha changes here, and
		// its progress value is left for the end listener.
		for (int i = 0; i < 7; i++) {
			rowFadeOutAnimators[i] = ValueAnimator.ofFloat(0, 1);
			rowFadeOutAnimators[i].setInterpolator(new AccelerateInterpolator(1f));
			rowFadeOutAnimators[i].removeAllUpdateListeners();
			final int index = i;
			rowFadeOutAnimators[i].addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(final ValueAnimator animator) {
					ClockState.setColumnAlpha(index, 1.f - animator.getAnimatedFraction());
					MainScreen.redraw();
				}
			});
		}
		rowFadeOutSet.removeAllListeners();
		rowFadeOutSet.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animator) {
			}

			@Override
			public void onAnimationRepeat(final Animator animator) {
			}

			@Override
			public void onAnimationEnd(final Animator animator) {
				// Whether the set finishes or is cancelled, every column's progress drops to 0,
				// the state playFadeIn also starts from.
				for (int i = 0; i < 7; i++)
					ClockState.setColumnProgress(i, 0.f);
			}

			@Override
			public void onAnimationCancel(final Animator animator) {
				for (int i = 0; i < 7; i++)
					ClockState.setColumnProgress(i, 0.f);
			}
		});
		rowFadeOutSet.playTogether(rowFadeOutAnimators);

		fadeOutSet.removeAllListeners();
		fadeOutSet.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animator) {
				// The transition flag covers the whole group, from start through end or cancel.
				ClockState.setTransitionRunning(true);
			}

			@Override
			public void onAnimationRepeat(final Animator animator) {
			}

			@Override
			public void onAnimationEnd(final Animator animator) {
				ClockState.setTransitionRunning(false);
			}

			@Override
			public void onAnimationCancel(final Animator animator) {
				ClockState.setTransitionRunning(false);
			}
		});
		slideAnimator.setInterpolator(new DecelerateInterpolator(1f));
		slideAnimator.removeAllUpdateListeners();
		slideAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animator) {
				ClockState.setSlideProgress(1.f - animator.getAnimatedFraction());
				MainScreen.redraw();
			}
		});
		// Global fade, the seven column fades and the slide start together; playFadeOut sets their
		// durations before each run.
		fadeOutSet.playTogether(fadeOutAnimator, rowFadeOutSet, slideAnimator);

		groupOneReady = true;
	}

	public static void initAll() {
		setupPulse();
		setupBlink();
		setupFadeOut();
		setupFadeIn();
		setupSpinner();
	}

	private static void setupFadeIn() {
		if (groupTwoReady) {
			return;
		}

		fadeInAnimator.setInterpolator(new AccelerateInterpolator(1.2f));
		fadeInAnimator.removeAllUpdateListeners();
		fadeInAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animator) {
				// Same accelerating curve as the fade-out, but counting up from 0 to 1.
				ClockState.setFadeProgress(animator.getAnimatedFraction());
				MainScreen.redraw();
			}
		});

		for (int i = 0; i < 7; i++) {
			rowFadeInAnimators[i] = ValueAnimator.ofFloat(0, 1);
			rowFadeInAnimators[i].setInterpolator(new DecelerateInterpolator(1f));
			rowFadeInAnimators[i].removeAllUpdateListeners();
			final int index = i;
			rowFadeInAnimators[i].addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(final ValueAnimator animator) {
					// A column's progress and alpha rise together, each from 0 to 1.
					ClockState.setColumnProgress(index, animator.getAnimatedFraction());
					ClockState.setColumnAlpha(index, animator.getAnimatedFraction());
					MainScreen.redraw();
				}
			});
		}
		fadeInSet.playTogether(rowFadeInAnimators);

		fadeInGroupSet.removeAllListeners();
		fadeInGroupSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animator) {
				ClockState.setTransitionRunning(true);
			}

			@Override
			public void onAnimationEnd(final Animator animator) {
				// a cancel also ends here
				ClockState.setTransitionRunning(false);
			}
		});
		decelAnimator.setInterpolator(new DecelerateInterpolator(1f));
		decelAnimator.removeAllUpdateListeners();
		decelAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animator) {
				ClockState.setSlideProgress(animator.getAnimatedFraction());
				MainScreen.redraw();
			}
		});
		fadeInGroupSet.playTogether(fadeInAnimator, fadeInSet, decelAnimator);

		groupTwoReady = true;
	}

	// ----------------------------------------------------------------------------

	private static void setupSpinner() {
		// Ending a running loop first makes the new duration and listener apply from a fresh
		// start.
		if (spinAnimator.isRunning())
			spinAnimator.end();
		spinAnimator.setInterpolator(new DecelerateInterpolator(0.7f));
		spinAnimator.removeAllUpdateListeners();
		spinAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animator) {
				// Spinner progress sweeps 0 to 1.5 and snaps back every 3.5 seconds, forever; no
				// redraw is requested here.
				ClockState.setSpinnerProgress(animator.getAnimatedFraction() * 1.5f);
			}
		});
		spinAnimator.setDuration(3500);
		spinAnimator.setRepeatMode(ValueAnimator.RESTART);
		spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
		spinAnimator.start();
	}

	public static void startSpinner() {
		spinAnimator.start();
	}

	public static void stopSpinner() {
		// On an infinite loop end() jumps to the final value and stops; startSpinner restarts from
		// 0.
		spinAnimator.end();
	}

	// ----------------------------------------------------------------------------

	public static void startPulse(final long delay, final long duration) {
		// Ending before reconfiguring makes the new delay and duration take effect from a fresh
		// run; the end listener clears the running flag on the way.
		if (pulseAnimator.isRunning())
			pulseAnimator.end();
		pulseAnimator.setDuration(duration);
		pulseAnimator.setStartDelay(delay);
		pulseAnimator.start();
	}

	public static void startBlink(final long delay, final long duration) {
		if (blinkAnimator.isRunning())
			blinkAnimator.end();
		blinkAnimator.setDuration(duration);
		blinkAnimator.setStartDelay(delay);
		blinkAnimator.start();
	}

	public static void playFadeIn(final long delay, final long duration) {
		// Every fade set still in flight is finished first; ending the fade-out fires its
		// listeners, which clear the transition flag and zero the column progress.
		if (fadeInSet.isRunning())
			fadeInSet.end();
		if (fadeInGroupSet.isRunning())
			fadeInGroupSet.end();
		if (fadeOutSet.isRunning())
			fadeOutSet.end();
		if (rowFadeOutSet.isRunning())
			rowFadeOutSet.end();

		fadeInAnimator.setDuration(duration);
		for (int i = 0; i < 7; i++) {
			// Columns are reset to empty and fully opaque before the group starts; once running,
			// each column animator drives both values up from 0.
			ClockState.setColumnProgress(i, 0);
			ClockState.setColumnAlpha(i, 1);
		}
		// Columns get staggered lengths: with duration 1000 they finish at 600, 400, 200, 400,
		// 900, 300 and 900 ms, while the global fade and slide take the full 1000.
		rowFadeInAnimators[0].setDuration((int) (duration * 0.6f));
		rowFadeInAnimators[1].setDuration((int) (duration * 0.4f));
		rowFadeInAnimators[2].setDuration((int) (duration * 0.2f));
		rowFadeInAnimators[3].setDuration((int) (duration * 0.4f));
		rowFadeInAnimators[4].setDuration((int) (duration * 0.9f));
		rowFadeInAnimators[5].setDuration((int) (duration * 0.3f));
		rowFadeInAnimators[6].setDuration((int) (duration * 0.9f));

		decelAnimator.setDuration(duration);
		fadeInGroupSet.setStartDelay(delay);
		fadeInGroupSet.start();
	}

	public static void animateHand(
			final long duration,
			final int selectedStep,
			final int currentStep) {
		// Both hand animators write the same hand position, so either one still running is ended
		// first.
		if (dialAnimator.isRunning())
			dialAnimator.end();
		if (sweepAnimator.isRunning())
			sweepAnimator.end();

		// Positions are in 60ths of a circle: the selected step becomes 2.5 or 5 of those units in
		// 24- or 12-hour mode, while currentStep is already in units.
		final float selectedDeg = selectedStep * (AppGlobals.is24Hour() ? 2.5f : 5f);
		final float currentDeg = currentStep;
		float angle = selectedDeg - currentDeg;
		// The alternative is the same target one full turn backward, angle - 60. E.g. 12-hour,
		// selected 11 gives 55, current 5: direct 50, alternative -10, so the hand moves 10 units
		// back.
		final float alternative = -(60 - selectedDeg) - currentDeg;
		if (Math.abs(angle) >= Math.abs(alternative)) {
			angle = alternative;
		}
		final float delta = angle;

		sweepAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		sweepAnimator.removeAllUpdateListeners();
		sweepAnimator.addUpdateListener(new AnimatorUpdateListener() {
			float angle, x, y;

			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				// Each unit is 6 degrees, and the 270 offset puts unit 0 at the top, since screen
				// y grows downward and sin 270 is -1.
				angle = 270 + currentStep * 6 + delta * animation.getAnimatedFraction() * 6f;
				x = (float) (ScreenMetrics.getRadius() * Math.cos(Math.PI * angle / 180.)) + ScreenMetrics.getWidth()
						/ 2f;
				y = (float) (ScreenMetrics.getRadius() * Math.sin(Math.PI * angle / 180.)) + ScreenMetrics.getCenterY();
				ClockState.setHandPosition(x, y);
				MainScreen.redraw();
			}
		});
		// A full 60-unit turn takes the whole duration; the -10 example runs for duration/6.
		sweepAnimator.setDuration((long) (duration * Math.abs(angle) / 60f));
		sweepAnimator.start();
	}

	public static void animateHandByStep(
			final long duration,
			final int currentStep,
			final int selectedStep) {
		if (dialAnimator.isRunning())
			dialAnimator.end();
		if (sweepAnimator.isRunning())
			sweepAnimator.end();

		// Mirror of animateHand: here currentStep is scaled to units and selectedStep is already
		// in units.
		final float currentDeg = currentStep * (AppGlobals.is24Hour() ? 2.5f : 5f);
		final float selectedDeg = selectedStep;
		float angle = selectedDeg - currentDeg;
		// The alternative is one full turn forward, angle + 60. E.g. 12-hour, current 11 gives 55,
		// selected 5: direct -50, alternative 10, so the hand moves 10 units forward.
		final float alternative = selectedDeg + (60 - currentDeg);
		if (Math.abs(angle) >= Math.abs(alternative)) {
			angle = alternative;
		}
		final float delta = angle;

		// 15 or 30 degrees per current step equals 2.5 or 5 units times 6, so the first frame
		// starts where currentDeg says.
		final int stepSize = AppGlobals.is24Hour() ? 15 : 30;

		dialAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		dialAnimator.removeAllUpdateListeners();
		dialAnimator.addUpdateListener(new AnimatorUpdateListener() {
			float angle, x, y;

			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				angle = 270 + currentStep * stepSize + delta * animation.getAnimatedFraction() * 6f;
				x = (float) (ScreenMetrics.getRadius() * Math.cos(Math.PI * angle / 180.)) + ScreenMetrics.getWidth()
						/ 2f;
				y = (float) (ScreenMetrics.getRadius() * Math.sin(Math.PI * angle / 180.)) + ScreenMetrics.getCenterY();
				ClockState.setHandPosition(x, y);
				MainScreen.redraw();
			}
		});
		dialAnimator.setDuration((long) (duration * Math.abs(angle) / 60f));
		dialAnimator.start();
	}

	public static void playFadeOut(final long delay, final long duration) {
		if (fadeOutSet.isRunning())
			fadeOutSet.end();
		if (rowFadeOutSet.isRunning())
			rowFadeOutSet.end();
		if (fadeInGroupSet.isRunning())
			fadeInGroupSet.end();
		if (fadeInSet.isRunning())
			rowFadeOutSet.end();

		for (int i = 0; i < 7; i++) {
			// Columns start full so only their alpha visibly fades; the set's end listener drops
			// progress back to 0.
			ClockState.setColumnProgress(i, 1f);
		}
		// Every column fades in 70% of the duration, e.g. 700 ms of 1000, finishing before the
		// global fade and slide.
		rowFadeOutAnimators[0].setDuration((int) (duration * 0.7f));
		rowFadeOutAnimators[1].setDuration((int) (duration * 0.7f));
		rowFadeOutAnimators[2].setDuration((int) (duration * 0.7f));
		rowFadeOutAnimators[3].setDuration((int) (duration * 0.7f));
		rowFadeOutAnimators[4].setDuration((int) (duration * 0.7f));
		rowFadeOutAnimators[5].setDuration((int) (duration * 0.7f));
		rowFadeOutAnimators[6].setDuration((int) (duration * 0.7f));

		fadeOutAnimator.setDuration(duration);
		slideAnimator.setDuration(duration);
		fadeOutSet.setStartDelay(delay);
		fadeOutSet.start();
	}
}
