/*
 * Holds three integer event codes, named for tag data, device state and key events.
 */
package com.jaldetor.lib.event;

public class ReaderEvent {

    public static final int EVENT_TAG_DATA = 1;
    public static final int EVENT_DEVICE_STATE = 2;
    public static final int EVENT_KEY_EVENT = 3;

}
