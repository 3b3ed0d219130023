/*
 * Holds the checkbox of one status row, so reused rows skip findViewById.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.widget.CheckBox;

class StatusViewHolder {
	CheckBox checkBox;

	StatusViewHolder(OrderStatusAdapter orderStatusAdapter) {
	}
}
