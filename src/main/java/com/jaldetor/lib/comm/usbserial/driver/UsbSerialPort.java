package com.jaldetor.lib.comm.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a UsbSerialDriver. A timeout of 0 waits without limit.
 */
public interface UsbSerialPort {

    /** Claims the port's interfaces on a connection opened with UsbManager.openDevice. */
    void open(UsbDeviceConnection connection) throws IOException;

    /** stopBits is 1 or 2 (3 stands for 1.5), parity 0 none, 1 odd, 2 even, 3 mark or 4 space. */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /** Returns the number of bytes read, 0 when the timeout ran out first. */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    void write(byte[] src, int timeoutMillis) throws IOException;

    void close() throws IOException;

    String getName();

    String getDisplayName();
}
