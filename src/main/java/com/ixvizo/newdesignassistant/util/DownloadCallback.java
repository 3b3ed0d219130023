/*
 * Finishes an order PDF download. It resets the owner's download state first, then either shows
 * the error message in a toast or hands the file's path and name to the owner's printing. Printing
 * goes through printFile on KitKat and newer, and through openPrintDialog before it. The owner,
 * file and name are fixed at construction, and the owner's context supplies the toasts.
 */
package com.ixvizo.newdesignassistant.util;

import android.os.Build;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;

import com.koushikdutta.async.future.FutureCallback;

import java.io.File;

/**
 * Runs when Ion finishes writing the order PDF. On success, the file is sent to printing by API
 * level.
 */
class DownloadCallback implements FutureCallback<File> {
    /**
     * The output file the download writes to; its path, not the file Ion passes back, is what gets
     * printed.
     */
    final File file;
    final String fileName;
    /**
     * Supplies the context, the download reset and both print routes used below.
     */
    final OrderPdfPrinter owner;

    DownloadCallback(OrderPdfPrinter owner, File file, String fileName) {
        this.owner = owner;
        this.file = file;
        this.fileName = fileName;
    }

    @Override
    public void onCompleted(Exception e, File file) {
        // Clears downloadTask and closes the dialog on both outcomes, so the next
        // downloadOrderFile starts fresh instead of cancelling.
        owner.cancelDownload();

        if (e != null) {
            Toast.makeText(owner.context, owner.context.getString(R.string.some_error_occured) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(owner.context, "File upload complete", Toast.LENGTH_LONG).show();
            // Uses the output file given at construction, not the callback argument.
            String filePath = this.file.getPath();
            // KitKat is API 19, so devices from 19 up take printFile and older ones take
            // openPrintDialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                owner.printFile(filePath, fileName, owner.context);
            } else {
                owner.openPrintDialog(filePath, fileName, owner.context);
            }
        }
    }
}
