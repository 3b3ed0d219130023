/*
 * Adds no behaviour to SlidingPaneLayout. The three constructors pass straight to the superclass,
 * so the view can be built in code or inflated from XML, with or without a default style.
 */
package com.ixvizo.newdesignassistant.widgets;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/**
 * The tablet screen's sliding pane layout, declared under this name in its layout.
 */
public class CrossFadeSlidingPaneLayout extends SlidingPaneLayout {
    public CrossFadeSlidingPaneLayout(Context context) {
        super(context);
    }

    /**
     * This is the form that layout inflation calls.
     */
    public CrossFadeSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrossFadeSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
