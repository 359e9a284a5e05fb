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

    // Named fields of the Indy MAC registers, built on the helpers above.

    // 0x0801 selector configuration: bit 0 enable, bits 1-3 target, bits 4-6 action, bits 7-14
    // delay.
    public static int unitMask() {
        return firstBit();
    }

    public static int selectTarget(final int value) {
        return bits3At1(value);
    }

    public static int selectAction(final int value) {
        return bits3At4(value);
    }

    public static int selectDelay(final int value) {
        return field(value, 8, 7);
    }

    // 0x0802 mask bank: bits 0-1 bank, the rest reserved.
    public static int maskBank(final int value) {
        return bits2At0(value);
    }

    public static int maskBankReserved(final int value) {
        return field(value, 30, 2);
    }

    // 0x0804 mask length: bits 0-7 length in bits, the rest reserved.
    public static int maskLength(final short value) {
        return byteAt0(value);
    }

    public static int maskLengthReserved(final int value) {
        return bits24At8(value);
    }

    // 0x0900 query configuration: bits 0-3 base, bit 4 target, bits 5-6 session, bits 7-8 select,
    // bits 9-31 reserved.
    public static int configBase(final int value) {
        return lowNibble(value);
    }

    public static int sessionTarget(final int value) {
        return flagAt4(value);
    }

    public static int session(final int value) {
        return bits2At5(value);
    }

    public static int select(final int value) {
        return bits2At7(value);
    }

    public static int enable(final int value) {
        return bits23At9(value);
    }

    public static int packAction(final int value) {
        return configBase(value);
    }

    public static int packSessionTarget(final int value) {
        return sessionTarget(value);
    }

    public static int packSessionNumber(final int value) {
        return session(value);
    }

    public static int packSelectionTarget(final int value) {
        return select(value);
    }

    public static int packFlagBits(final int value) {
        return enable(value);
    }

    // 0x0901 inventory configuration: bits 0-5 algorithm, bits 6-13 repeat, bit 14 tag select,
    // bits 15-31 further flags. The whole low word is the select mask, e.g. 0x4001.
    public static int inventoryAlgorithm(final int value) {
        return field(value, 6, 0);
    }

    public static int inventorySave(final int value) {
        return byteAt6(value);
    }

    public static int fixedQ(final int value) {
        return bits17At15(value);
    }

    public static int selectMask(final int value) {
        return field(value, 16, 0);
    }

    public static int inventoryMask(final int value) {
        return selectMask(value);
    }

    public static int recordSelectionMask(final int value) {
        return selectMask(value);
    }

    public static int recordSelectionAction(final int value) {
        return selectMask(value);
    }

    // 0x0903 algorithm parameter 0: bits 0-3 start Q, 4-7 max Q, 8-11 min Q, 12-19 threshold,
    // 20-31 Q change counter.
    public static int startQ(final int value) {
        return nibbleAt0(value);
    }

    public static int maxQ(final int value) {
        return nibbleAt4(value);
    }

    public static int minQ(final int value) {
        return nibbleAt8(value);
    }

    public static int maxQDetected(final int value) {
        return byteAt12(value);
    }

    public static int qChangeCounter(final int value) {
        return bits12At20(value);
    }

    // 0x0904 algorithm parameter 1: bits 0-7 and 8-31.
    public static int rfTidLength(final int value) {
        return lowByte(value);
    }

    public static int apTidLength(final int value) {
        return value24At8(value);
    }

    // 0x0905 algorithm parameter 2: bit 0 toggle, bits 1-31 options.
    public static int one() {
        return lowBit();
    }

    public static int inventoryOption(final int value) {
        return bits31At1(value);
    }
}
