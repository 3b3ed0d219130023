/*
 * Opens the PushSoundSettings screen for a result with request code 123, and that code comes back
 * to the activity's result callback.
 */
package com.ixvizo.newdesignassistant.connection;

import android.content.Intent;
import android.view.View;

class PushSoundClickListener implements View.OnClickListener {
	final ConnectionConfigActivity activity;

	PushSoundClickListener(ConnectionConfigActivity connectionConfigActivity) {
		activity = connectionConfigActivity;
	}

	@Override
	public void onClick(View v) {
		Intent pusher = new Intent();
		pusher.setClass(activity.context, PushSoundSettings.class);
		activity.startActivityForResult(pusher, 123);
	}
}
