package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.ISMNConversion,
 * as stored in the module's detail settings.
 */
public enum ISMNConversionValue {
    DisableISMNConversion
}
