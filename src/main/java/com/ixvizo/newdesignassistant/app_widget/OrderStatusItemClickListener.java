/*
 * Toggles the checked flag of the OrderStatus at the tapped position, taking the item from the
 * list's adapter.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.view.View;
import android.widget.AdapterView;

class OrderStatusItemClickListener implements AdapterView.OnItemClickListener {

	OrderStatusItemClickListener(OrdersStatuses ordersStatuses) {
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		OrderStatus os = (OrderStatus) parent.getItemAtPosition(position);
		os.setChecked(!os.isChecked());
	}
}
