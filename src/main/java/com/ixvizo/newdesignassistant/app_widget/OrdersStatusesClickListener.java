/*
 * Opens the order status filter dialog for the widget's connection. If a fragment tagged
 * WidgetOrdersStatusesDialog already exists, it is shown again instead of being created anew, so
 * repeated taps do not stack dialogs.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixvizo.newdesignassistant.connection.StatusFilterDialog;

class OrdersStatusesClickListener implements View.OnClickListener {
    final WidgetEditPreference preference;

    OrdersStatusesClickListener(WidgetEditPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View view) {
        FragmentManager fm = preference.getSupportFragmentManager();
        Fragment statusesDialog = fm.findFragmentByTag("WidgetOrdersStatusesDialog");
        FragmentTransaction ft = fm.beginTransaction();
        // A new dialog receives the connection config and widget id before it is added by tag
        // alone, with no container view.
        if (statusesDialog == null) {
            StatusFilterDialog dialog = new StatusFilterDialog();
            dialog.config = preference.connection;
            dialog.widgetId = preference.appWidgetId;
            ft.add(dialog, "WidgetOrdersStatusesDialog");
        } else {
            ft.show(statusesDialog);
        }
        ft.commit();
    }
}
