/*
 * Save handler of the add-widget screen. It writes the chosen store id, title and period into
 * "Widget_Prefs_<widgetId>" under the keys WidgetEditPreference reads, then broadcasts
 * "Update_New_Widget" to the widget provider. It also returns RESULT_OK so the host keeps the
 * widget. The screen finishes even when the provider class cannot be found.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.Arastta.MobileAssistant.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvizo.newdesignassistant.MainApp;

class WidgetSaveListener implements View.OnClickListener {
		
		WidgetSaveListener(WidgetAddPreferences widgetAddPreferences) {
			this.preferences = widgetAddPreferences;
		}
		
		@Override
		public void onClick(View v) {
			Context context = preferences;
			try {
				String TRACKING_ID = MainApp.getTrackingId();
				Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(TRACKING_ID);
				tracker.setScreenName("Add new widget");
				HitBuilders.AppViewBuilder b = new HitBuilders.AppViewBuilder();
				tracker.send(b.build());
			} catch (Exception e) {}
			
			
			SharedPreferences prefs = context.getSharedPreferences("Widget_Prefs_" + preferences.widgetId, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// The store id is stored as a string, which is why WidgetEditPreference parses it, and
			// the period is saved as the spinner index.
			editor.putString( "widget_conn_config", String.valueOf(preferences.connectionId));
			editor.putString( "widget_title", preferences.titleEdit.getText().toString());
			editor.putInt( "widget_date_period", preferences.dateSpinner.getSelectedItemPosition());
			editor.commit();
			
			String currentPackage = preferences.getString(R.string.application_package);
			// The provider class is resolved from the package string by reflection. On failure the
			// intent stays null, so no broadcast is sent and no result is set.
			String className = currentPackage+".app_widget.MobileAssistantWidget";
			Intent intent = null;
			try {
				intent = new Intent(context, Class.forName(className));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
			if(intent!=null) {
				intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID,	preferences.widgetId );
				intent.setAction("Update_New_Widget");
				preferences.sendBroadcast(intent);
				preferences.setResult( Activity.RESULT_OK, intent );
			}
			preferences.finish();	
		}
		
		final WidgetAddPreferences preferences;
	}
