// Stand-in for RippleEffect (com.github.traex.rippleeffect:ripple, which no registry serves), as used by the
// LolliPin 2.0.0 AAR's keyboard buttons: a RelativeLayout that draws no ripple but, when tapped, tells its
// listener the ripple has ended. Its rv_* attributes (src/main/res/values/attrs_stubs.xml) are accepted and
// ignored.
package com.andexert.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {

    private RippleAnimationListener rippleAnimationListener;

    private final Runnable notifyEnd = new Runnable() {
        @Override
        public void run() {
            if (rippleAnimationListener != null) {
                rippleAnimationListener.onRippleAnimationEnd();
            }
        }
    };

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        rippleAnimationListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener hears on release with no ripple time in between, while RippleEffect calls
        // it only once its ripple animation has run.
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() >= 0 && event.getX() < getWidth()
                && event.getY() >= 0 && event.getY() < getHeight()) {
            // Posted, so it runs after the click the parent view posts for the same touch.
            post(notifyEnd);
        }
        return true;
    }
}
