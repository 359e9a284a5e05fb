package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.SCodeSpaceCheck,
 * as stored in the module's detail settings.
 */
public enum SCodeSpaceCheckValue {
    EnableSpaceCheckForIndustrial2of5
}
