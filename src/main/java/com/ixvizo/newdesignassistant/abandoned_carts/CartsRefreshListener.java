/*
 * Swipe-to-refresh handler that reloads the cart list from page 1 and schedules the spinner to
 * stop one second later.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

class CartsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final AbandonedCartsFragment fragment;

    CartsRefreshListener(AbandonedCartsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.onRefreshClick();
        // Handler() binds to the calling thread's looper, here the main thread, so the spinner is
        // stopped on the UI thread after 1000 ms.
        new Handler().postDelayed(new RefreshStopRunnable(this), 1000);
    }

}
