/*
 * Click listener for a row of the connection test result; it uses the adapter only for its
 * context, to open the system app-details screen for this package.
 */
package com.ixvizo.newdesignassistant.connection;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Permission row of the test result: opens the app's system settings, where the permission is granted.
 */
class ResultRowClickListener implements View.OnClickListener {
    final ConnectionResultAdapter adapter;

    ResultRowClickListener(ConnectionResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Uri.fromParts gives package:<name>, the form this settings action expects.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", adapter.getContext().getPackageName(), null));
        adapter.getContext().startActivity(intent);
    }
}
