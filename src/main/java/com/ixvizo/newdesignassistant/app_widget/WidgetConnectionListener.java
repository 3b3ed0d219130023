/*
 * Reacts to choosing a store connection in the widget edit spinner. When the chosen id differs
 * from the current one, it saves the id, and the label as the widget title, to shared preferences
 * and updates both title views. It then loads that store's config from the database, refreshes the
 * status filter label and rebinds the views.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.widgets.NamedValue;

class WidgetConnectionListener implements AdapterView.OnItemSelectedListener {
    final WidgetEditPreference preference;
    final NamedValue[] connections;

    WidgetConnectionListener(WidgetEditPreference preference, NamedValue[] connections) {
        this.preference = preference;
        this.connections = connections;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        //change data in real time
        NamedValue value = connections[pos];
        int valId = AppUtils.parseInt(value.getValue());
        // Choosing the connection that is already current changes nothing.
        if (preference.connectionId != valId) {
            //save connection config & name to shared prefs
            SharedPreferences.Editor editor = preference.prefs.edit();
            editor.putString("widget_conn_config", String.valueOf(valId));
            preference.connectionId = valId;
            preference.configNameView.setText(value.getLabel());
            preference.titleEdit.setText(value.getLabel());
            editor.putString("widget_title", String.valueOf(value.getLabel()));
            // commit writes synchronously on the main thread.
            editor.commit();

            //save connection config to memory
            try {
                StoreDao dao = new StoreDao(preference.context);
                // Runs before getStore. On any exception the previous config stays in memory while
                // connectionId has already changed.
                dao.migrateLegacyDatabase();
                preference.connection = dao.getStore(preference.connectionId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            preference.refreshStatusFilterLabel();

            preference.bindViews();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
