package com.ixvizo.newdesignassistant.connection;

import android.widget.CompoundButton;

/**
 * Listener for a checkbox that edits the activity's shared connection object in place, so
 * whichever code saves that connection later sees the value.
 */
class PushStatusesCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final ConnectionConfigActivity activity;

	PushStatusesCheckedListener(ConnectionConfigActivity connectionConfigActivity) {
		activity = connectionConfigActivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// pushStatuses must be non-null here. Checking the box with an empty id stores "-1", and
		// unchecking leaves the value unchanged.
		if (isChecked && activity.connection.pushStatuses.equals("")) {
			activity.connection.pushStatuses = "-1";
		}
	}
}
