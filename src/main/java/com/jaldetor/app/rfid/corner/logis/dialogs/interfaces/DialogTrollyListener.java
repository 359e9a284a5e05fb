/*
 * Callbacks TrollyInputDialog uses: trigger keys are forwarded, isDecoding gates its widgets, and
 * onClick receives the entered code.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs.interfaces;

import android.view.KeyEvent;

public interface DialogTrollyListener {
    boolean dialogKeyDown(int keyCode, KeyEvent event);
    boolean dialogKeyUp(int keyCode, KeyEvent event);
    boolean isDecoding();

    void onClick(String trollyCode);
}
