/*
 * Loads device identity values once in the static initializer and parses the two 22-character
 * hardware option strings into a DeviceSpecs.ModuleConfig and a DeviceSpecs.RadioConfig. Later
 * calls read those parsed objects and never parse again. The getters return the cached values, and
 * the feature checks compare single fields of the parsed objects with enum constants.
 * buildDeviceInfoBytes packs the identity strings into one length-prefixed byte record, together
 * with WLAN and Bluetooth addresses that shell commands read at call time. A null parsed object
 * makes isModeA, isModeB, isBluetoothSppVcomModeEnabled and isHwExtOptionSet return false, and
 * makes every other boolean check that reads it return true.
 */
package com.jaldetor.lib.util;

import android.os.Build;

import com.jaldetor.lib.device.DeviceSpecs;

public class DeviceInfo {
    private static final String TAG = "e";
    private static final boolean DEBUG = true;

    private static final String serial;

    /**
     * The raw option strings as read from Build. buildDeviceInfoBytes sends them unchanged, even
     * when parsing them failed.
     */
    private static final String hwOption;
    private static final String hwOptionExt;

    private static final String buildDisplay;
    private static final String firmwareVersion;
    private static final String deviceId;

    /**
     * Null when parseHwOption or parseHwExtOption rejects the raw string, so callers of
     * getHwOptionObject must handle null.
     */
    private static final DeviceSpecs.ModuleConfig hwOptionObj;
    private static final DeviceSpecs.RadioConfig hwOptionExtObj;

    static {
        // Values read through getBuildProperty fall back to the empty string, so these fields are
        // never null and the getBytes calls below cannot fail on them.
        serial = ReflectUtil.getBuildProperty("SERIAL", "");
        buildDisplay = Build.DISPLAY;
        // Build.DISPLAY must be at least 20 characters long: substring(6, 10) and substring(20)
        // throw otherwise, and an exception here fails class initialization, so no member of this
        // class can then be used. Characters 6 to 9 give the firmware version: for example "1234"
        // becomes "v1.234".
        String firmwareVer = buildDisplay.substring(6, 10);
        firmwareVersion = "v" + firmwareVer.charAt(0) + "." + firmwareVer.substring(1);
        String bootDate = buildDisplay.substring(20);
        hwOption = ReflectUtil.getBuildProperty("HWOPTION", "");
        hwOptionObj = parseHwOption(hwOption);

        hwOptionExt = ReflectUtil.getBuildProperty("HWOPTIONEXT", "");
        hwOptionExtObj = parseHwExtOption(hwOptionExt);

        deviceId = ReflectUtil.getBuildProperty("DEVICEID", "");
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getFirmwareVersion() {
        return firmwareVersion;
    }

    public static String getHwOptionExt() {
        return hwOptionExt;
    }

    public static String getHwOptionString() {
        return hwOption;
    }

    public static DeviceSpecs.ModuleConfig getHwOptionObject() {
        return hwOptionObj;
    }

    public static String getBuildDisplay() {
        return buildDisplay;
    }

    /**
     * Field order is total length, model, display, serial, device id, hardware option, extended
     * hardware option, WLAN MAC and Bluetooth address, and a one-byte length comes before each
     * field. An empty or unreadable field still gets its length byte, set to 0, so a reader can
     * walk the record by lengths alone. Lengths count the bytes from getBytes in the platform
     * default charset, not characters.
     */
    public static byte[] buildDeviceInfoBytes() {
        // The name is fully qualified because the device package's DeviceInfo class has the same
        // simple name as this class.
        byte[] modelData = com.jaldetor.lib.device.DeviceInfo.getModel().getBytes();
        int modelLen = modelData.length;
        byte[] displayData = buildDisplay.getBytes();
        int displayLen = displayData.length;
        byte[] serialData = serial.getBytes();
        int serialLen = serialData.length;
        byte[] deviceIdData = deviceId.getBytes();
        int deviceIdLen = deviceIdData.length;
        byte[] hwOptionData = hwOption.getBytes();
        int hwOptionLen = hwOptionData.length;
        byte[] hwOptionExtData = hwOptionExt.getBytes();
        int hwOptionExtLen = hwOptionExtData.length;

        // one byte for the total length, plus a length byte before every field
        int dataLen = 1 + (modelLen + 1) + (displayLen + 1) + (serialLen + 1)
                + (deviceIdLen + 1) + (hwOptionLen + 1) + (hwOptionExtLen + 1);

        // Both addresses are read again on every call and never cached. A failed read leaves the
        // data null and the length 0, and the added 1 below still reserves that field's length
        // byte.
        byte[] wlanMacData = null;
        int wlanMacLen = 0;
        String wlanMacAddress = readWlanMac();
        if (wlanMacAddress != null) {
            // The address is upper-cased before encoding, so any hex letters are sent as capitals.
            wlanMacData = wlanMacAddress.toUpperCase().getBytes();
            wlanMacLen = wlanMacData.length;
        }
        dataLen += (wlanMacLen + 1);

        byte[] bluetoothAddressData = null;
        int bluethoothAddressLen = 0;
        String bluetoothAddress = readBluetoothAddress();
        if (bluetoothAddress != null) {
            bluetoothAddressData = bluetoothAddress.toUpperCase().getBytes();
            bluethoothAddressLen = bluetoothAddressData.length;
        }
        dataLen += bluethoothAddressLen + 1;

        int usii = 0;
        byte[] usecData = new byte[dataLen];

        // Example: if all six strings are empty and both commands fail, dataLen is 1 + 6 + 1 + 1 =
        // 9, so the record is the byte 9 followed by eight zero length bytes. Each length is
        // written with a (byte) cast, which keeps only the low eight bits of any value above 255.
        usecData[usii++] = (byte) dataLen;
        usecData[usii++] = (byte) modelLen;
        // usii is the write cursor. Each length byte is written with usii++, and after each copy
        // usii moves forward by the copied length, so the fields sit back to back.
        System.arraycopy(modelData, 0, usecData, usii, modelLen);
        usii += modelLen;
        usecData[usii++] = (byte) displayLen;
        System.arraycopy(displayData, 0, usecData, usii, displayLen);
        usii += displayLen;
        usecData[usii++] = (byte) serialLen;
        System.arraycopy(serialData, 0, usecData, usii, serialLen);
        usii += serialLen;
        usecData[usii++] = (byte) deviceIdLen;
        System.arraycopy(deviceIdData, 0, usecData, usii, deviceIdLen);
        usii += deviceIdLen;
        usecData[usii++] = (byte) hwOptionLen;
        System.arraycopy(hwOptionData, 0, usecData, usii, hwOptionLen);
        usii += hwOptionLen;
        usecData[usii++] = (byte) hwOptionExtLen;
        System.arraycopy(hwOptionExtData, 0, usecData, usii, hwOptionExtLen);
        usii += hwOptionExtLen;
        usecData[usii++] = (byte) wlanMacLen;
        // The null check is needed because System.arraycopy throws NullPointerException on a null
        // source. The zero length byte is already in place.
        if (wlanMacData != null) {
            System.arraycopy(wlanMacData, 0, usecData, usii, wlanMacLen);
            usii += wlanMacLen;
        }

        usecData[usii++] = (byte) bluethoothAddressLen;
        if (bluetoothAddressData != null) {
            // This is the last field, so the cursor is not moved after it, and this copy fills the
            // array exactly to dataLen.
            System.arraycopy(bluetoothAddressData, 0, usecData, usii, bluethoothAddressLen);
        }
        return usecData;
    }

    private static String readWlanMac() {
        String wlanMac = null;
        CommandUtil.CommandResult result = new CommandUtil.CommandResult();
        // The captured output is used only when execute reports success; otherwise the method
        // returns null.
        if (CommandUtil.execute("cat sys/class/net/wlan0/address", result)) {
            wlanMac = result.output;
        }
        return wlanMac;
    }

    private static String readBluetoothAddress() {
        String bluetoothAddress = null;
        CommandUtil.CommandResult result = new CommandUtil.CommandResult();
        // The address comes from the secure settings through the settings command. A failed
        // command gives null, which leaves the Bluetooth field of the record empty.
        if (CommandUtil.execute("settings get secure bluetooth_address", result)) {
            bluetoothAddress = result.output;
        }
        return bluetoothAddress;
    }

    public static DeviceSpecs.RfidConfigType getHwModel() {
        // Returns the RFID config code parsed from characters 9 to 11 of the hardware option, or
        // null when that option did not parse.
        return hwOptionObj != null ? hwOptionObj.rfidConfig : null;
    }

    public static String getSerial() {
        return serial;
    }

    public static boolean isHwModelSupported() {
        // True when no RFID config is known, because the option did not parse or the field is
        // null, or when it is one of AAA to AAE. Any other RfidConfigType constant gives false.
        return hwOptionObj == null
                || hwOptionObj.rfidConfig == null
                || hwOptionObj.rfidConfig == DeviceSpecs.RfidConfigType.AAA
                || hwOptionObj.rfidConfig == DeviceSpecs.RfidConfigType.AAB
                || hwOptionObj.rfidConfig == DeviceSpecs.RfidConfigType.AAC
                || hwOptionObj.rfidConfig == DeviceSpecs.RfidConfigType.AAD
                || hwOptionObj.rfidConfig == DeviceSpecs.RfidConfigType.AAE;
    }

    /**
     * Expects exactly 22 characters; anything else yields null. Characters 0 to 2 are skipped.
     * Each code is matched by enum constant name, so an unknown code makes valueOf throw
     * IllegalArgumentException, which is caught here so that the whole option then yields null.
     */
    private static DeviceSpecs.ModuleConfig parseHwOption(String hardwareOption) {
        LogUtil.log(3, DEBUG, TAG, "parseHwOption() option=" + hardwareOption);

        // A null or wrong-length string is rejected before any substring call, so the fixed
        // offsets below can never run past the end.
        if (hardwareOption == null || hardwareOption.length() != 22) {
            return null;
        }

        try {
        DeviceSpecs.ModuleConfig hardwareInfo = new DeviceSpecs.ModuleConfig();
        // Fixed positions: 3 display, 4 touch panel, 5-6 Wi-Fi chip, 7 camera, 8 barcode, 9-11
        // RFID config, 12 GPS, 13 Bluetooth chip, 14 modem, 15 motion sensor, 16 optional module,
        // 17 proximity, 18 light, 19 accelerometer. That leaves characters 20 and 21 for the
        // version.
        int startIndex = 3;
        hardwareInfo.display = DeviceSpecs.DisplayModel.valueOf(hardwareOption.substring(startIndex, startIndex + 1));
        startIndex++;
        hardwareInfo.touchPanel = DeviceSpecs.TouchPanelModel.valueOf(hardwareOption.substring(startIndex, startIndex + 1));
        startIndex++;
        hardwareInfo.wifiChip = DeviceSpecs.WifiChipModel.valueOf(hardwareOption.substring(startIndex, startIndex + 2));
        startIndex += 2;
        hardwareInfo.camera = DeviceSpecs.CameraModel.valueOf(hardwareOption.substring(startIndex, startIndex + 1));
        startIndex++;
        hardwareInfo.barcode = DeviceSpecs.BarcodeModel.valueOf(hardwareOption.substring(startIndex, startIndex + 1));
        startIndex++;
        hardwareInfo.rfidConfig = DeviceSpecs.RfidConfigType.valueOf(hardwareOption.substring(startIndex, startIndex + 3));
        startIndex += 3;
        hardwareInfo.gps = DeviceSpecs.GpsModel.valueOf(hardwareOption.substring(startIndex, startIndex + 1));
        startIndex++;
        hardwareInfo.bluetoothChip = DeviceSpecs.BluetoothChipModel.valueOf(hardwareOption.substring(startIndex, startIndex + 1));
        startIndex++;
        hardwareInfo.modem = DeviceSpecs.ModemModel.valueOf(hardwareOption.substring(startIndex, startIndex + 1));
        startIndex++;
        hardwareInfo.motionSensor = DeviceSpecs.MotionSensorModel.valueOf(hardwareOption.substring(startIndex, startIndex + 1));
        startIndex++;
        hardwareInfo.optionalModule = DeviceSpecs.OptionalModule.valueOf(hardwareOption.substring(startIndex, startIndex + 1));
        startIndex++;
        hardwareInfo.proximitySensor = DeviceSpecs.ProximitySensorModel.valueOf(hardwareOption.substring(startIndex, startIndex + 1));
        startIndex++;
        hardwareInfo.lightSensor = DeviceSpecs.LightSensorModel.valueOf(hardwareOption.substring(startIndex, startIndex + 1));
        startIndex++;
        hardwareInfo.accelerometer = DeviceSpecs.AccelerometerModel.valueOf(hardwareOption.substring(startIndex, startIndex + 1));
        startIndex++;

        String versionString = hardwareOption.substring(startIndex);
        // The last two characters become the version: for example "23" gives "v2.3".
        versionString = "v" + versionString.charAt(0) + "." + versionString.substring(1);
        hardwareInfo.version = versionString;

        return hardwareInfo;
        } catch (IllegalArgumentException e) {
            // No partly filled ModuleConfig is returned, because one failed code discards the
            // whole object.
            return null;
        }
    }

    /**
     * Follows the same 22-character rule as parseHwOption. Characters 0 to 9 and 18 to 21 are
     * decoded; 10 to 17 are skipped by the jump below.
     */
    private static DeviceSpecs.RadioConfig parseHwExtOption(String hardwareOptionExt) {
        LogUtil.log(0, DEBUG, TAG, "parseHwExtOption() option=" + hardwareOptionExt);

        // The same length guard as in parseHwOption keeps every offset below inside the string.
        if (hardwareOptionExt == null || hardwareOptionExt.length() != 22) {
            return null;
        }

        try {
        DeviceSpecs.RadioConfig hardwareInfoExt = new DeviceSpecs.RadioConfig();
        int startIndex = 0;

        // Positions: 0 W, 1 Z, 2 Bluetooth availability, 3 Wi-Fi availability, 4 Y, 5 port count,
        // 6 Bluetooth mode, 7 Wi-Fi mode, 8 SPP mode, 9 Wi-Fi P2P mode.
        hardwareInfoExt.optionW = DeviceSpecs.Availability.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        hardwareInfoExt.optionZ = DeviceSpecs.Availability.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        hardwareInfoExt.bluetoothAvailability = DeviceSpecs.Availability.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        hardwareInfoExt.wifiAvailability = DeviceSpecs.Availability.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        hardwareInfoExt.optionY = DeviceSpecs.Availability.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        // Java evaluates arguments left to right, so the first argument is the old index 5 and the
        // second is 6. That reads one character and advances the index in the same step.
        hardwareInfoExt.portCount = DeviceSpecs.PortCount.parse(hardwareOptionExt.substring(startIndex++, startIndex));

        hardwareInfoExt.bluetoothMode = DeviceSpecs.BluetoothMode.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        hardwareInfoExt.wifiMode = DeviceSpecs.WifiMode.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        hardwareInfoExt.sppMode = DeviceSpecs.SppMode.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        hardwareInfoExt.wifiP2pMode = DeviceSpecs.WifiP2pMode.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        // startIndex is 10 at this point. The absolute jump to 18 reads the four Support flags
        // from the last four characters: 18 switch flag, 19 X, 20 scan, 21 N.
        startIndex = 18;
        hardwareInfoExt.switchFlag = DeviceSpecs.Support.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        hardwareInfoExt.optionX = DeviceSpecs.Support.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        hardwareInfoExt.scanOption = DeviceSpecs.Support.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        hardwareInfoExt.optionN = DeviceSpecs.Support.valueOf(hardwareOptionExt.substring(startIndex, startIndex + 1));
        startIndex++;

        return hardwareInfoExt;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static int getVcomModeOrdinal() {
        // Defaults to 1 when isHwExtOptionSet is false, that is when no extended option parsed or
        // its port count is X. Otherwise it returns the PortCount ordinal, so the result depends
        // on the declaration order of that enum.
        int ordinal = 1;
        if (isHwExtOptionSet()) {
            ordinal = hwOptionExtObj.portCount.ordinal();
        }
        return ordinal;
    }

    public static boolean isModeA() {
        // Unlike the allow checks, isModeA and isModeB give false when the extended option did not
        // parse.
        return hwOptionExtObj != null && hwOptionExtObj.wifiP2pMode == DeviceSpecs.WifiP2pMode.A;
    }

    public static boolean isModeB() {
        return hwOptionExtObj != null && hwOptionExtObj.wifiP2pMode == DeviceSpecs.WifiP2pMode.B;
    }

    public static boolean isBtOnlyMode() {
        // Without a parsed extended option this is true. Otherwise it is true only when Wi-Fi
        // availability is not X and the Wi-Fi mode is null, X, A or C. isBtAllowed accepts B
        // instead of A and C, so a Wi-Fi mode of B passes that check and fails this one.
        return hwOptionExtObj == null
                || (hwOptionExtObj.wifiAvailability != DeviceSpecs.Availability.X
                && (hwOptionExtObj.wifiMode == null
                || hwOptionExtObj.wifiMode == DeviceSpecs.WifiMode.X
                || hwOptionExtObj.wifiMode == DeviceSpecs.WifiMode.A
                || hwOptionExtObj.wifiMode == DeviceSpecs.WifiMode.C));
    }

    public static boolean isBtSppAllowed() {
        // Accepts a Bluetooth mode of null, X or B, while isBtSppModeAllowed accepts null, X, A or
        // C. Both first require Bluetooth availability not to be X.
        return hwOptionExtObj == null
                || ((hwOptionExtObj.bluetoothAvailability != DeviceSpecs.Availability.X)
                && ((hwOptionExtObj.bluetoothMode == null || hwOptionExtObj.bluetoothMode == DeviceSpecs.BluetoothMode.X)
                || (hwOptionExtObj.bluetoothMode == DeviceSpecs.BluetoothMode.B)));
    }

    public static boolean isBluetoothSppVcomModeEnabled() {
        // Only SPP mode A enables this, and a missing extended option gives false.
        boolean enabled = hwOptionExtObj != null && hwOptionExtObj.sppMode == DeviceSpecs.SppMode.A;
        LogUtil.log(0, DEBUG, TAG, "bluetoothSppVcomModeEnabled() " + enabled);
        return enabled;
    }

    public static boolean isBtAllowed() {
        return hwOptionExtObj == null
                || (hwOptionExtObj.wifiAvailability != DeviceSpecs.Availability.X
                && (hwOptionExtObj.wifiMode == null
                || hwOptionExtObj.wifiMode == DeviceSpecs.WifiMode.X
                || hwOptionExtObj.wifiMode == DeviceSpecs.WifiMode.B));
    }

    public static boolean isHwExtOptionSet() {
        // getVcomModeOrdinal relies on this check, which proves hwOptionExtObj is non-null before
        // its portCount is read.
        return hwOptionExtObj != null && hwOptionExtObj.portCount != DeviceSpecs.PortCount.X;
    }

    public static boolean isScanOptionAllowed() {
        // Like the option checks below, this returns true unless a parsed extended option marks
        // its field X.
        return hwOptionExtObj == null || hwOptionExtObj.scanOption != DeviceSpecs.Support.X;
    }

    public static boolean isSerialOptionAllowed() {
        // This check reads Bluetooth availability, while isSerialOptionSet reads Wi-Fi
        // availability.
        return hwOptionExtObj == null || hwOptionExtObj.bluetoothAvailability != DeviceSpecs.Availability.X;
    }

    public static DeviceSpecs.BarcodeModel getHwOptionE() {
        // Returns the barcode code parsed from character 8, or null when the option did not parse.
        return hwOptionObj != null ? hwOptionObj.barcode : null;
    }

    public static boolean isSwitchFlagAllowed() {
        // False only when all three conditions hold: the extended option parsed, its switch flag
        // is X, and isModelA611 reports true. The && operators skip the model call when an earlier
        // test fails.
        return !(hwOptionExtObj != null
                && hwOptionExtObj.switchFlag == DeviceSpecs.Support.X
                && com.jaldetor.lib.device.DeviceInfo.isModelA611());
    }

    public static boolean isOptionWAllowed() {
        return hwOptionExtObj == null || hwOptionExtObj.optionW != DeviceSpecs.Availability.X;
    }

    public static boolean isOptionXAllowed() {
        return hwOptionExtObj == null || hwOptionExtObj.optionX != DeviceSpecs.Support.X;
    }

    public static boolean isOptionYAllowed() {
        return hwOptionExtObj == null || hwOptionExtObj.optionY != DeviceSpecs.Availability.X;
    }

    public static boolean isOptionZAllowed() {
        return hwOptionExtObj == null || hwOptionExtObj.optionZ != DeviceSpecs.Availability.X;
    }

    public static boolean isOptionNAllowed() {
        return hwOptionExtObj == null || hwOptionExtObj.optionN != DeviceSpecs.Support.X;
    }

    public static boolean isSerialOptionSet() {
        return hwOptionExtObj == null || hwOptionExtObj.wifiAvailability != DeviceSpecs.Availability.X;
    }

    public static boolean isBtSppModeAllowed() {
        return hwOptionExtObj == null
                || ((hwOptionExtObj.bluetoothAvailability != DeviceSpecs.Availability.X)
                && ((hwOptionExtObj.bluetoothMode == null)
                || (hwOptionExtObj.bluetoothMode == DeviceSpecs.BluetoothMode.X)
                || (hwOptionExtObj.bluetoothMode == DeviceSpecs.BluetoothMode.A)
                || (hwOptionExtObj.bluetoothMode == DeviceSpecs.BluetoothMode.C)));
    }

}
