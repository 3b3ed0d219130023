/*
 * Item listener for the date filter popup. It closes the popup, then either opens the custom range
 * picker for item 11 or saves the chosen preset under date_filter, shows its label on the spinner
 * and applies it.
 */
package com.ixvizo.newdesignassistant;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

class DateFilterItemClickListener implements AdapterView.OnItemClickListener {
    final TwoPaneActivity activity;
    final PopupWindow popupWindow;

    DateFilterItemClickListener(TwoPaneActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> spinner, View view, int position, long id) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // Choosing the preset that is already active does nothing. Item 11 always goes on, so a
        // custom range can be picked again.
        if (activity.dateFilter == position && position != 11) {
            return;
        }

        if (position == 11) {
            activity.showCustomDateRange();
        } else {
            activity.dateFilter = position;
            activity.preferences.putInt("date_filter", activity.dateFilter);
            activity.dateSpinner.setText(activity.spinnerItems[position]);

            // Presets pass 0 for both range bounds.
            activity.updateDateFilter(position, 0, 0);
        }
    }
}
