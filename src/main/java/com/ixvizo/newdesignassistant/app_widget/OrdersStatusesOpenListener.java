/*
 * Opens the order-status filter dialog from the add-widget screen. One fragment is reused, found
 * by the tag "WidgetOrdersStatusesDialog", so repeated taps show the existing dialog instead of
 * stacking new ones. A new dialog is only created once a store has been chosen, and it receives
 * that store and the widget id.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixvizo.newdesignassistant.connection.StatusFilterDialog;

class OrdersStatusesOpenListener implements View.OnClickListener {

		OrdersStatusesOpenListener(WidgetAddPreferences widgetAddPreferences) {
			this.preferences = widgetAddPreferences;
		}
		
		@Override
		public void onClick(View v) {
			FragmentManager fm = preferences.getSupportFragmentManager();
			Fragment dialogFragment = fm.findFragmentByTag("WidgetOrdersStatusesDialog");
			FragmentTransaction ft = fm.beginTransaction();
			if (dialogFragment == null) {
				// Make sure a connection has been picked
				if (preferences.selectedConnection == null) return;

				StatusFilterDialog dialog = new StatusFilterDialog();
				dialog.config = preferences.selectedConnection;
				dialog.widgetId = preferences.widgetId;
				ft.add(dialog, "WidgetOrdersStatusesDialog");
			} else {
				ft.show(dialogFragment);
			}
			ft.commit();
		}

	final WidgetAddPreferences preferences;
}
