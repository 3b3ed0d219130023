/*
 * Delayed task that turns off the dashboard's swipe-refresh spinner, reaching the layout through
 * the listener's fragment; refreshLayout must be non-null when it runs.
 */
package com.ixvizo.newdesignassistant.dashboard;

class StopRefreshRunnable implements Runnable {
    final DashboardRefreshListener listener;

    StopRefreshRunnable(DashboardRefreshListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.fragment.refreshLayout.setRefreshing(false);
    }
}
