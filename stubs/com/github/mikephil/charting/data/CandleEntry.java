// Stand-in for MPAndroidChart 2.x, which no registry serves: a candle point; only its high value is kept (as the
// entry's value).
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    public CandleEntry(float high, int xIndex) {
        // getVal() gives the high here, not MPAndroidChart's midpoint of high and low.
        super(high, xIndex);
    }

    public float getHigh() {
        return getVal();
    }
}
