/*
 * When the form is valid, replaces any running connection task with a mode-3 ConnectionTask. That
 * task shows the test result on error and otherwise starts SaveTitleTask.
 */
package com.ixvizo.newdesignassistant.connection;

import android.view.View;

class ValidateClickListener implements View.OnClickListener {
	final ConnectionConfigActivity activity;

	ValidateClickListener(ConnectionConfigActivity connectionConfigActivity) {
		activity = connectionConfigActivity;
	}

	@Override
	public void onClick(View v) {
		if (activity.isInputValid()) {
			if (activity.connectionTask != null) {
				activity.connectionTask.cancel(true);
			}

			activity.connectionTask = new ConnectionTask(activity, 3);
			activity.connectionTask.execute();
		}
	}
}
