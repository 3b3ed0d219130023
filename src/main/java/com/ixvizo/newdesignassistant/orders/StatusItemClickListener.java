/*
 * Opens status selection when the status row is tapped. Each click creates a new
 * OrderStatusManager from the page's context, activity and current order and calls checkStatuses;
 * the order is read at click time.
 */
package com.ixvizo.newdesignassistant.orders;

import android.view.View;

import org.json.JSONObject;

class StatusItemClickListener implements View.OnClickListener {
    final OrderDetailsFragment owner;
    final JSONObject orderData;

    StatusItemClickListener(OrderDetailsFragment owner, JSONObject orderData) {
        this.owner = owner;
        this.orderData = orderData;
    }

    @Override
    public void onClick(View view) {
        new OrderStatusManager(owner.context, owner.activity, owner.order).checkStatuses();
    }
}
