/*
 * Converts between hex text, byte arrays and numbers, and formats arrays as text for logging.
 * Hex-to-number conversions decode through toBytes and then read with BitConvert, returning 0 on
 * any failure. The parse helpers return -1, or a caller default, on null or invalid input. The
 * formatting helpers return an empty string on null input or when the range runs past the array.
 */
package com.jaldetor.lib.util;

import java.nio.ByteOrder;
import java.util.Locale;

public class HexUtil {
    private static final String TAG = "d";
    private static final boolean LOG_ENABLED = true;

    /**
     * An odd-length string gets a leading "0", so "abc" becomes "0abc" and gives {0x0A, 0xBC}. A
     * pair that does not parse yields -1 from parseIntRadix, which is stored as byte 0xFF. Null
     * input returns null.
     */
    public static byte[] toBytesPadded(String hex) {
        byte[] bytes = null;
        if (hex != null) {
            int len = hex.length() / 2;

            if ((hex.length() % 2) > 0) {
                len++;
                hex = "0" + hex;
            }

            bytes = new byte[len];
            for (int i = 0; i < bytes.length; i++) {
                int v = parseIntRadix(hex.substring(i * 2, (i * 2) + 2), 16);
                bytes[i] = (byte) v;
            }
        }

        return bytes;
    }

    /**
     * Returns null after logging when hex is null or has a non-hex pair.
     */
    public static byte[] toBytes(String hex) {
        try {
            // Rounds the character count up, so a 3-character string needs 2 bytes, and pad
            // extends it with '0' to 4 characters before decoding.
            int len = (int) Math.ceil(hex.length() / 2.0);

            byte[] data = new byte[len];

            hex = PaddingUtil.pad(hex, data.length * 2, '0');
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }

            return data;
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "toBytes(" + "[" + ((hex != null) ? hex : "") + "]" + ") - failed to convert hex string");
        }

        return null;
    }

    /**
     * A result of -1 cannot be told apart from a successfully parsed "-1"; the same holds for the
     * other parse helpers below.
     */
    public static int parseInt(String value) {
        int v = -1;
        if (value != null) {
            try {
                v = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LogUtil.log(0, LOG_ENABLED, TAG, e.toString());
            }
        }

        return v;
    }

    public static long parseLong(String value) {
        long v = -1;
        if (value != null) {
            try {
                v = Long.parseLong(value);
            } catch (NumberFormatException e) {
                LogUtil.log(0, LOG_ENABLED, TAG, e.toString());
            }
        }

        return v;
    }

    public static int parseIntRadix(String value, int radix) {
        int v = -1;
        if (value != null) {
            try {
                v = Integer.parseInt(value, radix);
            } catch (NumberFormatException e) {
                LogUtil.log(0, LOG_ENABLED, TAG, e.toString());
            }
        }

        return v;
    }

    public static long parseLongRadix(String value, int radix) {
        long v = -1;
        if (value != null) {
            try {
                v = Long.parseLong(value, radix);
            } catch (NumberFormatException e) {
                LogUtil.log(0, LOG_ENABLED, TAG, e.toString());
            }
        }

        return v;
    }

    // Parses a decimal value, falling back to defaultValue when it is null or invalid.
    public static int parseIntOrDefault(String value, int defaultValue) {
        int v = defaultValue;
        if (value != null) {
            try {
                v = Integer.parseInt(value, 10);
            } catch (NumberFormatException e) {
                LogUtil.log(0, LOG_ENABLED, TAG, e.toString());
            }
        }

        return v;
    }

    /**
     * toBytes returns null on bad hex, which BitConvert rejects; that exception, like a short
     * array, is caught, so any failure returns 0. For example, "3412" little-endian gives 0x1234.
     */
    public static short toShort(String hex, int offset, ByteOrder order) {
        short v = 0;
        try {
            byte[] src = toBytes(hex);
            v = BitConvert.toShort(src, offset, order);
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "toShort(" + "["
                    + ((hex != null) ? hex : "") + "]" + ", " + offset + ", " + order + ")");
        }
        return v;
    }

    public static short toShort(String hex, ByteOrder order) {
        return toShort(hex, 0, order);
    }

    public static short toShortLittleEndian(String hex) {
        return toShort(hex, 0, ByteOrder.LITTLE_ENDIAN);
    }

    public static short toShortLittleEndian(String hex, int offset) {
        return toShort(hex, offset, ByteOrder.LITTLE_ENDIAN);
    }

    // Combines the byte at offset (high) with the byte before it (low).
    public static short readShortBE(byte[] data, int offset) {
        short v = -1;
        // Only the upper bound is checked. The byte before offset is also read, so offset must be
        // at least 1. A null array or an offset at or past the end returns -1, which is also the
        // value decoded from FF FF.
        if (data != null && data.length > offset) {
            try {
                // For data {0x34, 0x12} with offset 1, this gives 0x1234.
                v = (short) (((data[offset] & 0xFF) << 8) + (data[offset - 1] & 0xFF));
            } catch (NumberFormatException e) {
                LogUtil.log(0, LOG_ENABLED, TAG, e.toString());
            }
        }

        return v;
    }

    /**
     * Uses the same byte order as readShortBE but stays an int, so FF FF gives 65535 and -1 only
     * means that the range check failed.
     */
    public static int readUnsignedShort(byte[] data, int offset) {
        int v = -1;
        if (data != null && data.length > offset) {
            try {
                v = ((data[offset] & 0xFF) << 8 ) + (data[offset - 1] & 0xFF);
            } catch (NumberFormatException e) {
                LogUtil.log(0, LOG_ENABLED, TAG, e.toString());
            }
        }

        return v;
    }

    /**
     * Reads data[offset-3] through data[offset], with the byte at offset most significant, so
     * offset must be at least 3; {0x78, 0x56, 0x34, 0x12} with offset 3 gives 0x12345678.
     */
    public static int readInt(byte[] data, int offset) {
        int v = -1;
        if (data != null && data.length > offset) {
            try {
                v = ((data[offset] & 0xFF) << 24) + ((data[offset - 1] & 0xFF) << 16) + ((data[offset - 2] & 0xFF) << 8) + (data[offset - 3] & 0xFF);
            } catch (NumberFormatException e) {
                LogUtil.log(0, LOG_ENABLED, TAG, e.toString());
            }
        }

        return v;
    }

    public static int toIntegerLittleEndian(String hex) {
        return toInteger(hex, 0, ByteOrder.LITTLE_ENDIAN);
    }

    public static int toIntegerLittleEndian(String hex, int offset) {
        return toInteger(hex, offset, ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Works like toShort, over four bytes; any failure returns 0.
     */
    public static int toInteger(String hex, int offset, ByteOrder order) {
        int v = 0;
        try {
            byte[] src = toBytes(hex);
            v = BitConvert.toInteger(src, offset, order);
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "toInteger(" + "["
                    + ((hex != null) ? hex : "") + "]" + ", " + offset + ", " + order + ") - failed to convert hex string");
        }
        return v;
    }

    public static int toInteger(String hex, ByteOrder order) {
        return toInteger(hex, 0, order);
    }

    /**
     * Decodes pairs with Character.digit, which accepts either case. The length must be even,
     * because an odd length makes the last pass read past the end and throw.
     */
    public static byte[] parseHexBytes(String hex) {
        byte[] data = null;
        if (hex != null) {
            int len = hex.length();
            data = new byte[len / 2];
            for (int i = 0; i < len; i += 2){
                data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                        + Character.digit(hex.charAt(i + 1), 16));
            }
        }

        return data;
    }

    /**
     * Values outside 0 to 255 are logged and give 0. In range, the result equals (byte) v, so 200
     * gives 0xC8, which is -56 as a signed byte.
     */
    public static byte toByte(int v) {
        if (v < 0x00 || v > 0xFF) {
            LogUtil.log(0, LOG_ENABLED, TAG, "Out of range error (v range : 0 ~ 255");
            return 0;
        }

        String hex = Integer.toHexString(v);
        if (hex.length() == 1) {
            return (byte)Character.digit(hex.charAt(0), 16);
        } else {
            return (byte)((Character.digit(hex.charAt(0), 16) << 4) + Character.digit(hex.charAt(1), 16));
        }
    }

    /**
     * Writes two uppercase digits per byte with no separator; {0x0A, (byte) 0xFF} gives "0AFF". If
     * the range runs past the array, the partial text is dropped and an empty string is returned.
     */
    public static String toHexString(byte[] data, int offset, int length) {
        if (data == null) return "";

        int index = offset;
        StringBuilder sb = new StringBuilder();
        try {
            while (index < (offset + length)) {
                sb.append(String.format(Locale.US, "%02X", data[index]));
                index++;
            }
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "toHexString("
                    + "[" + dumpBytes(data, offset, length) + "], " + offset + ", " + length + ") - failed to convert byte array");
            return "";
        }

        return sb.toString();
    }

    public static String toHexString(byte[] data, int length) {
        if (data == null) return "";

        return toHexString(data, 0, length);
    }

    public static String toHexString(byte[] data) {
        if (data == null) return "";

        return toHexString(data, 0, data.length);
    }

    /**
     * Unlike toHexString, null returns null rather than "".
     */
    public static String toHexStringOrNull(byte[] data) {
        // Masking with 0xFF gives the unsigned value of each byte, so a negative byte still prints
        // as two digits, for example -1 as "FF".
        if (data == null) return null;

        StringBuilder sb = new StringBuilder();
        for (final byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }

        return sb.toString();
    }

    /**
     * Uses lowercase with no separator. Values below 0x10 get a leading '0', so 0x0A gives "0a".
     * Null or empty input gives an empty string.
     */
    public static String toHexLowerString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        if (data != null && data.length > 0) {
            for (byte b : data) {
                int v = b & 0xFF;
                if (v < 0x10) sb.append('0');
                sb.append(Integer.toString(v, 16));
            }
        }
        return sb.toString();
    }

    /**
     * Each byte becomes the character with that code. %c rejects a negative byte, that is any
     * value above 0x7F, so such a byte makes the whole call return an empty string.
     */
    public static String toCharString(byte[] data, int offset, int length) {
        if (data == null) return "";

        int index = offset;
        StringBuilder sb = new StringBuilder();
        try {
            while (index < (offset + length)) {
                sb.append(String.format(Locale.US, "%c", data[index]));
                index++;
            }
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "toCharString("
                    + "[" + dumpBytes(data, offset, length) + "], " + offset + ", " + length + ") - failed to convert byte array");
            return "";
        }

        return sb.toString();
    }

    public static String toCharString(byte[] data) {
        if (data == null) return "";

        return toCharString(data, 0, data.length);
    }

    public static String toCharString(byte[] data, int length) {
        if (data == null) return "";

        return toCharString(data, 0, length);
    }

    public static String dumpBytes(byte[] data) {
        if (data == null) return "";

        return dumpBytes(data, 0, data.length);
    }

    public static String dumpBytes(byte[] data, int length) {
        if (data == null) return "";

        return dumpBytes(data, 0, length);
    }

    /**
     * Separates bytes with single spaces, with none before the first, so {0x0A, (byte) 0xFF} gives
     * "0A FF". BitConvert uses this in its failure logs.
     */
    public static String dumpBytes(byte[] data, int offset, int length) {
        if (data == null) return "";

        int index = offset;
        StringBuilder sb = new StringBuilder();
        try {
            while (index < (offset + length)) {
                sb.append(String.format(Locale.US, (index == offset) ? "%02X" : " %02X", data[index]));
                index++;
            }
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "dump(" + offset + ", " + length + ") - failed to dump byte array");
            return "";
        }

        return sb.toString();
    }

    public static String dumpInts(int[] data) {
        if (data == null) return "";

        return dumpInts(data, 0, data.length);
    }

    public static String dumpInts(int[] data, int length) {
        if (data == null) return "";

        return dumpInts(data, 0, length);
    }

    /**
     * Separates values with ", ", so {1, -2} gives "1, -2".
     */
    public static String dumpInts(int[] data, int offset, int length) {
        if (data == null) return "";

        int index = offset;
        StringBuilder sb = new StringBuilder();
        try {
            while (index < (offset + length)) {
                sb.append(String.format(Locale.US, (index == offset) ? "%d" : ", %d", data[index]));
                index++;
            }
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "dump(" + offset + ", " + length + ") - failed to dump byte array");
            return "";
        }

        return sb.toString();
    }

    // Packs hex characters into dest, eight nibbles per int; a short last group is left-aligned.
    public static void packHexNibbles(int[] dest, char[] nibbles) {
        // Each int of dest is ORed into before it is shifted, so the entries must start at zero,
        // and dest needs one entry for every eight characters, rounded up.
        int destOffset = 0;
        for (int i = 0; i < nibbles.length; i++) {
            char c = nibbles[i];
            // The low nibble of '0' to '9' is the digit itself. For 'a' to 'f' and 'A' to 'F' it
            // is 1 to 6, and adding 9 gives 10 to 15.
            int nibble = c & 0x0F;
            if (c > '9') {
                nibble += 9;
            }
            int value = dest[destOffset] | nibble;
            dest[destOffset] = value;

            int position = i % 8;
            if (position == 7) {
                destOffset++;
            } else if (i < nibbles.length - 1) {
                dest[destOffset] = value << 4;
            } else {
                // The last, partial group is shifted left to fill the int; "abc" builds 0xABC at
                // position 2 and shifts it by 20 bits to 0xABC00000.
                dest[destOffset] = value << ((7 - position) * 4);
            }
        }
    }

    // Packs hex characters into dest, four nibbles per int.
    public static void packHexChars(int[] dest, char[] nibbles) {
        // Like packHexNibbles, but four characters per int and with no final alignment; "abcd"
        // gives 0xABCD, while a partial last group keeps its trailing shift, so "ab" leaves 0xAB0.
        int destOffset = 0;
        for (int i = 0; i < nibbles.length; i++) {
            char c = nibbles[i];
            int nibble = c & 0x0F;
            if (c > '9') {
                nibble += 9;
            }
            int value = dest[destOffset] |= nibble;

            if (i % 4 == 3) {
                destOffset++;
            } else {
                dest[destOffset] = value << 4;
            }
        }
    }

}
