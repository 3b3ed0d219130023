/*
 * Reacts to a pick in the add-widget screen's connection spinner by copying the chosen store's id,
 * store record and label into the shared WidgetAddPreferences. The spinner position indexes the
 * NamedValue array directly, so the array must be in the same order as the spinner's adapter.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.view.View;
import android.widget.AdapterView;

import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.widgets.NamedValue;

class AddConnectionSelectedListener implements AdapterView.OnItemSelectedListener {

	AddConnectionSelectedListener(WidgetAddPreferences widgetAddPreferences,
			NamedValue[] namedConnections) {
		
		this.preferences = widgetAddPreferences;
		connections = namedConnections;
	}
	
	

	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		NamedValue myItem = connections[pos];
		// connectionId is set first. If the store lookup below throws, connectionId already holds
		// the new id while selectedConnection keeps its earlier value.
		preferences.connectionId = AppUtils.parseInt(myItem.getValue());
		try {
			StoreDao connectionDb = new StoreDao(preferences.context);
			connectionDb.migrateLegacyDatabase();
			preferences.selectedConnection = connectionDb.getStore(preferences.connectionId);
		}catch (Exception e) {
			e.printStackTrace();
		}
		preferences.titleEdit.setText(myItem.getLabel());
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}

	final WidgetAddPreferences preferences;
	final NamedValue[] connections;
}
