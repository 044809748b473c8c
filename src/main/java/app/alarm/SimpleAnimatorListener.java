/*
 * Supplies empty repeat and cancel callbacks, so subclasses need implement only animation start
 * and end.
 */
package app.alarm;

import android.animation.Animator;

public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }
}
