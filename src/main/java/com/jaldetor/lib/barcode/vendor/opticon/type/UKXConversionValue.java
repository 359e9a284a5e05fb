package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.UKXConversion,
 * as stored in the module's detail settings.
 */
public enum UKXConversionValue {
    ConversionAXDisable
}
