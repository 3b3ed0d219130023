/*
 * Listens for the tablet search view closing, logs the event and passes an empty query to the
 * host's dashboard search, leaving the view's own close handling in place.
 */
package com.ixvizo.newdesignassistant;

import android.support.v7.widget.SearchView;
import android.util.Log;

class TwoPaneSearchCloseListener implements SearchView.OnCloseListener {
    final TwoPaneActivity activity;

    TwoPaneSearchCloseListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears the dashboard filter with an empty query. Returning false keeps SearchView's own
     * close handling.
     */
    @Override
    public boolean onClose() {
        Log.d("testtest", "search - onClose");
        activity.searchDashboard("");

        return false;
    }
}
