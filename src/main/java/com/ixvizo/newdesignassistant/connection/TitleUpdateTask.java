/*
 * Fetches the store title in the background through the activity's title function and writes it
 * into the title field when the checkbox is ticked. It then always saves the connection.
 * ConnectionTask starts it in mode 4, and in mode 8 when the connection has no failures, so the
 * save follows the title fetch. The request is built in onPreExecute on the UI thread and then
 * read by the background step.
 */
package com.ixvizo.newdesignassistant.connection;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixvizo.newdesignassistant.util.CommonSettings;

class TitleUpdateTask extends AsyncTask<Void, Void, JSONObject> {
	RequestParams request;
	final ConnectionConfigActivity activity;

	TitleUpdateTask(ConnectionConfigActivity connectionConfigActivity) {
		activity = connectionConfigActivity;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return sendTitleRequest(params);
	}

	protected JSONObject sendTitleRequest(Void[] params) {
		ApiClient api = new ApiClient();
		api.setConfig(activity.connection);
		api.updateRequestParams(request);

		ConnectionError status = api.execute();
		activity.connection = status.connection;

		// Only the payload is returned. A null payload skips the title but still leads to a save.
		return status.payload;
	}

	@Override
	protected void onPostExecute(JSONObject element) {
		applyTitle(element);
	}

	@Override
	protected void onPreExecute() {
		request = new RequestParams();
		request.setParam("call_function", activity.getTitleFunction());

		// The store id is sent only when the site URL is non-empty. CommonSettings picks the
		// parameter name from the settings.
		if ((activity.connection.siteUrl != null) && (activity.connection.siteUrl.length() > 0)) {
			String storeId = activity.getStoreId();
			String storeIdKey = CommonSettings.getStoreIdKey(activity.connection);
			request.setParam(storeIdKey, storeId);
		}
	}

	protected void applyTitle(JSONObject element) {
		if ((activity.progressDialog != null) && (activity.progressDialog.isShowing()) && (!activity.currentActivity.isFinishing())) {
			activity.progressDialog.dismiss();
		}

		try {
			if ((element != null) && (activity.chbxGetTitle.isChecked()) && (element.has("title"))) {
				// Unlike SaveTitleTask, this keeps escaped quotes as they arrive.
				activity.storeTitleEdit.setText(element.getString("title"));
			}

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		// Runs even after a JSON error or a null payload, so a failed title fetch never blocks the
		// save.
		activity.saveConnection();
	}
}
