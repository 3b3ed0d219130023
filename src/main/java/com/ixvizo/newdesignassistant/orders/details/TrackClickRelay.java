/*
 * Routes a tap on a track row to the adapter's TrackingFragment, calling its showPopupMenu with
 * the view and position.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.view.View;

class TrackClickRelay implements ItemClickListener {
	final TrackListAdapter adapter;

	TrackClickRelay(TrackListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(View v, int position) {
		adapter.listener.showPopupMenu(v, position);
	}
}
