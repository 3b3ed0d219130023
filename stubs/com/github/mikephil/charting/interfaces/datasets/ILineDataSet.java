// Stand-in for MPAndroidChart 2.x, which no registry serves: what the stand-in LineChart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    AxisDependency getAxisDependency();

    int getColor();

    float getLineWidth();
}
