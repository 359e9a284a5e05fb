/*
 * Maps each endpoint to a one-byte wire code. fromCode resolves a received byte by linear search
 * and falls back to Decoder.
 */
package com.jaldetor.lib.barcode.protocol;

public enum Endpoint {
    Decoder(0x00),
    Host(0x04);

    private final byte code;

    Endpoint(int code) {
        this.code = (byte) code;
    }

    public static Endpoint fromCode(byte code) {
        Endpoint[] values = Endpoint.values();
        int count = values.length;

        // index 0 (Decoder) is the fallback and is not matched
        for (int i = 1; i < count; ++i) {
            Endpoint endpoint = values[i];
            if (endpoint.getCode() == code) {
                return endpoint;
            }
        }

        // Any byte with no match, such as 0x07, lands here as Decoder.
        return Decoder;
    }

    public byte getCode() {
        return this.code;
    }
}
