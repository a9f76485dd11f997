/*
 * Template for view animations. Subclasses add animators to animatorSet in setAnimation. playOn
 * fills the set, applies duration and the optional listener, then starts it.
 */
package com.dorronor.common.dialog.actionsheet;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/** An animation of a view: setAnimation fills animatorSet, playOn runs it for duration ms. */
public abstract class BaseAnimatorSet {
    protected AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Half a second unless a subclass changes it.
     */
    protected long duration = 500;
    private AnimatorListener listener;

    public interface AnimatorListener extends Animator.AnimatorListener {
    }

    public abstract void setAnimation(View view);

    public BaseAnimatorSet listener(AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void playOn(View view) {
        setAnimation(view);
        animatorSet.setDuration(duration);
        if (listener != null) animatorSet.addListener(listener);
        animatorSet.start();
    }
}
