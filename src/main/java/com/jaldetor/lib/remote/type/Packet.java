/*
 * Builds, checks and serializes frames of a small remote-control wire format: a two-byte header
 * holding a 2-bit type and a 14-bit total length, then a type-specific body, then a two-byte CRC
 * over every byte before it. The create methods fill the fields and compute the CRC once. toBytes
 * lays those fields back out and appends the stored CRC. parse and parseBytes do the reverse,
 * decoding and checking a received frame. Each result carries an error code that is 0 on success,
 * so callers test isOk before reading fields. The length counts header and CRC, which is why
 * HEADER_SIZE is 4 though the header proper is two bytes.
 */
package com.jaldetor.lib.remote.type;

import com.jaldetor.lib.bytes.ByteUtil;
import com.jaldetor.lib.bytes.Crc16;
import com.jaldetor.lib.util.LogUtil;

import java.util.Arrays;

public class Packet {
    private static final String logTag = "Packet";
    private static final boolean logEnabled = true;

    /**
     * The four types 0 to 3 fill every value of the two-bit field in header byte 0.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_HEARTBEAT = 0;
    public static final int TYPE_COMMAND = 1;
    public static final int TYPE_DATA = 2;
    public static final int TYPE_RESPONSE = 3;

    /**
     * Exclusive upper bound on total frame length: 16383 is the largest value the 14-bit length
     * field can hold.
     */
    public static final int MAX_LENGTH = 16384;
    /**
     * Two header bytes plus two CRC bytes; a frame of exactly this length has an empty body, as a
     * heartbeat does.
     */
    private static final int HEADER_SIZE = 4;

    /**
     * The constructor leaves this at 0, so a bare Packet reports isHeartbeat even though its error
     * is still 1.
     */
    private int type;
    /**
     * Used by responses only: the type and command of the packet being answered, packed into the
     * response body.
     */
    private int previousType;

    private int previousCmd;
    private int cmd;
    private byte[] params;
    /**
     * Only six bits go on the wire, but the field keeps whatever createResponse was given.
     */
    private int result;
    private byte[] data;

    /**
     * Total frame length in bytes, header and CRC included; it stays 0 on a bare Packet and on
     * decodes that fail before the CRC check passes.
     */
    private int length;
    /**
     * CRC over every frame byte before the CRC itself; toBytes writes it low byte first.
     */
    private short crc;
    /**
     * Starts at 1 so a Packet is not OK until a factory or parser finishes; the parsers set 10 for
     * no stream, 16 for too few bytes, 12 for a bad type, 13 for a bad length and 11 for a CRC
     * failure.
     */
    private int error = 1;

    public Packet() {}

    /**
     * Builds a command frame whose length is 5 plus the params length, and returns null if
     * isValidCmd rejects the command. Example: command 7 with two params gives length 7 and header
     * bytes 0x47 0x00, then 0x07, the params and the CRC. params is kept by reference, so the CRC
     * holds only while the caller leaves that array alone.
     */
    public static Packet createCommand(int command, byte[] params) {
        if (!RemoteCmd.isValidCmd(command)) {
            LogUtil.log(0, logEnabled, logTag, "Invalid cmd!");
            return null;
        }

        Packet packet = new Packet();

        packet.type = TYPE_COMMAND;
        packet.length = HEADER_SIZE + 1;
        if (params != null) {
            packet.length = HEADER_SIZE + 1 + params.length;
        }

        byte[] header = new byte[3];
        // Type goes in bits 7 to 6 and the low six bits of length in bits 5 to 0; byte 1 carries
        // length bits 6 to 13.
        header[0] = (byte) ((packet.type << 6 & 0xC0) | (packet.length & 0x3F));
        header[1] = (byte) ((packet.length >> 6) & 0xFF);
        header[2] = (byte) command;

        packet.cmd = command;

        // The CRC covers the header, the command byte and then the params, the same order toBytes
        // writes them.
        short crc = Crc16.checksum(header, 0, header.length);
        if (params != null) {
            crc = Crc16.update(crc, params, 0, params.length);
            packet.params = params;
        }
        packet.crc = crc;
        packet.error = 0;

        LogUtil.log(4, logEnabled, logTag, "packet(type=" + packet.type +
                ", length=" + packet.length + ", cmd=" + packet.cmd +
                ", params=" + ByteUtil.toSpacedHex(packet.params) +
                ", crc=" + String.format("0x%04x", packet.crc) +
                ")");

        return packet;
    }

    /**
     * Returns null on null data or on a body too long for the 14-bit length field. An empty array
     * yields a four-byte frame with no body. The array
     * is stored by reference, so later changes to it no longer match the CRC.
     */
    public static Packet createData(byte[] data) {
        if (data != null) {
            LogUtil.log(3, logEnabled, logTag, "makeDataPacket() stream(" + data.length + ")");
            LogUtil.log(4, logEnabled, logTag, "makeDataPacket() stream(" + ByteUtil.toSpacedHex(data) + ")");
        } else {
            LogUtil.log(0, logEnabled, logTag, "makeDataPacket() stream(null)");
        }

        if (data == null) {
            return null;
        }

        // Example: 16379 data bytes give length 16383, the largest 14-bit value; 16380 bytes would
        // give 16384 and are rejected.
        if (HEADER_SIZE + data.length >= MAX_LENGTH) {
            LogUtil.log(0, logEnabled, logTag, "makeDataPacket() stream too long(" + data.length + ")");
            return null;
        }

        Packet packet = new Packet();

        packet.type = TYPE_DATA;
        packet.length = HEADER_SIZE + data.length;
        packet.data = data;

        // Data frames have no command byte, so only the two header bytes are hashed before the
        // body. Example: 100 data bytes give length 104, so the header is 0xA8 0x01.
        byte[] header = new byte[2];
        header[0] = (byte) ((packet.type << 6 & 0xC0) | (packet.length & 0x3F));
        header[1] = (byte) ((packet.length >> 6) & 0xFF);

        short crc = Crc16.checksum(header, 0, header.length);
        packet.crc = Crc16.update(crc, data, 0, data.length);
        packet.error = 0;

        LogUtil.log(4, logEnabled, logTag, "packet(type=" + packet.type +
                ", length=" + packet.length + ", data=" + ByteUtil.toSpacedHex(packet.data) +
                ", crc=" + String.format("0x%04x", packet.crc) +
                ")");

        return packet;
    }

    /**
     * Builds the fixed four-byte frame: header 0x04 0x00 followed by the CRC of those two bytes.
     */
    public static Packet createHeartbeat() {
        Packet packet = new Packet();

        packet.type = TYPE_HEARTBEAT;
        packet.length = HEADER_SIZE;

        byte[] header = new byte[2];
        // The type bits stay 0 because TYPE_HEARTBEAT is 0, and header[1] stays 0 because 4 >> 6
        // is 0.
        header[0] = (byte) (packet.length & 0x3F);

        packet.crc = Crc16.checksum(header, 0, header.length);
        packet.error = 0;

        LogUtil.log(4, logEnabled, logTag, "packet(type=" + packet.type +
                ", length=" + packet.length +
                ", crc=" + String.format("0x%04x", packet.crc) +
                ")");

        return packet;
    }

    /**
     * Decodes one frame from the front of a StreamBuffer, copying all buffered bytes with
     * peekBytes so nothing is consumed until the outcome is known. Shortfalls and header errors
     * (codes 10, 16, 12 and 13) leave the buffer untouched, so a later call can retry with more
     * bytes. A CRC failure drops the claimed length so the next call starts past that frame. A
     * good frame is dropped after its fields are copied out, and bytes after it stay queued for
     * the next call.
     */
    public static Packet parse(StreamBuffer stream) {
        Packet packet = new Packet();

        if (stream != null) {
            int streamLen = stream.size();

            byte[] dbgStream = null;
            if (streamLen > 0) {
                dbgStream = new byte[streamLen];
                stream.peekBytes(dbgStream);
            }
            LogUtil.log(3, logEnabled, logTag, "parse() stream length=" + streamLen);
            LogUtil.log(4, logEnabled, logTag, "parse() stream(" + ByteUtil.toSpacedHex(dbgStream) + ")");

            if (streamLen <= 0) {
                packet.error = 10;
                return packet;
            }

            if (streamLen < HEADER_SIZE) {
                LogUtil.log(1, logEnabled, logTag, "Insufficient stream size(" + streamLen + ")!");
                packet.error = 16;
                return packet;
            }

            // Every value the two-bit field can hold is a defined type, so this check passes for
            // any first byte.
            int type = (dbgStream[0] >> 6) & 0x03;
            if (!isValidType(type)) {
                LogUtil.log(0, logEnabled, logTag, "Invalid packet type(" + type + ")!");
                packet.error = 12;
                return packet;
            }

            // Byte 1 is sign-extended before the shift, and the 0x3FFF mask removes those extra
            // bits. Example: bytes 0xA8 0x01 give (1 << 6) | 0x28 = 104.
            int length = ((dbgStream[1] << 6) | (dbgStream[0] & 0x3F)) & 0x3FFF;
            if (length < HEADER_SIZE) {
                LogUtil.log(0, logEnabled, logTag, "Invalid packet length(" + length + "!");
                packet.error = 13;
                return packet;
            }

            if (streamLen < length) {
                LogUtil.log(0, logEnabled, logTag, "Insufficient stream size(" + streamLen + " < " + length + ")!");
                packet.error = 16;
                return packet;
            }

            // Validate CRC
            short streamCrc;
            try {
                streamCrc = ByteUtil.readShort(dbgStream, length - 2);
            } catch (Exception e) {
                LogUtil.log(0, logEnabled, logTag, "Failed to get CRC!");
                stream.discard(length);
                packet.error = 11;
                return packet;
            }

            // The CRC is computed over bytes 0 up to length-3, which is the header and body the
            // create methods hashed.
            short calcCrc = Crc16.checksum(dbgStream, 0, length - 2);

            if (streamCrc != calcCrc) {
                LogUtil.log(0, logEnabled, logTag, "CRC is mismatch! (" + streamCrc + ", "  + calcCrc + ")");
                stream.discard(length);

                packet.error = 11;
                return packet;
            }

            packet.crc = streamCrc;

            packet.type = type;
            packet.length = length;
            // error is cleared before body decoding so the response branch can still override it
            // with 13.
            packet.error = 0;

            if (type == TYPE_COMMAND) {
                packet.cmd = dbgStream[2] & 0x00FF;

                // Example: length 5 leaves params null; length 8 copies bytes 3 to 5.
                int paramsLength = length - HEADER_SIZE - 1;
                if (paramsLength > 0) {
                    packet.params = Arrays.copyOfRange(dbgStream, 3, length - 2);
                }

            } else if (type == TYPE_DATA) {
                final int dataLength = length - HEADER_SIZE;
                if (dataLength > 0) {
                    // The body runs from byte 2 up to the CRC; an empty body leaves data null
                    // rather than an empty array.
                    packet.data = Arrays.copyOfRange(dbgStream, 2, length - 2);
                }

            } else if (type == TYPE_RESPONSE) {
                // The body is one status byte, then optionally previousCmd and data. Example:
                // length 6 gives dataLength 1, so previousCmd comes from byte 3 and data becomes
                // an empty array. Length 5 reads only the status byte. Length 4 has no status byte
                // and sets error 13, yet the frame is still discarded below.
                final int dataLength = length - HEADER_SIZE - 1;
                if (dataLength > 0) {
                    packet.previousType = (dbgStream[2] >> 6) & 0x03;
                    packet.result = dbgStream[2] & 0x3F;
                    packet.previousCmd = dbgStream[3] & 0x00FF;

                    packet.data = Arrays.copyOfRange(dbgStream, 4, length - 2);
                } else if (dataLength == 0) {
                    packet.previousType = (dbgStream[2] >> 6) & 0x03;
                    packet.result = dbgStream[2] & 0x3F;
                } else {
                    LogUtil.log(0, logEnabled, logTag, "Packet length mismatch!");
                    packet.error = 13;
                }

            } else if (type == TYPE_HEARTBEAT) {
                LogUtil.log(3, logEnabled, logTag, "Heart beat packet.");

            } else {
                LogUtil.log(0, logEnabled, logTag, "Unsupported packet type!");
                packet.error = 12;
            }

            // Discard the stream from the stream queue
            stream.discard(length);

        } else {
            LogUtil.log(0, logEnabled, logTag, "parse() stream(null)");
            packet.error = 10;
        }

        return packet;
    }

    /**
     * Returns true for the four wire types 0 to 3; TYPE_UNKNOWN and any other value return false.
     */
    public static boolean isValidType(int type) {
        return type == TYPE_COMMAND || type == TYPE_DATA || type == TYPE_RESPONSE || type == TYPE_HEARTBEAT;
    }

    /**
     * Runs the same checks and field decoding as parse, but on a plain array that it never
     * modifies. Bytes past the decoded length are ignored, and the caller learns how many were
     * used from getLength. An empty array reports 16 here, where parse reports 10.
     */
    public static Packet parseBytes(byte[] stream) {
        Packet packet = new Packet();

        if (stream != null) {
            LogUtil.log(3, logEnabled, logTag, "parse() stream length=" + stream.length);
            LogUtil.log(4, logEnabled, logTag, "parse() stream(" + ByteUtil.toSpacedHex(stream) + ")");
        } else {
            LogUtil.log(0, logEnabled, logTag, "parse() stream(null)");
        }

        if (stream == null) {
            packet.error = 10;
            return packet;
        }

        int streamLen = stream.length;
        if (streamLen < HEADER_SIZE) {
            LogUtil.log(0, logEnabled, logTag, "Insufficient stream size(" + streamLen + ")!");
            packet.error = 16;
            return packet;
        }

        int type = (stream[0] >> 6) & 0x03;
        if (!isValidType(type)) {
            LogUtil.log(0, logEnabled, logTag, "Invalid packet type(" + type + ")!");
            packet.error = 12;
            return packet;
        }

        int length = ((stream[1] << 6) | (stream[0] & 0x3F)) & 0x3FFF;
        if (length < HEADER_SIZE) {
            LogUtil.log(0, logEnabled, logTag, "Invalid packet length(" + length + "!");
            packet.error = 13;
            return packet;
        }

        if (streamLen < length) {
            LogUtil.log(0, logEnabled, logTag, "Insufficient stream size(" + streamLen + " < " + length + ")!");
            packet.error = 16;
            return packet;
        }

        // Validate CRC
        short streamCrc;
        try {
            streamCrc = ByteUtil.readShort(stream, length - 2);
        } catch (Exception e) {
            LogUtil.log(0, logEnabled, logTag, "Failed to get CRC!");
            packet.error = 11;
            return packet;
        }

        short calcCrc = Crc16.checksum(stream, 0, length - 2);

        if (streamCrc != calcCrc) {
            LogUtil.log(0, logEnabled, logTag, "CRC is mismatch! (" + streamCrc + ", "  + calcCrc + ")");
            packet.error = 11;
            return packet;
        }

        packet.crc = streamCrc;

        packet.type = type;
        packet.length = length;
        packet.error = 0;

        if (type == TYPE_COMMAND) {
            packet.cmd = stream[2] & 0x00FF;

            int paramsLength = length - HEADER_SIZE - 1;
            if (paramsLength > 0) {
                packet.params = Arrays.copyOfRange(stream, 3, length - 2);
            }

        } else if (type == TYPE_DATA) {
            final int dataLength = length - HEADER_SIZE;
            if (dataLength > 0) {
                packet.data = Arrays.copyOfRange(stream, 2, length - 2);
            }

        } else if (type == TYPE_RESPONSE) {
            final int dataLength = length - HEADER_SIZE - 1;
            if (dataLength > 0) {
                packet.previousType = (stream[2] >> 6) & 0x03;
                packet.result = stream[2] & 0x3F;
                packet.previousCmd = stream[3] & 0x00FF;

                packet.data = Arrays.copyOfRange(stream, 4, length - 2);
            } else if (dataLength == 0) {
                packet.previousType = (stream[2] >> 6) & 0x03;
                packet.result = stream[2] & 0x3F;
            } else {
                LogUtil.log(0, logEnabled, logTag, "Packet length mismatch!");
                packet.error = 13;
            }

        } else if (type == TYPE_HEARTBEAT) {
            LogUtil.log(3, logEnabled, logTag, "Heart beat packet.");

        } else {
            LogUtil.log(0, logEnabled, logTag, "Unsupported packet type!");
            packet.error = 12;
        }

        return packet;
    }

    /**
     * Builds a response to an earlier packet. The previous command byte and data go into the frame
     * and CRC only when previousType is TYPE_COMMAND, though previousCmd is stored on the packet
     * either way. Example: answering a command with 3 data bytes gives length 4+1+1+3 = 9;
     * answering a data packet gives length 5 and ignores data.
     */
    public static Packet createResponse(int previousType, int previousCmd, int resultCode, byte[] data) {
        Packet packet = new Packet();

        packet.type = TYPE_RESPONSE;
        packet.previousType = previousType;
        packet.length = HEADER_SIZE + 1;

        if (previousType == TYPE_COMMAND) {
            packet.length += 1;
            if ((data != null) && (data.length > 0)) {
                packet.length += data.length;
            }
        }

        packet.result = resultCode;
        packet.previousCmd = previousCmd;

        byte[] header = new byte[2];
        header[0] = (byte) ((packet.type << 6 & 0xC0) | (packet.length & 0x3F));
        header[1] = (byte) ((packet.length >> 6) & 0xFF);

        byte[] paylod;
        if (previousType == TYPE_COMMAND) {
            paylod = new byte[2];
            // The status byte holds the previous type in its top two bits and the result masked to
            // six bits, so a resultCode above 63 loses its upper bits here.
            paylod[0] = (byte) ((packet.previousType << 6 & 0xC0) | (packet.result & 0x3F));
            paylod[1] = (byte) packet.previousCmd;
        } else {
            paylod = new byte[1];
            paylod[0] = (byte) ((packet.previousType << 6 & 0xC0) | (packet.result & 0x3F));
        }

        short calcCrc = Crc16.checksum(header, 0, header.length);
        calcCrc = Crc16.update(calcCrc, paylod, 0, paylod.length);

        if ((previousType == TYPE_COMMAND) && (data != null) && (data.length > 0)) {
            // data is kept by reference and hashed after the status bytes, the same order toBytes
            // copies it.
            packet.data = data;

            calcCrc = Crc16.update(calcCrc, data, 0, data.length);
        }

        packet.crc = calcCrc;
        packet.error = 0;

        LogUtil.log(4, logEnabled, logTag, "packet(type=" + packet.type +
                ", length=" + packet.length + ", result=" + packet.result +
                ", previousCmd=" + packet.previousCmd +
                ", data=" + ByteUtil.toSpacedHex(packet.data) +
                ", crc=" + String.format("0x%04x", packet.crc) +
                ")");

        return packet;
    }

    public int getCmd() {
        return this.cmd;
    }

    public short getCrc() {
        return crc;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getData() {
        return this.data;
    }

    public int getError() {
        return this.error;
    }

    public boolean isCommand() {
        return this.type == Packet.TYPE_COMMAND;
    }

    public boolean isData() {
        return this.type == Packet.TYPE_DATA;
    }

    public boolean isHeartbeat() {
        return this.type == Packet.TYPE_HEARTBEAT;
    }

    public boolean isResponse() {
        return this.type == Packet.TYPE_RESPONSE;
    }

    /**
     * True only after a factory or a parser has finished without error.
     */
    public boolean isOk() {
        return this.error == 0;
    }

    /**
     * Includes header and CRC, so a data body is this value minus 4 and a command's params are
     * this value minus 5.
     */
    public int getLength() { return this.length; }

    public byte[] getParams() {
        return this.params;
    }

    public int getPreviousCmd() {
        return this.previousCmd;
    }

    public int getPreviousType() {
        return this.previousType;
    }

    public int getResult() {
        return this.result;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Serializes from the stored fields and appends the stored CRC without recomputing it, so the
     * output matches only while the fields still equal what the CRC was computed over. Returns
     * null for a zero length, which includes a bare Packet.
     */
    public byte[] toBytes() {

        if (this.length == 0) {
            LogUtil.log(0, logEnabled, logTag, "Pakcet length is zero!");
            return null;
        }

        byte[] ret = new byte[this.length];

        if (this.type == Packet.TYPE_COMMAND) {
            ret[0] = (byte) ((this.type << 6 & 0xC0) | (this.length & 0x3F));
            ret[1] = (byte) ((this.length >> 6) & 0xFF);
            ret[2] = (byte) this.cmd;
            if ((this.params != null)) {
                System.arraycopy(this.params, 0, ret, 3, this.params.length);
            }
        } else if (this.type == Packet.TYPE_DATA) {
            ret[0] = (byte) ((this.type << 6 & 0xC0) | (this.length & 0x3F));
            ret[1] = (byte) ((this.length >> 6) & 0xFF);
            if ((this.data != null)) {
                System.arraycopy(this.data, 0, ret, 2, this.data.length);
            }
        } else if (this.type == Packet.TYPE_RESPONSE) {
            ret[0] = (byte) ((this.type << 6 & 0xC0) | (this.length & 0x3F));
            ret[1] = (byte) ((this.length >> 6) & 0xFF);
            // Mirrors createResponse: previousCmd and data are added only when a command is being
            // answered.
            if (this.previousType == Packet.TYPE_COMMAND) {
                ret[2] = (byte) ((this.previousType << 6 & 0xC0) | (this.result & 0x3F));
                ret[3] = (byte) this.previousCmd;
                if (this.data != null && this.data.length > 0) {
                    System.arraycopy(this.data, 0, ret, 4, this.data.length);
                }
            } else {
                ret[2] = (byte) ((this.previousType << 6 & 0xC0) | (this.result & 0x3F));
            }
        } else if (this.type == Packet.TYPE_HEARTBEAT) {
            ret[0] = (byte) (0 | (this.length & 0x3F));
            ret[1] = (byte) ((this.length >> 6) & 0xFF);
        } else {
            LogUtil.log(0, logEnabled, logTag, "Unsupported packet type!");
            return null;
        }

        // Every body ends before index length-2, so writing the CRC here overwrites no body byte.
        ret[this.length - 2] = (byte) (this.crc & 0xFF);
        ret[this.length - 1] = (byte) ((this.crc >> 8) & 0xFF);

        LogUtil.log(4, logEnabled, logTag, "packet: " + ByteUtil.toSpacedHex(ret));

        return ret;
    }

    @Override
    public String toString() {
        // %04x on a short prints its unsigned 16-bit value, so a negative CRC still shows as four
        // hex digits.
        StringBuilder sb = new StringBuilder();
        sb.append("[").append("type=").append(this.type);

        if (this.type == TYPE_COMMAND) {
            sb.append(", cmd=").append(this.cmd).append(", params=").append(ByteUtil.toSpacedHex(this.params)).append(", crc=").append(String.format("0x%04x", this.crc));
        } else if (this.type == TYPE_DATA) {
            sb.append(", data=").append(ByteUtil.toSpacedHex(this.data)).append(", crc=").append(String.format("0x%04x", this.crc));
        } else if (this.type == TYPE_RESPONSE) {
            sb.append(", result=").append(this.result)
                    .append(", previous type=").append(this.previousType)
                    .append(", previous cmd=").append(this.previousCmd)
                    .append(", data=").append(ByteUtil.toSpacedHex(this.data))
                    .append(", crc=").append(String.format("0x%04x", this.crc));
        } else if (this.type == TYPE_HEARTBEAT) {
            sb.append(", crc=").append(String.format("0x%04x", this.crc));
        } else {
            sb.append("[unknown packet type]");
        }

        sb.append(", error=").append(this.error).append("]");

        return sb.toString();
    }

}
