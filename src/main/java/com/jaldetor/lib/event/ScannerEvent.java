/*
 * Holds three integer event codes, named for barcode data, device state and key events.
 */
package com.jaldetor.lib.event;

public class ScannerEvent {

    public static final int EVENT_BARCODE_DATA = 1;
    public static final int EVENT_DEVICE_STATE = 2;
    public static final int EVENT_KEY_EVENT = 3;

}
