package com.ixvizo.newdesignassistant.orders;

import android.support.v7.widget.RecyclerView;

/**
 * Requests the next page of orders as the list nears its end while scrolling down.
 */
class OrdersScrollListener extends RecyclerView.OnScrollListener {
    final OrdersFragment fragment;

    OrdersScrollListener(OrdersFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView,
                           int dx, int dy) {  //1 for down
        if (dy > 0) {
            fragment.pendingRequests = fragment.layoutManager.findFirstVisibleItemPosition();
            fragment.refreshCount = fragment.layoutManager.getChildCount();
            fragment.scrollOffset = fragment.layoutManager.getItemCount();

            // hasMorePages works as an in-flight flag. It is cleared once the item count grows
            // past the recorded offset.
            if (fragment.hasMorePages && fragment.scrollOffset > fragment.offset) {
                fragment.hasMorePages = false;
                fragment.offset = fragment.scrollOffset;
            }

            // Example: 40 items, 10 children, first visible 25, maxRetryCount 5. 30 <= 30 triggers
            // a request when ordersCount exceeds 40.
            if (!fragment.hasMorePages && (fragment.scrollOffset-fragment.refreshCount) <= (fragment.pendingRequests + fragment.maxRetryCount)) {
                if (fragment.ordersCount > fragment.scrollOffset) {
                    fragment.requestOrders();
                    fragment.hasMorePages = true;
                }
            }
        }
    }
}
