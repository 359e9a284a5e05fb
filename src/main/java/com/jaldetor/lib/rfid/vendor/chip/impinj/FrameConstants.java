/*
 * Builds the fixed 8-byte frames that MacCommands hands out, parses short status replies, and
 * names numbers used with them. ControlFrame, ReadFrame and WriteFrame each fill their array in
 * the constructor and return it through getBytes. StatusResponse decodes a reply array into four
 * int fields. Multi-byte numbers in the frames are written low byte first, and StatusCodes holds
 * only named numbers with no behavior.
 */
package com.jaldetor.lib.rfid.vendor.chip.impinj;

import com.jaldetor.lib.util.HexUtil;

public class FrameConstants {
    public static final int VERSION     = 0x02;
    /**
     * Twelve bytes, three 4-byte words.
     */
    public static final int HEADER_SIZE = (0x04 * 0x03);

    private static final int FLAG_NONE = 0;
    private static final int FLAG_SET  = 1;

    /**
     * FRAME_LEN is 64; the frame arrays below are FRAME_LEN / 8, which is 8 bytes, and
     * ControlFrame also writes 0x40 itself into byte 0.
     */
    private static final int FRAME_LEN = 0x40;

    public static class ConfigFields {
        private int mode;
        private int option;
        private int address;
        private int length;
        private int count;
        private int timeout;
    }

    public static class ControlFrame {
        private final byte[] bytes = new byte[FRAME_LEN / 8];

        public ControlFrame(int command) {
            // Byte 0 is always 0x40 and byte 1 is the command with only its low 8 bits kept, so
            // command 2 gives 40 02 00 00 00 00 00 00.
            bytes[0] = (byte) FRAME_LEN;
            bytes[1] = (byte) command;
            bytes[2] = FLAG_NONE;
            bytes[3] = FLAG_NONE;
            bytes[4] = FLAG_NONE;
            bytes[5] = FLAG_NONE;
            bytes[6] = FLAG_NONE;
            bytes[7] = FLAG_NONE;
        }

        public byte[] getBytes() {
            // getBytes returns the frame's own array, not a copy, so a caller who changes it
            // changes the frame.
            return bytes;
        }
    }

    public static class ReadFrame {
        private final byte[] bytes = new byte[FRAME_LEN / 8];

        public ReadFrame(int address, int count) {
            bytes[0] = FLAG_NONE;
            bytes[1] = FLAG_NONE;
            // Only the low 16 bits of the address go out, low byte first in bytes 2..3 (0x0123
            // gives 23 01); every other byte stays zero.
            bytes[2] = (byte) (address & 0xFF);
            bytes[3] = (byte) ((address >> 8) & 0xFF);
            bytes[4] = FLAG_NONE;
            bytes[5] = FLAG_NONE;
            bytes[6] = FLAG_NONE;
            bytes[7] = FLAG_NONE;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }

    public static class WriteFrame {
        private final byte[] bytes = new byte[8];

        public WriteFrame(int address, int value) {
            // Byte 0 is 1 and byte 1 is zero, followed by a 16-bit address and a 32-bit value,
            // both low byte first. For example, address 0x0123 and value 0x11223344 give 01 00 23
            // 01 44 33 22 11.
            bytes[0] = (byte) 0x01;
            bytes[1] = (byte) 0x00;
            bytes[2] = (byte) (address & 0xFF);
            bytes[3] = (byte) ((address >> 8) & 0xFF);
            bytes[4] = (byte) (value & 0xFF);
            bytes[5] = (byte) ((value >> 8) & 0xFF);
            bytes[6] = (byte) ((value >> 16) & 0xFF);
            bytes[7] = (byte) ((value >> 24) & 0xFF);
        }

        public byte[] getBytes() {
            return bytes;
        }
    }

    public static class StatusResponse {
        private static final int MIN_LENGTH = 6;

        private static final int OFFSET_STATUS = 0x0000;
        private static final int OFFSET_FLAGS  = 0x0001;
        private static final int OFFSET_VALUE  = 0x0002;
        private static final int OFFSET_EXTRA  = 0x0004;

        public int status;
        public int flags;
        public int value;
        public int extra;

        public StatusResponse(byte[] response) {
            // A reply shorter than six bytes leaves all four fields zero rather than throwing,
            // while a null reply throws NullPointerException at the length check.
            if (response.length >= MIN_LENGTH) {
                // status and flags come from signed bytes, so a 0xFF byte reads as -1.
                status = (int) response[OFFSET_STATUS];
                flags = (int) response[OFFSET_FLAGS];
                // Both 16-bit fields are read one past their offsets, at indexes 3 and 5, by
                // HexUtil.readUnsignedShort.
                value = HexUtil.readUnsignedShort(response, OFFSET_VALUE + 1);
                extra = HexUtil.readUnsignedShort(response, OFFSET_EXTRA + 1);
            } else {
                status = FLAG_NONE;
                flags = FLAG_NONE;
                value = FLAG_NONE;
                extra = FLAG_NONE;
            }
        }
    }

    public static class StatusCodes {
        /**
         * Each name carries the decimal value of its hex constant: CODE_4102 is 0x1006 and
         * CODE_64703 is 0xFCBF. CODE_NEG3 is the only negative one.
         */
        public static final int CODE_4102  = 0x1006;
        public static final int CODE_4103  = 0x1007;
        public static final int CODE_4104  = 0x1008;
        public static final int CODE_4105  = 0x1009;
        public static final int CODE_4106  = 0x100A;
        public static final int CODE_4107  = 0x100B;
        public static final int CODE_4108  = 0x100C;
        public static final int CODE_8192  = 0x2000;
        public static final int CODE_12288 = 0x3000;
        public static final int CODE_12289 = 0x3001;
        public static final int CODE_12290 = 0x3002;
        public static final int CODE_12291 = 0x3003;
        public static final int CODE_12292 = 0x3004;
        public static final int CODE_12293 = 0x3005;
        public static final int CODE_12294 = 0x3006;
        public static final int CODE_12295 = 0x3007;
        public static final int CODE_12296 = 0x3008;
        public static final int CODE_12297 = 0x3009;
        public static final int CODE_12298 = 0x300A;
        public static final int CODE_12299 = 0x300B;
        public static final int CODE_12300 = 0x300C;
        public static final int CODE_12302 = 0x300E;
        public static final int CODE_16384 = 0x4000;
        public static final int CODE_4080  = 0x0FF0;
        public static final int CODE_4081  = 0x0FF1;
        public static final int CODE_64703 = 0xFCBF;
        public static final int CODE_0     = 0x0000;
        public static final int CODE_NEG3  = -3;
        public static final int CODE_1     = 0x0001;
        public static final int CODE_2     = 0x0002;
        public static final int CODE_3     = 0x0003;
        public static final int CODE_4     = 0x0004;
        public static final int CODE_5     = 0x0005;
        public static final int CODE_6     = 0x0006;
        public static final int CODE_7     = 0x0007;
        public static final int CODE_8     = 0x0008;
        public static final int CODE_9     = 0x0009;
        public static final int CODE_10    = 0x000A;
        public static final int CODE_11    = 0x000B;
        public static final int CODE_12    = 0x000C;
        public static final int CODE_13    = 0x000D;
        public static final int CODE_14    = 0x000E;
        public static final int CODE_15    = 0x000F;
        public static final int CODE_16    = 0x0010;
        public static final int CODE_17    = 0x0011;
        public static final int CODE_18    = 0x0012;
        public static final int CODE_19    = 0x0013;
        public static final int CODE_4096  = 0x1000;
        public static final int CODE_4097  = 0x1001;
        public static final int CODE_4098  = 0x1002;
        public static final int CODE_4099  = 0x1003;
        public static final int CODE_4100  = 0x1004;
        public static final int CODE_4101  = 0x1005;
    }
}
