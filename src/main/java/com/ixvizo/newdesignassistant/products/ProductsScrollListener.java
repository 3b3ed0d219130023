/*
 * Drives endless paging. On each downward scroll it copies the layout manager's counts into the
 * fragment and calls loadNextPage once the list is near its end.
 */
package com.ixvizo.newdesignassistant.products;

import android.support.v7.widget.RecyclerView;

import com.ixvizo.newdesignassistant.util.Logger;

class ProductsScrollListener extends RecyclerView.OnScrollListener {
    final ProductsFragment fragment;

    ProductsScrollListener(ProductsFragment fragment) {
           this.fragment = fragment;
       }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) // check for scroll down
        {
            fragment.visibleItemCount = fragment.layoutManager.getChildCount();
            fragment.totalItemCount = fragment.layoutManager.getItemCount();
            fragment.firstVisibleItem = fragment.layoutManager.findFirstVisibleItemPosition();
            // loading stays true from a page request until the item count grows past
            // previousTotal, which blocks duplicate requests.
            if (fragment.loading) {
                if (fragment.totalItemCount > fragment.previousTotal) {
                    fragment.loading = false;
                    fragment.previousTotal = fragment.totalItemCount;
                    Logger.log("Last Item Wow !");
                }
            }
            // Example: 25 items, 8 visible and the first visible at 12 give 17 <= 17, so another
            // page loads if productsTotal exceeds 25.
            if (!fragment.loading && (fragment.totalItemCount - fragment.visibleItemCount)
                    <= (fragment.firstVisibleItem + fragment.visibleThreshold)) {
                // End has been reached
                if (fragment.productsTotal > fragment.totalItemCount) {
                    fragment.loadNextPage();
                    fragment.loading = true;
                }
            }
        }
    }
}
