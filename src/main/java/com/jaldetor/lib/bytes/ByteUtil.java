/*
 * Static helpers that pack and unpack 16-bit and 32-bit integers in a byte array in either byte
 * order, and render byte ranges as text for logs. The readers and writers check for null and that
 * offset plus the width fits, then log and rethrow any exception raised during conversion. The
 * text helpers return "[NULL]" for a null array and rely on array indexing for range errors. The
 * shortcuts without an order argument fix it to little-endian.
 */
package com.jaldetor.lib.bytes;

import com.jaldetor.lib.util.LogUtil;

import java.nio.ByteOrder;
import java.util.Locale;

public class ByteUtil {
    private static final String TAG = "ByteUtil";
    private static final boolean DEBUG = true;

    public static int	toInt(byte[] buf, int offset, ByteOrder order) throws NullPointerException, IndexOutOfBoundsException
    {
        // Null and short-buffer checks run before the try block, so these failures are thrown
        // without being logged.
        if (buf == null) {
            throw new NullPointerException();
        }

        if (buf.length < offset+4) {
            throw new IndexOutOfBoundsException();
        }

        int	value = 0;
        // A null order fails inside this block through equals, so it is logged with the bytes and
        // rethrown.
        try {
            if (order.equals(ByteOrder.BIG_ENDIAN)) {
                // Masking after the shift strips each byte's sign extension: 0xFF at offset+1
                // becomes 0xFFFFFFFF before masking but only 0x00FF0000 after, so big-endian 12 34
                // 56 78 gives 0x12345678.
                value |= buf[offset  ] << 24 & 0xFF000000;
                value |= buf[offset+1] << 16 & 0x00FF0000;
                value |= buf[offset+2] << 8  & 0x0000FF00;
                value |= buf[offset+3]       & 0x000000FF;
            } else if (order.equals(ByteOrder.LITTLE_ENDIAN)) {
                value |= buf[offset  ]       & 0x000000FF;
                value |= buf[offset+1] << 8  & 0x0000FF00;
                value |= buf[offset+2] << 16 & 0x00FF0000;
                value |= buf[offset+3] << 24 & 0xFF000000;
            }
        } catch (Exception e) {
            LogUtil.log(0, DEBUG, TAG, "toInteger([" + toSpacedHex(buf, offset, 4) + "], " + offset + ", " + order);
            throw e;
        }

        return value;
    }

    public static String  toAscii(byte[] buf)
    {
        return buf == null ? "[NULL]" : toAscii(buf, 0, buf.length);
    }

    /**
     * The forms without an offset start at index 0; a len past the array end throws
     * ArrayIndexOutOfBoundsException from the loop rather than being clipped.
     */
    public static String  toAscii(byte[] buf, int len)
    {
        return buf == null ? "[NULL]" : toAscii(buf, 0, len);
    }

    /**
     * Each byte in offset up to offset+len becomes one character via %c; a len of zero gives an
     * empty string.
     */
    public static String  toAscii(byte[] buf, int offset, int len)
    {
        if (buf == null)
            return "[NULL]";

        StringBuilder sb = new StringBuilder();

        for (int i = offset ; i < offset + len ; i++) {
            sb.append(String.format(Locale.US, "%c", buf[i]));
        }

        return sb.toString();
    }

    public static void	putInt(int value, byte[] buf, int offset) throws NullPointerException, IndexOutOfBoundsException
    {
        putInt(value, buf, offset, ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Little-endian writes the low-order byte first, so 0x12345678 becomes 78 56 34 12 at offset
     * through offset+3; bytes outside those four are untouched.
     */
    public static void	putInt(int value, byte[] buf, int offset, ByteOrder order) throws NullPointerException, IndexOutOfBoundsException
    {
        if (buf == null) {
            throw new NullPointerException();
        }

        if (buf.length < offset+4) {
            throw new IndexOutOfBoundsException();
        }

        try {
            if (order.equals(ByteOrder.BIG_ENDIAN)) {
                // The arithmetic shift may sign-extend, but the byte cast keeps only the low eight
                // bits, so the top byte is still exact.
                buf[offset  ] = (byte)((value & 0xFF000000) >> 24);
                buf[offset+1] = (byte)((value & 0x00FF0000) >> 16);
                buf[offset+2] = (byte)((value & 0x0000FF00) >> 8);
                buf[offset+3] = (byte) (value & 0x000000FF);
            } else if (order.equals(ByteOrder.LITTLE_ENDIAN)) {
                buf[offset  ] = (byte) (value & 0x000000FF);
                buf[offset+1] = (byte)((value & 0x0000FF00) >> 8);
                buf[offset+2] = (byte)((value & 0x00FF0000) >> 16);
                buf[offset+3] = (byte)((value & 0xFF000000) >> 24);
            }
        } catch (Exception e) {
            LogUtil.log(0, DEBUG, TAG, "fromInteger(" + value + ", " + offset + ")");
            throw e;
        }
    }

    public static void	putShort(short value, byte[] buf, int offset) throws NullPointerException, IndexOutOfBoundsException
    {
        putShort(value, buf, offset, ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Same layout rule as putInt over two bytes: 0x1234 little-endian writes 34 12.
     */
    public static void	putShort(short value, byte[] buf, int offset, ByteOrder order) throws NullPointerException, IndexOutOfBoundsException
    {
        if (buf == null) {
            throw new NullPointerException();
        }

        if (buf.length < offset+2) {
            throw new IndexOutOfBoundsException();
        }

        try {
            if (order.equals(ByteOrder.BIG_ENDIAN)) {
                buf[offset  ] = (byte)((value & 0xFF00) >> 8);
                buf[offset+1] = (byte) (value & 0x00FF);
            } else if (order.equals(ByteOrder.LITTLE_ENDIAN)) {
                buf[offset  ] = (byte) (value & 0x00FF);
                buf[offset+1] = (byte)((value & 0xFF00) >> 8);
            }
        } catch (Exception e) {
            LogUtil.log(0, DEBUG, TAG, "fromShort(" + value + ", " + offset + ")");
            throw e;
        }
    }

    public static String  toHex(byte[] buf)
    {
        return buf == null ? "[NULL]" : toHex(buf, 0, buf.length);
    }

    public static String  toHex(byte[] buf, int len)
    {
        return buf == null ? "[NULL]" : toHex(buf, 0, len);
    }

    public static String  toHex(byte[] buf, int offset, int len)
    {
        if (buf == null)
            return "[NULL]";

        StringBuilder sb = new StringBuilder();

        for (int i = offset ; i < offset + len ; i++) {
            // A negative byte prints as its unsigned value, so -1 renders as FF and each byte
            // takes exactly two digits.
            sb.append(String.format(Locale.US, "%02X", buf[i]));
        }

        return sb.toString();
    }

    /**
     * The int results are narrowed back to short by the compound assignment, so big-endian FF FE
     * gives -2.
     */
    public static short	toShort(byte[] buf, int offset, ByteOrder order) throws NullPointerException, IndexOutOfBoundsException
    {
        if (buf == null) {
            throw new NullPointerException();
        }

        if (buf.length < offset+2) {
            throw new IndexOutOfBoundsException();
        }

        short value = 0;
        try {
            if (order.equals(ByteOrder.BIG_ENDIAN)) {
                value |= buf[offset  ] << 8 & 0x0000FF00;
                value |= buf[offset+1]      & 0x000000FF;
            } else if (order.equals(ByteOrder.LITTLE_ENDIAN)) {
                value |= buf[offset  ]      & 0x000000FF;
                value |= buf[offset+1] << 8 & 0x0000FF00;
            }
        } catch (Exception e) {
            LogUtil.log(0, DEBUG, TAG, "toShort([" + toSpacedHex(buf, offset, 2) + "], " + offset + ", " + order);
            throw e;
        }

        return value;
    }

    public static String  toSpacedHex(byte[] buf)
    {
        return buf == null ? "[NULL]" : toSpacedHex(buf, 0, buf.length);
    }

    public static String  toSpacedHex(byte[] buf, int len)
    {
        return buf == null ? "[NULL]" : toSpacedHex(buf, 0, len);
    }

    public static String  toSpacedHex(byte[] buf, int offset, int len)
    {
        if (buf == null)
            return "[NULL]";

        StringBuilder sb = new StringBuilder();

        for (int i = offset ; i < offset + len ; i++) {
            // Putting a space before every byte but the first avoids a trailing separator: 0A FF.
            sb.append(String.format(Locale.US, (i == offset) ? "%02X" : " %02X", buf[i]));
        }

        return sb.toString();
    }

    /**
     * Little-endian shortcuts for toInt and toShort.
     */
    public static int	readInt(byte[] buf, int offset) throws NullPointerException, IndexOutOfBoundsException
    {
        return toInt(buf, offset, ByteOrder.LITTLE_ENDIAN);
    }

    public static short	readShort(byte[] buf, int offset) throws NullPointerException, IndexOutOfBoundsException
    {
        return toShort(buf, offset, ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Alternate names that delegate to toHex and toAscii with identical null and range behavior.
     */
    public static String  toHexString(byte[] buf) { return toHex(buf); }
    public static String  toHexString(byte[] buf, int len) { return toHex(buf, len); }
    public static String  toHexString(byte[] buf, int offset, int len) { return toHex(buf, offset, len); }
    public static String  bytesToString(byte[] buf) { return toAscii(buf); }
    public static String  bytesToString(byte[] buf, int offset, int len) { return toAscii(buf, offset, len); }
}
