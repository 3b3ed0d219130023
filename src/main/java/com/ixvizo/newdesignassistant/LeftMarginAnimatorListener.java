/*
 * Animator update listener that writes each animated Integer into the given view's left margin.
 * The animator must produce Integers and the view must have LinearLayout params, or a cast throws.
 */
package com.ixvizo.newdesignassistant;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

class LeftMarginAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final TwoPaneActivity activity;
    final View view;

    LeftMarginAnimatorListener(TwoPaneActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Integer value = (Integer) valueAnimator.getAnimatedValue();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = value;
        view.setLayoutParams(params);
    }
}
