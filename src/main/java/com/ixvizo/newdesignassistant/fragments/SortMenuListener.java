package com.ixvizo.newdesignassistant.fragments;

import android.view.MenuItem;

/**
 * Class SortMenuListener used as action listener when user click on sort button in options menu.
 */
class SortMenuListener implements MenuItem.OnMenuItemClickListener {
	final MenuFragment fragment;
	
	SortMenuListener(MenuFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		fragment.onSortClick();
		// Returns false so the click is not consumed and normal menu handling still runs.
		return false;
	}
}
