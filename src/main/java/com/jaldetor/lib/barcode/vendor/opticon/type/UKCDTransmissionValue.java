package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.UKCDTransmission,
 * as stored in the module's detail settings.
 */
public enum UKCDTransmissionValue {
    TransmitCD
}
