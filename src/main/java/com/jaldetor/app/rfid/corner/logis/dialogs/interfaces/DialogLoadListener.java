/*
 * Callbacks for a load dialog: trigger key forwarding, queries for decoding and inventory state,
 * and the GroupItem chosen to load.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs.interfaces;

import android.view.KeyEvent;

import com.jaldetor.app.rfid.corner.logis.data.GroupItem;

public interface DialogLoadListener {
    boolean dialogKeyDown(int keyCode, KeyEvent event);

    boolean dialogKeyUp(int keyCode, KeyEvent event);

    boolean isDecoding();
    boolean isInventory();

    void onLoadClick(GroupItem item);
}
