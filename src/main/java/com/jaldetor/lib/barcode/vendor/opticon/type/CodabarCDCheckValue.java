package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.CodabarCDCheck,
 * as stored in the module's detail settings.
 */
public enum CodabarCDCheckValue {
    NotCheckCD
}
