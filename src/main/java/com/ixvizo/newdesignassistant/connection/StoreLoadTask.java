/*
 * Loads the connection's store list and then its currency list with two calls on one ApiClient,
 * and hands both to the activity. The currency call runs only when the store call returned
 * errorCode 0. Results travel in a JSONObject with optional "stores" and "currencies" arrays. When
 * editing a connection, the activity records the check time and either updates each list or shows
 * its empty state; otherwise it only fills the lists that arrived.
 */
package com.ixvizo.newdesignassistant.connection;

import android.os.AsyncTask;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StoreLoadTask extends AsyncTask<Void, Void, JSONObject> {

	final ConnectionConfigActivity activity;
	String url;
	boolean forceRefresh;

	public StoreLoadTask(ConnectionConfigActivity connectionConfigActivity, boolean refresh) {
		this.activity = connectionConfigActivity;
		this.forceRefresh = refresh;
	}

	@Override
	protected void onPreExecute() {
		// Loading is switched on here and switched off at the start of handleStoresAndCurrencies.
		activity.setLoading(true);
		url = activity.buildBridgeUrl();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return fetchStoresAndCurrencies(params);
	}

	protected JSONObject fetchStoresAndCurrencies(Void[] params) {
		JSONObject stores = new JSONObject();
		RequestParams requestParams = new RequestParams();
		requestParams.setParam("call_function", "get_stores");

		ApiClient api = new ApiClient();
		api.setActivity(activity.currentActivity);
		api.setConfig(activity.connection);
		api.updateRequestParams(requestParams);
		// ConnectionTask passes true from mode 1 and false from mode 7, which decides whether
		// ApiClient shows its own dialog.
		api.setShowDialog(this.forceRefresh);

		ConnectionError status = api.execute();
		// activity.connection follows the latest ApiClient result after each call.
		activity.connection = status.connection;

		if (status.errorCode == 0) {
			// With errorCode 0 but no statuses, "stores" is left out and the currency request
			// still runs.
			if (status.statuses != null) {
				try {
					stores.put("stores", status.statuses);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}

			// The same params object is cleared and reused, so the second request carries only the
			// currency call.
			requestParams.clear();
			requestParams.setParam("call_function", "get_currencies");
			api.setRequestParams(requestParams);

			status = api.execute();
			activity.connection = status.connection;

			if ((status.statuses != null) && (status.errorCode == 0)) {
				try {
					stores.put("currencies", status.statuses);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}

		return stores;
	}

	@Override
	protected void onPostExecute(JSONObject element) {
		handleStoresAndCurrencies(element);
	}

	protected void handleStoresAndCurrencies(JSONObject stores) {
		activity.setLoading(false);

		JSONArray store = null;
		JSONArray currency = null;

		try {
			// An absent key gives null, and null leads to the empty state in edit mode.
			store = (stores.has("stores") && stores.getJSONArray("stores") != null)
					? stores.getJSONArray("stores") : null;
			currency = (stores.has("currencies") && stores.getJSONArray("currencies") != null)
					? stores.getJSONArray("currencies") : null;

		} catch (JSONException ex) {
			// If reading the store array throws, currency is never read and stays null.
			ex.printStackTrace();
		}

		if (activity.action.equals("edit_connection")) {
			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			long time = now.getTimeInMillis();

			// Stored per connection id, in milliseconds since the epoch. It is written even when
			// both lists are missing.
			activity.preferences.putLong("last_store_groups_check_" + activity.connection.id, time);

			if (store != null) {
				activity.updateStores(store);
			} else {
				activity.showEmptyStoreGroups();
			}
			if (currency != null) {
				activity.saveCurrencies(currency);
			} else {
				activity.showEmptyCurrencies();
			}
		} else {
			// Outside edit mode, a missing list is skipped without an empty state.
			if (store != null) {
				activity.fillStores(store);
			}
			if (currency != null) {
				activity.fillCurrencies(currency);
			}
		}
	}
}
