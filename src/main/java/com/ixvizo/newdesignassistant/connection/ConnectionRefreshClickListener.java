/*
 * Click handler for the refresh button: after validation it starts a new mode-2 ConnectionTask and
 * stores it on the activity, so a later tap can cancel it.
 */
package com.ixvizo.newdesignassistant.connection;

import android.view.View;

class ConnectionRefreshClickListener implements View.OnClickListener {
	final ConnectionConfigActivity activity;

	ConnectionRefreshClickListener(ConnectionConfigActivity connectionConfigActivity) {
		activity = connectionConfigActivity;
	}

	@Override
	public void onClick(View v) {
		if (activity.isInputValid()) {
			// Cancelling first keeps at most one refresh task running.
			if (activity.connectionTask != null) {
				activity.connectionTask.cancel(true);
			}

			// Mode 2 ends in onRefreshConnected, and handleResult dismisses its progress dialog.
			activity.connectionTask = new ConnectionTask(activity, 2);
			activity.connectionTask.execute();
		}
	}
}
