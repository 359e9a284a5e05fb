package com.jaldetor.lib.comm.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the attached USB devices that present a serial port. The remote terminals enumerate as
 * CDC ACM devices, so a device with a CDC data interface is taken as a CdcAcmSerialDriver.
 */
public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /**
     * Never null; empty when no serial device is attached. Permission is not needed to list them.
     */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<UsbSerialDriver>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                    drivers.add(new CdcAcmSerialDriver(device));
                    break;
                }
            }
        }
        return drivers;
    }
}
