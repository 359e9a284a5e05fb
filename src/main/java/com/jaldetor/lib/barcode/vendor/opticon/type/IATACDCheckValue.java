package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.IATACDCheck,
 * as stored in the module's detail settings.
 */
public enum IATACDCheckValue {
    NotCheckCD
}
