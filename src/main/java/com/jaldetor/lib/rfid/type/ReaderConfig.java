package com.jaldetor.lib.rfid.type;

/**
 * Selection condition kept by the protocol: memory bank, hex mask with its length in bits, start
 * offset and length. clear() empties every field; resetDefaults() also puts back DEFAULT_MASK.
 */
public class ReaderConfig {
    /**
     * Hex mask used when no mask is given; empty, so it selects nothing (0 bits).
     */
    public static final String DEFAULT_MASK = "";

    private int bank;
    private String mask;
    private short maskLength;
    private short offset;
    private int length;

    public ReaderConfig() {
        resetDefaults();
    }

    public void clear() {
        bank = 0;
        mask = null;
        maskLength = 0;
        offset = 0;
        length = 0;
    }

    public void resetDefaults() {
        clear();
        setMask(DEFAULT_MASK);
        setMaskLength((short) (DEFAULT_MASK.length() * 4));
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setBank(int bank) {
        this.bank = bank;
    }

    public void setMaskLength(short maskLength) {
        this.maskLength = maskLength;
    }

    public void setOffset(short offset) {
        this.offset = offset;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
