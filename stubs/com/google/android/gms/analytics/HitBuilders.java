// Stand-in for Google Analytics (play-services-analytics-impl), which no registry serves: hit builders; the stand-in
// Tracker drops every hit, so they keep nothing of what is set and build empty hits.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    /** A screen view hit. */
    public static class AppViewBuilder {

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }

    /** An event hit with a category and an action. */
    public static class EventBuilder {

        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
