/*
 * Screen for setting, changing or removing the app PIN through the lollipin LockManager. It lists
 * the options that fit the current passcode state, and item clicks are handled by
 * PinOptionClickListener. Results come back to onActivityResult under request codes 1122, 3344 and
 * 2233, where the lock is enabled or disabled and the list is rebuilt.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.android.gms.analytics.HitBuilders;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PinConfigActivity extends PinCompatActivity {
	Context context;
	ListView optionsList;
	LockManager lockManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    context = this;
		// Get tracker.
		try {
			MainApp.getInstance().getTracker().setScreenName("PinConfigActivity Screen");
		    MainApp.getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) { }
    	
		// The action bar can be absent, so setup only happens when it exists.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		  actionBar.setDisplayHomeAsUpEnabled(true);
		  actionBar.setHomeButtonEnabled(true);
		  actionBar.setTitle(getResources().getString(R.string.lock_app_by_pin));
		}

		// Set language
	    CommonSettings.getInstance().applyLanguage();
		    
		// Create new view
		setContentView(R.layout.pref_pincode_config);
	    
		// Lock manager
		lockManager = LockManager.getInstance();
		// The logo is set on the shared app lock before any PIN screen is opened from this
		// activity.
		lockManager.getAppLock().setLogoId(R.drawable.lock_icon);
		
		optionsList = (ListView) findViewById(android.R.id.list);
		
		// 0 is never 3344, so the first list depends only on whether a passcode is set.
		refreshOptions(0);
		optionsList.setOnItemClickListener(new PinOptionClickListener(this));
	}
	
	/**
	 * Shows change and remove entries when a passcode is set, and only the enable entry otherwise.
	 * A refreshId of 3344 forces the enable entry even if isPasscodeSet still reports true. Each
	 * call builds and sets a new adapter.
	 */
	private void refreshOptions(int refreshId) {
		List<String> pinOptions = new ArrayList<String>();
		
		Logger.log("isPasscodeSet: " + lockManager.getAppLock().isPasscodeSet());
		
		if (lockManager.getAppLock().isPasscodeSet() && (refreshId != 3344)) {
			pinOptions.add(getResources().getString(R.string.change_pincode));
			pinOptions.add(getResources().getString(R.string.remove_pincode));
		} else {
			pinOptions.add(getResources().getString(R.string.enable_pincode));
		}
		PinOptionsAdapter adapter = new PinOptionsAdapter(this, this, R.layout.preference_item, pinOptions);
		optionsList.setAdapter(adapter);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored and leave the lock and the list unchanged.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case 1122:
				lockManager.getAppLock().enable();
				// Rebuilt with 1122, so the list shows change and remove if a passcode is now set.
				refreshOptions(requestCode);
				Toast.makeText(context, getResources().getString(R.string.pincode_enabled), Toast.LENGTH_LONG).show();
				break;
			case 3344:
				lockManager.getAppLock().disable();
				// The lock is disabled before the passcode is cleared, and the list is rebuilt
				// with 3344 so it shows only the enable entry.
				lockManager.getAppLock().setPasscode(null);
				refreshOptions(requestCode);
				Toast.makeText(context, getResources().getString(R.string.pincode_removed), Toast.LENGTH_LONG).show();
				break;
			case 2233:
				// Changing the PIN does not change which options apply, so only a toast is shown.
				Toast.makeText(context, getResources().getString(R.string.pincode_changed), Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // The home button closes the screen, then still falls through to the superclass
	            // handler.
	            finish();
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
