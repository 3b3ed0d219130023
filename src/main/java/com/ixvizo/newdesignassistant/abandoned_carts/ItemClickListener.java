/*
 * Handles a tap on a cart card. It moves the adapter's selection highlight to the tapped row and
 * opens the cart through CartListAdapter.openCart, passing a vertical start position taken from
 * the row's place on screen.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final int position;
    final CartListAdapter adapter;
    final RecyclerView.ViewHolder holder;
    final AbandonedCartModel model;

    ItemClickListener(CartListAdapter orderListAdapter, int position, RecyclerView.ViewHolder holder, AbandonedCartModel model)
    {
        super();
        this.adapter = orderListAdapter;
        this.position = position;
        this.holder = holder;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        // Tapping the already selected row skips the highlight change but still opens the cart.
        if(adapter.selectedPosition != position) {
            ((CartViewHolder) holder).cardLayout.setSelected(true);

            // Both the old and the new row are rebound so the old highlight clears. Rebinding runs
            // later on layout, so it already sees the selectedPosition set below.
            adapter.notifyItemChanged(adapter.selectedPosition);
            adapter.notifyItemChanged(position);
            adapter.selectedPosition = position;
        }

        int[] location = new int[2];
        (((CartViewHolder) holder).customerName).getLocationOnScreen(location);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        adapter.activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The correction is the screen height minus the anchor's height. For example, a height of
        // 1920 and an anchor of 1800 give 120, so a name at y 500 gives a start location of 380.
        int yCorr = displaymetrics.heightPixels - adapter.anchorView.getMeasuredHeight();
        adapter.openCart(position, location[1] - yCorr, model);
    }
}
