/*
 * Confirming the dialog wipes local state. It removes the PIN lock configuration, deletes the
 * local database file, makes connection 0 active, refreshes ParentActivity's fragments and then
 * calls clearData on a GcmHelper. An exception at any step silently skips the remaining steps, and
 * the PIN activity finishes either way.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.content.DialogInterface;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.ParentActivity;
import com.ixvizo.newdesignassistant.gcm.GcmHelper;

class ResetDataDialogListener implements DialogInterface.OnClickListener {

  final CustomPinActivity pinActivity;

  ResetDataDialogListener(final CustomPinActivity pinActivity) {
    this.pinActivity = pinActivity;
  }

  @Override
  public void onClick(final DialogInterface dialog, int id) {
    try {

      com.github.orangegangsters.lollipin.lib.managers.LockManager.getInstance().getAppLock().disableAndRemoveConfiguration();

      //Delete DB
      pinActivity.getApplicationContext().deleteDatabase("StoreAssistant.db");

      //Select first connection, as active
      MainApp.getInstance().selectConnection(0);
      ((ParentActivity) ParentActivity.activityContext).refreshFragmentsConnected();

      GcmHelper mGcmHelper = new GcmHelper(pinActivity.getApplicationContext());
      mGcmHelper.clearData();

    } catch (final Exception exc) {
      ;
    }
    pinActivity.finish();
  }

}
