/*
 * Chart Y-axis label formatter that shows values as whole numbers.
 */
package com.ixvizo.newdesignassistant.dashboard;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class IntegerAxisFormatter implements YAxisValueFormatter{

	final DashboardFragment fragment;

    public IntegerAxisFormatter(DashboardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public String getFormattedValue(float value, YAxis yAxis) {

        // The int cast truncates toward zero, so 3.9 shows as "3" and -2.7 as "-2".
        return String.valueOf((int)value);
    }
}
