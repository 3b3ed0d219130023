package com.ixvizo.newdesignassistant.orders.details;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Saves the number typed in the edit dialog.
 */
class SaveTrackingClickListener implements DialogInterface.OnClickListener {
    final TrackingFragment fragment;
    final EditText numberField;
    final CheckBox notifyCheckBox;

    SaveTrackingClickListener(TrackingFragment fragment, EditText numberField, CheckBox notifyCheckBox) {
        this.fragment = fragment;
        this.numberField = numberField;
        this.notifyCheckBox = notifyCheckBox;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String trackingNumber = "";
        // A missing field sends an empty number.
        if (numberField!=null) {
            trackingNumber = numberField.getText().toString();
        }
        boolean isNotify = notifyCheckBox.isChecked();
        // Carrier and title are null, so the request carries only the number and the notify flag.
        fragment.updateTrackingNumber(null, null, trackingNumber, isNotify);
    }
}
