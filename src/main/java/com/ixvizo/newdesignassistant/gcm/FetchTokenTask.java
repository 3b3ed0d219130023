/*
 * Fetches a push token for the configured sender in the background, normalizes it, hands it to the
 * receiver and returns it. It makes up to five attempts. Each IOException is printed and followed
 * by a 3000 ms pause, so five failures take at least 15 seconds, return null and never call the
 * receiver.
 */
package com.ixvizo.newdesignassistant.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.ixvizo.newdesignassistant.util.Logger;

import java.io.IOException;

class FetchTokenTask extends AsyncTask<Void, Void, String> {
    final long retryDelay;
    final GcmBroadcastReceiver receiver;
    Context context;

    public FetchTokenTask(GcmBroadcastReceiver receiver, Context context)
    {
        this.receiver = receiver;
        retryDelay = 3000;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchToken(params);
    }

    protected String fetchToken(Void... params)
    {
        int retries = 0;
        while(retries < 5) {
            // The counter is raised before each attempt, so the attempts are numbered 1 to 5 and
            // the loop ends after the fifth failure.
            retries++;
            try {
                String gcmSenderId = GcmHelper.getSenderId();

                String token = InstanceID.getInstance(context).getToken(gcmSenderId, "GCM", null);
                token = GcmHelper.normalizeToken(token);
                Logger.log("GcmBroadcastReceiver - regId: " + token);
                receiver.handleRegistrationId(context, token);
                return token;
            } catch(IOException ex) {
                ex.printStackTrace();
                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException ignored) { }

            }
        }
        return null;
    }
}
