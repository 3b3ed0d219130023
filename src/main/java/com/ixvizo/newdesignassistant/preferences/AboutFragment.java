/*
 * Shows the about screen. On create it records a screen view with the app tracker and reapplies
 * the chosen language. On view creation it inflates the about layout, fills in the version text,
 * hides the push app id view and sends four tappable views through one click listener. Each goto
 * method opens one fixed web address with an ACTION_VIEW intent, so the handling app is chosen by
 * the system.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.google.android.gms.analytics.HitBuilders;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.util.CommonSettings;

public class AboutFragment extends Fragment {
	final static String GA_MY_NAME = "About Screen";
	Context context;
	View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Get tracker.
		try {
			// Any failure while sending the tracking hit is swallowed, so analytics problems
			// cannot stop the fragment from being created.
			MainApp.getInstance().getTracker().setScreenName(GA_MY_NAME);
		    MainApp.getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) { }
		// Set language
		CommonSettings.getInstance().applyLanguage();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		 
	       rootView = inflater.inflate(R.layout.aboutbox, container, false);
	       
	       Activity activity = getActivity();
	       
	        TextView version = (TextView) rootView.findViewById(R.id.aboutVersion);
	        // The label is the about_version string, a space, then the package version name. For
	        // example, version 2.1 gives "<about_version> 2.1". If the lookup fails, the text ends
	        // with the bare space.
	        version.setText(activity.getString(R.string.about_version) + " " + getVersionName(activity));

	        rootView.findViewById(R.id.puch_AppId).setVisibility(View.GONE);


		    // One listener serves all four views and dispatches on the clicked view's id. Any id
		    // not listed falls to the default branch and does nothing.
		    View.OnClickListener aboutClickListener = new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
		            switch (view.getId()) {
		                case R.id.btn_facebook:
		                    gotoFacebook();
		                    break;
		                case R.id.btn_twitter:
		                    gotoTwitter();
		                    break;
		                case R.id.btn_googleplus:
		                    gotoGooglePlus();
		                    break;
		                case R.id.developedBy_layout:
		                    gotoWebSite();
		                    break;

		                default:
		                    break;
		            }
		        }
		    };

		    // Each id set here needs a case in the switch above, or its clicks are ignored.
		    rootView.findViewById(R.id.btn_facebook).setOnClickListener(aboutClickListener);
		    rootView.findViewById(R.id.btn_twitter).setOnClickListener(aboutClickListener);
		    rootView.findViewById(R.id.btn_googleplus).setOnClickListener(aboutClickListener);
		    rootView.findViewById(R.id.developedBy_layout).setOnClickListener(aboutClickListener);

	       return rootView;
	}
	
    final static String URL_FACEBOOK = "https://www.facebook.com/ExampleVendor";
    final static String URL_TWITTER = "https://twitter.com/ExampleVendor";
    final static String URL_GOOGLE_PLUS = "https://plus.google.com/+ExampleVendor";
    final static String URL_EMAGICONE = "https://vendor.example";

	void gotoFacebook() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(URL_FACEBOOK));
		startActivity(intent);
	}

	void gotoWebSite() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(URL_EMAGICONE));
		startActivity(intent);
	}
	
	void gotoTwitter() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(URL_TWITTER));
		startActivity(intent);
	}

	void gotoGooglePlus() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(URL_GOOGLE_PLUS));
		startActivity(intent);
	}

	/**
	 * Reads this app's own PackageInfo with no extra flags and returns its versionName. If the
	 * package cannot be found, the exception is dropped and the initial empty result is returned.
	 */
	static String getVersionName(Context context) {
		String res = "";
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pinfo != null) {
			res = pinfo.versionName;
		}
		return res;
	}

}
