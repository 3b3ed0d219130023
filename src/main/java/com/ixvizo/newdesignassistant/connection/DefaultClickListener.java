/*
 * Default button handler: resets the connection's status colors to the app-wide default JSON. It
 * then reloads the statuses from the database if they were checked today and no refresh is forced,
 * and otherwise starts a network fetch.
 */
package com.ixvizo.newdesignassistant.connection;

import android.view.View;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.util.CommonSettings;

class DefaultClickListener implements android.view.View.OnClickListener {

    final StatusColorDialogFragment fragment;

    DefaultClickListener(StatusColorDialogFragment f) {
        fragment = f;
    }

    public void onClick(View view) {
        fragment.connection.statusColors = MainApp.statusColorsJson;
        String dataSection = "last_statuses_check_" + fragment.connection.id;

        if (!fragment.forceRefresh && CommonSettings.getInstance().isSavedDateToday(dataSection)) {
            fragment.loadStatusesFromDb();
        } else {
            fragment.statusesTask = new StatusFetchTask(fragment);
            fragment.statusesTask.execute(new Void[0]);
        }
    }
}
