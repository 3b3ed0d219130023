// Stand-in for MPAndroidChart 2.x, which no registry serves: the chart legend, of which only the on/off switch is used.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
