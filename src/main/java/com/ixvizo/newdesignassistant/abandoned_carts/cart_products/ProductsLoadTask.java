/*
 * Runs one page request for AbandonedCartProductsFragment off the UI thread. Before the request,
 * and only when later pages are loading into a list that has items, a null placeholder row is
 * appended. Afterwards showResult removes that placeholder if it is still last, then forwards a
 * non-null reply to the fragment while it is still attached to an activity.
 */
package com.ixvizo.newdesignassistant.abandoned_carts.cart_products;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONObject;

class ProductsLoadTask extends AsyncTask<RequestParams, Void, JSONObject> {

    final AbandonedCartProductsFragment owner;

    ProductsLoadTask(AbandonedCartProductsFragment owner) {
        this.owner = owner;
    }

    @Override
    protected JSONObject doInBackground(RequestParams... requestParams) {
        return fetchCartDetails(requestParams);
    }

    @Override
    protected void onPreExecute() {
        if (owner.products.size() > 0 && owner.currentPage > 1) {
            owner.products.add(null);
            owner.adapter.notifyItemInserted(owner.products.size() - 1);
        }
    }

    /**
     * Only the first RequestParams is used. The connection that ApiClient returns becomes the
     * app's current connection before the payload is returned.
     */
    protected JSONObject fetchCartDetails(RequestParams... params) {
        ApiClient client = new ApiClient();

        client.setActivity(owner.activity);
        client.setConfig(MainApp.getInstance().getCurrentConnection());
        client.updateRequestParams(params[0]);
        client.setShowDialog(true);

        ConnectionError error = client.execute();

        MainApp.getInstance().assignCurrentConnection(error.connection);

        return error.payload;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        showResult(result);
    }

    @Override
    protected void onCancelled() {

    }

    protected void showResult(JSONObject result) {
        // The placeholder is removed only if it is still the last item, so real products are never
        // dropped here.
        if (owner.products.size() > 0 && owner.currentPage > 1 && owner.products.get(owner.products.size() - 1) == null) {
            owner.products.remove(owner.products.size() - 1);
            // After the removal, size() equals the index the placeholder had.
            owner.adapter.notifyItemRemoved(owner.products.size());
        }

        Logger.log("OrdersListFragment - result: " + result);
        // A fragment that has been detached returns null here, and its reply is dropped.
        if (owner.getActivity() != null) {
            if (result != null) {
                owner.handleCartProducts(result);
                Logger.log("result: " + result);
            }
        }
    }
}
