/*
 * Exercises the connection screen and the drawer's connection list against the local connector
 * server: adding, testing, saving, editing and deleting connections, and checking what reaches the
 * database, the current connection and the server's push registrations. The static helpers chain
 * together: add opens a blank screen through open and fills the login fields, testResult taps Test
 * and reads the rows of the result dialog, and click pairs each tap with TestStore.settle so that
 * asynchronous requests finish first. Each test first adds the default store with
 * TestStore.addStore, which the edit-mode screen and the drawer read. Error text is compared
 * through ErrorNotifier's message for a numeric code, so the tests follow whatever wording those
 * codes map to.
 */
package com.ixvizo.newdesignassistant.connection;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.Arastta.MobileAssistant.R;
import com.caladbolg.Caladbolg;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.gcm.GcmHelper;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.barcodescan.ScannerActivity;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

    /** The connection screen as the drawer opens it: no action (add) or "edit_connection". */
    private static ConnectionConfigActivity open(String action) throws Exception {
        // A null action opens the screen in add mode; "edit_connection" loads the current saved
        // connection into the fields.
        Intent intent = new Intent(MainApp.getInstance(), ConnectionConfigActivity.class).setAction(action);
        ConnectionConfigActivity screen = Robolectric.buildActivity(ConnectionConfigActivity.class, intent).setup().get();
        // Lets the screen finish its initial loads, such as the store and currency spinners,
        // before callers read or change fields.
        TestStore.settle();
        return screen;
    }

    private static ConnectionConfigActivity add(String url, String password) throws Exception {
        // Only fills the fields and clicks nothing, so each caller decides whether to test or to
        // save.
        ConnectionConfigActivity screen = open(null);
        ((EditText) screen.findViewById(R.id.store_url)).setText(url);
        ((EditText) screen.findViewById(R.id.username)).setText("admin");
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        return screen;
    }

    private static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // Every click may start network work or post to the main looper; settling here keeps
        // callers from asserting on half-finished results.
        TestStore.settle();
    }

    /** Rows of the test result dialog other than the permission rows: type (22 connected, 33 module) → "ok" or the error. The dialog is then closed. */
    private static Map<Integer, String> testResult(ConnectionConfigActivity screen) throws Exception {
        // Starts the connection test and waits for it to finish before the dialog is looked up.
        click(screen, R.id.connect_test);
        ConnectionTestDialog dialog = (ConnectionTestDialog) screen.getSupportFragmentManager().findFragmentByTag("TestConnectionResultDialog");
        Map<Integer, String> rows = new HashMap<>();
        // The dialog is absent when the screen rejects the input before any request, for example
        // an empty address; the map then stays empty.
        if (dialog != null) {
            for (ContentValues row : dialog.results) {
                if (row.getAsInteger("type") != 11) {
                    // A failed row carries its error text in description, so each entry is either
                    // "ok" or the message a test can compare with ErrorNotifier's text.
                    rows.put(row.getAsInteger("type"), row.getAsBoolean("success") ? "ok" : row.getAsString("description"));
                }
            }
            // Dismissing the dialog lets a later call on the same screen find the new dialog under
            // the same tag.
            dialog.dismiss();
            TestStore.settle();
        }
        return rows;
    }

    private static String site() {
        // The address has no scheme; the screen adds one itself, which the scheme test relies on.
        return "127.0.0.1:" + TestStore.connector.port();
    }

    /** The app's main screen with the drawer's connection list open. */
    private static OnePaneActivity drawer() throws Exception {
        OnePaneActivity main = Robolectric.buildActivity(OnePaneActivity.class).setup().get();
        TestStore.settle();
        // Expands the drawer so its connection list, which drawerList reads, is shown.
        main.setDrawerExpanded(true);
        return main;
    }

    private static List<String> drawerList(OnePaneActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lst_menu_connections);
        List<String> titles = new ArrayList<>();
        // The adapter check lets an empty or not-yet-filled drawer give an empty list instead of
        // failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((StoreListItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void addTestAndSaveConnection() throws Exception {
        TestStore.addStore();
        OnePaneActivity main = drawer();
        main.findViewById(R.id.conn_item_add).performClick();
        // The drawer starts the connection screen for a result; that screen is built from the
        // captured intent so its result can be fed back to the drawer.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ConnectionConfigActivity screen = Robolectric.buildActivity(ConnectionConfigActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.store_url)).setText(site());
        ((EditText) screen.findViewById(R.id.username)).setText("admin");
        ((EditText) screen.findViewById(R.id.password)).setText("admin123");

        Map<Integer, String> rows = testResult(screen);
        assertEquals("ok", rows.get(22));
        assertEquals("ok", rows.get(33));
        // After a successful test the title field is filled with the store name the server
        // reports.
        assertEquals("Demo Store", ((EditText) screen.findViewById(R.id.store_title)).getText().toString());

        click(screen, R.id.connect_save);
        // Handing the saved result back to the drawer makes it reload the list and switch the
        // current connection to the new one.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(Arrays.asList("Test store", "Demo Store"), drawerList(main));
        assertEquals("Demo Store", MainApp.getInstance().getCurrentConnection().title);
        // A connection added without choosing a store keeps storeGroupId -1, unlike addOutlet's
        // copies, which use 1.
        assertEquals(-1, MainApp.getInstance().getCurrentConnection().storeGroupId);
    }

    @Test
    public void deleteConnection() throws Exception {
        ConnectionSettings store = TestStore.addStore();
        // Registers the store for push first, so the deletion can be seen to remove the
        // registration from the server.
        new GcmHelper(MainApp.getInstance()).updateConnection(store, true);
        OnePaneActivity main = drawer();
        assertEquals(1, TestStore.connector.pushRegistrations().size());

        main.findViewById(R.id.conn_item_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestStore.settle();
        // Advances the main looper by 500 ms so the deletion's delayed follow-up work runs before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(drawerList(main).isEmpty());
        assertNull(MainApp.getInstance().getCurrentConnection());
        assertTrue(TestStore.connector.pushRegistrations().isEmpty());
    }

    private static String message(int code) {
        return new ErrorNotifier(MainApp.getInstance()).getErrorMessage(code);
    }

    @Test
    public void testReportsErrors() throws Exception {
        TestStore.addStore();
        // A wrong password gets as far as the server and comes back as an error in the connected
        // row.
        assertEquals(message(1555575), testResult(add(site(), "wrong")).get(22));

        // An empty address never produces a result dialog, so the map is empty and the error shows
        // as a toast instead.
        assertTrue(testResult(add("", "admin123")).isEmpty());
        assertEquals(message(1555551), ShadowToast.getTextOfLatestToast());

        // A site without the module answers 404.
        assertEquals(message(1555573), testResult(add(site() + "/?shop", "admin123")).get(22));

        TestStore.connector.stop();
        // With the server stopped, the connected row carries the socket error text instead of a
        // coded message.
        assertTrue(testResult(add(site(), "admin123")).get(22).contains("Connection refused"));
    }

    @Test
    public void requestsUseTheTls12Setup() throws Exception {
        TestStore.addStore();
        ConnectionConfigActivity screen = add(site(), "admin123");
        assertEquals("ok", testResult(screen).get(22));
        // Ion's default HTTP client for this context must have its SSL middleware built on a
        // TLSv1.2 context.
        assertEquals("TLSv1.2", Ion.getDefault(screen).getHttpClient().getSSLSocketMiddleware().getSSLContext().getProtocol());
    }

    @Test
    public void aSchemeTypedInTheAddressIsNotDoubled() throws Exception {
        TestStore.addStore();
        // The address is typed with its own https scheme, which must not be doubled when the
        // screen adds one.
        ConnectionConfigActivity screen = add("https://" + site(), "admin123");
        click(screen, R.id.help_btn);
        // The help button opens a URL built from the address; it must start with exactly one
        // scheme.
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://" + site() + "/"));

        ((EditText) screen.findViewById(R.id.store_url)).setText("http://" + site());
        ((CheckBox) screen.findViewById(R.id.secureConnection)).setChecked(true);
        click(screen, R.id.help_btn);
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://" + site() + "/"));
        click(screen, R.id.connect_save);
        // The saved URL is the host with the module route appended.
        assertEquals("https://" + site() + "/index.php?route=module/mobileassistantconnector",
                MainApp.getInstance().getCurrentConnection().buildFullUrl());
    }

    @Test
    public void scannedTextThatIsNotAConfigurationShowsAnError() throws Exception {
        TestStore.addStore();
        ConnectionConfigActivity screen = open(null);
        // The scan menu item starts the scanner for a result; its intent is reused so the scanner
        // can be built with a given SCAN_TEXT.
        shadowOf(screen).clickMenuItem(R.id.action_scan_qr);
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class,
                new Intent(scan).putExtra("SCAN_TEXT", "https://shop.example.com")).setup().get();
        ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Plain web-address text is not a connection configuration, so handing it back to the
        // screen only shows the scan error toast.
        assertEquals("Error: scan unsuccessful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongLoginOrPasswordFailsATestAfterASuccessfulOne() throws Exception {
        TestStore.addStore();
        ConnectionConfigActivity screen = add(site(), "admin123");
        // A first successful test must not stop later tests from checking changed credentials
        // again.
        assertEquals("ok", testResult(screen).get(22));
        ((EditText) screen.findViewById(R.id.username)).setText("intruder");
        // The server rejects the changed user name with the same coded error as a wrong password.
        assertEquals(message(1555575), testResult(screen).get(22));
        ((EditText) screen.findViewById(R.id.username)).setText("admin");
        ((EditText) screen.findViewById(R.id.password)).setText("wrong");
        assertEquals(message(1555575), testResult(screen).get(22));
        ((EditText) screen.findViewById(R.id.password)).setText("admin123");
        assertEquals("ok", testResult(screen).get(22));

        // A saved store's edit screen, after a successful test there.
        screen = open("edit_connection");
        // The edit screen of a saved store must also recheck changed credentials after it has once
        // succeeded.
        assertEquals("ok", testResult(screen).get(22));
        ((EditText) screen.findViewById(R.id.password)).setText("wrong");
        assertEquals(message(1555575), testResult(screen).get(22));
    }

    @Test
    public void editConnectionPersists() throws Exception {
        ConnectionSettings store = TestStore.addStore();
        ConnectionConfigActivity screen = open("edit_connection");
        // The edit screen fills its fields from the saved connection.
        assertEquals("Test store", ((EditText) screen.findViewById(R.id.store_title)).getText().toString());

        ((EditText) screen.findViewById(R.id.store_title)).setText("Renamed");
        ((CheckBox) screen.findViewById(R.id.show_store_name)).setChecked(true);
        click(screen, R.id.connect_save);

        HashMap<String, String> saved = new StoreDao(screen).getStoreMap(store.id);
        assertEquals("Renamed", saved.get("store_title"));
        // The show-store-name checkbox is stored as "1" when checked.
        assertEquals("1", saved.get("show_store_name"));
        // Reopening the edit screen reads the new title back from the database, not from the
        // screen just used.
        assertEquals("Renamed", ((EditText) open("edit_connection").findViewById(R.id.store_title)).getText().toString());
    }

    @Test
    public void storesAndCurrenciesLoadAndKeepChoice() throws Exception {
        ConnectionSettings store = TestStore.addStore();
        ConnectionConfigActivity screen = open("edit_connection");
        Spinner stores = (Spinner) screen.findViewById(R.id.spinnerStoreGroups);
        Spinner currencies = (Spinner) screen.findViewById(R.id.spinnerStoreGroupsCurrencies);
        // Three entries are listed; Outlet Store is at position 2 but is saved as storeGroupId 1,
        // so spinner positions and store ids differ.
        assertEquals(3, stores.getCount());
        assertEquals("Outlet Store", stores.getItemAtPosition(2).toString());
        assertEquals("Euro", currencies.getItemAtPosition(3).toString());

        stores.setSelection(2);
        currencies.setSelection(3);
        click(screen, R.id.connect_save);
        assertEquals(1, MainApp.getInstance().getCurrentConnection().storeGroupId);
        // The currency at position 3, shown as Euro, is saved by its code EUR.
        assertEquals("EUR", new StoreDao(screen).getStoreMap(store.id).get("currency"));

        screen = open("edit_connection");
        // Reopening selects the saved store and currency again at their spinner positions.
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spinnerStoreGroups)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.spinnerStoreGroupsCurrencies)).getSelectedItemPosition());
    }

    @Test
    public void statusFilterAndColoursPersist() throws Exception {
        ConnectionSettings store = TestStore.addStore();
        ConnectionConfigActivity screen = open("edit_connection");

        click(screen, R.id.pushNotif_OrderStatusChanging);
        AlertDialog filter = (AlertDialog) ((StatusFilterDialog) screen.getSupportFragmentManager().findFragmentByTag("PushOrdersStatusesDialog")).getDialog();
        ListView statuses = (ListView) filter.findViewById(R.id.statuses_list);
        // All five statuses are listed and start checked; tapping row 0 removes status 1, so the
        // saved filter is 2|3|5|7.
        assertEquals(5, statuses.getCount());
        statuses.performItemClick(null, 0, 0);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(screen, R.id.btn_statuses_colors_settings);
        AlertDialog colours = (AlertDialog) ((StatusColorDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("StatusColorsDialog")).getDialog();
        ListView rows = (ListView) colours.findViewById(R.id.statuses_color_list);
        // Opens the colour picker for the first row, status 1, whose colour is checked at the end.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        TestStore.settle();
        // The picker is a framework AlertDialog held by the Caladbolg fragment, unlike the other
        // dialogs here, which come from the support library.
        android.app.AlertDialog picker = (android.app.AlertDialog) ((Caladbolg) screen.getSupportFragmentManager().findFragmentByTag("caladbolg")).getDialog();
        // Setting the first slider to zero produces the colour that the final check expects for
        // status 1.
        seekBar(picker.getWindow().getDecorView()).setProgress(0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestStore.settle();
        // Confirming the colours dialog and then saving the connection stores both the filter and
        // the colour.
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(screen, R.id.connect_save);

        HashMap<String, String> saved = new StoreDao(screen).getStoreMap(store.id);
        assertEquals("2|3|5|7", saved.get("push_statuses"));
        assertEquals(Color.parseColor("#ff007bed"), CommonSettings.getCustomColorFor("1", Color.BLACK, MainApp.getInstance().getCurrentConnection()));
    }

    /** The first slider of the colour picker (red). */
    private static SeekBar seekBar(View view) {
        // Searches depth first in child order and returns the first SeekBar found, or null when
        // the tree has none.
        if (view instanceof SeekBar) return (SeekBar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pushSettingsSavedAndSent() throws Exception {
        TestStore.addStore();
        ConnectionConfigActivity screen = add(site(), "admin123");

        click(screen, R.id.btn_push_sounds);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The sound settings screen is started for a result; it is built from the captured intent
        // so its result can be returned to the connection screen.
        PushSoundSettings sounds = Robolectric.buildActivity(PushSoundSettings.class, started.intent).setup().get();
        ((CheckBoxPreference) sounds.findPreference("push_sound")).performClick(sounds.getPreferenceScreen());
        sounds.finish();
        shadowOf(screen).receiveResult(started.intent, shadowOf(sounds).getResultCode(), shadowOf(sounds).getResultIntent());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("push_sound", true));

        ((CheckBox) screen.findViewById(R.id.pushNotif_newOrder)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.chbxPushNotif_OrderStatuses)).setChecked(true);
        click(screen, R.id.connect_save);

        // Saving sends a push registration to the server; the first one received is the one
        // checked.
        Map<String, String> sent = TestStore.connector.pushRegistrations().get(0);
        // The registration carries the device's stored registration id and the id of the
        // connection just saved.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(screen).getString("registration_id", ""), sent.get("registration_id"));
        assertEquals(String.valueOf(MainApp.getInstance().getCurrentConnection().id), sent.get("app_connection_id"));
        // The checked new-order box is sent as "1", the unchecked new-customer box as "0", and the
        // checked statuses box without a chosen filter as "-1".
        assertEquals("1", sent.get("push_new_order"));
        assertEquals("0", sent.get("push_new_customer"));
        assertEquals("-1", sent.get("push_order_statuses"));
    }
}
