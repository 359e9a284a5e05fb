/*
 * Names three ASCII control bytes by their standard values and exposes each as a byte.
 */
package com.jaldetor.lib.barcode.settings;

public enum ControlCharacter {
    ACK(0x06),
    ENQ(0x05),
    NAK(0x15);

    private final byte value;

    ControlCharacter(int value) {
        this.value = (byte) value;
    }

    public byte getValue() {
        return this.value;
    }
}
