/*
 * Asks the server of the current connection to delete the push configuration kept for this
 * device's registration id, and logs the answer. The constructor reads the id and the connection
 * id once, so the request reflects the state when the task object was built. doInBackground sends
 * it through ApiClient with no dialog, and onPostExecute logs the payload, which may be null.
 */
package com.ixvizo.newdesignassistant.gcm;

import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.Logger;

import org.json.JSONObject;

class DeleteRegIdTask extends AsyncTask<Void, Void, JSONObject> {
    final GcmHelper owner;
    RequestParams request;
    /**
     * The field initializer runs before the constructor body, so this id is already set when the
     * request params are built.
     */
    int connectionId = MainApp.getInstance().getCurrentConnection().id;

    public DeleteRegIdTask(GcmHelper owner)
    {
        this.owner = owner;

        String regId = owner.getRegistrationId();
        request = new RequestParams();
        request.setParam("call_function", "delete_push_config");
        request.setParam("registration_id", regId);
        request.setParam("app_connection_id", String.valueOf(connectionId));
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return sendRequest(params);
    }

    protected JSONObject sendRequest(Void... params)
    {
        ApiClient apiClient = new ApiClient();
        apiClient.setShowDialog(false);
        // The connection config is read again here when the task runs, separately from the
        // connectionId captured earlier.
        apiClient.setConfig(MainApp.getInstance().getCurrentConnection());
        apiClient.updateRequestParams(request);
        ConnectionError connectionError = apiClient.execute();
        // The payload only reaches logResult and is not otherwise acted on.
        return connectionError.payload;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        logResult(result);
    }

    protected void logResult(JSONObject result)
    {
        Logger.log("DeleteRegIdTask: " + result);
    }
}
