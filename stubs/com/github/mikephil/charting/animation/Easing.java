// Stand-in for MPAndroidChart 2.x, which no registry serves: names the easing curve of a chart animation.
package com.github.mikephil.charting.animation;

public final class Easing {

    public enum EasingOption {
        /**
         * MPAndroidChart offers many more curves.
         */
        EaseInOutQuart
    }

    private Easing() {
    }
}
