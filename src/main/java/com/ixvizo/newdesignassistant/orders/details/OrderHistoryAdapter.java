/*
 * Binds each entry of an order's history array to an order_history_item row. Status, date and
 * comment text go through AppUtils.htmlToSpanned, the status can take a per-status color, and the
 * notify flag becomes a yes or no string.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryViewHolder> {

	Context context;
	JSONArray history;
	
	public OrderHistoryAdapter(Context context, JSONArray history) {	
		this.context = context;
		this.history = history;
	}											

	@Override
	public OrderHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_item, parent, false);
	    return new OrderHistoryViewHolder(this, v);
	}

	@Override
	public void onBindViewHolder(OrderHistoryViewHolder holder, int position) {
		// Entries that are not JSON objects give null and are skipped without binding.
		JSONObject order = history.optJSONObject(position);
		
		if (order != null) {
			
			Resources resources = context.getResources();
			
			try {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.notifyView.setVisibility(View.VISIBLE);
				
				if(order.has("status")) {
					holder.statusValue.setText(AppUtils.htmlToSpanned(order.getString("status")));
					if(order.has("order_status_id")) {
						// The lookup defaults to 0, which means no custom color, and the text
						// color is then left unchanged.
						int status_color = CommonSettings.getCustomColor(order.getString("order_status_id"), 0);
						if(status_color != 0)
							holder.statusValue.setTextColor(status_color);
					}
				}
				
				if(order.has("date_added")) {
					holder.dateAddedValue.setText(AppUtils.htmlToSpanned(order.getString("date_added")));
				}
				
				if(order.has("notify")) {
					// Only 1 maps to yes; every other integer, including 0, shows no.
					holder.notifyValue.setText(order.getInt("notify") == 1 ? resources.getString(R.string.str_yes) : resources.getString(R.string.str_no));
				}
				
				if(order.has("comment")) {
					holder.commentValue.setText(AppUtils.htmlToSpanned(order.getString("comment")));
				}
									
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getItemCount() {
		// There is one row per array element, including elements that are not objects.
		return history.length();
	}

}
