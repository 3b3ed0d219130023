/*
 * Runs one stats request for a widget off the main thread and hands the result back to the owning
 * edit screen. Before the request, it marks the screen as updating and stamps a local date and
 * time. The background step calls the API with the first parameter set and stores the error code
 * on the screen. It then adds the stamp to any payload and writes the payload to a private file
 * keyed by widget and connection ids. When it finishes, the screen redraws its stats.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class LoadDataTask extends AsyncTask<RequestParams, Void, JSONObject> {
    final WidgetEditPreference preference;
    public Context context;
    /**
     * Formatted in onPreExecute on the main thread, then read later by the background step.
     */
    String lastUpdate;

    public LoadDataTask(WidgetEditPreference preference, Context context) {
        this.preference = preference;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        preference.setUpdating(true);
        Date date = new Date();
        DateFormat df = android.text.format.DateFormat
                .getDateFormat(preference.context);
        DateFormat tf = android.text.format.DateFormat
                .getTimeFormat(preference.context);
        this.lastUpdate = df.format(date) + " " + tf.format(date);
    }

    @Override
    protected JSONObject doInBackground(RequestParams... params) {
        return fetchData(params);
    }

    protected JSONObject fetchData(RequestParams... params) {
        ApiClient api = new ApiClient();
        api.setConfig(preference.connection);
        // Only params[0] is used, so executing with no parameters fails with an index error.
        api.updateRequestParams(params[0]);
        api.setShowDialog(false);

        // execute returns its result directly, so this call waits on the background thread. No
        // progress dialog is shown for the widget.
        ConnectionError error = api.execute();
        JSONObject ret = error.payload;
        // Set on the worker thread before onPostExecute runs, so the error code is in place when
        // displayStats is called.
        preference.errorCode = error.errorCode;

        //record last update time
        if (ret != null) {
            try {
                // Adds the stamp under "last_update", so a saved copy records when it was fetched.
                ret.putOpt("last_update", this.lastUpdate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //save API request result to internal storage to display when offline
            try {
                // The file name has the form widget_last_data_<widgetId>_<connectionId>, e.g.
                // widget_last_data_12_3. MODE_PRIVATE replaces any earlier content instead of
                // appending.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                        preference.openFileOutput(
                                "widget_last_data_" + preference.appWidgetId + "_" + preference.connectionId
                                , Context.MODE_PRIVATE)
                );
                outputStreamWriter.write(ret.toString());
                outputStreamWriter.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        onDataLoaded(result);
    }

    /**
     * The JSON argument is ignored; only displayStats is called.
     */
    protected void onDataLoaded(JSONObject jsonObject) {
        preference.displayStats();
    }

}
