/*
 * Singleton that prints or downloads an order's PDF. printOrder and downloadOrder store the order
 * id, context and activity in shared fields, then start an OrderPdfTask in mode 2 (print) or mode
 * 1 (download). That task checks server permission and then calls back into downloadOrderFile or
 * enqueueDownload. downloadOrderFile fetches the PDF into the app cache through Ion using the
 * shared progress dialog, and hands the file to DownloadCallback. printFile and openPrintDialog
 * pass a local file to the print framework or to PrintDialogActivity. Because the fields are
 * shared, a new request replaces the previous request's context, activity and dialog.
 */
package com.ixvizo.newdesignassistant.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintManager;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.PrintDialogActivity;
import com.ixvizo.newdesignassistant.PermissionChecker;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.RequestParams;

import java.io.File;

public class OrderPdfPrinter {
    int orderId;
    Context context;
    Activity activity;
    Future<File> downloadTask;
    ProgressDialog progressDialog;
    /**
     * Created lazily by the first getInstance call, and every caller then shares the same fields.
     */
    static OrderPdfPrinter instance = null;

    public OrderPdfPrinter() {
    }

    public static OrderPdfPrinter getInstance() {
        if (instance == null) {
            instance = new OrderPdfPrinter();
        }
        return instance;
    }

    public void printOrder(int orderId, Context context, Activity activity) {
        // An order id of 0 is treated as "no order": no dialog is shown and no task starts.
        if (orderId == 0) {
            return;
        }
        this.orderId = orderId;
        this.context = context;
        this.activity = activity;
        // Mode 2 makes the task call downloadOrderFile after the server permission check, fetching
        // the file into the cache.
        new OrderPdfTask(this, 2).execute();
    }

    public void downloadOrder(int orderId, Context context, Activity activity) {
        if (orderId == 0) {
            return;
        }
        this.orderId = orderId;
        this.context = context;
        this.activity = activity;
        PermissionChecker permissionChecker = new PermissionChecker(context);
        // Without write-storage permission only a toast is shown and no task starts.
        if (!permissionChecker.hasWriteStoragePermission()) {
            Toast.makeText(context, context.getText(R.string.no_permission_write_external_storage), Toast.LENGTH_LONG).show();
        } else {
            // Mode 1 makes the task call enqueueDownload once the server check passes.
            new OrderPdfTask(this, 1).execute();
        }
    }

    void downloadOrderFile(int orderId) {
        // While an uncancelled download exists, calling this again cancels it and returns instead
        // of starting a second one, so repeated calls toggle.
        if (downloadTask != null && !downloadTask.isCancelled()) {
            cancelDownload();
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.setParam("call_function", "get_order_pdf");
        requestParams.setParam("order_id", String.valueOf(orderId));
        ApiClient api = new ApiClient();
        api.setConfig(MainApp.getInstance().getCurrentConnection());
        requestParams = api.addCommonParams(requestParams);
        // For order 42 this gives "<order details title> #42.pdf", and DownloadCallback receives
        // the same name.
        String fileName = context.getResources().getString(R.string.title_order_details) + " #" + orderId + ".pdf";
        // The file goes to the app's cache directory, so this path needs no external-storage
        // permission.
        File downloadDirectory = new File(context.getCacheDir().getPath());
        File outputFile = new File(downloadDirectory, fileName);
        // The encoded request parameters are joined to the connection's base URL with "&".
        String url = MainApp.getInstance().getCurrentConnection().buildFullUrl() + "&" + requestParams.toString();
        // The download has a 60-second timeout and Ion drives the shared progress dialog. The
        // future is kept in downloadTask so a later call or cancelDownload can stop it.
        downloadTask = Ion.with(context)
                .load(url)
                .setTimeout(60 * 1000)
                .progressDialog(progressDialog)
                .progressHandler(new DownloadProgressListener(this))
                .write(outputFile)
                .setCallback(new DownloadCallback(this, outputFile, fileName));
    }

    /**
     * Assumes downloadTask and progressDialog are non-null. The only caller, downloadOrderFile,
     * checks downloadTask first.
     */
    void cancelDownload() {
        downloadTask.cancel();
        downloadTask = null;
        progressDialog.dismiss();
    }

    /**
     * Builds the same request as downloadOrderFile, but uses the orderId field instead of the
     * orderId argument.
     */
    final void enqueueDownload(int orderId, Context context, Activity activity) {
        RequestParams requestParams = new RequestParams();
        requestParams.setParam("call_function", "get_order_pdf");
        requestParams.setParam("order_id", String.valueOf(this.orderId));
        ApiClient api = new ApiClient();
        api.setConfig(MainApp.getInstance().getCurrentConnection());
        requestParams = api.addCommonParams(requestParams);
        String fileName = context.getResources().getString(R.string.title_order_details) + " #" + this.orderId + ".pdf";
        String url = MainApp.getInstance().getCurrentConnection().buildFullUrl() + "&" + requestParams.toString();
        Logger.log("url: " + url);
        DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(url));
        downloadRequest.setDescription(fileName);
        downloadRequest.setTitle(fileName);
        // The system DownloadManager saves the file under the public Downloads directory, makes it
        // visible to the media scanner, and keeps a notification after completion.
        downloadRequest.allowScanningByMediaScanner();
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once and the system service does the transfer, so no progress dialog
        // is used here.
        manager.enqueue(downloadRequest);
    }

    /**
     * PrintManager exists only from KitKat on, so callers must check the platform version before
     * calling this.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void printFile(String filePath, String fileName, Context context) {
        PdfPrintAdapter pda = new PdfPrintAdapter(this, filePath);
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // Passing null attributes lets the system print dialog pick the defaults.
        printManager.print(fileName, pda, null);
    }

    void openPrintDialog(String filePath, String fileName, Context context) {
        Intent printPdfIntent = new Intent(context, PrintDialogActivity.class);
        printPdfIntent.setDataAndType(Uri.fromFile(new File(filePath)), "application/pdf");
        printPdfIntent.putExtra("title", fileName);
        context.startActivity(printPdfIntent);

    }
}
