/*
 * Hides the progress dialog passed in at construction once the web view finishes loading a page. A
 * null dialog or one already hidden is left alone, so repeated page-finished calls do nothing
 * more.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ProgressDismissWebViewClient extends WebViewClient {

  final ProgressDialog progressDialog;

  final FeatureRequestFragment fragment;

  ProgressDismissWebViewClient(final FeatureRequestFragment fragment, final ProgressDialog progressDialog) {

    this.fragment = fragment;
    this.progressDialog = progressDialog;

  }

  @Override
  public void onPageFinished(final WebView view, String url) {
    if (null != progressDialog && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

}
