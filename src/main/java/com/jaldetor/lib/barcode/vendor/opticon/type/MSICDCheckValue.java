package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.MSICDCheck,
 * as stored in the module's detail settings.
 */
public enum MSICDCheckValue {
    Check1CD_Mod10
}
