package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.Code39CDTransmission,
 * as stored in the module's detail settings.
 */
public enum Code39CDTransmissionValue {
    TransmitCD
}
