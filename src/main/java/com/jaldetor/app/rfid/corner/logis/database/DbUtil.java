/*
 * Wraps SQLiteDatabase calls so failures become logged return values instead of thrown exceptions.
 * execQeury runs one statement and reports success as a boolean; getList and getItem run a raw
 * query, pass rows to an ItemMaker, and close the cursor on every path through finally.
 */
package com.jaldetor.app.rfid.corner.logis.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldetor.lib.diagnostics.ALog;

import java.util.ArrayList;
import java.util.List;

public class DbUtil {
    private static final String TAG = DbUtil.class.getSimpleName();
    private static final boolean E = true;
    private static final boolean I = true;

    /**
     * Takes no bind arguments, so values must already be written into the SQL text, for example
     * after escaping with safe.
     */
    public static boolean execQeury(SQLiteDatabase database, String query) {
        try {
            database.execSQL(query);
        } catch(Exception e) {
            ALog.e(TAG, E, e, "ERROR. execQuery([%s]) - Failed to execute query [%s]", query, e.getMessage());
            return false;
        }
        ALog.i(TAG, I, "INFO. execQuery([%s])", query);
        return true;
    }

    /**
     * Returns an empty list when there are no rows; if the maker or cursor throws partway, the
     * rows mapped before the failure are still returned. Rows the maker maps to null are skipped.
     */
    public static <T> List<T> getList(final SQLiteDatabase database, String query, ItemMaker<T> maker) {
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if(!cursor.moveToFirst()) {
                ALog.e(TAG, E, "ERROR. getList([%s]) - Failed to get empty list", query);
                return list;
            }
            do {
                T item = maker.getItem(cursor);
                if(item != null) {
                    list.add(item);
                }
            } while(cursor.moveToNext());
        } catch(Exception e) {
            ALog.e(TAG, E, e, "ERROR. getList([%s]) - Failed to get list [%s]", query, e.getMessage());
            return list;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        ALog.i(TAG, I, "INFO. getList([%s]) - [%d]", query, list.size());
        return list;
    }

    /**
     * Maps only the first row. A null result means no rows, an error, or a maker that returned
     * null, and callers cannot tell these apart.
     */
    public static <T> T getItem(final SQLiteDatabase database, String query, ItemMaker<T> maker) {
        T item = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if(!cursor.moveToFirst()) {
                ALog.e(TAG, E, "ERROR. getItem([%s]) - Failed to get not found item", query);
                return null;
            }
            item = maker.getItem(cursor);
        } catch(Exception e) {
            ALog.e(TAG, E, e, "ERROR. getItem([%s]) - Failed to get item [%s]", query, e.getMessage());
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        ALog.i(TAG, I, "INFO. getItem([%s]) - [%s]", query, (item != null ? item.toString() : ""));
        return item;
    }

    public static String safe(String value) {
        // Doubling each quote lets the value sit inside a single-quoted SQL literal, so O'Neil
        // becomes O''Neil; a null value throws NullPointerException.
        value = value.replace("'", "''");  // single quote is special string in database
        return value;
    }

    /**
     * Called once per row with the cursor already on that row; moving the cursor inside getItem
     * would break the loop in getList.
     */
    public interface ItemMaker<T> {
        public T getItem(Cursor cursor);
    }
}
