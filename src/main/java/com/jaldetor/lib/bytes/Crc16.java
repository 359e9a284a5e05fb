/*
 * Computes a 16-bit CRC over byte ranges, chaining each byte through update from the shared seed
 * 0xFFFF.
 */
package com.jaldetor.lib.bytes;

public class Crc16 {
    private static final String TAG = "Crc16";
    private static final boolean DEBUG = true;

    public static short seed = (short)0xFFFF;

    public static short update(short in, byte b) {
        short out;
        // Table-free MSB-first CRC step for polynomial 0x1021: the state's top byte XOR the input
        // byte, folded with its own high nibble, yields three shifted terms.
        short x = (short)((in >>> 8 ^ b) & 0xFF);
        x ^= x >>> 4;
        out = (short)(in << 8);
        out ^= (x << 12);
        out ^= (x << 5);
        out ^= x;
        return out;
    }

    public static short update(short in, byte[] src, int offset, int len) {
        short out = in;
        int i = offset;
        while (len-- > 0) {
            out = update(out, src[i++]);
        }
        return out;
    }

    public static short checksum(byte[] src) {
        return update(seed, src, 0, src.length);
    }

    public static short checksum(byte[] src, int offset, int len) {
        return update(seed, src, offset, len);
    }
}
