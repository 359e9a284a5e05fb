package com.jaldetor.lib.rfid.support;

// Helpers for single bits and for bit fields placed at a given shift.
public class BitField {
    public static int lowBit() {
        return bit(0);
    }

    /**
     * Java uses only the low five bits of a shift count, so n = 32 gives 1 and bit(31) is
     * negative.
     */
    public static int bit(final int n) {
        return 1 << n;
    }

    public static int clearBit(final int value, final int n) {
        return value & ~bit(n);
    }

    // Keeps the lowest 'width' bits of value and moves them left by 'shift'.
    public static int field(final int value, final int width, final int shift) {
        return (value & -1 >>> (32 - width)) << shift;
    }

    public static int firstBit() {
        return bit(0);
    }

    public static int nibbleAt4(final int value) {
        return field(value, 4, 4);
    }

    public static int setBit(final int value, final int n) {
        return value | bit(n);
    }

    public static int nibbleAt8(final int value) {
        return field(value, 4, 8);
    }

    public static int bits12At20(final int value) {
        // 12 bits at 20 fill exactly up to bit 31, so the result is negative when the top kept bit
        // is set. The same holds for bits24At8, field24At8, value24At8, bits31At1, bits17At15 and
        // bits23At9.
        return field(value, 12, 20);
    }

    public static int nibbleAt0(final int value) {
        return field(value, 4, 0);
    }

    public static int byteAt12(final int value) {
        // Places 8 bits at bits 12 to 19.
        return field(value, 8, 12);
    }

    public static int byteAt0(final int value) {
        return field(value, 8, 0);
    }

    public static int bits24At8(final int value) {
        return field(value, 24, 8);
    }

    public static int bits31At1(final int value) {
        return field(value, 31, 1);
    }

    public static int clearBit14(final int value) {
        return clearBit(value, 14);
    }

    public static int byteAt6(final int value) {
        // Places 8 bits at bits 6 to 13. It can overlap fields placed at 5 or 7.
        return field(value, 8, 6);
    }

    public static int bits17At15(final int value) {
        return field(value, 17, 15);
    }

    public static int withoutBit14(final int value) {
        // Same result as clearBit14.
        return clearBit(value, 14);
    }

    public static int setBit14(final int value) {
        return setBit(value, 14);
    }

    public static int lowNibble(final int value) {
        return field(value, 4, 0);
    }

    public static int bits23At9(final int value) {
        return field(value, 23, 9);
    }

    public static int bits2At7(final int value) {
        return field(value, 2, 7);
    }

    public static int bits2At5(final int value) {
        return field(value, 2, 5);
    }

    public static int flagAt4(final int value) {
        return field(value, 1, 4);
    }

    public static int bits2At0(final int value) {
        return field(value, 2, 0);
    }

    public static int lowTwoBits(final int value) {
        // Same result as bits2At0.
        return field(value, 2, 0);
    }

    public static int bits3At4(final int value) {
        return field(value, 3, 4);
    }

    public static int field24At8(final int value) {
        return field(value, 24, 8);
    }

    public static int bits3At1(final int value) {
        return field(value, 3, 1);
    }

    public static int lowByte(final int value) {
        // Same result as byteAt0.
        return field(value, 8, 0);
    }

    public static int value24At8(final int value) {
        return field(value, 24, 8);
    }
}
