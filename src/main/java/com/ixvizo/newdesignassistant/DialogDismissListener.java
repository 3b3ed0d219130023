/*
 * Dismiss handler set on each dialog that UpgradeDialogRunnable builds. Every dismissal, whether
 * by button or back press, ends in the same flag reset.
 */
package com.ixvizo.newdesignassistant;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final UpgradeDialogRunnable dialogRunnable;
    DialogDismissListener(UpgradeDialogRunnable runnable) {
        dialogRunnable = runnable;
    }
    public void onDismiss(DialogInterface dialog) {
        // Releases the one-at-a-time guard that PermissionManager.showPermissionRequest set.
        MainApp.getInstance()
                .setUpgradeDialogShown(false);
    }
}
