/*
 * Dialog button handler whose click does nothing, so pressing the button only closes the dialog.
 */
package com.ixvizo.newdesignassistant;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final ParentActivity host;
    CancelListener(ParentActivity activity)
    {
        host = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
