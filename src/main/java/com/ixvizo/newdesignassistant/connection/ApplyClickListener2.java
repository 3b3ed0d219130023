package com.ixvizo.newdesignassistant.connection;

import android.view.View;

class ApplyClickListener2 implements View.OnClickListener {
	final ConnectionConfigActivity activity;

	ApplyClickListener2(ConnectionConfigActivity connectionConfigActivity) {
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
