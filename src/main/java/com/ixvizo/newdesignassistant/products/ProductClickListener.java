/*
 * Handles a tap on a product row. It moves the adapter's selection to that row, measures how far
 * the row's name sits below the top of the list's parent view, and opens the product with that
 * offset.
 */
package com.ixvizo.newdesignassistant.products;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

class ProductClickListener implements View.OnClickListener {
    final ProductListAdapter adapter;
    final int position;
    final RecyclerView.ViewHolder holder;
    final ProductModel product;

    ProductClickListener(ProductListAdapter adapter, int position, RecyclerView.ViewHolder holder, ProductModel product) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        // Marks this row selected directly and redraws the previously selected row so it drops its
        // highlight.
        if (adapter.selectedPosition != position) {
            // Updating old as well as new positions
            ((ProductViewHolder) holder).cardItemLayout.setSelected(true);
            adapter.notifyItemChanged(adapter.selectedPosition);
            adapter.selectedPosition = position;
        }

        int[] coordinate = new int[2];

        ((ProductViewHolder) holder).productName.getLocationOnScreen(coordinate);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        adapter.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // offTop is the screen height minus the parent height, for example 1920 - 1700 = 220, so a
        // name at screen y 500 gives an offset of 280.
        int offTop = displayMetrics.heightPixels - adapter.parentView.getMeasuredHeight();

        adapter.openProduct(position, coordinate[1] - offTop, product);
    }
}
