/*
 * Background task that fetches a connection's order statuses from the store API for
 * StatusColorDialogFragment. onPreExecute shows a progress dialog and builds a get_orders_statuses
 * request. doInBackground then runs that request through ApiClient with the fragment's connection.
 * Back on the main thread, the result is saved and listed, or only listed when forceRefresh is
 * set.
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

class StatusFetchTask extends AsyncTask {

    RequestParams request;
    final StatusColorDialogFragment owner;

    StatusFetchTask(StatusColorDialogFragment fragment) {
        super();
        owner = fragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The raw AsyncTask entry point casts its arguments and delegates to the typed version;
        // callers pass a Void array.
        return doInBackground((Void[]) params);
    }

    protected JSONArray doInBackground(Void... params) {
        ApiClient client = new ApiClient();
        client.setConfig(owner.connection);
        // request is built in onPreExecute, which AsyncTask runs before doInBackground.
        client.updateRequestParams(request);
        return client.execute().statuses;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task never reaches onPostExecute, so the progress dialog is closed here.
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(Object statuses) {
        showStatuses((JSONArray) statuses);
    }

    @Override
    protected void onPreExecute () {
        owner.progressDialog = new ProgressDialog(owner.context);
        owner.progressDialog.setMessage(owner.context.getResources().getString(R.string.wg_loading));
        owner.progressDialog.show();
        request = new RequestParams();
        request.setParam("call_function", "get_orders_statuses");
    }

    /**
     * Show colorized statuses.
     *
     * @param statuses Status items
     */
    protected void showStatuses(JSONArray statuses) {
        // Stops when the fragment is no longer attached, since the steps below use its context and
        // dialog.
        if (owner.getActivity() == null || !owner.isAdded()) return;

        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }

        if (statuses == null || statuses.length() <= 0) {
            ErrorNotifier notifier = new ErrorNotifier(owner.context, owner.activity);
            notifier.showError(1555565);
        } else if (!owner.forceRefresh) {
            Calendar c = Calendar.getInstance();
            Date now = new Date();
            c.setTime(now);
            // The current time in milliseconds is stored as this connection's last check, under
            // the same key that isSavedDateToday is given.
            long lastCheckTime = c.getTimeInMillis();
            PreferenceController settings = new PreferenceController(owner.context);
            settings.putLong("last_statuses_check_" + owner.connection.id, lastCheckTime);
            StatusColorDialogFragment.persistStatuses(owner, statuses);
        } else {
            owner.applyStatuses(statuses);
        }
    }
}
