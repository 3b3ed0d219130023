package com.ixvizo.newdesignassistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {
    final ParentActivity host;
    ConnectivityReceiver(ParentActivity activity)
    {
        host = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // While skipNextBroadcast is set, one broadcast is used up clearing it. Only later broadcasts call
        // bindPresenter.
        if (host.skipNextBroadcast) {
            host.skipNextBroadcast = false;
        } else {
            // Binding errors are printed and not passed on to the receiver.
            try {
                host.bindPresenter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
