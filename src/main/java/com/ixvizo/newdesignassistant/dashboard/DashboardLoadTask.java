/*
 * Loads dashboard data off the main thread for DashboardFragment. onPreExecute stops the swipe
 * spinner and marks the fragment as loading. doInBackground runs the API call on the current
 * connection and stores the returned connection in MainApp. onPostExecute clears loading and fills
 * the fragment from the JSON.
 */
package com.ixvizo.newdesignassistant.dashboard;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.PermissionManager;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class DashboardLoadTask extends AsyncTask<RequestParams, Void, JSONObject> {

    final DashboardFragment fragment;
    DashboardLoadTask(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    protected void onPreExecute() {
        if (this.fragment.refreshLayout != null) {
            this.fragment.refreshLayout.setRefreshing(false);
        }
        this.fragment.setLoading(true);
    }

    protected JSONObject doInBackground(RequestParams... params) {
        ApiClient client = new ApiClient();
        client.setActivity(this.fragment.activity);
        client.setConfig(MainApp.getInstance().getCurrentConnection());
        client.updateRequestParams(params[0]);
        client.setShowDialog(true);
        ConnectionError error = client.execute();
        MainApp.getInstance().assignCurrentConnection(error.connection);
        return error.payload;
    }

    protected void onPostExecute(JSONObject result) {
        this.fragment.setLoading(false);
        Logger.log("DashboardFragment - result: " + result);
        // All updates are skipped when the fragment is detached or inactive, or when the payload
        // is null; loading has already been cleared above.
        if (this.fragment.getActivity() != null && this.fragment.isFragmentActive() && result != null) {
            try {
                String version;
                PermissionManager permissionManager = PermissionManager.getInstance();
                // A missing module_version is stored as an empty string, so the version is set in
                // PermissionManager before the totals and status cards are filled.
                if (result.has("module_version")) {
                    version = result.getString("module_version");
                } else {
                    version = "";
                }
                permissionManager.setModuleVersion(version);
                this.fragment.populateTotals(result);
                this.fragment.populateStatusCards(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void onCancelled() {
    }
}
