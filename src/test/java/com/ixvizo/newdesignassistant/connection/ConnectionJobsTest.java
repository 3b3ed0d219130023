package com.ixvizo.newdesignassistant.connection;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.util.AppSettings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

    /** The connection screen as the drawer opens it: no action (add) or "edit_connection". */
    private static ConnectionConfigActivity open(String action) throws Exception {
        Intent intent = new Intent(MainApp.getInstance(), ConnectionConfigActivity.class).setAction(action);
        ConnectionConfigActivity screen = Robolectric.buildActivity(ConnectionConfigActivity.class, intent).setup().get();
        TestStore.settle();
        return screen;
    }

    private static ConnectionConfigActivity add(String url, String password) throws Exception {
        ConnectionConfigActivity screen = open(null);
        ((EditText) screen.findViewById(R.id.store_url)).setText(url);
        ((EditText) screen.findViewById(R.id.username)).setText("admin");
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        return screen;
    }

    private static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        TestStore.settle();
    }

    /** Rows of the test result dialog other than the permission rows, as title → value text. */
    private static Map<String, String> testResult(ConnectionConfigActivity screen) throws Exception {
        click(screen, R.id.connect_test);
        ConnectionTestDialog dialog = (ConnectionTestDialog) screen.getSupportFragmentManager().findFragmentByTag("TestConnectionResultDialog");
        Map<String, String> rows = new HashMap<>();
        if (dialog != null) {
            for (ContentValues row : dialog.results) {
                if (row.getAsInteger("type") != 11) {
                    rows.put(row.getAsString("title"), row.getAsBoolean("success") ? "ok" : row.getAsString("description"));
                }
            }
        }
        return rows;
    }

    private static String site() {
        return "127.0.0.1:" + TestStore.connector.port();
    }

    @Test
    public void addTestAndSaveConnection() throws Exception {
        TestStore.addStore();
        ConnectionConfigActivity screen = add(site(), "admin123");

        Map<String, String> rows = testResult(screen);
        assertEquals("ok", rows.get("Connected to store"));
        assertEquals("ok", rows.get("Module up to date"));
        assertEquals("Demo Store", ((EditText) screen.findViewById(R.id.store_title)).getText().toString());

        click(screen, R.id.connect_save);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<ResultStatus> stores = new StoreDao(screen).getStores();
        assertEquals("Demo Store", stores.get(stores.size() - 1).getMessage());
        assertEquals(stores.get(stores.size() - 1).getCode(), MainApp.getInstance().getCurrentConnection().id);
        assertEquals(-1, MainApp.getInstance().getCurrentConnection().readTimeout);
    }

    @Test
    public void testReportsErrors() throws Exception {
        TestStore.addStore();
        assertEquals("Conn error auth error. Try to use ssl", testResult(add(site(), "wrong")).get("Connected to store"));

        assertTrue(testResult(add("", "admin123")).isEmpty());
        assertEquals("Conn error empty url", ShadowToast.getTextOfLatestToast());

        // A site without the module answers 404.
        assertEquals("Err module not found", testResult(add(site() + "/?shop", "admin123")).get("Connected to store"));

        TestStore.connector.stop();
        assertTrue(testResult(add(site(), "admin123")).get("Connected to store").contains("Connection refused"));
    }

    @Test
    public void editConnectionPersists() throws Exception {
        ConnectionSettings store = TestStore.addStore();
        ConnectionConfigActivity screen = open("edit_connection");
        assertEquals("Test store", ((EditText) screen.findViewById(R.id.store_title)).getText().toString());

        ((EditText) screen.findViewById(R.id.store_title)).setText("Renamed");
        ((CheckBox) screen.findViewById(R.id.show_store_name)).setChecked(true);
        click(screen, R.id.connect_save);

        HashMap<String, String> saved = new StoreDao(screen).getStoreMap(store.id);
        assertEquals("Renamed", saved.get("store_title"));
        assertEquals("1", saved.get("show_store_name"));
        assertEquals("Renamed", ((EditText) open("edit_connection").findViewById(R.id.store_title)).getText().toString());
    }

    @Test
    public void storesAndCurrenciesLoadAndKeepChoice() throws Exception {
        ConnectionSettings store = TestStore.addStore();
        ConnectionConfigActivity screen = open("edit_connection");
        Spinner stores = (Spinner) screen.findViewById(R.id.spinnerStoreGroups);
        Spinner currencies = (Spinner) screen.findViewById(R.id.spinnerStoreGroupsCurrencies);
        assertEquals(3, stores.getCount());
        assertEquals("Outlet Store", stores.getItemAtPosition(2).toString());
        assertEquals("Euro", currencies.getItemAtPosition(3).toString());

        stores.setSelection(2);
        currencies.setSelection(3);
        click(screen, R.id.connect_save);
        assertEquals(1, MainApp.getInstance().getCurrentConnection().readTimeout);
        assertEquals("EUR", new StoreDao(screen).getStoreMap(store.id).get("currency"));

        screen = open("edit_connection");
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
        assertEquals(5, statuses.getCount());
        statuses.performItemClick(null, 0, 0);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(screen, R.id.btn_statuses_colors_settings);
        AlertDialog colours = (AlertDialog) ((StatusColorDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("StatusColorsDialog")).getDialog();
        ListView rows = (ListView) colours.findViewById(R.id.statuses_color_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        TestStore.settle();
        android.app.AlertDialog picker = (android.app.AlertDialog) ((Caladbolg) screen.getSupportFragmentManager().findFragmentByTag("caladbolg")).getDialog();
        seekBar(picker.getWindow().getDecorView()).setProgress(0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestStore.settle();
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(screen, R.id.connect_save);

        HashMap<String, String> saved = new StoreDao(screen).getStoreMap(store.id);
        assertEquals("2|3|5|7", saved.get("push_statuses"));
        assertEquals(Color.parseColor("#ff007bed"), AppSettings2.getCustomColorFor("1", Color.BLACK, MainApp.getInstance().getCurrentConnection()));
    }

    /** The first slider of the colour picker (red). */
    private static SeekBar seekBar(View view) {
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
        PushSoundSettings sounds = Robolectric.buildActivity(PushSoundSettings.class, started.intent).setup().get();
        ((CheckBoxPreference) sounds.findPreference("push_sound")).performClick(sounds.getPreferenceScreen());
        sounds.finish();
        shadowOf(screen).receiveResult(started.intent, shadowOf(sounds).getResultCode(), shadowOf(sounds).getResultIntent());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("push_sound", true));

        ((CheckBox) screen.findViewById(R.id.pushNotif_newOrder)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.chbxPushNotif_OrderStatuses)).setChecked(true);
        click(screen, R.id.connect_save);

        Map<String, String> sent = TestStore.connector.pushRegistrations().get(0);
        assertEquals(PreferenceManager.getDefaultSharedPreferences(screen).getString("registration_id", ""), sent.get("registration_id"));
        assertEquals(String.valueOf(MainApp.getInstance().getCurrentConnection().id), sent.get("app_connection_id"));
        assertEquals("1", sent.get("push_new_order"));
        assertEquals("0", sent.get("push_new_customer"));
        assertEquals("-1", sent.get("push_order_statuses"));
    }
}
