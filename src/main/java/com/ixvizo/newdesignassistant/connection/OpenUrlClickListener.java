/*
 * Opens MainApp.installHelpUrl through an ACTION_VIEW intent when the view is tapped, without
 * sending an analytics event.
 */
package com.ixvizo.newdesignassistant.connection;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixvizo.newdesignassistant.MainApp;

class OpenUrlClickListener implements View.OnClickListener {
	final ConnectionConfigActivity activity;

	OpenUrlClickListener(ConnectionConfigActivity connectionConfigActivity) {
		activity = connectionConfigActivity;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse(MainApp.installHelpUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
