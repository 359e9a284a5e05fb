package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.Ean13CDTransmission,
 * as stored in the module's detail settings.
 */
public enum Ean13CDTransmissionValue {
    TransmitEan13CD
}
