// Stand-in for MPAndroidChart 2.x, which no registry serves: holds only the gesture kinds passed to
// OnChartGestureListener.
package com.github.mikephil.charting.listener;

public final class ChartTouchListener {

    /**
     * Only SINGLE_TAP here; MPAndroidChart also has NONE, DRAG, the zoom kinds, DOUBLE_TAP,
     * LONG_PRESS and FLING.
     */
    public enum ChartGesture {
        SINGLE_TAP
    }

    private ChartTouchListener() {
    }
}
