package com.jaldetor.lib.util;

import com.jaldetor.lib.device.DeviceInfo;

import java.util.Locale;

/**
 * Tells whether this device, or a remote device found by its name, is one of the SDK's terminals
 * (models a611, a711, a712 and a811).
 */
public class DeviceUtil {

    private static final String[] MODELS = {"a611", "a711", "a712", "a811"};

    /**
     * True on the SDK's own terminals, the only devices that carry the serial port, system control
     * and imager native libraries and the built-in modules.
     */
    public static boolean supported() {
        return DeviceInfo.isModelA611()
                || DeviceInfo.isModelA711()
                || DeviceInfo.isModelA712()
                || DeviceInfo.isModelA811();
    }

    /**
     * A terminal in remote mode names itself after its model, so a Bluetooth, BLE, Wi-Fi service or
     * Wi-Fi P2P name that holds one of the models, in any case, is a supported remote. A null name
     * is not.
     */
    public static boolean remoteSupported(String deviceName) {
        if (deviceName == null) {
            return false;
        }

        String name = deviceName.toLowerCase(Locale.US);
        for (String model : MODELS) {
            if (name.contains(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The a611 and a712 have no antenna detection, so every antenna port counts as installed.
     */
    public static boolean antennaDetectionNotSupported() {
        return DeviceInfo.isModelA611OrA712();
    }
}
