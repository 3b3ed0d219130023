/*
 * Deletes the instance id in the background, then clears the stored registration id and app
 * version in the default shared preferences and logs the package name. deleteInstanceId returns an
 * empty string on success or an error message. onUnregistered ignores that message, so the
 * preferences are cleared even when the deletion failed.
 */
package com.ixvizo.newdesignassistant.gcm;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;
import com.ixvizo.newdesignassistant.util.Logger;

import java.io.IOException;

class UnregisterTask extends AsyncTask<Void, Void, String> {
    final GcmHelper owner;

    UnregisterTask(GcmHelper owner)
    {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(Void... params) {
        return deleteInstanceId(params);
    }

    @Override
    protected void onPostExecute(String error) {
        onUnregistered(error);
    }

    protected String deleteInstanceId(Void... params)
    {
        String errorMsg = "";

        try {
            InstanceID instanceID = InstanceID.getInstance(owner.context);
            instanceID.deleteInstanceID();
        } catch (IOException e) {
            errorMsg = "Error :" + e.getMessage();
        }

        return errorMsg;
    }

    protected void onUnregistered(String error)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.context).edit();
        editor.putString("registration_id", "");
        editor.putInt("appVersion", 0);
        // commit writes synchronously, and this runs on the UI thread because it is reached from
        // onPostExecute.
        editor.commit();

        Logger.log("Unregistering app " + owner.context.getPackageName());
    }
}
