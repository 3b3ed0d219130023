// Stand-in for MPAndroidChart 2.x, which no registry serves: the chart legend, which the stand-in LineChart does not
// draw; its on/off switch is accepted and ignored.
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
