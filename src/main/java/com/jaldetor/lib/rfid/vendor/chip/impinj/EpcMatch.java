/*
 * Holds an EPC match filter: an enabled flag, a MATCH or NOT_MATCH type, a bit length and a bit
 * offset, plus the mask bytes. Constructors pack the first four into a configuration word. They
 * size the mask buffer to the bit length rounded up to whole bytes and then to a multiple of four.
 * Mask data can be given as hex text, bytes or little-endian ints and read back in each of these
 * forms. toBytes and parseFrom share a six-byte little-endian header followed by the mask, and
 * parseFrom chooses a constructor by whether mask bytes follow.
 */
package com.jaldetor.lib.rfid.vendor.chip.impinj;

import com.jaldetor.lib.bytes.ByteUtil;
import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;

public class EpcMatch {

    private static final String TAG = "EpcMatch";
    private static final boolean DEBUG_ENABLED = true;

    /**
     * Caps length in the mask-carrying constructors; 496 bits is 62 bytes, which rounds to a
     * 64-byte buffer.
     */
    private final int MAX_BITS = 496;

    public enum Type {
        MATCH,
        NOT_MATCH,
    }

    /**
     * Packed word: bit 0 enabled, bit 1 NOT_MATCH, bits 2-10 length, bits 11-19 offset. Example:
     * enabled, NOT_MATCH, length 96, offset 32 gives 1 | 2 | 384 | 65536 = 65923.
     */
    private int configuration;
    private boolean enabled;
    private final Type type;
    private final int length;
    private final int offset;
    private byte[] epcData;

    /**
     * Leaves epcData null, so toBytes emits only the six header bytes and getEpcDataIntArray
     * throws NullPointerException from ByteBuffer.wrap.
     */
    public EpcMatch() {
        enabled = false;
        type = Type.MATCH;
        length = 0;
        offset = 0;
        configuration = 0;
    }

    /**
     * Builds the configuration word but no mask buffer, leaving epcData null; parseFrom uses it
     * when no bytes follow the header.
     */
    public EpcMatch(boolean enabled,
                    Type type,
                    int length,
                    int offset) {
        this.enabled = enabled;
        this.type = type;
        this.length = length;
        this.offset = offset;

        configuration = (enabled ? 1 : 0);
        configuration |= (enabled ? 1 : 0) | (type == Type.NOT_MATCH ? 0x2 : 0);
        // Only the low 9 bits of length and offset are kept, so values 0 to 511 encode as given.
        configuration |= (length & 0x01ff) << 2;
        configuration |= (offset & 0x01ff) << 11;
    }

    public EpcMatch(boolean enabled,
                    Type type,
                    int length,
                    int offset,
                    String epcData) {
        this.enabled = enabled;
        this.type = type;

        this.length = Math.min(length, MAX_BITS);
        this.offset = offset;

        configuration = (enabled ? 1 : 0);
        configuration |= (enabled ? 1 : 0) | (type == Type.NOT_MATCH ? 0x2 : 0);
        configuration |= (length & 0x01ff) << 2;
        configuration |= (offset & 0x01ff) << 11;

        // Whole bytes for the length in bits, rounded up to a multiple of four: 96 bits gives 12
        // bytes, while 100 bits gives 13 and then 16.
        int bytes = (this.length + 7) / 8;
        bytes = ((bytes + 3) / 4) * 4;

        this.epcData = new byte[bytes];

        // A shorter decoded mask leaves trailing zeros, a null result leaves the buffer all zero,
        // and a longer one makes arraycopy throw IndexOutOfBoundsException.
        byte[] epcDataBytes = HexUtil.toBytes(epcData);
        if(epcDataBytes != null) {
            System.arraycopy(epcDataBytes, 0, this.epcData, 0, epcDataBytes.length);
        }
    }

    public EpcMatch(boolean enabled,
                    Type type,
                    int length,
                    int offset,
                    byte[] epcData) {
        this.enabled = enabled;
        this.type = type;

        this.length = Math.min(length, MAX_BITS);
        this.offset = offset;

        configuration = (enabled ? 1 : 0);
        configuration |= (enabled ? 1 : 0) | (type == Type.NOT_MATCH ? 0x2 : 0);
        configuration |= (length & 0x01ff) << 2;
        configuration |= (offset & 0x01ff) << 11;

        int bytes = (this.length + 7) / 8;
        bytes = ((bytes + 3) / 4) * 4;

        this.epcData = new byte[bytes];

        // Copies exactly the buffer size from the argument: extra bytes are dropped, and a shorter
        // array makes arraycopy throw.
        if(bytes > 0) {
            System.arraycopy(epcData, 0, this.epcData, 0, bytes);
        }
    }

    public EpcMatch(boolean enabled,
                    Type type,
                    int length,
                    int offset,
                    int[] epcData) {
        this.enabled = enabled;
        this.type = type;

        this.length = Math.min(length, MAX_BITS);
        this.offset = offset;

        configuration = (enabled ? 1 : 0);
        configuration |= (enabled ? 1 : 0) | (type == Type.NOT_MATCH ? 0x2 : 0);
        configuration |= (length & 0x01ff) << 2;
        configuration |= (offset & 0x01ff) << 11;

        int bytes = (this.length + 7) / 8;
        bytes = ((bytes + 3) / 4) * 4;

        // Little-endian, matching getEpcDataIntArray. More than bytes/4 ints makes put throw
        // BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(bytes).order(ByteOrder.LITTLE_ENDIAN);
        bb.asIntBuffer().put(epcData);

        // Fewer than bytes/4 ints leave the rest of the buffer zero.
        this.epcData = bb.array();
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getConfiguration() {
        return configuration;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Returns the internal array itself, so writing into it changes this filter's mask.
     */
    public byte[] getEpcDataByteArray() {
        return epcData;
    }

    public String getEpcDataString() {
        return HexUtil.toHexString(epcData);
    }

    public int[] getEpcDataIntArray() {
        // Four bytes per int, low byte first: bytes 01 02 03 04 give 0x04030201.
        IntBuffer intBufData = ByteBuffer.wrap(epcData).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        int[] epcData = new int[intBufData.remaining()];
        intBufData.get(epcData);

        return epcData;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Each setter sizes the new buffer from the current length with the constructors' rounding,
     * and follows the same rules for short or long input.
     */
    public void setEpcData(String epcData) {
        int bytes = (length + 7) / 8;
        bytes = ((bytes + 3) / 4) * 4;

        this.epcData = new byte[bytes];

        byte[] epcDataBytes = HexUtil.toBytes(epcData);
        if(epcDataBytes != null) {
            System.arraycopy(epcDataBytes, 0, this.epcData, 0, epcDataBytes.length);
        }
    }

    public void setEpcData(byte[] epcData) {
        int bytes = (length + 7) / 8;
        bytes = ((bytes + 3) / 4) * 4;

        this.epcData = new byte[bytes];

        if(bytes > 0) {
            System.arraycopy(epcData, 0, this.epcData, 0, bytes);
        }
    }

    public void setEpcData(int[] epcData) {
        int bytes = (length + 7) / 8;
        bytes = ((bytes + 3) / 4) * 4;

        ByteBuffer bb = ByteBuffer.allocate(bytes).order(ByteOrder.LITTLE_ENDIAN);
        bb.asIntBuffer().put(epcData);

        this.epcData = bb.array();
    }

    /**
     * Layout: enabled byte, type ordinal (0 MATCH, 1 NOT_MATCH), then length and offset as
     * little-endian 16-bit values, then the mask. Example: length 96 writes 0x60 then 0x00.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[6 + ((epcData != null) ? epcData.length : 0)];

        bytes[0] = (byte) (enabled ? 1 : 0);
        bytes[1] = (byte) type.ordinal();
        bytes[2] = (byte) (length & 0xff);
        bytes[3] = (byte) ((length >> 8) & 0xff);
        bytes[4] = (byte) (offset & 0xff);
        bytes[5] = (byte) ((offset >> 8) & 0xff);
        if(epcData != null) {
            System.arraycopy(epcData, 0, bytes, 6, epcData.length);
        }

        return bytes;
    }

    public static EpcMatch parseFrom(byte[] matchBytes) {
        if(matchBytes != null && matchBytes.length >= 6) {
            if(DEBUG_ENABLED) LogUtil.log(3, true, TAG, "parseFrom() data=" + ByteUtil.bytesToString(matchBytes));

            boolean enabled = (matchBytes[0] != 0);
            // Any nonzero type byte reads back as NOT_MATCH.
            Type type = (matchBytes[1] != 0) ? Type.NOT_MATCH : Type.MATCH;
            // Masking with 0xff undoes sign extension: byte 0x80 widens to -128, and & 0xff
            // restores 0x80 before the high byte is ORed in.
            int length = (((short) matchBytes[3] << 8) & 0xff00) | ((short) matchBytes[2] & 0xff);
            int offset = (((short) matchBytes[5] << 8) & 0xff00) | ((short) matchBytes[4] & 0xff);
            byte[] data = null;
            if(matchBytes.length > 6) {
                data = Arrays.copyOfRange(matchBytes, 6, matchBytes.length);
            }

            if(DEBUG_ENABLED) LogUtil.log(3, true, TAG, "parseFrom() enabled=" + enabled + " type=" + type + " length=" + length + " offset=" + offset);

            if(data == null) {
                return new EpcMatch(enabled, type, length, offset);
            }
            // The byte constructor copies the rounded buffer size from data, so for length 96 at
            // least 12 mask bytes must follow the header.
            return new EpcMatch(enabled, type, length, offset, data);
        }

        // Null input or fewer than six bytes yields null.
        return null;
    }

    public String toInfoString() {
        String info = (type == Type.MATCH) ? "Match" : "Not Match";
        info += ", " + length;
        info += ", " + offset;
        info += (", " + HexUtil.toHexString(epcData));

        return info;
    }

    /**
     * Leaves out the mask bytes, which toInfoString includes.
     */
    @Override
    public String toString() {
        String epcMatchStr = "";
        epcMatchStr = "enabled" + "=" + enabled;
        epcMatchStr += ", type=" + type;
        epcMatchStr += ", length=" + length;
        epcMatchStr += ", offset=" + offset;

        return epcMatchStr;
    }
}
