// Stand-in for the camera barcode/QR scan screen: the camera is a device, so the scanned text is
// typed in (or handed in as the "SCAN_TEXT" extra) and returned like a scanner does.
package com.ixvizo.newdesignassistant.barcodescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Accepts "SCAN_MODE" (ignored) and finishes with RESULT_OK and the String extra "SCAN_RESULT".
 */
public class ScannerActivity extends Activity {
    /**
     * Read only when OK is tapped, so whatever is in the field at that moment is returned.
     */
    EditText scanText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is built in code as a vertical column, with the field above the OK button in
        // the order they are added.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        scanText = new EditText(this);
        // A missing SCAN_TEXT extra gives null, which leaves the field empty.
        scanText.setText(getIntent().getStringExtra("SCAN_TEXT"));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is RESULT_OK even when the field is empty; leaving without tapping OK
                // keeps the default RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanText.getText().toString()));
                finish();
            }
        });
        layout.addView(scanText);
        layout.addView(ok);
        setContentView(layout);
    }
}
