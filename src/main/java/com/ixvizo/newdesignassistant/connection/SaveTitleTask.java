/*
 * Calls the title function for the connection's store in the background and shows the outcome as a
 * test result. When the title checkbox is ticked, it also copies any returned title into the title
 * field. onPreExecute builds the request on the UI thread from activity state, and the background
 * step then sends it.
 */
package com.ixvizo.newdesignassistant.connection;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixvizo.newdesignassistant.util.CommonSettings;

class SaveTitleTask extends AsyncTask<Void, Void, ConnectionError> {
	RequestParams request;
	final ConnectionConfigActivity activity;

	SaveTitleTask(ConnectionConfigActivity connectionConfigActivity) {
		activity = connectionConfigActivity;
	}

	@Override
	protected ConnectionError doInBackground(Void... params) {
		return sendSaveRequest(params);
	}

	protected ConnectionError sendSaveRequest(Void[] params) {
		ApiClient api = new ApiClient();
		api.setConfig(activity.connection);
		api.updateRequestParams(request);

		ConnectionError status = api.execute();
		activity.connection = status.connection;

		return status;
	}

	@Override
	protected void onPostExecute(ConnectionError element) {
		handleSaveResult(element);
	}

	@Override
	protected void onPreExecute() {
		request = new RequestParams();
		request.setParam("call_function", activity.getTitleFunction());

		// The store id parameter is added only for a non-empty site URL, under the key
		// CommonSettings picks.
		if ((activity.connection.siteUrl != null) && (activity.connection.siteUrl.length() > 0)) {
			String storeId = activity.getStoreId();
			String storeIdKey = CommonSettings.getStoreIdKey(activity.connection);
			request.setParam(storeIdKey, storeId);
		}
	}

	protected void handleSaveResult(ConnectionError element) {
		if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
			activity.progressDialog.dismiss();
		}

		JSONObject payload = element.payload;

		// The result is shown before the title is written, and it is shown even when payload is
		// null.
		activity.showTestResult(element);

		if ((payload != null))
			try {
				if ((activity.chbxGetTitle.isChecked()) && (payload.has("title"))) {
					// Escaped quotes become plain apostrophes; for example, "Shop\'s" becomes
					// "Shop's".
					activity.storeTitleEdit
							.setText(payload.getString("title").replace("\\'", "'"));
				}
			} catch (JSONException ex) {
				// A failed read is logged, and the title field stays as it was.
				ex.printStackTrace();
			}
	}
}
