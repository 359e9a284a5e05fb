package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.CodabarSTSPTransmission,
 * as stored in the module's detail settings.
 */
public enum CodabarSTSPTransmissionValue {
    NotTransmitStSp
}
