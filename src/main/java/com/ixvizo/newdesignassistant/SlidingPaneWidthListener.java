package com.ixvizo.newdesignassistant;

import android.animation.ValueAnimator;
import android.support.v4.widget.SlidingPaneLayout;

/**
 * Animates the width of slidingLayout in pixels. It needs an int animator and SlidingPaneLayout
 * params, or a cast throws.
 */
class SlidingPaneWidthListener implements ValueAnimator.AnimatorUpdateListener {
    final TwoPaneActivity activity;

    SlidingPaneWidthListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Integer value = (Integer) valueAnimator.getAnimatedValue();

        SlidingPaneLayout.LayoutParams params = (SlidingPaneLayout.LayoutParams) activity.slidingLayout.getLayoutParams();
        params.width = value;
        activity.slidingLayout.setLayoutParams(params);
    }
}
