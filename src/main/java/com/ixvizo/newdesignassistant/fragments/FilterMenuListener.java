package com.ixvizo.newdesignassistant.fragments;

import android.view.MenuItem;

/**
 * Class FilterMenuListener used as action listener when user click on filter button in options menu.
 */
class FilterMenuListener implements MenuItem.OnMenuItemClickListener {
	final MenuFragment fragment;

	FilterMenuListener(MenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		fragment.onFilterClick();
		// Returns false so the click is not consumed and normal menu handling still runs.
		return false;
	}
}
