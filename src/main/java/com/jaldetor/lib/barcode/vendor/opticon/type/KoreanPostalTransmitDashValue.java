package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.KoreanPostalTransmitDash,
 * as stored in the module's detail settings.
 */
public enum KoreanPostalTransmitDashValue {
    TransmitDash
}
