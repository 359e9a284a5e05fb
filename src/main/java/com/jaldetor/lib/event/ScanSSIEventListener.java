/*
 * Two overloaded callbacks with no defaults: one takes an SSI event type, the other a barcode
 * type, aimId character and barcode string.
 */
package com.jaldetor.lib.event;

import com.jaldetor.lib.barcode.vendor.motorola.type.SSIBarcodeType;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSIEventType;

public interface ScanSSIEventListener {

    void onScannerEvent(SSIEventType eventType);

    void onScannerEvent(SSIBarcodeType barcodeType, char aimId, String barcode);

}
