/*
 * Owns the app's SQLite database file through SQLiteOpenHelper and one shared static instance.
 * getInstance(Context) must run before the no-argument getInstance, getReadDatabase or
 * getWriteDatabase, which use the stored instance as is; exitInstance closes and clears it so the
 * next getInstance(Context) builds a fresh helper. The framework calls onCreate when the file is
 * first created, which builds the five tables in one transaction, and onUpgrade when VERSION
 * rises, which drops all five and recreates them, discarding every stored row. checkTables
 * compares sqlite_master against the expected table names and only logs the result.
 */
package com.jaldetor.app.rfid.corner.logis.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldetor.lib.diagnostics.ALog;

import java.util.List;

public class DbManager extends SQLiteOpenHelper {
    private static final String TAG = DbManager.class.getSimpleName();
    /**
     * Passed to ALog as the second argument of the matching debug, error and info calls.
     */
    private static final boolean D = true;
    private static final boolean E = true;
    private static final boolean I = true;

    /**
     * Created lazily by getInstance(Context) and reset to null by exitInstance.
     */
    private static DbManager manager = null;

    private static final String NAME = "CORNERMARKET.db";
    /**
     * Raising this runs onUpgrade on existing installs, which wipes all tables; a change to
     * createTables reaches an existing database only through such a bump, since onCreate runs only
     * for a new file.
     */
    private static final int VERSION = 5;

    /**
     * A direct call makes a helper separate from the shared one; the null factory means the
     * default cursor type.
     */
    public DbManager(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * The context is used only when no instance exists; later calls ignore it and return the
     * stored helper.
     */
    static public DbManager getInstance(Context context) {
        if(manager == null) {
            manager = new DbManager(context);
        }
        ALog.i(TAG, true, "INFO. getInstance()");

        return manager;
    }

    public static DbManager getInstance() {
        // Returns null before the first getInstance(Context) or after exitInstance.
        return manager;
    }
    /**
     * Dereferences manager directly, so getInstance(Context) must have run first; opening may
     * trigger onCreate or onUpgrade.
     */
    public static SQLiteDatabase getReadDatabase() {
        return manager.getReadableDatabase();
    }
    public static SQLiteDatabase getWriteDatabase() {
        return manager.getWritableDatabase();
    }

    static public void exitInstance() {
        if(manager == null) {
            return;
        }
        // Closing the helper also closes any SQLiteDatabase handed out earlier by the two static
        // accessors.
        manager.close();
        manager = null;
        ALog.i(TAG, true, "INFO. getInstance()");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // A failure is only logged and the method returns normally, so the open still completes;
        // checkTables can show which tables are absent.
        if(!createTables(database)) {
            ALog.e(TAG, E, "ERROR. onCreate() - Failed to create tables");
            return;
        }
        ALog.i(TAG, I, "INFO. onCreate()");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // drop tables first
        if(!dropTables(database)) {
            // The drop transaction rolled back, so the old tables are left in place and nothing is
            // recreated.
            ALog.e(TAG, E, "ERROR. onUpgrade() - Failed to drop tables");
            return;
        }

        // create tables again
        if(!createTables(database)) {
            ALog.e(TAG, E, "ERROR. onUpgrade() - Failed to create tables");
            return;
        }

        ALog.i(TAG, I, "INFO. onUpgrade()");
    }

    private boolean createTables(SQLiteDatabase database) {
        // TB_PICKING columns match the fields of PickingInfoItem, with PICKING_NO as key so each
        // picking number is stored once; TB_LOAD_GROUP_GOODS links groups to goods, and its
        // composite key allows each pair only once; AUTOINCREMENT ids are never reused after
        // deletion.
        String[] querys = new String[] {
                "CREATE TABLE TB_PICKING (\n" +
                        "    PICKING_NO   INTEGER NOT NULL,\n" +
                        "    GOODS_NO     INTEGER NOT NULL,\n" +
                        "    GOODS_CD     TEXT NOT NULL,\n" +
                        "    GOODS_TAG    TEXT NOT NULL,\n" +
                        "    IMG_S        TEXT NOT NULL,\n" +
                        "    BRAND_NM     TEXT NOT NULL,\n" +
                        "    LOCATION     TEXT NOT NULL,\n" +
                        "    LOCATION_PARSE     TEXT NOT NULL,\n" +
                        "    LAYER        INTEGER NOT NULL,\n" +
                        "    FLOOR        INTEGER NOT NULL,\n" +
                        "    AREA         TEXT NOT NULL,\n" +
                        "    NUM          INTEGER NOT NULL,\n" +
                        "    CNT          INTEGER NOT NULL,\n" +
                        "    PICKING_FLAG BOOLEAN NOT NULL,\n" +
                        "    SHELF_FLAG BOOLEAN NOT NULL,\n" +
                        "    CREATE_TIME  DATETIME NOT NULL,\n" +
                        "    PICKING_TIME DATETIME,\n" +
                        "    PRIMARY KEY(PICKING_NO)\n" +
                        ");\n",

                "CREATE TABLE TB_LOAD_GOODS (\n" +
                        "    GOODS_ID    INTEGER NOT NULL,\n" +
                        "    GOODS_CD    TEXT NOT NULL,\n" +
                        "    GOODS_TAG   TEXT NOT NULL,\n" +
                        "    CREATE_TIME DATETIME NOT NULL,\n" +
                        "    PRIMARY KEY(GOODS_ID AUTOINCREMENT)\n" +
                        ");\n",

                "CREATE TABLE TB_LOAD_GROUP (\n" +
                        "    GROUP_ID      INTEGER NOT NULL,\n" +
                        "    GROUP_NAME    TEXT NOT NULL,\n" +
                        "    LOAD_FLAG     BOOLEAN NOT NULL,\n" +
                        "    LOAD_LOCATION TEXT,\n" +
                        "    CREATE_TIME   DATETIME NOT NULL,\n" +
                        "    LOAD_TIME     DATETIME,\n" +
                        "    PRIMARY KEY(GROUP_ID AUTOINCREMENT)\n" +
                        ");\n",

                "CREATE TABLE TB_LOAD_GROUP_GOODS (\n" +
                        "    GROUP_ID INTEGER NOT NULL,\n" +
                        "    GOODS_ID INTEGER NOT NULL,\n" +
                        "    PRIMARY KEY (GROUP_ID, GOODS_ID)\n" +
                        ");",

                "CREATE TABLE TB_CLASSIFIED (\n" +
                        "    GOODS_NO     INTEGER NOT NULL,\n" +
                        "    GOODS_CD     TEXT NOT NULL,\n" +
                        "    GOODS_TAG    TEXT NOT NULL,\n" +
                        "    IMG_S        TEXT NOT NULL,\n" +
                        "    BRAND_NM     TEXT NOT NULL,\n" +
                        "    PICKING_FLAG BOOLEAN NOT NULL,\n" +
                        "    CREATE_TIME  DATETIME NOT NULL,\n" +
                        "    PICKING_TIME DATETIME,\n" +
                        "    PRIMARY KEY(GOODS_NO)\n" +
                        ");\n",
        };

        // All-or-nothing: ending the transaction without setTransactionSuccessful rolls it back,
        // so if, say, the third statement fails, the first two tables are not kept either.
        database.beginTransaction();
        for(String query : querys) {
            if(!DbUtil.execQeury(database, query)) {
                database.endTransaction();
                ALog.e(TAG, E, "ERROR. createTables() - Failed to create table [%s]", query);
                return false;
            }
        }
        // Must come before endTransaction, otherwise the whole batch is rolled back.
        database.setTransactionSuccessful();
        database.endTransaction();
        ALog.i(TAG, I, "INFO. createTables()");

        return true;
    }

    private boolean dropTables(SQLiteDatabase database) {
        // IF EXISTS keeps a missing table from failing the batch and rolling back the drops
        // already done.
        String[] querys = new String[] {
                "DROP TABLE IF EXISTS TB_PICKING",
                "DROP TABLE IF EXISTS TB_LOAD_GOODS",
                "DROP TABLE IF EXISTS TB_LOAD_GROUP",
                "DROP TABLE IF EXISTS TB_LOAD_GROUP_GOODS",
                "DROP TABLE IF EXISTS TB_CLASSIFIED",
        };

        database.beginTransaction();
        for(String query : querys) {
            if(!DbUtil.execQeury(database, query)) {
                database.endTransaction();
                ALog.e(TAG, E, "ERROR. dropTables() - Failed to drop table [%s]", query);
                return false;
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        ALog.i(TAG, I, "INFO. dropTables()");

        return true;
    }

    /**
     * REPLACE INTO deletes any row with a conflicting key before inserting, so running this twice
     * leaves one copy of each row rather than failing or duplicating.
     */
    private boolean insertTestData(SQLiteDatabase database) {
        String[] querys = new String[] {
                "REPLACE INTO TB_LOAD_GROUP VALUES (1, '그룹1-FROM DB', 0, '', datetime('now','localtime'), '');",
                "REPLACE INTO TB_LOAD_GROUP VALUES (2, '그룹2-FROM DB', 0, '', datetime('now','localtime'), '');",
                "REPLACE INTO TB_LOAD_GROUP VALUES ( 3, '그룹3-FROM DB', 0, '', datetime('now','localtime'), '');",

                "REPLACE INTO TB_LOAD_GOODS VALUES ('ABDR0001', 'A0000000000000000001', 1, datetime('now','localtime'), '' );",
                "REPLACE INTO TB_LOAD_GOODS VALUES ('ABDR0002', 'A0000000000000000002', 1, datetime('now','localtime'), '' );",
                "REPLACE INTO TB_LOAD_GOODS VALUES ('ABDR0003', 'A0000000000000000003', 1, datetime('now','localtime'), '' );",
                "REPLACE INTO TB_LOAD_GOODS VALUES ('ABDR0004', 'A0000000000000000004', 1, datetime('now','localtime'), '' );",
                "REPLACE INTO TB_LOAD_GOODS VALUES ('ABDR0005', 'A0000000000000000005', 1, datetime('now','localtime'), '' );",
                "REPLACE INTO TB_LOAD_GOODS VALUES ('ABDR0006', 'A0000000000000000006', 1, datetime('now','localtime'), '' );",

                "REPLACE INTO TB_LOAD_GROUP_GOODS VALUES ( '1', 'ABDR0001' );",
                "REPLACE INTO TB_LOAD_GROUP_GOODS VALUES ( '1', 'ABDR0002' );",
                "REPLACE INTO TB_LOAD_GROUP_GOODS VALUES ( '2', 'ABDR0003' );",
                "REPLACE INTO TB_LOAD_GROUP_GOODS VALUES ( '3', 'ABDR0004' );",
                "REPLACE INTO TB_LOAD_GROUP_GOODS VALUES ( '3', 'ABDR0005' );",
                "REPLACE INTO TB_LOAD_GROUP_GOODS VALUES ( '3', 'ABDR0006' );",
        };

        // Same single-transaction pattern as createTables: one failed statement discards every
        // insert in the list.
        database.beginTransaction();
        for(String query : querys) {
            if(!DbUtil.execQeury(database, query)) {
                database.endTransaction();
                ALog.e(TAG, E, "ERROR. insertTestData() - Failed to insert test data [%s]", query);
                return false;
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        ALog.i(TAG, I, "INFO. insertTestData()");

        return true;
    }

    /**
     * Reports only through the log and returns nothing, so callers cannot branch on the result.
     * For example, with TB_CLASSIFIED absent the list holds the other four names and one debug
     * line names TB_CLASSIFIED.
     */
    public void checkTables() {
        String[] tableNames = new String[] {
                "TB_PICKING",
                "TB_LOAD_GOODS",
                "TB_LOAD_GROUP",
                "TB_LOAD_GROUP_GOODS",
                "TB_CLASSIFIED",
        };

        // sqlite_master can also list internal tables such as sqlite_sequence, which AUTOINCREMENT
        // creates; extra names are ignored by the check below.
        String query = "SELECT name FROM sqlite_master WHERE type='table';";

        List<String> list = DbUtil.getList(getReadableDatabase(), query, new DbUtil.ItemMaker<String>() {
            @Override
            public String getItem(Cursor cursor) {
                int index = cursor.getColumnIndex("name");
                return cursor.getString(index);
            }
        });

        // An empty list comes both from a database with no tables and from a failed query, because
        // getList returns an empty list on error.
        if(list.size() <= 0) {
            ALog.e(TAG, E, "ERROR. checkTables() - Failed to not exist tables");
            return;
        }

        for(String name : tableNames) {
            if(!list.contains(name)) {
                ALog.d(TAG, D, "DEBUG. checkTables() - Not exist table [%s]", name);
            }
        }

        ALog.i(TAG, I, "INFO. checkTables()");
    }
}
