/*
 * Records where each gesture starts on X and flags it as a swipe once a move or the final lift
 * lands more than 100 pixels away horizontally. A click handler then asks isSwiping. The flag is
 * cleared only on the next down press.
 */
package com.ixvizo.newdesignassistant.widgets;

import android.view.MotionEvent;
import android.view.View;

/**
 * Watches the touches on a list row and tells whether the gesture that ends in a click was a
 * horizontal swipe, so the click can be ignored.
 */
public class SwipeDetector implements View.OnTouchListener {
    /**
     * The distance must be exceeded: a travel of exactly 100 pixels is not a swipe.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX;
    private boolean swiping = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Vertical travel is ignored, and the flag stays set even if the finger comes back
                // before lifting.
                if (Math.abs(event.getX() - downX) > MIN_DISTANCE) {
                    swiping = true;
                }
                break;
        }
        // The touch is not consumed, so the row still gets its click.
        return false;
    }

    public boolean isSwiping() {
        return swiping;
    }
}
