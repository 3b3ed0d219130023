package com.ixvizo.newdesignassistant.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvizo.newdesignassistant.gcm.GcmHelper;

/**
 * This class is is notified after new version of the app is installed
 */
public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null context is ignored, so nothing is requested after that update.
        if (context != null) {
            //  register to receive GCM tokens for this device.
            // every time the phone completes app update
            new UpdateTokenRegistrationTask(this, context).execute();
        }
    }

    /**
     * Runs on the task's background thread; it keeps nothing between calls.
     */
    final void saveToken(Context context, String token) {
        GcmHelper tokenManager = new GcmHelper(context);
        tokenManager.saveRegistrationId(token);
    }
}
