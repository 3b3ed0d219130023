/*
 * Has no screen of its own. On create it records a screen view, opens the ARASTTA_COMMUNITY_URL
 * page with an ACTION_VIEW intent, and finishes the hosting activity.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.ixvizo.newdesignassistant.MainApp;

public class GroupDiscussionFragment extends PreferenceFragment {
	private static final String GA_MY_NAME = "Group Discussion Screen";
	private static final String ARASTTA_COMMUNITY_URL = "https://plus.google.com/communities/110265672498235085298";
	private static final String OPENCART_COMMUNITY_URL = "https://plus.google.com/communities/110638659894808360796";
	private static final String PRESTASHOP_COMMUNITY_URL = "https://plus.google.com/communities/113378589945589682194";
	private static final String MAGENTO_COMMUNITY_URL = "https://plus.google.com/communities/106854893426899090615";
	private static final String WOOCOMMERCE_COMMUNITY_URL = "https://plus.google.com/communities/100631389570518639789";
    private static final String EMAGICONE_GOOGLE_PLUS_URL = "https://plus.googleapis.com/+ExampleVendor";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get tracker.
		try {
			MainApp.getInstance().getTracker().setScreenName(GA_MY_NAME);
		    MainApp.getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) { }

		// The page opens in whatever app handles this web address.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(ARASTTA_COMMUNITY_URL));
		startActivity(intent);
		// Finishing the host keeps an empty screen from being left behind the opened page.
		getActivity().finish();
	}

}
