/*
 * Endless-scroll trigger: on each downward scroll it copies positions from the fragment's layout
 * manager and asks fetchCarts for the next page when the end is near and the server count shows
 * more carts.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.support.v7.widget.RecyclerView;

class CartsScrollListener extends RecyclerView.OnScrollListener {

    final AbandonedCartsFragment fragment;

    CartsScrollListener(AbandonedCartsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward and horizontal-only scrolls never request pages.
        if (dy > 0) {
            fragment.firstVisibleItem = fragment.layoutManager.findFirstVisibleItemPosition();
            fragment.visibleItemCount = fragment.layoutManager.getChildCount();
            fragment.totalItemCount = fragment.layoutManager.getItemCount();

            // A rise in item count past loadedCount means the requested page has arrived, so
            // another may be asked for.
            if (fragment.loading && fragment.totalItemCount > fragment.loadedCount) {
                fragment.loading = false;
                fragment.loadedCount = fragment.totalItemCount;
            }
            // Near the end means few rows remain below the visible ones. For example, 25 items, 8
            // visible and first visible 13 give 25 - 8 = 17 <= 13 + 5 = 18, so a page is
            // requested.
            if (!fragment.loading && (fragment.totalItemCount - fragment.visibleItemCount) <= (fragment.firstVisibleItem + fragment.visibleThreshold)) {
                // Stops once the list holds the server count, e.g. 60 carts on the server and 25
                // loaded asks again, 60 loaded does not.
                if (fragment.totalCarts > fragment.totalItemCount) {
                    fragment.fetchCarts();
                    fragment.loading = true;
                }
            }
        }
    }

}
