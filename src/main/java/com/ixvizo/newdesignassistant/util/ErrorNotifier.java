/*
 * Turns numeric error codes and server error text into something the user sees: either a
 * permission request through PermissionManager or a long toast. handleResponse is the usual entry
 * point. A positive code goes through showError, which asks getErrorMessage for text and then
 * chooses how to show it, while other responses fall back to their text. Toasts are posted to the
 * held activity's UI thread through ToastRunnable, so a notifier built without an activity shows
 * no toasts.
 */
package com.ixvizo.newdesignassistant.util;

import android.app.Activity;
import android.content.Context;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.PermissionManager;
import com.ixvizo.newdesignassistant.connection.ConnectionError;

public class ErrorNotifier {

	/**
	 * Source of the string resources used here and of the toast context in ToastRunnable.
	 */
	Context context;
	/**
	 * Null when the one-argument constructor is used; showToast then does nothing, and permission
	 * requests receive null.
	 */
	Activity activity;

	public ErrorNotifier(Context context) {
		this.context = context;
	}

	public ErrorNotifier(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * Code 200 has no message and so shows nothing. For example, 1555573 resolves to the
	 * module-not-found text and opens a permission request with false, and 1555572 resolves to the
	 * update-module text with true. An unlisted code such as 999 falls through to a toast with the
	 * unknown-connection-error text.
	 */
	public void showError(int error) {
		String message = getErrorMessage(error);
		if (message != null) {
			switch (error) {
				case 1555568:
				case 1555573:
				case 1555574:
					PermissionManager.getInstance().showPermissionRequest(activity, message, false, context);
					break;
				case 1555572:
				case 1555554:
					PermissionManager.getInstance().showPermissionRequest(activity, message, true, context);
					break;
				default:
					showToast(message);
			}
		}
	}

	public void showMessage(String message) {
		// Concatenating with an empty string makes a null argument appear as the word null instead
		// of passing null on.
		showToast(message + "");
	}

	private void showToast(String message) {
		// Posting through runOnUiThread lets this be called from background threads.
		if (activity != null)
			activity.runOnUiThread(new ToastRunnable(this, message));
	}

	public String getErrorMessage(int error) {
		if (error == 200) return null;
		// Starts from the unknown-connection-error text, so any code not listed below, such as
		// 1555577, returns that text.
		String str = context.getResources().getString(R.string.conn_error_unknown_connection_error);
		switch (error) {
			case 403 :
				// 403 and 1555564 use fixed English text rather than string resources, so they do
				// not follow the app's resource localisation.
				str = "Server response error:\nForbidden: You don't have permission to access on this server";
				break;
			case 404 :
				str = context.getResources().getString(R.string.err_no_bridge_or_module);
				break;
			case 500 :
				str = context.getResources().getString(R.string.conn_error_500);
				break;
			case 503 :
				str = context.getResources().getString(R.string.conn_error_503);
				break;
			case 1555550 : 
				str = context.getResources().getString(R.string.conn_error_no_internet);
				break;
			case 1555551 :
				str = context.getResources().getString(R.string.conn_error_empty_url);
				break;
			case 1555552 :
				str = context.getResources().getString(R.string.conn_error_no_response);
				break;
			case 1555553 :
				str = context.getResources().getString(R.string.conn_error_empty_response);
				break;
			case 1555554 :
				str = context.getResources().getString(R.string.feature_requires_connector);
				break;
			case 1555555 :
				str = context.getResources().getString(R.string.conn_error_auth_error);
				break;
			case 1555556 :
				str = context.getResources().getString(R.string.conn_error_db_connection_error);
				break;
			case 1555557 :
				str = context.getResources().getString(R.string.conn_error_unknown_cart_type);
				break;
			case 1555558 :
				str = context.getResources().getString(R.string.conn_error_bridge_test_success);
				break;
			case 1555559 :
				str = context.getResources().getString(R.string.conn_error_login_success);
				break;
			case 1555560 :
				str = context.getResources().getString(R.string.conn_error_incorrect_login);
				break;
			case 1555561 :
				str = context.getResources().getString(R.string.conn_error_no_connections);
				break;
			case 1555562 :
				str = context.getResources().getString(R.string.conn_error_bridge_sent_success);
				break;
			case 1555563 :
				str = context.getResources().getString(R.string.conn_error_wrong_email);
				break;
			case 1555564 :
				str = "Service: Authentication Error";
				break;
			case 1555565 :
				str = context.getResources().getString(R.string.err_no_store_orders_statuses_found);
				break;
			case 1555566 :
				str = context.getResources().getString(R.string.err_no_carriers_found);
				break;
			case 1555567 :
				str = context.getResources().getString(R.string.err_module_disabled);
				break;
			case 1555568 :
				str = context.getResources().getString(R.string.err_no_bridge_or_module);
				break;
			case 1555569 :
				str = context.getResources().getString(R.string.msg_module_was_detected);
				break;
			case 1555570 :
				str = context.getResources().getString(R.string.msg_bridge_was_detected);
				break;
			case 1555571 :
				str = context.getResources().getString(R.string.err_incorrect_certificate);
				break;
			case 1555572 :
				str = context.getResources().getString(R.string.update_module_message);
				break;
			case 1555573 :
				str = context.getResources().getString(R.string.err_module_not_found);
				break;
			case 1555574 :
				str = context.getResources().getString(R.string.err_bridge_not_found);
				break;
			case 1555575 :
				// Joins two resource strings with a period and a space: the auth error text
				// followed by the SSL hint.
				str = context.getResources().getString(R.string.conn_error_auth_error) + ". " + context.getResources().getString(R.string.try_to_use_ssl);
				break;
			case 1555576 :
				str = context.getResources().getString(R.string.conn_error_unknown_connection_error);
				break;
			case 1555578 :
				str = context.getResources().getString(R.string.conn_error_action_forbidden);
				break;
			case 1555579 :
				str = context.getResources().getString(R.string.conn_timedout_error);
				break;
			case 1555580 :
				str = context.getResources().getString(R.string.user_disabled);
				break;
			default:break;
		}
		return str;
	}

	/**
	 * response must not be null. A positive errorCode takes precedence over errorText, and a zero
	 * or negative code with null text shows nothing.
	 */
	public void handleResponse(ConnectionError response) {
		if (response.errorCode > 0)
			showError(response.errorCode);
		else if (response.errorText != null)
			showMessage(response.errorText);
	}
}
