/*
 * Reacts to the result of a connection check. It first closes the activity's progress dialog, then
 * sets the connection-type spinner and either shows a numbered message through ErrorNotifier or
 * starts a second check. Because a mode-0 failure reruns the test through startConnectionTest(1),
 * one chain of callbacks can cover two requests.
 */
package com.ixvizo.newdesignassistant.connection;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;

/**
 * Handles a connection check result. Mode 0 is the first attempt, and a non-200 response in that
 * mode falls back to startConnectionTest(1).
 */
class ConnectionCheckCallback implements FutureCallback<Response<String>> {
	final ConnectionConfigActivity activity;
	final int mode;

	ConnectionCheckCallback(ConnectionConfigActivity connectionConfigActivity, int mod) {
		activity = connectionConfigActivity;
		mode = mod;
	}

	@Override
	public void onCompleted(Exception exceptionObject, Response<String> result) {
		// The dialog is closed before any branch, so it also closes when no response arrived.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}

		// A null result means no response at all, and the exception argument is never read.
		if (result == null) {
			ErrorNotifier notifier = new ErrorNotifier(activity.context, activity.currentActivity);
			notifier.showError(1555552);
		} else {
			int code = result.getHeaders().code();
			ErrorNotifier notifier = new ErrorNotifier(activity.context, activity.currentActivity);

			if (code == 200) {
				// On success, mode 0 keeps spinner position 0 and every other mode selects
				// position 1. Only mode 1 has a message of its own.
				if (mode == 0) {
					activity.spinnerConnType.setSelection(0);
					notifier.showError(1555569);
				} else {
					if (mode == 1) {
						activity.spinnerConnType.setSelection(1);
						notifier.showError(1555570);
					} else {
						activity.spinnerConnType.setSelection(1);
						notifier.showError(1555568);
					}
				}
			} else if (mode == 0) {
				// The spinner moves to position 1 before the retry, so the second check's callback
				// finds that selection already made.
				activity.spinnerConnType.setSelection(1);
				activity.startConnectionTest(1);
			} else {
				activity.spinnerConnType.setSelection(1);
				notifier.showError(1555568);
			}
		}
	}
}
