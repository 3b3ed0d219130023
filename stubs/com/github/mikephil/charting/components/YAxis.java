// Stand-in for MPAndroidChart 2.x, which no registry serves: keeps the value range settings, which the stand-in
// LineChart takes its range from; it draws no axis, so the other settings are accepted and ignored.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private boolean customAxisMin;
    private boolean customAxisMax;
    private float axisMinValue;
    private float axisMaxValue;
    /**
     * Starts false here, whereas MPAndroidChart 2.x starts the axis at zero by default.
     */
    private boolean startAtZero;

    public void setTextColor(int textColor) {
    }

    public void setAxisMaxValue(float max) {
        customAxisMax = true;
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        customAxisMin = true;
        axisMinValue = min;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    /** Lowest value shown: the set minimum, else 0 when starting at zero, else the data minimum. */
    public float resolveMin(float dataMin) {
        if (customAxisMin) {
            return axisMinValue;
        }
        return startAtZero ? Math.min(0f, dataMin) : dataMin;
    }

    /** Highest value shown: the set maximum, else the data maximum. */
    public float resolveMax(float dataMax) {
        // Neither bound gets padding here; MPAndroidChart adds a default 10 percent space above
        // and below the data.
        return customAxisMax ? axisMaxValue : dataMax;
    }

    public void setDrawGridLines(boolean drawGridLines) {
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setAxisLineColor(int axisLineColor) {
    }

    public void setValueFormatter(YAxisValueFormatter valueFormatter) {
    }

    public void setGridColor(int gridColor) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }
}
