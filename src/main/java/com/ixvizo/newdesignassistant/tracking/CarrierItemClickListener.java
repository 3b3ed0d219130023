package com.ixvizo.newdesignassistant.tracking;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listens for user to tap on a carrier in the dialog list and
 * sends that back to the target fragment
 */
class CarrierItemClickListener implements AdapterView.OnItemClickListener {
    final CarrierListDialog dialog;

    CarrierItemClickListener(CarrierListDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the list's current adapter, so the position maps to the right carrier
        // after filtering.
        Carrier c = (Carrier) parent.getItemAtPosition(position);
        // Sends back the search text as it is at the moment of the tap; the callback is null if
        // the dialog has no target fragment.
        dialog.callback.onCarrierSelected(c.getId(), dialog.searchField.getText().toString());
        dialog.dismiss();

    }
}
