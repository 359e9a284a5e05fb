/*
 * Holds each error code as a single byte narrowed from its int constant; nothing maps a byte back
 * to a constant.
 */
package com.jaldetor.lib.barcode.protocol;

public enum ErrorCode {
    RESEND(0x01),
    BAD_CONTEXT(0x02),
    DENIED(0x06),
    CANCEL(0x0A);

    private final byte code;

    ErrorCode(int code) {
        this.code = (byte) code;
    }

    public byte getCode() {
        return code;
    }
}
