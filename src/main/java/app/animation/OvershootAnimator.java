/*
 * Turns the screen rotation between 0, 90 and -90 degrees, writing an angle into ScreenMetrics and
 * redrawing on every frame. The overshoot interpolator swings past the target before settling. One
 * static animator serves all calls, so a new rotation first ends the running one.
 */
package app.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.animation.OvershootInterpolator;

import app.alarm.ScreenMetrics;
import app.alarm.SimpleAnimatorListener;

import com.garmerel.neonalarm.controller.MainScreen;

public class OvershootAnimator {

	public static interface OnFinishListener {
		public void onFinish();
	}

	private static final ValueAnimator rotateAnimator = ValueAnimator.ofFloat(0, 1);

	public static void animateRotation(
			final long delay,
			final long duration,
			final int rotationDirection,
			final OnFinishListener listener) {
		if (rotateAnimator.isStarted())
			rotateAnimator.end();
		// Captured once per call; a start angle or direction not matched below leaves the rotation
		// untouched for the whole run.
		final float startAngle = ScreenMetrics.getRotation();

		rotateAnimator.setInterpolator(new OvershootInterpolator(2));
		rotateAnimator.removeAllUpdateListeners();
		rotateAnimator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				// Direction 1 returns to 0 from either side, e.g. from 90 at fraction 0.5 the
				// angle is 90 - 45 = 45.
				if (rotationDirection == 1 && startAngle == 90) {
					ScreenMetrics.setRotation(startAngle - 90f * animation.getAnimatedFraction());
					MainScreen.redraw();
				} else if (rotationDirection == 1 && startAngle == -90) {
					ScreenMetrics.setRotation(startAngle + 90f * animation.getAnimatedFraction());
					MainScreen.redraw();
				}

				// Direction 2 heads for -90: 90 degrees from 0, or 180 degrees from 90.
				if (rotationDirection == 2 && startAngle == 0) {
					ScreenMetrics.setRotation(0f - 90f * animation.getAnimatedFraction());
					MainScreen.redraw();
				} else if (rotationDirection == 2 && startAngle == 90) {
					ScreenMetrics.setRotation(startAngle - 180f * animation.getAnimatedFraction());
					MainScreen.redraw();
				}

				// Direction 3 heads for 90: 90 degrees from 0, or 180 degrees from -90.
				if (rotationDirection == 3 && startAngle == 0) {
					ScreenMetrics.setRotation(90f * animation.getAnimatedFraction());
					MainScreen.redraw();
				} else if (rotationDirection == 3 && startAngle == -90) {
					ScreenMetrics.setRotation(startAngle + 180f * animation.getAnimatedFraction());
					MainScreen.redraw();
				}
			}
		});

		rotateAnimator.removeAllListeners();
		rotateAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(final Animator animator) {
				if (listener != null)
					listener.onFinish();
			}

			@Override
			public void onAnimationStart(final Animator animator) {
			}
		});
		rotateAnimator.setStartDelay(delay);
		rotateAnimator.setDuration(duration);
		rotateAnimator.start();
	}
}
