/*
 * Holds integer constants and two lookup methods that give the numeric codes used across the
 * reader library: command identifiers, memory banks, regions, link modes, session and inventory
 * targets, security settings, and limits such as power, dwell and channel bounds. The nested
 * classes act as namespaces, reached as RFID.Cmd.READ or RFID.Bank.EPC. Codes in different groups
 * overlap freely, so a bare int does not say which group it belongs to. There is no instance
 * state; the only values that can change at runtime are the non-final statics in Power,
 * AuthenticationMethod and ProtoMode.
 */
package com.jaldetor.lib.rfid.type;

/**
 * Has no instance fields or methods, yet the implicit public constructor still allows new RFID(),
 * which yields an object carrying nothing.
 */
public class RFID {
    /**
     * Generic switch values; the deprecated Rssi, SimpleMode, Toggle, Hopping and Selection
     * classes repeat the same 1 and 0.
     */
    public final static int ON = 1;
    public final static int OFF = 0;

    /**
     * Command identifiers. They are unique within this class but neither contiguous nor declared
     * in numeric order: 34 to 44 are declared below RFMODE at 70, and 61 to 69, 77 to 79 and 96 to
     * 99 are unused. A new code must therefore be checked against every existing value, not only
     * its neighbours.
     */
    public static class Cmd {
        /**
         * NONE is 0, the default of an unassigned int field, so a command field that was never set
         * reads as NONE.
         */
        public final static int NONE = 0;
        public final static int INVENTORY = 1;
        public final static int STOP_INVENTORY = 2;
        public final static int READ = 3;
        public final static int WRITE = 4;
        public final static int KILL = 5;
        public final static int LOCK = 6;
        public final static int BLOCK_WRITE = 7;
        public final static int BLOCK_ERASE = 8;
        public final static int BLOCK_PERMALOCK_READ = 9;
        public final static int BLOCK_PERMALOCK_WRITE = 10;
        public final static int WRITE_ACCESS_PASSWORD = 11;
        public final static int WRITE_KILL_PASSWORD = 12;
        public final static int CANCEL_OPERATION = 13;
        public final static int ABORT_OPERATION = 14;
        public final static int START_INVENTORY = 15;

        /**
         * The V2 commands fill 16 to 29, directly after START_INVENTORY at 15.
         */
        public final static int V2_READBUFFER = 16;
        public final static int V2_FILEOPEN = 17;
        public final static int V2_CHALLENGE = 18;
        public final static int V2_AUTHENTICATE = 19;
        public final static int V2_SECURECOMM = 20;
        public final static int V2_AUTHCOMM = 21;
        public final static int V2_UNTRACEABLE = 22;
        public final static int V2_FILELIST = 23;
        public final static int V2_KEYUPDATE = 24;
        public final static int V2_TAGPRIVILEGE_READ = 25;
        public final static int V2_TAGPRIVILEGE_WRITE = 26;
        public final static int V2_FILEPRIVILEGE_READ = 27;
        public final static int V2_FILEPRIVILEGE_WRITE = 28;
        public final static int V2_FILESETUP = 29;

        /**
         * BANK to LEN take 30 to 33, but the eight mask constants sit at 45 to 52, past the 34 to
         * 44 used by MAC_VERSION through HOPPINGCHANNEL, which are declared lower in the class.
         */
        public final static int TAGMSK_BANK = 30;
        public final static int TAGMSK_PTR = 31;
        public final static int TAGMSK_CFG = 32;
        public final static int TAGMSK_LEN = 33;
        /**
         * The name suffixes step by four, from 0_3 up to 28_31, so eight constants cover positions
         * 0 through 31 in order of increasing code.
         */
        public final static int TAGMSK_MASK_0_3 = 45;
        public final static int TAGMSK_MASK_4_7 = 46;
        public final static int TAGMSK_MASK_8_11 = 47;
        public final static int TAGMSK_MASK_12_15 = 48;
        public final static int TAGMSK_MASK_16_19 = 49;
        public final static int TAGMSK_MASK_20_23 = 50;
        public final static int TAGMSK_MASK_24_27 = 51;
        public final static int TAGMSK_MASK_28_31 = 52;

        /**
         * Antenna descriptor settings take 53 to 60 with no gaps.
         */
        public final static int ANT_CYCLES = 53;
        public final static int ANT_DESC_SEL = 54;
        public final static int ANT_DESC_CFG = 55;
        public final static int ANT_DESC_STAT = 56;
        public final static int ANT_DESC_PORTDEF = 57;
        public final static int ANT_DESC_DWELL = 58;
        public final static int ANT_DESC_RFPOWER = 59;
        public final static int ANT_DESC_INV_CNT = 60;
        
        /**
         * The inventory report and session block runs 82 to 94 with INV_MODE at 95 closing it.
         * ACCESS_PWD and KILL_PWD fill 80 and 81 below it, even though they are declared
         * afterwards.
         */
        public final static int INV_RSSI_REPORT = 82;
        public final static int INV_SELECTION_TARGET = 83;
        public final static int INV_SESSION_TARGET = 84;
        public final static int SESSION = 85;
        public final static int ACCESS_TIMEOUT = 86;
        public final static int ACCESS_RETRY_INTERVAL = 87;
        public final static int SELECTION_STATE = 88;
        public final static int INV_PHASE_REPORT = 89;
        public final static int INV_FASTID_REPORT = 90;
        public final static int INV_CHANNEL_REPORT = 91;
        public final static int INV_PC_REPORT = 92;
        public final static int INV_ANT_PORT_REPORT = 93;
        public final static int INV_FILTER_STATE = 94;

        public final static int ACCESS_PWD = 80;
        public final static int KILL_PWD = 81;

        public final static int INV_MODE = 95;

        /**
         * These general settings fill 34 to 44 and then jump to 70 to 76, leaving 77 to 79 unused
         * before ACCESS_PWD.
         */
        public final static int MAC_VERSION = 34;
        public final static int SINGULATION = 35;
        public final static int MIN_SINGULATION = 36;
        public final static int MAX_SINGULATION = 37;
        public final static int GET_SELECTION = 38;
        public final static int SELECTION = 39;
        public final static int REMOVE_SELECTION = 40;
        public final static int REBOOT = 41;
        public final static int TOGGLE = 42;
        public final static int HOPPING = 43;
        public final static int HOPPINGCHANNEL = 44;
        public final static int RFMODE = 70;
        public final static int REGION = 71;
        public final static int BAUD_RATE = 72;
        public final static int REGULATORY = 73;
        public final static int DRM_MODE = 74;
        public final static int ANT_AVAIL = 75;
        public final static int GPIO_AVAIL = 76;

        /**
         * Vendor extensions are grouped by tens: 100, then 110 to 118, 120, 130, and 140 to 141.
         */
        public final static int EXT_VENDOR_RFMICRON_CARRIER = 100;

        public final static int EXT_VENDOR_FUJITSU_CHG_WORD_LOCK = 110;
        public final static int EXT_VENDOR_FUJITSU_CHG_BLOCK_LOCK = 111;
        public final static int EXT_VENDOR_FUJITSU_READ_BLOCK_LOCK = 112;
        public final static int EXT_VENDOR_FUJITSU_CHG_AREA_GROUP_PWD = 113;
        public final static int EXT_VENDOR_FUJITSU_BURST_WRITE = 114;
        public final static int EXT_VENDOR_FUJITSU_BURST_ERASE = 115;

        public final static int EXT_VENDOR_FUJITSU_AREA_READ_LOCK = 116;
        public final static int EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK = 117;
        public final static int EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK_WO_PWD = 118;

        public final static int EXT_VENDOR_LONGJING_LED_TAG_SELECT = 120;
        public final static int EXT_VENDOR_EMMICRO_GET_SENSOR_DATA = 130;

        public final static int EXT_VENDOR_IDRO_NXP_V2_AUTH_TAM1 = 140;
        public final static int EXT_VENDOR_IDRO_NXP_V2_AUTH_TAM2 = 141;

        /**
         * Register access starts at 1000 and the IMPINJ_CMD group at 1100, well above every code
         * declared earlier, so these ranges cannot collide with them.
         */
        public final static int READ_REGISTER = 1000;
        public final static int WRITE_REGISTER = 1001;
        /**
         * IMPINJ_CMD values run from 1100 to 1143 with no gaps, reserved entries included.
         */
        public final static int IMPINJ_CMD_NV_MEM_UPDATE = 1100;
        public final static int IMPINJ_CMD_WROEM = 1101;
        public final static int IMPINJ_CMD_RDOEM = 1102;
        public final static int IMPINJ_CMD_MBPRDREG = 1103;
        public final static int IMPINJ_CMD_MBPWRREG = 1104;
        public final static int IMPINJ_CMD_RESERVED_07 = 1105;
        public final static int IMPINJ_CMD_RESERVED_08 = 1106;
        public final static int IMPINJ_CMD_RESERVED_09 = 1107;
        public final static int IMPINJ_CMD_RESERVED_0A = 1108;
        public final static int IMPINJ_CMD_RESERVED_0B = 1109;
        public final static int IMPINJ_CMD_RDGPIO = 1110;
        public final static int IMPINJ_CMD_WRGPIO = 1111;
        public final static int IMPINJ_CMD_CFGGPIO = 1112;
        public final static int IMPINJ_CMD_18K6CINV = 1113;
        public final static int IMPINJ_CMD_18K6CREAD = 1114;
        public final static int IMPINJ_CMD_18K6CWRITE = 1115;
        public final static int IMPINJ_CMD_18K6CLOCK = 1116;
        public final static int IMPINJ_CMD_18K6CKILL = 1117;
        public final static int IMPINJ_CMD_SETPWRMGMTCFG = 1118;
        public final static int IMPINJ_CMD_CLRERR = 1119;
        public final static int IMPINJ_CMD_RESERVED_16 = 1120;
        public final static int IMPINJ_CMD_CWON = 1121;
        public final static int IMPINJ_CMD_CWOFF = 1122;
        public final static int IMPINJ_CMD_UPDATELINKPROFILE = 1123;
        public final static int IMPINJ_CMD_RESERVED_1A = 1124;
        public final static int IMPINJ_CMD_CALIBRATE_GG = 1125;
        public final static int IMPINJ_CMD_LPROF_RDXCVRREG = 1126;
        public final static int IMPINJ_CMD_LPROF_WRXCVRREG = 1127;
        public final static int IMPINJ_CMD_18K6CBLOCKERASE = 1128;
        public final static int IMPINJ_CMD_18K6CBLOCKWRITE = 1129;
        public final static int IMPINJ_CMD_POP_SPURWATABLE = 1130;
        public final static int IMPINJ_CMD_UPDATESENSORCOEFF = 1131;
        public final static int IMPINJ_CMD_TX_RANDOM_DATA = 1132;
        public final static int IMPINJ_CMD_18K6CQT = 1133;
        public final static int IMPINJ_CMD_CALIBRATE_DC_OFFSET = 1134;
        public final static int IMPINJ_CMD_OEM_STRING_READ = 1135;
        public final static int IMPINJ_CMD_OEM_STRING_WRITE = 1136;
        public final static int IMPINJ_CMD_SET_FREQUENCY = 1137;
        public final static int IMPINJ_CMD_FLUSH_OEM = 1138;
        public final static int IMPINJ_CMD_KEY_GEN = 1139;
        public final static int IMPINJ_CMD_FORMAT_OEM = 1140;
        public final static int IMPINJ_CMD_CALIBRATE_LBT_RSSI = 1141;
        public final static int IMPINJ_CMD_CALIBRATE_PA_BIAS = 1142;
        public final static int IMPINJ_CMD_INJECT_RANDOM_TX = 1143;
        /**
         * The ENGTEST codes cover 1160 to 1187 without gaps but are declared out of order: 1170
         * down to 1160 come first with 1163 skipped, then 1163 is placed after them. Any change
         * here must be checked by value, not by position.
         */
        public final static int IMPINJ_CMD_ENGTEST_BER_PER_TEST = 1170;
        public final static int IMPINJ_CMD_ENGTEST_SSP_CONTROL = 1169;
        public final static int IMPINJ_CMD_ENGTEST_RESERVED_08 = 1168;
        public final static int IMPINJ_CMD_ENGTEST_IFFILTER_TUNE = 1167;
        public final static int IMPINJ_CMD_ENGTEST_PLL_LOCK = 1166;
        public final static int IMPINJ_CMD_ENGTEST_RSSI_TEST = 1165;
        public final static int IMPINJ_CMD_ENGTEST_POWER_CYCLE_INDY = 1164;
        public final static int IMPINJ_CMD_ENGTEST_RESERVED_02 = 1162;
        public final static int IMPINJ_CMD_ENGTEST_INV_PACKETS = 1161;
        public final static int IMPINJ_CMD_ENGTEST_PACKETS = 1160;

        public final static int IMPINJ_CMD_ENGTEST_DEBUG_SHELL = 1163;
        public final static int IMPINJ_CMD_ENGTEST_READ_SENSORS = 1171;
        public final static int IMPINJ_CMD_ENGTEST_ANTENNA = 1172;
        public final static int IMPINJ_CMD_ENGTEST_SJC_TEST = 1173;
        public final static int IMPINJ_CMD_ENGTEST_TX_COMMAND = 1174;
        public final static int IMPINJ_CMD_ENGTEST_DEBUG_PACKET = 1175;
        public final static int IMPINJ_CMD_ENGTEST_MEMORY_DUMP = 1176;
        public final static int IMPINJ_CMD_ENGTEST_SENSOR_INTERPOLATE = 1177;
        public final static int IMPINJ_CMD_ENGTEST_LBT_TEST = 1178;
        public final static int IMPINJ_CMD_ENGTEST_UART_TEST = 1179;
        public final static int IMPINJ_CMD_ENGTEST_LED_TEST = 1180;
        public final static int IMPINJ_CMD_ENGTEST_GPIO_CONTROL = 1181;
        public final static int IMPINJ_CMD_ENGTEST_TX_CONTROL = 1182;
        public final static int IMPINJ_CMD_ENGTEST_DAC_CONTROL = 1183;

        public final static int IMPINJ_CMD_ENGTEST_DRM_FILTER = 1184;
        public final static int IMPINJ_CMD_ENGTEST_RECEIVER_TEST = 1185;
        public final static int IMPINJ_CMD_ENGTEST_RSSI_MEASUREMENT = 1186;
        public final static int IMPINJ_CMD_ENGTEST_SSP_STRESS = 1187;
    }

    /**
     * Action codes for block permalock: 0 reads the lock state and 1 applies it.
     */
    public static class BlockPermaLockAction {
        public final static int READ = 0;
        public final static int LOCK = 1;
    }

    /**
     * Zero is the automatic mode; 1 and 2 name the one-word and two-word variants.
     */
    public static class BlockWriteMode {
        public final static int MODE_AUTO = 0;
        public final static int MODE_ONE_WORD = 1;
        public final static int MODE_TWO_WORD = 2;
    }

    /**
     * Power limits: MIN_POWER 5 and MAX_POWER_NORMAL 30 bound the normal range, and
     * MAX_POWER_250MW 24 is a lower ceiling.
     */
    public static class Power {
        public final static int MIN_POWER = 5;
        /**
         * Unlike its neighbours this field is not final, so any code can reassign it at runtime
         * and every later reader of RFID.Power.MAX_POWER sees the new value. It starts equal to
         * MAX_POWER_NORMAL (30). Because it is not a compile-time constant, it cannot be used as a
         * switch case label.
         */
        public static int MAX_POWER = 30;
        public final static int MAX_POWER_250MW = 24;
        public final static int MAX_POWER_NORMAL = 30;
    }

    /**
     * Using this class draws a compiler deprecation warning; RFID.ON and RFID.OFF carry the same 1
     * and 0.
     */
    @Deprecated
    public static class Rssi {
        public final static int OFF = 0;
        public final static int ON = 1;
    }

    /**
     * Memory bank numbers 0 to 3, ordered RESERVED, EPC, TID, USER.
     */
    public static class Bank {
        public final static int RESERVED = 0;
        public final static int EPC = 1;
        public final static int TID = 2;
        public final static int USER = 3;
    }

    /**
     * Region codes run from 0 to 30 with no gaps; UNKNOWN is -1, outside that range, so it can
     * never be mistaken for a real region index.
     */
    public static class Region {
        public final static int UNKNOWN = -1;

        public final static int KOREA = 0;
        public final static int ETSI = 1;
        public final static int FCC = 2;
        public final static int CHINA = 3;
        public final static int BANGLADESH = 4;
        public final static int BRAZIL = 5;
        public final static int BRUNEI = 6;
        public final static int AUSTRALIA = 7;
        public final static int JAPAN_1 = 8;
        public final static int JAPAN_2 = 9;
        public final static int HONGKONG = 10;
        public final static int INDIA = 11;
        public final static int INDONESIA = 12;
        public final static int IRAN = 13;
        public final static int ISRAEL = 14;
        public final static int JORDAN = 15;
        public final static int MALAYSIA = 16;
        public final static int MOROCCO = 17;
        public final static int NEW_ZEALAND = 18;
        public final static int PAKISTAN = 19;
        public final static int PERU = 20;
        public final static int PHILIPPINES = 21;
        public final static int SINGAPORE = 22;
        public final static int SOUTH_AFRICA = 23;
        public final static int TAIWAN = 24;
        public final static int THAILAND = 25;
        public final static int URUGUAY = 26;
        public final static int VENEZUELA = 27;
        public final static int VIETNAM = 28;
        public final static int RUSSIA = 29;
        public final static int ALGERIA = 30;
    }

    /**
     * This numbering differs from Region: FCC is 0 here but 2 in Region, while ETSI (1) and CHINA
     * (3) happen to match. Converting between the two therefore has to go by name, not by value.
     */
    public static class RegulatoryRegion {
        public final static int UNKNOWN = -1;
        public final static int FCC = 0x00;
        public final static int ETSI = 0x01;
        public final static int JAPAN = 0x02;
        public final static int CHINA = 0x03;
    }

    /**
     * DSB_ASK_2 comes last at 3, after PR_ASK_2, so the two DSB_ASK variants are not adjacent in
     * value.
     */
    public static class Mode {
        public final static int DSB_ASK_1 = 0;
        public final static int PR_ASK_1 = 1;
        public final static int PR_ASK_2 = 2;
        public final static int DSB_ASK_2 = 3;
    }

    /**
     * Deprecated like Rssi, and it carries the same 0 and 1.
     */
    @Deprecated
    public static class SimpleMode {
        public final static int OFF = 0;
        public final static int ON = 1;
    }

    /**
     * Session numbers S0 to S3 as 0x00 to 0x03.
     */
    public static class Session {
        public final static int SESSION_S0 = 0x00;
        public final static int SESSION_S1 = 0x01;
        public final static int SESSION_S2 = 0x02;
        public final static int SESSION_S3 = 0x03;
    }

    /**
     * Bounds 0 and 15 for a singulation value. These are distinct from the command codes
     * Cmd.MIN_SINGULATION (36) and Cmd.MAX_SINGULATION (37), which share the names.
     */
    public static class Singulation {
        public final static int MIN_SINGULATION = 0;
        public final static int MAX_SINGULATION = 15;
    }

    /**
     * Deprecated on/off pair, same values as RFID.ON and RFID.OFF.
     */
    @Deprecated
    public static class Toggle {
        public final static int OFF = 0;
        public final static int ON = 1;
    }

    /**
     * Deprecated on/off pair; channel limits live in HoppingChannel below.
     */
    @Deprecated
    public static class Hopping {
        public final static int OFF = 0;
        public final static int ON = 1;
    }

    /**
     * Channel index bounds, from 0 up to 49.
     */
    public static class HoppingChannel {
        public final static int MINCHANNEL = 0;
        public final static int MAXCHANNEL = 49;
    }

    /**
     * Deprecated flag pair, unrelated in value to the command code Cmd.SELECTION (39).
     */
    @Deprecated
    public static class Selection {
        public final static int OFF = 0;
        public final static int ON = 1;
    }

    /**
     * None of these fields is final, so they can be reassigned at runtime and cannot serve as
     * switch case labels.
     */
    public static class AuthenticationMethod {
        public static int TAM = 0;
        public static int IAM = 1;
        public static int MAM = 2;

        /**
         * Sub-method codes restart at 0 in each of Tam, Mam and Iam, so TAM1, MAM1 and IAM1 are
         * all 0. The outer method code is needed to tell them apart.
         */
        public static class Tam {
            public static int TAM1 = 0;
            public static int TAM2 = 1;
        }

        public static class Mam {
            public static int MAM1 = 0;
            public static int MAM2 = 1;
        }

        public static class Iam {
            public static int IAM1 = 0;
            public static int IAM2 = 1;
            public static int IAM3 = 2;
        }
    }

    /**
     * Sixteen values, 0x0 to 0xF, fill the whole four-bit range: four named modes, four RFU and
     * eight manufacturer-defined. Like AuthenticationMethod, these fields are not final.
     */
    public static class ProtoMode {
        public static int PLAIN_TEXT = 0x0;
        public static int CBC        = 0x1;
        public static int CMAC       = 0x2;
        public static int CBC_CMAC   = 0x3;
        public static int RFU_0      = 0x4;
        public static int RFU_1      = 0x5;
        public static int RFU_2      = 0x6;
        public static int RFU_3      = 0x7;
        public static int MANUFACTURER_DEFINED_0 = 0x8;
        public static int MANUFACTURER_DEFINED_1 = 0x9;
        public static int MANUFACTURER_DEFINED_2 = 0xA;
        public static int MANUFACTURER_DEFINED_3 = 0xB;
        public static int MANUFACTURER_DEFINED_4 = 0xC;
        public static int MANUFACTURER_DEFINED_5 = 0xD;
        public static int MANUFACTURER_DEFINED_6 = 0xE;
        public static int MANUFACTURER_DEFINED_7 = 0xF;
    }

    /**
     * Two-value choice between keeping a reply (0) and sending it (1).
     */
    public static class SendReply {
        public final static int STORE = 0;
        public final static int SEND = 1;
    }

    /**
     * Zero omits the reply length and 1 includes it.
     */
    public static class IncludeReplyLength {
        public final static int OMIT = 0;
        public final static int INCLUDE = 1;
    }

    /**
     * Target and Action are separate codes. Action.READ is 0 here as in FilePrivilege, but value 1
     * means MODIFY here and WRITE there.
     */
    public static class TagPrivilege {
        public static class Target {
            public static final int ACCESS_PWD = 0;
            public static final int KEY = 1;
        }
        public static class Action {
            public static final int READ = 0;
            public static final int MODIFY = 1;
        }
    }

    /**
     * Four file privilege targets, 0 to 3, with ALL_KEYS last.
     */
    public static class FilePrivilege {
        public static class Target {
            public static final int OPEN_STATE = 0;
            public static final int ACCESS_PASSWORD = 1;
            public static final int KEY_ID = 2;
            public static final int ALL_KEYS = 3;
        }
        public static class Action {
            public static final int READ = 0;
            public static final int WRITE = 1;
        }
    }

    /**
     * U, Epc and User hold two values each; Tid and Range hold four, with RFU at 3 as the last
     * value in both.
     */
    public static class Untraceable {
        public static class U {
            public static final int DEASSERT = 0;
            public static final int ASSERT = 1;
        }

        public static class Epc {
            public static final int SHOW = 0;
            public static final int HIDE = 1;
        }

        public static class Tid {
            public static final int HIDE_NONE = 0;
            public static final int HIDE_SOME = 1;
            public static final int HIDE_ALL = 2;
            public static final int RFU = 3;
        }

        public static class User {
            public static final int VIEW = 0;
            public static final int HIDE = 1;
        }

        public static class Range {
            public static final int NORMAL = 0;
            public static final int TOGGLE = 1;
            public static final int REDUCED = 2;
            public static final int RFU = 3;
        }
    }

    /**
     * Groups the suite codes with two checks that accept exactly the same set of IsoIec values.
     */
    public static class CryptoSuite {
        /**
         * Accepts exactly the eleven IsoIec codes. 8 and 10 have no constant, so valid(8) and
         * valid(10) return false, as do negatives, Vendor.RFU (208) and Gs1.RFU (224). The case
         * labels compile only because the IsoIec fields are final constants.
         */
        public static boolean valid(int value) {
            switch(value) {
            case IsoIec.AES_128:
            case IsoIec.PRESENT_80:
            case IsoIec.ECC_DH:
            case IsoIec.GRAIN_128A:
            case IsoIec.XOR:
            case IsoIec.ECDSA_ECDH:
            case IsoIec.CRYPTO_GPS:
            case IsoIec.AES_OFB:
            case IsoIec.RAMON:
            case IsoIec.SIMON:
            case IsoIec.SPECK:
                return true;
            }

            return false;
        }

        /**
         * Returns 16 for five suites, 48 for two and Integer.MAX_VALUE for four, which is the same
         * eleven codes that valid() accepts; every other value gets 0. A result of 0 therefore
         * agrees with valid() returning false. Example: RAMON is 9 and gives 16, while 8 falls
         * through to 0.
         */
        public static int keyByteLength(int cryptoSuite) {
            switch(cryptoSuite) {
            case IsoIec.AES_128:
            case IsoIec.PRESENT_80:
            case IsoIec.GRAIN_128A:
            case IsoIec.AES_OFB:
            case IsoIec.RAMON:
                return 16;
            case IsoIec.ECDSA_ECDH:
            case IsoIec.CRYPTO_GPS:
                return 48;
            case IsoIec.ECC_DH:
            case IsoIec.XOR:
            case IsoIec.SIMON:
            case IsoIec.SPECK:
                // These four suites get Integer.MAX_VALUE instead of a length. A check that a key
                // is at most this many bytes passes for any key, and adding anything to this
                // result overflows to a negative int.
                return Integer.MAX_VALUE;
            }

            // Reached for every code not listed above, including 8, 10 and both RFU values.
            return 0;
        }

        /**
         * Codes 0 to 12 with 8 and 10 left unassigned; both methods above switch on exactly these
         * eleven.
         */
        public static class IsoIec {
            public static final int AES_128 = 0;
            public static final int PRESENT_80 = 1;
            public static final int ECC_DH = 2;
            public static final int GRAIN_128A = 3;
            public static final int AES_OFB = 4;
            public static final int XOR = 5;
            public static final int ECDSA_ECDH = 6;
            public static final int CRYPTO_GPS = 7;
            public static final int RAMON = 9;
            public static final int SIMON = 11;
            public static final int SPECK = 12;
        }

        /**
         * 208 is outside every switch above, so valid() returns false and keyByteLength() returns
         * 0 for it.
         */
        public static class Vendor {
            public static final int RFU = 208;
        }

        /**
         * 224 is treated the same way: it fails valid() and gives a key length of 0.
         */
        public static class Gs1 {
            public static final int RFU = 224;
        }
    }

    /**
     * Inside Lbt, the simple name Mode resolves to Lbt.Mode and shadows RFID.Mode.
     */
    public static class Lbt {
        /**
         * Channel count bounds, 0 to 2.
         */
        public static class Chans {
            public final static int CHANS_MIN = 0;
            public final static int CHANS_MAX = 2;
        }

        public static class Gain {
            public final static int GAIN_LOW = 0;
            public final static int GAIN_HIGH = 1;
        }

        /**
         * Zero turns LBT off; 1 and 2 both turn it on and differ only in scan mode.
         */
        public static class Mode {
            public final static int LBT_OFF = 0;
            public final static int LBT_ON_SCAN_MODE_OFF = 1;
            public final static int LBT_ON_SCAN_MODE_ON = 2;
        }
    }

    /**
     * Zero is single and 1 is multi. This is distinct from the command code Cmd.INV_MODE (95).
     */
    public static class InventoryMode {
        public final static int SINGLE = 0;
        public final static int MULTI = 1;
    }

    /**
     * Session target flag, A as 0 and B as 1.
     */
    public static class InvSessionTarget {
        public final static int TARGET_A = 0;
        public final static int TARGET_B = 1;
    }

    /**
     * Zero targets all tags, 1 unselected and 2 selected.
     */
    public static class InvSelectionTarget {
        public final static int ALL = 0;
        public final static int UNSELECTED = 1;
        public final static int SELECTED = 2;
    }

    /**
     * Dwell bounds from 0 to 400.
     */
    public static class Dwell {
        public final static int MIN_DWELL = 0;
        public final static int MAX_DWELL = 400;
    }

    /**
     * The range starts at 1, so a period of 0 lies below MIN_PERIOD.
     */
    public static class LedTriggerPeriod {
        public static final int MIN_PERIOD = 1;
        public static final int MAX_PERIOD = 50;
    }

    /**
     * Fixed field widths kept as separate literals.
     */
    public static final int PACKET_HEADER_SIZE      = 2;
    public static final int PACKET_LENGTH_SIZE      = 2;
    public static final int PACKET_ID_SIZE          = 1;
    public static final int PACKET_PROTOCOL_SIZE    = 7;
    public static final int PACKET_CHECKSUM_SIZE    = 2;
    /**
     * Set to its own literal 8, not computed from the widths above, so changing one of them does
     * not update it.
     */
    public static final int PACKET_COMMON_SIZE      = 8;

    /**
     * Declared short; BIT_PER_BYTE below holds the same 8 as an int.
     */
    public static final short BITS_PER_BYTE = 8;
    public static final short BYTES_PER_REGISTER = 4;
    /**
     * 8 * 4 = 32. The product is an int, but because both operands are constants and 32 fits in a
     * short, it may be assigned without a cast.
     */
    public static final short BITS_PER_REGISTER = BITS_PER_BYTE * BYTES_PER_REGISTER;

    /**
     * PASSWORD_LENGTH counts two units per byte: integer division 8 / 2 gives 4 bytes.
     */
    public static final int PASSWORD_LENGTH = 8;
    public static final int PASSWORD_LENGTH_IN_BYTES = PASSWORD_LENGTH / 2;

    /**
     * Lock action and lock mask lengths are both 4.
     */
    public static final int LOCK_ACTION_LENGTH = 4;

    public static final int LOCK_MASK_LENGTH = 4;

    /**
     * Same value as BITS_PER_BYTE but typed int, so int arithmetic with it needs no widening from
     * short.
     */
    public static final int BIT_PER_BYTE = 8;
}
