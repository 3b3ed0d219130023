/*
 * Passes each finished edit of the search field to the filter of the dialog's carrier adapter; the
 * other two TextWatcher callbacks do nothing.
 */
package com.ixvizo.newdesignassistant.tracking;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Narrows the carrier list of the dialog as the search text changes.
 */
class CarrierSearchWatcher implements TextWatcher {
    final CarrierListDialog dialog;

    CarrierSearchWatcher(CarrierListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filter.filter works asynchronously and a newer call supersedes a pending one, so the
        // list ends up matching the latest text.
        dialog.adapter.getFilter().filter(s);
    }
}
