/*
 * Watches a content provider and, on each change, reads remote scanner and reader states from the
 * first row of a query into a StateFlags object. The object is posted to the given Handler under
 * the given message code. The same Handler is passed to ContentObserver, so onChange is delivered
 * through it. With no cursor or no rows, the posted flags keep the defaults from new StateFlags().
 */
package com.jaldetor.lib.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.jaldetor.lib.device.StateFlags;
import com.jaldetor.lib.util.LogUtil;

public class RemoteStateObserver extends ContentObserver {

    private static final String TAG = "RemoteStateObserver";
    private static final boolean DEBUG = true;

    private static final String REMOTE_STATE_PROVIDER_AUTHORITIES = "com.jaldetor.remotemanager.RemoteStateProvider";

    private final Context context;
    private final Handler handler;
    private final int message;

    public RemoteStateObserver(final Context context, final Handler handler, final int message) {
        super(handler);
        this.context = context;
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void onChange(final boolean selfChange) {
        LogUtil.log(0, DEBUG, TAG, "onChange() selfChange=" + selfChange);

        super.onChange(selfChange);

        if (this.context == null) {
            LogUtil.log(0, DEBUG, TAG, "Context is null!");
            return;
        }

        StateFlags remoteStateFlag = new StateFlags();

        // The query has no projection, selection or sort, so column order comes from the provider:
        // column 1 is read as scanner state and column 2 as reader state.
        final Cursor cursor = this.context.getContentResolver().query(
                Uri.parse("content://" + REMOTE_STATE_PROVIDER_AUTHORITIES),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int remoteScannerState = cursor.getInt(1);
                LogUtil.log(3, DEBUG, TAG, "remote scanner state: " + remoteScannerState);
                // Any nonzero value sets the flag, e.g. 2 gives true and 0 gives false.
                remoteStateFlag.flagOne = (remoteScannerState != 0);

                int remoteReaderState = cursor.getInt(2);
                LogUtil.log(3, DEBUG, TAG, "remote reader state: " + remoteReaderState);
                remoteStateFlag.flagTwo = (remoteReaderState != 0);
            } else {
                LogUtil.log(3, DEBUG, TAG, "Failed to move cursor to first!");
            }
            cursor.close();
        } else {
            LogUtil.log(3, DEBUG, TAG, "Cursor is null!");
        }

        // A message is sent even when the query gave nothing, carrying the default flags; only a
        // null context skips sending.
        if (this.handler != null) {
            this.handler.obtainMessage(this.message, remoteStateFlag).sendToTarget();
        } else {
            LogUtil.log(0, DEBUG, TAG, "Handler is null!");
        }
    }

}
