// Stand-in for MPAndroidChart 2.x, which no registry serves: a view inflated from the given layout that the
// stand-in LineChart draws over a highlighted value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        // Only inflates the layout into this view; MPAndroidChart also gives it wrap-content size
        // and measures and lays it out here.
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /** Fills the view for the highlighted entry; called before each draw. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal shift, in pixels, from the value's position to the view's left edge. */
    public abstract int getXOffset(float xpos);

    /** Vertical shift, in pixels, from the value's position to the view's top edge. */
    public abstract int getYOffset(float ypos);
}
