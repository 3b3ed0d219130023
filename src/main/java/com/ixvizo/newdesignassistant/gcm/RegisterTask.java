package com.ixvizo.newdesignassistant.gcm;

import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Fetches a push token with up to five attempts, pausing 3000 ms after each IOException. Stores
 * the token for connectionId, or as the default registration id when connectionId is negative.
 */
public class RegisterTask extends AsyncTask<Void, Void, String> {
    final long retryDelay;
    final GcmHelper owner;
    int connectionId;

    public RegisterTask(GcmHelper owner, int connectionId)
    {
        this.owner = owner;
        retryDelay = 3000;
        this.connectionId = connectionId;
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
                // Any negative id, such as -1, selects the default slot instead of a per-connection
                // one.
                if (connectionId > -1) {
                    owner.saveRegistrationIdFor(connectionId, token);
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
