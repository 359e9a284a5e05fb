package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.Code128Concatenation,
 * as stored in the module's detail settings.
 */
public enum Code128ConcatenationValue {
    DisableConcatenation
}
