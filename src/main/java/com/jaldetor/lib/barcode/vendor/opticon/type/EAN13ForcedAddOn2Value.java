package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.EAN13ForcedAddOn2,
 * as stored in the module's detail settings.
 */
public enum EAN13ForcedAddOn2Value {
    DisableEANForcedAddOnWhenEan13StartsWith434_439_414_419_977_978
}
