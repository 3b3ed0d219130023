/*
 * Triggers paging for OrdersListFragment as its list scrolls down, reading and writing the
 * fragment's counters directly. The loading flag blocks new requests until the item count grows
 * beyond previousTotal, which marks the requested page as arrived.
 */
package com.ixvizo.newdesignassistant.customers.tabs;

import android.support.v7.widget.RecyclerView;

import com.ixvizo.newdesignassistant.util.Logger;

class EndlessScrollListener extends RecyclerView.OnScrollListener {
    final OrdersListFragment fragment;

    EndlessScrollListener(OrdersListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward and purely horizontal scrolls are ignored.
        if (dy > 0) {
            fragment.visibleItemCount = fragment.layoutManager.getChildCount();
            fragment.totalItemCount = fragment.layoutManager.getItemCount();
            fragment.firstVisiblePosition = fragment.layoutManager.findFirstVisibleItemPosition();
            if (fragment.loading && fragment.totalItemCount > fragment.previousTotal) {
                fragment.loading = false;
                fragment.previousTotal = fragment.totalItemCount;
                Logger.log("Last Item Wow !");
            }
            // Fires when at most visibleThreshold items remain past the visible window. For
            // example, with 25 items, 10 visible and a threshold of 5, it fires once the first
            // visible position reaches 10.
            if (!fragment.loading && fragment.totalItemCount - fragment.visibleItemCount <= fragment.firstVisiblePosition + fragment.visibleThreshold) {
                Logger.log("end called");
                fragment.loadNextPage();
                fragment.loading = true;
            }
        }
    }
}
