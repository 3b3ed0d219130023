/*
 * Dialog fragment that lists connection test results from the public results field through
 * ConnectionResultAdapter and can offer an installation-instructions button. Callers set results,
 * allowInstructions and testing before the dialog is created, because onCreateDialog reads them
 * only once.
 */
package com.ixvizo.newdesignassistant.connection;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.Arastta.MobileAssistant.R;

import java.util.List;

/**
 * Dialog showing Store connection test results.
 */
public class ConnectionTestDialog extends DialogFragment {
    public boolean allowInstructions = false;
    public boolean testing = false;

    public List<ContentValues> results;

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context captured here is used by onCreateDialog, which runs after onCreate.
        context = getContext();
    }

    /**
     * Create test result dialog.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView = View.inflate(context, R.layout.test_connection_result, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView).setTitle(context.getString(R.string.test_dialog_title));

        final ListView listView = (ListView) dialogView.findViewById(R.id.lvResult);
        ConnectionResultAdapter adapter = new ConnectionResultAdapter(this, context, R.layout.test_connection_result_item, results);
        listView.setAdapter(adapter);

        // The instructions button is added only when instructions are allowed and no test is in
        // progress.
        if (allowInstructions && !testing) {
            builder.setNegativeButton(R.string.view_installation_instructions_text,
                    new InstallationInstructionsClickListener(ConnectionTestDialog.this));
        }

        final AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }
}
