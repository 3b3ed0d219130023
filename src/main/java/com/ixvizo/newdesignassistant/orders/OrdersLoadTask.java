/*
 * Loads one page of orders for OrdersFragment. Before the request it stops the pull-to-refresh
 * indicator and either sets the full loading state for page 1 or appends a null placeholder row
 * for later pages. The background step sends the first params to the current connection and then
 * makes the connection reported back the current one. Afterwards, if the fragment is still
 * attached, it removes the placeholder and shows the empty view on a failed first page or passes
 * the JSON to onOrdersLoaded.
 */
package com.ixvizo.newdesignassistant.orders;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONObject;

class OrdersLoadTask extends AsyncTask<RequestParams, Void, JSONObject> {
    final OrdersFragment fragment;

    OrdersLoadTask(OrdersFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        if (fragment.swipeRefreshLayout != null){
            fragment.swipeRefreshLayout.setRefreshing(false);
        }

        if (fragment.page == 1) {
            fragment.setLoading(true);
        }

        if (fragment.orders.size() > 0 && fragment.page > 1) {
            // The null entry marks the row waiting for more orders, and onPostExecute removes it
            // when it is still last.
            fragment.orders.add(null);
            fragment.adapter.notifyItemInserted(fragment.orders.size() - 1);
        }
    }

    @Override
    protected JSONObject doInBackground(RequestParams... params) {
        return sendRequest(params);
    }

    protected JSONObject sendRequest(RequestParams... params)
    {
        ApiClient apiClient = new ApiClient();
        apiClient.setActivity(fragment.activity);
        apiClient.setConfig(MainApp.getInstance().getCurrentConnection());
        // Only the first RequestParams is used, and any others are ignored.
        apiClient.updateRequestParams(params[0]);
        apiClient.setShowDialog(true);

        ConnectionError apiError = apiClient.execute();
        // The connection returned with the result replaces the app's current connection before the
        // payload is handed back.
        MainApp.getInstance().assignCurrentConnection(apiError.connection);
        return apiError.payload;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Loading is cleared before the attached check, so it is reset even when the fragment is
        // gone.
        fragment.setLoading(false);

        Logger.log("OrdersListFragment - result: " + result);

        // make sure the fragment is currently added
        if(fragment.getActivity() != null && fragment.isFragmentActive()) {
            // For example, 21 rows with a trailing placeholder remove index 20, and the size is
            // then 20, which is the index reported as removed.
            if (fragment.orders.size() > 0 && fragment.page > 1 && fragment.orders.get(fragment.orders.size()-1) == null) {
                fragment.orders.remove(fragment.orders.size()-1);
                fragment.adapter.notifyItemRemoved(fragment.orders.size());
            }
            if(result == null) {
                // A failed later page leaves the list as it is and shows no empty view.
                if (fragment.page == 1) {
                    fragment.setEmptyVisible(true);
                }
            } else {
                fragment.onOrdersLoaded(result);

                Logger.log("result: " + result);
            }
        }
    }
}
