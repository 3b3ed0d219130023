/*
 * One-shot layout listener: on the first global layout of paneTwo it removes itself and stores
 * paneTwo's measured width in middlePaneWidth.
 */
package com.ixvizo.newdesignassistant;

import android.os.Build;
import android.view.ViewTreeObserver;

class MeasuredWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TwoPaneActivity activity;

    MeasuredWidthListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        // Before Jelly Bean only the deprecated removal method exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.paneTwo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            activity.paneTwo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        activity.middlePaneWidth = activity.paneTwo.getMeasuredWidth();
    }
}
