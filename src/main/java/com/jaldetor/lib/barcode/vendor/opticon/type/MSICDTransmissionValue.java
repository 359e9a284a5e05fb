package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.MSICDTransmission,
 * as stored in the module's detail settings.
 */
public enum MSICDTransmissionValue {
    TransmitCD1
}
