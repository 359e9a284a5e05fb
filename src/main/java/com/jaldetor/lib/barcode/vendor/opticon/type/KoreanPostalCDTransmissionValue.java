package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.KoreanPostalCDTransmission,
 * as stored in the module's detail settings.
 */
public enum KoreanPostalCDTransmissionValue {
    NotTransmitCD
}
