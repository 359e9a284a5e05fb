/*
 * Maps each protocol message type to a one-byte opcode. fromCode turns a received byte back into a
 * constant by scanning every value after UNKNOWN, so no byte can match UNKNOWN directly.
 */
package com.jaldetor.lib.barcode.protocol;

public enum MessageType {
    UNKNOWN(0x00),
    TIMEOUT(0x01),
    INVALID_CHECKSUM(0x02),
    INVALID_SOURCE_MESSAGE(0x03),
    AIM_OFF(0xC4),
    AIM_ON(0xC5),
    BEEP(0xE6),
    ACK(0xD0),
    NAK(0xD1),
    DECODE_DATA(0xF3),
    EVENT(0xF6),
    LED_OFF(0xE8),
    LED_ON(0xE7),
    PARAM_DEFAULTS(0xC8),
    PARAM_REQUEST(0xC7),
    PARAM_SEND(0xC6),
    REPLY_REVISION(0xA4),
    REQUEST_REVISION(0xA3),
    SCAN_DISABLE(0xEA),
    SCAN_ENABLE(0xE9),
    SLEEP(0xEB),
    START_DECODE(0xE4),
    STOP_DECODE(0xE5);

    private final byte code;

    MessageType(int code) {
        // The cast makes codes above 0x7F negative, e.g. 0xF3 becomes -13, and fromCode compares
        // bytes, so a received (byte) 0xF3 still matches DECODE_DATA.
        this.code = (byte) code;
    }

    public static MessageType fromCode(byte code) {
        MessageType[] values = MessageType.values();
        int count = values.length;

        // index 0 (UNKNOWN) is the fallback and is not matched
        for (int i = 1; i < count; ++i) {
            MessageType msgType = values[i];
            if (msgType.getCode() == code) {
                return msgType;
            }
        }

        // Bytes with no constant, including 0x00, come back as UNKNOWN.
        return UNKNOWN;
    }

    public byte getCode() {
        return this.code;
    }
};
