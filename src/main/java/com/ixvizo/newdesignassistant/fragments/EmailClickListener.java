/*
 * Click listener bound to one address when it is created; each tap builds a mailto URI from that
 * address and starts the send action through the fragment's context.
 */
package com.ixvizo.newdesignassistant.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Class EmailClickListener opens a new e-mail to the given address on click.
 */
class EmailClickListener implements View.OnClickListener {
	final BaseFragment fragment;
	final String email;

	EmailClickListener(BaseFragment fragment, String email) {
		this.fragment = fragment;
		this.email = email;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		fragment.context.startActivity(intent);
	}
}
