/*
 * Object exposed to the print dialog web page. The page pulls the document's type, title and bytes
 * from the host's launch intent, and it posts back a message that ends the activity.
 */
package com.ixvizo.newdesignassistant;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The "AndroidPrintDialog" bridge: gives the print dialog page the PDF from the launch intent
 * (type, title, base64 content) and closes the screen when the page says its dialog closed.
 */
class PrintDialogJavaScriptInterface {
    private static final String CLOSE_MESSAGE = "cp-dialog-on-close";
    final PrintDialogActivity host;

    PrintDialogJavaScriptInterface(PrintDialogActivity activity) {
        host = activity;
    }

    @JavascriptInterface
    public String getType() {
        // Type and title are read straight from the launch intent, and getStringExtra gives null
        // when the title extra is missing.
        return host.launchIntent.getType();
    }

    @JavascriptInterface
    public String getTitle() {
        return host.launchIntent.getStringExtra("title");
    }

    @JavascriptInterface
    public String getContent() {
        try {
            InputStream in = host.getContentResolver().openInputStream(host.launchIntent.getData());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The whole document is buffered in memory before it is encoded. The loop ends when
            // read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            // Any failure, such as an unreadable data URI, gives the page an empty string instead
            // of throwing into its script.
            return "";
        }
    }

    @JavascriptInterface
    public String getEncoding() {
        // This must name the encoding that getContent actually applies.
        return "base64";
    }

    @JavascriptInterface
    public void onPostMessage(String message) {
        // startsWith also matches messages that carry extra text after the close marker.
        if (message != null && message.startsWith(CLOSE_MESSAGE)) {
            host.finish();
        }
    }
}
