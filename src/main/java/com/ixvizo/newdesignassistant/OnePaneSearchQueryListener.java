/*
 * Connects the phone layout's search view to the dashboard. Text changes go to the host's search
 * method as they happen, and a submitted query triggers a dashboard refresh instead of a search.
 */
package com.ixvizo.newdesignassistant;

import android.support.v7.widget.SearchView;
import android.util.Log;

class OnePaneSearchQueryListener implements SearchView.OnQueryTextListener {
    final OnePaneActivity host;
    OnePaneSearchQueryListener(OnePaneActivity activity)
    {
        host = activity;
    }

    public boolean onQueryTextChange(String query) {
        Log.d("testtest", "search - Change");
        // Filters on every keystroke; submit reloads the dashboard instead.
        host.searchDashboard(query);
        // Returning false lets SearchView apply its default handling to text changes as well.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d("testtest", "search - Submit");
        host.refreshDashboard();
        // False leaves SearchView's default submit handling in place.
        return false;
    }
}
