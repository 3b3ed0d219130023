/*
 * Handles a tap on an order row by making it the adapter's selected row and refreshing the old and
 * new rows. It then works out a vertical start offset from the customer name's on-screen position
 * and passes it to the adapter's openOrderDetails.
 */
package com.ixvizo.newdesignassistant.orders;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

class OrderItemClickListener implements View.OnClickListener {
    final int position;
    @NonNull
    final OrdersAdapter adapter;
    @NonNull
    final RecyclerView.ViewHolder holder;
    @NonNull
    final OrderModel order;

    OrderItemClickListener(@NonNull OrdersAdapter ordersAdapter, int pos, @NonNull RecyclerView.ViewHolder genericHolder, @NonNull OrderModel oModel) {
        adapter = ordersAdapter;
        position = pos;
        holder = genericHolder;
        order = oModel;
    }

    @Override
    public void onClick(View v) {
        // Clearing the pending id stops onBindViewHolder from moving the selection back to a
        // pending order when rows rebind.
        adapter.pendingOrderId = 0;
        if (adapter.selectedPosition != position) {
            ((OrderViewHolder) holder).cardLayout.setSelected(true);
            // The old selectedPosition is refreshed before it is replaced, so that row rebinds
            // without the selected state.
            adapter.notifyItemChanged(adapter.selectedPosition);
            adapter.notifyItemChanged(position);
            adapter.selectedPosition = position;
        }

        int[] startingLocation = new int[2];
        ((OrderViewHolder) holder).customerNameView.getLocationOnScreen(startingLocation);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        adapter.activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;

        int screenBottom = height - adapter.anchorView.getMeasuredHeight();

        // Example: a name at y=1500, screen height 1920 and anchor height 120 give screenBottom
        // 1800 and startLocation -300.
        int startLocation = (startingLocation[1] - screenBottom);

        adapter.openOrderDetails(position, startLocation, order);
    }
}
