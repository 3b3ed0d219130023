/*
 * Callback contract that hands a tapped row's view and adapter position to its handler.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.view.View;

public interface ItemClickListener {
	void onItemClick(View v, int position);
}
