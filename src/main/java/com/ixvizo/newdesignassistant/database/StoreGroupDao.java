/*
 * Keeps the store groups of each store connection in the Store_Groups table, keyed by conn_id.
 * Reads return group_id, name and website for each row, inserts add rows one by one, and deletes
 * remove all groups of one connection. Each method opens its own helper and database and closes
 * the database before returning. Calls are synchronized on the DAO instance.
 */
package com.ixvizo.newdesignassistant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvizo.newdesignassistant.util.StoreDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreGroupDao {
    /**
     * Context used to build a new StoreDatabaseHelper on every call.
     */
    Context context;

    public StoreGroupDao(Context context) {

        this.context = context;
    }

    /**
     * A storeId above zero filters by conn_id, while zero or less lists every group across all
     * stores. Every value is read with getString, so group_id comes back as a string whatever type
     * it is stored as.
     */
    public synchronized List<ContentValues> getStoreGroups(int storeId) {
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
            Cursor cursor = database.query("Store_Groups", null, selection, selectionArgs, null, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    do {
                        ContentValues item = new ContentValues();
                        item.put("group_id", cursor.getString(cursor.getColumnIndex("group_id")));
                        item.put("name", cursor.getString(cursor.getColumnIndex("name")));
                        item.put("website", cursor.getString(cursor.getColumnIndex("website")));
                        list.add(item);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            database.close();
        }
        return list;
    }

    public synchronized void insertStoreGroups(List<ContentValues> list) {

        StoreDatabaseHelper dbhelper = new StoreDatabaseHelper(context);
        // An empty list returns before any writable database is opened. Rows are inserted one at a
        // time, and the insert results are not returned.
        if (list.size() > 0) {
            SQLiteDatabase database = dbhelper.getWritableDatabase();
            if (database != null) {
                for (ContentValues contentValues : list) {
                    database.insert("Store_Groups", null, contentValues);
                }
                database.close();
            }
        }
    }

    /**
     * Deletes every group whose conn_id equals id and returns how many rows went, or 0 when no
     * database is obtained.
     */
    public synchronized int deleteStoreGroups(int id) {

        int rowsDeleted = 0;

        StoreDatabaseHelper dbhelper = new StoreDatabaseHelper(context);
        SQLiteDatabase database = dbhelper.getWritableDatabase();

        if (database != null) {
            rowsDeleted = database.delete("Store_Groups", "conn_id = ?", new String[]{String.valueOf(id)});
            database.close();
        }

        return rowsDeleted;
    }
}
