/*
 * When the animation it listens to starts, grows the person name text from 22 to 24 over 300 ms.
 * When that animation ends, it calls the fragment's animateIn.
 */
package com.ixvizo.newdesignassistant.customers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

class TitleAnimationListener extends AnimatorListenerAdapter
{
    CustomerDetailsFragment fragment;

    @Override
    public void onAnimationStart(Animator animation)
    {
        ValueAnimator animator = ValueAnimator.ofFloat(22.0f, 24.0f);
        animator.setDuration(300L);
        animator.addUpdateListener(new TitleAnimatorUpdateListener(this));
        animator.start();
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        fragment.animateIn();
    }
}
