/*
 * Array adapter for the order-status list, where each row is a checkbox bound to one OrderStatus.
 * Rows are inflated once and reused through a StatusViewHolder kept as the view's tag. Each
 * checkbox carries its OrderStatus as its own tag, so StatusCheckBoxListener can write the checked
 * state back.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.Arastta.MobileAssistant.R;

import java.util.ArrayList;

class OrderStatusAdapter extends ArrayAdapter<OrderStatus> {
	/**
	 * Filled in the constructor with the same OrderStatus objects as the list passed in, so check
	 * changes reach the caller's items. getView reads rows from this list by position.
	 */
	private ArrayList<OrderStatus> items = new ArrayList<OrderStatus>();

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatusViewHolder holder = null;
		if ( convertView == null ) {
			LayoutInflater layoutInflater = (LayoutInflater) statuses.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			convertView = layoutInflater.inflate(R.layout.status_info, null);
			holder = new StatusViewHolder(this);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
			holder.checkBox.setOnClickListener( new StatusCheckBoxListener(this) );
		} else {
			holder = (StatusViewHolder) convertView.getTag();
		}
		OrderStatus os = items.get(position);
		holder.checkBox.setText(os.getName());
		holder.checkBox.setChecked(os.isChecked());
		holder.checkBox.setTag(os);
		
		return convertView;
	}
	
	final OrdersStatuses statuses;

	public OrderStatusAdapter(OrdersStatuses ordersStatuses, Context context, int textViewResourceId, ArrayList<OrderStatus> objects) {
		super(context, textViewResourceId, objects);
		statuses = ordersStatuses;
    items.addAll(objects);
	}
}
