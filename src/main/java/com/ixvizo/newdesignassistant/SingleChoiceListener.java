/*
 * Date-filter dialog handler that closes the dialog if it is showing, then applies and saves the
 * chosen filter.
 */
package com.ixvizo.newdesignassistant;

import android.content.DialogInterface;

class SingleChoiceListener implements DialogInterface.OnClickListener {
    final OnePaneActivity host;
    SingleChoiceListener(OnePaneActivity activity)
    {
        host = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (host.singleChoiceDialog != null && host.singleChoiceDialog.isShowing())
            host.singleChoiceDialog.dismiss();
        // Choosing the current filter again does nothing, but 11 always passes and opens the
        // custom-range picker without changing currentDateFilter. For example, with filter 3 set,
        // choosing 3 is ignored and choosing 5 is applied.
        if (host.currentDateFilter != which || which == 11) {
            if (which == 11)
                host.selectCustomDateRange();
            else
            {
                host.currentDateFilter = which;
                host.preferences.putInt("date_filter", host.currentDateFilter);
                host.dateTextView.setText(host.dashboardTitles[which]);
                host.refreshDateFilter(which, 0, 0);
            }
        }
    }
}
