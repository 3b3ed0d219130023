/*
 * Shows a progress dialog, fetches the order statuses from the current connection in the
 * background, records the load time under a per-connection preference key, and passes the array to
 * the manager. The manager then rebuilds the stored statuses, opens the dialog and dismisses the
 * progress dialog. If the task is cancelled, onCancelled dismisses the progress dialog and clears
 * manager.loading instead, so checkStatuses can start again.
 */
package com.ixvizo.newdesignassistant.orders;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

class LoadStatusesTask extends AsyncTask<Void, Void, JSONArray> {
    final OrderStatusManager manager;

    LoadStatusesTask(OrderStatusManager manager)
    {
        this.manager = manager;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is kept on the manager so that onStatusesLoaded, showStatusDialog or
        // onCancelled can dismiss it later.
        manager.progressDialog = new ProgressDialog(manager.context);
        manager.progressDialog.setMessage(manager.context.getResources().getString(R.string.wg_loading));
        manager.progressDialog.show();
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        return loadStatuses(params);
    }

    protected JSONArray loadStatuses(Void... params)
    {
        RequestParams request = new RequestParams();
        request.setParam("call_function", "get_orders_statuses");
        ApiClient apiClient = new ApiClient();
        apiClient.setActivity(manager.activity);
        apiClient.setConfig(MainApp.getInstance().getCurrentConnection());
        apiClient.updateRequestParams(request);
        apiClient.setShowDialog(true);

        ConnectionError error = apiClient.execute();

        // May be null, and onStatusesLoaded treats null like an empty list and shows an error.
        return error.statuses;
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        long savedDate = calendar.getTimeInMillis();

        PreferenceController pref = new PreferenceController(manager.context);
        // The timestamp is written even when result is null. After that, checkStatuses finds the
        // key dated today and goes straight to showStatusDialog with whatever is stored.
        pref.putLong("last_statuses_check_" + MainApp.getInstance().getCurrentConnection().id, savedDate);

        manager.onStatusesLoaded(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(manager.progressDialog != null && manager.progressDialog.isShowing()) {
            manager.progressDialog.dismiss();
        }
        // After a cancel onPostExecute does not run, so onStatusesLoaded is never reached.
        manager.loading = false;
    }
}
