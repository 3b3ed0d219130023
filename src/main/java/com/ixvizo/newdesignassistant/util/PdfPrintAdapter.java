/*
 * Feeds an already-downloaded PDF file to the Android print framework without changing it.
 * onLayout honours cancellation, then describes the file as a single document and reports that the
 * layout changed, which leads the framework to request onWrite. onWrite copies the file's bytes
 * into the descriptor supplied by the framework and reports that all pages were written.
 */
package com.ixvizo.newdesignassistant.util;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class PdfPrintAdapter extends PrintDocumentAdapter {
    final OrderPdfPrinter owner;
    final String path;


    PdfPrintAdapter(OrderPdfPrinter owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback layoutResultCallback,
                         Bundle bundle) {
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
        } else {
            // The file path is used as the document name. No page count is set, so the framework
            // treats the count as unknown.
            PrintDocumentInfo pdf = new PrintDocumentInfo.Builder(path)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
            // Passing true tells the framework the content changed, so it requests a write.
            layoutResultCallback.onLayoutFinished(pdf, true);
        }
    }

    @Override
    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor parcelFileDescriptor,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback writeResultCallback) {
        InputStream input = null;
        OutputStream output = null;

        try {
            input = new FileInputStream(path);
            output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

            byte[] buf = new byte[1024];
            int bytesRead;

            // Copies the file in 1 KB chunks until read returns -1 at end of file.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }

            // The requested page ranges are ignored: the whole file is always written and reported
            // as ALL_PAGES.
            writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException e) {
            writeResultCallback.onWriteFailed(e.getMessage());
        } catch (Exception e) {
            // Any other failure is reported to the framework with its message instead of being
            // thrown.
            writeResultCallback.onWriteFailed(e.getMessage());
        } finally {
            // Each stream that was opened is closed. A failure while closing is only printed and
            // does not change the result already reported.
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
