package com.jaldetor.lib.barcode.vendor.opticon.type;

/**
 * Scan event of an Opticon module. OpticonProtocol reports decode frames only, so no event is
 * defined yet.
 */
public enum OpticonScanEvent {
}
