/*
 * Stores four integer run states (barcode, barcode HID, RFID, RFID HID) in one SQLite table that
 * the code keeps to a single row, and tells observers when one changes. Each getter opens the
 * database, reads every row and returns its column from the last row. It returns 0 when the table
 * is empty or a SQLiteException is caught. Each updater writes its column into the last row, or
 * inserts a row when there is none. It then calls notifyChange on the content URI in the static
 * authorityUri, which the constructors or setAuthorities set.
 */
package com.jaldetor.lib.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.jaldetor.lib.util.LogUtil;

public class LocalStateDBHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "LocalStateDBHelper";
    private static final boolean LOGGING_ENABLED = true;

    /**
     * reset writes the literal 0, the same value as VALUE_STOPPED.
     */
    public static final int VALUE_STOPPED = 0;
    public static final int VALUE_RUNNING = 1;

    static final String TABLE_NAME = "state";
    private static final String ID_COLUMN = "id_state";
    private static final String BARCODE_RUN_STATE_COLUMN = "barcode_run_state";
    private static final String BARCODE_HID_RUN_STATE_COLUMN = "barcode_hid_run_state";
    private static final String RFID_RUN_STATE_COLUMN = "rfid_run_state";
    private static final String RFID_HID_RUN_STATE_COLUMN = "rfid_hid_run_state";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "local_state.db";

    /**
     * Static, so it is shared by every instance in the process; whichever constructor or
     * setAuthorities call writes it last decides where change notifications go.
     */
    private static Uri authorityUri;
    private final ContentResolver contentResolver;

    /**
     * The order here fixes the column positions the getters read by index: id_state 0,
     * barcode_run_state 1, rfid_run_state 2, barcode_hid_run_state 3, rfid_hid_run_state 4.
     * Reordering these entries silently changes what every getter returns.
     */
    private static final String[] COLUMN_DEFINITIONS = new String[] {
            BARCODE_RUN_STATE_COLUMN + " INTEGER",
            RFID_RUN_STATE_COLUMN + " INTEGER",
            BARCODE_HID_RUN_STATE_COLUMN + " INTEGER",
            RFID_HID_RUN_STATE_COLUMN + " INTEGER",
    };

    public LocalStateDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        contentResolver = context.getContentResolver();

        // Only runs while the shared URI is unset, so a URI set earlier by the other constructor
        // or by setAuthorities is kept.
        if (authorityUri == null) {
            ApplicationInfo info = context.getApplicationContext().getApplicationInfo();
            String applicationName = info.className;

            String providerName = "com.jaldetor.app.customer.LocalStateProvider";
            // A null class name becomes "" so contains() cannot throw. An application class name
            // containing DemoApplication selects the unified provider; any other name keeps the
            // customer provider.
            String name = applicationName != null? applicationName:"";
            if (name.contains("DemoApplication")) {
                providerName = "com.jaldetor.app.unified.LocalStateProvider";
            }

            LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "onCreate() app name=" + applicationName);
            authorityUri = Uri.parse("content://" + providerName);
        }
    }

    /**
     * Overwrites the shared URI whenever authority is non-empty. An empty string keeps the
     * previous value, and a null authority throws NullPointerException at isEmpty().
     */
    public LocalStateDBHelper(Context context, String authority) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        contentResolver = context.getContentResolver();

        if (!authority.isEmpty())
            authorityUri = Uri.parse("content://" + authority);
    }

    /**
     * Same rule as the two-argument constructor, but it needs no instance, so the URI can be set
     * before any helper exists.
     */
    public static void setAuthorities(String authority) {
        if (!authority.isEmpty())
            authorityUri = Uri.parse("content://" + authority);
    }

    /**
     * Reads column index 3 (barcode_hid_run_state) from every row and keeps the value from the
     * last one. Example: rows (1, …, 1, …) and (2, …, 0, …) give 0, taken from row 2.
     */
    public int getBarcodeHidRunState() {
        int state = 0;
        // Opening the database runs onCreate on first use, so the table exists before the SELECT.
        try (SQLiteDatabase db = getWritableDatabase();
             Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null)) {

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        state = cursor.getInt(3);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "getBarcodeHidRunState() state=" + state);
        return state;
    }

    /**
     * Same pattern as getBarcodeHidRunState but reads index 1, barcode_run_state.
     */
    public int getBarcodeRunState() {
        int state = 0;

        try (SQLiteDatabase db = getWritableDatabase();
             Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null)) {

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        state = cursor.getInt(1);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "getBarcodeRunState() state=" + state);
        return state;
    }

    /**
     * Same pattern but reads index 4, rfid_hid_run_state.
     */
    public int getRfidHidRunState() {
        int state = 0;
        try (SQLiteDatabase db = getWritableDatabase();
             Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null)) {

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        state = cursor.getInt(4);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "getRfidHidRunState() state=" + state);
        return state;
    }

    /**
     * Same pattern but reads index 2, rfid_run_state.
     */
    public int getRfidRunState() {
        int state = 0;
        try (SQLiteDatabase db = getWritableDatabase();
             Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null)) {

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        state = cursor.getInt(2);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "getRfidRunState() state=" + state);
        return state;
    }

    /**
     * Called by SQLiteOpenHelper when the database file is first created. The loop yields "CREATE
     * TABLE IF NOT EXISTS state(id_state INTEGER PRIMARY KEY AUTOINCREMENT ,barcode_run_state
     * INTEGER,rfid_run_state INTEGER,barcode_hid_run_state INTEGER,rfid_hid_run_state INTEGER)".
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "onCreate() db=" + db.getPath());

        StringBuilder query = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        query.append(TABLE_NAME);
        query.append("(");
        query.append(ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT ");
        for (String definition : COLUMN_DEFINITIONS) {
            // The comma goes before each definition because the id column is already written,
            // which leaves no trailing comma before ")".
            query.append(",");
            query.append(definition);
        }
        query.append(")");

        db.execSQL(query.toString());
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "onOpen() db=" + db.getPath());
        super.onOpen(db);
    }

    /**
     * Only logs, so raising DATABASE_VERSION would leave the existing table's schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG,
                "onUpgrade() db=" + db.getPath() + " oldVersion=" + oldVersion + " newVersion=" + newVersion);
    }

    /**
     * Four separate writes, each opening the database and sending its own notification. On an
     * empty table the first call inserts a row, and the next three find and update that row.
     */
    public void reset() {
        LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "reset()");

        updateBarcodeRunState(0);
        updateBarcodeHidRunState(0);
        updateRfidRunState(0);
        updateRfidHidRunState(0);
    }

    /**
     * The pattern shared by all four updaters: find the last row's id, then update only this
     * column there, or insert a new row holding just this column.
     */
    public void updateBarcodeHidRunState(int newState) {
        LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "updateBarcodeHidRunState() state=" + newState);

        try (SQLiteDatabase db = getWritableDatabase();
             Cursor cursor = db.rawQuery("SELECT rowid FROM " + TABLE_NAME, null)) {

            if (cursor != null) {
                String curID = "";

                if (cursor.moveToFirst()) {
                    do {
                        // When the loop ends, curID holds the id of the last row; it stays "" only
                        // when the cursor had no rows.
                        curID = String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ID_COLUMN))));
                    } while (cursor.moveToNext());
                }
                // update sets only this column, so the other three states in the row keep their
                // values.
                if (!curID.equals("")) {
                    ContentValues cv = new ContentValues();
                    cv.put(BARCODE_HID_RUN_STATE_COLUMN, newState);
                    db.update(TABLE_NAME, cv, ID_COLUMN + "= ?", new String[]{curID});

                } else {
                    ContentValues cv = new ContentValues();
                    cv.put(BARCODE_HID_RUN_STATE_COLUMN, newState);
                    // The new row gets its id from AUTOINCREMENT, and its other three state
                    // columns stay NULL until their own updaters run.
                    db.insert(TABLE_NAME, null, cv);

                    LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "No existing value! New value was added.");
                }

                cursor.close();

                // Runs after both the update and the insert branch, so observers of authorityUri
                // re-read after every write that reaches this point.
                if (contentResolver != null)
                    contentResolver.notifyChange(authorityUri, null);
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as updateBarcodeHidRunState, writing barcode_run_state.
     */
    public void updateBarcodeRunState(int newState) {
        LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "updateBarcodeRunState() state=" + newState);

        try (SQLiteDatabase db = getWritableDatabase();
             Cursor cursor = db.rawQuery("SELECT rowid FROM " + TABLE_NAME, null)) {

            if (cursor != null) {
                String curID = "";

                if (cursor.moveToFirst()) {
                    do {
                        curID = String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ID_COLUMN))));
                    } while (cursor.moveToNext());
                }
                if (!curID.equals("")) {
                    ContentValues cv = new ContentValues();
                    cv.put(BARCODE_RUN_STATE_COLUMN, newState);
                    db.update(TABLE_NAME, cv, ID_COLUMN + "= ?", new String[]{curID});

                } else {
                    ContentValues cv = new ContentValues();
                    cv.put(BARCODE_RUN_STATE_COLUMN, newState);
                    db.insert(TABLE_NAME, null, cv);

                    LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "No existing value! New value was added.");
                }
                cursor.close();

                if (contentResolver != null)
                    contentResolver.notifyChange(authorityUri, null);
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as updateBarcodeHidRunState, writing rfid_hid_run_state.
     */
    public void updateRfidHidRunState(int newState) {
        LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "updateRfidHidRunState() state=" + newState);

        try (SQLiteDatabase db = getWritableDatabase();
             Cursor cursor = db.rawQuery("SELECT rowid FROM " + TABLE_NAME, null)) {

            if (cursor != null) {
                String curID = "";

                if (cursor.moveToFirst()) {
                    do {
                        curID = String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ID_COLUMN))));
                    } while (cursor.moveToNext());
                }
                if (!curID.equals("")) {
                    ContentValues cv = new ContentValues();
                    cv.put(RFID_HID_RUN_STATE_COLUMN, newState);
                    db.update(TABLE_NAME, cv, ID_COLUMN + "= ?", new String[]{curID});

                } else {
                    ContentValues cv = new ContentValues();
                    cv.put(RFID_HID_RUN_STATE_COLUMN, newState);
                    db.insert(TABLE_NAME, null, cv);

                    LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "No existing value! New value was added.");
                }

                cursor.close();

                if (contentResolver != null)
                    contentResolver.notifyChange(authorityUri, null);
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as updateBarcodeHidRunState, writing rfid_run_state.
     */
    public void updateRfidRunState(int newState) {
        LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "updateRfidRunState() state=" + newState);

        try (SQLiteDatabase db = getWritableDatabase();
             Cursor cursor = db.rawQuery("SELECT rowid FROM " + TABLE_NAME, null)) {

            if (cursor != null) {
                String curID = "";

                if (cursor.moveToFirst()) {
                    do {
                        curID = String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ID_COLUMN))));
                    } while (cursor.moveToNext());
                }
                if (!curID.equals("")) {
                    ContentValues cv = new ContentValues();
                    cv.put(RFID_RUN_STATE_COLUMN, newState);
                    db.update(TABLE_NAME, cv, ID_COLUMN + "= ?", new String[]{curID});

                } else {
                    ContentValues cv = new ContentValues();
                    cv.put(RFID_RUN_STATE_COLUMN, newState);
                    db.insert(TABLE_NAME, null, cv);

                    LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "No existing value! New value was added.");
                }

                cursor.close();

                if (contentResolver != null)
                    contentResolver.notifyChange(authorityUri, null);
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
