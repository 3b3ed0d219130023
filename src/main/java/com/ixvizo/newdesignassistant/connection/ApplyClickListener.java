/*
 * Apply button handler: sends the fragment's status-color JSON to the hosting activity, then
 * closes the dialog.
 */
package com.ixvizo.newdesignassistant.connection;

import android.support.v7.app.AlertDialog;
import android.view.View;

class ApplyClickListener implements android.view.View.OnClickListener {

    final AlertDialog dialog;
    final StatusColorDialogFragment fragment;

    ApplyClickListener(StatusColorDialogFragment f, AlertDialog ad) {
        fragment = f;
        dialog = ad;
    }

    public void onClick(View view) {
        // The host activity must implement OnColorsSelectedListener, or this cast throws
        // ClassCastException.
        OnColorsSelectedListener activity = (OnColorsSelectedListener) fragment.getActivity();
        String newColors = fragment.collectColorMap();
        activity.onColorsSelected(newColors);
        dialog.dismiss();
    }
}
