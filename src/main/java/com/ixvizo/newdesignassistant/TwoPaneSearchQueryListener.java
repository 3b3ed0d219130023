/*
 * Ties the tablet search view to the host's dashboard. Every text change is forwarded to
 * searchDashboard, and a submit runs refreshDashboard without passing the query on. Both callbacks
 * log first and return false.
 */
package com.ixvizo.newdesignassistant;

import android.support.v7.widget.SearchView;
import android.util.Log;

class TwoPaneSearchQueryListener implements SearchView.OnQueryTextListener {
    final TwoPaneActivity activity;

    TwoPaneSearchQueryListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    /**
     * Submit resets the dashboard rather than searching. Returning false leaves the default submit
     * action in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d("testtest", "search - Submit");
        activity.refreshDashboard();

        return false;
    }

    /**
     * Filters the dashboard on every keystroke.
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        Log.d("testtest", "search - Change");
        activity.searchDashboard(newText);

        return false;
    }
}
