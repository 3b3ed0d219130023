/*
 * Handles a tap on an order row's status button by building a new OrderStatusManager from the
 * adapter's context and activity and the bound order, then calling checkStatuses.
 */
package com.ixvizo.newdesignassistant.orders;

import android.support.annotation.NonNull;
import android.view.View;

class OrderActionClickListener implements View.OnClickListener {
    @NonNull
    final OrderModel order;
    @NonNull
    final OrdersAdapter adapter;

    OrderActionClickListener(@NonNull OrdersAdapter ordersAdapter, @NonNull OrderModel oModel) {
        adapter = ordersAdapter;
        order = oModel;
    }

    @Override
    public void onClick(View view) {
        new OrderStatusManager(adapter.context, adapter.activity, order).checkStatuses();
    }
}
