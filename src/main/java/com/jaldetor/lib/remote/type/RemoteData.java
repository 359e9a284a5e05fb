/*
 * Wraps a raw packet whose first byte is a header: bit 7 is a flag and bits 4 to 6 carry a module
 * number, which withModule encodes and getModule and getEventFlag decode.
 */
package com.jaldetor.lib.remote.type;

public class RemoteData {

    public static final int INVALID = -1;

    public static final int ZERO = 0;

    public static final int ONE = 1;

    private final String name = "RemoteData";

    private final boolean valid = true;

    protected byte[] data;

    public RemoteData() {
        data = null;
    }

    public static RemoteData fromBytes(byte[] value) {
        // Null or empty input gives null, so callers must check; otherwise the given array itself
        // is stored, not a copy.
        if (value == null || value.length == 0) {
            return null;
        }

        RemoteData data = new RemoteData();
        data.data = value;

        return data;
    }

    public static byte[] withModule(int module, byte[] value) {
        if (value == null || value.length == 0) {
            return null;
        }

        byte[] b = new byte[value.length + 1];
        // Only the low three bits of module survive the 0x70 mask, e.g. module 3 gives 0x30 and
        // module 9 gives 0x10; bit 7 stays clear.
        b[0] = (byte) (((module << 4) & 0x70));
        System.arraycopy(value, 0, b, 1, value.length);
        return b;
    }

    public int getModule() {
        if (data == null || data.length == 0) {
            return RemoteData.INVALID;
        }

        // The 0x07 mask drops the sign extension a byte with bit 7 set picks up in the shift.
        int module = (data[0] >> 4) & 0x07;
        if (Module.isValid(module)) {
            return module;
        } else {
            return RemoteData.INVALID;
        }
    }

    public int getEventFlag() {
        if (data == null || data.length == 0) {
            return RemoteData.INVALID;
        }

        return (int) ((data[0] >> 7) & 0x01);
    }
}
