package com.jaldetor.lib.util;

import com.jaldetor.lib.barcode.type.ScannerModuleType;
import com.jaldetor.lib.device.DeviceSpecs;
import com.jaldetor.lib.rfid.type.ReaderModuleType;

/**
 * The terminal's own configuration: settings read through android.os.SystemProperties as
 * device.DeviceInfo reads its properties, with the terminal's defaults where a property is unset or
 * empty:
 * <ul>
 * <li>persist.option.hw.barcode.module: barcode module type (a ScannerModuleType name), default
 * from the hardware option that DeviceInfo parses (HWOPTION), NONE when it carries none</li>
 * <li>persist.option.hw.uhf.module: RFID module type (a ReaderModuleType name), default from the
 * hardware option likewise</li>
 * <li>persist.option.hw.barcode.port: barcode module serial port, default /dev/ttyS2</li>
 * <li>persist.option.hw.barcode.baudrate: barcode module baud rate, default 9600</li>
 * <li>persist.option.hw.uhf.port: RFID module serial port, default /dev/ttyS1</li>
 * <li>persist.option.hw.uhf.baudrate: RFID module baud rate. Unset means not configured (-1):
 * the module's default rate, 115200, is tried first and then the other supported rates.
 * setRfidSerialPortBaudrateOverride writes it.</li>
 * </ul>
 * A port may name any path the serial port library opens, so a stand-in terminal can point the
 * settings at its stand-in modules.
 */
public class ConfigUtil {
    private static final String TAG = "ConfigUtil";
    private static final boolean DEBUG = true;

    private static final String SCANNER_MODULE_PROP = "persist.option.hw.barcode.module";
    private static final String RFID_MODULE_PROP = "persist.option.hw.uhf.module";
    private static final String SCANNER_PORT_PROP = "persist.option.hw.barcode.port";
    private static final String SCANNER_BAUDRATE_PROP = "persist.option.hw.barcode.baudrate";
    private static final String RFID_PORT_PROP = "persist.option.hw.uhf.port";
    private static final String RFID_BAUDRATE_PROP = "persist.option.hw.uhf.baudrate";

    private static final String DEFAULT_SCANNER_PORT = "/dev/ttyS2";
    private static final int DEFAULT_SCANNER_BAUDRATE = 9600;
    private static final String DEFAULT_RFID_PORT = "/dev/ttyS1";
    private static final int DEFAULT_RFID_BAUDRATE = 115200;
    private static final int[] RFID_BAUDRATES = {115200, 921600};

    /**
     * Set after the module itself was switched to another rate. It holds even where this process
     * may not write the property.
     */
    private static volatile int rfidBaudrateOverride = -1;

    public static String getScannerSerialPort() {
        return getSetting(SCANNER_PORT_PROP, DEFAULT_SCANNER_PORT);
    }

    public static int getDeviceScannerSerialPortBaudrate() {
        return getIntSetting(SCANNER_BAUDRATE_PROP, DEFAULT_SCANNER_BAUDRATE);
    }

    /**
     * A and C are the 1D module, as device.DeviceInfo reads the barcode property; B is the SE4710
     * on the camera interface (BarcodeModel.B), which the decoder drives.
     */
    public static ScannerModuleType getScannerModuleType() {
        String setting = getSetting(SCANNER_MODULE_PROP, "");
        if (!setting.isEmpty()) {
            return ScannerModuleType.valueOf(setting);
        }
        DeviceSpecs.BarcodeModel model = DeviceInfo.getHwOptionE();
        if (model == DeviceSpecs.BarcodeModel.A || model == DeviceSpecs.BarcodeModel.C) {
            return ScannerModuleType.BC1D955M;
        } else if (model == DeviceSpecs.BarcodeModel.B) {
            return ScannerModuleType.BC2D4710S;
        }
        return ScannerModuleType.NONE;
    }

    /**
     * The first letter of the RFID configuration names the reader: A is the R2000 module
     * (IDRO900MI), B the A211 and C the A212.
     */
    public static ReaderModuleType getReaderModuleType() {
        String setting = getSetting(RFID_MODULE_PROP, "");
        if (!setting.isEmpty()) {
            return ReaderModuleType.valueOf(setting);
        }
        DeviceSpecs.RfidConfigType config = DeviceInfo.getHwModel();
        if (config == null) {
            return ReaderModuleType.NONE;
        }
        switch (config.name().charAt(0)) {
            case 'A':
                return ReaderModuleType.IDRO900MI;
            case 'B':
                return ReaderModuleType.A211;
            case 'C':
                return ReaderModuleType.A212;
            default:
                return ReaderModuleType.NONE;
        }
    }

    public static String getRfidSerialPort() {
        return getSetting(RFID_PORT_PROP, DEFAULT_RFID_PORT);
    }

    /**
     * The configured rate, or -1 when none is configured.
     */
    public static int getRfidSerialPortBaudrate() {
        int override = rfidBaudrateOverride;
        return override != -1 ? override : getIntSetting(RFID_BAUDRATE_PROP, -1);
    }

    public static int getRfidSerialPortBaudrateDefualt() {
        return DEFAULT_RFID_BAUDRATE;
    }

    public static int[] getRfidSerialPortSupportedBaudrateList() {
        return RFID_BAUDRATES.clone();
    }

    /**
     * Keeps the rate the module was just switched to, so the next connection opens the port with
     * it, and stores it in the setting.
     */
    public static void setRfidSerialPortBaudrateOverride(int baudrate) {
        LogUtil.log(3, DEBUG, TAG, "setRfidSerialPortBaudrateOverride() baudrate=" + baudrate);
        rfidBaudrateOverride = baudrate;
        ReflectUtil.setSystemProperty(RFID_BAUDRATE_PROP, String.valueOf(baudrate));
    }

    private static String getSetting(String key, String defaultValue) {
        String value = ReflectUtil.getSystemProperty(key, "");
        return value.isEmpty() ? defaultValue : value;
    }

    private static int getIntSetting(String key, int defaultValue) {
        String value = getSetting(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            LogUtil.log(1, DEBUG, TAG, "Invalid " + key + "=" + value);
            return defaultValue;
        }
    }
}
