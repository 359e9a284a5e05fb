/*
 * Callbacks for a delivery-code dialog: trigger key forwarding, decoding state, and the confirmed
 * delivery code.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs.interfaces;

import android.view.KeyEvent;

public interface DialogDeliveryListener {
    boolean dialogKeyDown(int keyCode, KeyEvent event);
    boolean dialogKeyUp(int keyCode, KeyEvent event);
    boolean isDecoding();

    void onClick(String deliCode);
}
