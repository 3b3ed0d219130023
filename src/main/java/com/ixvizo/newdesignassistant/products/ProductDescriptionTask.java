/*
 * Fetches a product's descriptions off the main thread and hands them to ProductDetailsFragment.
 * onPreExecute marks the fragment as loading. doInBackground builds an ApiClient from MainApp's
 * current connection and runs the request. onPostExecute passes the JSON to deliverResult, which
 * ends loading and shows the result. Each request also replaces the connection stored in MainApp,
 * which the next request reads.
 */
package com.ixvizo.newdesignassistant.products;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONObject;

/**
 * Loads descriptions on a background thread for the owning fragment. The fragment's loading
 * flag is set before the request and cleared on completion or cancellation.
 */
class ProductDescriptionTask extends AsyncTask<RequestParams, String, JSONObject> {
    /**
     * Supplies the activity the ApiClient is bound to, the loading flag and the view that shows
     * the result.
     */
    final ProductDetailsFragment fragment;

    ProductDescriptionTask(ProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected JSONObject doInBackground(RequestParams... params) {
        // Runs on the worker thread; AsyncTask hands the returned object to onPostExecute on the
        // main thread.
        return loadDescription(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        fragment.setLoading(true);
    }

    /**
     * Only params[0] is read, so calling with no params throws. The connection from the response
     * replaces the app's current connection before the payload, which may be null, is returned.
     */
    protected JSONObject loadDescription(RequestParams... params) {
        ApiClient apiClient = new ApiClient();
        apiClient.setActivity(fragment.activity);
        apiClient.setConfig(MainApp.getInstance().getCurrentConnection());
        apiClient.updateRequestParams(params[0]);
        apiClient.setShowDialog(true);
        // execute returns only when the request has finished, and the payload and the connection
        // come back together in one object.
        ConnectionError err = apiClient.execute();
        MainApp.getInstance().assignCurrentConnection(err.connection);
        return err.payload;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute for a cancelled task, so this is the only
        // place a cancelled load leaves the loading state.
        fragment.setLoading(false);
    }

    /**
     * Loading is cleared before any check, so the fragment leaves the loading state even when the
     * result is dropped.
     */
    protected void deliverResult(JSONObject result) {
        fragment.setLoading(false);
        // The fragment may have detached while the request ran, so the result goes only to a live
        // fragment. A null result just ends the loading state.
        if ((fragment.getActivity() != null) && fragment.isFragmentActive() && (result != null)) {
            fragment.showDescriptions(result);
            Logger.log("result: " + result);
        }
    }
}
