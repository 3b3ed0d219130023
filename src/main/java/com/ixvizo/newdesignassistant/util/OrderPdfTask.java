/*
 * Asks the server whether the current connection may fetch order PDFs, then continues the owner's
 * print or download. The constructor creates the owner's progress dialog, so owner.context must be
 * set before the task is built; printOrder and downloadOrder set it first. doInBackground sends a
 * test_config call that checks the get_order_pdf permission. onPostExecute then checks local
 * permission 5001 and the server's permission_granted flag, and dispatches by mode.
 */
package com.ixvizo.newdesignassistant.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.PermissionManager;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

class OrderPdfTask extends AsyncTask<Void, Void, JSONObject> {
    final OrderPdfPrinter owner;
    /**
     * 1 hands off to DownloadManager and 2 fetches the file for printing. Any other value ends in
     * the generic error toast.
     */
    int mode;

    public OrderPdfTask(OrderPdfPrinter owner, int mode) {
        this.owner = owner;
        this.mode = mode;
        // Replaces the owner's dialog on each new task, and downloadOrderFile later hands this
        // dialog to Ion.
        this.owner.progressDialog = new ProgressDialog(this.owner.context);
        this.owner.progressDialog.setMessage(this.owner.context.getResources().getString(R.string.download_preparing));
        if (mode == 2) {
            this.owner.progressDialog.setMessage(this.owner.context.getResources().getString(R.string.print_preparing));
        }
        // Cancelling the dialog cancels this task through DialogCancelListener.
        this.owner.progressDialog.setOnCancelListener(new DialogCancelListener(this, owner));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.owner.progressDialog.show();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        RequestParams requestParams = new RequestParams();
        requestParams.setParam("call_function", "test_config");
        requestParams.setParam("check_permission", "get_order_pdf");
        ApiClient api = new ApiClient();
        api.setActivity(this.owner.activity);
        api.updateRequestParams(requestParams);
        api.setConfig(MainApp.getInstance().getCurrentConnection());
        api.setShowDialog(true);
        ConnectionError error = api.execute();
        // The connection returned by the client becomes the current one, so later URL building in
        // the owner uses it.
        MainApp.getInstance().assignCurrentConnection(error.connection);
        return error.payload;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        PermissionManager permissionManager = PermissionManager.getInstance();
        // Local permission 5001 is checked before the server response. If it is missing, the
        // dialog closes and a request is started, and the response is ignored.
        if (!permissionManager.hasPermission(5001)) {
            this.owner.progressDialog.dismiss();
            permissionManager.requestPermission(this.owner.activity, this.owner.context, 5001);
            return;
        }
        if (json != null) {

            // Only a response containing "test" counts as success; anything else falls through to
            // the error toast.
            if (json.has("test")) {

                try {
                    if (json.has("permission_granted")) {
                        // Only an explicit 0 means forbidden. A missing key, or a JSONException
                        // (which is only printed), lets the flow continue.
                        if (json.getInt("permission_granted") == 0) {
                            this.owner.progressDialog.dismiss();
                            Toast.makeText(this.owner.context, R.string.conn_error_action_forbidden, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Download mode closes the dialog because DownloadManager reports progress through
                // its own notification.
                if (mode == 1) {
                    this.owner.progressDialog.dismiss();
                    this.owner.enqueueDownload(this.owner.orderId, this.owner.context, this.owner.activity);
                    return;
                }
                // Print mode leaves the dialog open so Ion can show download progress in it.
                if (mode == 2) {
                    this.owner.downloadOrderFile(this.owner.orderId);
                    return;
                }
            }
        }
        // Reached for a null response, a response without "test", or an unknown mode.
        this.owner.progressDialog.dismiss();
        Toast.makeText(this.owner.context, R.string.some_error_occured, Toast.LENGTH_SHORT).show();
    }
}
