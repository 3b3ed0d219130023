/*
 * Writes a status checkbox's new checked state into the OrderStatus that OrderStatusAdapter stored
 * as the checkbox's tag, keeping the model in step with what the user ticked.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.view.View;
import android.widget.CheckBox;

class StatusCheckBoxListener implements View.OnClickListener {
	
	StatusCheckBoxListener(OrderStatusAdapter orderStatusAdapter) {
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v;
			OrderStatus os = (OrderStatus) cb.getTag();
			os.setChecked(cb.isChecked());	
		}
	};
