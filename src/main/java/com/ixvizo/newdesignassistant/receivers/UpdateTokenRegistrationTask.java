package com.ixvizo.newdesignassistant.receivers;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.ixvizo.newdesignassistant.gcm.GcmHelper;

import java.io.IOException;

/**
 * Performs asynchronous call to {@link InstanceID} to get the GCM token.
 */
class UpdateTokenRegistrationTask extends AsyncTask<Void, Void, String> {
    // Holds a reference to the receiver, set in the constructor,
    // so that the task can access the saveToken() callback.
    final UpdateReceiver receiver;
    final long timeoutMs;
    Context context;

    public UpdateTokenRegistrationTask(UpdateReceiver receiver, Context context) {
        this.receiver = receiver;
        timeoutMs = 3000; // 3 seconds
        this.context = context;
    }

    /**
     * Requests the  token, retrying up to 5 times, and hands it to the receiver.
     *
     * @return the GCM token, or null after 5 failed attempts.
     */
    @Override protected String doInBackground(final Void... unusedParams) {
        for (int i = 0; i < 5; i++) {
            try {
                InstanceID iid = InstanceID.getInstance(context);
                String senderId = GcmHelper.getSenderId();
                String tokenValue = iid.getToken(senderId, "GCM", null);
                String token = GcmHelper.normalizeToken(tokenValue);
                receiver.saveToken(context, token);
                return token;
            } catch (IOException e) {
                // retry
            }
            try {
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e) {
                // ignore
            }
        }
        return null;
    }
}
