/*
 * Fetches one page of order items off the UI thread and passes it to OrderItemsFragment.
 * onPreExecute may add a loading placeholder. doInBackground runs the request through ApiClient
 * with the app's current connection, then stores the connection it returns back into MainApp.
 * onPostExecute removes the placeholder before passing the payload to showProducts.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONObject;

class OrderItemsLoadTask extends AsyncTask<RequestParams, Void, JSONObject> {
	final OrderItemsFragment fragment;

	OrderItemsLoadTask(OrderItemsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {					
		// a null entry acts as the loading row at the end of the list
		if(fragment.products.size() > 0 && fragment.page > 1) {
			fragment.products.add(null);
			fragment.productsAdapter.notifyItemInserted(fragment.products.size() - 1);
		}
	}
    
	@Override
	protected JSONObject doInBackground(RequestParams... params) {
		return fetchItems(params);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		showResult(result);						
	}

	@Override
	protected void onCancelled() {}
	
	protected JSONObject fetchItems(RequestParams... params) {			
		ApiClient api = new ApiClient();
		api.setActivity(fragment.activity);
		api.setConfig(MainApp.getInstance().getCurrentConnection());
		api.updateRequestParams(params[0]);
		api.setShowDialog(true);
		ConnectionError result = api.execute();
		
		MainApp.getInstance().assignCurrentConnection(result.connection);
		
		return result.payload;
	}
	
	protected void showResult(JSONObject result) {
		
		// Only a trailing null is removed, so real items stay; with 26 rows ending in the
		// placeholder, index 25 is removed and reported as removed at position 25.
		if(fragment.products.size() > 0 && fragment.page > 1 && fragment.products.get(fragment.products.size()-1) == null) {
			fragment.products.remove(fragment.products.size() - 1);
			fragment.productsAdapter.notifyItemRemoved(fragment.products.size());
		}
		
		Logger.log("OrdersListFragment - result: " + result);
		
		// If the fragment has no activity, or the request returned no payload, the list is not
		// updated.
		if(fragment.getActivity() != null && result != null) {						
			fragment.showProducts(result);

			Logger.log("result: " + result);
		}
	}
}
