/*
 * Fetches one customer's details off the main thread and passes the JSON to a
 * CustomerDetailsFragment. onPreExecute shows the page's loading state, requestInfo sends the
 * request through ApiClient using the app's current connection, and handleResult ends loading and
 * then shows either the empty text or the data.
 */
package com.ixvizo.newdesignassistant.customers;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONObject;

class CustomerDetailsTask extends AsyncTask<RequestParams, Void, JSONObject>
{
    final CustomerDetailsFragment fragment;

    CustomerDetailsTask(CustomerDetailsFragment customerDetailsFragment)
    {
        super();
        fragment = customerDetailsFragment;
    }

    @Override
    protected void onPreExecute()
    {
        fragment.setEmptyVisible(false);
        fragment.setLoading(true);
    }

    @Override
    protected JSONObject doInBackground(RequestParams... params)
    {
        // Runs on the worker thread. requestInfo uses only params[0], so one task sends one
        // request.
        return requestInfo(params);
    }

    protected JSONObject requestInfo(RequestParams... params)
    {
        ApiClient apiClient = new ApiClient();
        apiClient.setActivity(fragment.activity);
        apiClient.setConfig(MainApp.getInstance().getCurrentConnection());
        apiClient.updateRequestParams(params[0]);
        apiClient.setShowDialog(true);
        ConnectionError result = apiClient.execute();
        // Writes the connection returned with the result back into MainApp, where the fragment
        // checks for a connection before each load.
        MainApp.getInstance().assignCurrentConnection(result.connection);

        return result.payload;
    }

    @Override
    protected void onPostExecute(JSONObject result)
    {
        handleResult(result);
    }

    /**
     * Left empty. A cancelled task gets this call instead of onPostExecute, so the page is not
     * touched, and a following reload sets the loading state again.
     */
    @Override
    protected void onCancelled()
    {
    }

    protected void handleResult(JSONObject result)
    {
        // Loading ends before the attachment check, so the overlay is cleared even when the
        // response is then dropped.
        fragment.setLoading(false);

        Logger.log("CustomerDetailsPage - result: " + result);

        if (fragment.getActivity() != null && fragment.isFragmentActive()) {
            if (result == null) {
                fragment.setEmptyVisible(true);
            } else {
                fragment.setEmptyVisible(false);
                fragment.handleResponse(result);
                Logger.log("result: " + result);
            }
        }
    }
}
