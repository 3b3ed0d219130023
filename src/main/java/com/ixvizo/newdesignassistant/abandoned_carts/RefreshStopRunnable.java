/*
 * Stops the fragment's swipe-refresh spinner when run, posted by CartsRefreshListener after its
 * delay.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

class RefreshStopRunnable implements Runnable {

    final CartsRefreshListener refreshListener;

    RefreshStopRunnable(CartsRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void run() {
        // The fragment is reached through the listener that posted this runnable.
        refreshListener.fragment.swipeRefresh.setRefreshing(false);
    }

}
