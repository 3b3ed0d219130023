/*
 * Loads one page of the product list in the background for ProductsFragment and passes the JSON
 * response back to it. Before the request it stops the pull-to-refresh indicator. For the first
 * page it shows the loading overlay; for later pages it appends a null placeholder entry to the
 * list, which handleResult removes when the result arrives. A null result shows the empty view on
 * the first page only.
 */
package com.ixvizo.newdesignassistant.products;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONObject;

class ProductListLoadTask extends AsyncTask {
    final ProductsFragment fragment;

    ProductListLoadTask(ProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The first parameter must be a RequestParams.
        return this.requestProducts((RequestParams) params[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        this.handleResult((JSONObject) o);
    }

    @Override
    protected void onPreExecute() {
        if (fragment.swipeRefreshLayout != null)
            fragment.swipeRefreshLayout.setRefreshing(false);

        if (fragment.pageNumber == 1)
            fragment.setLoading(true);

        // The placeholder is added only when paging past the first page with items already listed.
        if (fragment.products.size() > 0 && fragment.pageNumber > 1) {
            fragment.products.add(null);
            fragment.productsAdapter.notifyItemInserted(fragment.products.size() - 1);
        }
    }

    protected JSONObject requestProducts(RequestParams... params) {
        ApiClient client = new ApiClient();
        client.setActivity(fragment.activity);
        client.setConfig(MainApp.getInstance().getCurrentConnection());
        client.updateRequestParams(params[0]);
        client.setShowDialog(true);
        ConnectionError error = client.execute();
        // The connection returned with the result is stored as the current connection, and its
        // payload, which may be null, becomes the task's result.
        MainApp.getInstance().assignCurrentConnection(error.connection);

        return error.payload;
    }

    @Override
    protected void onCancelled() {

    }

    protected void handleResult(JSONObject result) {
        if (fragment.pageNumber == 1)
            fragment.setLoading(false);

        Logger.log("ProductsListFragment - result: " + result);

        // Nothing else changes if the fragment is detached or inactive, although the first-page
        // loading overlay was already hidden above.
        if (fragment.getActivity() != null && fragment.isFragmentActive()) {
            // The placeholder is removed only if it is still the last entry. notifyItemRemoved
            // gets the old last index, which equals the new size: with 11 entries, index 10 is
            // removed and 10 is reported.
            if (fragment.products.size() > 0 && fragment.pageNumber > 1 && fragment.products.get(fragment.products.size() - 1) == null) {
                fragment.products.remove(fragment.products.size() - 1);
                fragment.productsAdapter.notifyItemRemoved(fragment.products.size());
            }

            // A null result on page 1 shows the empty view; on later pages it is dropped silently.
            if (result == null) {
                if (fragment.pageNumber == 1)
                    fragment.setEmptyVisible(true);
            } else {
                fragment.onResponse(result);
                Logger.log("result: " + result);
            }
        }
    }
}
