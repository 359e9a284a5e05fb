/*
 * Turns hardware option system properties into scanner and RFID module names, and reports the
 * Build model, display, manufacturer and a model-plus-PCB hardware version string. Every property
 * read goes through getSystemProperty, which reaches android.os.SystemProperties by reflection, so
 * a failed lookup comes back as the given default rather than an exception. Both module methods
 * treat "X" as absent hardware and an empty value as a cue to ask ConfigUtil instead. The class
 * keeps no mutable state, so its methods can be called in any order.
 */
package com.jaldetor.lib.device;

import android.os.Build;

import com.jaldetor.lib.barcode.type.ScannerModuleType;
import com.jaldetor.lib.rfid.type.ReaderModuleType;
import com.jaldetor.lib.util.ConfigUtil;
import com.jaldetor.lib.util.LogUtil;

import java.lang.reflect.Method;

public class DeviceInfo {
    private static final String TAG = "Device";
    /**
     * Passed as the enable argument to every LogUtil.log call in this class.
     */
    private static final boolean LOGGING_ENABLED = true;

    // 属性相关的常量
    private static final String PCB_VERSION_PROP = "ro.option.hw.pcbver";
    private static final String BARCODE_PROP = "ro.option.hw.barcode";
    private static final String UHF_PROP = "ro.option.hw.uhf";

    // 通用值常量
    private static final String UHF_NOT_SUPPORTED = "X";
    /**
     * An unset property and a failed lookup both come back as this empty default, and both module
     * methods then defer to ConfigUtil.
     */
    private static final String EMPTY_VALUE = "";

    // 扫描器相关常量
    private static final String SCANNER_CODE_A = "A";
    private static final String SCANNER_CODE_B = "B";
    private static final String SCANNER_CODE_C = "C";

    // RFID相关常量
    private static final String READER_CODE_A = "A";
    /**
     * Matched against the first character of the UHF property; the second character must equal
     * MODEL_CODE_A.
     */
    private static final String READER_CODE_B = "B";
    private static final String READER_CODE_C = "C";

    /**
     * Used only as the frequency code for FCC; MODEL_CODE_B and MODEL_CODE_C are likewise reused
     * as the ETSI and JAPAN1W frequency codes.
     */
    private static final String FIELD_CODE_A = "A";

    private static final String MODEL_CODE_A = "A";
    private static final String MODEL_CODE_B = "B";
    private static final String MODEL_CODE_C = "C";

    private static final String FREQ_CODE_D = "D";
    private static final String FREQ_CODE_E = "E";

    /**
     * 获取条码扫描模块类型
     */
    public static String getScannerModuleType() {
        // Stays NONE when the property is exactly "X".
        ScannerModuleType type = ScannerModuleType.NONE;
        String configValue = getSystemProperty(BARCODE_PROP, EMPTY_VALUE);

        LogUtil.log(3, LOGGING_ENABLED, TAG, "barcode() configValue=" + configValue);

        // Only the whole value "X" counts as no scanner; a value like "XA" goes on to the switch
        // and ends as NONE through the unsupported branch.
        if (!UHF_NOT_SUPPORTED.equals(configValue)) {
            if (EMPTY_VALUE.equals(configValue)) {
                // 属性为空时由配置决定类型
                type = ConfigUtil.getScannerModuleType();
            } else {
                // 根据配置值确定类型
                int scannerCode = -1;
                // A maps to 0, C to 1 and B to 2; any other text leaves -1.
                switch (configValue) {
                    case SCANNER_CODE_A:
                        scannerCode = 0;
                        break;
                    case SCANNER_CODE_B:
                        scannerCode = 2;
                        break;
                    case SCANNER_CODE_C:
                        scannerCode = 1;
                        break;
                }

                // Codes 0 and 1 share a result, so "A" and "C" both give BC1D955M while "B" gives
                // BC2D4710M; any other letter, such as "D", logs and yields NONE.
                if (scannerCode == 0 || scannerCode == 1) {
                    type = ScannerModuleType.BC1D955M;
                } else if (scannerCode == 2) {
                    type = ScannerModuleType.BC2D4710M;
                } else {
                    LogUtil.log(1, LOGGING_ENABLED, TAG, "Unsupported scanner module type!");
                    type = ScannerModuleType.NONE;
                }
            }
        }

        // Returns the enum's string form rather than the enum itself.
        return type.toString();
    }

    /**
     * 获取系统属性值的安全方法
     */
    private static String getSystemProperty(String key, String defaultValue) {
        // Calls the static one-argument SystemProperties.get(key) by reflection, hence the null
        // receiver in invoke; a null result or any exception, such as the class being absent
        // off-device, yields defaultValue.
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            if (systemPropertiesClass != null) {
                Method getMethod = systemPropertiesClass.getMethod("get", String.class);
                String value = getMethod != null ? (String) getMethod.invoke(null, key) : null;
                return (value != null) ? value : defaultValue;
            }
        } catch (Exception e) {
            LogUtil.log(1, LOGGING_ENABLED, TAG, "SystemProperties.get failed " + e);
        }

        return defaultValue;
    }

    /**
     * 获取硬件版本
     */
    public static String getHardwareVersion() {
        // "10" serves both when the lookup fails and, through the next line, when the property is
        // unset; e.g. model "a711" with pcbver "12" gives "a711V12", and unset gives "a711V10".
        String value = getSystemProperty(PCB_VERSION_PROP, "10");
        String versionNumber = !value.equals(EMPTY_VALUE) ? value : "10";
        return getModel() + "V" + versionNumber;
    }

    /**
     * 检查是否为A611型号
     */
    public static boolean isModelA611() {
        // Case-sensitive substring test, so a model string in upper case such as "A611" does not
        // match.
        return Build.MODEL.contains("a611");
    }

    /**
     * 检查是否为A711型号
     */
    public static boolean isModelA711() {
        return Build.MODEL.contains("a711");
    }

    /**
     * 检查是否为A712型号
     */
    public static boolean isModelA712() {
        return Build.MODEL.contains("a712");
    }

    /**
     * 检查是否为A811型号
     */
    public static boolean isModelA811() {
        return Build.MODEL.contains("a811");
    }

    /**
     * 检查是否为A811型号的替代方法
     */
    public static boolean isModelA811Alt() {
        // Same test as isModelA811, so it returns the same answer for any model.
        return Build.MODEL.contains("a811");
    }

    /**
     * 检查是否为A611或A712型号
     */
    public static boolean isModelA611OrA712() {
        // True if either lowercase code appears anywhere in the model string.
        return Build.MODEL.contains("a611") || Build.MODEL.contains("a712");
    }

    /**
     * 获取设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取RFID模块类型
     */
    public static String getRfidModuleType() {
        ReaderModuleType readerModuleType = ReaderModuleType.NONE;
        // Expected layout is reader letter, model letter, then frequency code, e.g. "CAB".
        String configValue = getSystemProperty(UHF_PROP, EMPTY_VALUE);

        LogUtil.log(1, LOGGING_ENABLED, TAG, "rfid() configValue=" + configValue);

        if (EMPTY_VALUE.equals(configValue)) {
            // 属性为空时由配置决定读取器类型
            readerModuleType = ConfigUtil.getReaderModuleType();
        } else {
            // 根据配置值确定读取器类型
            int configLength = configValue.length();

            // Values shorter than three characters, or starting with "X", skip all parsing and end
            // as NONE at the final return.
            if (configLength >= 3 && !UHF_NOT_SUPPORTED.equals(configValue.substring(0, 1))) {
                String readerCode = configValue.substring(0, 1);
                String modelCode = configValue.substring(1, 2);
                // Takes everything from index 2, so "AAAB" gives frequency code "AB", which
                // matches no case and leaves the name without a region suffix.
                String freqCode = configValue.substring(2);
                StringBuilder result = new StringBuilder();

                // Only model letter A is accepted: AA gives IDRO900MI, BA gives A211, CA gives
                // A212.
                if (readerCode.equals(READER_CODE_A) && modelCode.equals(MODEL_CODE_A)) {
                    result.append(ReaderModuleType.IDRO900MI.toString());
                } else if (readerCode.equals(READER_CODE_B) && modelCode.equals(MODEL_CODE_A)) {
                    result.append(ReaderModuleType.A211.toString());
                } else {
                    // Any other reader/model pair returns NONE at once, without a frequency
                    // suffix.
                    if (!readerCode.equals(READER_CODE_C) || !modelCode.equals(MODEL_CODE_A)) {
                        return readerModuleType.toString();
                    }
                    result.append(ReaderModuleType.A212.toString());
                }

                // 根据频率代码添加信息
                int freqType = -1;
                switch (freqCode) {
                    case FIELD_CODE_A:
                        freqType = 0;
                        break;
                    case MODEL_CODE_B:
                        freqType = 1;
                        break;
                    case MODEL_CODE_C:
                        freqType = 2;
                        break;
                    case FREQ_CODE_D:
                        freqType = 3;
                        break;
                    case FREQ_CODE_E:
                        freqType = 4;
                        break;
                }

                // Appends the region to the module name; e.g. "CAB" becomes A212's string plus
                // "-ETSI", and "AAE" becomes IDRO900MI's plus "-CHINA".
                switch (freqType) {
                    case 0:
                        result.append("-FCC");
                        break;
                    case 1:
                        result.append("-ETSI");
                        break;
                    case 2:
                        result.append("-JAPAN1W");
                        break;
                    case 3:
                        result.append("-JAPAN250MW");
                        break;
                    case 4:
                        result.append("-CHINA");
                        break;
                    // An unknown frequency code is logged but still returns the bare module name,
                    // not NONE.
                    default:
                        LogUtil.log(1, LOGGING_ENABLED, TAG, "Unsupported scanner module type!");
                        break;
                }

                return result.toString();
            }
        }

        return readerModuleType.toString();
    }

    /**
     * 获取设备显示版本
     */
    public static String getDisplayVersion() {
        return Build.DISPLAY;
    }

    /**
     * 获取设备制造商
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
