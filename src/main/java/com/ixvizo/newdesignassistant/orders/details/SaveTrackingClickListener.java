/*
 * Collects the edit dialog's number, notify flag and chosen carrier when Apply is pressed and
 * passes them to TrackingFragment.updateTrackingNumber, which starts the save request.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixvizo.newdesignassistant.tracking.Carrier;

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
        // With no field, an empty number is sent rather than failing.
        if (numberField!=null) {
            trackingNumber = numberField.getText().toString();
        }
        // When checked, updateTrackingNumber adds is_mail=1 to the request.
        boolean isNotify = notifyCheckBox.isChecked();
        // The carrier code is not sent; a carrier picked in the dialog (id 0 = none) goes as the
        // title.
        Carrier carrier = (Carrier) fragment.carrierSpinner.getSelectedItem();
        // A null selection or the id-0 entry sends no title at all.
        String title = carrier != null && carrier.getId() != 0 ? carrier.getName() : null;
        fragment.updateTrackingNumber(null, title, trackingNumber, isNotify);
    }
}
