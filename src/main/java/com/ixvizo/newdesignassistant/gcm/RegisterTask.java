package com.ixvizo.newdesignassistant.gcm;

import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Fetches a push token with up to five attempts, pausing 3000 ms after each IOException. Stores
 * the token under requestCode, or as the default registration id when requestCode is negative.
 */
public class RegisterTask extends AsyncTask<Void, Void, String> {
    final long retryDelay;
    final GcmHelper owner;
    int requestCode;

    public RegisterTask(GcmHelper owner, int requestCode)
    {
        this.owner = owner;
        retryDelay = 3000;
        this.requestCode = requestCode;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchToken(params);
    }

    protected String fetchToken(Void... params)
    {
        int retries = 0;
        while(retries < 5) {
            retries++;
            try {
                String gcmSenderId = GcmHelper.getSenderId();

                String token = InstanceID.getInstance(owner.context).getToken(gcmSenderId, "GCM", null);
                token = GcmHelper.normalizeToken(token);
                // Any negative code, such as -1, selects the default slot instead of a per-request
                // one.
                if (requestCode > -1) {
                    owner.saveRegistrationIdFor(requestCode, token);
                } else {
                    owner.saveRegistrationId(token);
                }
                return token;
            } catch(IOException ex) {
                ex.printStackTrace();
                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException ignored) { }

            }
        }
        // Reached only after five failed attempts, about 15 s of pauses. onTokenReceived then gets
        // null.
        return null;
    }

    @Override
    protected void onPostExecute(String token) {
        onTokenReceived(token);
    }

    protected void onTokenReceived(String token)
    {
    }
}
