// Stand-in for MPAndroidChart 2.x, which no registry serves: keeps the entries, axis, colour and line width the
// stand-in LineChart draws with; the label and the other style values are accepted and ignored.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private AxisDependency axisDependency = AxisDependency.LEFT;
    /**
     * Black by default here; MPAndroidChart starts a data set with one light blue colour.
     */
    private int color = 0xFF000000;
    /**
     * 1 here, where MPAndroidChart's default line width is 2.5.
     */
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<Entry>();
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        // Kept as given; MPAndroidChart clamps it to 0.2–10 and converts it from dp to pixels.
        this.lineWidth = lineWidth;
    }

    public void setValueTextSize(float valueTextSize) {
    }

    public void setFillColor(int fillColor) {
    }

    public void setFillAlpha(int fillAlpha) {
    }

    public void setDrawCircles(boolean drawCircles) {
    }

    public void setDrawCircleHole(boolean drawCircleHole) {
    }

    public void setDrawCubic(boolean drawCubic) {
    }

    public void setDrawFilled(boolean drawFilled) {
    }

    public void setDrawHighlightIndicators(boolean drawHighlightIndicators) {
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
    }

    public void setDrawHorizontalHighlightIndicator(boolean drawHorizontalHighlightIndicator) {
    }

    public void setDrawVerticalHighlightIndicator(boolean drawVerticalHighlightIndicator) {
    }
}
