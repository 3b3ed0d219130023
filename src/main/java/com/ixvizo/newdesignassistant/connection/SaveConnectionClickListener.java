/*
 * When the form is valid, cancels any running connection task and starts a new one. It uses mode 8
 * if the title checkbox is ticked and mode 5 otherwise, so ConnectionTask either fetches the title
 * before saving or saves directly.
 */
package com.ixvizo.newdesignassistant.connection;

import android.view.View;

class SaveConnectionClickListener implements View.OnClickListener {

	final ConnectionConfigActivity activity;

	SaveConnectionClickListener(ConnectionConfigActivity connectionConfigActivity) {
		activity = connectionConfigActivity;
	}

	@Override
	public void onClick(View v) {

		if (activity.isInputValid()) {
			// Only one connection task is tracked, so the old one is cancelled before the field is
			// reused.
			if (activity.connectionTask != null) {
				activity.connectionTask.cancel(true);
			}

			if (activity.chbxGetTitle.isChecked()) {
				activity.connectionTask = new ConnectionTask(activity, 8);
			} else {
				activity.connectionTask = new ConnectionTask(activity, 5);
			}

			activity.connectionTask.execute();
		}
	}
}
