/*
 * Dialog button handler that logs a tap event to the analytics tracker and then opens
 * MainApp.installHelpUrl through a view intent started from the owning dialog's context.
 */
package com.ixvizo.newdesignassistant.connection;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvizo.newdesignassistant.MainApp;

class InstallationInstructionsClickListener implements DialogInterface.OnClickListener {
	final ConnectionTestDialog owner;

	InstallationInstructionsClickListener(ConnectionTestDialog connectionTestDialog) {
		owner = connectionTestDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any failure of the tracker is caught and ignored, so the help page still opens.
		try {
			// Get tracker.
			Tracker t = MainApp.getInstance().getTracker();
			// Build and send an Event.
			t.send(new HitBuilders.EventBuilder().setCategory("Tap button").setAction("Installation instructions")
					.build());
		} catch (Exception ex) {

		}

		Uri uri = Uri.parse(MainApp.installHelpUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// The system picks an app for the URL, and startActivity throws ActivityNotFoundException
		// if none can handle it.
		owner.context.startActivity(intent);
	}
}
