/*
 * Runs StoreDao and the status, currency and group DAOs against the real SQLite files under
 * Robolectric. The tests cover round-tripping a connection, filtering child rows by connection id,
 * and deleting a store so the default moves to the next one. They also cover upgrading a version
 * 15 StoreAssistant.db whose per-store settings live in preferences, copying stores from an older
 * file under the app's database directory, and looking up a store by title within a group. The
 * upgrade and legacy tests write their old files before any DAO opens the database, since opening
 * through a DAO is what runs the upgrade or copy.
 */
package com.ixvizo.newdesignassistant;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.database.CurrencyDao;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.database.StoreGroupDao;
import com.ixvizo.newdesignassistant.database.StoreStatusDao;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's local database: made on first use, upgraded from an older file. */
@RunWith(RobolectricTestRunner.class)
public class StoreDatabaseTest {
    /**
     * The application context given to every DAO; it is set after the reset in freshProcess.
     */
    private Context app;

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds ContentValues from alternating key and value arguments, so it needs an even count.
     * Every value is stored as a String: row("code", "1") puts the text "1".
     */
    private static ContentValues row(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return values;
    }

    @Test
    public void keepsStoresAndTheirStatusesCurrenciesAndGroups() {
        // Every column gets a distinct value, so a field that isn't saved or read back shows up as
        // a mismatch below.
        ConnectionSettings store = new ConnectionSettings();
        store.title = "Shop's title";
        store.siteUrl = "shop.example";
        store.username = "admin";
        store.passwordMd5 = "pass";
        store.orderStatuses = "1,2";
        store.currency = "EUR";
        store.statusColors = "{\"1\":\"#ff0000\"}";
        store.pushStatuses = "5";
        store.storeGroupId = 3;
        store.useSsl = 1;
        store.moduleVersion = 20;
        StoreDao stores = new StoreDao(app);
        // Inserting the same object twice gives two rows with different ids, and the first row
        // inserted is the default store.
        int id = stores.insertStore(store);
        int other = stores.insertStore(store);

        ConnectionSettings back = stores.getStore(id);
        assertEquals("Shop's title", back.title);
        assertEquals("shop.example", back.siteUrl);
        assertEquals("EUR", back.currency);
        assertEquals("{\"1\":\"#ff0000\"}", back.statusColors);
        assertEquals(3, back.storeGroupId);
        assertEquals(1, back.useSsl);
        assertEquals(20, back.moduleVersion);
        // getCartVersion gives -1 here even though moduleVersion 20 is stored.
        assertEquals(-1, back.getCartVersion());
        assertEquals(id, stores.getDefaultStore().id);
        assertEquals(2, stores.getStores().size());

        // There is one status row per connection. getStoreStatuses(id) returns only the row whose
        // conn_id matches, while -1 returns the rows of every connection, which is 2 here.
        new StoreStatusDao(app).insertStoreStatuses(Arrays.asList(
                row("conn_id", "" + id, "code", "1", "name", "Pending"), row("conn_id", "" + other, "code", "5", "name", "Complete")));
        new CurrencyDao(app).insertCurrencies(Arrays.asList(row("conn_id", "" + id, "code", "EUR", "name", "Euro")));
        new StoreGroupDao(app).insertStoreGroups(Arrays.asList(row("conn_id", "" + id, "group_id", "0", "name", "Main", "website", "")));
        List<ContentValues> statuses = new StoreStatusDao(app).getStoreStatuses(id);
        assertEquals(1, statuses.size());
        assertEquals("Pending", statuses.get(0).getAsString("name"));
        assertEquals(2, new StoreStatusDao(app).getStoreStatuses(-1).size());
        assertEquals("Euro", new CurrencyDao(app).getCurrencies(id).get(0).getAsString("name"));
        assertEquals("Main", new StoreGroupDao(app).getStoreGroups(id).get(0).getAsString("name"));

        // deleteStore returns the count of rows deleted. Once the first store is gone,
        // getDefaultStore falls to the remaining one.
        assertEquals(1, stores.deleteStore(id));
        assertNull(stores.getStore(id));
        assertEquals(other, stores.getDefaultStore().id);
    }

    @Test
    public void upgradesAnOlderFile() {
        // A version 15 file: Stores without the later columns, settings still in preferences.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("StoreAssistant.db"), null);
        old.execSQL("CREATE TABLE Stores (id INTEGER PRIMARY KEY AUTOINCREMENT, store_title TEXT, store_url TEXT,"
                + " username TEXT, userpass TEXT, ask_pass INTEGER, get_title INTEGER, order_statuses TEXT)");
        old.execSQL("INSERT INTO Stores (store_title, store_url, username, userpass, ask_pass, get_title, order_statuses)"
                + " VALUES ('Old shop', 'https://shop.example/index.php?route=module/mobileassistantconnector', 'admin', 'pass', 0, 1, '')");
        // The stored user_version 15 decides which upgrade steps run when StoreDao first opens the
        // file.
        old.setVersion(15);
        old.close();
        // Per-store settings were kept in preferences under keys prefixed with the store id 1.
        // After the upgrade they come back as connection fields, and the keys are gone.
        PreferenceController prefs = new PreferenceController(app);
        prefs.putBoolean("1_url_with_store_code", true);
        prefs.putBoolean("1_show_store_name", true);
        prefs.putString("1_receivePushNotifNewOrder", "false");
        prefs.putString("1_push_notif_order_statuses", "1,2");
        prefs.putBoolean("1_show_product_thumbs", true);

        // Opening the database through StoreDao is what runs the upgrade.
        ConnectionSettings store = new StoreDao(app).getStore(1);
        assertEquals("Old shop", store.title);
        // The old full URL comes back as its host alone, with useSsl 1 taken from its https scheme
        // and connectionType 0.
        assertEquals("shop.example", store.siteUrl);
        assertEquals(1, store.useSsl);
        assertEquals(0, store.connectionType);
        assertEquals(1, store.urlWithStoreCode);
        assertEquals(1, store.showStoreName);
        // The preference string "false" becomes 0. pushNewCustomer had no preference set and comes
        // back as 1.
        assertEquals(0, store.pushNewOrder);
        assertEquals("1,2", store.pushStatuses);
        assertEquals(1, store.pushNewCustomer);
        assertEquals(1, store.showProductThumb);
        assertEquals(-1, store.getCartVersion());
        assertFalse(prefs.contains("1_url_with_store_code"));
        assertFalse(prefs.contains("1_push_notif_order_statuses"));
        // The tables added since are there.
        assertTrue(new CurrencyDao(app).getCurrencies(1).isEmpty());
        assertTrue(new StoreGroupDao(app).getStoreGroups(1).isEmpty());
    }

    @Test
    public void copiesStoresFromTheLegacyFile() {
        // The older file sits in the app's "database" directory under file__0.
        // migrateLegacyDatabase copies its Stores rows into the current database and then deletes
        // the file.
        File legacy = new File(app.getDir("database", Context.MODE_PRIVATE), "file__0/0000000000000001.db");
        legacy.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(legacy, null);
        // The old table has no id column; after the copy, the row is found as the default store
        // rather than by an id.
        old.execSQL("CREATE TABLE Stores (store_title TEXT, store_url TEXT, username TEXT, userpass TEXT, get_title INTEGER, ask_pass INTEGER)");
        old.execSQL("INSERT INTO Stores VALUES ('Old shop', 'shop.example', 'admin', 'pass', 1, 0)");
        old.close();

        new StoreDao(app).migrateLegacyDatabase();
        assertEquals("Old shop", new StoreDao(app).getDefaultStore().title);
        assertFalse(legacy.exists());
    }

    @Test
    public void findsAStoreByTitleOnlyInTheGivenGroup() throws Exception {
        // addStore inserts one store in group -1. Inserting the same object again with id -1 and
        // group 3 gives a second row with the same title, and the lookup given group 3 must return
        // that second row.
        ConnectionSettings store = TestStore.addStore();
        store.id = -1;
        store.storeGroupId = 3;
        int grouped = new StoreDao(app).insertStore(store);
        assertEquals(grouped, new StoreDao(app).findStoreId("store_title", "store", 3, 0));
    }
}
