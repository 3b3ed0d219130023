/*
 * Click handler shared by the connection menu buttons, which branches on the clicked view's id.
 * Adding and editing open ConnectionConfigActivity for a result, and deleting goes through the
 * host's confirmation dialog. The preferences item opens PreferencesActivity without waiting for a
 * result. Edit and delete need a current connection in MainApp; without one they show error
 * 1555561 instead.
 */
package com.ixvizo.newdesignassistant;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.connection.ConnectionConfigActivity;
import com.ixvizo.newdesignassistant.preferences.PreferencesActivity;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;

class MenuButtonClickListener implements View.OnClickListener {
    final ParentActivity host;
    MenuButtonClickListener(ParentActivity activity)
    {
        host = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // This add path uses request code 2222 and sets no action, unlike the two-pane menu
            // and AddConnectionListener, which use 2224.
            case R.id.conn_item_add:
                Intent intent = new Intent(host.context,
                        ConnectionConfigActivity.class);
                ActivityCompat.startActivityForResult(host.activity,
                        intent, 2222, null);
                break;
            case R.id.conn_item_edit:
                if (MainApp.getInstance().getCurrentConnection() == null) {
                    ErrorNotifier errorNotifier = new ErrorNotifier(host.context,
                            host.activity);
                    errorNotifier.showError(1555561);
                } else {
                    Intent i = new Intent(host.context,
                            ConnectionConfigActivity.class);
                    i.setAction("edit_connection");
                    ActivityCompat.startActivityForResult(
                            host.activity, i, 2223, null);
                }
                break;
            case R.id.conn_item_del:
                if (MainApp.getInstance().getCurrentConnection() == null) {
                    ErrorNotifier errorNotifier = new ErrorNotifier(host.context,
                            host.activity);
                    errorNotifier.showError(1555561);
                } else {
                    // false makes the delayed delete refresh the connection list rather than
                    // reload the two-pane fragments.
                    host.confirmDelete(false);
                }
                break;
            case R.id.preference_menu_item:
                // Reuses the intent variable declared in the add case, because Java scopes it over
                // the whole switch, and assigns it a new Intent.
                intent = new Intent();
                intent.setClass(host.context, PreferencesActivity.class);
                host.startActivity(intent);
                break;
        }
    }
}
