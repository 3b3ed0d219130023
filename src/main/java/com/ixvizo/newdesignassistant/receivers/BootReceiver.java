package com.ixvizo.newdesignassistant.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvizo.newdesignassistant.gcm.GcmHelper;

/**
 * This class is is notified soon after the system has finished booting.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null context is ignored, and no registration is attempted.
        if (context != null) {
            // [START register_for_bootup]
            // within this we will write code to register to receive GCM tokens for this device.
            // This code will be invoked every time the phone completes its startup cycle
            new BootTokenRegistrationTask(this, context).execute();
            // [END register_for_bootup]
        }
    }

    /**
     * Runs on the task's background thread, not in onReceive; a new GcmHelper is built for
     * each call, so nothing is shared between calls.
     */
    final void saveToken(Context context, String token) {
        GcmHelper tokenManager = new GcmHelper(context);
        tokenManager.saveRegistrationId(token);
    }
}
