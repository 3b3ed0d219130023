/*
 * Apply-button handler that asks the OrdersStatuses screen to load the order statuses again.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.view.View;

class OrdersStatusesApplyListener implements View.OnClickListener {
	final OrdersStatuses statuses;

	OrdersStatusesApplyListener(OrdersStatuses ordersStatuses) {
		statuses = ordersStatuses;
	}
	
	@Override
	public void onClick(View v) {
		statuses.loadOrderStatuses();	
	}
}
