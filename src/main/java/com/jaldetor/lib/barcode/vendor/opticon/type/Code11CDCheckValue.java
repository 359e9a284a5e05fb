package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.Code11CDCheck,
 * as stored in the module's detail settings.
 */
public enum Code11CDCheckValue {
    CheckAuto1or2CD
}
