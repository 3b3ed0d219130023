/*
 * Close-button handler: it saves the status selection first, then finishes the OrdersStatuses
 * screen.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.view.View;

class OrdersStatusesCloseListener implements View.OnClickListener {
	final OrdersStatuses statuses;

	OrdersStatusesCloseListener(OrdersStatuses ordersStatuses) {
		statuses = ordersStatuses;
	}
	
	@Override
	public void onClick(View v) {
		statuses.saveStatuses();	
		statuses.finish();	
	}
}
