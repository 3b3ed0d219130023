/*
 * Shows the order's carrier name as a long toast when the dialog's title is tapped, using the
 * activity the dialog stored in onAttach.
 */
package com.ixvizo.newdesignassistant.tracking;

import android.view.View;
import android.widget.Toast;

class CarrierTitleClickListener implements View.OnClickListener {
    final CarrierListDialog dialog;
    final String carrierName;

    CarrierTitleClickListener(CarrierListDialog dialog, String carrierName) {
        this.dialog = dialog;
        this.carrierName = carrierName;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(dialog.activity, carrierName, Toast.LENGTH_LONG).show();
    }
}
