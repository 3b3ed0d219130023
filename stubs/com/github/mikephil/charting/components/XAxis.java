// Stand-in for MPAndroidChart 2.x, which no registry serves: the stand-in LineChart draws no x axis, so its settings
// are accepted and ignored.
package com.github.mikephil.charting.components;

public class XAxis {

    /**
     * Only BOTTOM exists here; MPAndroidChart also has TOP, BOTH_SIDED, TOP_INSIDE and
     * BOTTOM_INSIDE.
     */
    public enum XAxisPosition {
        BOTTOM
    }

    public void setTextSize(float textSize) {
    }

    public void setTextColor(int textColor) {
    }

    public void setDrawGridLines(boolean drawGridLines) {
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
    }

    public void setSpaceBetweenLabels(int spaceBetweenLabels) {
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawLabels(boolean drawLabels) {
    }

    public void setAvoidFirstLastClipping(boolean avoidFirstLastClipping) {
    }
}
