/*
 * Animates TileGrid state (three tile alphas, scale, pulse, cycle, three ring progresses and two
 * slides), a looping EdgeHints flash and a TutorialHintPainter sweep. Every TileGrid frame is
 * followed by MainScreen.redraw. The animators are static singletons: initAll binds the listeners,
 * interpolators and repeat settings that playFadeSet, playFade, playSlide and playScale rely on,
 * and it creates the ring animators, so it must run before playRing. Each play method ends the run
 * of its set in progress, sets durations from its arguments and builds a new AnimatorSet around
 * the same animators. The ring, scale, flash and sweep runs loop until they are stopped or
 * replaced.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;

import app.alarm.SimpleAnimatorListener;
import app.clock.ring.EdgeHints;
import app.clock.ring.TileGrid;
import app.clock.ring.TutorialHintPainter;
import com.garmerel.neonalarm.controller.MainScreen;

public class FadeAnimations {

    /**
     * Fade-in animators for the three tiles; their listeners are bound in bindAlphaListeners.
     */
    private static final ValueAnimator alphaFirst = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator alphaSecond = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator alphaThird = ValueAnimator.ofFloat(0f, 1f);

    private static final ValueAnimator fadeOutFirst = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator fadeOutSecond = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator fadeOutThird = ValueAnimator.ofFloat(0f, 1f);

    private static final ValueAnimator scaleIn = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator cycle = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator pulse = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator scaleOut = ValueAnimator.ofFloat(0f, 1f);

    private static final ValueAnimator slideFirst = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator slideSecond = ValueAnimator.ofFloat(0f, 1f);

    private static final ValueAnimator flashFirst = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator flashSecond = ValueAnimator.ofFloat(0f, 1f);

    /**
     * Filled by initRing, and null until initAll has run.
     */
    private static final ValueAnimator[] ringAnimators = new ValueAnimator[3];

    private static final ValueAnimator sweep = ValueAnimator.ofFloat(0f, 1f);

    /**
     * Reassigned by each play method, so these always refer to the latest set.
     */
    private static AnimatorSet setFadeIn = new AnimatorSet();
    private static AnimatorSet setFade = new AnimatorSet();
    private static AnimatorSet setScale = new AnimatorSet();
    private static AnimatorSet setRing = new AnimatorSet();
    private static AnimatorSet setSlide = new AnimatorSet();
    private static AnimatorSet setFlash = new AnimatorSet();

    /**
     * Each listener writes 1 minus the fraction, so its tile goes from fully shown to hidden. No
     * interpolator is set here, so ValueAnimator's default accelerate-decelerate curve applies.
     */
    private static void bindFadeOutListeners() {
        fadeOutFirst.removeAllUpdateListeners();
        fadeOutFirst.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TileGrid.setFirstAlpha(1f - animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });

        fadeOutSecond.removeAllUpdateListeners();
        fadeOutSecond.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TileGrid.setSecondAlpha(1f - animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });

        fadeOutThird.removeAllUpdateListeners();
        fadeOutThird.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TileGrid.setThirdAlpha(1f - animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });
    }

    /**
     * Writes the same TileGrid scale as scaleIn, reversed.
     */
    private static void bindScaleListener() {
        scaleOut.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleOut.removeAllUpdateListeners();
        scaleOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TileGrid.setScale(1f - animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });
    }

    public static void playFadeSet(long delay, long duration) {
        if (setFadeIn.isRunning()) {
            // Ending the old set snaps its animators to their final values before they go into a
            // new set.
            setFadeIn.end();
        }

        alphaFirst.setStartDelay(0l);
        alphaFirst.setDuration(duration / 2l);
        alphaFirst.setStartDelay(duration / 4l);
        alphaFirst.setDuration(duration / 3l);
        alphaFirst.setStartDelay(duration / 2l);
        // Only the last setter pair takes effect: with duration 900, alphaFirst waits 450 ms and
        // runs 300 ms. alphaSecond and alphaThird keep the timing they already have.
        alphaFirst.setDuration(duration / 3l);

        // A fresh set per call keeps the three animators from being added to an old set a second
        // time.
        setFadeIn = new AnimatorSet();
        setFadeIn.playTogether(alphaFirst, alphaSecond, alphaThird);
        // The set's delay comes before each child's own start delay.
        setFadeIn.setStartDelay(delay);
        setFadeIn.start();
    }

    public static void stopRing() {
        // Stops the endless ring loop, with each ring animator jumping to its end value.
        setRing.end();
    }

    private static void bindSlideListeners() {
        slideFirst.setInterpolator(new DecelerateInterpolator(1f));
        slideFirst.removeAllUpdateListeners();
        slideFirst.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TileGrid.setFirstSlide(animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });

        slideSecond.setInterpolator(new DecelerateInterpolator(1f));
        slideSecond.removeAllUpdateListeners();
        slideSecond.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TileGrid.setSecondSlide(animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });
    }

    /**
     * Each tile's alpha follows the fraction from 0 to 1 along an accelerate-decelerate curve.
     */
    private static void bindAlphaListeners() {
        alphaFirst.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaFirst.removeAllUpdateListeners();
        alphaFirst.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TileGrid.setFirstAlpha(animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });

        alphaSecond.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaSecond.removeAllUpdateListeners();
        alphaSecond.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TileGrid.setSecondAlpha(animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });

        alphaThird.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaThird.removeAllUpdateListeners();
        alphaThird.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TileGrid.setThirdAlpha(animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });
    }

    private static void bindPulseListeners() {
        scaleIn.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleIn.removeAllUpdateListeners();
        scaleIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Scale rises once from 0 to 1; bindScaleListener writes the reverse of this for
                // scaleOut.
                TileGrid.setScale(animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });

        pulse.setInterpolator(new AccelerateDecelerateInterpolator());
        pulse.removeAllUpdateListeners();
        pulse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TileGrid.setPulse(animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });
        pulse.setRepeatMode(ValueAnimator.RESTART);
        // Endless loop, so any set holding pulse never ends on its own.
        pulse.setRepeatCount(-1);

        // CycleInterpolator(0.5) yields sin(pi * t). Each period, the cycle value rises from 0 to
        // 1 at the midpoint and falls back to 0; at t = 0.25 it is about 0.71.
        cycle.setInterpolator(new CycleInterpolator(0.5f));
        cycle.removeAllUpdateListeners();
        cycle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TileGrid.setCycle(animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });
        cycle.setRepeatMode(ValueAnimator.RESTART);
        cycle.setRepeatCount(-1);
    }

    /**
     * Calling this again rebinds every listener and replaces the three ring animators with new
     * ones; a ring set already running keeps the old ones.
     */
    public static void initAll() {
        bindAlphaListeners();
        bindFadeOutListeners();
        bindPulseListeners();
        bindScaleListener();
        initRing();
        bindSlideListeners();
    }

    public static void cancelFlash() {
        // Without its listener the cancelled set does not start itself again.
        setFlash.removeAllListeners();
        setFlash.cancel();
    }

    public static void playFade(long delay, long duration) {
        if (setFade.isRunning()) {
            setFade.end();
        }

        // As in playFadeSet, only the last setter pair counts: duration 600 gives fadeOutFirst a
        // 300 ms delay and a 200 ms run.
        fadeOutFirst.setStartDelay(0l);
        fadeOutFirst.setDuration(duration / 2l);
        fadeOutFirst.setStartDelay(duration / 4l);
        fadeOutFirst.setDuration(duration / 3l);
        fadeOutFirst.setStartDelay(duration / 2l);
        fadeOutFirst.setDuration(duration / 3l);
        setFade = new AnimatorSet();
        setFade.playTogether(fadeOutFirst, fadeOutSecond, fadeOutThird);
        setFade.setStartDelay(delay);
        setFade.start();
    }

    public static void playFlash(long delay, long duration) {
        if (setFlash.isRunning()) {
            // Without its listener the ended set does not start itself again.
            setFlash.removeAllListeners();
            setFlash.end();
        }

        // The cycle splits into two thirds slide and one third fade. Duration 900 gives 600 ms of
        // slide, then 300 ms of fade; integer division makes 1000 give 666 and 333.
        flashSecond.setDuration(duration / 3l);
        flashSecond.removeAllUpdateListeners();
        flashSecond.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                EdgeHints.getInstance().setAlpha(1f - animation.getAnimatedFraction());
            }
        });
        flashFirst.setDuration(duration / 3l * 2l);
        flashFirst.removeAllUpdateListeners();
        flashFirst.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                EdgeHints.getInstance().setSlide(animation.getAnimatedFraction());
            }
        });
        flashFirst.removeAllListeners();
        flashFirst.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The hint is made fully opaque at the start of each slide, undoing the previous
                // loop's fade.
                EdgeHints.getInstance().setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        setFlash = new AnimatorSet();
        // The slide plays first and the fade follows it.
        setFlash.playSequentially(flashFirst, flashSecond);
        setFlash.removeAllListeners();
        // the set restarts itself whenever it finishes
        setFlash.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from onAnimationEnd makes an endless slide-then-fade loop. Only
                // cancelFlash or a new playFlash stops it, and both strip this listener first.
                setFlash.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        setFlash.start();
    }

    public static void playSlide(long delay, long duration) {
        // Both slides and their set are ended before the new set takes the animators.
        if (slideFirst.isRunning()) {
            slideFirst.end();
        }

        if (slideSecond.isRunning()) {
            slideSecond.end();
        }

        if (setSlide.isRunning()) {
            setSlide.end();
        }

        // Both slides share one duration and have no delay of their own, so they move in step and
        // the set's delay is the only wait.
        slideFirst.setDuration(duration);
        slideFirst.setStartDelay(0l);

        slideSecond.setDuration(duration);
        slideSecond.setStartDelay(0l);

        setSlide = new AnimatorSet();
        setSlide.playTogether(slideFirst, slideSecond);
        setSlide.setStartDelay(delay);
        setSlide.start();
    }

    public static void playRing(long delay, long duration) {
        if (setRing.isRunning()) {
            setRing.end();
        }

        // All three rings start at full progress, which is what they show during the set's start
        // delay.
        TileGrid.setRingProgress(0, 1f);
        TileGrid.setRingProgress(1, 1f);
        TileGrid.setRingProgress(2, 1f);
        // The second start delay on ring 2 replaces the first. With duration 1000, ring 0 runs
        // 1000 ms, ring 1 runs 750 ms, and ring 2 runs 600 ms after a 200 ms delay.
        ringAnimators[0].setDuration(duration);
        ringAnimators[2].setStartDelay(duration / 8l);
        ringAnimators[1].setDuration(duration / 4l * 3l);
        ringAnimators[2].setStartDelay(duration / 5l);
        ringAnimators[2].setDuration(duration / 5l * 3l);

        setRing = new AnimatorSet();
        // The rings repeat forever, so this set ends only through stopRing or the next playRing.
        setRing.playTogether(ringAnimators);
        setRing.setStartDelay(delay);
        setRing.start();
    }

    private static void initRing() {
        for (int i = 0; i < 3; i++) {
            // New animators are made on every call, and index is copied to a final local so each
            // listener writes its own ring.
            ringAnimators[i] = ValueAnimator.ofFloat(0f, 1f);
            ringAnimators[i].removeAllUpdateListeners();
            final int index = i;
            ringAnimators[i].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    TileGrid.setRingProgress(index, animation.getAnimatedFraction());
                    MainScreen.redraw();
                }
            });
            ringAnimators[i].setInterpolator(new DecelerateInterpolator(1f));
            ringAnimators[i].setRepeatMode(ValueAnimator.RESTART);
            ringAnimators[i].setRepeatCount(-1);
        }
    }

    /**
     * scaleIn runs once over duration1, while pulse and cycle loop with period duration2.
     * Everything is ended first so the new set starts fresh.
     */
    public static void playScale(long delay, long duration1, long duration2) {
        if (scaleIn.isRunning()) {
            scaleIn.end();
        }

        if (pulse.isRunning()) {
            pulse.end();
        }

        if (cycle.isRunning()) {
            cycle.end();
        }

        if (setScale.isRunning()) {
            setScale.end();
        }

        scaleIn.setDuration(duration1);
        pulse.setDuration(duration2);
        cycle.setDuration(duration2);
        setScale = new AnimatorSet();
        setScale.setStartDelay(delay);
        // With pulse and cycle looping, this set never ends on its own.
        setScale.playTogether(scaleIn, pulse, cycle);
        setScale.start();
    }

    public static void playSweep(long delay, long duration, final SweepCallback callback) {
        if (sweep.isRunning()) {
            sweep.end();
        }

        // Listeners are replaced on each call, so only the latest callback is told.
        sweep.removeAllUpdateListeners();
        sweep.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The callback runs on every frame, after the painter's progress has been updated.
                TutorialHintPainter.setProgress(animation.getAnimatedFraction());
                if (callback != null) callback.onSweep();
            }
        });

        sweep.removeAllListeners();
        sweep.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });

        sweep.setInterpolator(new DecelerateInterpolator(1f));
        // Loops forever, restarting from 0 each time; the start delay applies only before the
        // first loop.
        sweep.setRepeatCount(-1);
        sweep.setDuration(duration);
        sweep.setStartDelay(delay);
        sweep.start();
    }

    /**
     * Called on every frame of the sweep.
     */
    public interface SweepCallback {
        void onSweep();
    }

}
