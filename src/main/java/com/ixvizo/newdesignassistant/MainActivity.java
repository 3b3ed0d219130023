/*
 * Picks the main screen for the device and forwards launch extras to it. The tablet_pc integer
 * resource chooses the two-pane or one-pane activity. The optional list name, order id and
 * customer id are copied onto the new intent, and a positive connection id first becomes the
 * current store connection. The new screen is then started and this activity finishes.
 */
package com.ixvizo.newdesignassistant;

import android.content.Intent;
import android.os.Bundle;

import com.Arastta.MobileAssistant.R;
import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.Logger;

public class MainActivity extends PinCompatActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preload_layout);

		Intent intent = getIntent();

		Class<?> classIntent;
		// Only the value 1 picks the two-pane screen; any other value gives the one-pane screen.
		if (getResources().getInteger(R.integer.tablet_pc) == 1) {
			classIntent = TwoPaneActivity.class;
		} else {
			classIntent = OnePaneActivity.class;
		}

		Intent createdIntent = new Intent(this, classIntent);
		// With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target already in the task is reused
		// and the activities above it are finished, so repeated launches do not stack main
		// screens.
		createdIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		createdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (intent != null) {
			if (intent.hasExtra("open_list")) {
				String listAction = intent.getStringExtra("open_list");

				// The list name travels as the intent action; OnePaneActivity reads it with
				// getAction and compares it with names such as open_ordersFragment.
				createdIntent.setAction(listAction);
			}

			if (intent.hasExtra("open_connection_id")) {
				int openConnectionId = intent.getIntExtra("open_connection_id", 0);

				Logger.log("openConnectionId: " + openConnectionId);

				// Zero (also the default when the extra can't be read as an int) and negative ids
				// change nothing.
				if (openConnectionId > 0) {
					PreferenceController preferences = new PreferenceController(this);
					// This preference stays even if selectConnection finds no store for the id; a
					// later load then falls back to the default store.
					preferences.putInt("current_connection", openConnectionId);

					MainApp.getInstance().selectConnection(openConnectionId);
				}
			}

			if (intent.hasExtra("open_order_id")) {
				String openOrderId = intent.getStringExtra("open_order_id");

				// Ids arrive as strings but are forwarded as ints, because the receiving screen
				// reads them with getIntExtra and a default of 0.
				createdIntent.putExtra("open_order_id", AppUtils.parseInt(openOrderId));
			}

			if (intent.hasExtra("open_customer_id")) {
				String openCustomerId = intent.getStringExtra("open_customer_id");

				createdIntent.putExtra("open_customer_id", AppUtils.parseInt(openCustomerId));
			}
		}

		startActivity(createdIntent);
		finish();
	}
}
