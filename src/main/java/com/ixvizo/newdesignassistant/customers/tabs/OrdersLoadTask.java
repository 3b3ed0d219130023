/*
 * Fetches one page of customer orders off the main thread for OrdersListFragment. onPreExecute
 * appends a null placeholder row, and doInBackground makes the API call on the app's current
 * connection. onPostExecute removes the placeholder and hands the JSON result to
 * handleOrdersResponse.
 */
package com.ixvizo.newdesignassistant.customers.tabs;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONObject;

class OrdersLoadTask extends AsyncTask<RequestParams, Void, JSONObject> {
    final OrdersListFragment fragment;

    OrdersLoadTask(OrdersListFragment fragment) {
        this.fragment = fragment;
    }

    protected void onPreExecute() {
        // null entry is a placeholder while the next page loads
        if (this.fragment.orders.size() > 0 && this.fragment.page > 1) {
            this.fragment.orders.add(null);
            this.fragment.adapter.notifyItemInserted(this.fragment.orders.size() - 1);
        }
    }

    protected JSONObject doInBackground(RequestParams... params) {
        ApiClient client = new ApiClient();
        client.setActivity(this.fragment.activity);
        client.setConfig(MainApp.getInstance().getCurrentConnection());
        client.updateRequestParams(params[0]);
        client.setShowDialog(true);
        ConnectionError error = client.execute();
        // Stores the connection returned by the call as the app's current one, then returns the
        // payload, which may be null.
        MainApp.getInstance().assignCurrentConnection(error.connection);
        return error.payload;
    }

    protected void onPostExecute(JSONObject result) {
        // The last row is removed only if it is null, i.e. the placeholder. After removal, the
        // list size equals the removed row's index, which is why size is passed to
        // notifyItemRemoved.
        if (this.fragment.orders.size() > 0 && this.fragment.page > 1 && this.fragment.orders.get(this.fragment.orders.size() - 1) == null) {
            this.fragment.orders.remove(this.fragment.orders.size() - 1);
            this.fragment.adapter.notifyItemRemoved(this.fragment.orders.size());
        }
        Logger.log("OrdersListFragment - result: " + result);
        // Results that arrive after the fragment is detached, and null payloads, are only logged.
        if (this.fragment.getActivity() != null && result != null) {
            this.fragment.handleOrdersResponse(result);
            Logger.log("result: " + result);
        }
    }

    protected void onCancelled() {
    }
}
