/*
 * Pull-to-refresh handler: reloads the customer list, then hides the spinner one second later
 * through StopRefreshRunnable.
 */
package com.ixvizo.newdesignassistant.customers;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

class CustomersRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final CustomersListFragment fragment;

    CustomersRefreshListener(CustomersListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.onRefreshClick();

        final Handler handler = new Handler();
        // The Handler is created on the thread calling onRefresh, so the runnable runs on that
        // same thread.
        handler.postDelayed( new StopRefreshRunnable(this), 1000 );
    }
}
