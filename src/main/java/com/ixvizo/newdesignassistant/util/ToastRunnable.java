/*
 * Shows one message as a long, centred toast on the owner's context after turning its HTML into
 * styled text; ErrorNotifier posts it to the UI thread.
 */
package com.ixvizo.newdesignassistant.util;

import android.view.Gravity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
	final ErrorNotifier owner;
	final String message;

	ToastRunnable(ErrorNotifier errorNotifier, String message) {
		owner = errorNotifier;
		this.message = message;
	}

	@Override
	public void run() {
		Toast toast = Toast.makeText(owner.context, AppUtils.htmlToSpanned(message), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
