/*
 * Loads one order's details off the main thread for an OrderDetailsFragment. onPreExecute hides
 * the empty text and turns loading on. doInBackground runs the request with the app's current
 * connection and keeps the connection that comes back. onPostExecute ends loading, then either
 * shows the empty text or passes the JSON to applyOrderData.
 */
package com.ixvizo.newdesignassistant.orders;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONObject;

class OrderInfoLoadTask extends AsyncTask<RequestParams, Void, JSONObject> {
    final OrderDetailsFragment owner;

    OrderInfoLoadTask(OrderDetailsFragment owner) { this.owner = owner; }

    @Override
    protected JSONObject doInBackground(RequestParams... params) {
        return fetchOrderInfo(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        owner.setEmptyVisible(false);
        owner.setLoading(true);
    }

    protected JSONObject fetchOrderInfo(RequestParams... params) {
        ApiClient client = new ApiClient(owner.activity);
        client.setConfig(MainApp.getInstance().getCurrentConnection());
        client.updateRequestParams(params[0]);
        client.setShowDialog(true);
        ConnectionError res = client.execute();
        MainApp.getInstance().assignCurrentConnection(res.connection);
        // Only the payload is returned; a null payload leads deliverResult to show the empty text.
        return res.payload;
    }

    @Override
    protected void onCancelled() {
        // A cancelled task never reaches onPostExecute, so loading is ended here instead.
        owner.setLoading(false);
    }

    protected void deliverResult(JSONObject result) {
        owner.setLoading(false);
        Logger.log("OrderDetailsPage - result: " + result);
        // Loading ends before this check, even for a page that is no longer active; everything
        // after it runs only for an active page.
        if (owner.getActivity() == null || !owner.isFragmentActive()) {
            return;
        }
        if (result == null) {
            owner.setEmptyVisible(true);
        } else {
            owner.setEmptyVisible(false);
            owner.applyOrderData(result);
            Logger.log("result: " + result);
        }
    }
}
