/*
 * Has no screen of its own. On create it records a screen view, then offers a chooser of email
 * apps with the contact address and a feedback subject filled in, and closes itself. If starting
 * the chooser throws, it shows an error toast instead.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.google.android.gms.analytics.HitBuilders;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.util.Logger;

public class FeedbackActivity extends Activity {

	private static final String CONTACT_EMAIL = "contact@vendor.example";
	static final String GA_MY_NAME = "Feedback Screen";
	
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;		
		
        Logger.log("FeedbackActivity - onCreate");
		// Get tracker.
		try {
			MainApp.getInstance().getTracker().setScreenName(GA_MY_NAME);
		    MainApp.getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) { }

		// Example: if app_name is "Shop" and str_feedback is "Feedback", the subject is "[Shop]
		// Feedback".
		String subject = "[" + getString(R.string.app_name) + "] " + getString(R.string.str_feedback);
		// Start Email application with default values
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to apps that handle email messages.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{CONTACT_EMAIL});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			startActivity(Intent.createChooser(emailIntent, getString(R.string.str_send_mail)));
			// finish runs only after the chooser starts. If startActivity throws, the toast shows
			// and the activity stays open.
			finish();
		} catch (Exception e) {
			Toast.makeText(context, getString(R.string.str_send_mail_error), Toast.LENGTH_SHORT).show();
		}

	}
}
