package com.jaldetor.lib.control;

import com.jaldetor.lib.util.DeviceUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

public class HWControl {

    private static final String TAG = "HWControl";
    private static final boolean DEBUG = true;

    static {
        if (DeviceUtil.supported()) {
            System.loadLibrary("system_control");
        }
    }

    //------------------------------------------------------------------------
    // Power
    //------------------------------------------------------------------------
    /**
     * Enable/disable a power supply for barcode.
     *
     * @param enable If true, enable a power supply, or disable if false.
     */
    public static void enableBarcodePower(boolean enable) {
        LogUtil.log(3, DEBUG, TAG, "enableBarcodePower: enabled=" + enable);

        // Enabling turns trigger and aim on before scan power. Disabling reverses this: power goes
        // off first, then trigger and aim.
        if (enable) {
            enableScanTrigger(true);
            enableScanAim(true);
            powerScan(true);
        }
        else {
            powerScan(false);
            enableScanTrigger(false);
            enableScanAim(false);
        }
    }

    /**
     * Enable/Disable a power supply for RFID.
     *
     * @param enable If true, enable a power supply, or disable if false.
     */
    public static void enableRfidPower(boolean enable) {
        LogUtil.log(3, DEBUG, TAG, "enableRfidPower: enabled=" + enable);

        // Enabling always powers RFID off and waits 100 ms first, so enabling an already powered
        // module restarts it. Disabling has no delay.
        if (enable) {
            powerRfid(false);
            SysUtil.sleep(100L);
        }
        powerRfid(enable);
    }

    //------------------------------------------------------------------------
    // Trigger/Aim
    //------------------------------------------------------------------------
    /**
     * Enable/disable a trigger for barcode.
     *
     * @param enable If true, enable the trigger, or disable if false.
     */
    public static void enableBarcodeScanTrigger(boolean enable) {
        LogUtil.log(3, DEBUG, TAG, "enableBarcodeScanTrigger: enabled=" + enable);
        enableScanTrigger(enable);
    }

    /**
     * Enable/disable an aim for barcode.
     *
     * @param enable If true, enable the aim, or disable if false.
     */
    public static void enableBarcodeScanAim(boolean enable) {
        LogUtil.log(3, DEBUG, TAG, "enableBarcodeScanAim: enabled=" + enable);
        enableScanAim(enable);
    }

    //------------------------------------------------------------------------
    // C/C++ Wrapper
    //------------------------------------------------------------------------
    private native static void enableScanAim(boolean enable);
    private native static void enableScanTrigger(boolean enable);
    private native static void powerRfid(boolean enable);
    private native static void powerScan(boolean enable);

    @SuppressWarnings("unused")
    private native static void resetRfid();
}
