package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.UKSpaceInsertion,
 * as stored in the module's detail settings.
 */
public enum UKSpaceInsertionValue {
    DisableSpaceInsertion
}
