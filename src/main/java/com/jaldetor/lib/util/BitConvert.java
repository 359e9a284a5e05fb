/*
 * Converts 32-bit ints and 16-bit shorts to and from bytes at a given offset in a caller's array,
 * in big- or little-endian order. Each four-argument method checks for a null buffer and the upper
 * bound itself, then copies the bytes inside a try block that logs the arguments and rethrows any
 * failure. The overloads without an order delegate to these with LITTLE_ENDIAN.
 */
package com.jaldetor.lib.util;

import java.nio.ByteOrder;

/**
 * Packs ints and shorts into byte arrays and back; the ...3 and toShort variants fix
 * little-endian order.
 */
public final class BitConvert {
    private static final String TAG = "BitConvert";
    private static final boolean LOG_ENABLED = true;

    public static void fromInteger(int v, byte[] buffer, int offset) { // little-endian
        fromInteger(v, buffer, offset ,ByteOrder.LITTLE_ENDIAN);
    }

    public static int toInteger(byte[] buffer, int offset) throws NullPointerException, IndexOutOfBoundsException { // little-endian
        return toInteger(buffer, offset ,ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Writes bytes offset to offset+3, most significant first for BIG_ENDIAN and least significant
     * first for LITTLE_ENDIAN; for example, 0x12345678 little-endian gives 78 56 34 12.
     */
    public static void fromInteger(int v, byte[] buffer, int offset, ByteOrder order) {
        if (buffer == null) {
            throw new NullPointerException();
        }
        // Only the upper bound is checked, so a negative offset passes here and fails at the first
        // write, which the catch logs and rethrows.
        if (buffer.length < offset + 4) {
            throw new IndexOutOfBoundsException();
        }

        try {
            if (order.equals(ByteOrder.BIG_ENDIAN)) {
                // The arithmetic shift of a negative value copies the sign bit, but the byte cast
                // keeps only the low eight bits, so 0xFF000000 still yields 0xFF.
                buffer[offset] = (byte)((v & 0xFF000000) >> 24);
                buffer[offset + 1] = (byte)((v & 0x00FF0000) >> 16);
                buffer[offset + 2] = (byte)((v & 0x0000FF00) >> 8);
                buffer[offset + 3] = (byte)((v & 0x000000FF));
            } else if (order.equals(ByteOrder.LITTLE_ENDIAN)) {
                buffer[offset] = (byte)((v & 0x000000FF));
                buffer[offset + 1] = (byte)((v & 0x0000FF00) >> 8);
                buffer[offset + 2] = (byte)((v & 0x00FF0000) >> 16);
                buffer[offset + 3] = (byte)((v & 0xFF000000) >> 24);
            }
        } catch (Exception e) {
            // A null order also ends up here, as a NullPointerException from equals.
            LogUtil.log(0, LOG_ENABLED, TAG, "fromInteger(" + v + ", " + offset + ")");
            throw e;
        }
    }

    /**
     * When a byte is shifted it is first sign-extended to int, so each mask keeps only that byte's
     * own eight bits before the OR; big-endian 12 34 56 78 gives 0x12345678, and FF FF FF FF gives
     * -1.
     */
    public static int toInteger(byte[] buffer, int offset, ByteOrder order) throws NullPointerException, IndexOutOfBoundsException {
        int v = 0;
        if (buffer == null) {
            throw new NullPointerException();
        }
        if (buffer.length < offset + 4) {
            throw new IndexOutOfBoundsException();
        }

        try {
            if (order.equals(ByteOrder.BIG_ENDIAN)) {
                v |= 0xFF000000 &(buffer[offset] << 24) | 0x00FF0000 & (buffer[offset + 1] << 16) | 0x0000FF00 & (buffer[offset + 2] << 8) | 0x000000FF & (buffer[offset + 3]);
            } else if (order.equals(ByteOrder.LITTLE_ENDIAN)) {
                v |= 0x000000FF & (buffer[offset]) | 0x0000FF00 & (buffer[offset + 1] << 8) | 0x00FF0000 & (buffer[offset + 2] << 16) | 0xFF000000 & (buffer[offset + 3] << 24);
            }
        } catch (Exception e) {
            // dumpBytes catches its own failure and returns an empty string, so logging a bad
            // range does not replace the exception that is rethrown.
            LogUtil.log(0, LOG_ENABLED, TAG, "toInteger("
                    + "[" + HexUtil.dumpBytes(buffer, offset, 4) + "], " + offset + ", " + order);
            throw e;
        }

        return v;
    }

    public static void fromShort(short v, byte[] buffer, int offset) { // little-endian
        fromShort(v, buffer, offset ,ByteOrder.LITTLE_ENDIAN);
    }

    public static short toShort(byte[] buffer, int offset) throws NullPointerException, IndexOutOfBoundsException { // little-endian
        return toShort(buffer, offset ,ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Writes two bytes at offset and offset+1 in the chosen order; for example, 0x1234 big-endian
     * gives 12 34.
     */
    public static void fromShort(short v, byte[] buffer, int offset, ByteOrder order) {
        if (buffer == null) {
            throw new NullPointerException();
        }
        if (buffer.length < offset + 2) {
            throw new IndexOutOfBoundsException();
        }

        try {
            if (order.equals(ByteOrder.BIG_ENDIAN)) {
                buffer[offset] = (byte)((v & 0xFF00) >> 8);
                buffer[offset + 1] = (byte)(v & 0x00FF);
            } else if (order.equals(ByteOrder.LITTLE_ENDIAN)) {
                buffer[offset] = (byte)(v & 0x00FF);
                buffer[offset + 1] = (byte)((v & 0xFF00) >> 8);
            }
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "fromShort(" + v + ", " + offset + ")");
            throw e;
        }
    }

    /**
     * The compound |= narrows the int result back to short; little-endian 34 12 gives 0x1234
     * (4660), and FF FF gives -1.
     */
    public static short toShort(byte[] buffer, int offset, ByteOrder order) throws NullPointerException, IndexOutOfBoundsException {
        short v = 0;
        if (buffer == null) {
            throw new NullPointerException();
        }
        if (buffer.length < offset + 2) {
            throw new IndexOutOfBoundsException();
        }

        try {
            if (order.equals(ByteOrder.BIG_ENDIAN)) {
                // Because << binds tighter than &, and & tighter than |, this is the first byte
                // shifted into bits 8 to 15 and masked, ORed with the second byte masked to bits 0
                // to 7.
                v |= 0x0000FF00 & ((short)buffer[offset]) <<8 | 0x000000FF & buffer[offset + 1];
            } else if (order.equals(ByteOrder.LITTLE_ENDIAN)) {
                v |= 0x000000FF & buffer[offset] | 0x0000FF00 & (buffer[offset + 1]<< 8);
            }
        } catch (Exception e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "toShort("
                    + "[" + HexUtil.dumpBytes(buffer, offset, 2) + "], " + offset + ", " + order);
            throw e;
        }

        return v;
    }
}
