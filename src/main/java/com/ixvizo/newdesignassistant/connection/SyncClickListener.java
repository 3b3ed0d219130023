/*
 * When the form is valid, replaces any running connection task with a mode-6 ConnectionTask, which
 * on success calls the activity's onSyncConnected.
 */
package com.ixvizo.newdesignassistant.connection;

import android.view.View;

class SyncClickListener implements View.OnClickListener {
	final ConnectionConfigActivity activity;

	SyncClickListener(ConnectionConfigActivity connectionConfigActivity) {
		activity = connectionConfigActivity;
	}

	@Override
	public void onClick(View v) {
		if (activity.isInputValid()) {
			if (activity.connectionTask != null) {
				activity.connectionTask.cancel(true);
			}

			activity.connectionTask = new ConnectionTask(activity, 6);
			activity.connectionTask.execute();
		}
	}
}
