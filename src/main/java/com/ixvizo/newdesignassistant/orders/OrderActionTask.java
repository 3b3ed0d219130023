/*
 * Sends one order action request off the main thread and reports the outcome on the page that
 * started it. onPreExecute shows a loading dialog. doInBackground runs the request through
 * ApiClient with the app's current connection and stores the connection that comes back.
 * onPostExecute closes the dialog, shows a success or error toast and reloads the page. Only the
 * first RequestParams passed to execute is used.
 */
package com.ixvizo.newdesignassistant.orders;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;

import org.json.JSONException;

class OrderActionTask extends AsyncTask<RequestParams, Void, ConnectionError> {
    ProgressDialog progressDialog;
    final OrderDetailsFragment owner;

    OrderActionTask(OrderDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    protected ConnectionError doInBackground(RequestParams... params) {
        return fetchAction(params);
    }

    @Override
    protected void onPostExecute(ConnectionError result) {
        deliverAction(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(owner.context);
        progressDialog.setMessage(owner.getResources().getString(R.string.wg_loading));
        progressDialog.show();
    }

    protected ConnectionError fetchAction(RequestParams... params) {
        ApiClient client = new ApiClient(owner.activity);
        client.setConfig(MainApp.getInstance().getCurrentConnection());
        client.updateRequestParams(params[0]);
        client.setShowDialog(true);
        ConnectionError res = client.execute();
        // The connection returned with the response replaces MainApp's current one, so later
        // requests use it.
        MainApp.getInstance().assignCurrentConnection(res.connection);
        return res;
    }

    protected void deliverAction(ConnectionError result) {
        // Once the page is no longer attached, none of the steps below run.
        if (owner.getActivity() == null || !owner.isAdded()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // errorCode 1555578 ends the callback with no toast and no reload.
        if (result.errorCode == 1555578) {
            return;
        }
        if (result.payload != null) {
            try {
                if (result.payload.has("success")) {
                    // needsRefresh makes the next applyOrderData push the updated order into the
                    // orders list and any active customer page.
                    owner.needsRefresh = true;
                    Toast.makeText(owner.context,
                            owner.context.getResources().getString(R.string.msg_operation_completed), Toast.LENGTH_LONG).show();
                } else if (result.payload.has("error")) {
                    String errorText = result.payload.getString("error");
                    if (!errorText.isEmpty()) {
                        Toast.makeText(owner.context, errorText, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!result.hasError()) {
            Toast.makeText(owner.context, owner.context.getResources().getString(R.string.err_operation_error), Toast.LENGTH_LONG).show();
        }
        owner.reload();

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
