/*
 * Keeps the order statuses of each store connection, a code and a name per row, in the
 * Store_Statuses table, keyed by conn_id. Reads, batch inserts and deletes by connection each open
 * their own helper and database and close the database before returning. Calls are synchronized on
 * the DAO instance.
 */
package com.ixvizo.newdesignassistant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvizo.newdesignassistant.util.StoreDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreStatusDao {
    /**
     * Context used to build a new StoreDatabaseHelper on every call.
     */
    Context context;

    public StoreStatusDao(Context context) {

        this.context = context;
    }

    public synchronized List<ContentValues> getStoreStatuses(int storeId) {
        StoreDatabaseHelper dbhelper = new StoreDatabaseHelper(context);
        SQLiteDatabase database = dbhelper.getReadableDatabase();

        List<ContentValues> list = new ArrayList<ContentValues>();

        String selection = null;
        String[] selectionArgs = null;

        // Any storeId of zero or more filters by conn_id, so 0 returns only rows with conn_id 0,
        // and only a negative storeId returns every status.
        if (storeId > -1) {
            selection = "conn_id = ?";
            selectionArgs = new String[]{String.valueOf(storeId)};
        }

        if (database != null) {
            Cursor cursor = database.query("Store_Statuses", null, selection, selectionArgs, null, null, null);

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

    public synchronized void insertStoreStatuses(List<ContentValues> list) {

        StoreDatabaseHelper dbhelper = new StoreDatabaseHelper(context);

        // An empty list returns before any writable database is opened. Each status row is
        // inserted on its own, and the insert results are not returned.
        if (list.size() > 0) {

            SQLiteDatabase database = dbhelper.getWritableDatabase();

            if (database != null) {
                for (ContentValues contentValues : list) {
                    database.insert("Store_Statuses", null, contentValues);
                }

                database.close();
            }
        }
    }

    /**
     * Deletes every status whose conn_id equals id and returns how many rows went, or 0 when no
     * database is obtained.
     */
    public synchronized int deleteStoreStatuses(int id) {

        int rowsDeleted = 0;

        StoreDatabaseHelper dbhelper = new StoreDatabaseHelper(context);
        SQLiteDatabase database = dbhelper.getWritableDatabase();

        if (database != null) {
            rowsDeleted = database.delete("Store_Statuses", "conn_id = ?", new String[]{String.valueOf(id)});
            database.close();
        }

        return rowsDeleted;
    }
}
