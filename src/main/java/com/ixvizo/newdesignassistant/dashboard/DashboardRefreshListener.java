/*
 * On a swipe-to-refresh gesture, asks DashboardFragment to reload. After 1000 ms it hides the
 * spinner through StopRefreshRunnable, whether or not the reload has finished.
 */
package com.ixvizo.newdesignassistant.dashboard;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

class DashboardRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final DashboardFragment fragment;

    DashboardRefreshListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    public void onRefresh() {
        this.fragment.onRefreshClick();
        new Handler().postDelayed(new StopRefreshRunnable(this), 1000);
    }
}
