/*
 * Refresh handler for StatusFilterDialog: removes the stored last-check time for the connection,
 * then starts a new StatusLoadTask.
 */
package com.ixvizo.newdesignassistant.connection;

import android.view.View;

import com.ixvizo.newdesignassistant.preferences.PreferenceController;

class StatusRefreshClickListener implements android.view.View.OnClickListener {

    final StatusFilterDialog dialog;

    StatusRefreshClickListener(StatusFilterDialog statusfilterdialog) {
        this.dialog = statusfilterdialog;
    }

    /**
     * The key removed is the one StatusLoadTask writes after saving fetched statuses.
     */
    public void onClick(View view) {
        (new PreferenceController(dialog.context)).remove((new StringBuilder())
                .append("last_statuses_check_").append(dialog.config.id).toString());
        dialog.loadTask = new StatusLoadTask(dialog);
        dialog.loadTask.execute(new Void[0]);
    }
}
