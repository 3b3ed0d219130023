/*
 * Animator update listener that writes each animated Integer into the left margin of the
 * activity's dualPane. It needs an int animator and SlidingPaneLayout params, or a cast throws.
 */
package com.ixvizo.newdesignassistant;

import android.animation.ValueAnimator;
import android.support.v4.widget.SlidingPaneLayout;

class SlidingPaneLeftMarginListener implements ValueAnimator.AnimatorUpdateListener {
    final TwoPaneActivity activity;

    SlidingPaneLeftMarginListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Integer value = (Integer) valueAnimator.getAnimatedValue();

        SlidingPaneLayout.LayoutParams params = (SlidingPaneLayout.LayoutParams) activity.dualPane.getLayoutParams();
        params.leftMargin = value;
        activity.dualPane.setLayoutParams(params);
    }
}
