/*
 * Handles taps on the widget edit screen. It saves the widget's connection as the current one,
 * starts the main activity for that connection, and closes the edit screen. Taps on sales, order
 * or customer views also ask the app to open the matching list.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.content.Intent;
import android.view.View;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainActivity;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;

class OpenAppClickListener implements View.OnClickListener {
    final WidgetEditPreference preference;

    OpenAppClickListener(WidgetEditPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View view) {
        //save selected connection to preferences
        PreferenceController prefs = new PreferenceController(preference.context);
        prefs.putInt("current_connection", preference.connectionId);

        //open app
        Intent appIntent = new Intent(preference.context, MainActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A timestamp action makes each intent differ from earlier ones under Intent.filterEquals.
        appIntent.setAction(Long.toString(System.currentTimeMillis()));
        appIntent.putExtra("open_connection_id", preference.connectionId);

        // Any other view id adds no open_list extra, so the app opens without a list choice.
        switch (view.getId()) {
            case R.id.total_sales:
            case R.id.salesLayout:
            case R.id.orderLayout:
            case R.id.count_orders:
            case R.id.newOrdersLayout:
                appIntent.putExtra("open_list", "open_ordersFragment");
                break;
            case R.id.customerLayout:
            case R.id.count_customers:
                appIntent.putExtra("open_list", "open_customersFragment");
                break;
        }
        preference.startActivity(appIntent);
        preference.finish();
    }

}
