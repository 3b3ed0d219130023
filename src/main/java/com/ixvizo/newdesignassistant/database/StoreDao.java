/*
 * Stores and reads store connection settings in the Stores table, converting between rows and
 * ConnectionSettings objects. On the read path, queryStoreMap turns a row into a map of string
 * values and loadStore parses that map into a ConnectionSettings. On the write path,
 * toContentValues turns the object back into column values. findStoreId looks a store up by text,
 * getStores lists id and title pairs, and updateSession rewrites only the session columns. Each
 * call opens its own helper and database and closes it before returning, and the public methods
 * are synchronized on the instance.
 */
package com.ixvizo.newdesignassistant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.connection.StoreListItem;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.StoreDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreDao {
    /**
     * Context used to build a new StoreDatabaseHelper on every call.
     */
    Context context;

    public StoreDao(Context context) {

        this.context = context;
    }

    /**
     * Works through a fresh helper instance; this DAO opens and closes nothing for it.
     */
    public synchronized void migrateLegacyDatabase() {

        new StoreDatabaseHelper(context).migrateLegacyDatabase();
    }

    /**
     * Lists every store ordered by id as an id and title pair. When no database is obtained it
     * returns null rather than the empty list, so callers must handle both null and an empty
     * result.
     */
    public synchronized ArrayList<StoreListItem> getStores() {

        StoreDatabaseHelper dbhelper = new StoreDatabaseHelper(context);
        SQLiteDatabase database = dbhelper.getReadableDatabase();

        ArrayList<StoreListItem> list = new ArrayList<StoreListItem>();

        if (database == null) return null;

        Cursor cursor;

        // A query that throws closes the database and returns the still empty list instead of
        // passing the exception on.
        try {
            cursor = database.query("Stores", null, null, null, null, null, "id");
        } catch (Exception e) {
            if (database.isOpen()) database.close();
            return list;
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = AppUtils.parseInt(cursor.getString(cursor.getColumnIndex("id")));
                    String storeTitle = cursor.getString(cursor.getColumnIndex("store_title"));
                    // The Java literal is a backslash followed by a quote, so a stored Joe\'s Shop
                    // is returned as Joe's Shop.
                    if (storeTitle != null) storeTitle = storeTitle.replace("\\'", "'");
                    else storeTitle = "";
                    list.add(new StoreListItem(id, storeTitle));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        if (database.isOpen()) database.close();

        return list;
    }

    /**
     * Returns the id of a store whose value in column matches text, or -1 when nothing
     * matches or the database is unavailable. column is spliced in as a column name, while
     * text goes through bound arguments.
     */
    public synchronized int findStoreId(String column, String text, int groupId, int preferredId) {

        int storeId = -1;

        StoreDatabaseHelper dbhelper = new StoreDatabaseHelper(context);
        SQLiteDatabase database = dbhelper.getReadableDatabase();

        // A groupId of zero or less only matches stores whose store_group_id is '-1' or empty,
        // while a positive groupId matches only that one group.
        String groupCondition = " AND (store_group_id = '-1' OR store_group_id = '') ";
        if (groupId > 0) {
            groupCondition = " AND store_group_id = '" + groupId + "' ";
        }
        
        if (database != null) {
            // The three patterns match text anywhere in the value, at its start, and at its end.
            // No ORDER BY is given, so which matching row comes first is left to SQLite.
            Cursor cursor = database.rawQuery("SELECT id FROM Stores WHERE (" +
                    column + " LIKE ? OR " +
                    column + " LIKE ? OR " +
                    column + " LIKE ?)" + groupCondition,
                    new String[]{"%" + text + "%", text + "%", "%" + text}); // finding store id
            // When no row matches, storeId keeps its starting value of -1.
            if (null != cursor && 0 < cursor.getCount()) {
                if (cursor.moveToFirst()) {
                    int index = 0;
                    int selectedId = -1;
                    // the first id wins unless the preferred id is among the matches
                    do {
                        storeId = AppUtils.parseInt(cursor.getString(cursor.getColumnIndex("id")));
                        if (index == 0) {
                            selectedId = storeId;
                        }
                        // selectedId carries the choice from row to row: once the preferred id is
                        // met it becomes selectedId, and every later row keeps it. Example with
                        // matches 3, 7, 9 and preferredId 7: the steps give 3, then 7, then 7.
                        // With preferredId 5, all three steps give 3.
                        if (preferredId <= 0 || preferredId != storeId) {
                            storeId = selectedId;
                        }
                        selectedId = storeId;
                        index++;

                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            if (database.isOpen()) {
                database.close();
            }
        }

        return storeId;
    }

    public synchronized ConnectionSettings getDefaultStore() {

        // Id 0 drops the id filter and the limit "1" keeps one row of a query ordered by id, so
        // this returns the store with the lowest id, or null when the table is empty.
        return loadStore(0, "1");
    }

    public synchronized ConnectionSettings getStore(int id) {

        return loadStore(id, null);
    }

    /**
     * Returns null when the map is empty, which happens when id is zero or less with no limit or
     * when no row matches. Numeric settings are parsed from their string form through
     * AppUtils.parseInt.
     */
    private synchronized ConnectionSettings loadStore(int id, String storeLimit) {

        HashMap<String, String> settingsMap = queryStoreMap(id, storeLimit);

        ConnectionSettings connectionSettings = null;

        if (settingsMap != null && settingsMap.size() > 0) {

            connectionSettings = new ConnectionSettings();
            connectionSettings.id = AppUtils.parseInt(settingsMap.get("store_id"));
            connectionSettings.title = settingsMap.get("store_title");
            connectionSettings.siteUrl = settingsMap.get("store_url");
            connectionSettings.username = settingsMap.get("username");
            connectionSettings.passwordMd5 = settingsMap.get("userpass");
            connectionSettings.askPass = AppUtils.parseInt(settingsMap.get("ask_pass"));
            connectionSettings.getTitle = AppUtils.parseInt(settingsMap.get("get_title"));
            connectionSettings.orderStatuses = settingsMap.get("order_statuses");
            connectionSettings.storeGroupId = AppUtils.parseInt(settingsMap.get("store_group_id"));
            connectionSettings.currency = settingsMap.get("currency");
            connectionSettings.statusColors = settingsMap.get("status_colors");
            connectionSettings.sessionKey = settingsMap.get("session_key");
            connectionSettings.useSsl = AppUtils.parseInt(settingsMap.get("use_ssl"));
            connectionSettings.urlWithStoreCode = AppUtils.parseInt(settingsMap.get("url_with_store_code"));
            connectionSettings.connectionType = AppUtils.parseInt(settingsMap.get("connection_type"));
            connectionSettings.showStoreName = AppUtils.parseInt(settingsMap.get("show_store_name"));
            connectionSettings.pushNewOrder = AppUtils.parseInt(settingsMap.get("push_new_order"));
            connectionSettings.pushStatuses = settingsMap.get("push_statuses");
            connectionSettings.pushNewCustomer = AppUtils.parseInt(settingsMap.get("push_new_customer"));
            connectionSettings.showProductThumb = AppUtils.parseInt(settingsMap.get("show_product_thumb"));
            connectionSettings.moduleVersion = AppUtils.parseInt(settingsMap.get("module_version"));
            // cart_version is read back through setCartVersion; updateSession writes it from
            // getCartVersion.
            connectionSettings.setCartVersion(AppUtils.parseInt(settingsMap.get("cart_version")));
        }

        return connectionSettings;
    }

    public synchronized HashMap<String, String> getStoreMap(int id) {

        return queryStoreMap(id, null);
    }

    /**
     * When id is zero or less and storeLimit is null, the method returns an empty map without
     * opening the database. The query is ordered by id and passes storeLimit as the SQL limit.
     * Every row writes the same keys, so if several rows come back, the last row's values are the
     * ones kept.
     */
    private synchronized HashMap<String, String> queryStoreMap(int id, String storeLimit) {

        HashMap<String, String> settingsMap = new HashMap<String, String>();

        if (id > 0 || storeLimit != null) {
            StoreDatabaseHelper helper = new StoreDatabaseHelper(context);

            SQLiteDatabase database = helper.getReadableDatabase();
            String selection = null;
            String[] selectionArgs = null;

            if (id > 0) {
                selection = "id = ?";
                selectionArgs = new String[]{String.valueOf(id)};
            }

            if (database != null) {

                Cursor cursor = database.query("Stores", null, selection, selectionArgs, null, null, "id", storeLimit);

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        do {
                            String storeTitle = "";

                            // The next five columns are read only when the cursor has them;
                            // otherwise the default set just before is kept. A null value falls
                            // back to the same default for title, status colors, currency and
                            // group, but session_key is stored as read, even when it is null.
                            if (cursor.getColumnIndex("store_title") > -1) {
                                storeTitle = cursor.getString(cursor.getColumnIndex("store_title"));
                                if (storeTitle == null) storeTitle = "";
                                storeTitle = storeTitle.replace("\\'", "'");
                            }

                            String statusColors = "";

                            if (cursor.getColumnIndex("status_colors") > -1) {
                                statusColors = cursor.getString(cursor.getColumnIndex("status_colors"));
                                if (statusColors == null) statusColors = "";
                                statusColors = statusColors.replace("\\'", "'");
                            }

                            String currency = "";

                            if (cursor.getColumnIndex("currency") > -1) {
                                currency = cursor.getString(cursor.getColumnIndex("currency"));
                                if (currency == null) currency = "";
                            }

                            String groupId = "-1";

                            if (cursor.getColumnIndex("store_group_id") > -1) {
                                groupId = cursor.getString(cursor.getColumnIndex("store_group_id"));
                                if (groupId == null) groupId = "-1";
                            }

                            String sessionKey = "";

                            if (cursor.getColumnIndex("session_key") > -1) {
                                sessionKey = cursor.getString(cursor.getColumnIndex("session_key"));
                            }

                            // Keys mirror the column names except the id column, which is stored
                            // under store_id; loadStore reads it back from that key.
                            settingsMap.put("store_id", cursor.getString(cursor.getColumnIndex("id")));
                            settingsMap.put("store_title", storeTitle);
                            // Every space is removed from the stored URL, so "shop 1" comes back
                            // as "shop1".
                            settingsMap.put("store_url", cursor.getString(cursor.getColumnIndex("store_url")).replace(" ", ""));
                            settingsMap.put("username", cursor.getString(cursor.getColumnIndex("username")));
                            settingsMap.put("userpass", cursor.getString(cursor.getColumnIndex("userpass")));
                            settingsMap.put("ask_pass", cursor.getString(cursor.getColumnIndex("ask_pass")));
                            settingsMap.put("get_title", cursor.getString(cursor.getColumnIndex("get_title")));
                            settingsMap.put("order_statuses", cursor.getString(cursor.getColumnIndex("order_statuses")));
                            settingsMap.put("store_group_id", groupId);
                            settingsMap.put("currency", currency);
                            settingsMap.put("status_colors", statusColors);
                            settingsMap.put("session_key", sessionKey);
                            settingsMap.put("use_ssl", cursor.getString(cursor.getColumnIndex("use_ssl")));
                            settingsMap.put("url_with_store_code", cursor.getString(cursor.getColumnIndex("url_with_store_code")));
                            settingsMap.put("connection_type", cursor.getString(cursor.getColumnIndex("connection_type")));
                            settingsMap.put("show_store_name", cursor.getString(cursor.getColumnIndex("show_store_name")));
                            settingsMap.put("push_new_order", cursor.getString(cursor.getColumnIndex("push_new_order")));
                            settingsMap.put("push_statuses", cursor.getString(cursor.getColumnIndex("push_statuses")));
                            settingsMap.put("push_new_customer", cursor.getString(cursor.getColumnIndex("push_new_customer")));
                            settingsMap.put("show_product_thumb", cursor.getString(cursor.getColumnIndex("show_product_thumb")));
                            settingsMap.put("module_version", cursor.getString(cursor.getColumnIndex("module_version")));
                            settingsMap.put("cart_version", cursor.getString(cursor.getColumnIndex("cart_version")));


                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                }

                if (database.isOpen()) database.close();
            }
        }

        return settingsMap;
    }

    public synchronized int insertStore(ConnectionSettings connectionSettings) {

        ContentValues values = toContentValues(connectionSettings);

        return insertValues(values);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert cast to int, which is -1 when the insert
     * fails, or 0 when no database is obtained.
     */
    private synchronized int insertValues(ContentValues values) {

        StoreDatabaseHelper dbhelper = new StoreDatabaseHelper(context);

        int id = 0;

        SQLiteDatabase database = dbhelper.getWritableDatabase();
        if (database != null) {
            id = (int) database.insert("Stores", null, values);
            if (database.isOpen()) database.close();
        }

        return id;
    }

    public synchronized void updateStore(ConnectionSettings connectionSettings) {

        ContentValues values = toContentValues(connectionSettings);

        // The id is removed so the update does not write the key column. The row is chosen by
        // connectionSettings.id instead, and updateValues writes nothing when that id is zero or
        // less.
        values.remove("id");

        updateValues(values, connectionSettings.id);
    }

    public synchronized void updateValues(ContentValues values, int id) {

        // An id of zero or less returns without opening the database, so the where clause only
        // ever gets a positive id.
        if (id > 0) {

            StoreDatabaseHelper dbHelper = new StoreDatabaseHelper(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database != null) {
                database.update("Stores", values, "id = ?", new String[]{String.valueOf(id)});
                if (database.isOpen()) database.close();
            }
        }
    }

    public synchronized void updateSession(ConnectionSettings connectionSettings) {

        if (connectionSettings.id > 0) {

            // The null key is replaced in the caller's object as well, so the object and the
            // stored row both hold an empty string.
            if (connectionSettings.sessionKey == null) {
                connectionSettings.sessionKey = "";
            }

            // Only these three columns change and the rest of the row is left as it is. This is
            // the only place here that writes cart_version, since toContentValues leaves it out.
            ContentValues v = new ContentValues();
            v.put("session_key", connectionSettings.sessionKey);
            v.put("module_version", connectionSettings.moduleVersion);
            v.put("cart_version", connectionSettings.getCartVersion());

            StoreDatabaseHelper dbHelper = new StoreDatabaseHelper(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            if (database != null) {
                database.update("Stores", v, "id = ?", new String[]{String.valueOf(connectionSettings.id)});
                if (database.isOpen()) database.close();
            }
        }
    }

    /**
     * Returns the number of rows removed: 0 when no store has this id or no database is obtained.
     */
    public synchronized int deleteStore(int id) {

        int rowsDeleted = 0;

        StoreDatabaseHelper dbhelper = new StoreDatabaseHelper(context);
        SQLiteDatabase database = dbhelper.getWritableDatabase();
        if (database != null) {
            rowsDeleted = database.delete("Stores", "id = ?", new String[]{String.valueOf(id)});
            if (database.isOpen()) database.close();
        }

        return rowsDeleted;
    }

    /**
     * Builds the column values used by insertStore and updateStore. id is included only when it is
     * positive, so a settings object with id 0 is inserted without one. cart_version is never
     * included, so inserts and full updates leave that column to updateSession.
     */
    private ContentValues toContentValues(ConnectionSettings connectionSettings) {

        ContentValues values = new ContentValues();

        if (connectionSettings.id > 0)
            values.put("id", connectionSettings.id);

        values.put("store_title", connectionSettings.title);
        values.put("store_url", connectionSettings.siteUrl);
        values.put("username", connectionSettings.username);
        values.put("userpass", connectionSettings.passwordMd5);
        values.put("ask_pass", connectionSettings.askPass);
        values.put("get_title", connectionSettings.getTitle);
        values.put("order_statuses", connectionSettings.orderStatuses);
        values.put("store_group_id", connectionSettings.storeGroupId);
        values.put("currency", connectionSettings.currency);
        values.put("status_colors", connectionSettings.statusColors);
        values.put("session_key", connectionSettings.sessionKey);
        values.put("use_ssl", connectionSettings.useSsl);
        values.put("url_with_store_code", connectionSettings.urlWithStoreCode);
        values.put("connection_type", connectionSettings.connectionType);
        values.put("show_store_name", connectionSettings.showStoreName);
        values.put("push_new_order", connectionSettings.pushNewOrder);
        values.put("push_statuses", connectionSettings.pushStatuses);
        values.put("push_new_customer", connectionSettings.pushNewCustomer);
        values.put("show_product_thumb", connectionSettings.showProductThumb);
        values.put("module_version", connectionSettings.moduleVersion);


        return values;
    }
}
