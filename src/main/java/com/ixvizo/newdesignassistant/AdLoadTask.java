/*
 * Runnable that, only when the network is reachable, shows a banner in the adView layout and has
 * AdsManager refresh the ads. Without a network it does nothing.
 */
package com.ixvizo.newdesignassistant;

import android.widget.RelativeLayout;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.banner.BannerManager;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.util.AdsManager;

class AdLoadTask implements Runnable {
    final TwoPaneActivity activity;

    AdLoadTask(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (ApiClient.isNetworkAvailable(activity.context)) {
            RelativeLayout adView = (RelativeLayout) activity.findViewById(R.id.adView);
            // Both managers are built anew on each run from the activity's context and activity
            // fields.
            BannerManager manager = new BannerManager(activity.context, activity.activity);
            manager.showBanner(adView);

            AdsManager adsManager = new AdsManager(activity.context, activity.activity);
            adsManager.refreshAds();
        }
    }
}
