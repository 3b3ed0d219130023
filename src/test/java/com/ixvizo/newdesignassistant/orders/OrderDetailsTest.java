/*
 * Exercises the order details screen opened from the orders list, using helpers from
 * OrdersTestBase to open orders, pick tabs and read text. It covers the header, the info, items
 * and history tabs, recreation, paging of products and status changes from the dialog or a swiped
 * row, including a failed request. It also checks printing, downloading, calling and mailing the
 * customer. @Config installs PrintShadow so the print call only records its PrintDocumentAdapter,
 * and the print tests drive onWrite themselves.
 */
package com.ixvizo.newdesignassistant.orders;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.Arastta.MobileAssistant.R;
import com.daimajia.swipe.SwipeLayout;
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.orders.details.OrderInfoFragment;
import com.ixvizo.newdesignassistant.orders.details.OrderItemsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import static com.ixvizo.newdesignassistant.TestStore.choosePeriod;
import static com.ixvizo.newdesignassistant.TestStore.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderDetailsTest.PrintShadow.class)
public class OrderDetailsTest extends OrdersTestBase {

    @Test
    public void detailsShowInfoItemsAndHistory() throws Exception {
        openOrders();
        choosePeriod(main, 10);
        OrderDetailsActivity details = openDetails("4");
        View page = page(details).rootView;
        assertEquals("1004 (4)", text(page, R.id.title_id));
        assertEquals("John Smith", text(page, R.id.customer_name));

        // Tab 1 is the info tab, tab 0 the items tab and tab 2 the history tab, as the following
        // lines use them.
        String info = texts(tab(details, 1).getView());
        for (String shown : new String[]{"+1 217 555 0101", "john.smith@example.com", "Gift wrap, please.",
                "12 Oak Street", "400 Main Avenue", "Credit Card", "USPS Priority", "Discount"}) {
            // The failure message includes the whole info text so a missing value can be seen at
            // once.
            assertTrue(shown + " in\n" + info, info.contains(shown));
        }
        assertEquals(2, ((RecyclerView) tab(details, 0).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        String history = texts(laidOut(tab(details, 2).getView().findViewById(R.id.recycler_view)));
        assertTrue(history, history.contains("Your parcel is on its way."));
    }

    @Test
    public void rotatedDetailsShowTheOrderOnce() throws Exception {
        openOrders();
        OrderDetailsActivity details = openDetails("7");
        details.recreate();
        TestStore.settle();
        OrderDetailsActivity again = OrderDetailsActivity.getInstance();
        // Exactly one child after recreate, so the recreated screen must not add a second page on
        // top of the restored one.
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.main_layout)).getChildCount());
        assertEquals("1007 (7)", text(page(again).rootView, R.id.title_id));
    }

    @Test
    public void productsTabLoadsTheNextPageOnScroll() throws Exception {
        // The true argument opens the big store, where order 130 has more products than one page
        // of 25 holds.
        openOrders(true);
        choosePeriod(main, 10);
        OrderDetailsActivity details = openDetails("130");
        OrderItemsFragment products = tab(details, 0);
        RecyclerView list = products.getView().findViewById(R.id.recycler_view);
        assertEquals(25, list.getAdapter().getItemCount());
        TestStore.scrollToEnd(list);
        assertEquals(30, list.getAdapter().getItemCount());
    }

    @Test
    public void changeStatusWithCommentAndNotify() throws Exception {
        openOrders();
        OrderDetailsActivity details = openDetails("7");
        // the header's status row opens the dialog
        clickRow(page(details).rootView, "Pending");
        TestStore.settle();
        String comment = "Sent: 2 boxes + 100% tape & wrap";
        // Spinner position 2 must send status "3", which the screen shows as Shipped.
        applyStatus(2, true, comment);

        assertEquals("3", TestStore.connector.orderStatus("7"));
        List<String> comments = TestStore.connector.orderComments("7");
        // The comment holds '+', '%' and '&', characters with meaning in URL-encoded form data,
        // and must reach the store unchanged.
        assertEquals(comment, comments.get(comments.size() - 1));
        assertNotNull(viewWithText(page(details).rootView, "Shipped"));
        // the history tab shows the new entry, notified
        String history = texts(laidOut(tab(details, 2).getView().findViewById(R.id.recycler_view)));
        // The entry is read as the notified flag, a label and the comment on consecutive lines.
        assertTrue(history, history.contains("Yes\nComment\n" + comment));
        // The row in the orders list must change too, not only the details page.
        assertEquals("Shipped", text(row("7"), R.id.ord_status));
    }

    @Test
    public void swipedRowChangesTheStatus() throws Exception {
        openOrders();
        View row = row("8");
        ((SwipeLayout) row.findViewById(R.id.swipe)).open(false);
        row.findViewById(R.id.change_status).performClick();
        TestStore.settle();
        // Position 4 must send status "7", shown as Canceled.
        applyStatus(4, false, "");

        assertEquals("7", TestStore.connector.orderStatus("8"));
        assertEquals("Canceled", text(row("8"), R.id.ord_status));
    }

    @Test
    public void failedStatusChangeKeepsTheRowStatus() throws Exception {
        openOrders();
        row("8").findViewById(R.id.change_status).performClick();
        TestStore.settle();
        // The connector stops after the dialog is open and before Apply, so the status request
        // itself fails.
        TestStore.connector.stop();
        applyStatus(4, false, "");

        assertEquals("Processing", text(row("8"), R.id.ord_status));
        // Both the row and the model keep the old status; order 8 is the first row of today's
        // list.
        assertEquals("Processing", orders.orders.get(0).getOrd_status());
    }

    private void applyStatus(int position, boolean notify, String comment) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_order_statuses)).setSelection(position);
        ((CheckBox) dialog.findViewById(R.id.change_status_notify_customer)).setChecked(notify);
        ((EditText) dialog.findViewById(R.id.change_status_comment)).setText(comment);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestStore.settle();
    }

    /** Opens order 7 and taps Print, until its document reaches the print manager. */
    private OrderDetailsActivity printOrder7() throws Exception {
        openOrders();
        OrderDetailsActivity details = openDetails("7");
        // The static field is cleared so a value left by an earlier test cannot pass the wait
        // below.
        PrintShadow.adapter = null;
        shadowOf(details).clickMenuItem(R.id.print_order);
        // Up to 100 settle rounds, since the document arrives only after the order is fetched; the
        // loop stops as soon as the adapter is recorded.
        for (int i = 0; i < 100 && PrintShadow.adapter == null; i++) {
            TestStore.settle();
        }
        return details;
    }

    @Test
    public void printSendsTheStoresPdfToThePrintAdapter() throws Exception {
        printOrder7();
        assertNotNull("nothing reached the print manager", PrintShadow.adapter);

        File printed = File.createTempFile("printed", ".pdf");
        ParcelFileDescriptor out = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_READ_WRITE);
        // The callback overrides nothing, so only the bytes written to the file are checked.
        PrintShadow.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                });
        byte[] pdf = Files.readAllBytes(printed.toPath());
        // The first five bytes must start with the PDF header, and the whole file must contain the
        // order number 1007.
        assertTrue(new String(pdf, 0, 5, "ISO-8859-1").startsWith("%PDF"));
        assertTrue(new String(pdf, "ISO-8859-1").contains("1007"));
    }

    @Test
    public void printReportsAFailureWhenTheDownloadedPdfIsGone() throws Exception {
        OrderDetailsActivity details = printOrder7();
        // The system clears the app's cache before the print service asks for the pages.
        for (File cached : details.getCacheDir().listFiles()) cached.delete();
        // A one-element array lets the anonymous callback record the error, since it can only
        // capture effectively final locals.
        final CharSequence[] failure = {null};
        ParcelFileDescriptor out = ParcelFileDescriptor.open(File.createTempFile("printed", ".pdf"), ParcelFileDescriptor.MODE_READ_WRITE);
        PrintShadow.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFailed(CharSequence error) {
                        failure[0] = error;
                    }
                });
        assertNotNull("the print service was told nothing", failure[0]);
    }

    @Test
    public void downloadHandsTheStoresPdfAddressToTheDownloadManager() throws Exception {
        openOrders();
        OrderDetailsActivity details = openDetails("7");
        // The storage permission is granted before the menu click so the download can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(details).clickMenuItem(R.id.download_order);
        TestStore.settle();

        DownloadManager manager = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
        String address = shadowOf(shadowOf(manager).getRequest(0)).getUri().toString();
        // The queued request's URI is opened directly, and its first five bytes must be a PDF
        // header.
        try (InputStream in = new URL(address).openStream()) {
            byte[] head = new byte[5];
            assertEquals(5, in.read(head));
            assertEquals("%PDF-", new String(head, "ISO-8859-1"));
        }
    }

    @Test
    public void infoCardCallsAndEmailsTheCustomer() throws Exception {
        openOrders();
        OrderDetailsActivity details = openDetails("7");
        OrderInfoFragment info = tab(details, 1);
        // The call permission is granted first so the phone row can start ACTION_CALL with the
        // number as a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        clickRow(info.getView(), "+1 217 555 0101");
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+1 217 555 0101", call.getData().toString());

        clickRow(info.getView(), "john.smith@example.com");
        Intent mail = shadowOf(details).getNextStartedActivity();
        // The mail intent is checked through its URI form, which must contain the address.
        assertTrue(mail.toUri(0), mail.toUri(0).contains("john.smith@example.com"));
    }

    /** Keeps what reaches the print manager. */
    @Implements(PrintManager.class)
    public static class PrintShadow {
        /**
         * Static so the test methods can read what the shadow recorded; printOrder7 resets it
         * before each print.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            return null;
        }
    }
}
