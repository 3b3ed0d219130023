/*
 * Drives endless scrolling. On each downward scroll it reads the layout manager's counts into the
 * fragment and compares them with the paging fields. It requests the next page near the end while
 * the server's total exceeds the rows loaded.
 */
package com.ixvizo.newdesignassistant.customers;

import android.support.v7.widget.RecyclerView;

import com.ixvizo.newdesignassistant.util.Logger;

class CustomersScrollListener extends RecyclerView.OnScrollListener {

    final CustomersListFragment fragment;

    CustomersScrollListener(CustomersListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) //check for scroll down
        {
            fragment.visibleItemCount = fragment.layoutManager.getChildCount();
            fragment.totalItemCount = fragment.layoutManager.getItemCount();
            fragment.firstVisibleItem = fragment.layoutManager.findFirstVisibleItemPosition();

            // A grown item count means a requested page has arrived, so the listener re-arms.
            if (fragment.loadingMore) {
                if (fragment.totalItemCount > fragment.loadedCount) {
                    fragment.loadingMore = false;
                    fragment.loadedCount = fragment.totalItemCount;
                    Logger.log("Last Item Wow !");
                }
            }
            if (!fragment.loadingMore) {
                // Example: 25 rows, 8 visible, first visible 12 gives 17 <= 17, so a load starts,
                // provided totalCount exceeds 25.
                if ((fragment.totalItemCount - fragment.visibleItemCount)
                        <= (fragment.firstVisibleItem + fragment.prefetchThreshold) && fragment.totalCount > fragment.totalItemCount) {
                    Logger.log("end called");

                    fragment.loadCustomers();

                    // Loads are blocked until the item count grows past loadedCount again.
                    fragment.loadingMore = true;
                }
            }
        }
    }
}
