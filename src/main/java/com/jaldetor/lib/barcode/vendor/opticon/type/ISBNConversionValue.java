package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.ISBNConversion,
 * as stored in the module's detail settings.
 */
public enum ISBNConversionValue {
    DisableISBNConversion
}
