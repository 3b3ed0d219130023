/*
 * Owns the app's SQLite database of store connections. It creates the Stores table and its lookup
 * tables, brings older schemas up to date, and moves data out of a legacy database file and out of
 * per-store preferences. SQLiteOpenHelper calls onCreate or onUpgrade when the database is first
 * opened. onUpgrade reruns onCreate, adds missing Stores columns, and for old versions ends with
 * migrateStoreUrls, which needs those columns to exist. The schema and migration methods are
 * synchronized on the helper instance, so they do not overlap on one helper.
 */
package com.ixvizo.newdesignassistant.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvizo.newdesignassistant.preferences.PreferenceController;

import java.io.File;

public class StoreDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Needed for the legacy file path in migrateLegacyDatabase and for the preferences read in
	 * migrateStoreUrls.
	 */
	private Context context;

	public StoreDatabaseHelper(Context context) {
		// SQLiteOpenHelper compares schema version 18 with the version stored in the file to
		// decide whether onCreate or onUpgrade runs on first open.
		super(context, "StoreAssistant.db", null, 18);
		this.context = context;
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so onUpgrade can call this method on an existing
		// database without errors. The Stores definition is repeated in migrateLegacyDatabase, and
		// the two must stay identical. Apart from id, cart_version is the only column with a
		// default, so each insert must supply every other NOT NULL column.
		db.execSQL("CREATE TABLE IF NOT EXISTS Stores (" +
				"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				" store_title TEXT NOT NULL," +
				" store_url TEXT NOT NULL," +
				" username TEXT NOT NULL," +
				" userpass TEXT NOT NULL," +
				" ask_pass INTEGER NOT NULL," +
				" get_title INTEGER NOT NULL," +
				" order_statuses TEXT NOT NULL," +
				" store_group_id INTEGER NOT NULL," +
				" currency TEXT NOT NULL," +
				" status_colors TEXT NOT NULL," +
				" session_key TEXT," +
				" use_ssl INTEGER NOT NULL," +
				" url_with_store_code INTEGER NOT NULL," +
				" connection_type INTEGER NOT NULL," +
				" show_store_name INTEGER NOT NULL," +
				" push_new_order INTEGER NOT NULL," +
				" push_statuses TEXT NOT NULL," +
				" push_new_customer INTEGER NOT NULL," +
				" show_product_thumb INTEGER NOT NULL," +
				" module_version INTEGER NOT NULL," +
				" cart_version INTEGER DEFAULT -1" +
				")");

		// Store_Statuses has no primary key or unique constraint, so inserting the same status
		// twice stores two rows; conn_id links each row to a store.
		db.execSQL("CREATE TABLE IF NOT EXISTS Store_Statuses (" +
				"conn_id INTEGER NOT NULL," +
				" code TEXT NOT NULL," +
				" name TEXT NOT NULL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Stores_Carriers (" +
				"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				" conn_id TEXT NOT NULL," +
				" code TEXT NOT NULL," +
				" name TEXT NOT NULL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Carriers (" +
				"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, code TEXT NOT NULL, name TEXT NOT NULL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Carrier_Statuses (" +
				"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, carrier_code TEXT NOT NULL, code TEXT NOT NULL, name TEXT NOT NULL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Carrier_Status_To_Store_Status (" +
				"conn_id INTEGER NOT NULL," +
				" carrier_code TEXT NOT NULL," +
				" carrier_status_code TEXT NOT NULL," +
				" store_status_code TEXT NOT NULL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Store_Groups (" +
				"conn_id INTEGER NOT NULL, group_id TEXT NOT NULL, name TEXT NOT NULL, website TEXT NOT NULL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Currencies (" +
				"conn_id INTEGER NOT NULL, code TEXT NOT NULL, name TEXT NOT NULL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS Store_Group_Shops (" +
				"conn_id INTEGER NOT NULL, group_id TEXT NOT NULL, id_shop TEXT NOT NULL, name TEXT NOT NULL)");
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creates any table missing from an older file; tables that already exist keep their old
		// columns, which is why the ALTER steps follow.
		onCreate(db);

		// SQLite rejects ADD COLUMN for a column that already exists, hence each hasColumn check.
		// Columns added this way carry no NOT NULL constraint, unlike in a freshly created table,
		// so upgraded rows may hold null in them.
		if (!hasColumn(db, "Stores", "store_group_id"))
			db.execSQL("ALTER TABLE Stores ADD COLUMN store_group_id INTEGER");

		if (!hasColumn(db, "Stores", "currency"))
			db.execSQL("ALTER TABLE Stores ADD COLUMN currency TEXT");

		if (!hasColumn(db, "Stores", "status_colors"))
			db.execSQL("ALTER TABLE Stores ADD COLUMN status_colors TEXT");

		if (!hasColumn(db, "Stores", "session_key"))
			db.execSQL("ALTER TABLE Stores ADD COLUMN session_key TEXT");

		// Databases from version 15 or older also get the connection and notification columns.
		// migrateStoreUrls can write into those columns only after they exist, so it runs last.
		if (oldVersion <= 15) {

			if (!hasColumn(db, "Stores", "use_ssl"))
				db.execSQL("ALTER TABLE Stores ADD COLUMN use_ssl INTEGER");

			if (!hasColumn(db, "Stores", "url_with_store_code"))
				db.execSQL("ALTER TABLE Stores ADD COLUMN url_with_store_code INTEGER");

			if (!hasColumn(db, "Stores", "connection_type"))
				db.execSQL("ALTER TABLE Stores ADD COLUMN connection_type INTEGER");

			if (!hasColumn(db, "Stores", "show_store_name"))
				db.execSQL("ALTER TABLE Stores ADD COLUMN show_store_name INTEGER");

			if (!hasColumn(db, "Stores", "push_new_order"))
				db.execSQL("ALTER TABLE Stores ADD COLUMN push_new_order INTEGER");

			if (!hasColumn(db, "Stores", "push_statuses"))
				db.execSQL("ALTER TABLE Stores ADD COLUMN push_statuses TEXT");

			if (!hasColumn(db, "Stores", "push_new_customer"))
				db.execSQL("ALTER TABLE Stores ADD COLUMN push_new_customer INTEGER");

			if (!hasColumn(db, "Stores", "show_product_thumb"))
				db.execSQL("ALTER TABLE Stores ADD COLUMN show_product_thumb INTEGER");

			if (!hasColumn(db, "Stores", "module_version"))
				db.execSQL("ALTER TABLE Stores ADD COLUMN module_version INTEGER");

			migrateStoreUrls(db);
		}

		// add the cart_version column, defaulting to -1
		if (oldVersion < 19) {
			if (!hasColumn(db, "Stores", "cart_version")) {
				db.execSQL("ALTER TABLE Stores ADD COLUMN cart_version INTEGER DEFAULT -1");
			}
		}
	}

	// copies stores from the old database file into Stores (only if Stores is empty), then deletes the old file
	public synchronized void migrateLegacyDatabase() {
		// The legacy file lives under the app's private directory named here; getDir creates that
		// directory if it is missing.
		String dbName = "database";
		String filePath = context.getDir(dbName, Context.MODE_PRIVATE).getPath() + File.separator +
				"file__0" + File.separator + "0000000000000001.db";
		// Nothing happens unless the legacy file exists, and both branches below try to delete it,
		// so a later call normally finds nothing to do.
		if (context.getDatabasePath(filePath).exists()) {
			// Opening through the helper runs onCreate or onUpgrade first; the CREATE below
			// repeats the Stores schema in case the table is still absent.
			SQLiteDatabase mainDb = getWritableDatabase();

			if (mainDb != null) {
				mainDb.execSQL("CREATE TABLE IF NOT EXISTS Stores (" +
						"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
						" store_title TEXT NOT NULL," +
						" store_url TEXT NOT NULL," +
						" username TEXT NOT NULL," +
						" userpass TEXT NOT NULL," +
						" ask_pass INTEGER NOT NULL," +
						" get_title INTEGER NOT NULL," +
						" order_statuses TEXT NOT NULL," +
						" store_group_id INTEGER NOT NULL," +
						" currency TEXT NOT NULL," +
						" status_colors TEXT NOT NULL," +
						" session_key TEXT," +
						" use_ssl INTEGER NOT NULL," +
						" url_with_store_code INTEGER NOT NULL," +
						" connection_type INTEGER NOT NULL," +
						" show_store_name INTEGER NOT NULL," +
						" push_new_order INTEGER NOT NULL," +
						" push_statuses TEXT NOT NULL," +
						" push_new_customer INTEGER NOT NULL," +
						" show_product_thumb INTEGER NOT NULL," +
						" module_version INTEGER NOT NULL," +
						" cart_version INTEGER DEFAULT -1" +
						")");
			}

			Cursor mainDbCursor = null;
			if (mainDb != null)
				mainDbCursor = mainDb.rawQuery("SELECT COUNT(*) AS column_count FROM Stores", null);
			// Starts at 0, so a missing cursor counts as an empty Stores table.
			String columnCount = "0";

			if (mainDbCursor != null && mainDbCursor.moveToFirst()) {
				do {
					columnCount = mainDbCursor.getString(mainDbCursor
							.getColumnIndex("column_count"));
				} while (mainDbCursor.moveToNext());
			}
			if (mainDbCursor != null)
				mainDbCursor.close();

			// When Stores already has rows, the legacy stores are not copied, but the legacy file
			// is still deleted.
			if (AppUtils.parseInt(columnCount) > 0) {
				if (mainDb != null && mainDb.isOpen())
					mainDb.close();

				File del = this.context.getDatabasePath(filePath);
				del.delete();
			} else {
				// Opened read-only. The legacy Stores table must have the columns read below; only
				// order_statuses is checked for presence before it is read.
				SQLiteDatabase db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
				Cursor cursor = db.query("Stores", null, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						String order_statuses = "";
						if (cursor.getColumnIndex("order_statuses") > -1)
							order_statuses = cursor.getString(cursor
									.getColumnIndex("order_statuses"));
						// Both null and the text null become empty, because order_statuses is NOT
						// NULL in the new table.
						if (order_statuses == null || order_statuses.equals("null")) {
							order_statuses = "";
						}
						// Only these seven fields are copied from each legacy row. The other NOT NULL
						// columns have no default, so each is set as migrateStoreUrls and StoreDao set
						// a store that has no such setting.
						ContentValues values = new ContentValues();
						values.put("store_title",
								cursor.getString(cursor.getColumnIndex("store_title")));
						values.put("store_url",
								cursor.getString(cursor.getColumnIndex("store_url")));
						values.put("username",
								cursor.getString(cursor.getColumnIndex("username")));
						values.put("userpass",
								cursor.getString(cursor.getColumnIndex("userpass")));
						values.put("get_title",
								cursor.getString(cursor.getColumnIndex("get_title")));
						values.put("ask_pass",
								cursor.getString(cursor.getColumnIndex("ask_pass")));
						values.put("order_statuses", order_statuses);
						values.put("store_group_id", -1);
						values.put("currency", "");
						values.put("status_colors", "");
						values.put("use_ssl", 0);
						values.put("url_with_store_code", 0);
						values.put("connection_type", 0);
						values.put("show_store_name", 0);
						values.put("push_new_order", 1);
						values.put("push_statuses", "");
						values.put("push_new_customer", 1);
						values.put("show_product_thumb", 0);
						values.put("module_version", 0);

						if (mainDb != null)
							mainDb.insert("Stores", null, values);
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.close();
				if (mainDb != null && mainDb.isOpen())
					mainDb.close();
				File del = this.context.getDatabasePath(filePath);
				del.delete();
			}

		}
	}

	/**
	 * LIMIT 0 returns no rows, but the cursor still lists the table's columns, so getColumnIndex
	 * checks the schema without reading data. An exception while checking yields false.
	 */
	private boolean hasColumn(SQLiteDatabase db, String table, String column) {
		Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
		try {
			if (c.getColumnIndex(column) != -1)
				return true;
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	/**
	 * Reads every store in id order and writes one update per row. A null db, or a failed query
	 * such as when Stores is missing, leaves the table untouched.
	 */
	public synchronized void migrateStoreUrls(SQLiteDatabase db) {
		Cursor cursor = null;
		if (db != null) {
			try {
				cursor = db.query("Stores", null, null, null, null, null, "id");
			} catch (Exception ignored) {
				return;
			}
		}

		if (cursor != null) {
			PreferenceController prefsController = new PreferenceController(context);
			if (cursor.moveToFirst()) {
				do {
					int storeId = cursor.getInt(cursor.getColumnIndex("id"));
					String storeUrl = cursor.getString(cursor.getColumnIndex("store_url"));
					ContentValues values = new ContentValues();

					if (storeUrl.contains("https://")) {
						storeUrl = storeUrl.replace("https://", "");
						values.put("use_ssl", 1);
					} else {
						storeUrl = storeUrl.replace("http://", "");
						values.put("use_ssl", 0);
					}

					// Each per-store preference is read into its column and its key removed, so
					// the setting ends up only in the row.
					int urlWithStoreCode = prefsController.getBoolean(storeId + "_url_with_store_code") ? 1 : 0;
					prefsController.remove(storeId + "_url_with_store_code");
					values.put("url_with_store_code", urlWithStoreCode);

					if (storeUrl.contains("index.php?route=module/mobileassistantconnector") && !storeUrl.contains("index.php?route=module/mobileassistantconnector"))
						storeUrl = storeUrl.replace("index.php?route=module/mobileassistantconnector", "index.php?route=module/mobileassistantconnector");

					String newVersionBridge = "index.php?route=module/mobileassistantconnector".replace("?mob=1", "");
					// URLs containing the connector route are marked connection_type 0 and lose
					// the route; all others are marked 1.
					if (storeUrl.contains(newVersionBridge)) {
						values.put("connection_type", 0);

						storeUrl = storeUrl.replace(newVersionBridge, "");
					} else {
						values.put("connection_type", 1);
					}

					if (storeUrl.contains("index.php"))
						storeUrl = storeUrl.replace("index.php", "");

					if (storeUrl.contains("//"))
						storeUrl = storeUrl.replace("//", "/");

					// The length check keeps an empty URL from failing on charAt.
					if (storeUrl.length() > 0 && storeUrl.charAt(storeUrl.length() - 1) == '/')
						storeUrl = storeUrl.substring(0, storeUrl.length() - 1);

					if (storeUrl.contains("mobile-bridge.php?mob=1"))
						storeUrl = storeUrl.replace("mobile-bridge.php?mob=1", "");

					// A remaining script name is dropped by cutting at the last slash, so
					// host/shop/bridge.php becomes host/shop; a value with no slash is kept.
					if (storeUrl.contains(".php")) {
						int pos = storeUrl.lastIndexOf("/");
						if (pos != -1)
							storeUrl = storeUrl.substring(0, pos);
					}

					storeUrl = storeUrl.replace(" ", "");

					// An empty result leaves store_url out of the update, so the row keeps its old
					// URL.
					if (!storeUrl.isEmpty())
						values.put("store_url", storeUrl);


					int show_store_name = prefsController.getBoolean(storeId + "_show_store_name") ? 1 : 0;
					prefsController.remove(storeId + "_show_store_name");
					values.put("show_store_name", show_store_name);

					String push_new_order = prefsController.getStringOrNull(storeId + "_receivePushNotifNewOrder");
					prefsController.remove(storeId + "_receivePushNotifNewOrder");
					// A missing value, true or disabled gives 1; any other stored text, such as
					// false, gives 0. The new-customer flag below follows the same rule.
					if (push_new_order != null && !push_new_order.equals("true") && !push_new_order.equals("disabled"))
						values.put("push_new_order", 0);
					else
						values.put("push_new_order", 1);

					String push_statuses = prefsController.getString(storeId + "_push_notif_order_statuses");
					prefsController.remove(storeId + "_push_notif_order_statuses");
					values.put("push_statuses", push_statuses);

					String push_new_customer = prefsController.getStringOrNull(storeId + "_receivePushNotifNewCustomer");
					prefsController.remove(storeId + "_receivePushNotifNewCustomer");
					if (push_new_customer != null && !push_new_customer.equals("true") && !push_new_customer.equals("disabled"))
						values.put("push_new_customer", 0);
					else
						values.put("push_new_customer", 1);

					int show_product_thumb = prefsController.getBoolean(storeId + "_show_product_thumbs") ? 1 : 0;
					prefsController.remove(storeId + "_show_product_thumbs");
					values.put("show_product_thumb", show_product_thumb);


					// One update per store, matched by id, writes all the gathered values
					// together.
					db.update("Stores", values, "id = ?", new String[]{String.valueOf(storeId)});
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

}
