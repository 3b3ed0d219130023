package com.ixvizo.newdesignassistant;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.Arastta.MobileAssistant.R;

/**
 * Builds and shows the version message dialog with an installation-instructions button.
 */
class UpgradeDialogRunnable implements Runnable {
    final PermissionManager manager;
    final Context context;
    final String message;
    final Activity activity;
    final boolean required;

    UpgradeDialogRunnable(PermissionManager manager, Context context,
                          String message, boolean required, Activity activity) {
        this.manager = manager;
        this.context = context;
        this.message = message;
        this.required = required;
        this.activity = activity;
    }

    @Override
    public void run() {

        // The themed wrapper applies R.style.myDialog to this dialog only.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                context,
                R.style.myDialog));

        builder.setTitle(context.getResources().getString(
                R.string.app_name));
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.view_installation_instructions_text,
                new InstructionsClickListener(this));

        if (required) {
        }

        final AlertDialog alert = builder.create();
        // The dismiss listener clears the dialog-shown flag so later messages can show again.
        alert.setOnDismissListener(new DialogDismissListener(this));
        // Checked again because this runs later on the UI thread, when the activity may already be
        // finishing; then no dialog will clear the dialog-shown flag, so it is cleared here.
        if (activity != null && !activity.isFinishing())
            alert.show();
        else
            MainApp.getInstance().setUpgradeDialogShown(false);
    }
}
