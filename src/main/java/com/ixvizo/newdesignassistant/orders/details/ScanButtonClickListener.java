/*
 * Neutral button of the edit dialog: relaunches the barcode scanner, whose result onActivityResult
 * turns into a prefilled edit dialog.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.content.DialogInterface;

class ScanButtonClickListener  implements DialogInterface.OnClickListener {
    final TrackingFragment fragment;
    ScanButtonClickListener(TrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.launchScanner();
    }
}
