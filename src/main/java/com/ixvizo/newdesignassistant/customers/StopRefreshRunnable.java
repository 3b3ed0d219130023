/*
 * Hides the fragment's pull-to-refresh spinner when run after the listener's delay.
 */
package com.ixvizo.newdesignassistant.customers;

class StopRefreshRunnable implements Runnable {

    final CustomersRefreshListener listener;

    StopRefreshRunnable(CustomersRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
