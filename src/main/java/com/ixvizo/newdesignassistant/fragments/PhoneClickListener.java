/*
 * Starts a phone call to a fixed number when the attached view is clicked, using the fragment's
 * context for the permission check, the warning toast and the call itself; BaseFragment attaches
 * one to each phone info item.
 */
package com.ixvizo.newdesignassistant.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.PermissionChecker;

/**
 * Class PhoneClickListener calls the given phone number on click.
 */
class PhoneClickListener implements View.OnClickListener {
	final BaseFragment fragment;
	final String phone;

	PhoneClickListener(BaseFragment fragment, String phone) {
		this.fragment = fragment;
		this.phone = phone;
	}

	@Override
	public void onClick(View view) {
		PermissionChecker pc = new PermissionChecker(fragment.context);

		// Without call permission only a toast appears and no call is attempted.
		if (!pc.hasCallPermission()) {
			Toast.makeText(fragment.context, fragment.getResources().getString(R.string.no_permission_call_phone), Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_CALL);
		// The number is appended to the tel: scheme unchanged.
		intent.setData(Uri.parse("tel:" + phone));
		fragment.context.startActivity(intent);
	}
}
