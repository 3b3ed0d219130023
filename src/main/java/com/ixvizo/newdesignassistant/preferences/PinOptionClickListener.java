/*
 * Handles taps on the PIN settings list by opening CustomPinActivity with a "type" extra and a
 * distinct request code, so the result can be told apart when it returns to PinConfigActivity.
 * Before launching it sets the app lock's show-forgot flag, which is turned off only when no
 * passcode has been set yet.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class PinOptionClickListener implements AdapterView.OnItemClickListener {

  final PinConfigActivity activity;

  PinOptionClickListener(final PinConfigActivity activity) {

    this.activity = activity;

  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

    // The intent is built on every tap but is started only for positions 0 and 1.
    final Intent intent = new Intent(activity.context, CustomPinActivity.class);

    // Position 0 without a passcode: type 0, request 1122. Position 0 with one: type 2, request
    // 2233. Position 1: type 1, request 3344. Other positions do nothing.
    if (0 == position && !activity.lockManager.getAppLock().isPasscodeSet()) {

      activity.lockManager.getAppLock().setShouldShowForgot(false);

      intent.putExtra("type", 0);

      activity.startActivityForResult(intent, 1122);
    } else if (0 == position && activity.lockManager.getAppLock().isPasscodeSet()) {

      activity.lockManager.getAppLock().setShouldShowForgot(true);

      intent.putExtra("type", 2);

      activity.startActivityForResult(intent, 2233);
    } else if (1 == position) {

      activity.lockManager.getAppLock().setShouldShowForgot(true);

      intent.putExtra("type", 1);

      activity.startActivityForResult(intent, 3344);
    }

  }

}
