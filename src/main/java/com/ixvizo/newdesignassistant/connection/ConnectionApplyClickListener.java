/*
 * Click handler that hands control back to ConnectionConfigActivity, which validates its fields
 * and then persists the connection itself.
 */
package com.ixvizo.newdesignassistant.connection;

import android.view.View;

class ConnectionApplyClickListener implements View.OnClickListener {
	final ConnectionConfigActivity activity;

	ConnectionApplyClickListener(ConnectionConfigActivity connectionConfigActivity) {
		activity = connectionConfigActivity;
	}

	@Override
	public void onClick(View v) {
		// Applies the settings directly, with no network task. Invalid input does nothing.
		if (activity.isInputValid()) {
			activity.saveConnection();
		}
	}
}
