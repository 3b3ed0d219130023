// Stand-in for Google Analytics (play-services-analytics-impl), which no registry serves: drops the screen name and
// every hit, so nothing leaves the device.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    /** Sends nothing. */
    public void send(Map<String, String> params) {
    }
}
