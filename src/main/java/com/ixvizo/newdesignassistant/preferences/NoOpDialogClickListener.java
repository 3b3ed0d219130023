/*
 * A dialog button handler whose click does nothing, so pressing the button only closes the dialog
 * through the platform's usual button dismissal.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

  final CustomPinActivity pinActivity;

  NoOpDialogClickListener(final CustomPinActivity pinActivity) {
    this.pinActivity = pinActivity;
  }

  @Override
  public void onClick(final DialogInterface dialog, int id) {
    //nop
  }

}
