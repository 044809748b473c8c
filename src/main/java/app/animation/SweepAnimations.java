/*
 * Drives the main screen's background sweep and glow ring effects with a fixed set of shared
 * ValueAnimators, each running from 0 to 1. initAnimators sets interpolators and most update
 * listeners, while startSweep and startDim attach their per-run listeners themselves. Every update
 * writes the interpolated fraction, or a value derived from it, into the static GlowState or
 * ScreenMetrics and calls MainScreen.requestRedraw, so drawing code reads that shared state. Zoom,
 * flash and fade group the same animators into fresh AnimatorSets, so each start method first ends
 * the others or returns early.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import app.alarm.ScreenMetrics;
import app.alarm.SimpleAnimatorListener;
import app.clock.ring.GlowState;
import com.garmerel.neonalarm.controller.MainScreen;

/**
 * Static animators for the background sweep and the glow ring effects.
 *
 * <p>The animators are shared singletons; every update pushes its value into {@link GlowState} or
 * {@link ScreenMetrics} and requests a redraw of the main screen.</p>
 */
public class SweepAnimations {

    // Singleton animators reused for every transition.
    private static final ValueAnimator sweepAnimator = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator dimAnimator = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator zoomInAnimator = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator cycleAnimator = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator slideAnimator = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator flashInAnimator = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator flashAnimator = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(0f, 1f);

    /**
     * Each AnimatorSet is replaced by a new instance on every start of its effect, so these fields
     * always point at the most recently started set, and isRunning checks only cover that one.
     */
    private static AnimatorSet zoomSet = new AnimatorSet();
    private static AnimatorSet flashSet = new AnimatorSet();
    private static AnimatorSet fadeSet = new AnimatorSet();

    /**
     * Invoked by startFlash once the whole flash set has ended; it is not called if the flash
     * start is skipped because an animator is already running.
     */
    public interface EndCallback {
        void onEnd();
    }

    /**
     * Slides the background offset from its current value back to zero.
     *
     * <p>When the animator ends or is cancelled, the layout background is cleared, the offset is
     * reset and the drawable bounds are restored to the full screen.</p>
     *
     * @param gap start delay of the sweep.
     * @param soul duration of the sweep.
     * @param soup optional background drawable to reposition during the sweep.
     * @param clocksec optional layout whose background is cleared when the sweep finishes.
     */
    public static void startSweep(
            final long gap, final long soul, final Drawable soup, final RelativeLayout clocksec) {
        // The offset is read and truncated to int before anything changes, because the update
        // listener shrinks it from this captured value. Listeners are detached before a running
        // sweep is ended, so that earlier sweep's end or cancel cleanup does not fire here.
        final int startWidth = (int) ScreenMetrics.getBackgroundOffset();
        sweepAnimator.removeAllUpdateListeners();
        sweepAnimator.removeAllListeners();

        if (sweepAnimator.isRunning()) {
            sweepAnimator.end();
        }
        sweepAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The offset falls linearly in the interpolated fraction: with startWidth
                        // 200 and fraction 0.25, it becomes 200 - 50 = 150, and at fraction 1 it
                        // reaches 0.
                        ScreenMetrics.setBackgroundOffset(
                                startWidth - (int) ((float) startWidth * animation.getAnimatedFraction()));
                        if (soup != null) {
                            // On API level 21 the drawable moves by half the offset, truncated. At
                            // offset 150 its bounds start at 75 and end at screenWidth + 75. Other
                            // levels shift it by the full rounded offset.
                            if (Build.VERSION.SDK_INT == 21) {
                                soup.setBounds(
                                        (int) (ScreenMetrics.getBackgroundOffset() / 2.0f),
                                        0,
                                        (int) (ScreenMetrics.getScreenWidth() + ScreenMetrics.getBackgroundOffset() / 2.0f),
                                        ScreenMetrics.getScreenHeight());
                            } else {
                                soup.setBounds(
                                        Math.round(ScreenMetrics.getBackgroundOffset()),
                                        0,
                                        Math.round(ScreenMetrics.getScreenWidth() + ScreenMetrics.getBackgroundOffset()),
                                        ScreenMetrics.getScreenHeight());
                            }
                        }

                        // Redraw runs on every frame, even without a drawable, since the main
                        // screen reads the offset from ScreenMetrics.
                        MainScreen.requestRedraw();
                    }
                });

        sweepAnimator.addListener(
                new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {}

                    // End and cancel share the same cleanup, so the background offset returns to 0
                    // and the drawable covers the full screen however the sweep stops.
                    public void onAnimationEnd(Animator animation) {
                        if (clocksec != null) {
                            clocksec.setBackground(null);
                        }
                        ScreenMetrics.setBackgroundOffset(0f);
                        if (soup != null) {
                            soup.setBounds(0, 0, ScreenMetrics.getScreenWidth(), ScreenMetrics.getScreenHeight());
                        }
                    }

                    public void onAnimationCancel(Animator animator) {
                        if (clocksec != null) {
                            clocksec.setBackground(null);
                        }
                        ScreenMetrics.setBackgroundOffset(0f);
                        if (soup != null) {
                            soup.setBounds(0, 0, ScreenMetrics.getScreenWidth(), ScreenMetrics.getScreenHeight());
                        }
                    }

                    public void onAnimationRepeat(Animator animation) {}
                });
        // Delay and duration are set on each call because the animator is shared. The configured
        // interpolator from initAnimators still applies.
        sweepAnimator.setStartDelay(gap);
        sweepAnimator.setDuration(soul);
        if (sweepAnimator.isRunning()) {
            sweepAnimator.end();
        }
        // start() restarts from fraction 0. If initAnimators was never called, the default
        // interpolator is used instead of the accelerating one.
        sweepAnimator.start();
    }

    /**
     * Each animator has its update listeners removed before one is added, so calling initAnimators
     * again does not stack duplicate listeners.
     */
    private static void configureZoomAnimators() {
        // Scale animator
        zoomInAnimator.setInterpolator(new AccelerateInterpolator(0.8f));
        zoomInAnimator.setRepeatCount(0);
        zoomInAnimator.removeAllUpdateListeners();
        
        zoomInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // Update glow state and request redraw.
                GlowState.setScale(a.getAnimatedFraction());
                MainScreen.requestRedraw();
            }
        });

        // Cycle animator for the pulse
        cycleAnimator.setInterpolator(new CycleInterpolator(0.5f));
        cycleAnimator.setRepeatCount(0);
        cycleAnimator.removeAllUpdateListeners();
        cycleAnimator.removeAllListeners();
        
        cycleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // Update pulse based on cycle interpolation
                GlowState.setPulse(a.getAnimatedFraction());
                MainScreen.requestRedraw();
            }
        });

        // The cancel and end handlers stop pulsing but leave the glow active, unlike the flash
        // animator's handlers, which also clear the active flag.
        cycleAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                GlowState.setActive(true);
                GlowState.setPulsing(true);
            }
            public void onAnimationRepeat(Animator animation) {}
            public void onAnimationCancel(Animator animator) {
                GlowState.setPulsing(false);
            }
            public void onAnimationEnd(Animator animation) {
                 GlowState.setPulsing(false);
            }
        });

        // Slide animator for brightness
        slideAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
        slideAnimator.setRepeatCount(0);
        slideAnimator.removeAllUpdateListeners();
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator a) {
                GlowState.setBrightness(a.getAnimatedFraction());
                MainScreen.requestRedraw();
            }
        });
    }

    /**
     * Configures interpolators and callbacks of all animators (sweep/zoom/flash/fade/dim).
     */
    public static void initAnimators() {
        configureSweepAnimator();
        configureZoomAnimators();
        configureFlashAnimators();
        configureDimAnimator();
    }

    private static void configureSweepAnimator() {
        sweepAnimator.setInterpolator(new AccelerateInterpolator(0.8f));
        sweepAnimator.setRepeatCount(0);
    }

    private static void configureDimAnimator() {
        // This end listener stays attached across dims, since startDim replaces only update
        // listeners. Every completed dim therefore hides the glow.
        dimAnimator.removeAllListeners();
        dimAnimator.addListener(
                new SimpleAnimatorListener() {
                    public void onAnimationEnd(Animator mController) {
                        GlowState.setGlowVisible(false);
                    }

                    public void onAnimationStart(Animator animation) {}
                });

        dimAnimator.setInterpolator(new AccelerateInterpolator(0.6f));
        dimAnimator.setRepeatCount(0);
    }

    /**
     * A dim already in progress is not restarted; the call is ignored, including its new delay and
     * duration.
     */
    public static void startDim(long delay, long duration) {
        if (dimAnimator.isRunning()) {
            return;
        }

        // The start intensity is captured once, and the glow fades linearly from it to 0. From 0.8
        // at fraction 0.5 the intensity is 0.4.
        final float startIntensity = GlowState.getIntensity();

        dimAnimator.removeAllUpdateListeners();
        dimAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator a) {
                        GlowState.setIntensity(startIntensity - (startIntensity * a.getAnimatedFraction()));
                        MainScreen.requestRedraw();
                    }
                });

        dimAnimator.setDuration(duration);
        dimAnimator.setStartDelay(delay);
        dimAnimator.start();
    }

    private static void configureFlashAnimators() {
        flashInAnimator.setInterpolator(new AccelerateInterpolator(0.8f));
        flashInAnimator.setRepeatCount(0);
        flashInAnimator.removeAllUpdateListeners();
        
        flashInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator a) {
                // The scale falls from 2.0 to 1.0 as the fraction goes from 0 to 1. The accelerate
                // interpolator keeps it near 2.0 early and drops it faster toward the end.
                GlowState.setScale(2.0f - a.getAnimatedFraction());
                MainScreen.requestRedraw();
            }
        });

        flashAnimator.setInterpolator(new CycleInterpolator(0.5f));
        flashAnimator.setRepeatCount(0);
        flashAnimator.removeAllUpdateListeners();
        flashAnimator.removeAllListeners();
        
        flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
             public void onAnimationUpdate(ValueAnimator a) {
                 GlowState.setPulse(a.getAnimatedFraction());
                 MainScreen.requestRedraw();
             }
        });

        // Unlike the zoom pulse, a finished or cancelled flash clears both the pulsing and the
        // active flags.
        flashAnimator.addListener(new Animator.AnimatorListener() {
             public void onAnimationStart(Animator animation) {
                GlowState.setActive(true);
                GlowState.setPulsing(true);
             }
             public void onAnimationRepeat(Animator animation) {}
             public void onAnimationCancel(Animator animator) {
                 GlowState.setPulsing(false);
                 GlowState.setActive(false);
             }
             public void onAnimationEnd(Animator animation) {
                 GlowState.setPulsing(false);
                 GlowState.setActive(false);
             }
        });

        shrinkAnimator.setInterpolator(new AccelerateInterpolator(1.0f));
        shrinkAnimator.setRepeatCount(0);
        shrinkAnimator.removeAllUpdateListeners();
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
             public void onAnimationUpdate(ValueAnimator a) {
                 // Brightness goes from 1 down to 0, the reverse of slideAnimator in the zoom
                 // effect.
                 GlowState.setBrightness(1.0f - a.getAnimatedFraction());
                 MainScreen.requestRedraw();
             }
        });

        fadeInAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        fadeInAnimator.setRepeatCount(0);
        fadeInAnimator.removeAllUpdateListeners();
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
             public void onAnimationUpdate(ValueAnimator a) {
                 // Fade progress stays at its final value until startZoom resets it to 0.
                 GlowState.setFadeProgress(a.getAnimatedFraction());
                 MainScreen.requestRedraw();
             }
        });
    }

    public static void startZoom(long delay, long duration) {
        // Any running zoom or flash is ended first, so its end listeners run before the shared
        // animators are reassigned to a new set.
        if (zoomSet.isRunning()) zoomSet.end();
        if (zoomInAnimator.isRunning()) zoomInAnimator.end();
        if (cycleAnimator.isRunning()) cycleAnimator.end();
        if (flashSet.isRunning()) flashSet.end();

        zoomSet = new AnimatorSet();
        // Timings are set on the children after grouping. The set has no duration of its own, so
        // each child keeps its own: with duration 1000 the scale-up lasts 500 ms and the pulse and
        // brightness last 1000 ms.
        zoomSet.playTogether(zoomInAnimator, cycleAnimator, slideAnimator);
        // Clears any fade left by startFade so the zoomed glow is drawn without it.
        GlowState.setFadeProgress(0.0f);

        zoomInAnimator.setStartDelay(delay);
        zoomInAnimator.setDuration(duration / 2);
        cycleAnimator.setStartDelay(delay);
        cycleAnimator.setDuration(duration);
        slideAnimator.setStartDelay(delay);
        slideAnimator.setDuration(duration);

        if (zoomSet.isRunning()) zoomSet.end();
        zoomSet.start();
    }

    public static void startFlash(long delay, long duration, final EndCallback mEndCallback) {
        // A flash is refused while any of its animators or the previous flash set is still
        // running, so overlapping calls neither restart it nor call the callback.
        if (flashInAnimator.isRunning()) return;
        if (flashAnimator.isRunning()) return;
        if (shrinkAnimator.isRunning()) return;
        if (flashSet.isRunning()) return;
        // An active zoom is ended so that its shared GlowState fields, scale, pulse and
        // brightness, are not written by two sets at once.
        if (zoomSet.isRunning()) zoomSet.end();

        flashSet = new AnimatorSet();
        flashSet.playTogether(flashInAnimator, flashAnimator, shrinkAnimator);

        flashInAnimator.setStartDelay(delay);
        flashInAnimator.setDuration(duration / 2);
        flashAnimator.setStartDelay(delay);
        flashAnimator.setDuration(duration);
        shrinkAnimator.setStartDelay(delay);
        shrinkAnimator.setDuration(duration);

        // The listener is attached right after start. The end callback still fires, because the
        // set ends only after the delay and the longest child, here 'duration' ms.
        flashSet.start();
        flashSet.removeAllListeners();
        flashSet.addListener(new SimpleAnimatorListener() {
             public void onAnimationStart(Animator a) {}
             public void onAnimationEnd(Animator a) {
                 // Call the callback if it's not null
                 if (mEndCallback != null) {
                     mEndCallback.onEnd();
                 }
             }
        });
    }

    public static void startFade(long delay, long duration) {
        // Fade reuses flashInAnimator and flashAnimator, so it is skipped while either is running,
        // including during a flash.
        if (flashInAnimator.isRunning()) return;
        if (flashAnimator.isRunning()) return;
        if (fadeInAnimator.isRunning()) return;
        if (fadeSet.isRunning()) return;
        if (zoomSet.isRunning()) zoomSet.end();

        fadeSet = new AnimatorSet();
        fadeSet.playTogether(flashInAnimator, flashAnimator, fadeInAnimator);

        flashInAnimator.setStartDelay(delay);
        flashInAnimator.setDuration(duration / 2);
        flashAnimator.setStartDelay(delay);
        flashAnimator.setDuration(duration);
        fadeInAnimator.setStartDelay(delay);
        // Integer division happens first: with duration 1000 this gives 1000 / 3 * 2 = 333 * 2 =
        // 666 ms rather than 667.
        fadeInAnimator.setDuration(duration / 3 * 2);

        // Fade has no end callback, so callers learn of completion only through the GlowState
        // flags cleared by flashAnimator's end listener.
        fadeSet.start();
    }
}
