package com.jaldetor.lib.rfid.vendor.tag.sensor;

/**
 * Sensor tag vendors that SensorReader can drive, one vendor reader each.
 */
public enum SensorVendor {
    EMMICRON,
    FARSENSE,
    RFMICRON
}
