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
            fragment.firstVisibleItem = fragment.layoutManager.findFirstVisibleItemPosition();
            fragment.visibleItemCount = fragment.layoutManager.getChildCount();
            fragment.totalItemCount = fragment.layoutManager.getItemCount();

            // loading works as an in-flight flag. It is cleared once the item count grows
            // past loadedCount.
            if (fragment.loading && fragment.totalItemCount > fragment.loadedCount) {
                fragment.loading = false;
                fragment.loadedCount = fragment.totalItemCount;
            }

            // Example: 40 items, 10 children, first visible 25, visibleThreshold 5. 30 <= 30 triggers
            // a request when ordersCount exceeds 40.
            if (!fragment.loading && (fragment.totalItemCount-fragment.visibleItemCount) <= (fragment.firstVisibleItem + fragment.visibleThreshold)) {
                if (fragment.ordersCount > fragment.totalItemCount) {
                    fragment.requestOrders();
                    fragment.loading = true;
                }
            }
        }
    }
}
