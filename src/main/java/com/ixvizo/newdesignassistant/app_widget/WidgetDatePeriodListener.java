/*
 * On each selection, saves the chosen date period position to shared preferences and rebinds the
 * edit screen views.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

class WidgetDatePeriodListener implements AdapterView.OnItemSelectedListener {
    final WidgetEditPreference preference;

    WidgetDatePeriodListener(WidgetEditPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        //save date filter period to shared prefs
        SharedPreferences.Editor editor = preference.prefs.edit();
        // Stored as the raw spinner position, the same kind of index DatePeriodHelper.getDateRange
        // takes.
        editor.putInt("widget_date_period", pos);
        editor.commit();

        preference.bindViews();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
