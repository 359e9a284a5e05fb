package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.UpcALeadingZeroCDTransmission,
 * as stored in the module's detail settings.
 */
public enum UpcALeadingZeroCDTransmissionValue {
    UpcANoLeadingZeroTransmitCD
}
