/*
 * Swipe-to-refresh handler: each pull restarts the order list through onRefreshClick, then hides
 * the spinner one second later through RefreshStopRunnable.
 */
package com.ixvizo.newdesignassistant.orders;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

class OrdersRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final OrdersFragment ordersFragment;

    OrdersRefreshListener(OrdersFragment ordersFragment) {
        this.ordersFragment = ordersFragment;
    }

    @Override
    public void onRefresh() {
        ordersFragment.onRefreshClick();
        new Handler().postDelayed(new RefreshStopRunnable(this), 1000L);
    }
}
