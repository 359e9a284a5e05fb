package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.CodabarCDTransmission,
 * as stored in the module's detail settings.
 */
public enum CodabarCDTransmissionValue {
    TransmitCD
}
