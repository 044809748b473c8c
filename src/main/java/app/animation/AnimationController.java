/*
 * Drives the ring-clock drawing through Android ValueAnimators held in static fields. Each
 * animator's update listener turns its interpolated fraction into a value written to
 * SmallRingRender (ring reveal, level, scale, alpha, global offset, highlight or a progress value)
 * and then asks MainScreen to redraw. initAll must run first: the setup methods fill the per-ring
 * arrays of four animators, attach interpolators and listeners, and group arrays into
 * AnimatorSets. The public play methods then end any run in progress, set delays and durations,
 * and start. Start listeners capture the renderer's current value into static fields so updates
 * animate from there, and end listeners reset the renderer and fire an optional FadeEnd callback.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import app.alarm.ScreenMetrics;
import app.alarm.SimpleAnimatorListener;
import app.clock.ring.SmallRingRender;
import com.garmerel.neonalarm.controller.MainScreen;

/**
 * All state and all methods are static, so the whole process shares one set of animators and a
 * second caller restarts the same run.
 */
public class AnimationController {

    // Slide
    private static final ValueAnimator[] slideAnimators = new ValueAnimator[4];
    /**
     * Plays the four slide animators at once; each ring's stagger comes only from the per-animator
     * start delays that playSlide assigns.
     */
    private static AnimatorSet slideSet = new AnimatorSet();
    /**
     * Set by playSlide and never cleared in this class, so isSlideStarted reports whether any
     * slide has been started at all.
     */
    private static boolean slideStarted = false;

    // Anticipate
    private static final ValueAnimator[] anticipateAnimators = new ValueAnimator[4];
    /**
     * The set's own start delay carries the caller's delay, while the per-ring delays set in
     * playAnticipateFrom are offsets inside it.
     */
    private static AnimatorSet anticipateSet = new AnimatorSet();

    // Overshoot
    private static final ValueAnimator[] overshootAnimators = new ValueAnimator[4];
    private static AnimatorSet overshootSet = new AnimatorSet();
    /**
     * Guards setupOvershoot so a repeated call doesn't build the animators and group them into
     * overshootSet a second time.
     */
    private static boolean overshootReady = false;

    // Shrink + Pulse
    private static final ValueAnimator[] shrinkAnimators = new ValueAnimator[4];
    /**
     * One pulse per ring, started alongside that ring's shrink but kept outside any set.
     */
    private static final ValueAnimator[] pulseAnimators = new ValueAnimator[4];
    /**
     * Ring level captured per ring when playShrinkPulse is called; the shrink animates from this
     * value down to 0, so the four rings can shrink independently.
     */
    private static final int[] savedLevels = new int[4];

    // Bounce
    private static final ValueAnimator bounceAnimator = ValueAnimator.ofFloat(0, 1);
    /**
     * Raised in onAnimationStart; update frames are skipped while it is down, so savedIndex and
     * savedValue are only read after they have been captured.
     */
    private static boolean bounceActive = false;
    /**
     * Which ring bounces and its level when the bounce began; both are read from the renderer, not
     * passed in by playBounce.
     */
    private static int savedIndex = 0;
    private static int savedValue = 0;

    // Global fade
    private static final ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0, 1);
    /**
     * Same gating as bounceActive, for playFade: globalFadeStartLevel is used only after
     * onAnimationStart has stored it.
     */
    private static boolean globalFadeActive = false;
    private static float globalFadeStartLevel = 0;
    /**
     * Completion hook; in every use here it is called from onAnimationEnd, which also runs when
     * end() cuts a run short, and never from onAnimationCancel.
     */
    public interface FadeEnd { void done(); }

    // InFade
    private static final ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0, 1);
    private static boolean fadeInActive = false;
    private static float fadeInStartLevel = 0;
    /**
     * Cleared right after it runs, so each callback passed to fadeInThen fires at most once.
     */
    private static FadeEnd fadeInEndCallback = null;

    // OutFade
    private static final ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(0, 1);
    private static boolean fadeOutActive = false;
    private static float fadeOutStartLevel = 0;
    /**
     * Cleared after running, like fadeInEndCallback, so each fadeOutThen callback fires at most
     * once.
     */
    private static FadeEnd fadeOutEndCallback = null;

    // Dim
    private static final ValueAnimator dimAnimator = ValueAnimator.ofFloat(0, 1);

    // Ramp
    private static final ValueAnimator rampAnimator = ValueAnimator.ofFloat(0, 1);

    // Fill
    private static final ValueAnimator fillAnimator = ValueAnimator.ofFloat(0, 1);

    // Breath
    private static final ValueAnimator breathAnimator = ValueAnimator.ofFloat(0, 1);

    // Spin
    private static final ValueAnimator spinAnimator = ValueAnimator.ofFloat(0, 1);

    // Flash + Sweep
    private static final ValueAnimator flashAnimator = ValueAnimator.ofFloat(0, 1);
    /**
     * Its fraction is never read; it exists to request redraws and to set the ring reveal from its
     * start and end listeners.
     */
    private static final ValueAnimator sweepAnimator = ValueAnimator.ofFloat(0, 1);
    /**
     * Groups flash and sweep; sweep's own start delay staggers it inside the set.
     */
    private static AnimatorSet flashSet = new AnimatorSet();
    /**
     * Guards setupFlash so the two animators are grouped into flashSet only once.
     */
    private static boolean flashReady = false;


    // ##############################################################################################################
    // #################################################  Overshoot  ################################################
    // ##############################################################################################################

    private static synchronized void setupOvershoot() {
        // Already initialized?
        if (overshootReady) return;

        // Create animators
        for (int i = 0; i < 4; i++) {
            final int index = i; // needed for lambda
            overshootAnimators[i] = ValueAnimator.ofFloat(0, 1);
            // Tension 2.3 lets the fraction pass 1 before settling back, so the reveal briefly
            // exceeds 1.
            overshootAnimators[i].setInterpolator(new OvershootInterpolator(2.3f));
            overshootAnimators[i].setRepeatCount(0);
            overshootAnimators[i].removeAllUpdateListeners();
            overshootAnimators[i].addUpdateListener(animation -> {
                // Maps fraction 0..1 to reveal -1..1: 0 gives -1, 0.5 gives 0, 1 gives 1, and an
                // overshooting fraction of 1.1 gives 1.2.
                SmallRingRender.setRingReveal(index, animation.getAnimatedFraction() * 2 - 1);
                MainScreen.invalidateScreen();
            });
        }
        // The four start together; the stagger between rings comes only from the start delays
        // written in playOvershoot.
        overshootSet.playTogether(overshootAnimators);
        overshootReady = true;
    }

    /**
     * Listeners read fadeInStartLevel and fadeInEndCallback from static fields at run time, so
     * this one set of listeners serves every fadeInThen call.
     */
    private static void setupFadeIn() {
        // Setup animators
        // Accelerate
        fadeInAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
        fadeInAnimator.removeAllListeners();
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                // Captured at start rather than when fadeInThen is called, so after a start delay
                // the motion begins from the offset the renderer has at that moment.
                fadeInStartLevel = SmallRingRender.getGlobalOffset();
                fadeInActive = true;
            }
            @Override public void onAnimationEnd(Animator animation) {
                // End and cancel both clear fade-in mode and put the global offset back to 0, so
                // the renderer rests at 0 whatever offset the fade reached.
                fadeInActive = false; SmallRingRender.setFadeInMode(false); SmallRingRender.setGlobalOffset(0f);
                if (fadeInEndCallback != null) { fadeInEndCallback.done(); fadeInEndCallback = null; }
            }
            @Override public void onAnimationCancel(Animator animation) {
                fadeInActive = false; SmallRingRender.setFadeInMode(false); SmallRingRender.setGlobalOffset(0f);
            }
            @Override public void onAnimationRepeat(Animator animation) {}
        });
        fadeInAnimator.removeAllUpdateListeners();
        fadeInAnimator.addUpdateListener(animation -> {
            // Frames that arrive while the flag is down are ignored, so fadeInStartLevel is only used
            // after it has been captured.
            if (!fadeInActive) return;

            // Linear in fraction from the captured level to the slide distance.
            // AccelerateInterpolator(1.5) gives fraction t³, so with start 0 and distance 300,
            // halfway through the duration the fraction is 0.125 and the offset 37.5.
            float globalOffset = fadeInStartLevel + animation.getAnimatedFraction() * (ScreenMetrics.getSlideDistance() - fadeInStartLevel);
            SmallRingRender.setGlobalOffset(globalOffset);
            MainScreen.invalidateScreen();
        });
        fadeInAnimator.setRepeatCount(0);
    }

    private static void setupFadeOut() {
        // Setup animators
        // Accelerate
        fadeOutAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
        fadeOutAnimator.removeAllListeners();
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                // Captured when the run starts, as in fade-in, so a start delay doesn't freeze an
                // outdated offset.
                fadeOutStartLevel = SmallRingRender.getGlobalOffset();
                fadeOutActive = true;
            }
            @Override public void onAnimationEnd(Animator animation) {
                fadeOutActive = false; SmallRingRender.setFadeOutMode(false); SmallRingRender.setGlobalOffset(0f);
                if (fadeOutEndCallback != null) { fadeOutEndCallback.done(); fadeOutEndCallback = null; }
            }
            @Override public void onAnimationCancel(Animator animation) {
                fadeOutActive = false; SmallRingRender.setFadeOutMode(false); SmallRingRender.setGlobalOffset(0f);
            }
            @Override public void onAnimationRepeat(Animator animation) {}
        });
        fadeOutAnimator.removeAllUpdateListeners();
        fadeOutAnimator.addUpdateListener(animation -> {
            if (!fadeOutActive) return;

            // At fraction 1 this gives -distance whatever the start level: start 100, distance
            // 300, fraction 0.5 gives 100 - 200 = -100, fraction 1 gives -300.
            float globalOffset = fadeOutStartLevel - animation.getAnimatedFraction() * (ScreenMetrics.getSlideDistance() + fadeOutStartLevel);
            SmallRingRender.setGlobalOffset(globalOffset);
            MainScreen.invalidateScreen();
        });
        fadeOutAnimator.setRepeatCount(0);
    }

    private static void setupRamp() {
        // Setup animators
        // Decelerate
        rampAnimator.setInterpolator(new DecelerateInterpolator(0.7f));
        rampAnimator.removeAllUpdateListeners();
        rampAnimator.addUpdateListener(animation -> {
            // Writes only the progress; which ring it applies to is set by the listener that
            // playRamp installs.
            SmallRingRender.setRampProgress(animation.getAnimatedFraction());
            MainScreen.invalidateScreen();
        });
    }

    private static void setupFill() {
        // Setup animators
        // Decelerate
        fillAnimator.setInterpolator(new DecelerateInterpolator(0.7f));
        fillAnimator.removeAllUpdateListeners();
        fillAnimator.addUpdateListener(animation -> {
            // Fill progress runs 0..1 decelerating, quick at first and easing into 1.
            SmallRingRender.setFillProgress(animation.getAnimatedFraction());
            MainScreen.invalidateScreen();
        });
    }

    private static void setupSpin() {
        // Setup animators
        // Decelerate
        spinAnimator.setInterpolator(new DecelerateInterpolator(0.7f));
        spinAnimator.removeAllUpdateListeners();
        spinAnimator.addUpdateListener(animation -> {
            // Spin progress runs -1..1 over each cycle; this listener requests no redraw, so the
            // value is drawn whenever the screen is next redrawn.
            SmallRingRender.setSpinProgress(animation.getAnimatedFraction() * 2 - 1);
        });
        spinAnimator.setDuration(5000);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.setRepeatCount(-1);
        // Started here, not by a play method: a repeat count of -1 is infinite and RESTART jumps
        // back to -1 every 5000 ms, so initAll sets the spin going for good.
        spinAnimator.start();
    }

    private static void setupShrinkPulse() {
        // Setup animators
        for (int i = 0; i < 4; i++) {
            {
                final int index = i;  // needed for nesting lambdas
                shrinkAnimators[i] = ValueAnimator.ofFloat(0, 1);
                // Tension 1.65 pushes the fraction past 1, so the level crosses 0 to the opposite
                // sign before settling at 0.
                shrinkAnimators[i].setInterpolator(new OvershootInterpolator(1.65f));
                shrinkAnimators[i].removeAllUpdateListeners();
                shrinkAnimators[i].addUpdateListener(animation -> {
                    final float progress = animation.getAnimatedFraction();
                    // Level is saved × (1 − fraction): saved 200 at fraction 0.25 gives 150; at an
                    // overshooting 1.1 it gives -20, the cast truncating toward zero.
                    final int newLevel = (int) (savedLevels[index] - savedLevels[index] * progress);
                    SmallRingRender.setRingLevel(index, newLevel);
                    MainScreen.invalidateScreen();
                });
                shrinkAnimators[i].setRepeatCount(0);
            }
            {
                final int index = i;  // needed for nesting lambdas
                // Setup animators
                // CycleInterpolator(0.5) = half sine (0 -> 1 -> 0)
                pulseAnimators[i] = ValueAnimator.ofFloat(0, 1);
                pulseAnimators[i].setInterpolator(new CycleInterpolator(0.5f));
                pulseAnimators[i].removeAllUpdateListeners();
                pulseAnimators[i].addUpdateListener(animation -> {
                    // 1 -> 1.4 -> 1
                    final float progress = 1 + animation.getAnimatedFraction() * 0.4f;
                    SmallRingRender.setRingScale(index, progress);
                    MainScreen.invalidateScreen();
                });
            }
        }
    }

    /**
     * Only interpolators and grouping are fixed here; playFlash attaches the listeners on every
     * call because they capture that call's index and callback.
     */
    private static synchronized void setupFlash() {
        // Already initialized?
        if (flashReady) return;

        // Create animators
        // Sine
        flashAnimator.setInterpolator(new CycleInterpolator(0.5f));
        // Linear
        sweepAnimator.setInterpolator(new LinearInterpolator());

        // Grouping
        flashSet.playTogether(flashAnimator, sweepAnimator);

        flashReady = true;
    }

    private static void setupDim() {
        // Setup animators
        dimAnimator.setInterpolator(new AccelerateInterpolator(1.0f));
        dimAnimator.removeAllUpdateListeners();
        dimAnimator.addUpdateListener(animation -> {
            // Highlight is capped at half: at half the duration the fraction is 0.25 and the
            // highlight 0.125, at the end 0.5.
            SmallRingRender.setHighlight(animation.getAnimatedFraction() * 0.5f);
            MainScreen.invalidateScreen();
        });
    }

    private static void setupBreath() {
        // Setup animators
        breathAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        breathAnimator.removeAllUpdateListeners();
        breathAnimator.removeAllListeners();
        breathAnimator.removeAllUpdateListeners();
        breathAnimator.addUpdateListener(animation -> {
            SmallRingRender.setBreathProgress(animation.getAnimatedFraction());
            MainScreen.invalidateScreen();
        });
        breathAnimator.removeAllListeners();
        breathAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Intensity is switched on for the whole run and back off only by the end
                // listener.
                SmallRingRender.setBreathIntensity(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // -1 is the progress this class leaves when breathing is off, together with zero
                // intensity.
                SmallRingRender.setBreathProgress(-1f);
                SmallRingRender.setBreathIntensity(0f);
            }
        });
        breathAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // REVERSE with infinite repeats swings progress 0→1→0 with ease in and out until end() or
        // cancel() stops it.
        breathAnimator.setRepeatCount(-1);
    }

    public static void stopBreath() {
        // end() rather than cancel() so onAnimationEnd runs and resets the breath progress and
        // intensity in the renderer.
        if (breathAnimator.isRunning()) breathAnimator.end();
    }

    private static void setupAnticipate() {
        // Setup animators
        for (int i = 0; i < 4; i++) {
            final int index = i; // needed for lambda
            // Create animators
            anticipateAnimators[i] = ValueAnimator.ofFloat(0, 1);
            // Tension 2.3 dips the fraction below 0 before it rises, so the reveal first goes
            // above 1 before falling.
            anticipateAnimators[i].setInterpolator(new AnticipateInterpolator(2.3f));
            anticipateAnimators[i].removeAllListeners();
            anticipateAnimators[i].addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Pins the ring hidden when a run ends, including when playAnticipateFrom or
                    // playOvershoot cut it short with end().
                    SmallRingRender.setRingReveal(index, -1f);
                }
            });
            anticipateAnimators[i].removeAllUpdateListeners();
            anticipateAnimators[i].addUpdateListener(animation -> {
                // Reverse of the overshoot mapping: fraction 0 gives reveal 1, 0.5 gives 0, 1
                // gives -1, and an anticipating -0.1 gives 1.2.
                SmallRingRender.setRingReveal(index, 1 - 2 * animation.getAnimatedFraction());
                MainScreen.invalidateScreen();
            });
            anticipateAnimators[i].setRepeatCount(0);
        }
        anticipateSet.playTogether(anticipateAnimators);
    }

    /**
     * Must run before any play method, which index into the per-ring arrays filled only by
     * setupSlide, setupAnticipate, setupOvershoot and setupShrinkPulse; setupSpin also starts the
     * endless spin at this point.
     */
    public static void initAll() {
        setupSlide();
        setupAnticipate();
        setupOvershoot();
        setupBounce();
        setupShrinkPulse();
        setupFade();
        setupFadeIn();
        setupFadeOut();
        setupDim();
        setupRamp();
        setupFill();
        setupBreath();
        setupSpin();
        setupFlash();
    }

    /**
     * isRunning is false during a start delay; playBreath sets none, so here it matches isStarted.
     */
    public static boolean isBreathing() { return breathAnimator.isRunning(); }
    public static boolean isSlideStarted() { return slideStarted; }
    /**
     * Reports only playFade's animator, not fadeInThen or fadeOutThen.
     */
    public static boolean isFadeRunning() { return fadeAnimator.isRunning(); }
    public static boolean isOvershootRunning() { return overshootSet.isRunning(); }

    private static void setupSlide() {
        // Setup animators
        for (int i = 0; i < 4; i++) {
            final int index = i; // needed for lambda
            // Create animators
            slideAnimators[i] = ValueAnimator.ofFloat(0f, 1f); // update progress 0f -> 1f
            slideAnimators[i].setInterpolator(new AccelerateInterpolator(0.8f));
            slideAnimators[i].removeAllUpdateListeners();
            // update progress (0f -> 1f)
            slideAnimators[i].addUpdateListener(animation -> {
                final float progress = animation.getAnimatedFraction();
                // Scale 6→1, level from -H/5 up to 0, alpha 0→1: with screen height 2000 at
                // fraction 0.5 this is scale 3.5, level -200, alpha 0.5.
                SmallRingRender.setRingScale(index, 6 - progress * 5);
                SmallRingRender.setRingLevel(index, (int) (-ScreenMetrics.getScreenHeight() / 5f * (1 - progress)));
                SmallRingRender.setRingAlpha(index, progress);
                MainScreen.invalidateScreen();
            });

            slideAnimators[i].removeAllListeners();
            slideAnimators[i].addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Sets the same pose the update listener gives at fraction 0.
                    SmallRingRender.setRingScale(index, 6f);
                    SmallRingRender.setRingLevel(index, -ScreenMetrics.getScreenHeight() / 5);
                    SmallRingRender.setRingAlpha(index, 0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end pose equals fraction 1 exactly, so the ring rests at scale 1, level
                    // 0 and full alpha even when end() jumps ahead.
                    SmallRingRender.setRingScale(index, 1f);
                    SmallRingRender.setRingLevel(index, 0);
                    SmallRingRender.setRingAlpha(index, 1f);
                }
            });
            slideAnimators[i].setRepeatCount(0);
        }
        slideSet.playTogether(slideAnimators);
    }

    /**
     * Only the interpolator and repeat count are fixed here; playFade attaches fresh listeners per
     * call because they capture the callback.
     */
    private static void setupFade() {
        // Create animators
        fadeAnimator.setInterpolator(new AccelerateInterpolator(1.2f));
        fadeAnimator.setRepeatCount(0);
    }

    // Bounce
    private static void setupBounce() {
        // Create animators
        bounceAnimator.setInterpolator(new BounceInterpolator());
        bounceAnimator.removeAllListeners();
        bounceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The bouncing ring is whatever the renderer's bounce index holds when the run
                // starts.
                savedIndex = SmallRingRender.getBounceIndex();
                savedValue = SmallRingRender.getRingLevel(savedIndex);
                bounceActive = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bounceActive = false;
                savedValue = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                bounceActive = false;
                savedValue = 0;
                // Cancel sets the level to 0 directly; on a normal end the last frame, at fraction
                // 1, already gives 0.
                SmallRingRender.setRingLevel(savedIndex, 0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        bounceAnimator.removeAllUpdateListeners();
        bounceAnimator.addUpdateListener(animation -> {
            if (!bounceActive) return;

            // savedValue ... 0
            int newValue = (int)(savedValue - savedValue * animation.getAnimatedFraction());

            // Level is saved × (1 − fraction): saved 120 at fraction 0.5 gives 60;
            // BounceInterpolator keeps the fraction within 0..1, so the level stays between the
            // saved value and 0.
            SmallRingRender.setRingLevel(savedIndex, newValue);
            MainScreen.invalidateScreen();
        });
        bounceAnimator.setRepeatCount(0);
    }

    /**
     * Slides the global offset from its current value to minus the slide distance after the delay,
     * then runs the callback from the end listener built in setupFadeOut.
     */
    public static void fadeOutThen(long delay, long duration, FadeEnd callback) {
        // end() runs the old end listener, and so the previous callback, before fadeOutEndCallback is
        // replaced. Swapping these two lines would fire the new callback early and drop the old
        // one.
        if (fadeOutAnimator.isStarted()) fadeOutAnimator.end();
        fadeOutEndCallback = callback;
        fadeOutAnimator.setStartDelay(delay);
        fadeOutAnimator.setDuration(duration);
        fadeOutAnimator.start();
    }

    /**
     * Same order as fadeOutThen: ending the running fade first fires its stored callback before
     * the new one replaces it.
     */
    public static void fadeInThen(long delay, long duration, FadeEnd callback) {
        if (fadeInAnimator.isStarted()) fadeInAnimator.end();
        fadeInEndCallback = callback;
        fadeInAnimator.setStartDelay(delay);
        fadeInAnimator.setDuration(duration);
        fadeInAnimator.start();
    }

    /**
     * -1 lies outside 0..3, so no ring is skipped and all four play.
     */
    public static synchronized void playAnticipate(long delay, long duration) {
        playAnticipateFrom(delay, duration, -1);
    }

    public static synchronized void playAnticipateFrom(long delay, long duration, int index) {
        // Both sets write ring reveal, so any running anticipate or overshoot is ended first;
        // ending overshootSet also runs its end listener and any callback it carries.
        if (anticipateSet.isStarted()) anticipateSet.end();
        if (overshootSet.isStarted()) overshootSet.end();

        // Create delays and durations
        anticipateAnimators[0].setStartDelay(20 * (duration / 100)); // at 20%
        // Offsets are whole-percent steps of duration / 100, rounded down first: duration 1000
        // gives ring 0 at 200 for 500, ring 1 at 0 for 500, ring 2 at 100 for 600 and ring 3 at
        // 300 for 500; a duration under 100 makes every percent step 0.
        anticipateAnimators[0].setDuration(duration / 2);
        anticipateAnimators[1].setStartDelay(0);
        anticipateAnimators[1].setDuration(duration / 2);
        anticipateAnimators[2].setStartDelay(10 * (duration / 100)); // at 10%
        anticipateAnimators[2].setDuration(60 * (duration / 100));
        anticipateAnimators[3].setStartDelay(30 * (duration / 100)); // at 30%
        anticipateAnimators[3].setDuration(50 * (duration / 100));

        // A valid index is hidden at once
        if (index >= 0 && index < anticipateAnimators.length) {
            // A zero duration sends that ring straight to its end value; since all four durations
            // are rewritten above on each call, the zero doesn't carry into the next call.
            anticipateAnimators[index].setDuration(0);
            SmallRingRender.setRingReveal(index, -1f);
        }

        // The caller's delay goes on the set, before every per-ring offset.
        anticipateSet.setStartDelay(delay);
        anticipateSet.start();
    }

    public static void playFade(long delay, long duration, FadeEnd callback) {
        if (fadeAnimator.isStarted()) fadeAnimator.end();

        // Listeners are rebuilt per call to capture this callback; end() above has already run the
        // old listeners, so the previous callback fired before being dropped.
        fadeAnimator.removeAllListeners();
        fadeAnimator.removeAllUpdateListeners();
        fadeAnimator.addUpdateListener(animation -> {
            if (!globalFadeActive) return;

            // globalFadeStartLevel ... 0
            float globalOffset = globalFadeStartLevel - animation.getAnimatedFraction() * globalFadeStartLevel;
            // Linear in fraction from the captured level to 0: start 120 at fraction 0.5 gives 60.
            // AccelerateInterpolator(1.2) makes the fraction t^2.4.
            SmallRingRender.setGlobalOffset(globalOffset);
            MainScreen.invalidateScreen();
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                globalFadeStartLevel = SmallRingRender.getGlobalOffset();
                globalFadeActive = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears both fade modes, so a fade-in or fade-out mode set elsewhere is reset by
                // this fade too.
                SmallRingRender.setFadeOutMode(false);
                SmallRingRender.setFadeInMode(false);
                globalFadeActive = false;
                // Only a finished run, or one cut short by end(), calls back; the cancel path
                // below does not.
                if (callback != null) callback.done();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                SmallRingRender.setFadeOutMode(false);
                SmallRingRender.setFadeInMode(false);
                globalFadeActive = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeAnimator.setStartDelay(delay);
        fadeAnimator.setDuration(duration);
        fadeAnimator.start();
    }


    public static void playFill(long delay, long duration) {
        // end() jumps a running fill to progress 1 before the new run restarts it from 0.
        if (fillAnimator.isStarted()) fillAnimator.end();
        fillAnimator.setStartDelay(delay);
        fillAnimator.setDuration(duration);
        fillAnimator.start();
    }

    public static void playBounce(long delay, long duration) {
        // end() runs onAnimationEnd, zeroing savedValue; the new start then reads the ring and its
        // level afresh.
        if (bounceAnimator.isStarted()) bounceAnimator.end();

        bounceAnimator.setStartDelay(delay);
        bounceAnimator.setDuration(duration);
        bounceAnimator.start();
    }


    public static void playRamp(long delay, long duration, final int index) {
        if (rampAnimator.isStarted()) rampAnimator.end();

        // The listener is replaced per call to carry this index; end() above has already run the
        // old listener, so the ramp index was reset to -1 before the new one is set.
        rampAnimator.removeAllListeners();
        rampAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SmallRingRender.setRampIndex(index);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                SmallRingRender.setRampIndex(-1);
            }
        });

        rampAnimator.setStartDelay(delay);
        rampAnimator.setDuration(duration);
        rampAnimator.start();
    }

    public static void playShrinkPulse(long delay, long duration, final int index) {
        // index must be 0..3, the size of both arrays.
        if (shrinkAnimators[index].isStarted()) shrinkAnimators[index].end();
        if (pulseAnimators[index].isStarted()) pulseAnimators[index].end();

        // Save the current level; the shrink animates it down to 0
        savedLevels[index] = SmallRingRender.getRingLevel(index);

        shrinkAnimators[index].setStartDelay(delay);
        shrinkAnimators[index].setDuration(duration);
        // The pulse starts a third into the shrink and lasts half its duration: duration 900 gives
        // a pulse from 300 to 750 ms after the delay, peaking at scale 1.4 around 525 ms.
        pulseAnimators[index].setStartDelay(delay + duration / 3);
        pulseAnimators[index].setDuration(duration / 2);
        // Shrink and pulse are started separately, not as a set, so each keeps its own delay.
        shrinkAnimators[index].start();
        pulseAnimators[index].start();
    }

    public static synchronized void playOvershoot(long delay, long duration, FadeEnd callback) {
        if (overshootSet.isStarted()) overshootSet.end();
        // Ending anticipate runs its end listeners, which hide the rings at reveal -1, the value
        // overshoot reveals from.
        if (anticipateSet.isStarted()) anticipateSet.end();

        // Create delays and durations
        if (overshootAnimators[0].isStarted()) overshootAnimators[0].end();
        // The caller's delay is added per ring rather than set on overshootSet: duration 1000 and
        // delay 100 give ring 0 at 300 for 800, ring 1 at 100 for 600, ring 2 at 200 for 600, ring
        // 3 at 400 for 700; rings 0 and 3 finish at 1100.
        overshootAnimators[0].setStartDelay(20 * (duration / 100) + delay); // at 20%
        overshootAnimators[0].setDuration(80 * (duration / 100));
        if (overshootAnimators[1].isStarted()) overshootAnimators[1].end();
        overshootAnimators[1].setStartDelay(delay);
        overshootAnimators[1].setDuration(60 * (duration / 100));
        if (overshootAnimators[2].isStarted()) overshootAnimators[2].end();
        overshootAnimators[2].setStartDelay(10 * (duration / 100) + delay); // at 10%
        overshootAnimators[2].setDuration(60 * (duration / 100));
        if (overshootAnimators[3].isStarted()) overshootAnimators[3].end();
        overshootAnimators[3].setStartDelay(30 * (duration / 100) + delay); // at 30%
        overshootAnimators[3].setDuration(70 * (duration / 100));

        // The previous listener, and its callback, already ran when end() stopped the old run
        // above, so replacing it drops nothing pending.
        overshootSet.removeAllListeners();
        overshootSet.addListener(new SimpleAnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationEnd(Animator animation) {
                if (null != callback) callback.done();
            }
        });

        overshootSet.start();
    }

    public static void playBreath(long duration) {
        // end() fires the reset listener before the new run sets intensity back to 1.
        if (breathAnimator.isRunning()) breathAnimator.end();

        breathAnimator.setDuration(duration);
        breathAnimator.start();
    }

    public static synchronized void playFlash(final long delay, final long duration, final int index, final FadeEnd callback) {
        // Ending the set runs the previous call's listeners, hiding that ring and firing its
        // callback, before new listeners are attached.
        if (flashSet.isStarted()) flashSet.end();

        // Setup flash animator
        flashAnimator.removeAllListeners();
        flashAnimator.addListener(new SimpleAnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                SmallRingRender.setFlashIndex(index);
                // Highlight starts at 0 and CycleInterpolator(0.5) then takes it 0→1→0 over the
                // flash.
                SmallRingRender.setHighlight(0f);
                SmallRingRender.setRingReveal(index, 1f);
            }
            @Override public void onAnimationEnd(Animator animation) {
                SmallRingRender.setFlashIndex(-1);
                SmallRingRender.setRingReveal(index, -1f);
            }
        });
        flashAnimator.removeAllUpdateListeners();
        flashAnimator.addUpdateListener(animation -> {
            SmallRingRender.setHighlight(animation.getAnimatedFraction());
            MainScreen.invalidateScreen();
        });
        // The flash takes the first half of the duration.
        flashAnimator.setDuration(duration / 2);

        // Setup sweep animator
        sweepAnimator.removeAllUpdateListeners();
        sweepAnimator.addUpdateListener(animation -> {
            if (index > 4) return;
            MainScreen.invalidateScreen();
        });
        sweepAnimator.removeAllListeners();
        sweepAnimator.addListener(new SimpleAnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                SmallRingRender.setRingReveal(index, 1f);
            }
            @Override public void onAnimationEnd(Animator animation) {
                SmallRingRender.setRingReveal(index, -1f);
            }
        });
        // Sweep runs from a third to five-sixths of the duration: duration 600 gives a flash from
        // 0 to 300 ms and a sweep from 200 to 500 ms after the set delay, so the set ends, and the
        // callback fires, when the sweep ends.
        sweepAnimator.setStartDelay(duration / 3);
        sweepAnimator.setDuration(duration / 2);

        flashSet.removeAllListeners();
        flashSet.addListener(new SimpleAnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationEnd(Animator animation) {
                if (callback != null) callback.done();
            }
        });
        // The caller's delay applies to the whole set; sweep's own delay is an offset inside it.
        flashSet.setStartDelay(delay);
        flashSet.start();
    }


    public static void playSlide(long delay, long duration) {
        if (slideSet.isStarted()) slideSet.end();
        // Create delays and durations
        slideAnimators[0].setStartDelay(30 * (duration / 100) + delay); // at 30%
        // Each ring slides for half the duration from staggered offsets plus the delay: duration
        // 1000 gives ring 1 at 0, ring 3 at 200, ring 0 at 300 and ring 2 at 500, the last
        // finishing at 1000.
        slideAnimators[0].setDuration(duration / 2);
        slideAnimators[1].setStartDelay(delay);
        slideAnimators[1].setDuration(duration / 2);
        slideAnimators[2].setStartDelay(50 * (duration / 100) + delay); // at 50%
        slideAnimators[2].setDuration(duration / 2);
        slideAnimators[3].setStartDelay(20 * (duration / 100) + delay);
        slideAnimators[3].setDuration(duration / 2);
        slideSet.start();
        // Set after start() and not reset by end() above, so a second call leaves it true.
        slideStarted = true;
    }

    public static void playFadeLevels(long delay, long duration, int index, FadeEnd callback) {
        // A fresh animator per call, not stored, so overlapping calls run side by side; its
        // animated value runs 1→0 after interpolation.
        ValueAnimator an = ValueAnimator.ofFloat(1, 0);

        final int idx = index; // needed for lambda listener
        final float[] startLevels = new float[6];
        // Positions are captured at call time, before any start delay, and both the frames and the
        // end listener measure from them.
        for (int i = index; i < 6; i++) startLevels[i] = SmallRingRender.getItemPosition(i);

        // Fade-out mode is switched on at once, even while the start delay is pending.
        SmallRingRender.setFadeOutMode(true);
        an.setInterpolator(new AccelerateInterpolator(1.0f));
        an.removeAllUpdateListeners();
        an.addUpdateListener(animation -> {
            SmallRingRender.setRingAlpha(idx, ((Float) animation.getAnimatedValue()));
            // At value 0.5 the ring has alpha 0.5 and scale 0.25, and each item from idx onward
            // sits at its start position minus half the slide distance: 150 less when the distance
            // is 300.
            SmallRingRender.setRingScale(idx, ((Float) animation.getAnimatedValue()) / 2);
            for (int i = idx; i < 6; i++) {
                SmallRingRender.setItemPosition(i, startLevels[i] - ScreenMetrics.getSlideDistance() * (1 - ((Float) animation.getAnimatedValue())));
            }
            MainScreen.invalidateScreen();
        });
        an.removeAllListeners();
        an.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback runs before alpha, scale and positions are restored, so it still
                // sees the ring faded and the items shifted.
                if (null != callback) callback.done();
                SmallRingRender.setRingAlpha(idx, 1f);
                SmallRingRender.setRingScale(idx, 1f);
                for (int i = idx; i < 6; i++) {
                    SmallRingRender.setItemPosition(i, startLevels[i]);
                }
                SmallRingRender.setFadeOutMode(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                SmallRingRender.setRingAlpha(idx, 1f);
                SmallRingRender.setRingScale(idx, 1f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        an.setStartDelay(delay);
        an.setDuration(duration);
        an.start();
    }
}
