/*
 * On tap, reports a refresh event to Google Analytics and then reloads the widget stats.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvizo.newdesignassistant.MainApp;

class RefreshClickListener implements View.OnClickListener {
    final WidgetEditPreference preference;

    RefreshClickListener(WidgetEditPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View view) {
        //track stats refresh via Google Analytics
        try {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(preference.context);
            String trackingId = MainApp.getTrackingId();
            Tracker analyticsTracker = analytics.newTracker(trackingId);
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Widget Edit Screen")
                    .setAction("Refresh widget")
                    .build()
            );
        } catch (Exception e) {
            //NOP
        }

        preference.loadStats();
    }
}
