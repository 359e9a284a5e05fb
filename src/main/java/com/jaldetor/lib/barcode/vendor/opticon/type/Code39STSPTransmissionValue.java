package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.Code39STSPTransmission,
 * as stored in the module's detail settings.
 */
public enum Code39STSPTransmissionValue {
    NotTransmitStSp
}
