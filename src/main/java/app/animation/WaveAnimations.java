/*
 * Staggers sixteen ShareBar items in or out and fades the bar's edge, writing each item's offset
 * and the edge fade every frame and redrawing MainScreen. startWave builds both AnimatorSets once,
 * each holding the sixteen item animators plus an edge animator in the last slot, so it must run
 * before startFadeIn or startFadeOut. Those two methods re-time the items from startPos to endPos
 * with a stagger, time the edge, and then start the whole set. A call made while its set is
 * running is ignored.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import app.alarm.SimpleAnimatorListener;
import app.clock.ring.ShareBar;
import com.garmerel.neonalarm.controller.MainScreen;

public class WaveAnimations {

    /**
     * Guards initFadeIn only; initFadeOut checks whether its first slot is filled instead.
     */
    private static boolean initialized = false;

    /**
     * Slots 0 to 15 hold the items and slot 16 holds the edge animator.
     */
    private static final ValueAnimator[] fadeInAnimators = new ValueAnimator[17];
    private static final ValueAnimator[] fadeOutAnimators = new ValueAnimator[17];
    private static final ValueAnimator edgeFadeIn = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator edgeFadeOut = ValueAnimator.ofFloat(0f, 1f);

    private static AnimatorSet fadeInSet = new AnimatorSet();
    private static AnimatorSet fadeOutSet = new AnimatorSet();

    public static synchronized void startFadeIn(long startOffset, long duration, final int startPos, final int endPos) {
        // While a fade-in is running, new timing is dropped, not queued.
        if (fadeInSet.isRunning()) return;

        final int steps = endPos - startPos;
        // Each item runs duration minus duration / 2, for example 600 gives 300 and 601 gives 301.
        long actualDuration = duration - duration / 2;
        for (int i = 0; i <= steps; i++) {
            int idx = startPos + i;
            // Clips the range at slot 15. With positions 10 to 20, only items 10 to 15 are timed,
            // still spaced by steps of 10, so item 15 starts 150 ms in when duration is 600. If
            // endPos is below startPos the loop runs no times. Items outside the range keep their
            // earlier timing but still play, since the set holds all seventeen animators.
            if (idx >= fadeInAnimators.length - 1) break;
            fadeInAnimators[idx].setDuration(actualDuration);
            // Each item starts duration / steps / 2 later than the previous one. With duration 600
            // and positions 0..4, the delays are 0, 75, 150, 225 and 300, so the last item ends at
            // startOffset + 600.
            // A single item (startPos equal to endPos) starts at once.
            fadeInAnimators[idx].setStartDelay(i * duration / Math.max(steps, 1) / 2 + startOffset);
        }

        // The edge runs for two thirds of duration after a quarter of it: 600 gives 400 ms,
        // starting 150 ms after startOffset.
        fadeInAnimators[fadeInAnimators.length - 1].setDuration(duration * 2 / 3);
        fadeInAnimators[fadeInAnimators.length - 1].setStartDelay(duration / 4 + startOffset);
        fadeInSet.start();
    }

    public static void startWave() {
        initFadeIn();
        initFadeOut();
    }

    private static synchronized void initFadeIn() {
        if (initialized) return;

        for (int i = 0; i < 16; i++) {
            fadeInAnimators[i] = ValueAnimator.ofFloat(0f, 1f);
            // The overshoot lets an item pass its final offset briefly before it settles.
            fadeInAnimators[i].setInterpolator(new OvershootInterpolator(1f));
            fadeInAnimators[i].removeAllUpdateListeners();
            final int index = i;
            fadeInAnimators[i].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ShareBar.setItemOffset(index,  animation.getAnimatedFraction());
                    MainScreen.redraw();
                }
            });
            fadeInAnimators[i].setRepeatCount(0);
        }

        edgeFadeIn.setInterpolator(new AccelerateInterpolator(1.5f));
        edgeFadeIn.removeAllUpdateListeners();
        edgeFadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ShareBar.setFade(animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });
        edgeFadeIn.setRepeatCount(0);

        fadeInAnimators[16] = edgeFadeIn;

        // Runs once, since the flag stops later calls from adding the animators to the set again.
        fadeInSet.playTogether(fadeInAnimators);
        initialized = true;
    }

    private static void initFadeOut() {
        // Built once, like the fade-in, so a second startWave adds no more animators to the set.
        if (fadeOutAnimators[0] != null) return;

        for (int i = 0; i < 16; i++) {
            fadeOutAnimators[i] = ValueAnimator.ofFloat(0f, 1f);
            // The anticipate curve first moves each item slightly the other way before it leaves.
            fadeOutAnimators[i].setInterpolator(new AnticipateInterpolator(1.1f));
            fadeOutAnimators[i].removeAllUpdateListeners();
            final int index = i;
            fadeOutAnimators[i].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Items go from offset 1 back to 0, the reverse of the fade-in.
                    ShareBar.setItemOffset(index,  1f - animation.getAnimatedFraction());
                    MainScreen.redraw();
                }
            });
            fadeOutAnimators[i].setRepeatCount(0);
        }

        edgeFadeOut.setInterpolator(new AccelerateInterpolator(1.5f));
        edgeFadeOut.removeAllUpdateListeners();
        edgeFadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ShareBar.setFade(1f - animation.getAnimatedFraction());
                MainScreen.redraw();
            }
        });
        edgeFadeOut.setRepeatCount(0);

        fadeOutAnimators[16] = edgeFadeOut;

        fadeOutSet.playTogether(fadeOutAnimators);
    }

    public static synchronized void startFadeOut(long startOffset, long duration, final int startPos, final int endPos, final EndCallback callback) {
        if (fadeOutSet.isRunning()) return;

        // The listener is replaced on each call, so only this call's callback is told when the set
        // ends.
        fadeOutSet.removeAllListeners();
        fadeOutSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) callback.onEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });

        final int steps = endPos - startPos;
        long actualDuration = duration - duration / 2;

        for (int i = 0; i <= steps; i++) {
            int idx = startPos + i;
            if (idx >= fadeInAnimators.length - 1) break;
            fadeOutAnimators[idx].setDuration(actualDuration);
            // Uses the same stagger as the fade-in. Duration 800 over positions 2 to 5 gives runs
            // of 400 ms and delays of 0, 133, 266 and 400, with integer division truncating each
            // step.
            fadeOutAnimators[idx].setStartDelay(i * duration / Math.max(steps, 1) / 2 + startOffset);
        }

        // The edge fades out over three quarters of duration after a quarter of it: 800 gives 600
        // ms, starting 200 ms in.
        fadeOutAnimators[fadeOutAnimators.length - 1].setDuration(3 * duration / 4);
        fadeOutAnimators[fadeOutAnimators.length - 1].setStartDelay(duration / 4 + startOffset);
        fadeOutSet.start();
    }

    /**
     * Told when the fade-out set finishes.
     */
    public interface EndCallback {
        void onEnd();
    }

}
