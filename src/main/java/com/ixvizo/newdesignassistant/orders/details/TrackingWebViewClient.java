/*
 * Ends the track dialog's loading state once a page finishes: hides the loading layout and reveals
 * the web view that loadTrackingPage kept invisible.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class TrackingWebViewClient extends WebViewClient {
    final TrackingFragment fragment;
    TrackingWebViewClient(TrackingFragment fragment) {
        this.fragment = fragment;
    }

    public void onPageFinished(WebView view, String url) {
        fragment.loadingLayout.setVisibility(View.INVISIBLE);
        fragment.trackingWebView.setVisibility(View.VISIBLE);
    }
}
