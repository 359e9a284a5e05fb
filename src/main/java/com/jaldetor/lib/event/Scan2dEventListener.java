/*
 * Single callback that receives a decoded barcode string together with its 2D barcode type.
 */
package com.jaldetor.lib.event;

import com.jaldetor.lib.barcode.vendor.honeywell.type.Barcode2dType;

public interface Scan2dEventListener {

    void onScannerEvent(Barcode2dType barcodeType, String barcode);

}
