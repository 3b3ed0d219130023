/*
 * When the form is valid, replaces any running connection task with a mode-1 ConnectionTask. That
 * task uses the activity's loading state and, on success, reloads the stores with refresh on.
 */
package com.ixvizo.newdesignassistant.connection;

import android.view.View;

class VerifyClickListener implements View.OnClickListener {
	final ConnectionConfigActivity activity;

	VerifyClickListener(ConnectionConfigActivity connectionConfigActivity) {
		activity = connectionConfigActivity;
	}

	@Override
	public void onClick(View v) {
		if (activity.isInputValid()) {
			if (activity.connectionTask != null) {
				activity.connectionTask.cancel(true);
			}

			activity.connectionTask = new ConnectionTask(activity, 1);
			activity.connectionTask.execute();
		}
	}
}
