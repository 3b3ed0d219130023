// Stand-in for the ad network's banner: a plain placeholder view is shown where the ad would be.
package com.ixvizo.newdesignassistant.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixvizo.newdesignassistant.MainApp;

/**
 * Shows the banner in a screen's adView layout unless ads were disabled by a purchase
 * (MainApp.isActive, set by the in-app products screen and by the inventory check at start).
 * The banner is a plain placeholder view; no ad network is used.
 */
public class BannerManager {

    /**
     * Used both to create the placeholder view and to read the display density that sets its
     * height.
     */
    Context context;

    public BannerManager(Context context, Activity activity) {
        this.context = context;
    }

    public void showBanner(RelativeLayout layout) {
        if (layout == null) {
            return;
        }
        // With ads disabled the layout is emptied and collapsed, so a placeholder added on an
        // earlier call disappears too.
        if (MainApp.getInstance().isActive()) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
            return;
        }
        // Adding only into an empty layout means repeated calls keep the one existing placeholder
        // instead of stacking another.
        if (layout.getChildCount() == 0) {
            View banner = new View(context);
            banner.setBackgroundColor(Color.LTGRAY);
            // Converts 50 dp to pixels; at density 2.0 this is 100 px, and at 1.5 it is 75 px,
            // since the cast truncates.
            int height = (int) (50 * context.getResources().getDisplayMetrics().density);
            layout.addView(banner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // Needed because an earlier call may have set GONE while ads were disabled.
        layout.setVisibility(View.VISIBLE);
    }
}
