/*
 * PIN entry screen built on the lollipin AppLockActivity. It ignores failed attempts and keeps the
 * library's PIN length. On success it reads a "type" extra, defaulting to 4, and turns the app
 * lock on for types 4 and 3. The forgot-PIN dialog is replaced with a custom one whose buttons are
 * handled by separate listener classes.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.ixvizo.newdesignassistant.util.Logger;

public class CustomPinActivity extends AppLockActivity {

	  @Override
	  public void onPinFailure(int attempts) {

	  }

	  @Override
	  public void onPinSuccess(int type) {
		
		// Example: with no extras, t stays 4 and the lock is enabled. An extra type of 2 logs the
		// value and changes nothing.
		int t = 4;
	    if (getIntent().getExtras() != null) {
	    	t = getIntent().getExtras().getInt("type", t);
	    }
	    Logger.log("onPinSuccess: " + t);
	    
	    if (t == 4 || t == 3) {
		    LockManager.getInstance().getAppLock().enable();
	    }
	  }

	  @Override
	  public int getPinLength() {
		  return super.getPinLength();
	  }

	  @Override
	  public void showForgotDialog() {
	    TextView message = new TextView(this);
	    SpannableString s = new SpannableString(getText(R.string.forgot_pincode_dialog_message));
	    message.setText(s);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getResources().getString(R.string.forgot_pincode_dialog_title));
	  	// The message view gets 35 pixels of padding on each side inside the dialog.
	  	builder.setView(message, 35, 35, 35, 35);
	  	// The positive button goes to ResetDataDialogListener and the negative to
	  	// NoOpDialogClickListener, each given this activity.
	  	builder.setPositiveButton(getResources().getString(R.string.positive_button), new ResetDataDialogListener(this));
	  	builder.setNegativeButton(getResources().getString(R.string.negative_button), new NoOpDialogClickListener(this));
	  	builder.setCancelable(true);
	  	builder.show();
	  }
}
