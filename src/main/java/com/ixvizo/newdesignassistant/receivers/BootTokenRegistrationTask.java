package com.ixvizo.newdesignassistant.receivers;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.ixvizo.newdesignassistant.gcm.GcmHelper;

import java.io.IOException;

/**
 * Performs asynchronous call to {@link InstanceID} to get the GCM token.
 */
class BootTokenRegistrationTask extends AsyncTask<Void, Void, String> {
    // Holds a reference to the receiver, set in the constructor,
    // so that the task can access the saveToken() callback.
    final BootReceiver receiver;
    final long timeoutMs;
    Context context;

    public BootTokenRegistrationTask(BootReceiver receiver, Context context) {
        this.receiver = receiver;
        // This pause follows every failed attempt, including the fifth, so 5 failures add about 15
        // s of waiting.
        timeoutMs = 3000; // 3 seconds
        this.context = context;
    }

    /**
     * Requests the  token, retrying up to 5 times, and hands it to the receiver.
     *
     * @return the GCM token.
     */
    @Override protected String doInBackground(final Void... unusedParams) {
        String token;

        // Retry token 5 times, waiting between attempts.
        for (int i = 0; i < 5; i++) {
            try {
                InstanceID iid = InstanceID.getInstance(context);
                String senderId = GcmHelper.getSenderId();
                String tokenValue = iid.getToken(senderId,
                        "GCM", null);

                token = GcmHelper.normalizeToken(tokenValue);

                // The token is saved before it is returned, so a caller that ignores the result
                // still has it stored.
                receiver.saveToken(context, token);
                return token;
            } catch (IOException e) { /* retry */ }
            try {
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e) { /* ignore */ }
        }
        // Reached only after all 5 attempts threw IOException.
        return null;
    }
}
