/*
 * Apply-button handler for StatusFilterDialog. It gathers the checked status codes from the dialog
 * and sends them by one of two routes, chosen by the dialog's targetFragmentMode flag, then closes
 * the dialog.
 */
package com.ixvizo.newdesignassistant.connection;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

class StatusFilterApplyClickListener implements View.OnClickListener {
    final StatusFilterDialog outer;
    final AlertDialog dialog;

    StatusFilterApplyClickListener(StatusFilterDialog outer, AlertDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    /**
     * In target fragment mode the codes are added to the host activity's own intent and passed to
     * the target's onActivityResult as RESULT_OK. Otherwise the host activity must implement
     * ResultCallback. The dialog closes only after the result is delivered.
     */
    @Override
    public void onClick(View view) {
        if (outer.targetFragmentMode) {
            // The host activity's own intent is changed here rather than a new one built, so the
            // extra stays on that intent after the call.
            Intent intent = outer.getActivity().getIntent();
            // buildSelectedCodes is called in each branch, so it runs exactly once per tap.
            intent.putExtra("ordersStatuses", outer.buildSelectedCodes());

            outer.getTargetFragment().onActivityResult(outer.getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else {
            ((ResultCallback) outer.getActivity()).onResult(outer.buildSelectedCodes());
        }

        dialog.dismiss();
    }
}
