/*
 * Drives shared static ValueAnimators that push values into ShakeGraphics: an endless swing angle,
 * an endless fade level, and one-shot show and hide runs. The show and hide runs shrink a
 * horizontal offset to zero while re-bounding a drawable to the screen. Each start method first
 * ends or strips the previous run of its animator and binds a fresh listener, so only the newest
 * call's icon, layout and callback are used. Show and hide finish the same way on end or cancel:
 * the layout's background is cleared, the offset is zeroed, the icon gets full-screen bounds and
 * the callback fires.
 */
package app.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import app.alarm.AppGlobals;
import app.alarm.ScreenMetrics;
import app.clock.ring.ShakeGraphics;

public class BackgroundFade {

    /**
     * Each animator is created once and reused by every call; only its listeners and timing change
     * between runs.
     */
    private static final ValueAnimator pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator sweepAnimator = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator showAnimator = ValueAnimator.ofFloat(0f, 1f);
    private static final ValueAnimator hideAnimator = ValueAnimator.ofFloat(0f, 1f);

    /**
     * Ends the looping swing at once, exactly as cancelSweep does.
     */
    public static void stopSweep() {
        if (sweepAnimator != null) sweepAnimator.end();
    }

    public static void startSweep() {
        // Ending first makes a restart begin at fraction 0 instead of partway through a swing.
        sweepAnimator.end();
        sweepAnimator.setInterpolator(new DecelerateInterpolator(0.7f));
        // one listener, however often this is called
        sweepAnimator.removeAllUpdateListeners();
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Maps the fraction 0..1 onto -1..1, so 0.25 gives -0.5. With REVERSE repeat the
                // angle goes from -1 to 1 and back, each leg taking 1100 ms.
                ShakeGraphics.setSwingAngle(animation.getAnimatedFraction() * 2f - 1f);
            }
        });
        sweepAnimator.setDuration(1100l);
        sweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // -1 is ValueAnimator.INFINITE, so the swing runs until stopSweep or cancelSweep ends it.
        sweepAnimator.setRepeatCount(-1);
        sweepAnimator.start();
    }

    public static void cancelSweep() {
        if (sweepAnimator != null) sweepAnimator.end();
    }

    public static void startPulse() {
        pulseAnimator.end();
        pulseAnimator.setInterpolator(new DecelerateInterpolator(0.7f));
        // one listener, however often this is called
        pulseAnimator.removeAllUpdateListeners();
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Uses the same -1..1 mapping as the swing, but RESTART makes the level jump from
                // 1 back to -1 every 5000 ms.
                ShakeGraphics.setFadeLevel(animation.getAnimatedFraction() * 2f - 1f);
            }
        });
        pulseAnimator.setDuration(5000);
        pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
        pulseAnimator.setRepeatCount(-1);
        pulseAnimator.start();
    }

    public static void showView(long delay, long duration, final Drawable icon, final RelativeLayout layout, final DoneCallback callback) {
        // The offset is captured at call time, not after the start delay, so any offset written
        // during the delay is overwritten by the first frame.
        final int startOffset = ShakeGraphics.getRightOffset();

        showAnimator.setInterpolator(new AccelerateInterpolator(0.8f));
        showAnimator.setRepeatCount(0);

        showAnimator.removeAllUpdateListeners();
        showAnimator.removeAllListeners();
        // The listeners were removed before this end, so a show that is replaced fires neither its
        // cleanup nor its callback.
        if (showAnimator.isRunning()) showAnimator.end();

        // shrinks the offset from its start value down to zero
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The offset is linear in the interpolated fraction and truncated: a start of 300
                // at fraction 0.5 gives 150, and a start of 7 at 0.5 gives 7 - 3 = 4. The
                // accelerating interpolator keeps the move slow at first.
                ShakeGraphics.setRightOffset(startOffset - (int) ((float) startOffset * animation.getAnimatedFraction()));
                AppGlobals.setBoundsCompat(icon, 0, 0, ScreenMetrics.getWidth(), ScreenMetrics.getHeight(), ShakeGraphics.getRightOffset(), 0);
            }
        });
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel share this cleanup, so the view is left in its final state
                // however the run stops.
                if (layout != null) layout.setBackground(null);
                ShakeGraphics.setRightOffset(0);
                if (icon != null)
                    icon.setBounds(0, 0, ScreenMetrics.getWidth(), ScreenMetrics.getHeight());
                if (callback != null) callback.onDone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (layout != null) layout.setBackground(null);
                ShakeGraphics.setRightOffset(0);
                if (icon != null)
                    icon.setBounds(0, 0, ScreenMetrics.getWidth(), ScreenMetrics.getHeight());
                if (callback != null) callback.onDone();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimator.setStartDelay(delay);
        showAnimator.setDuration(duration);
        if (showAnimator.isRunning()) showAnimator.end();
        showAnimator.start();
    }

    public static void hideView(long delay, long duration, final Drawable icon, final RelativeLayout layout, final DoneCallback callback) {
        // Reads and writes ShakeGraphics' OffsetX instead of the right offset that showView uses;
        // otherwise the run matches showView step for step.
        final int startOffset = ShakeGraphics.getOffsetX();

        hideAnimator.setInterpolator(new AccelerateInterpolator(0.8f));
        hideAnimator.setRepeatCount(0);

        hideAnimator.removeAllUpdateListeners();
        hideAnimator.removeAllListeners();
        // As in showView, the old listeners are already gone, so ending here does not fire the
        // previous caller's callback.
        if (hideAnimator.isRunning()) hideAnimator.end();

        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ShakeGraphics.setOffsetX(startOffset - (int) ((float) startOffset * animation.getAnimatedFraction()));
                AppGlobals.setBoundsCompat(icon, 0, 0, ScreenMetrics.getWidth(), ScreenMetrics.getHeight(), ShakeGraphics.getOffsetX(), 0);
            }
        });
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (layout != null) layout.setBackground(null);
                ShakeGraphics.setOffsetX(0);
                if (icon != null)
                    icon.setBounds(0, 0, ScreenMetrics.getWidth(), ScreenMetrics.getHeight());
                if (callback != null) callback.onDone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (layout != null) layout.setBackground(null);
                ShakeGraphics.setOffsetX(0);
                if (icon != null)
                    icon.setBounds(0, 0, ScreenMetrics.getWidth(), ScreenMetrics.getHeight());
                if (callback != null) callback.onDone();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.setStartDelay(delay);
        hideAnimator.setDuration(duration);
        if (hideAnimator.isRunning()) hideAnimator.end();
        hideAnimator.start();
    }

    /**
     * Told when a show or hide run stops, after its cleanup has run.
     */
    public interface DoneCallback {
        void onDone();
    }
}
