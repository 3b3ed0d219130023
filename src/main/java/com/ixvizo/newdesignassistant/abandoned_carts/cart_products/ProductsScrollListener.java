/*
 * Loads more cart products while the user scrolls down. It uses the owner fragment's counters:
 * loading stays true until the item count grows past previousTotal, and then a new page is
 * requested once the list nears its end.
 */
package com.ixvizo.newdesignassistant.abandoned_carts.cart_products;

import android.support.v7.widget.RecyclerView;

class ProductsScrollListener extends RecyclerView.OnScrollListener {

    final AbandonedCartProductsFragment owner;

    ProductsScrollListener(AbandonedCartProductsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward scrolls and layout passes with no vertical movement are ignored.
        if (dy > 0) {
            owner.visibleItemCount = owner.layoutManager.getChildCount();
            owner.totalItemCount = owner.layoutManager.getItemCount();
            owner.firstVisibleItem = owner.layoutManager.findFirstVisibleItemPosition();

            if (owner.loading) {
                if (owner.totalItemCount > owner.previousTotal) {
                    owner.loading = false;
                    owner.previousTotal = owner.totalItemCount;
                }
            }
            // Example: with 30 items, 10 visible and the first visible at position 16, 30 - 10 =
            // 20 <= 16 + 5 = 21, so the next page is requested.
            if (!owner.loading && (owner.totalItemCount - owner.visibleItemCount)
                    <= (owner.firstVisibleItem + owner.visibleThreshold)) {
                owner.loadNextPage();
                owner.loading = true;
            }
        }
    }
}
