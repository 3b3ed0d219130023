/*
 * Confirm-button handler for deleting a connection. It unregisters GCM for the host context, then
 * after 500 ms runs DeleteConfirmRunnable, which reads host and deleteCurrent back from this
 * listener.
 */
package com.ixvizo.newdesignassistant;

import android.content.DialogInterface;
import android.os.Handler;

import com.ixvizo.newdesignassistant.gcm.GcmHelper;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ParentActivity host;
    final boolean deleteCurrent;
    DeleteConfirmListener(ParentActivity activity, boolean deleteCurrent)
    {
        host = activity;
        this.deleteCurrent = deleteCurrent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GcmHelper gcmHelper = new GcmHelper(host.context);
        gcmHelper.unregister();
        new Handler().postDelayed(new DeleteConfirmRunnable(this), 500);
    }
}
