package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.ISSNConversion,
 * as stored in the module's detail settings.
 */
public enum ISSNConversionValue {
    DisableISSNConversion
}
