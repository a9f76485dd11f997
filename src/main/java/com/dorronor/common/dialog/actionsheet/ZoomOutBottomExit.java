package com.dorronor.common.dialog.actionsheet;

import android.animation.ObjectAnimator;
import android.view.View;

/** Exit: the view shrinks and fades while it drops to the bottom of the screen. */
public class ZoomOutBottomExit extends BaseAnimatorSet {
    @Override
    public void setAnimation(View view) {
        float drop = view.getResources().getDisplayMetrics().heightPixels - view.getTop();
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 0), ObjectAnimator.ofFloat(view, "translationY", 0, drop),
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0.1f), ObjectAnimator.ofFloat(view, "scaleY", 1, 0.1f));
    }
}
