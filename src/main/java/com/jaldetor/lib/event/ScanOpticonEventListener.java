/*
 * Two overloaded callbacks with no defaults: one takes a scan event, the other a barcode type,
 * code id character and barcode string.
 */
package com.jaldetor.lib.event;

import com.jaldetor.lib.barcode.vendor.opticon.type.OpticonBarcodeType;
import com.jaldetor.lib.barcode.vendor.opticon.type.OpticonScanEvent;

public interface ScanOpticonEventListener {

    void onScannerEvent(OpticonScanEvent event);

    void onScannerEvent(OpticonBarcodeType barcodeType, char codeId, String barcode);
}
