/*
 * Reads, adds and removes currency rows in the Currencies table, each tied to a store through its
 * conn_id column. Each method builds its own StoreDatabaseHelper, opens the database, runs one
 * query or a batch of inserts, and closes the database before returning, so no connection is held
 * between calls. The methods are synchronized on the DAO instance, so calls through one instance
 * run one at a time.
 */
package com.ixvizo.newdesignassistant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvizo.newdesignassistant.util.StoreDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CurrencyDao {
    /**
     * Context used to build a new StoreDatabaseHelper on every call.
     */
    Context context;

    public CurrencyDao(Context context) {

        this.context = context;
    }

    /**
     * A storeId above zero limits the query to rows whose conn_id equals it, while zero or a
     * negative value returns every currency. Each row becomes a ContentValues holding only code
     * and name. When no database is obtained, the result is an empty list.
     */
    public synchronized List<ContentValues> getCurrencies(int storeId) {
        StoreDatabaseHelper dbhelper = new StoreDatabaseHelper(context);
        SQLiteDatabase database = dbhelper.getReadableDatabase();

        List<ContentValues> list = new ArrayList<ContentValues>();

        String selection = null;
        String[] selectionArgs = null;

        if (storeId > 0) {
            selection = "conn_id = ?";
            selectionArgs = new String[]{String.valueOf(storeId)};
        }

        if (database != null) {
            Cursor cursor = database.query("Currencies", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ContentValues item = new ContentValues();
                        item.put("code", cursor.getString(cursor.getColumnIndex("code")));
                        item.put("name", cursor.getString(cursor.getColumnIndex("name")));
                        list.add(item);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            database.close();
        }
        return list;
    }

    public synchronized void insertCurrencies(List<ContentValues> list) {
        StoreDatabaseHelper dbhelper = new StoreDatabaseHelper(context);
        // An empty list returns before any writable database is opened. Each row is inserted on
        // its own, and the insert results are not returned.
        if (list.size() > 0) {
            SQLiteDatabase database = dbhelper.getWritableDatabase();
            if (database != null) {
                for (ContentValues contentValues : list) {
                    database.insert("Currencies", null, contentValues);
                }
                database.close();
            }
        }
    }

    /**
     * Removes every currency whose conn_id equals id and returns how many rows went, or 0 when no
     * database is obtained.
     */
    public synchronized int deleteCurrencies(int id) {

        int rowsDeleted = 0;

        StoreDatabaseHelper dbhelper = new StoreDatabaseHelper(context);
        SQLiteDatabase database = dbhelper.getWritableDatabase();
        if (database != null) {
            rowsDeleted = database.delete("Currencies", "conn_id = ?", new String[]{String.valueOf(id)});
            database.close();
        }

        return rowsDeleted;
    }
}
