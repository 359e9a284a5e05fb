package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.Ean8CDTransmission,
 * as stored in the module's detail settings.
 */
public enum Ean8CDTransmissionValue {
    TransmitEan8CD
}
