/*
 * Defines the numeric command codes of the remote protocol and decides which codes are accepted.
 * The codes fall into four groups, each pairing a low block with one or two codes of 1000 or more.
 * Packet.createCommand calls isValidCmd and refuses any code it rejects. The private _ALT
 * constants repeat public values and appear only as bounds in the range checks, so changing one
 * moves a range boundary without changing the public code.
 */
package com.jaldetor.lib.remote.type;

/**
 * Accepted codes are 0 to 174, 200 to 208, 1000, 1100, 1101, 1200 and 1300; 175 to 199, 209 to
 * 999, every other value and all negatives are rejected.
 */
public class RemoteCmd {
    /**
     * These are instance fields, so the static methods of this class cannot read them.
     */
    private final String logTag = "RemoteCmd";
    private final boolean logEnabled = true;

    /**
     * Lowest accepted code; CMD_0 through CMD_9 form the block that isInRange0 checks.
     */
    public static final int CMD_0 = 0;
    /**
     * Lower bound of the first block in isInRange0 and isValidCmd, with the same value as CMD_0.
     */
    private static final int CMD_0_ALT = 0;
    public static final int CMD_1 = 1;
    public static final int CMD_2 = 2;
    public static final int CMD_3 = 3;
    public static final int CMD_4 = 4;
    /**
     * CMD_5_ALT and CMD_5 are both public and equal, so they are interchangeable, and a switch
     * cannot list both as case labels.
     */
    public static final int CMD_5_ALT = 5;
    public static final int CMD_5 = 5;
    public static final int CMD_6 = 6;
    public static final int CMD_7 = 7;
    public static final int CMD_8 = 8;
    /**
     * Upper bound of the 0 to 9 block; the next block, in isInRange10, starts at CMD_10_ALT.
     */
    private static final int CMD_9_ALT = 9;
    public static final int CMD_9 = 9;

    /**
     * Lower bound of the 10 to 19 block in isInRange10.
     */
    private static final int CMD_10_ALT = 10;    // 0x0A
    public static final int CMD_10 = 10;    // 0x0A
    public static final int CMD_11 = 11;    // 0x0B
    public static final int CMD_12 = 12;    // 0x0C
    public static final int CMD_13 = 13;    // 0x0D
    public static final int CMD_14 = 14;    // 0x0E
    public static final int CMD_15 = 15;    // 0x0F
    public static final int CMD_16 = 16;    // 0x10
    public static final int CMD_17 = 17;    // 0x11
    public static final int CMD_18 = 18;    // 0x12
    /**
     * Upper bound of the 10 to 19 block; 20 belongs to isInRange20 instead.
     */
    private static final int CMD_19_ALT = 19;   // 0x13
    public static final int CMD_19 = 19;   // 0x13

    /**
     * Start of the long 20 to 174 block that isInRange20 checks.
     */
    private static final int CMD_20_ALT = 20;    // 0x14
    public static final int CMD_20 = 20;    // 0x14
    public static final int CMD_21 = 21;    // 0x15
    public static final int CMD_22 = 22;    // 0x16
    public static final int CMD_23 = 23;    // 0x17
    public static final int CMD_24 = 24;    // 0x18
    public static final int CMD_25 = 25;    // 0x19
    public static final int CMD_26 = 26;    // 0x1A
    public static final int CMD_27 = 27;    // 0x1B
    public static final int CMD_28 = 28;    // 0x1C
    public static final int CMD_29 = 29;    // 0x1D

    public static final int CMD_30 = 30;    // 0x1E
    public static final int CMD_31 = 31;    // 0x1F
    public static final int CMD_32 = 32;    // 0x20
    public static final int CMD_33 = 33;    // 0x21
    public static final int CMD_34 = 34;    // 0x22
    public static final int CMD_35 = 35;    // 0x23
    public static final int CMD_36 = 36;    // 0x24
    public static final int CMD_37 = 37;    // 0x25
    public static final int CMD_38 = 38;    // 0x26
    public static final int CMD_39 = 39;    // 0x27

    public static final int CMD_40 = 40;    // 0x28
    public static final int CMD_41 = 41;    // 0x29
    public static final int CMD_42 = 42;    // 0x2A
    public static final int CMD_43 = 43;    // 0x2B
    public static final int CMD_44 = 44;    // 0x2C
    public static final int CMD_45 = 45;    // 0x2D
    public static final int CMD_46 = 46;    // 0x2E
    public static final int CMD_47 = 47;    // 0x2F
    public static final int CMD_48 = 48;    // 0x30
    public static final int CMD_49 = 49;    // 0x31

    public static final int CMD_50 = 50;    // 0x32
    public static final int CMD_51 = 51;    // 0x33
    public static final int CMD_52 = 52;    // 0x34
    public static final int CMD_53 = 53;    // 0x35
    public static final int CMD_54 = 54;    // 0x36
    public static final int CMD_55 = 55;    // 0x37
    public static final int CMD_56 = 56;    // 0x38
    public static final int CMD_57 = 57;    // 0x39
    public static final int CMD_58 = 58;    // 0x3A
    public static final int CMD_59 = 59;    // 0x3B

    public static final int CMD_60 = 60;    // 0x3C
    public static final int CMD_61 = 61;    // 0x3D
    public static final int CMD_62 = 62;    // 0x3E
    public static final int CMD_63 = 63;    // 0x3F
    public static final int CMD_64 = 64;    // 0x40
    public static final int CMD_65 = 65;    // 0x41
    public static final int CMD_66 = 66;    // 0x42
    public static final int CMD_67 = 67;    // 0x43
    public static final int CMD_68 = 68;    // 0x44
    public static final int CMD_69 = 69;    // 0x45

    public static final int CMD_70 = 70;    // 0x46
    public static final int CMD_71 = 71;    // 0x47
    public static final int CMD_72 = 72;    // 0x48
    public static final int CMD_73 = 73;    // 0x49
    public static final int CMD_74 = 74;    // 0x4A
    public static final int CMD_75 = 75;    // 0x4B
    public static final int CMD_76 = 76;    // 0x4C
    public static final int CMD_77 = 77;    // 0x4D
    public static final int CMD_78 = 78;    // 0x4E
    public static final int CMD_79 = 79;    // 0x4F

    public static final int CMD_80 = 80;    // 0x50
    public static final int CMD_81 = 81;    // 0x51
    public static final int CMD_82 = 82;    // 0x52
    public static final int CMD_83 = 83;    // 0x53
    public static final int CMD_84 = 84;    // 0x54
    public static final int CMD_85 = 85;    // 0x55
    public static final int CMD_86 = 86;    // 0x56
    public static final int CMD_87 = 87;    // 0x57
    public static final int CMD_88 = 88;    // 0x58
    public static final int CMD_89 = 89;    // 0x59

    public static final int CMD_90 = 90;    // 0x5A
    public static final int CMD_91 = 91;    // 0x5B
    public static final int CMD_92 = 92;    // 0x5C
    public static final int CMD_93 = 93;    // 0x5D
    public static final int CMD_94 = 94;    // 0x5E
    public static final int CMD_95 = 95;    // 0x5F
    public static final int CMD_96 = 96;    // 0x60
    public static final int CMD_97 = 97;    // 0x61
    public static final int CMD_98 = 98;    // 0x62
    public static final int CMD_99 = 99;    // 0x63

    public static final int CMD_100 = 100;  // 0x64
    public static final int CMD_101 = 101;  // 0x65
    public static final int CMD_102 = 102;  // 0x66
    public static final int CMD_103 = 103;  // 0x67
    public static final int CMD_104 = 104;  // 0x68
    public static final int CMD_105 = 105;  // 0x69
    public static final int CMD_106 = 106;  // 0x6A
    public static final int CMD_107 = 107;  // 0x6B
    public static final int CMD_108 = 108;  // 0x6C
    public static final int CMD_109 = 109;  // 0x6D

    public static final int CMD_110 = 110;  // 0x6E
    public static final int CMD_111 = 111;  // 0x6F
    public static final int CMD_112 = 112;  // 0x70
    public static final int CMD_113 = 113;  // 0x71
    public static final int CMD_114 = 114;  // 0x72
    public static final int CMD_115 = 115;  // 0x73
    public static final int CMD_116 = 116;  // 0x74
    public static final int CMD_117 = 117;  // 0x75
    public static final int CMD_118 = 118;  // 0x76
    public static final int CMD_119 = 119;  // 0x77

    public static final int CMD_120 = 120;  // 0x78
    public static final int CMD_121 = 121;  // 0x79
    public static final int CMD_122 = 122;  // 0x7A
    public static final int CMD_123 = 123;  // 0x7B
    public static final int CMD_124 = 124;  // 0x7C
    public static final int CMD_125 = 125;  // 0x7D
    public static final int CMD_126 = 126;  // 0x7E
    public static final int CMD_127 = 127;  // 0x7F
    /**
     * From 128 up, a code no longer fits a signed byte: createCommand stores (byte) 200 as -56,
     * and the parsers read it back with & 0xFF, giving 200 again.
     */
    public static final int CMD_128 = 128;  // 0x80
    public static final int CMD_129 = 129;  // 0x81

    public static final int CMD_130 = 130;  // 0x82
    public static final int CMD_131 = 131;  // 0x83
    public static final int CMD_132 = 132;  // 0x84
    public static final int CMD_133 = 133;  // 0x85
    public static final int CMD_134 = 134;  // 0x86
    public static final int CMD_135 = 135;  // 0x87
    public static final int CMD_136 = 136;  // 0x88
    public static final int CMD_137 = 137;  // 0x89
    public static final int CMD_138 = 138;  // 0x8A
    public static final int CMD_139 = 139;  // 0x8B

    public static final int CMD_140 = 140;  // 0x8C
    public static final int CMD_141 = 141;  // 0x8D
    public static final int CMD_142 = 142;  // 0x8E
    public static final int CMD_143 = 143;  // 0x8F
    public static final int CMD_144 = 144;  // 0x90
    public static final int CMD_145 = 145;  // 0x91
    public static final int CMD_146 = 146;  // 0x92
    public static final int CMD_147 = 147;  // 0x93
    public static final int CMD_148 = 148;  // 0x94
    public static final int CMD_149 = 149;  // 0x95

    public static final int CMD_150 = 150;  // 0x96
    public static final int CMD_151 = 151;  // 0x97
    public static final int CMD_152 = 152;  // 0x98
    public static final int CMD_153 = 153;  // 0x99
    public static final int CMD_154 = 154;  // 0x9A
    public static final int CMD_155 = 155;  // 0x9B
    public static final int CMD_156 = 156;  // 0x9C
    public static final int CMD_157 = 157;  // 0x9D
    public static final int CMD_158 = 158;  // 0x9E
    public static final int CMD_159 = 159;  // 0x9F

    public static final int CMD_160 = 160;  // 0xA0
    public static final int CMD_161 = 161;  // 0xA1
    public static final int CMD_162 = 162;  // 0xA2
    public static final int CMD_163 = 163;  // 0xA3
    public static final int CMD_164 = 164;  // 0xA4
    public static final int CMD_165 = 165;  // 0xA5
    public static final int CMD_166 = 166;  // 0xA6
    public static final int CMD_167 = 167;  // 0xA7
    public static final int CMD_168 = 168;  // 0xA8
    public static final int CMD_169 = 169;  // 0xA9

    public static final int CMD_170 = 170;  // 0xAA
    public static final int CMD_171 = 171;  // 0xAB
    public static final int CMD_172 = 172;  // 0xAC
    public static final int CMD_173 = 173;  // 0xAD
    /**
     * Upper bound of the 20 to 174 block; codes 175 to 199 fall in no range.
     */
    private static final int CMD_174_ALT = 174; // 0xAE
    public static final int CMD_174 = 174; // 0xAE

    /**
     * Lower bound of the 200 to 208 block in isInRange200.
     */
    private static final int CMD_200_ALT = 200;  // 0xC8;
    public static final int CMD_200 = 200;  // 0xC8;
    public static final int CMD_201 = 201;  // 0xC9;
    public static final int CMD_202 = 202;  // 0xCA;
    public static final int CMD_203 = 203;  // 0xCB;
    public static final int CMD_204 = 204;  // 0xCC;
    public static final int CMD_205 = 205;  // 0xCD;
    public static final int CMD_206 = 206;  // 0xCE;
    public static final int CMD_207 = 207;  // 0xCF;

    /**
     * Upper bound of the 200 to 208 block; 209 is rejected.
     */
    private static final int CMD_208_ALT = 208; // 0xD0;
    public static final int CMD_208 = 208; // 0xD0;

    /**
     * Both bounds of the single-value range {1000} in isInRange0. All three 1000 constants are
     * private, so callers outside this class pass the number itself.
     */
    private static final int CMD_1000_ALT = 1000; // 0x3E8;
    private static final int CMD_1000_ALT2 = 1000;   // 0x3E8;
    private static final int CMD_1000 = 1000;    // 0x3E8;

    /**
     * Bounds of the 1100 to 1101 pair that isInRange10 adds to its low block.
     */
    private static final int CMD_1100_ALT = 1100;   // 0x44C;
    public static final int CMD_1100 = 1100;    // 0x44C;
    private static final int CMD_1101_ALT = 1101;   // 0x44D;
    public static final int CMD_1101 = 1101;   // 0x44D;

    /**
     * Serves as both bounds, so isInRange20 adds only the single code 1200; CMD_1200 itself is
     * private.
     */
    private static final int CMD_1200_ALT = 1200;   // 0x4B0;
    private static final int CMD_1200 = 1200;   // 0x4B0;
    /**
     * Single code added to isInRange200 in the same way.
     */
    private static final int CMD_1300_ALT = 1300;   // 0x514;
    private static final int CMD_1300 = 1300;   // 0x514;

    /**
     * Fails isValidCmd because every range starts at 0 or above, so createCommand returns null for
     * it.
     */
    public static final int CMD_NEG1 = -1;

    /**
     * Codes 10 to 19 and 1100 to 1101: for example, 15 and 1101 pass, while 20 and 1102 fail.
     */
    public static boolean isInRange10(int cmd) {
        return (cmd >= CMD_10_ALT && cmd <= CMD_19_ALT) || (cmd >= CMD_1100_ALT && cmd <= CMD_1101_ALT);
    }

    /**
     * Codes 0 to 9 plus 1000 only, since both bounds of the second test are 1000; 10 and 999 fail.
     */
    public static boolean isInRange0(int cmd) {
        return (cmd >= CMD_0_ALT && cmd <= CMD_9_ALT) || (cmd >= CMD_1000_ALT && cmd <= CMD_1000_ALT2);
    }

    /**
     * && binds tighter than ||, so the unbracketed tail is the single test cmd == 1200. Example:
     * 174 and 1200 pass, 175 and 1201 fail.
     */
    public static boolean isInRange20(int cmd) {
        return (cmd >= CMD_20_ALT && cmd <= CMD_174_ALT) || cmd >= CMD_1200_ALT && cmd <= CMD_1200_ALT;
    }

    /**
     * Codes 200 to 208 plus 1300, with the same unbracketed tail as isInRange20; 199 and 209 fail.
     */
    public static boolean isInRange200(int cmd) {
        return (cmd >= CMD_200_ALT && cmd <= CMD_208_ALT) || cmd >= CMD_1300_ALT && cmd <= CMD_1300_ALT;
    }

    /**
     * The union of the four isInRange tests, written out in full rather than calling them. Editing
     * a shared _ALT bound updates this and the matching isInRange method together. Editing one
     * expression alone makes the two disagree, and createCommand follows only this one.
     */
    public static boolean isValidCmd(int cmd) {
        return (cmd >= CMD_0_ALT && cmd <= CMD_9_ALT) || (cmd >= CMD_1000_ALT && cmd <= CMD_1000_ALT2)
             || (cmd >= CMD_10_ALT && cmd <= CMD_19_ALT) || (cmd >= CMD_1100_ALT && cmd <= CMD_1101_ALT)
             || (cmd >= CMD_20_ALT && cmd <= CMD_174_ALT) || (cmd >= CMD_1200_ALT && cmd <= CMD_1200_ALT)
             || (cmd >= CMD_200_ALT && cmd <= CMD_208_ALT) || (cmd >= CMD_1300_ALT && cmd <= CMD_1300_ALT)
             ;
    }
}
