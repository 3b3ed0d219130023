/*
 * Sends a tracking save or update request off the main thread and reports the outcome.
 * onPreExecute shows a progress dialog. doInBackground calls the API client with the app's current
 * connection and stores the connection it returns. onPostExecute then dismisses the dialog, turns
 * the JSON payload into toasts and reloads the parent details page on success. Only the first
 * RequestParams given to execute is read.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.orders.OrderDetailsFragment;

import org.json.JSONException;

class SaveTrackingTask extends AsyncTask<RequestParams, Void, ConnectionError> {
    /**
     * Created in onPreExecute on the main thread; handleResponse or onCancelled dismisses it.
     */
    ProgressDialog progressDialog;
    final TrackingFragment fragment;

    SaveTrackingTask(TrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected ConnectionError doInBackground(RequestParams[] params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(ConnectionError response) {
        handleResponse(response);
    }
    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(fragment.context);
        progressDialog.setMessage(fragment.resources.getString(R.string.wg_loading));
        progressDialog.show();
    }
    /**
     * Runs on the worker thread. response.connection is written back as the app's current
     * connection, so later requests start from it.
     */
    protected ConnectionError sendRequest(RequestParams... params) {
        ApiClient apiClient = new ApiClient(fragment.activity);
        apiClient.setConfig(MainApp.getInstance().getCurrentConnection());
        apiClient.updateRequestParams(params[0]);
        apiClient.setShowDialog(true);
        ConnectionError response = apiClient.execute();
        MainApp.getInstance().assignCurrentConnection(response.connection);
        return response;
    }
    protected void handleResponse(ConnectionError connectionError) {
        // Returns early when the fragment is detached, because the toasts and the parent reload
        // need its activity and context.
        if (fragment.getActivity()==null || !fragment.isAdded()) {
            return;
        }
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // This error code ends handling with no toast.
        if (connectionError.errorCode == 1555578) {
            return;
        }
        // A missing payload gets its own failure text, separate from a failure the server reports.
        if (connectionError.payload == null) {
            Toast.makeText(fragment.context, fragment.resources.getString(R.string.err_saving_tracking_number_try),
                    Toast.LENGTH_LONG).show();
        } else {
            try {
                // Success needs "success" to equal the text "true". It then reloads the parent
                // fragment to show the new number.
                if (connectionError.payload.has("success") && connectionError.payload.getString("success").equals("true")) {
                    Toast.makeText(fragment.context,
                            fragment.resources.getString(R.string.saving_tracking_number_success),
                            Toast.LENGTH_LONG).show();
                    ((OrderDetailsFragment)fragment.getParentFragment()).reload();
                } else {
                    // Otherwise the server's own error text is shown when it is non-empty, else a
                    // generic save failure message.
                    if (connectionError.payload.has("error") && connectionError.payload.getString("error").length() > 0) {
                        Toast.makeText(fragment.context, connectionError.payload.getString("error"),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(fragment.context, fragment.resources.getString(R.string.err_saving_tracking_number),
                                Toast.LENGTH_LONG).show();
                    }
                }
                // Checked after both success and failure, so a mail problem shows as a second
                // toast even when the number was saved.
                if (connectionError.payload.has("mail_sent_error") && connectionError.payload.getString("mail_sent_error").length() > 0) {
                    String emailSendingError = connectionError.payload.getString("mail_sent_error");
                    String errMsg = fragment.resources.getString(R.string.email_sending_error) + " " + emailSendingError;
                    // Known codes append an explanation. For example "206" gives "<email error
                    // text> 206: <check SMTP settings>". Codes 206 and 208 share that text, and
                    // any other code shows only the prefix and the code.
                    if (emailSendingError.equals("205")) {
                        errMsg += ": " + fragment.resources.getString(R.string.err_invalid_server_port) + " " + fragment.resources.getString(R.string.err_check_smtp_settings);
                    } else if (emailSendingError.equals("206")) {
                        errMsg += ": " + fragment.resources.getString(R.string.err_check_smtp_settings);
                    } else if (emailSendingError.equals("207")) {
                        errMsg += ": " + fragment.resources.getString(R.string.unknown_php_mail_error);
                    } else if (emailSendingError.equals("208")) {
                        errMsg += ": " + fragment.resources.getString(R.string.err_check_smtp_settings);
                    }
                    Toast.makeText(fragment.context, errMsg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed field skips the remaining messages; only the stack trace records it.
                e.printStackTrace();
            }
        }
    }

    /**
     * onPostExecute does not run after a cancel, so the progress dialog is dismissed here instead.
     */
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
