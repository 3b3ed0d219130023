/*
 * Runnable that asks the update service to refresh every placed instance of the
 * MobileAssistantWidget provider. It finds the provider's component by reflection and gets its
 * widget ids from AppWidgetManager. It then starts UpdateWidgetService once per id, passing that
 * id in EXTRA_APPWIDGET_ID.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.Arastta.MobileAssistant.R;

class WidgetUpdateRunnable implements Runnable {
	final Context context;

	WidgetUpdateRunnable(MobileAssistantWidget widgetEdit, Context context) {
		this.context = context;
	}

	public void run() {
		String currentPackage = context.getResources().getString(R.string.application_package);
		String className = currentPackage+".app_widget.MobileAssistantWidget";
		ComponentName cn = null;
		
		try {
			cn = new ComponentName(context, Class.forName(className));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// If the provider class is missing, nothing is refreshed; with no placed widgets, the loop
		// does nothing.
		if(cn != null) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appIds = appWidgetManager.getAppWidgetIds(cn);
			for (int appId : appIds) {
				String serviceName = context.getResources().getString(R.string.application_package);
				serviceName += ".app_widget.UpdateWidgetService";
				
				Intent updateService = null;
				try {
					updateService = new Intent(context, Class.forName(serviceName));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if(updateService!=null) {
					updateService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					updateService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appId);
					context.startService(updateService);
				}
			}
		}
		
	}
}
