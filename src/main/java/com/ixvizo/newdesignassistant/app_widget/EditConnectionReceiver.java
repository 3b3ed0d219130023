/*
 * Broadcast receiver for the edit-widget screen. When a broadcast arrives and the network is
 * available, it rebinds the views, which starts a stats reload; otherwise it only hides the
 * progress indicator.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvizo.newdesignassistant.connection.ApiClient;

class EditConnectionReceiver extends BroadcastReceiver {
	final WidgetEditPreference preference;

	EditConnectionReceiver(WidgetEditPreference widgetEditPreference) {
		super();
		preference = widgetEditPreference;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {
		if (ApiClient.isNetworkAvailable(context)) {
			preference.bindViews();
	} else {
				preference.setUpdating(false);
			}
		}
	}
