/*
 * Handler for the upgrade dialog's installation-instructions button. It records an analytics
 * event, then opens the help page, starting it from the activity of the UpgradeDialogRunnable that
 * built the dialog.
 */
package com.ixvizo.newdesignassistant;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.HitBuilders;

class InstructionsClickListener implements DialogInterface.OnClickListener {
    final UpgradeDialogRunnable dialogRunnable;
    InstructionsClickListener(UpgradeDialogRunnable runnable) {
        dialogRunnable = runnable;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Analytics failures are swallowed, so a missing or failing tracker never stops the page
        // from opening.
        try {
            MainApp.getInstance().getTracker()
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("Tap button")
                            .setAction("Installation instructions").build());
        } catch (Exception ignored) {
        }

        // Opens MainApp.installHelpUrl in whatever app handles ACTION_VIEW, started from the
        // dialog's activity (the given context may be the application's).
        Uri uri = Uri.parse(MainApp.installHelpUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        dialogRunnable.activity.startActivity(intent);
    }
}
