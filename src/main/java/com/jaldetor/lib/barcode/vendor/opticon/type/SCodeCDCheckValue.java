package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.SCodeCDCheck,
 * as stored in the module's detail settings.
 */
public enum SCodeCDCheckValue {
    NotCheckCD
}
