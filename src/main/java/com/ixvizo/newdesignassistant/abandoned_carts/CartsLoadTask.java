/*
 * Runs one page request off the main thread for AbandonedCartsFragment and hands the JSON back on
 * the main thread. onPreExecute shows the loader for page 1 or appends a null footer entry for
 * later pages; doInBackground sends the request through ApiClient; onPostExecute removes the
 * footer entry and passes the result to the fragment. The task reads and changes the fragment's
 * page, carts and adapter directly, so it relies on fetchCarts having set page before execute.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONObject;

class CartsLoadTask extends AsyncTask<RequestParams, Void, JSONObject> {

    final AbandonedCartsFragment fragment;

    CartsLoadTask(AbandonedCartsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected JSONObject doInBackground(RequestParams... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(final JSONObject result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        if (fragment.swipeRefresh != null) {
            // Any swipe-refresh spinner is stopped as soon as the request starts.
            fragment.swipeRefresh.setRefreshing(false);
        }
        // fetchCarts has already raised page, so 1 here means the first page of a fresh load.
        if (fragment.page == 1) {
            fragment.setLoading(true);
        }
        if (fragment.carts.size() > 0 && fragment.page > 1) {
            // The null entry marks the page being loaded; handleResult removes it when the result
            // arrives.
            fragment.carts.add(null);
            fragment.adapter.notifyItemInserted(fragment.carts.size() - 1);
        }
    }

    @Override
    protected void onCancelled() {
    }

    protected JSONObject sendRequest(RequestParams... args) {
        ApiClient caller = new ApiClient();
        caller.setActivity(fragment.activity);
        // The request goes to whatever connection is current when the background work runs.
        caller.setConfig(MainApp.getInstance().getCurrentConnection());
        caller.updateRequestParams(args[0]);

        // ApiClient is asked to show its own dialog for this request.
        caller.setShowDialog(true);
        ConnectionError result = caller.execute();

        // result.connection goes to assignCurrentConnection before the payload returns; a null
        // payload shows the empty view on page 1.
        MainApp.getInstance().assignCurrentConnection(result.connection);

        return result.payload;
    }

    protected void handleResult(JSONObject result) {
        // The loader is turned off even when the fragment is no longer active.
        fragment.setLoading(false);

        Logger.log("AbandonedCartsListFragment - result: " + result);

        // A detached or inactive fragment drops the result, including the footer entry cleanup.
        if (fragment.getActivity() != null && fragment.isFragmentActive()) {
            // Only a trailing null is removed. For example, 25 carts plus the null make 26
            // entries; removing index 25 leaves 25, which is the position reported as removed.
            if (fragment.carts.size() > 0 && fragment.page > 1 && fragment.carts.get(fragment.carts.size() - 1) == null) {
                fragment.carts.remove(fragment.carts.size() - 1);
                fragment.adapter.notifyItemRemoved(fragment.carts.size());
            }
            if (result == null) {
                // A failed page after the first leaves the loaded rows in place.
                if (fragment.page == 1) fragment.setEmptyVisible(true);
            } else {
                fragment.processResponse(result);
                Logger.log("result: " + result);
            }
        }
    }

}
