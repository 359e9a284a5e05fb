package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.IATACDTransmission,
 * as stored in the module's detail settings.
 */
public enum IATACDTransmissionValue {
    TransmitCD
}
