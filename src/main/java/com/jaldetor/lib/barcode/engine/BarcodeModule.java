package com.jaldetor.lib.barcode.engine;

/**
 * Base of a scanner engine driven over a serial link: power, connection and availability.
 */
public abstract class BarcodeModule {

    public abstract boolean connect();
    public abstract void disconnect();

    public abstract boolean isAvailable();
    public abstract boolean isConnected();

    public abstract void powerOn();
    public abstract void powerOff();
}
