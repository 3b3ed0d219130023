/*
 * On each frame of a float animator, sets the text size of the person_name view in the listener's
 * fragment to the animated value. TextView.setTextSize reads that value as scaled pixels.
 */
package com.ixvizo.newdesignassistant.customers;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;

class TitleAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    final TitleAnimationListener listener;

    TitleAnimatorUpdateListener(TitleAnimationListener titleAnimationListener)
    {
        listener = titleAnimationListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        float textSize = (Float) animation.getAnimatedValue();
        TextView personName = (TextView) listener.fragment.rootView.findViewById(R.id.person_name);
        personName.setTextSize(textSize);
    }
}
