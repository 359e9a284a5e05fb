package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.KoreanPostalUpsideDownReading,
 * as stored in the module's detail settings.
 */
public enum KoreanPostalUpsideDownReadingValue {
    UpsideDownReadingDisabled
}
