package com.ixvizo.newdesignassistant.fragments;

import android.view.View;

/**
 * Class ItemClickListener uses as listener used for list items onClick().
 * 
 */
public class ItemClickListener implements View.OnClickListener {
	/**
	 * Position of the list item; onClick does nothing unless a subclass overrides it.
	 */
	public int position;

	public ItemClickListener(int position) {
		this.position = position;
	}

	@Override
	public void onClick(View v) {
	}
}
