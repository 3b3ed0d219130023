/*
 * Popup-menu handler for the two-pane layout's connection actions. Adding opens
 * ConnectionConfigActivity with request code 2224. Editing opens it with the action
 * "edit_connection" and code 2223. Deleting asks the host to confirm, with deleteCurrent set to
 * true. Edit and delete show error 1555561 when MainApp has no current connection.
 */
package com.ixvizo.newdesignassistant;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.connection.ConnectionConfigActivity;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;

class TwoPaneMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final TwoPaneActivity host;
    TwoPaneMenuItemListener(TwoPaneActivity activity)
    {
        host = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.add_new:
            Intent intent = new Intent(host.context,
                    ConnectionConfigActivity.class);
            ActivityCompat.startActivityForResult(host.activity,
                    intent, 2224, null);
            break;
            case R.id.edit_current:
            if (MainApp.getInstance().getCurrentConnection() == null) {
                ErrorNotifier errorNotifier = new ErrorNotifier(host.context,
                        host.activity);
                errorNotifier.showError(1555561);
                // The break leaves the switch here and skips the launch below.
                break;
            }
            Intent editIntent = new Intent(host.context,
                    ConnectionConfigActivity.class);
            editIntent.setAction("edit_connection");
            ActivityCompat.startActivityForResult(host.activity,
                    editIntent, 2223, null);
            break;
            case R.id.delete_current:
            if (MainApp.getInstance().getCurrentConnection() == null) {
                ErrorNotifier errorNotifier = new ErrorNotifier(
                        host.context, host.activity);
                errorNotifier.showError(1555561);
                break;
            }
            // true makes the delayed delete reload or clear the fragments instead of refreshing
            // the connection list.
            host.confirmDelete(true);
            break;
        }
        // Every item counts as handled, including ids that match no case above.
        return true;
    }
}
