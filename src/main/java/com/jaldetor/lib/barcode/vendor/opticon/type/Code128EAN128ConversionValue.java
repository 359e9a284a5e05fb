package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.Code128EAN128Conversion,
 * as stored in the module's detail settings.
 */
public enum Code128EAN128ConversionValue {
    DisableGS1128
}
