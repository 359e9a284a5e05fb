/*
 * Callback for a two-button dialog; only the positive click must be implemented.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs.interfaces;

public interface DialogClickListener {
    void onPositiveClick();
    default void onNegativeClick() {}
}
