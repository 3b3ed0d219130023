/*
 * Shows the print dialog page in a WebView with JavaScript on. PrintDialogWebViewClient handles
 * page events, and a PrintDialogJavaScriptInterface object, exposed to the page as
 * AndroidPrintDialog, lets the page call back into this activity. A scan result returned to
 * onActivityResult is loaded only if it matches the dialog page's origin.
 */
package com.ixvizo.newdesignassistant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.Arastta.MobileAssistant.R;
import com.google.android.gms.analytics.HitBuilders;

public class PrintDialogActivity extends AppCompatActivity {
  private static final String PRINT_DIALOG_URL = "https://www.google.com/cloudprint/dialog.html";
  Intent launchIntent;
  private WebView webView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.print_dialog);
    try {
      // A failure sending the screen hit is caught and ignored, so the WebView is still set up.
      MainApp.getInstance().getTracker().setScreenName("Order Details Screen - AndroidPrintDialog");
      MainApp.getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
    } catch (Exception e) {
    }
    webView = (WebView) findViewById(R.id.webview);
    launchIntent = getIntent();

    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new PrintDialogWebViewClient(PrintDialogActivity.this));
    webView.addJavascriptInterface(new PrintDialogJavaScriptInterface(PrintDialogActivity.this), "AndroidPrintDialog");
    webView.loadUrl(PRINT_DIALOG_URL);
  }

  /**
   * Compares only scheme, host and port with the dialog URL; path and query may differ.
   * Uri.getPort gives -1 when no port is written, so a URL that names any port fails. A null
   * scheme or host on the target also fails.
   */
  private static boolean isPrintDialogOrigin(String url) {
    if (url == null) {
      return false;
    }
    Uri target = Uri.parse(url);
    Uri base = Uri.parse(PRINT_DIALOG_URL);
    return base.getScheme().equalsIgnoreCase(target.getScheme())
        && base.getHost().equalsIgnoreCase(target.getHost())
        && base.getPort() == target.getPort();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Only an OK result whose SCAN_RESULT passes isPrintDialogOrigin is loaded.
    if (requestCode == 65743) {
      if (resultCode == RESULT_OK && intent != null) {
        String scanResult = intent.getStringExtra("SCAN_RESULT");
        if (isPrintDialogOrigin(scanResult)) {
          webView.loadUrl(scanResult);
        }
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
