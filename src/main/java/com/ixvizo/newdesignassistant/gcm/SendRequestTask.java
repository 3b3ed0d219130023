/*
 * Sends a request built by the caller to an explicitly given connection, off the main thread and
 * without a dialog. When the server returns a payload, it stores the registration id through the
 * owner. A null payload saves nothing, so whatever id was stored before is left as it was.
 */
package com.ixvizo.newdesignassistant.gcm;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.connection.RequestParams;

import org.json.JSONObject;

class SendRequestTask extends AsyncTask<Void, Void, JSONObject> {
    final GcmHelper owner;
    ConnectionSettings connection;
    String registrationId;
    RequestParams request;

    public SendRequestTask(GcmHelper owner,
                           ConnectionSettings connection,
                           String registrationId,
                           RequestParams request)
    {
        this.owner = owner;
        this.connection = connection;
        this.registrationId = registrationId;
        this.request = request;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return sendRequest(params);
    }

    protected JSONObject sendRequest(Void... params)
    {
        ApiClient apiClient = new ApiClient();
        apiClient.setShowDialog(false);
        // Uses the connection passed to the constructor, not the app's current connection.
        apiClient.setConfig(connection);
        apiClient.updateRequestParams(request);
        ConnectionError connectionError = apiClient.execute();
        return connectionError.payload;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        onResult(result);
    }

    protected void onResult(JSONObject payload)
    {
        // A non-null payload is the only success signal checked, and its contents are not
        // inspected.
        if (payload != null) {
            owner.saveRegistrationId(owner.context, registrationId);
        }
    }
}
