/*
 * Shows a fixed message as a long toast on tap; the track dialog uses it to show the full store
 * tracking URL.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.view.View;
import android.widget.Toast;

class ShowToastClickListener implements View.OnClickListener {
    final TrackingFragment fragment;
    final String message;

    ShowToastClickListener(TrackingFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(fragment.context, message, Toast.LENGTH_LONG).show();
    }
}
