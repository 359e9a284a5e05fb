package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.UpcELeadingZeroCDTransmission,
 * as stored in the module's detail settings.
 */
public enum UpcELeadingZeroCDTransmissionValue {
    UpcENoLeadingZeroTransmitCD
}
