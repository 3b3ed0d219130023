// Stand-in for Google Analytics (play-services-analytics-impl), which no registry serves: keeps the screen name
// and drops every hit, so nothing leaves the device.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends nothing. */
    public void send(Map<String, String> params) {
    }
}
