package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.SCodeCDTransmission,
 * as stored in the module's detail settings.
 */
public enum SCodeCDTransmissionValue {
    TransmitCD
}
