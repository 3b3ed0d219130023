/*
 * Refresh button handler for StatusColorDialogFragment: clears the connection's saved last-check
 * time, then starts a new StatusFetchTask to fetch the statuses again.
 */
package com.ixvizo.newdesignassistant.connection;

import android.view.View;

import com.ixvizo.newdesignassistant.preferences.PreferenceController;

class RefreshClickListener implements android.view.View.OnClickListener {

    final StatusColorDialogFragment fragment;

    RefreshClickListener(StatusColorDialogFragment f) {
        fragment = f;
    }

    /**
     * Removes the same key that StatusFetchTask writes after a fetch.
     */
    public void onClick(View view) {
        (new PreferenceController(fragment.context))
                .remove("last_statuses_check_" + fragment.connection.id);
        fragment.statusesTask = new StatusFetchTask(fragment);
        fragment.statusesTask.execute(new Void[0]);
    }
}
