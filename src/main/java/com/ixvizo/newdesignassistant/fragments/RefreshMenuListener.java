package com.ixvizo.newdesignassistant.fragments;

import android.view.MenuItem;

/**
 * Class RefreshMenuListener used as action listener when user click on refresh button in options menu.
 */
class RefreshMenuListener implements MenuItem.OnMenuItemClickListener {
	final MenuFragment fragment;

	RefreshMenuListener(MenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		fragment.onRefreshClick();
		// Returns false so the click is not consumed and normal menu handling still runs.
		return false;
	}
}
