package com.jaldetor.lib.rfid.type;

import com.jaldetor.lib.bytes.ByteUtil;
import com.jaldetor.lib.util.HexUtil;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The class is a structure representing a prior challenge.
 */
public class PriorChallenge {
    private static final String TAG = "PriorChallenge";
    private static final boolean LOG_ENABLED = true;

    private boolean immediate;
    private String message;
    private int length;

    /**
     * Create a Prior Challenge instance
     */
    public PriorChallenge() {
        this.message = null;
        this.length = 0;
        // A new empty challenge defaults to immediate.
        this.immediate = true;
    }

    /**
     * Create a Prior Challenge instance
     *
     * @param message           Message
     * @param lengthInBits      Message length in bits
     * @param immediate         Immediate flag
     */
    public PriorChallenge(String message, int lengthInBits, boolean immediate) {
        this.message = message;
        this.length = lengthInBits;
        this.immediate = immediate;
    }

    /**
     * Create a Prior Challenge instance parsing from a byte array.
     *
     * @param pasData   The array to parsing to a Prior Challenge data.
     * @return          A parsed Prior Challenge instance.
     */
    public static PriorChallenge parseFrom(byte[] pasData) {
        return parseFrom(pasData, 0);
    }

    /**
     * Create a Prior Challenge instance parsing from a byte array.
     *
     * @param pasData   The array to parsing to a Prior Challenge data.
     * @param offset    An offset.
     * @return          A parsed Prior Challenge instance.
     */
    public static PriorChallenge parseFrom(byte[] pasData, int offset) {
        // At least a 3-byte header is needed: one flag byte, then a 16-bit bit length.
        if ((pasData == null) || (pasData.length < offset + 3)) {
            return null;
        }

        int cursor = offset;

        boolean immediate = false;

        int length;

        String message = null;

        try {
            // Only bit 0x20 of the first byte is read as the immediate flag, and the other bits
            // are ignored.
            immediate = ((pasData[offset] & 0x20) != 0);

            cursor += 1;

            length = ByteUtil.readShort(pasData, cursor) & 0xFFFF;
            // The bit length may not exceed 8 times the number of bytes after the header. Example:
            // 5 bytes in total leave 2, so at most 16 bits.
            if (length > (pasData.length - offset - 3) * 8) {
                return null;
            }

            cursor += 2;

            if (length != 0) {
                // The message takes every byte after the header. A zero length leaves it null.
                message = HexUtil.toHexString(Arrays.copyOfRange(pasData, cursor, pasData.length));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return new PriorChallenge(message, length, immediate);
    }

    /**
     * Get an immediate flag.
     *
     * @return  Immediate flag
     */
    public boolean getImmediate() {
        return this.immediate;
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
     * Set an immediate flag.
     *
     * @param immediate Immediate flag
     */
    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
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
     * Layout is a flag byte, the bit length as little-endian 16 bits, then the message bytes. A
     * null or empty message returns null. Example: immediate, "ABCD", length 16 gives 20 10 00 AB
     * CD.
     */
    public byte[] toBytes() {
        if ((this.message == null) || (this.message.length() == 0)) {
            return null;
        }

        byte[] preOut = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // 0x20 is the same bit that parseFrom reads as the immediate flag.
            bos.write(this.immediate ? 0x20 : 0x00);
            // The length is cast to 16 bits before it is written.
            bos.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) this.length).array());
            bos.write(HexUtil.parseHexBytes(this.message));
        } catch (Exception ignored) {
            return null;
        }

        preOut = bos.toByteArray();

        return preOut;
    }

    /**
     * Convert a Prior Challenge instance to string.
     *
     * @return The instance string
     */
    @Override
    public String toString() {
        return "message=" + this.message + " length=" + this.length + " immediate=" + this.immediate;
    }
}
