/*
 * Turns each Ion progress report into a 0 to 100 value on the owner's progress dialog. Every
 * report also switches the dialog to a determinate bar.
 */
package com.ixvizo.newdesignassistant.util;

import com.koushikdutta.ion.ProgressCallback;

/**
 * Feeds Ion download progress into the owner's dialog as a percentage.
 */
class DownloadProgressListener implements ProgressCallback {
    final OrderPdfPrinter owner;

    DownloadProgressListener(OrderPdfPrinter owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(long downloaded, long total) {
        // Percentage of the file downloaded; 0 while the total size is unknown
        int progres = total > 0 ? (int) ((downloaded * 100) / total) : 0;
        // 512 of 2048 bytes shows 25. Nothing is updated when no dialog is attached.
        if (owner.progressDialog != null) {
            // Repeated on every report, so a dialog started as indeterminate becomes a bar once
            // sizes arrive.
            owner.progressDialog.setIndeterminate(false);
            owner.progressDialog.setMax(100);
            owner.progressDialog.setProgress(progres);
        }
    }
}
