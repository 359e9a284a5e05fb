/*
 * Declares the device's letter-coded hardware options as enums, each constant carrying a readable
 * description through getDescription. Two plain holders, RadioConfig and ModuleConfig, have public
 * fields of those enum types. The constant names themselves are the codes: X, XX or XXX usually
 * means none or not supported, while longer names pack several codes. RfidConfigType, for one,
 * puts its reader, model and frequency letters in the same order DeviceInfo reads them from the
 * UHF property. PortCount is the only enum here that parses text, and the holders have no logic
 * and keep whatever callers assign.
 */
package com.jaldetor.lib.device;

/**
 * 设备规格信息类
 */
public class DeviceSpecs {

    /**
     * 蓝牙工作模式枚举
     */
    public enum BluetoothMode {
        /**
         * X means not supported and C covers both A and B.
         */
        X("Not supported"),
        A("SPP"),
        B("BLE"),
        C("Both");

        private final String description;

        BluetoothMode(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * WiFi点对点工作模式枚举
     */
    public enum WifiP2pMode {
        /**
         * Unlike most enums here, X names a working mode, not absence; SppMode follows the same
         * pattern.
         */
        X("Wi-Fi P2P group owner mode(Android)"),
        A("Wi-Fi P2P auto mode(Windows)"),
        B("Wi-Fi P2P BLE combine mode(iOS)");

        private final String description;

        WifiP2pMode(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 虚拟串口通信模式枚举
     */
    public enum SppMode {
        X("Non standard SPP mode(Android)"),
        A("Bluetooth standard SPP VCOM mode(for Windows)");

        private final String description;

        SppMode(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * WiFi工作模式枚举
     */
    public enum WifiMode {
        /**
         * Same X/A/B/C shape as BluetoothMode, with C meaning both AP and P2P.
         */
        X("Not supported"),
        A("AP"),
        B("P2P"),
        C("Both");

        private final String description;

        WifiMode(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 端口数量枚举
     */
    public enum PortCount {
        /**
         * Declaration order matches the count, so each constant's ordinal equals its port number
         * and X sits at ordinal 0.
         */
        X("Not supported"),
        ONE_PORT("1 port"),
        TWO_PORTS("2 ports"),
        THREE_PORTS("3 ports"),
        FOUR_PORTS("4 ports"),
        FIVE_PORTS("5 ports"),
        SIX_PORTS("6 ports"),
        SEVEN_PORTS("7 ports"),
        EIGHT_PORTS("8 ports"),
        NINE_PORTS("9 ports");

        private final String description;

        PortCount(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Parses a decimal count: "3" gives THREE_PORTS, while "0", "10" or "-2" fall to default
         * and give X; every path returns a constant, never null.
         */
        public static PortCount parse(String portString) {
            try {
                switch (Integer.parseInt(portString)) {
                    case 1: return ONE_PORT;
                    case 2: return TWO_PORTS;
                    case 3: return THREE_PORTS;
                    case 4: return FOUR_PORTS;
                    case 5: return FIVE_PORTS;
                    case 6: return SIX_PORTS;
                    case 7: return SEVEN_PORTS;
                    case 8: return EIGHT_PORTS;
                    case 9: return NINE_PORTS;
                    default: return X;
                }
            } catch (Exception e) {
                // Text that is not a plain integer, including null, " 3" with a space or "abc",
                // throws NumberFormatException in parseInt; the trace is printed and X returned.
                e.printStackTrace();
                return X;
            }
        }
    }

    /**
     * 可用性枚举
     */
    public enum Availability {
        /**
         * Availability and Support have identical codes and descriptions but are distinct types,
         * so a field declared as one cannot hold the other.
         */
        X("Not supported"),
        A("Supported");

        private final String description;

        Availability(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 支持状态枚举
     */
    public enum Support {
        X("Not supported"),
        A("Supported");

        private final String description;

        Support(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 无线电配置信息
     */
    public static class RadioConfig {
        /**
         * Fields start null; nothing here fills them or checks them against each other.
         */
        public Availability wifiAvailability;
        public Availability bluetoothAvailability;
        public Availability optionW;
        public Availability optionZ;
        public Availability optionY;
        /**
         * These four fields take Support, while the five above take Availability.
         */
        public Support switchFlag;
        public Support scanOption;
        public Support optionX;
        public Support optionN;
        public WifiP2pMode wifiP2pMode;
        public SppMode sppMode;
        public BluetoothMode bluetoothMode;
        public WifiMode wifiMode;
        /**
         * PortCount.parse never returns null, so a value filled from it is at least X.
         */
        public PortCount portCount;
    }

    /**
     * 显示屏模型枚举
     */
    public enum DisplayModel {
        /**
         * X means no display; the other descriptions give the panel part with its driver chip in
         * parentheses.
         */
        X("None"),
        A("AS-T040N062A-03(JD9161)"),
        B("HSD040B8W8-A(ILI9806E)"),
        C("N096-642804151-C15(SH1107)");

        private final String description;

        DisplayModel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 触摸面板模型枚举
     */
    public enum TouchPanelModel {
        X("None"),
        A("TouchWorks TWS20425A0"),
        B("TouchWorks A0835A0");

        private final String description;

        TouchPanelModel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * WiFi芯片模型枚举
     */
    public enum WifiChipModel {
        /**
         * Two-character codes: XX is none, the first letter picks a chip, and C0 and C1 share a
         * letter while naming different parts.
         */
        XX("None"),
        A0("AMPAK AP6212"),
        B0("AMPAK AP6330"),
        C0("AMPAK AP6255"),
        C1("AMAPK AP6256");

        private final String description;

        WifiChipModel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 条码扫描器模型枚举
     */
    public enum BarcodeModel {
        /**
         * The same letters the barcode property uses in DeviceInfo, where A and C map to one
         * scanner type and B to another.
         */
        X("None"),
        A("Motorola 1D CCD"),
        B("Motorola 2D SE4710 CIF"),
        C("Opticon 1D");

        private final String description;

        BarcodeModel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * RFID配置类型枚举
     */
    public enum RfidConfigType {
        /**
         * Three letters in reader, model, frequency order, so AAB is reader A, model A, ETSI,
         * matching DeviceInfo's parse of "AAB"; the third letter A to E gives FCC, ETSI, JAPAN 1W,
         * JAPAN 250mW and China.
         */
        XXX("None"),
        AAA("Impinj R2000, FCC"),
        AAB("Impinj R2000, ETSI"),
        AAC("Impinj R2000, JAPAN 1W"),
        AAD("Impinj R2000, JAPAN 250mW"),
        AAE("Impinj R2000, China"),
        BAA("A211, FCC"),
        BAB("A211, ETSI"),
        BAC("A211, JAPAN 1W"),
        BAD("A211, JAPAN 250mW"),
        BAE("A211, China"),
        CAA("A212, FCC"),
        CAB("A212, ETSI"),
        CAC("A212, JAPAN 1W"),
        CAD("A212, JAPAN 250mW"),
        CAE("A212, China");

        private final String description;

        RfidConfigType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 可选模块枚举
     */
    public enum OptionalModule {
        /**
         * Has only the none value, so a field of this type holds X or null.
         */
        X("None");

        private final String description;

        OptionalModule(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 摄像头模型枚举
     */
    public enum CameraModel {
        /**
         * This enum and the single-part Bluetooth chip and sensor enums below offer only X for
         * none and A for one part.
         */
        X("None"),
        A("OmniVision OV8858 8M");

        private final String description;

        CameraModel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 蓝牙芯片模型枚举
     */
    public enum BluetoothChipModel {
        X("None"),
        A("YIPPEE VS1797S(Broadcom BCM20797SM2)");

        private final String description;

        BluetoothChipModel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 运动传感器模型枚举
     */
    public enum MotionSensorModel {
        X("None"),
        A("Bosch BMA250");

        private final String description;

        MotionSensorModel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 加速计模型枚举
     */
    public enum AccelerometerModel {
        X("None"),
        A("STMicro LSM303D"),
        B("STMicro LSM9DS0");

        private final String description;

        AccelerometerModel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 光线传感器模型枚举
     */
    public enum LightSensorModel {
        X("None"),
        A("Lite-On LTR-501AS");

        private final String description;

        LightSensorModel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 接近传感器模型枚举
     */
    public enum ProximitySensorModel {
        /**
         * Shares its A description with LightSensorModel, yet the two remain separate types for
         * separate fields.
         */
        X("None"),
        A("Lite-On LTR-501AS");

        private final String description;

        ProximitySensorModel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * GPS模块模型枚举
     */
    public enum GpsModel {
        X("None"),
        A("U-blox MAX7C"),
        B("Cinterion AGPS");

        private final String description;

        GpsModel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 调制解调器模型枚举
     */
    public enum ModemModel {
        /**
         * Three alternative modem parts, A to C, besides X for none.
         */
        X("None"),
        A("ZTE MW3650"),
        B("Cinterion PHS8"),
        C("Cinterion PLS8");

        private final String description;

        ModemModel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 模块硬件配置
     */
    public static class ModuleConfig {
        /**
         * All fields are null until assigned. version is free text and is not a code.
         */
        public DisplayModel display;
        public TouchPanelModel touchPanel;
        public WifiChipModel wifiChip;
        public BarcodeModel barcode;
        /**
         * One value holds reader, model and frequency together, where DeviceInfo builds a module
         * name plus region suffix as text instead.
         */
        public RfidConfigType rfidConfig;
        public OptionalModule optionalModule;
        public CameraModel camera;
        public BluetoothChipModel bluetoothChip;
        public MotionSensorModel motionSensor;
        public AccelerometerModel accelerometer;
        public LightSensorModel lightSensor;
        public ProximitySensorModel proximitySensor;
        public GpsModel gps;
        public ModemModel modem;
        public String version;
    }


    /**
     * 变体代码枚举
     */
    public enum VariantCode {
        /**
         * Three-letter variant codes; STD is the standard variant, and each other code maps to its
         * own label through getDescription.
         */
        STD("Standard"),
        ALI("Northwind"),
        SSA("Contoso Automotive"),
        YOX("Fabrikam Commerce"),
        LGX("Tailspin Apparel"),
        SDG("Litware Group"),
        HIL("Adatum Tools"),
        MEX("Mexico"),
        CSP("Wingtip"),
        MYL("Wingtip-Lakeside"),
        CLI("Proseware");

        private final String description;

        VariantCode(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
