/*
 * Starts paging for OrderItemsFragment as its list scrolls down, reading and writing that
 * fragment's counters directly.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.support.v7.widget.RecyclerView;

import com.ixvizo.newdesignassistant.util.Logger;

class ItemsScrollListener extends RecyclerView.OnScrollListener {
	final OrderItemsFragment fragment;

	ItemsScrollListener(OrderItemsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		//check for scroll down
		if(dy > 0)
		{
			fragment.visibleCount = fragment.layoutManager.getChildCount();
			fragment.totalCount = fragment.layoutManager.getItemCount();
			fragment.firstVisible = fragment.layoutManager.findFirstVisibleItemPosition();

			if(fragment.hasMore) {
				// While hasMore is true, an item count that has grown past loadedCount is taken to
				// mean the previous page has arrived, and loading is allowed again.
				if(fragment.totalCount > fragment.loadedCount) {
					fragment.hasMore = false;
					fragment.loadedCount = fragment.totalCount;
					Logger.log("Last Item Wow !");
				}
			}

			if (!fragment.hasMore) {
				// Example: with 30 items, 8 visible and threshold 5, loading starts once the first
				// visible position reaches 17, since 30 - 8 = 22 <= 17 + 5.
				if ((fragment.totalCount - fragment.visibleCount) <= (fragment.firstVisible + fragment.threshold)) {
					Logger.log("end called");

					//Do pagination.. i.e. fetch new data
					fragment.loadNextPage();
					// Setting hasMore here blocks further loads until the item count grows again.
					fragment.hasMore = true;
				}
			}
		}
	}
}
