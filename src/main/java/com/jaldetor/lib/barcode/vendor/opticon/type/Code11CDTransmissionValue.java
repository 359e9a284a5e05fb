package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.Code11CDTransmission,
 * as stored in the module's detail settings.
 */
public enum Code11CDTransmissionValue {
    NotTransmitCD
}
