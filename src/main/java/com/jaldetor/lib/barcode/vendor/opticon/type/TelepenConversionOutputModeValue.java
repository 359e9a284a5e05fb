package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.TelepenConversionOutputMode,
 * as stored in the module's detail settings.
 */
public enum TelepenConversionOutputModeValue {
    NumericMode
}
