/*
 * Receives broadcasts for the home screen widget. Intents that carry one widget id are dispatched
 * by action: edit opens WidgetEditPreference, refresh logs an analytics event and starts
 * UpdateWidgetService, and the orders and customers actions launch MainActivity with the widget's
 * store id and a list name. Connectivity, widget update and user present broadcasts instead
 * schedule a WidgetUpdateRunnable. Removing widgets clears their per-widget "Widget_Prefs_<id>"
 * preferences files. The click actions come from the PendingIntents that
 * UpdateWidgetService.bindClickIntents builds.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.Arastta.MobileAssistant.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvizo.newdesignassistant.MainActivity;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.Logger;

/**
 * Widget provider that routes button clicks for a specific widget and refreshes widgets on system
 * broadcasts.
 */
public class MobileAssistantWidget extends AppWidgetProvider {

    /**
     * Reassigned on every onReceive that has an intent, so it holds the context of the latest
     * broadcast.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets AppWidgetProvider dispatch its standard actions to onUpdate,
        // onDeleted and onDisabled before the custom handling below.
        super.onReceive(context, intent);
        // A null intent gets only the base class handling.
        if (intent == null) return;

        this.context = context;
        Bundle extras = intent.getExtras();

        // AppWidgetManager.INVALID_APPWIDGET_ID is 0, so a non-zero id means the intent carried a
        // single widget id under "appWidgetId".
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            appWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // These action strings must match the ones bindClickIntents sets. The edit action
            // opens the settings screen for this widget id.
            if (intent.getAction().equals("MobAssistEditClick")) {
                Intent editIntent = new Intent(context, WidgetEditPreference.class);
                // NEW_TASK is required because the activity is started from a receiver context,
                // not from an activity.
                editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                editIntent.putExtra("appWidgetId", appWidgetId);
                context.startActivity(editIntent);
            } else if (intent.getAction().equals("MobAssistUpdateClick") || intent.getAction().equals("Update_New_Widget")) {

                // Each refresh click is reported as an analytics event before the update service
                // starts.
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(MainApp.getTrackingId());
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Home Screen")
                        .setAction("Refresh widget")
                        .build());

                Intent updateServiceIntent = null;

                try {
                    // The service class is resolved by name from the application_package resource
                    // at run time. If it is absent, the refresh is skipped.
                    updateServiceIntent = new Intent(context,
                            Class.forName(context.getResources().getString(R.string.application_package) + ".app_widget.UpdateWidgetService"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                if (updateServiceIntent != null) {
                    updateServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The id goes under "appWidgetId", the key that UpdateWidgetService reads
                    // through EXTRA_APPWIDGET_ID.
                    updateServiceIntent.putExtra("appWidgetId", appWidgetId);
                    context.startService(updateServiceIntent);
                }
            } else if (intent.getAction().equals("MobAssistOpenOrdersClick") || intent.getAction().equals("MobAssistOpenCustomersClick")) {

                // The store connection for this widget is kept in that widget's own preferences
                // file; a missing value parses from "0".
                int storeConfigId = AppUtils.parseInt(context.getSharedPreferences("Widget_Prefs_" + appWidgetId, Context.MODE_PRIVATE).getString("widget_conn_config", "0"));

                Logger.log("widget click - storeConfigId: " + storeConfigId);

                Intent appIntent = new Intent(context, MainActivity.class);
                // Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK.
                appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags above replaces every flag, so NEW_TASK must be added after it; setting
                // it before would lose it.
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A timestamp action makes each launch intent distinct from earlier ones.
                appIntent.setAction(Long.toString(System.currentTimeMillis()));
                // storeConfigId is 0 when no store is saved for this widget.
                appIntent.putExtra("open_connection_id", storeConfigId);

                // Example: a MobAssistOpenOrdersClick intent sends "open_ordersFragment", and a
                // customers click sends "open_customersFragment".
                if (intent.getAction().equals("MobAssistOpenOrdersClick")) {
                    appIntent.putExtra("open_list", "open_ordersFragment");
                } else {
                    appIntent.putExtra("open_list", "open_customersFragment");
                }

                context.startActivity(appIntent);
            }
        } else {
            // System update broadcasts carry ids under "appWidgetIds" rather than "appWidgetId",
            // so they arrive in this branch. The update is posted 2000 ms later on a Handler for
            // the receiving thread's looper.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") ||
                    intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                    intent.getAction().equals(Intent.ACTION_USER_PRESENT)
                    ) {
                (new Handler()).postDelayed(
                        new WidgetUpdateRunnable(this, context), 2000);
            }
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only delegates. For ACTION_APPWIDGET_UPDATE, super.onReceive calls this method, and
        // onReceive's branch without a widget id then schedules the refresh.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // The try wraps the whole loop, so an exception for one id leaves the preferences of the
        // remaining ids uncleared.
        try {
            // Each deleted widget's own preferences file is emptied.
            for (int id : appWidgetIds) {
                clearWidgetPrefs(context, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        try {
            // Called when the last widget is removed. The provider class is looked up by name, and
            // preferences are cleared for any ids still registered to it.
            Class<?> clazz = Class.forName(context.getResources().getString(R.string.application_package) + ".app_widget.MobileAssistantWidget");
            // The component is built from the class that was looked up by name, so the lookup name
            // must match this provider's real package.
            ComponentName componentName = new ComponentName(context, clazz);
            int[] appWidgetIds = AppWidgetManager.getInstance(context).
                    getAppWidgetIds(componentName);
            for (int id : appWidgetIds) {
                clearWidgetPrefs(context, id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the preferences file for one widget id. Every key goes, but the file itself is kept.
     */
    private void clearWidgetPrefs(Context context, int widgetId) {

        // The file name "Widget_Prefs_" plus the widget id must match the name used by
        // OrdersStatuses and the click handling, or stale settings survive deletion.
        SharedPreferences.Editor editor = context.getSharedPreferences("Widget_Prefs_" + String.valueOf(widgetId), Context.MODE_PRIVATE).edit();
        // commit writes synchronously on the calling thread before the method returns.
        editor.clear().commit();

    }
}
