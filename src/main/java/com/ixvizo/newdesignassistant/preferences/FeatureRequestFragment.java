/*
 * Shows a web form in a WebView and records a screen view. The fragment is retained across
 * configuration changes. On first view creation it loads the form address behind a progress
 * dialog. On later view creation it restores the WebView history saved by onSaveInstanceState
 * instead of reloading.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.Arastta.MobileAssistant.R;
import com.google.android.gms.analytics.HitBuilders;
import com.ixvizo.newdesignassistant.MainApp;

public class FeatureRequestFragment extends Fragment {
	final static String GA_MY_NAME = "Feature Request Screen";
	final static String FEATURE_REQUEST_URL = "https://docs.google.com/forms/d/EXAMPLE_FORM_ID";
	
	WebView myWebView;
	Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	context = getActivity();
    	// Because the instance is retained, onCreate is not run again on rotation, and context and
    	// the tracking hit stay from the first creation.
    	setRetainInstance(true);
		// Get tracker.
		try {
			MainApp.getInstance().getTracker().setScreenName(GA_MY_NAME);
		    MainApp.getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) { }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.feature_request_view, container, false);
		
		myWebView = (WebView) view.findViewById(R.id.webview);
		// The page is loaded, and the progress dialog shown, only on first creation. A recreated
		// view gets back the page saved in onSaveInstanceState.
		if (savedInstanceState == null) {
			// Show progress dialog while the page is loading
			final ProgressDialog progress = new ProgressDialog(context);
			progress.setMessage(context.getResources().getString(R.string.wg_loading));
			progress.show();
	
			// Settings and the client are applied on both branches because each onCreateView
			// inflates a new WebView that has none of them.
			myWebView.getSettings().setJavaScriptEnabled(true);
			// The client is given the dialog so it can dismiss it once loading ends.
			myWebView.setWebViewClient(new ProgressDismissWebViewClient(this, progress));
			myWebView.loadUrl(FEATURE_REQUEST_URL);
		} else {
			myWebView.getSettings().setJavaScriptEnabled(true);
			// No dialog was shown on this path, so the client gets null.
			myWebView.setWebViewClient(new ProgressDismissWebViewClient(this, null));
			myWebView.restoreState(savedInstanceState);
		}

		return view;
    }
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saves the WebView's state into outState, where onCreateView later finds it as
	    // savedInstanceState and passes it to restoreState.
	    myWebView.saveState(outState);
	}
}
