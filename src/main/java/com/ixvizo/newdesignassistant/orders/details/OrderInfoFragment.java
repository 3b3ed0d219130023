/*
 * Shows an order's general details as up to four cards: customer contact,
 * discounts/shipping/coupons totals, billing address and shipping address. OrderInfoParser turns
 * the order JSON into rows for each group. showInfo adds a card for each non-empty group to
 * mainLayout, in that fixed order, and titles the customer card with the customer number when
 * there is one. When every group is empty, the empty view is shown instead.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.InfoItem;
import com.ixvizo.newdesignassistant.fragments.DefaultActionFragment;
import com.ixvizo.newdesignassistant.orders.OrderInfoParser;
import com.ixvizo.newdesignassistant.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoFragment extends DefaultActionFragment {
	
	View rootView;
	LinearLayout mainLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.info_tab_fragment, container, false);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
		
		emptyText = (TextView) rootView.findViewById(R.id.empty_view);
		
		return rootView;
	}
	
	@Override
	public void notifyAction(Object result) {
		showInfo((JSONObject)result);
	}

	/**
	 * Does nothing until onCreateView has set mainLayout.
	 */
	public void clearViews() {
		if(mainLayout != null)
			mainLayout.removeAllViews();
	}
	
	private void showInfo(JSONObject json) {
		
		// Clearing first makes each result replace the earlier cards instead of adding to them,
		// and the empty case ends with no cards.
		mainLayout.removeAllViews();
				
		OrderInfoParser parser = new OrderInfoParser(context);
				
		ArrayList<InfoItem> contact_rows = parser.buildContactRows(json);
		ArrayList<InfoItem> total_rows = parser.buildTotalRows(json);
		ArrayList<InfoItem> billing_rows = parser.buildBillingRows(json);
		ArrayList<InfoItem> delivery_rows = parser.buildDeliveryRows(json);
				
		if(contact_rows.isEmpty() && total_rows.isEmpty() && billing_rows.isEmpty() && delivery_rows.isEmpty()) {
			this.setEmptyVisible(true);
		}
		else {
			this.setEmptyVisible(false);
			emptyText.setVisibility(View.GONE);
	        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        // setMargins takes pixels, so these gaps do not scale with screen density.
	        final int padLeft = 4, padTop = 4, padRight = 4, padBottom = 6;
	        params.setMargins(padLeft, padTop, padRight, padBottom);
	        
			if(contact_rows.size() > 0) {
				
				String customer_title = getResources().getString(R.string.str_customer);
				
				try {
					JSONObject order_info = json.getJSONObject("order_info");								
					if(order_info.has("id_customer")) {								
						// Only a positive parsed id is appended; for an id_customer of "42" the
						// title becomes the customer string followed by " #42".
						int customer_id = AppUtils.parseInt(order_info.getString("id_customer"));
						if(customer_id > 0)
							customer_title += " #" + customer_id;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				View v = createInfoCard(contact_rows, customer_title, R.drawable.ic_menu_customers, null);
				// Every card uses the same params, so all of them get the same margins.
				mainLayout.addView(v, params);
			}
			
			if(total_rows.size() > 0) {
				String title = getResources().getString(R.string.str_discounts_shipping_coupons);
				View v = createInfoCard(total_rows, title, R.drawable.ic_discount);
				mainLayout.addView(v, params);
			}
			
			if(billing_rows.size() > 0) {
				String title = getResources().getString(R.string.str_billing_address);
				View v = createInfoCard(billing_rows, title, R.drawable.ic_billing);
				mainLayout.addView(v, params);
			}
			
			if(delivery_rows.size() > 0) {
				String title = getResources().getString(R.string.str_shipping_address);
				View v = createInfoCard(delivery_rows, title, R.drawable.ic_shipping);
				mainLayout.addView(v, params);
			}
		}
	}
}
