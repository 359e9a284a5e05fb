package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.UpcE1Conversion,
 * as stored in the module's detail settings.
 */
public enum UpcE1ConversionValue {
    DisableUpcE1
}
