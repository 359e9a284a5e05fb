package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.CodabarSpaceInsertion,
 * as stored in the module's detail settings.
 */
public enum CodabarSpaceInsertionValue {
    DisableSpaceInsertion
}
