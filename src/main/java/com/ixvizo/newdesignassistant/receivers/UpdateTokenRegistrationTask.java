package com.ixvizo.newdesignassistant.receivers;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.ixvizo.newdesignassistant.gcm.GcmTokenManager;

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
        // Every pass sleeps this long, so the task takes at least 5 × 3 s = 15 s whatever the
        // outcome.
        timeoutMs = 3000; // 3 seconds
        this.context = context;
    }

    /**
     * Requests the  token 5 times, waiting after each attempt, and hands each one to the receiver.
     *
     * @return always null.
     */
    @Override protected String doInBackground(final Void... unusedParams) {
        // A successful pass does not end the loop, so the token can be requested and saved up to 5
        // times.
        for (int i = 0; i < 5; i++) {
            try {
                InstanceID iid = InstanceID.getInstance(context);
                String senderId = GcmTokenManager.getSenderId();
                String tokenValue = iid.getToken(senderId, "GCM", null);
                String token = GcmTokenManager.formatToken(tokenValue);
                receiver.saveToken(context, token);
            } catch (IOException e1) {
                // retry
            }
            try {
                // The sleep also runs after a successful pass and after the last one.
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e2) {
                // ignore
            }
        }
        return null;
    }
}
