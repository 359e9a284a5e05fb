/*
 * Maps four LBT settings to and from exactly four bytes, in field order: mode, channels, gain,
 * RSSI threshold.
 */
package com.jaldetor.lib.rfid.type;

public class LbtConfiguration {
    public int mMode;

    public int mChanns;

    public int mGain;

    public int mRssiThreshold;

    public static LbtConfiguration parseFrom(byte[] bytes) {
        if ((bytes == null) || (bytes.length != 4)) {
            return null;
        }

        LbtConfiguration config = new LbtConfiguration();

        int cursor = 0;

        // Each byte is read unsigned, giving 0..255, so 0xFF becomes 255 rather than -1.
        config.mMode    = bytes[cursor++] & 0xff;
        config.mChanns  = bytes[cursor++] & 0xff;
        config.mGain    = bytes[cursor++] & 0xff;
        config.mRssiThreshold = bytes[cursor++] & 0xff;

        return config;
    }

    public byte[] toBytes() {
        byte[] out = new byte[4];

        int cursor = 0;

        // The cast keeps only the low 8 bits, so 256 is written as 0.
        out[cursor++] = (byte) this.mMode;
        out[cursor++] = (byte) this.mChanns;
        out[cursor++] = (byte) this.mGain;
        out[cursor++] = (byte) this.mRssiThreshold;

        return out;
    }
}
