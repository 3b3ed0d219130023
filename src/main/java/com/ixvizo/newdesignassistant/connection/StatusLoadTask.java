/*
 * Background task that fetches order statuses for StatusFilterDialog's connection through
 * ApiClient, in the same way as StatusFetchTask. onPreExecute shows a progress dialog and prepares
 * a get_orders_statuses request. After the fetch, results are stamped with the check time and
 * saved by the dialog, or only parsed when forceReload is set. An empty result shows error
 * 1555565.
 */
package com.ixvizo.newdesignassistant.connection;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

class StatusLoadTask extends AsyncTask {

    RequestParams request;
    final StatusFilterDialog dialog;

    StatusLoadTask(StatusFilterDialog statusfilterdialog) {
        super();

        this.dialog = statusfilterdialog;
    }

    @Override
    protected Object doInBackground(Object params[]) {
        // Ignores the given arguments and calls the typed version, which reads none.
        return doInBackground(new Void[0]);
    }

    protected JSONArray doInBackground(Void... params) {
        ApiClient client = new ApiClient();
        client.setConfig(dialog.config);
        client.updateRequestParams(request);
        return client.execute().statuses;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task skips onPostExecute, so the progress dialog is closed here.
        if (dialog.progressDialog != null && dialog.progressDialog.isShowing())
            dialog.progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Object statuses) {
        showStatuses((JSONArray) statuses);
    }

    @Override
    protected void onPreExecute() {
        dialog.progressDialog = new ProgressDialog(dialog.context);
        dialog.progressDialog.setMessage(dialog.context.getResources().getString(R.string.wg_loading));
        dialog.progressDialog.show();
        request = new RequestParams();
        request.setParam("call_function", "get_orders_statuses");
    }

    protected void showStatuses(JSONArray statuses) {
        // The progress dialog is closed before either outcome, so it does not stay over the list
        // or the error.
        if (dialog.progressDialog != null && dialog.progressDialog.isShowing())
            dialog.progressDialog.dismiss();
        if (statuses != null && statuses.length() > 0) {
            if (!dialog.forceReload) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // Time of this fetch, stored under last_statuses_check_ plus the connection id,
                // the same key that StatusRefreshClickListener removes.
                long last_check = calendar.getTimeInMillis();
                (new PreferenceController(dialog.context)).putLong((new StringBuilder())
                        .append("last_statuses_check_").append(dialog.config.id).toString(), last_check);
                dialog.saveStatuses(statuses);
            } else {
                // With forceReload the statuses go to parseStatuses instead, and no check time is
                // stored.
                dialog.parseStatuses(statuses);
            }
        } else {
            (new ErrorNotifier(dialog.context, dialog.activity)).showError(1555565);
        }
    }

}
