// Stand-in for MPAndroidChart 2.x, which no registry serves: keeps the data it is given and draws each data set
// as a polyline scaled to the view, with the marker view over any highlighted value. No zoom, drag or
// axis labels: the gesture, touch and grid settings are accepted and ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.List;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LineData data;
    private String description = "";
    private String noDataTextDescription;
    private MarkerView markerView;
    private Highlight[] highlighted;
    private float extraBottomOffset;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    /** Drops the data and any highlight. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    /** There is no animation: the chart is simply redrawn. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /** Highlights the given values (null clears them); the marker view is drawn over each. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    /** The chart never zooms or pans, so the whole range is always shown. */
    public void fitScreen() {
        invalidate();
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** Extra space below the plot, in dp. */
    public void setExtraBottomOffset(float offsetDp) {
        extraBottomOffset = offsetDp;
        invalidate();
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;

        if (data == null) {
            // Only the description is drawn here; MPAndroidChart also draws its own no-data text,
            // "No chart data available.", with the description below it.
            if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - extraBottomOffset * density;
        if (right <= left || bottom <= top) {
            return;
        }

        List<ILineDataSet> sets = data.getDataSets();
        int lastX = data.getXVals().size() - 1;
        for (ILineDataSet set : sets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                lastX = Math.max(lastX, set.getEntryForIndex(i).getXIndex());
            }
        }
        float xSpan = Math.max(1, lastX);

        for (ILineDataSet set : sets) {
            float[] range = valueRange(set.getAxisDependency());
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + (right - left) * e.getXIndex() / xSpan;
                float y = bottom - (bottom - top) * (e.getVal() - range[0]) / (range[1] - range[0]);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);
        }

        if (description != null && description.length() > 0) {
            // Centred on the plot's bottom edge here, while MPAndroidChart draws the description
            // right-aligned in the lower right corner.
            canvas.drawText(description, (left + right) / 2f, bottom, textPaint);
        }

        // Axes, grid lines and the legend are never drawn, whatever was set through getXAxis,
        // getAxisLeft, getAxisRight and getLegend; MPAndroidChart draws them all.
        if (markerView != null && highlighted != null) {
            for (Highlight h : highlighted) {
                drawMarker(canvas, h, left, top, right, bottom, xSpan);
            }
        }
    }

    private void drawMarker(Canvas canvas, Highlight h, float left, float top, float right, float bottom,
            float xSpan) {
        List<ILineDataSet> sets = data.getDataSets();
        if (h == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= sets.size()) {
            return;
        }
        ILineDataSet set = sets.get(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getXIndex() != h.getXIndex()) {
                continue;
            }
            float[] range = valueRange(set.getAxisDependency());
            float x = left + (right - left) * e.getXIndex() / xSpan;
            float y = bottom - (bottom - top) * (e.getVal() - range[0]) / (range[1] - range[0]);

            markerView.refreshContent(e, h);
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            canvas.save();
            canvas.translate(x + markerView.getXOffset(x), y + markerView.getYOffset(y));
            markerView.draw(canvas);
            canvas.restore();
            return;
        }
    }

    /** The {min, max} values shown on the given axis: from the axis settings, else from its data sets. */
    private float[] valueRange(AxisDependency dependency) {
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getAxisDependency() != dependency) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                float v = set.getEntryForIndex(i).getVal();
                dataMin = Math.min(dataMin, v);
                dataMax = Math.max(dataMax, v);
            }
        }
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 0f;
        }
        YAxis axis = dependency == AxisDependency.RIGHT ? axisRight : axisLeft;
        float min = axis.resolveMin(dataMin);
        float max = axis.resolveMax(dataMax);
        if (max <= min) {
            // A flat or empty range (every value 0, say) is drawn along the bottom.
            max = min + 1f;
        }
        return new float[] {min, max};
    }
}
