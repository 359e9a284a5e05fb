package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.SCodeConversion,
 * as stored in the module's detail settings.
 */
public enum SCodeConversionValue {
    NotTransmitSCodeAsInterleaved2of5
}
