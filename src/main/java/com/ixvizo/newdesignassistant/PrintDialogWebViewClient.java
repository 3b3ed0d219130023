/*
 * Web view client for the print dialog page. After each page load it runs two script URLs in the
 * page: one builds the print document from the bridge's getters, and the other forwards window
 * messages to the bridge.
 */
package com.ixvizo.newdesignassistant;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Once the print dialog page has loaded, hands it the document through the "AndroidPrintDialog"
 * bridge and forwards the page's messages (such as its close message) to that bridge.
 */
class PrintDialogWebViewClient extends WebViewClient {

    PrintDialogWebViewClient(PrintDialogActivity activity) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The bridge getters run when this script executes, so getContent reads the file only at
        // this point.
        view.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument("
                + "window.AndroidPrintDialog.getType(),window.AndroidPrintDialog.getTitle(),"
                + "window.AndroidPrintDialog.getContent(),window.AndroidPrintDialog.getEncoding()))");
        view.loadUrl("javascript:window.addEventListener('message',"
                + "function(evt){window.AndroidPrintDialog.onPostMessage(evt.data)}, false)");
    }
}
