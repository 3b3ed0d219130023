/*
 * Delayed task posted by OrdersRefreshListener; it stops the swipe spinner whether or not the
 * order load has finished.
 */
package com.ixvizo.newdesignassistant.orders;

class RefreshStopRunnable implements Runnable {
    final OrdersRefreshListener refreshListener;

    RefreshStopRunnable(OrdersRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void run() {
        refreshListener.ordersFragment.swipeRefreshLayout.setRefreshing(false);
    }
}
