/*
 * Shows the admin comment history of one order. notifyAction takes the order JSON, and
 * showComments reads order_info.admin_comments and hands that array to an OrderHistoryAdapter in
 * the layout's RecyclerView, switching the empty view on when there is nothing to show. It
 * inflates the same layout as OrderItemsFragment, which supplies recycler_view and empty_view.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.fragments.DefaultActionFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCommentsFragment extends DefaultActionFragment {
	
	ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.items_tab_fragment, container, false);
		emptyText = (TextView) rootView.findViewById(R.id.empty_view);
				
		return rootView;
	}

	@Override
	public void notifyAction(Object result) {
		// The result must be a JSONObject; any other type fails here with a ClassCastException.
		showComments((JSONObject)result);
	}
	
	public void clearViews() {
		if(listView != null)
			listView.removeAllViews();
	}

	private void showComments(JSONObject result) {
		
		JSONObject order_info = null;
		
		try {
			// A missing or non-object order_info throws, is logged and leaves order_info null,
			// which shows the empty view.
			order_info = result.getJSONObject("order_info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (order_info == null) {
			this.setEmptyVisible(true);
			return;
		} else {
			this.setEmptyVisible(false);
		}
				
		JSONArray admin_comments = null;
		
		// A missing key leaves admin_comments null without an exception; a value that is present
		// but not an array is logged and treated the same way.
		if (order_info.has("admin_comments")) {
			try {
				admin_comments = order_info.getJSONArray("admin_comments");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
			
		// Each result gets a fresh layout manager, which replaces the one the previous call
		// installed.
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
				
		// With a missing or empty array the earlier adapter is removed, so no earlier order's
		// comments stay shown.
		if (admin_comments != null && admin_comments.length() > 0) {
			this.setEmptyVisible(false);
			
			OrderHistoryAdapter orderHistoryAdapter = new OrderHistoryAdapter(context, admin_comments);
			recyclerView.setAdapter(orderHistoryAdapter);			
		} else {
			recyclerView.setAdapter(null);
			this.setEmptyVisible(true);
		}	
	}
	
}
