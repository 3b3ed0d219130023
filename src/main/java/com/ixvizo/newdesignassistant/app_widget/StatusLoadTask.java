/*
 * Background task that fetches the store's order statuses and hands them to the OrdersStatuses
 * screen. onPreExecute shows a progress dialog. doInBackground loads the store for
 * statuses.connectionConfig and runs the request with the first RequestParams. onPostExecute
 * dismisses the dialog and passes the JSON array to showStatuses.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.database.StoreDao;

import org.json.JSONArray;

class StatusLoadTask extends AsyncTask<RequestParams, Void, JSONArray> {
	public ProgressDialog progressDialog;
	final OrdersStatuses statuses;
  JSONArray result = null;
  public Context context;

	StatusLoadTask(OrdersStatuses ordersStatuses, Context context) {
		super();
		statuses = ordersStatuses;
		this.context = context;
	}



    @Override
    protected void onPreExecute()   {
        super.onPreExecute();

        progressDialog= new ProgressDialog(context);
        progressDialog.setMessage(statuses.getString(R.string.wg_loading));
        progressDialog.show();
    }
      
      @Override
      protected JSONArray doInBackground(RequestParams... params) {
          
  		ApiClient api = new ApiClient();
  		api.setShowDialog(true);
  		api.setConfig(new StoreDao(context).getStore(statuses.connectionConfig));
  		// Only the first params element is used, so execute must be called with at least one.
  		api.updateRequestParams(params[0]);
  		result = api.execute().statuses;
  		
  		return result; 
      }
      
      @Override
      protected void onPostExecute(JSONArray result) {
          if(progressDialog!=null)
          progressDialog.dismiss();
          progressDialog = null;
          statuses.showStatuses( result);
      }
}
