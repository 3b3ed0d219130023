/*
 * Handles the dialog's Refresh button: it forgets when the statuses were last loaded for the
 * current connection and starts a new LoadStatusesTask. Being a View click listener, it leaves the
 * dialog open, and showStatusDialog replaces it once the load ends.
 */
package com.ixvizo.newdesignassistant.orders;

import android.view.View;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;

class RefreshStatusClickListener implements View.OnClickListener {
    final OrderStatusManager manager;

    RefreshStatusClickListener(OrderStatusManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        // Clear cache then reload the statuses
        new PreferenceController(manager.context)
                .remove("last_statuses_check_" + MainApp.getInstance().getCurrentConnection().id);

        // This bypasses checkStatuses and its loading guard, and the finished task records a new
        // load time.
        LoadStatusesTask task = new LoadStatusesTask(manager);
        task.execute();
    }
}
