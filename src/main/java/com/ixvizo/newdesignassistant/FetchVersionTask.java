/*
 * Runs a version request for the app's current connection on a background thread and stores the
 * connection that comes back. Then, on the UI thread, it tells the host activity whether the
 * request succeeded.
 */
package com.ixvizo.newdesignassistant;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;

/**
 * Re-fetches the current connection's version off the UI thread and keeps the updated connection.
 */
class FetchVersionTask extends AsyncTask<Void, Void, Void> {
    final ParentActivity host;
    /** Set when the version check is answered without an error. */
    boolean connected;

    FetchVersionTask(ParentActivity activity)
    {
        host = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchVersion(params);
    }

    protected Void fetchVersion(Void... params) {

        try {
            ApiClient apiClient = new ApiClient();
            apiClient.setActivity(host.activity);
            apiClient.setConfig(MainApp.getInstance().getCurrentConnection());
            // No dialog is shown, and cached data is bypassed.
            apiClient.setShowDialog(false);
            apiClient.setForceRefresh(true);

            ConnectionError result = apiClient.fetchVersion();
            // connected stays at its default false if anything before this line throws.
            connected = !result.hasError();
            // Any exception leaves the current connection as it was.
            MainApp.getInstance().assignCurrentConnection(result.connection);
        } catch (Exception ignored) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // onPostExecute runs on the UI thread after doInBackground returns, so it sees the value
        // of connected written there.
        host.showAbandonedCarts(connected);
    }
}
