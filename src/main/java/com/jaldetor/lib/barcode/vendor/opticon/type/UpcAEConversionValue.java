package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.UpcAEConversion,
 * as stored in the module's detail settings.
 */
public enum UpcAEConversionValue {
    TransmitUPCE
}
