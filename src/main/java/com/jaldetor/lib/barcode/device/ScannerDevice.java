/*
 * Abstract base for a barcode scanner device. Subclasses supply connection lifecycle, decode start
 * and stop, character set, version and parameter setters. Decode results go to the listener given
 * at construction.
 */
package com.jaldetor.lib.barcode.device;

import com.jaldetor.lib.barcode.type.ConfigurationCode;
import com.jaldetor.lib.event.ScannerEventListener;

public abstract class ScannerDevice {

    /**
     * Set only by the constructor; subclasses forward decoded barcodes to it.
     */
    protected ScannerEventListener eventListener;

    protected ScannerDevice(ScannerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public abstract boolean connect();
    public abstract void destroy();
    public abstract void disconnect();

    public abstract String getCharacterSet();
    public abstract String getConfigurationBarcode(ConfigurationCode configCode);
    public abstract String getVersion();

    public abstract boolean isConnected();
    public abstract boolean isDecoding();

    public abstract boolean setAllParams(boolean enable);
    public abstract boolean setCharacterSet(String charsetCommand);
    public abstract boolean setConfigurationBarcode(ConfigurationCode code, String barcode);
    public abstract boolean setDefaultParams();

    public abstract boolean startDecode(boolean softReset);
    public abstract void stopDecode();
}
