/*
 * Fetches a product's info for ProductDetailsFragment on a worker thread. On success it shows the
 * info and starts the description load. onPreExecute hides the empty view and starts loading.
 * doInBackground runs the request against MainApp's current connection and stores the connection
 * that comes back. deliverResult ends loading and chooses between the empty view and the product
 * info, and cancellation ends loading through the same updateLoadingState call.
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
 * Loads product info for the product screen. Unlike the description task, a null result shows the
 * empty view instead of being dropped.
 */
class ProductInfoTask extends AsyncTask<RequestParams, String, JSONObject> {
    /**
     * Supplies the activity for the ApiClient, plus the empty view, the loading state and the info
     * display this task drives.
     */
    final ProductDetailsFragment fragment;

    ProductInfoTask(ProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected JSONObject doInBackground(RequestParams... params) {
        return loadProductInfo(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Hides any empty view left from an earlier load before the spinner appears.
        fragment.setEmptyVisible(false);
        // Loading starts with (true, false); the cancel and delivery paths both end it with
        // (false, true).
        fragment.updateLoadingState(true, false);
    }

    /**
     * Only params[0] is read. The connection from the response is stored as the current one before
     * the payload is returned.
     */
    protected JSONObject loadProductInfo(RequestParams... params) {
        ApiClient apiClient = new ApiClient();
        apiClient.setActivity(fragment.activity);
        apiClient.setConfig(MainApp.getInstance().getCurrentConnection());
        apiClient.updateRequestParams(params[0]);
        apiClient.setShowDialog(true);
        ConnectionError err = apiClient.execute();
        // Stored before the payload goes back to the main thread, so later requests that read
        // getCurrentConnection, as both tasks here do, see the updated connection.
        MainApp.getInstance().assignCurrentConnection(err.connection);
        return err.payload;
    }

    @Override
    protected void onCancelled() {
        // Ends loading the same way as a finished request, but leaves the empty view in the hidden
        // state set by onPreExecute.
        fragment.updateLoadingState(false, true);
    }

    protected void deliverResult(JSONObject result) {
        // Loading ends before the activity check, so the spinner is cleared even when the fragment
        // is gone.
        fragment.updateLoadingState(false, true);
        Logger.log("OrderDetailsPage - result: " + result);
        if ((fragment.getActivity() != null) && fragment.isFragmentActive()) {
            // A null payload shows the empty view instead of the product info.
            if (result == null) {
                fragment.setEmptyVisible(true);
            } else {
                fragment.setEmptyVisible(false);
                // The description is loaded only after order details have arrived.
                fragment.loadDescription();
                fragment.showProductInfo(result);
                Logger.log("result: " + result);
            }
        }
   }
}
