/*
 * Scanner counterpart of the reader callbacks, covering barcode results, device state, remote keys
 * and remote settings, each defaulting to an empty body.
 */
package com.jaldetor.lib.event;

import com.jaldetor.lib.barcode.type.BarcodeType;

public interface ScannerEventListener {

    default void onScannerEvent(BarcodeType barcodeType, String barcode) {

    }

    default void onScannerDeviceStateChanged(DeviceEvent state) {

    }

    default void onScannerRemoteKeyEvent(int keyCode, int action) {

    }

    default void onScannerRemoteSettingChanged(int key, Object value) {

    }

}
