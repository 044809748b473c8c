/*
 * Runs one shared decelerating 0-to-1 animation with a caller's delay and duration, passing each
 * animated value to onProgress and the end event to onFinish. Both the lazily created instance and
 * the static animator are shared, so each animate call takes over the same timeline from whoever
 * used it before.
 */
package app.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.animation.DecelerateInterpolator;

import app.alarm.SimpleAnimatorListener;

public class FloatAnimator {

	public static interface AnimationListener {
		public void onProgress(float progress);

		public void onFinish();
	}

	private static FloatAnimator instance;
	private static final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

	// ----------------------------------------------------------------------------

	private FloatAnimator() {
	}

	public static FloatAnimator getInstance() {
		if (instance == null)
			instance = new FloatAnimator();
		return instance;
	}

	// ----------------------------------------------------------------------------

	public void animate(long delay, long duration, final AnimationListener listener) {
		// end() jumps the old run to its final value and fires its end callback, so the previous
		// listener still gets onFinish before its listeners are removed.
		if (animator.isStarted())
			animator.end();
		animator.removeAllUpdateListeners();
		animator.removeAllListeners();
		animator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null)
					listener.onFinish();
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
		animator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (listener != null)
					listener.onProgress((float) animation.getAnimatedValue());
			}
		});
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration(duration);
		animator.setStartDelay(delay);
		animator.start();
	}
}
