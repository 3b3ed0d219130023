/*
 * Handles broadcasts for the widget edit screen. When a network is available it rebinds the
 * screen's views; otherwise it turns off the screen's updating state.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvizo.newdesignassistant.connection.ApiClient;

class ConnectionChangeReceiver extends BroadcastReceiver {
    final WidgetEditPreference preference;

    ConnectionChangeReceiver(WidgetEditPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ApiClient.isNetworkAvailable(context)) {
            preference.bindViews();
        } else {
            preference.setUpdating(false);
        }
    }
}
