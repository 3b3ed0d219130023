/*
 * Holds the views of one order_history_item row, looked up once, so OrderHistoryAdapter can fill
 * them on each bind without searching the view tree again.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;

public class OrderHistoryViewHolder extends RecyclerView.ViewHolder {
	
	TextView commentTitle;
	TextView commentValue;
	TextView statusValue;
	TextView dateAddedValue;
	TextView notifyValue;
	RelativeLayout notifyView;
	RelativeLayout statusView;
	
	final OrderHistoryAdapter adapter;

    /**
     * Every id must exist in the inflated layout; a missing one leaves its field null, and the
     * adapter fails when it binds that field.
     */
    public OrderHistoryViewHolder(OrderHistoryAdapter adapter, View v) {
        super(v);
        
        this.adapter = adapter;
        // notifyView and statusView are the containers the adapter makes visible on every bind.
        this.notifyView = (RelativeLayout) v.findViewById(R.id.notify_view);
        this.statusView = (RelativeLayout) v.findViewById(R.id.status_view);        
        this.commentTitle = (TextView) v.findViewById(R.id.comment_title);
        this.commentValue = (TextView) v.findViewById(R.id.comment_value);
        this.statusValue = (TextView) v.findViewById(R.id.status_value);
        this.dateAddedValue = (TextView) v.findViewById(R.id.date_added_value);
        this.notifyValue = (TextView) v.findViewById(R.id.notify_value);
    }
}
