/*
 * Reads on/off flags from a content provider at a fixed authority. Each method queries the
 * provider's root URI, takes the first row and returns true when its column (1 scanner, 2 reader,
 * 3 force connection) is non-zero. A null context, a null cursor or an empty result gives false.
 * Exceptions from query() are not caught here.
 */
package com.jaldetor.lib.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.jaldetor.lib.util.LogUtil;

public class RemoteStateResolver {
    private static final String LOG_TAG = "RemoteStateResolver";
    private static final boolean LOGGING_ENABLED = true;
    private static final String AUTHORITY = "com.jaldetor.remotemanager.RemoteStateProvider";

    /**
     * Reads column 3 of the first row. Example: a stored 2 gives true and 0 gives false.
     */
    public static boolean isRemoteForceConnectionEnabled(Context context) {
        if (context == null)
            return false;

        Uri uri = Uri.parse("content://" + AUTHORITY);
        // A fresh query on every call, so the result reflects the provider's current row with no
        // caching.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int state = cursor.getInt(3);
                LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "isRemoteForceConnectionEnabled() state: " + state);

                // Closed before returning; each branch that received a cursor closes it, so none
                // is left open.
                cursor.close();

                return state != 0;
            } else {
                LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "isRemoteForceConnectionEnabled() failed to move cursor to first!");

                cursor.close();
            }
        } else {
            LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "isRemoteForceConnectionEnabled() cursor is null!");
        }

        return false;
    }

    /**
     * Same flow as isRemoteForceConnectionEnabled but reads column 2.
     */
    public static boolean isRemoteReaderRunning(Context context) {
        if (context == null)
            return false;

        Uri uri = Uri.parse("content://" + AUTHORITY);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int state = cursor.getInt(2);
                LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "isRemoteReaderRunning() state: " + state);

                cursor.close();

                return state != 0;
            } else {
                LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "isRemoteReaderRunning() failed to move cursor to first!");

                cursor.close();
            }
        } else {
            LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "isRemoteReaderRunning() cursor is null!");
        }

        return false;
    }

    /**
     * Same flow as isRemoteForceConnectionEnabled but reads column 1.
     */
    public static boolean isRemoteScannerRunning(Context context) {
        if (context == null)
            return false;

        Uri uri = Uri.parse("content://" + AUTHORITY);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int state = cursor.getInt(1);
                LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "isRemoteScannerRunning() state: " + state);

                cursor.close();

                return state != 0;
            } else {
                LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "isRemoteScannerRunning() failed to move cursor to first!");

                cursor.close();
            }
        } else {
            LogUtil.log(Log.DEBUG, LOGGING_ENABLED, LOG_TAG, "isRemoteScannerRunning() cursor is null!");
        }

        return false;
    }
}
