package com.jaldetor.lib.rfid.type;

import com.jaldetor.lib.bytes.ByteUtil;
import com.jaldetor.lib.util.HexUtil;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The class is a structure representing a prior authentication.
 */
public class PriorAuthentication {
    private static final String TAG = "PriorAuthentication";
    private static final boolean LOG_ENABLED = true;

    private String message;
    private int length;

    /**
     * Create a Prior Authentication instance
     */
    public PriorAuthentication() {
        this.message = null;
        this.length = 0;
    }

    /**
     * Create a Prior Authentication instance
     *
     * @param message           Message
     * @param lengthInBits      Message length in bits
     */
    public PriorAuthentication(String message, int lengthInBits) {
        this.message = message;
        this.length = lengthInBits;
    }

    /**
     * Create a Prior Authentication instance parsing from a byte array.
     *
     * @param priorAuthData     The array to parsing to a Prior Authentication data.
     * @return                  A parsed Prior Authentication instance.
     */
    public static PriorAuthentication parseFrom(byte[] priorAuthData) {
        return parseFrom(priorAuthData, 0);
    }

    /**
     * Create a Prior Authentication instance parsing from a byte array.
     *
     * @param priorAuthData     The array to parsing to a Prior Authentication data.
     * @param offset            An offset.
     * @return                  A parsed Prior Authentication instance.
     */
    public static PriorAuthentication parseFrom(byte[] priorAuthData, int offset) {
        // At least a 3-byte header is needed: one leading byte, then a 16-bit bit length.
        if ((priorAuthData == null) || (priorAuthData.length < offset + 3)) {
            return null;
        }

        int cursor = offset;

        String message = null;

        int length;

        try {
            // The leading byte is skipped.
            cursor += 1;

            length = ByteUtil.readShort(priorAuthData, cursor) & 0xFFFF;
            // The bit length may not exceed 8 times the number of bytes after the header. Example:
            // 5 bytes in total leave 2, so at most 16 bits.
            if (length > (priorAuthData.length - offset - 3) * 8) {
                return null;
            }

            cursor += 2;

            if (length != 0) {
                // The message takes every byte after the header. A zero length leaves it null.
                message = HexUtil.toHexString(Arrays.copyOfRange(priorAuthData, cursor, priorAuthData.length));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return new PriorAuthentication(message, length);
    }

    /**
     * Get a message length in bits.
     *
     * @return  Message length in bits
     */
    public int getLength() {
        return this.length;
    }

    /**
     * Get a message encoded in hex string.
     *
     * @return  Message encoded in hex string.
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Set a message length in bits.
     *
     * @param lengthInBits  Message length in bits
     * @return              True if the length is in valid range, otherwise false.
     */
    public boolean setLength(int lengthInBits) {
        // The limit is 4 bits per hex character, and a null message allows only 0. Example: "ABCD"
        // allows up to 16.
        int max = (this.message != null)? this.message.length() * 4 : 0;

        if ((lengthInBits < 0) || (lengthInBits > max)) {
            return false;
        }

        this.length = lengthInBits;

        return true;
    }

    /**
     * Set a message encoded in hex string.
     *
     * @param message  Message encoded in hex string.
     */
    public void setMessage(String message) {
        this.message = message;
        if (this.message != null) {
            // The length resets to the full bit size of the new message.
            this.length = this.message.length() * 4;
        } else {
            this.length = 0;
        }
    }

    /**
     * Layout is a zero byte, the bit length as little-endian 16 bits, then the message bytes. A
     * null or empty message returns null. Example: "ABCD" with length 16 gives 00 10 00 AB CD.
     */
    public byte[] toBytes() {
        if ((this.message == null) || (this.message.length() == 0)) {
            return null;
        }

        byte[] preOut = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            bos.write(0);
            // The length is cast to 16 bits before it is written.
            bos.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) this.length).array());
            bos.write(HexUtil.parseHexBytes(this.message));
        } catch (Exception ignored) {
            return null;
        }

        preOut  = bos.toByteArray();

        return preOut;
    }

    /**
     * Convert a Prior Authentication instance to string.
     *
     * @return The instance string
     */
    @Override
    public String toString() {
        return "message=" + this.message + " length=" + this.length;
    }
}
