/*
 * Cancels the order PDF task, allowing it to be interrupted, when the user cancels the progress
 * dialog showing that task's progress.
 */
package com.ixvizo.newdesignassistant.util;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final OrderPdfTask task;
    final OrderPdfPrinter owner;

    DialogCancelListener(OrderPdfTask task, OrderPdfPrinter owner) {
        this.task = task;
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        task.cancel(true);
    }
}
