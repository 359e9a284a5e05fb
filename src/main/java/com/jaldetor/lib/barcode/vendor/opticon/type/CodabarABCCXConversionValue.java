package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.CodabarABCCXConversion,
 * as stored in the module's detail settings.
 */
public enum CodabarABCCXConversionValue {
    EnableOnlyCodabarNormalMode
}
