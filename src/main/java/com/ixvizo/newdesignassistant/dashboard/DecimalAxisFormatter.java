/*
 * Chart Y-axis label formatter that prints values with digit grouping and exactly two decimals,
 * followed by a space and a suffix.
 */
package com.ixvizo.newdesignassistant.dashboard;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class DecimalAxisFormatter implements YAxisValueFormatter{

	final DashboardFragment fragment;
    private DecimalFormat mFormat;
    String suffix;

    public DecimalAxisFormatter(DashboardFragment fragment, String suffix) {
		this.fragment = fragment;
        this.mFormat = new DecimalFormat("###,###,###,##0.00");
        this.suffix = suffix;
	}

	@Override
    public String getFormattedValue(float value, YAxis yAxis) {

        // In a locale with comma grouping, 1234.5 with suffix "kg" gives "1,234.50 kg".
        return mFormat.format(value) + " " + suffix;
    }
}
