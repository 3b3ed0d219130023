package com.ixvizo.newdesignassistant.dashboard;

import android.content.Context;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

public class MyMarkerView extends MarkerView {

    private TextView contentText;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The layout passed in must contain tvContent, or refreshContent fails on a null view.
        contentText = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            // Candle entries show their high value with no decimals.
            contentText.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            // Up to two decimals with grouping: 1234567.891 becomes "1,234,567.89" and 5.0 becomes
            // "5". Separators follow the default locale.
            DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.##");
            contentText.setText("" + decimalFormat.format(e.getVal()));
        }
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}
