package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Setting of OpticonParamDescription.Code39LeadingATransmission,
 * as stored in the module's detail settings.
 */
public enum Code39LeadingATransmissionValue {
    NotTransmitLeadingAForItPharm
}
