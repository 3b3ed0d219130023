/*
 * Runs one customer request for CustomersListFragment on a background thread and writes its
 * outcome back into the fragment's shared fields. onPreExecute shows the full loading state for
 * page 1, or appends a null placeholder row for later pages. doInBackground sends the request
 * through ApiClient, and onPostExecute removes the placeholder and passes the result to
 * onCustomersLoaded. The task reads the fragment's list, adapter and refresh layout directly, so
 * it must be created after onActivityCreated has set them.
 */
package com.ixvizo.newdesignassistant.customers;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONObject;

class CustomersLoadTask extends AsyncTask<RequestParams, Void, JSONObject> {

    final CustomersListFragment fragment;

    CustomersLoadTask(CustomersListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPreExecute() {
        // The pull-to-refresh spinner is hidden, because the load indicators below take its place.
        if (fragment.swipeRefreshLayout != null) {
            fragment.swipeRefreshLayout.setRefreshing(false);
        }

        if (fragment.page == 1) {
            fragment.setLoading(true);
        }

        // A null row at the end marks the loading row for a later page. It is added only when
        // earlier rows exist.
        if (fragment.customers.size() > 0 && fragment.page > 1) {
            fragment.customers.add(null);
            fragment.adapter.notifyItemInserted(fragment.customers.size() - 1);
        }

    }

    @Override
    protected JSONObject doInBackground(RequestParams... param) {
        return sendRequest(param);
    }

    protected JSONObject sendRequest(RequestParams... params) {

        ApiClient apiClient = new ApiClient();
        apiClient.setActivity(fragment.activity);
        apiClient.setConfig(MainApp.getInstance().getCurrentConnection());
        apiClient.updateRequestParams(params[0]);
        apiClient.setShowDialog(true);

        ConnectionError error = apiClient.execute();
        // The connection returned with the response becomes the app's current connection.
        MainApp.getInstance().assignCurrentConnection(error.connection);
        return error.payload;
    }

    @Override
    protected void onPostExecute(JSONObject payload) {
        handleResponse(payload);
    }


    protected void handleResponse(JSONObject result) {

        if (fragment.page == 1) {
            fragment.setLoading(false);
        }

        Logger.log("CustomersListFragment - result: "+result);

        // setLoading(false) above runs even when the response is then ignored because the fragment
        // is detached or inactive.
        if (fragment.getActivity() != null && fragment.isFragmentActive()) {

            // The placeholder is removed only if the last row is null. After removal, size equals
            // the removed index. For example, 26 rows with the placeholder become 25, and index 25
            // is reported removed.
            if (fragment.customers.size() > 0 && fragment.page > 1 && fragment.customers.get(fragment.customers.size() - 1) == null) {
                fragment.customers.remove(fragment.customers.size() - 1);
                fragment.adapter.notifyItemRemoved(fragment.customers.size());
            }

            // A null result shows the empty view only on page 1.
            if (result == null) {
                if (fragment.page == 1) {
                    fragment.setEmptyVisible(true);
                }

            } else {
                fragment.onCustomersLoaded(result);
                Logger.log("result: " + result);
            }

        }

    }
}
