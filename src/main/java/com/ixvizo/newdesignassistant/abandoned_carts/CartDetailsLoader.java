/*
 * Runs the cart details request off the main thread with an ApiClient set up from MainApp's
 * current connection. The fragment's loading state is turned on before the run and off afterwards,
 * whether the task finishes or is cancelled. A finished reply goes to handleResult, which passes
 * it to the fragment.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONObject;

class CartDetailsLoader extends AsyncTask<RequestParams, Void, JSONObject> {

    final AbandonedCartDetailsFragment fragment;

    CartDetailsLoader(AbandonedCartDetailsFragment abandonedCartDetailsFragment)
    {
        super();
        fragment = abandonedCartDetailsFragment;
    }

    protected void onPreExecute() {
        fragment.setLoading(true);
    }

    @Override
    protected JSONObject doInBackground(RequestParams[] values) {
        return sendRequest(values);
    }

    protected JSONObject sendRequest(RequestParams... params)
    {
        ConnectionError ret_value;
        ApiClient apiClient = new ApiClient(fragment.activity);
        apiClient.setConfig(MainApp.getInstance().getCurrentConnection());
        // Only the first RequestParams is used; any further ones are ignored.
        apiClient.updateRequestParams(params[0]);
        apiClient.setShowDialog(true);
        ret_value = apiClient.execute();
        // The connection returned with the result replaces MainApp's current one, so later
        // requests use it.
        MainApp.getInstance().assignCurrentConnection(ret_value.connection);
        return ret_value.payload;
    }

    protected void onPostExecute(JSONObject result) {
        handleResult(result);
    }

    @Override
    protected void onCancelled() {
        fragment.setLoading(false);
    }

    protected void handleResult(JSONObject result) {
        fragment.setLoading(false);
        Logger.log("OrderDetailsPage - result: " + result);
        // A reply that arrives after the fragment has left its activity, or while it is inactive,
        // is dropped once loading is turned off.
        if(fragment.getActivity() != null && fragment.isFragmentActive())
        {
            if(result == null) {
                fragment.setEmptyVisible(true);
            } else {
                fragment.setEmptyVisible(false);
                fragment.applyResponse(result);
                Logger.log("result: " + result);
            }
        }
    }
}
