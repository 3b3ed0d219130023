/*
 * Clears the phone dashboard's search when the search view is closed, by calling the same search
 * method used while typing with an empty query.
 */
package com.ixvizo.newdesignassistant;

import android.support.v7.widget.SearchView;
import android.util.Log;

class OnePaneSearchCloseListener implements SearchView.OnCloseListener {
    final OnePaneActivity host;
    OnePaneSearchCloseListener(OnePaneActivity activity)
    {
        host = activity;
    }

    public boolean onClose() {
        Log.d("testtest", "search - onClose");
        // An empty query resets the dashboard search when the view closes.
        host.searchDashboard("");
        // False keeps SearchView's default close behaviour.
        return false;
    }
}
