/*
 * Enumerates device states and converts integer codes into them by declaration order.
 */
package com.jaldetor.lib.event;

public enum DeviceEvent {
    UNKNOWN, CONNECTED, DISCONNECTED, USB_CHARGING_ENABLED;

    /**
     * Matches value against ordinals, so from(2) gives DISCONNECTED and from(7) gives UNKNOWN.
     */
    public static DeviceEvent from(int value) {
        DeviceEvent[] values = DeviceEvent.values();
        for (DeviceEvent deviceEvent : values) {
            if (deviceEvent.ordinal() == value) {
                return deviceEvent;
            }
        }
        return UNKNOWN;
    }
}
