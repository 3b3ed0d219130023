/*
 * Animator update listener that sets the given view's width in pixels to each animated Integer. It
 * needs an int animator and LinearLayout params, or a cast throws.
 */
package com.ixvizo.newdesignassistant;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

class WidthAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final TwoPaneActivity activity;
    final View view;

    WidthAnimatorListener(TwoPaneActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Integer value = (Integer) valueAnimator.getAnimatedValue();
        LinearLayout.LayoutParams parameters = (LinearLayout.LayoutParams) view.getLayoutParams();
        parameters.width = value;

        view.setLayoutParams(parameters);
    }
}
