// Stand-in for MPAndroidChart 2.x, which no registry serves: keeps the y axis settings it is given; the stand-in
// LineChart takes its value range from here.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private final AxisDependency axisDependency;
    private int textColor;
    private boolean customAxisMin;
    private boolean customAxisMax;
    private float axisMinValue;
    private float axisMaxValue;
    private boolean startAtZero;
    private boolean drawGridLines;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private int axisLineColor;
    private int gridColor;
    private float[] gridDash;
    private YAxisValueFormatter valueFormatter;

    public YAxis(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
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
        return customAxisMax ? axisMaxValue : dataMax;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public void setValueFormatter(YAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[] {lineLength, spaceLength, phase};
    }
}
