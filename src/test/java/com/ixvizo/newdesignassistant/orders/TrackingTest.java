/*
 * Robolectric tests of the tracking tab in an order's details. Each test opens the orders list,
 * switches the period, opens an order, moves the pager to position 3, and then works the tab
 * through its row popup menu, the activity's add menu item and the edit dialog's carrier picker.
 * Results are checked both in the rows the tab shows and in the tracking numbers the connector
 * holds for the order, so a change must reach the store, not only the screen. Order 4 starts with
 * one number, and order 7 gets its first one in the tests that add.
 */
package com.ixvizo.newdesignassistant.orders;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.barcodescan.ScannerActivity;
import com.ixvizo.newdesignassistant.orders.details.TrackingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;

import static com.ixvizo.newdesignassistant.TestStore.choosePeriod;
import static com.ixvizo.newdesignassistant.TestStore.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends OrdersTestBase {
    /**
     * Both fields are set by openTracking, which every test calls first.
     */
    OrderDetailsActivity details;
    TrackingFragment tracking;

    private void openTracking(String orderId) throws Exception {
        openOrders();
        // The period changes before the order is looked up. openDetails throws from row(id) when
        // the order's row is not shown for the current period.
        choosePeriod(main, 10);
        details = openDetails(orderId);
        // Position 3 is the tracking tab in tab's mapping. The pager is switched and settled
        // before the fragment is fetched from the adapter.
        page(details).viewPager.setCurrentItem(3);
        TestStore.settle();
        tracking = tab(details, 3);
    }

    private RecyclerView rows() {
        return laidOut((RecyclerView) tracking.getView().findViewById(R.id.recycler_view));
    }

    /** Taps the tracking row and picks an item of its popup menu. */
    private void popup(int row, int item) {
        // The row click must create the popup synchronously, because the latest popup is read
        // right after. The menu listener is then called directly with the item found by id,
        // instead of tapping the popup's view.
        rows().getChildAt(row).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Taps the dialog's carrier field, searches the carrier list and picks the one match. */
    private void pickCarrier(AlertDialog dialog, String search) throws Exception {
        // The carrier list is a DialogFragment tagged CarrierListDialog on the tracking fragment's
        // manager. It is looked up only after the tap has settled.
        dialog.findViewById(R.id.dialog_tracking_spCarriers).performClick();
        TestStore.settle();
        DialogFragment carriers = (DialogFragment) tracking.getFragmentManager().findFragmentByTag("CarrierListDialog");
        ((EditText) carriers.getDialog().findViewById(R.id.dialog_carrier_etSearch)).setText(search);
        TestStore.settle();
        ListView list = carriers.getDialog().findViewById(R.id.dialog_carrier_lvCarriers);
        // The search must narrow the list to exactly one carrier, so that position 0 is the
        // intended one. A broader term fails here instead of silently picking the wrong carrier.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        TestStore.settle();
    }

    /** In the open edit dialog: picks a carrier, then applies. */
    private void saveWithCarrier(AlertDialog edit, String search) throws Exception {
        pickCarrier(edit, search);
        // The carrier is picked first and the positive button pressed second. The dialog passed in
        // must still be the open edit dialog when its button is read.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestStore.settle();
    }

    @Test
    public void tabListsTheOrdersTrackingNumbers() throws Exception {
        openTracking("4");
        String shown = texts(rows());
        // The whole shown text is the assertion message, so a failure prints every line the rows
        // displayed.
        assertTrue(shown, shown.contains("9400111899223344556677"));
        assertTrue(shown, shown.contains("USPS"));
    }

    @Test
    public void addTrackingNumberWithCarrierFromTheList() throws Exception {
        openTracking("7");
        // Adding starts from the activity's options menu rather than a row popup, since order 7
        // has no rows yet.
        shadowOf(details).clickMenuItem(R.id.add_track_code);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.scan_result_number)).setText("RR123456785GB");
        saveWithCarrier(edit, "royal");

        // The store's copy is read through the connector, which proves the number was sent and not
        // only added to the list.
        assertEquals(Collections.singletonList("RR123456785GB"), TestStore.connector.trackingNumbers("7"));
        String shown = texts(rows());
        assertTrue(shown, shown.contains("RR123456785GB") && shown.contains("Royal Mail"));
    }

    @Test
    public void editAndDeleteATrackingNumber() throws Exception {
        openTracking("4");
        // Row 0 holds the order's only number, so the edit dialog opens prefilled with it, as the
        // next assertion checks.
        popup(0, R.id.edit_track_number);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("9400111899223344556677", ((EditText) edit.findViewById(R.id.scan_result_number)).getText().toString());
        // The search "dh" must match exactly one carrier, because pickCarrier asserts a count of
        // 1.
        saveWithCarrier(edit, "dh");
        assertTrue(texts(rows()).contains("DHL"));

        // Deleting asks for confirmation first. Its positive button confirms, and after that the
        // store's list for order 4 must be empty.
        popup(0, R.id.del_track_number);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestStore.settle();
        assertEquals(Collections.emptyList(), TestStore.connector.trackingNumbers("4"));
        // The tab may drop its adapter or keep an empty one, and both count as zero rows here.
        assertEquals(0, rows().getAdapter() == null ? 0 : rows().getAdapter().getItemCount());
    }

    @Test
    public void trackThisNumberOpensTheStoresTrackingPage() throws Exception {
        openTracking("4");
        // The dialog's WebView loads a page built from the stored carrier and number. The
        // assertion compares the last loaded URL in full.
        popup(0, R.id.track_this_number);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.dialog_tracking_wvTracking);
        assertEquals("https://tools.usps.com/go/TrackConfirmAction?tLabels=9400111899223344556677",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void numberWithoutPageGetsCarrierPageAndCanBeCopied() throws Exception {
        openTracking("7");
        shadowOf(details).clickMenuItem(R.id.add_track_code);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.scan_result_number)).setText("1Z999AA10123456784");
        // The number is saved without picking a carrier, so the dialog below has no page to load
        // at first.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestStore.settle();

        popup(0, R.id.track_this_number);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // no page from the store: the title shows the number, a tap copies it
        View number = viewWithText(dialog.getWindow().getDecorView(), "1Z999AA10123456784");
        number.performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold the number as text.
        assertEquals("1Z999AA10123456784", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the carrier picked from the list builds the page address
        pickCarrier(dialog, "UPS");
        WebView web = dialog.findViewById(R.id.dialog_tracking_wvTracking);
        assertEquals("https://www.ups.com/track?tracknum=1Z999AA10123456784", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void scannedNumberFillsTheField() throws Exception {
        openTracking("4");
        popup(0, R.id.edit_track_number);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestStore.settle();
        Intent scan = shadowOf(details).getNextStartedActivityForResult().intent;
        // the scan screen (a stand-in for the camera) reads the code and hands it back
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class,
                new Intent(scan).putExtra("SCAN_TEXT", "LX123456789DE")).setup().get();
        ViewGroup screen = (ViewGroup) scanner.findViewById(android.R.id.content);
        ((ViewGroup) screen.getChildAt(0)).getChildAt(1).performClick();
        // The same started intent is passed back so the shadow can match the result to its
        // request. The edit dialog that is still open must then show the scanned text.
        shadowOf(details).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        TestStore.settle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("LX123456789DE", ((EditText) edit.findViewById(R.id.scan_result_number)).getText().toString());
    }
}
