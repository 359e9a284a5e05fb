package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.EAN13ForcedAddOn1,
 * as stored in the module's detail settings.
 */
public enum EAN13ForcedAddOn1Value {
    DisableEANForcedAddOnWhenEan13StartsWith379_379_529
}
