package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.Code39ItPharmConversion,
 * as stored in the module's detail settings.
 */
public enum Code39ItPharmConversionValue {
    NormalCode39
}
