package com.jaldetor.lib.comm.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * A USB device that carries one or more serial ports, as found by UsbSerialProber.
 */
public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
