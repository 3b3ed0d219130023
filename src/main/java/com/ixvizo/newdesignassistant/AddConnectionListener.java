/*
 * Dialog button handler that opens ConnectionConfigActivity from the host activity with the action
 * "add_connection" and request code 2224, so the host's result handling can tell this launch apart
 * from the others.
 */
package com.ixvizo.newdesignassistant;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixvizo.newdesignassistant.connection.ConnectionConfigActivity;

class AddConnectionListener implements DialogInterface.OnClickListener {
    final ParentActivity host;
    AddConnectionListener(ParentActivity activity)
    {
        host = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        Intent i = new Intent();
        i.setClass(host.context,
                ConnectionConfigActivity.class);
        i.setAction("add_connection");
        host.startActivityForResult(i, 2224);
    }
}
