/*
 * Builds the byte commands sent to an RFID reader chip and decodes the packets it sends back, with
 * every multi-byte field stored little-endian. There are three command builders.
 * buildControlCommand and the two register builders fill one shared 8-byte array.
 * buildNvMemoryCommand and its overloads allocate a new array on each call. For decoding,
 * NvMemoryHeader, RegisterResponse and ControlResponse each check their own fixed byte pattern.
 * Every PacketHeader subclass instead has a static parsePacket that first runs PacketHeader.parse,
 * then checks the type against PacketTypes and checks a length, and then reads fields at fixed
 * offsets. On a mismatch it logs through LogUtil and returns null. describe() renders a decoded
 * object as one line of text, and getLength() gives its size in bytes on the wire.
 */
package com.jaldetor.lib.rfid.vendor.chip.impinj;

import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;

import java.util.Locale;

/**
 * Has only static members and nested types. No state is kept per instance. The one shared mutable
 * value is SCRATCH_BUFFER, which several builders write into.
 */
public class HostPacketBuilder {
    /**
     * Tag passed, together with ENABLED, to every LogUtil.log call in this class and its nested
     * parsers.
     */
    private static final String LOG_TAG = "HostPackets";

    /**
     * Passed unchanged as the second argument of every LogUtil.log call here, so all log calls in
     * this class share one setting.
     */
    private static final boolean ENABLED = true;

    /**
     * Used twice: as the fixed byte 4 of the NV status command, and as one of the three type bytes
     * that ControlResponse.parse accepts (the others are CODE_3 and CODE_7).
     */
    public static final int CODE_2 = 0x02;
    public static final int PACKET_TYPE_ID = 0x0C;
    /**
     * These two values are the only cmd values buildNvMemoryCommand turns into a packet. Any other
     * cmd is logged and gives null.
     */
    public static final int NV_CMD_WRITE = 0x01;
    public static final int NV_CMD_STATUS = 0x02;
    /**
     * In ControlResponse.parse this type is the only one paired with the complement byte 0xFC.
     * CODE_2 and CODE_7 expect 0xFD.
     */
    public static final int CODE_3 = 0x03;
    public static final int CODE_4= 0x04;
    public static final int CODE_5= 0x05;
    public static final int CODE_6= 0x06;
    public static final int CODE_7= 0x07;


    /**
     * Zero value. It is written into reserved and padding bytes, and parsers compare against it to
     * test that a byte or a single bit is clear.
     */
    private static final int FLAG_CLEAR = 0x00;

    /**
     * One value used in several places. It is byte 0 of the register write command and bit 0 of
     * byte 12 in an NV write. Shifted left by 4, it becomes the singleByte bit in a register read.
     */
    private static final int FLAG_SET_VALUE = 0x01;


    /**
     * The two header bytes that buildControlCommand chooses between. 0x40 is also the first byte
     * that ControlResponse.parse requires. Its bitwise complement, 0xBF, must appear at bytes 2
     * and 4 of that response.
     */
    private static final int BYTE_PREFIX_HIGH = 0x40;
    private static final int BYTE_PREFIX_LOW = 0xC0;

    /**
     * One 8-byte array shared by buildControlCommand, buildRegisterWriteCommand and
     * buildRegisterAccessCommand. Each of them rewrites all eight bytes and returns this same
     * array. A returned command therefore stays intact only until the next call to any of the
     * three, so a caller that keeps it must copy it first.
     */
    private static final byte[] SCRATCH_BUFFER = new byte[8];


    /**
     * Produces an 8-byte control command: a header byte chosen from cmd, then the low 8 bits of
     * cmd, then six zero bytes. For cmd 0x02 the result is C0 02 00 00 00 00 00 00. For cmd 0xC0
     * it is 40 C0 00 00 00 00 00 00.
     */
    public static byte[] buildControlCommand(int cmd) {
        byte[] data = SCRATCH_BUFFER;

        // The whole int is compared, so only the positive value 192 selects the 0x40 header. A
        // value such as -64, whose low byte is also 0xC0, still gets 0xC0.
        int header = (cmd == BYTE_PREFIX_LOW) ? BYTE_PREFIX_HIGH : BYTE_PREFIX_LOW;

        data[0] = (byte)header;
        data[1] = (byte)cmd;
        // Bytes 2 to 7 are cleared on every call because the shared buffer still holds whatever
        // the previous builder wrote there.
        data[2] = FLAG_CLEAR;
        data[3] = FLAG_CLEAR;
        data[4] = FLAG_CLEAR;
        data[5] = FLAG_CLEAR;
        data[6] = FLAG_CLEAR;
        data[7] = FLAG_CLEAR;

        return data;
    }

    /**
     * Passes a null value. For NV_CMD_WRITE that makes the result null, so this overload only
     * yields a packet for NV_CMD_STATUS, and the status packet ignores address.
     */
    public static byte[] buildNvMemoryCommand(int cmd, int address) {
        return buildNvMemoryCommand(cmd, address, null, false);
    }

    /**
     * Same as the four-argument form with verify left false.
     */
    public static byte[] buildNvMemoryCommand(int cmd, int address, byte[] value) {
        return buildNvMemoryCommand(cmd, address, value, false);
    }

    /**
     * Returns a new array on each call. The result is null in two cases: cmd is NV_CMD_WRITE but
     * value is null or empty (nothing is logged), or cmd is neither known command (logged). Fields
     * use little-endian order, and the length at bytes 4..5 counts 4-byte words after the 8-byte
     * header, which is the unit NvMemoryHeader.parse reads back.
     */
    public static byte[] buildNvMemoryCommand(int cmd, int address, byte[] value, boolean verify) {
        byte[] packet = null;

        if (cmd == NV_CMD_WRITE) {
            if (value != null && value.length > 0) {
                // Worked example with a 5-byte value: lengthInBytes = 5 + 12 = 17.
                int lengthInBytes = value.length + 12;
                // Rounds up to the next multiple of four: (17 + 3) >> 2 = 5, times 4 gives 20. The
                // next line turns that into 5 words.
                int paddedLengthInBytes = ((lengthInBytes + 3) >> 2) * 4;
                int lengthInDoubleWord = paddedLengthInBytes >> 2;

                // Number of bytes added to reach the 4-byte boundary: (4 - 17 % 4) % 4 = 3. The
                // outer % 4 turns an already aligned length into 0 instead of 4, for example 20
                // gives 0.
                int padLengthInByte = (4 - lengthInBytes % 4) % 4;

                // 8 header bytes plus the padded body, so 28 bytes in the example. The new array
                // starts zero-filled, which is why the bytes after the copied value need no
                // explicit padding.
                packet = new byte[paddedLengthInBytes + 8];

                // This fixed pair at bytes 0 and 1 is what NvMemoryHeader.parse requires before it
                // accepts a packet.
                packet[0] = 13;
                packet[1] = (byte) 0xF0;

                // Byte 3 stays zero, so the 16-bit command that NvMemoryHeader.parse reassembles
                // from bytes 2..3 equals cmd for any value up to 255.
                packet[2] = (byte) (cmd & 0xFF);
                packet[3] = (byte) FLAG_CLEAR;

                // Word count as a 16-bit little-endian value at bytes 4..5. It is 5 in the
                // example, so a reader computes (5 + 2) * 4 = 28 total bytes, matching the array.
                packet[4] = (byte)(lengthInDoubleWord & 0xFF);
                packet[5] = (byte)((lengthInDoubleWord >> 8) & 0xFF);

                // Bytes 6 and 7 must stay zero, because NvMemoryHeader.parse returns null if
                // either is set.
                packet[6] = FLAG_CLEAR;
                packet[7] = FLAG_CLEAR;

                // Target address as a full 32-bit little-endian value at bytes 8..11. No range
                // check is made.
                packet[8] = (byte)(address & 0xFF);
                packet[9] = (byte)((address >> 8) & 0xFF);
                packet[10] = (byte)((address >> 16) & 0xFF);
                packet[11] = (byte)((address >> 24) & 0xFF);

                // Puts the pad count (0..3) into bits 1-2 and the verify flag into bit 0. With pad
                // 3 and verify true the byte is (3 << 1) | 1 = 0x07. With pad 0 and verify false
                // it is 0x00.
                packet[12] = (byte)((padLengthInByte << 1) | (verify ? FLAG_SET_VALUE : FLAG_CLEAR));
                packet[13] = FLAG_CLEAR;
                packet[14] = FLAG_CLEAR;
                packet[15] = FLAG_CLEAR;

                // The payload starts at byte 16. With a 5-byte value it fills bytes 16..20, and
                // bytes 21..27 keep their zero fill.
                System.arraycopy(value, 0, packet, 16, value.length);
            }
        }
        else if (cmd == NV_CMD_STATUS) {
            // Fixed 8-byte packet. Byte 4 carries CODE_2 in the word-count position, and bytes
            // 5..7 are zero. Both address and verify are ignored.
            packet = new byte[] {
                    13, (byte)0xF0,
                    (byte)(cmd & 0xFF), (byte)FLAG_CLEAR,
                    (byte)CODE_2, (byte)FLAG_CLEAR,
                    FLAG_CLEAR, FLAG_CLEAR
            };
        }
        else {
            // An unknown cmd is only logged. The method still returns null, so callers must check
            // for it.
            LogUtil.log(4, ENABLED, LOG_TAG, "Invalid host packet NV memory command!");
        }

        return packet;
    }


    /**
     * Decoded form of the 8-byte NV memory header: a 16-bit command and a 16-bit count of 4-byte
     * words following the header. The fields are public and mutable.
     */
    public static class NvMemoryHeader {
        public int command;
        public int lengthWords;

        public NvMemoryHeader(int command, int lengthWords) {
            this.command = command;
            this.lengthWords = lengthWords;
        }

        /**
         * Copy constructor used by NvMemoryStatusPacket. It dereferences header directly, so
         * header must not be null.
         */
        public NvMemoryHeader(NvMemoryHeader header) {
            this.command = header.command;
            this.lengthWords = header.lengthWords;
        }

        /**
         * Returns null when the array is null, shorter than 8 bytes, lacks the fixed first two
         * bytes that buildNvMemoryCommand writes, or has a non-zero byte 6 or 7. It does not
         * compare the command or the word count with the array length;
         * NvMemoryStatusPacket.parsePacket does that.
         */
        public static NvMemoryHeader parse(byte[] packet) {
            NvMemoryHeader header = null;

            if (packet != null && packet.length >= 8) {
                if (packet[0] == 13 && packet[1] == (byte)0xF0) {
                    if (packet[6] == (byte)FLAG_CLEAR && packet[7] == (byte)FLAG_CLEAR) {
                        // Command from bytes 2..3, little-endian: bytes 02 00 give 2, bytes 00 01
                        // give 256.
                        int command = (packet[3] & 0xFF) << 8;
                        command += (packet[2] & 0xFF);

                        // Word count from bytes 4..5, in the same byte order as the command.
                        int lengthWords = (packet[5] & 0xFF) << 8;
                        lengthWords += (packet[4] & 0xFF);

                        header = new NvMemoryHeader(command, lengthWords);
                    }
                }
            }

            return header;
        }

        /**
         * The leading space lets NvMemoryStatusPacket append its own fields to this text directly.
         */
        public String describe() {
            return " command: " + command + " length: " + lengthWords + " word(s)";
        }

        /**
         * Always 8, the size of the header alone, whatever lengthWords says.
         */
        public int getLength() {
            return 8;
        }
    }

    /**
     * NV memory header followed by two 32-bit values at bytes 8..11 and 12..15.
     */
    public static class NvMemoryStatusPacket extends NvMemoryHeader {
        public int responseCommand;
        public int status;

        public NvMemoryStatusPacket(NvMemoryHeader header, int responseCommand, int status) {
            super(header);

            this.responseCommand = responseCommand;
            this.status = status;
        }

        /**
         * Accepts only a header whose command field is 0 and an array of at least (lengthWords +
         * 2) * 4 bytes; a word count of 2 needs 16 bytes. Any other case logs one message and
         * returns null, except a null array or one under 8 bytes, which returns null silently.
         */
        public static NvMemoryStatusPacket parsePacket(byte[] packet) {
            NvMemoryStatusPacket statusPacket = null;

            if (packet != null && packet.length >= 8) {
                NvMemoryHeader header = NvMemoryHeader.parse(packet);
                // The command must be 0 here. That differs from NV_CMD_STATUS (2), the value
                // buildNvMemoryCommand writes into its own status requests.
                if (header != null && header.command == 0x00 && packet.length >= (header.lengthWords + 2) * 4) {
                    // Built from the highest byte down, shifting the bytes gathered so far up by 8
                    // each time, which decodes little-endian. Bytes 01 00 00 00 at 8..11 give 1.
                    int responseCommand = packet[11] & 0xFF;
                    responseCommand = (responseCommand << 8) + (packet[10] & 0xFF);
                    responseCommand = (responseCommand << 8) + (packet[9] & 0xFF);
                    responseCommand = (responseCommand << 8) + (packet[8] & 0xFF);

                    // Same decoding for bytes 12..15. A top byte of 0x80 or more makes the Java
                    // int negative.
                    int status = packet[15] & 0xFF;
                    status = (status << 8) + (packet[14] & 0xFF);
                    status = (status << 8) + (packet[13] & 0xFF);
                    status = (status << 8) + (packet[12] & 0xFF);

                    statusPacket = new NvMemoryStatusPacket(header, responseCommand, status);
                }
                else {
                    // The message names the first check that failed. With no header it stays
                    // generic. Otherwise it reports the wrong command, or the expected word count
                    // next to the whole words present after the header; a 12-byte array gives (12
                    // - 8) >> 2 = 1.
                    String errorMessage = "Invalid host packet NV memory common header!";

                    if (header != null) {
                        if (header.command != 0x00) {
                            errorMessage = "The command of NV memory packet is not NVMEMUPD_CMD_STATUS! . " + header.command;
                        }
                        else {
                            int dataWords = (packet.length - 8) >> 2;
                            errorMessage = "Invalid NV memory status packet length" + "(should be " + header.lengthWords + ")! . " + dataWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return statusPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " responseCommand: " + responseCommand + " status: " + status;
        }

        /**
         * Fixed at 16 bytes, the header plus the two decoded fields, without reading lengthWords.
         */
        @Override
        public int getLength() {
            return 16;
        }
    }

    /**
     * Same as buildNvMemoryCommand(cmd, 0). With NV_CMD_STATUS it gives the fixed status packet.
     * With NV_CMD_WRITE it gives null, because no value is passed.
     */
    public static byte[] buildNvMemoryReadCommand(int cmd) {
        return buildNvMemoryCommand(cmd, 0x00, null, false);
    }

    /**
     * Decoded 8-byte register reply. It uses the same layout the register builders write: address
     * at bytes 2..3 and value at bytes 4..7.
     */
    public static class RegisterResponse {
        public int regAddress;
        public int regValue;
        public RegisterInfo regInfo;

        /**
         * Alternate reading of the four value bytes. RegisterResponse.parse creates one only when
         * the flag bit in byte 3 is set.
         */
        public static class RegisterInfo {
            public int regType;
            public int regAccessType;
            public int bankSize;
            public int selectorOffset;

            /**
             * Returns null when the array is null, shorter than offset + 4 bytes, or the flag bit
             * is clear. The flag is read from absolute byte 3, not from offset + 3, so it means
             * the same bit whatever offset is passed.
             */
            public static RegisterInfo parse(byte[] packet, int offset) {
                RegisterInfo regInfo = null;

                if (packet != null && packet.length >= (offset + 4)) {
                    // Register info is present only when bit 4 of byte 3 is set
                    if (((packet[3] >> 4) & 0x01) != FLAG_CLEAR) {
                        regInfo = new RegisterInfo();

                        // Low 4 bits of the first byte give regType, and bits 6-7 give
                        // regAccessType; bits 4-5 are not read. A byte of 0x83 gives type 3 and
                        // access type 2.
                        regInfo.regType = packet[offset] & 0x0F;
                        regInfo.regAccessType = (packet[offset] >> 6) & 0x03;
                        // Not masked, so bankSize is the signed byte value in the range -128..127.
                        regInfo.bankSize = packet[offset + 1];
                        // 16-bit little-endian value from the third and fourth bytes after offset:
                        // bytes 34 12 give 0x1234.
                        regInfo.selectorOffset = (packet[offset + 3] & 0xFF) << 8;
                        regInfo.selectorOffset += (packet[offset + 2] & 0xFF);
                    }
                }

                return regInfo;
            }

            public String describe() {
                return "regType: " + regType + " regAccessType: " + regAccessType
                        + " bankSize: " + bankSize + " selectorOffset: " + selectorOffset;
            }
        }

        /**
         * Requires exactly 8 bytes, not at least 8, with bytes 0 and 1 both zero. That matches the
         * first two bytes of a buildRegisterAccessCommand request.
         */
        public static RegisterResponse parse(byte[] packet) {
            RegisterResponse response = null;

            if (packet != null && packet.length == 8) {
                if (packet[0] == (byte)FLAG_CLEAR && packet[1] == (byte)FLAG_CLEAR) {
                    response = new RegisterResponse();

                    // All eight bits of byte 3 are kept. A request with the singleByte bit set
                    // therefore reads back with that bit inside the address: bytes BC 1A give
                    // 0x1ABC, not 0x0ABC.
                    response.regAddress = packet[3] & 0xFF;
                    response.regAddress = (response.regAddress << 8) + (packet[2] & 0xFF);

                    // Value from bytes 4..7, little-endian: bytes 78 56 34 12 give 0x12345678.
                    response.regValue = packet[7] & 0xFF;
                    response.regValue = (response.regValue << 8) + (packet[6] & 0xFF);
                    response.regValue = (response.regValue << 8) + (packet[5] & 0xFF);
                    response.regValue = (response.regValue << 8) + (packet[4] & 0xFF);

                    // regInfo reads the same bytes 4..7 as regValue, so both views describe one
                    // value. regInfo stays null when the flag bit in byte 3 is clear.
                    response.regInfo = RegisterInfo.parse(packet, 4);
                }
            }

            return response;
        }

        /**
         * The address is formatted as four hex digits and the value as eight. The regInfo part is
         * appended only when it was decoded.
         */
        public String describe() {
            return "regAddress: " + String.format(Locale.US, "0x%04X", regAddress) + " regValue: " + String.format(Locale.US, "0x%08X", regValue)
                    + ((regInfo != null) ? (" regInfo: [" + regInfo.describe() + "]") : "");
        }

        /**
         * Always 8, the only size RegisterResponse.parse accepts.
         */
        public int getLength() {
            return 8;
        }
    }

    /**
     * Writes a register write into the shared buffer: bytes 01 00, then a 16-bit address, then a
     * 32-bit value, all little-endian. Address 0x0105 with value 0x12345678 gives 01 00 05 01 78
     * 56 34 12.
     */
    public static byte[] buildRegisterWriteCommand(int address, int value) {
        byte[] data = SCRATCH_BUFFER;

        // Write register command(header)
        data[0] = (byte)FLAG_SET_VALUE;
        data[1] = (byte)FLAG_CLEAR;

        // Register address to write
        data[2] = (byte)(address & 0xFF);
        // Only the low 16 bits of address are sent. Higher bits are dropped without any check.
        data[3] = (byte)((address >> 8) & 0xFF);

        // Data to write
        data[4] = (byte)(value & 0xFF);
        // The value is split into four bytes, lowest first, so a negative int is sent in its
        // two's-complement form.
        data[5] = (byte)((value >> 8) & 0xFF);
        data[6] = (byte)((value >> 16) & 0xFF);
        data[7] = (byte)((value >> 24) & 0xFF);

        return data;
    }

    /**
     * Writes a register read into the shared buffer: bytes 00 00, then a 12-bit address with an
     * optional flag in bit 4 of byte 3, then four zero bytes. Address 0x0ABC with singleByte true
     * gives 00 00 BC 1A 00 00 00 00.
     */
    public static byte[] buildRegisterAccessCommand(int address, boolean singleByte) {
        byte[] data = SCRATCH_BUFFER;

        // Read register command(header)
        data[0] = (byte)FLAG_CLEAR;
        data[1] = (byte)FLAG_CLEAR;

        // Register address to read
        data[2] = (byte)(address & 0xFF);
        // Masking with 0x0F keeps only address bits 8..11, so bit 4 of byte 3 carries nothing but
        // the singleByte flag. This is the same bit RegisterInfo.parse tests in a reply.
        data[3] = (byte)(((address >> 8) & 0x0F) | (singleByte ? (FLAG_SET_VALUE << 4) : FLAG_CLEAR));

        // Data to read(not used)
        data[4] = FLAG_CLEAR;
        data[5] = FLAG_CLEAR;
        data[6] = FLAG_CLEAR;
        data[7] = FLAG_CLEAR;

        return data;
    }

    /**
     * Decoded form of an 8-byte control reply, with strict checks on its fixed bytes.
     */
    public static class ControlResponse {
        public int type;
        public boolean success;

        /**
         * Parses from the first byte of the array.
         */
        public static ControlResponse parse(byte[] packet) {
            return parse(packet, 0);
        }

        /**
         * There are two silent cases. A null array, fewer than 8 bytes from offset, or a wrong
         * byte at offset, offset + 2 or offset + 4 returns null without logging. If those bytes
         * match but the type, a complement byte or the result byte does not, the bytes are logged
         * and null is returned.
         */
        public static ControlResponse parse(byte[] packet, int offset) {
            ControlResponse response = null;

            // (byte)(~BYTE_PREFIX_HIGH) is 0xBF, so bytes 0, 2 and 4 must be 40, BF and BF.
            if (packet != null && packet.length - offset >= 8
                    && packet[offset + 0] == (byte)BYTE_PREFIX_HIGH && packet[offset + 2] == (byte)(~BYTE_PREFIX_HIGH)
                    && packet[offset + 4] == (byte)(~BYTE_PREFIX_HIGH)) {
                byte type = packet[offset + 1];
                // Types 2 and 7 are both followed by 0xFD, type 3 by 0xFC
                byte complement = (type == CODE_3) ? (byte)0xFC : (byte)0xFD;
                // A valid success reply of type 2 reads 40 02 BF FD BF FD BF FD. For type 3, bytes
                // 3, 5 and 7 must be FC instead.
                if ((type == CODE_2 || type == CODE_3 || type == CODE_7)
                        && packet[offset + 3] == complement
                        && packet[offset + 5] == complement
                        && packet[offset + 7] == complement) {
                    // Byte 6 decides the result: 0xBF means success and 0xBE means failure. Any
                    // other value falls through to the log and null.
                    if (packet[offset + 6] == (byte)0xBF || packet[offset + 6] == (byte)0xBE) {
                        response = new ControlResponse();

                        // Stored from the signed byte, which equals 2, 3 or 7 here because only
                        // those values pass the check above.
                        response.type = packet[offset + 1];
                        response.success = (packet[offset + 6] == (byte)0xBF);
                        return response;
                    }
                }

                // The indexes printed in the message count from offset, not from the start of the
                // array.
                LogUtil.log(4, ENABLED, LOG_TAG, "Unknown control response ."
                        + " packet[1]="
                        + String.format(Locale.US, "0x%02X", packet[offset + 1])
                        + " packet[3]="
                        + String.format(Locale.US, "0x%02X", packet[offset + 3])
                        + " packet[5]="
                        + String.format(Locale.US, "0x%02X", packet[offset + 5])
                        + " packet[7]="
                        + String.format(Locale.US, "0x%02X", packet[offset + 7])
                );
            }

            return response;
        }

        public String describe() {
            return "type: " + type + " result: " + (success ? "success" : "fail");
        }

        /**
         * Always 8, the fixed size the parser checks.
         */
        public int getLength() {
            return 8;
        }
    }

    /**
     * Common 8-byte header of every reply packet below: version, flags, 16-bit type and 16-bit
     * word count. lengthWords counts 4-byte words after the header, so a whole packet spans
     * (lengthWords + 2) * 4 bytes; a count of 2 means 16 bytes.
     */
    public static class PacketHeader {
        public int version;
        public int flags;
        public int type;
        public int lengthWords;

        public PacketHeader(int version, int flags, int type, int lengthWords) {
            this.version = version;
            this.flags = flags;
            this.type = type;
            this.lengthWords = lengthWords;
        }

        /**
         * A null header leaves every field 0. The no-argument TagAccessPacket constructor depends
         * on this.
         */
        public PacketHeader(PacketHeader header) {
            if (header != null) {
                this.version = header.version;
                this.flags = header.flags;
                this.type = header.type;
                this.lengthWords = header.lengthWords;
            }
            else {
                this.version = 0;
                this.flags = 0;
                this.type = 0;
                this.lengthWords = 0;
            }
        }

        /**
         * Returns null without logging for a null array, fewer than 8 bytes, a version byte other
         * than 1, or non-zero bytes 6 and 7. The subclass parsePacket methods turn that null into
         * the generic logged message.
         */
        public static PacketHeader parse(byte[] packet) {
            PacketHeader header = null;

            if (packet != null && packet.length >= 8) {
                // Version and flags are taken as signed bytes without masking, so a flags byte of
                // 0x80 or more becomes a negative int. The bit tests in subclasses still work
                // because each one masks after shifting.
                int version = packet[0];
                if (version == 1 && packet[6] == 0 && packet[7] == 0) {
                    int flags = packet[1];
                    // Type from bytes 2..3, little-endian: bytes 06 00 give 6 (TAG_ACCESS_18K6C),
                    // and bytes 06 10 give 0x1006 (INVENTORY_DIAGS_18K6C).
                    int type = (packet[3] & 0xFF) << 8;
                    type += (packet[2] & 0xFF);
                    // Word count from bytes 4..5, little-endian. Subclasses compare it either with
                    // an exact value or with the array length.
                    int lengthWords = (packet[5] & 0xFF) << 8;
                    lengthWords += (packet[4] & 0xFF);

                    header = new PacketHeader(version, flags, type, lengthWords);
                }
            }

            return header;
        }

        public String describe() {
            return "version: " + version + " flags: " + String.format(Locale.US, "0x%02X", flags) + " type: " + type + " length: " + lengthWords + " word(s)";
        }

        /**
         * Size of the header alone. Subclasses override it with the total size of their packet.
         */
        public int getLength() {
            return 8;
        }
    }

    /**
     * Values compared with PacketHeader.type by the parsePacket methods. The high byte groups
     * them: 0x00 for the common packets, 0x10 for diagnostics and status reports, 0x20 for the
     * fault, 0x30 for test patterns and engineering reads, and 0x40 for debug.
     */
    public static class PacketTypes {
        public static final int COMMAND_BEGIN = 0x00;
        public static final int COMMAND_END = 0x01;
        public static final int ANTENNA_CYCLE_BEGIN = 0x02;
        public static final int ANTENNA_BEGIN = 0x03;
        public static final int INVENTORY_ROUND_BEGIN_18K6C = 0x04;
        public static final int INVENTORY_18K6C = 0x05;
        public static final int TAG_ACCESS_18K6C = 0x06;
        public static final int ANTENNA_CYCLE_END = 0x07;
        public static final int ANTENNA_END = 0x08;
        public static final int INVENTORY_ROUND_END_18K6C = 0x09;
        public static final int INVENTORY_CYCLE_BEGIN = 0x0A;
        public static final int INVENTORY_CYCLE_END = 0x0B;
        public static final int CARRIER_INFO = 0x0C;
        public static final int COMMAND_ACTIVE = 0x0E;
        public static final int INVENTORY_ROUND_BEGIN_DIAGS_18K6C = 0x01004;
        public static final int INVENTORY_ROUND_END_DIAGS_18K6C = 0x01005;
        public static final int INVENTORY_DIAGS_18K6C = 0x01006;
        public static final int INVENTORY_CYCLE_END_DIAGS = 0x01008;
        public static final int SJC_SCANRESULT = 0x01009;
        public static final int TX_RANDOM_DATA_STATUS = 0x0100A;
        public static final int CSM_PROTSCHED_SM_STATUS = 0x0100B;
        public static final int CSM_PROTSCHED_LBT_STATUS = 0x0100C;
        public static final int NONCRITICAL_FAULT = 0x02000;
        public static final int ENGTESTPAT_ZZS = 0x03000;
        public static final int ENGTESTPAT_FFS = 0x03001;
        public static final int ENGTESTPAT_W1S = 0x03002;
        public static final int ENGTESTPAT_W0S = 0x03003;
        public static final int ENGTESTPAT_BND = 0x03004;
        public static final int MBP_READ_REG = 0x03005;
        public static final int GPIO_READ = 0x03006;
        public static final int OEMCFG_READ = 0x03007;
        public static final int ENG_RSSI = 0x03008;
        public static final int ENG_INVSTATS = 0x03009;
        public static final int ENG_BERTESTRESULT = 0x0300A;
        public static final int NVMEMUPDCFG = 0x0300B;
        public static final int LPROF_READ_REG = 0x0300C;
        public static final int ENG_XY = 0x0300E;
        public static final int DEBUG = 0x04000;

    }

    // ----------------------------
    //   Common responses
    // ----------------------------
    public static class CommandBeginPacket extends PacketHeader {
        /**
         * commandFlag is bit 0 of the header flags. command and msCtr are the two 32-bit words
         * that follow the header.
         */
        public boolean commandFlag;
        public int command;
        public int msCtr;

        /**
         * Reads header.flags directly, so header must not be null here, even though the
         * PacketHeader copy constructor it calls accepts null.
         */
        public CommandBeginPacket(PacketHeader header, int command, int msCtr) {
            super(header);

            this.commandFlag = ((header.flags & 0x01) == 0) ? false : true;
            this.command = command;
            this.msCtr = msCtr;
        }

        /**
         * Follows the pattern every parsePacket below shares. The array must reach the packet's
         * minimum size, PacketHeader.parse must succeed, and the type and word count must match;
         * then the fields are decoded from fixed offsets. Here the type must be COMMAND_BEGIN with
         * exactly 2 words, so 16 bytes. Too short an array returns null silently, and a bad
         * header, type or word count is logged before null is returned.
         */
        public static CommandBeginPacket parsePacket(byte[] packet) {
            CommandBeginPacket commandBeginPacket = null;

            if (packet != null && packet.length >= 16) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.COMMAND_BEGIN && header.lengthWords == 2) {
                    // Command from bytes 8..11, little-endian: bytes 10 27 00 00 give 10000.
                    // describe prints it as eight hex digits.
                    int command = packet[11] & 0xFF;
                    command = (command << 8) + (packet[10] & 0xFF);
                    command = (command << 8) + (packet[9] & 0xFF);
                    command = (command << 8) + (packet[8] & 0xFF);

                    // Millisecond counter from bytes 12..15. As a Java int it turns negative once
                    // its top byte reaches 0x80.
                    int msCounter = packet[15] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[14] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[13] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[12] & 0xFF);

                    commandBeginPacket = new CommandBeginPacket(header, command, msCounter);
                }
                else {
                    // With no header the message stays generic. Otherwise it names the wrong type,
                    // or gives the word count found next to the expected one. The same scheme is
                    // repeated in every parser below.
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.COMMAND_BEGIN) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_COMMAND_BEGIN! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid command begin packet length(should be 2)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return commandBeginPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " command: " + String.format(Locale.US, "0x%08X", command) + " msCtr: " + msCtr + " ms";
        }

        @Override
        public int getLength() {
            // Header plus two words: (2 + 2) * 4 = 16.
            return 16;
        }
    }

    /**
     * Same size as CommandBeginPacket, but the counter comes first, at bytes 8..11, and the status
     * second, at bytes 12..15.
     */
    public static class CommandEndPacket extends PacketHeader {
        public int msCtr;
        public int status;

        public CommandEndPacket(PacketHeader header, int msCtr, int status) {
            super(header);

            this.msCtr = msCtr;
            this.status = status;
        }

        /**
         * Accepts only type COMMAND_END with exactly 2 words. Arrays under 16 bytes return null
         * without logging.
         */
        public static CommandEndPacket parsePacket(byte[] packet) {
            CommandEndPacket commandEndPacket = null;

            if (packet != null && packet.length >= 16) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.COMMAND_END && header.lengthWords == 2) {
                    // Millisecond counter from bytes 8..11, little-endian.
                    int msCounter = packet[11] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[10] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[9] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[8] & 0xFF);

                    // Status from bytes 12..15. describe prints it as eight hex digits, so a
                    // negative int shows its full two's-complement form.
                    int status = packet[15] & 0xFF;
                    status = (status << 8) + (packet[14] & 0xFF);
                    status = (status << 8) + (packet[13] & 0xFF);
                    status = (status << 8) + (packet[12] & 0xFF);

                    commandEndPacket = new CommandEndPacket(header, msCounter, status);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.COMMAND_END) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_COMMAND_END! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid command end packet length(should be 2)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return commandEndPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " msCtr: " + msCtr + " ms status: " + String.format(Locale.US, "0x%08X", status);
        }

        @Override
        public int getLength() {
            return 16;
        }
    }

    /**
     * Header plus one 32-bit millisecond counter, 12 bytes in total.
     */
    public static class CommandActivePacket extends PacketHeader {
        public int msCtr;

        public CommandActivePacket(PacketHeader header, int msCtr) {
            super(header);

            this.msCtr = msCtr;
        }

        /**
         * Accepts only type COMMAND_ACTIVE with exactly 1 word. Arrays under 12 bytes return null
         * without logging.
         */
        public static CommandActivePacket parsePacket(byte[] packet) {
            CommandActivePacket commandActivePacket = null;

            if (packet != null && packet.length >= 12) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.COMMAND_ACTIVE && header.lengthWords == 1) {
                    // Counter from bytes 8..11, little-endian.
                    int msCounter = packet[11] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[10] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[9] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[8] & 0xFF);

                    commandActivePacket = new CommandActivePacket(header, msCounter);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.COMMAND_ACTIVE) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_COMMAND_ACTIVE! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid command active packet length(should be 1)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return commandActivePacket;
        }

        @Override
        public String describe() {
            return super.describe() + " msCtr: " + msCtr + " ms";
        }

        @Override
        public int getLength() {
            return 12;
        }
    }

    /**
     * Header-only packet. Its word count must be 0, and it inherits the describe text and the
     * getLength of 8 from PacketHeader.
     */
    public static class AntennaCycleBeginPacket extends PacketHeader {
        public AntennaCycleBeginPacket(PacketHeader header) {
            super(header);
        }

        /**
         * Accepts only type ANTENNA_CYCLE_BEGIN with 0 words. Extra bytes after the 8-byte header
         * are not rejected.
         */
        public static AntennaCycleBeginPacket parsePacket(byte[] packet) {
            AntennaCycleBeginPacket antennaCycleBeginPacket = null;

            if (packet != null && packet.length >= 8) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ANTENNA_CYCLE_BEGIN && header.lengthWords == 0) {
                    antennaCycleBeginPacket = new AntennaCycleBeginPacket(header);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ANTENNA_CYCLE_BEGIN) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ANTENNA_CYCLE_BEGIN! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid antenna cycle begin packet length(should be 0)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return antennaCycleBeginPacket;
        }
    }

    /**
     * Header plus one 32-bit logical antenna value, 12 bytes in total.
     */
    public static class AntennaBeginPacket extends PacketHeader {
        public int logicalAntenna;

        public AntennaBeginPacket(PacketHeader header, int logicalAntenna) {
            super(header);

            this.logicalAntenna = logicalAntenna;
        }

        /**
         * Accepts only type ANTENNA_BEGIN with exactly 1 word.
         */
        public static AntennaBeginPacket parsePacket(byte[] packet) {
            AntennaBeginPacket antennaBeginPacket = null;

            if (packet != null && packet.length >= 12) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ANTENNA_BEGIN && header.lengthWords == 1) {
                    // Logical antenna from bytes 8..11, little-endian. describe prints it as eight
                    // hex digits.
                    int logicalAntenna = packet[11] & 0xFF;
                    logicalAntenna = (logicalAntenna << 8) + (packet[10] & 0xFF);
                    logicalAntenna = (logicalAntenna << 8) + (packet[9] & 0xFF);
                    logicalAntenna = (logicalAntenna << 8) + (packet[8] & 0xFF);

                    antennaBeginPacket = new AntennaBeginPacket(header, logicalAntenna);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ANTENNA_BEGIN) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ANTENNA_BEGIN! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid antenna begin packet length(should be 1)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return antennaBeginPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " logicalAntenna: " + String.format(Locale.US, "0x%08X", logicalAntenna);
        }

        @Override
        public int getLength() {
            return 12;
        }
    }

    /**
     * Header plus one 32-bit millisecond counter, with the same layout as CommandActivePacket but
     * a different type.
     */
    public static class InventoryCycleBeginPacket extends PacketHeader {
        public int msCtr;

        public InventoryCycleBeginPacket(PacketHeader header, int msCtr) {
            super(header);

            this.msCtr = msCtr;
        }

        /**
         * Accepts only type INVENTORY_CYCLE_BEGIN with exactly 1 word.
         */
        public static InventoryCycleBeginPacket parsePacket(byte[] packet) {
            InventoryCycleBeginPacket cycleBeginPacket = null;

            if (packet != null && packet.length >= 12) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.INVENTORY_CYCLE_BEGIN && header.lengthWords == 1) {
                    int msCounter = packet[11] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[10] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[9] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[8] & 0xFF);

                    cycleBeginPacket = new InventoryCycleBeginPacket(header, msCounter);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.INVENTORY_CYCLE_BEGIN) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_INVENTORY_CYCLE_BEGIN! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid inventory cycle begin packet length(should be 1)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return cycleBeginPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " msCtr: " + msCtr + " ms";
        }

        @Override
        public int getLength() {
            return 12;
        }
    }

    /**
     * Header-only packet with no fields of its own. It needs type INVENTORY_ROUND_BEGIN_18K6C and
     * 0 words.
     */
    public static class Inventory18k6cRoundBeginPacket extends PacketHeader {
        public Inventory18k6cRoundBeginPacket(PacketHeader header) {
            super(header);
        }

        /**
         * Arrays under 8 bytes return null silently. A header that parses with the wrong type or a
         * non-zero word count is logged.
         */
        public static Inventory18k6cRoundBeginPacket parsePacket(byte[] packet) {
            Inventory18k6cRoundBeginPacket roundBeginPacket = null;

            if (packet != null && packet.length >= 8) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.INVENTORY_ROUND_BEGIN_18K6C && header.lengthWords == 0) {
                    roundBeginPacket = new Inventory18k6cRoundBeginPacket(header);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.INVENTORY_ROUND_BEGIN_18K6C) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid 18K6C inventory round begin packet length(should be 0)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return roundBeginPacket;
        }
    }

    /**
     * Header-only packet. It needs type INVENTORY_ROUND_END_18K6C and 0 words.
     */
    public static class Inventory18k6cRoundEndPacket extends PacketHeader {
        public Inventory18k6cRoundEndPacket(PacketHeader header) {
            super(header);
        }

        /**
         * Same checks as the round-begin parser, with the end type.
         */
        public static Inventory18k6cRoundEndPacket parsePacket(byte[] packet) {
            Inventory18k6cRoundEndPacket roundEndPacket = null;

            if (packet != null && packet.length >= 8) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.INVENTORY_ROUND_END_18K6C && header.lengthWords == 0) {
                    roundEndPacket = new Inventory18k6cRoundEndPacket(header);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.INVENTORY_ROUND_END_18K6C) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_END! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid 18K6C inventory round begin packet length(should be 0)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return roundEndPacket;
        }
    }

    /**
     * Variable-length tag access reply. There are five fixed bytes at 12..17 and one 16-bit value
     * at 16..17 before the access data; the data starts at byte 20, and its length comes from the
     * word count and two flag bits.
     */
    public static class TagAccessPacket extends PacketHeader {
        public boolean macErrorOccurred;
        public boolean tagBackscatterErrorOccurred;
        public int command;
        public int msCtr;
        public int backscatterErrorCode;
        public int macAccessErrorCode;
        public int writeWordCount;
        public int accessDataLengthInBytes;
        public String accessData;

        /**
         * Starts from an all-zero header. parsePacket then sets every field one by one instead of
         * calling the full constructor.
         */
        public TagAccessPacket() {
            super((PacketHeader)null);
        }

        public TagAccessPacket(PacketHeader header, boolean macErrorOccurred, boolean tagBackscatterErrorOccurred
                , int command, int msCtr, int backscatterErrorCode, int macAccessErrorCode
                , int writeWordCount, int accessDataLengthInBytes, String accessData) {
            super(header);

            this.macErrorOccurred = macErrorOccurred;
            this.tagBackscatterErrorOccurred = tagBackscatterErrorOccurred;
            this.command = command;
            this.msCtr = msCtr;
            this.backscatterErrorCode = backscatterErrorCode;
            this.macAccessErrorCode = macAccessErrorCode;
            this.writeWordCount = writeWordCount;
            this.accessDataLengthInBytes = accessDataLengthInBytes;
            this.accessData = accessData;
        }

        /**
         * Needs at least 20 bytes, type TAG_ACCESS_18K6C, and an array of at least (lengthWords +
         * 2) * 4 bytes. Longer arrays are accepted, and only the bytes the header counts are read.
         */
        public static TagAccessPacket parsePacket(byte[] packet) {
            TagAccessPacket tagAccessPacket = null;

            if (packet != null && packet.length >= 20) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.TAG_ACCESS_18K6C && packet.length >= (header.lengthWords + 2) * 4) {
                    tagAccessPacket = new TagAccessPacket();

                    // Copied by hand because the no-argument constructor started from a zero
                    // header.
                    tagAccessPacket.version = header.version;
                    tagAccessPacket.flags = header.flags;
                    tagAccessPacket.type = header.type;
                    tagAccessPacket.lengthWords = header.lengthWords;

                    // Bit 0 of flags sets macErrorOccurred and bit 1 sets
                    // tagBackscatterErrorOccurred. A flags value of 0x03 sets both.
                    tagAccessPacket.macErrorOccurred = ((header.flags & 0x01) != 0);
                    tagAccessPacket.tagBackscatterErrorOccurred = ((header.flags & 0x02) != 0);

                    // Bits 6-7 of flags give a count from 0 to 3, which is taken off the end of
                    // the access data length below.
                    int accessExtraLengthInBytes = (header.flags >> 6) & 0x03;

                    int msCounter = packet[11] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[10] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[9] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[8] & 0xFF);

                    tagAccessPacket.msCtr = msCounter;

                    // Byte 12 is read unsigned, 0..255.
                    tagAccessPacket.command = packet[12] & 0xFF;

                    // Byte 13 is read without masking, so values from 0x80 up are stored as
                    // negative ints.
                    tagAccessPacket.backscatterErrorCode = packet[13];

                    // 16-bit little-endian code from bytes 14..15.
                    int errorCode = packet[15] & 0xFF;
                    errorCode = (errorCode << 8) + (packet[14] & 0xFF);

                    tagAccessPacket.macAccessErrorCode = errorCode;

                    // Bytes 16..17, little-endian. Bytes 18..19 are not read.
                    int wordCount = packet[17] & 0xFF;
                    wordCount = (wordCount << 8) + (packet[16] & 0xFF);

                    tagAccessPacket.writeWordCount = wordCount;

                    // Subtracts the 12 fixed bytes at 8..19 (3 words) and the flag-given extra
                    // count. With lengthWords 5 and extra 2 this gives (5 - 3) * 4 - 2 = 6 bytes,
                    // taken from 20..25 of a 28-byte packet. With lengthWords 3 and extra 0 it
                    // gives 0 bytes.
                    tagAccessPacket.accessDataLengthInBytes = (header.lengthWords - 3) * 4 - accessExtraLengthInBytes;

                    // The bytes are turned into text by HexUtil.toHexString, so the exact string
                    // form is whatever that helper produces.
                    tagAccessPacket.accessData = HexUtil.toHexString(packet, 20, tagAccessPacket.accessDataLengthInBytes);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.TAG_ACCESS_18K6C) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_18K6C_TAG_ACCESS! . " + header.type;
                        }
                        else {
                            int dataWords = (packet.length - 8) >> 2;
                            errorMessage = "Invalid 18K6C access packet length" + "(should be " + header.lengthWords + ")! . " + dataWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return tagAccessPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " macErrorOccurred: " + macErrorOccurred + " tagBackscatterErrorOccurred: " + tagBackscatterErrorOccurred
                    + " command: " + String.format(Locale.US, "0x%02X", command) + " msCtr: " + msCtr + " ms"
                    + " backscatterErrorCode: " + String.format(Locale.US, "0x%02X", backscatterErrorCode)
                    + " macAccessErrorCode: " + String.format(Locale.US, "0x%04X", macAccessErrorCode)
                    + " writeWordCount: " + writeWordCount
                    + " accessDataLengthInBytes: " + accessDataLengthInBytes + " byte(s)"
                    + " accessData: " + accessData;
        }

        @Override
        public int getLength() {
            // Computed from the header, because this packet has no fixed size: lengthWords 5 gives
            // 28.
            return (this.lengthWords + 2) * 4;
        }
    }

    /**
     * Variable-length inventory reply. There are 8 bytes of radio measurements at 12..19, then PC,
     * EPC and CRC bytes, then optional TID bytes. The flags decide which parts exist and how long
     * they are.
     */
    public static class InventoryPacket extends PacketHeader {
        public boolean crcValid;
        public int anaCtrlFormat;
        public boolean fastIdDataExist;
        public boolean phaseDataExist;
        public boolean extendedAntennaInfoExist;
        public double nbRssiInDb;
        public double wbRssiOtherInDb;
        public int anaCtrl;
        public float rssiInDbm;
        public float phaseInDegree;
        public int channelIndex;
        public int antennaPhysical;
        public int pcEpcLengthInBytes;
        public String pc;
        public String epcData;
        public String crc16;
        public String tidData;

        /**
         * Copies only the header. parsePacket sets every other field afterwards.
         */
        public InventoryPacket(PacketHeader header) {
            super(header);
        }

        public InventoryPacket(PacketHeader header, boolean crcValid, int anaCtrlFormat, boolean fastIdDataExist
                , boolean phaseDataExist, boolean extendedAntennaInfoExist, double nbRssiInDb, double wbRssiOtherInDb
                , int anaCtrl, float rssiInDbm, float phaseInDegree, int channelIndex, int antennaPhysical
                , int pcEpcLengthInBytes, String pc, String epcData, String crc16, String tidData) {
            super(header);

            this.crcValid = crcValid;
            this.anaCtrlFormat = anaCtrlFormat;
            this.fastIdDataExist = fastIdDataExist;
            this.phaseDataExist = phaseDataExist;
            this.extendedAntennaInfoExist = extendedAntennaInfoExist;
            this.nbRssiInDb = nbRssiInDb;
            this.wbRssiOtherInDb = wbRssiOtherInDb;
            this.anaCtrl = anaCtrl;
            this.rssiInDbm = rssiInDbm;
            this.phaseInDegree = phaseInDegree;
            this.channelIndex = channelIndex;
            this.antennaPhysical = antennaPhysical;
            this.pcEpcLengthInBytes = pcEpcLengthInBytes;
            this.pc = pc;
            this.epcData = epcData;
            this.crc16 = crc16;
            this.tidData = tidData;
        }

        /**
         * Needs at least 20 bytes, type INVENTORY_18K6C, and an array of at least (lengthWords +
         * 2) * 4 bytes. All lengths below come from lengthWords, not from the array length.
         */
        public static InventoryPacket parsePacket(byte[] packet) {
            InventoryPacket inventoryPacket = null;

            if (packet != null && packet.length >= 20) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.INVENTORY_18K6C && packet.length >= (header.lengthWords + 2) * 4) {
                    inventoryPacket = new InventoryPacket(header);

                    inventoryPacket.version = header.version;
                    inventoryPacket.flags = header.flags;
                    inventoryPacket.type = header.type;
                    inventoryPacket.lengthWords = header.lengthWords;

                    // Inverted test: crcValid is true when bit 0 of flags is clear.
                    inventoryPacket.crcValid = ((header.flags & 0x01) == 0);
                    inventoryPacket.anaCtrlFormat = (header.flags >> 1) & 0x01;
                    // True only when bits 2-3 are exactly 01. The patterns 10 and 11 count as no
                    // FastID data.
                    inventoryPacket.fastIdDataExist = (((header.flags >> 2) & 0x03) == 0x01);
                    inventoryPacket.phaseDataExist = (((header.flags >> 4) & 0x01) == 0x01);
                    inventoryPacket.extendedAntennaInfoExist = (((header.flags >> 5) & 0x01) == 0x01);
                    // Bits 6-7 give 0..3 extra bytes, which are subtracted from the data length
                    // below.
                    int extraLengthInBytes = (header.flags >> 6) & 0x03;

                    // The eight measurement bytes occupy 12..19, so the tag data starts at 20.
                    int index = 12;
                    // Byte 12 splits into a 5-bit exponent and a 3-bit mantissa. For 0x48 the
                    // exponent is 9 and the mantissa 0, so 20 * log10(512) gives about 54.19 dB.
                    int nbRssi = (packet[index] >> 3) & 0x1F; // 5 bit
                    // Each RSSI code is an exponent over a mantissa: 20 * log10(2^e * (1 + m / 2^bits)).
                    inventoryPacket.nbRssiInDb = Math.log10(Math.pow(2, nbRssi) * (1 + (packet[index] & 0x07) / Math.pow(2, 3))) * 20.0;

                    // Byte 13 splits into a 4-bit exponent and a 4-bit mantissa divided by 16. For
                    // 0x38 that is 2^3 * 1.5 = 12, and 20 * log10(12) gives about 21.58 dB.
                    int wbRssiOther = (packet[index + 1] >> 4) & 0x0F; // 4 bit
                    inventoryPacket.wbRssiOtherInDb = Math.log10(Math.pow(2, wbRssiOther) * (1 + (packet[index + 1] & 0x0F) / Math.pow(2, 4))) * 20.0;

                    // anaCtrl from bytes 14..15, little-endian. Bits 6-7 of byte 15 are read again
                    // for the extended antenna number.
                    int anaCtrl = packet[index + 3] & 0xFF;
                    anaCtrl = (anaCtrl << 8) + (packet[index + 2] & 0xFF);
                    inventoryPacket.anaCtrl = anaCtrl;

                    // The cast to short keeps the sign of the 16-bit value, which counts tenths of
                    // a dBm. Bytes 2E FD give 0xFD2E = -722, so -72.2 dBm.
                    short rssi = (short)(packet[index + 5] & 0xFF);
                    rssi = (short)((rssi << 8) + (packet[index + 4] & 0xFF));
                    float rssiInDbm = (float)rssi / 10.f;
                    inventoryPacket.rssiInDbm = rssiInDbm;

                    // The low 7 bits of byte 18 are scaled to degrees with integer math before the
                    // float conversion. A value of 64 gives 64 * 360 >> 7 = 180, and the maximum
                    // 127 gives 357. Bit 7 is not used.
                    float phase = (packet[index + 6] & 0x7F) * 360 >> 7;
                    inventoryPacket.phaseInDegree = phase;

                    // Byte 19 holds the channel in its low 6 bits (0..63) and the physical antenna
                    // in its top 2 bits (0..3).
                    inventoryPacket.channelIndex = (int)(packet[index + 7] & 0x3F);
                    inventoryPacket.antennaPhysical = (int)((packet[index + 7] >> 6) & 0x03);
                    // With the extended flag, bits 6-7 of byte 15 are added as 4, 8 or 12. A byte
                    // 15 of 0x40 adds 4, so antenna bits 01 become antenna 5.
                    if (inventoryPacket.extendedAntennaInfoExist)
                        inventoryPacket.antennaPhysical = inventoryPacket.antennaPhysical + (int)((packet[index + 3] >> 4) & 0xC);

                    int lengthInBytes;
                    // Starts from the bytes after the 12 fixed bytes at 8..19. lengthWords 8 gives
                    // 20.
                    lengthInBytes = ((header.lengthWords - 3) * 4);
                    lengthInBytes = lengthInBytes - extraLengthInBytes - 2;
                    // Takes off the extra bytes, then 2, then 14 with FastID or 2 without. For
                    // lengthWords 8, extra 0 and no FastID: 20 - 2 - 2 = 16 bytes of PC plus EPC.
                    if (inventoryPacket.fastIdDataExist)
                        lengthInBytes -= 14;
                    else
                        lengthInBytes -= 2;
                    inventoryPacket.pcEpcLengthInBytes = lengthInBytes;

                    // PC is two bytes at 20..21 and is counted inside pcEpcLengthInBytes.
                    int offset = 20;
                    inventoryPacket.pc = HexUtil.toHexString(packet, offset, 2);
                    offset += 2;

                    // The EPC length leaves out the two PC bytes. In the 16-byte example it covers
                    // 22..35, which puts the CRC at 36..37.
                    inventoryPacket.epcData = HexUtil.toHexString(packet, offset, lengthInBytes - 2);
                    offset += lengthInBytes - 2;

                    inventoryPacket.crc16 = HexUtil.toHexString(packet, offset, 2);
                    offset += 2;

                    String tidData = null;
                    if (inventoryPacket.fastIdDataExist) {
                        // TID length is the data bytes left after extra, PC plus EPC, and 4 more.
                        // With lengthWords 11, extra 0 and FastID: 32 - 2 - 14 = 16 for PC plus
                        // EPC, so TID is 32 - 0 - 16 - 4 = 12 bytes at 38..49 of a 52-byte packet.
                        tidData = HexUtil.toHexString(packet, offset, (header.lengthWords - 3) * 4 - extraLengthInBytes - lengthInBytes - 4);
                    }
                    inventoryPacket.tidData = tidData;
                }
                else {
                    String errorMessage = "Invalid host packet common header!";

                    if (header != null) {
                        if (header.type != PacketTypes.INVENTORY_18K6C) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_18K6C_INVENTORY! . " + header.type;
                        }
                        else {
                            int dataWords = (packet.length - 8) >> 2;
                            errorMessage = "Invalid 18K6C inventory packet length" + "(should be " + header.lengthWords + ")! . " + dataWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return inventoryPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " crcValid: " + crcValid + " anaCtrlFormat: " + anaCtrlFormat
                    + " fastIdDataExist: " + fastIdDataExist + " phaseDataExist: " + phaseDataExist
                    + " extendedAntennaInfoExist: " + extendedAntennaInfoExist
                    + " nbRssiInDb: " + nbRssiInDb + " dB" + " wbRssiOtherInDb: " + wbRssiOtherInDb + " dB"
                    + " anaCtrl: " + String.format(Locale.US, "0x%04X", anaCtrl)
                    + " rssiInDbm: " + rssiInDbm + " dBm"
                    + " phaseInDegree: " + phaseInDegree + " \u00b0"
                    + " channelIndex: " + channelIndex + " antennaPhysical: " + antennaPhysical
                    + " pcEpcLengthInBytes: " + pcEpcLengthInBytes + " byte(s)"
                    + " pc: " + pc + " epcData: " + epcData + " crc16: " + crc16 + " tidData: " + tidData;
        }

        @Override
        public int getLength() {
            // Total size from the header; lengthWords 8 gives 40.
            return (this.lengthWords + 2) * 4;
        }
    }

    /**
     * Header-only packet. It needs type ANTENNA_END and 0 words, and it inherits getLength of 8.
     */
    public static class AntennaEndPacket extends PacketHeader {
        public AntennaEndPacket(PacketHeader header) {
            super(header);
        }

        /**
         * A short array returns null silently. A wrong type or a non-zero word count is logged.
         */
        public static AntennaEndPacket parsePacket(byte[] packet) {
            AntennaEndPacket antennaEndPacket = null;

            if (packet != null && packet.length >= 8) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ANTENNA_END && header.lengthWords == 0) {
                    antennaEndPacket = new AntennaEndPacket(header);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ANTENNA_END) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ANTENNA_END! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid antenna end packet length(should be 0)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return antennaEndPacket;
        }
    }

    /**
     * Header-only packet. It needs type ANTENNA_CYCLE_END and 0 words.
     */
    public static class AntennaCycleEndPacket extends PacketHeader {
        public AntennaCycleEndPacket(PacketHeader header) {
            super(header);
        }

        /**
         * Same checks as the other header-only parsers, with this type.
         */
        public static AntennaCycleEndPacket parsePacket(byte[] packet) {
            AntennaCycleEndPacket antennaCycleEndPacket = null;

            if (packet != null && packet.length >= 8) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ANTENNA_CYCLE_END && header.lengthWords == 0) {
                    antennaCycleEndPacket = new AntennaCycleEndPacket(header);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ANTENNA_CYCLE_END) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ANTENNA_CYCLE_END! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid antenna cycle end packet length(should be 0)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return antennaCycleEndPacket;
        }
    }

    /**
     * Header plus one 32-bit millisecond counter. It needs type INVENTORY_CYCLE_END and exactly 1
     * word.
     */
    public static class InventoryCycleEndPacket extends PacketHeader {
        public int msCtr;

        public InventoryCycleEndPacket(PacketHeader header, int msCtr) {
            super(header);

            this.msCtr = msCtr;
        }

        /**
         * Arrays under 12 bytes return null without logging.
         */
        public static InventoryCycleEndPacket parsePacket(byte[] packet) {
            InventoryCycleEndPacket cycleEndPacket = null;

            if (packet != null && packet.length >= 12) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.INVENTORY_CYCLE_END && header.lengthWords == 1) {
                    // Counter from bytes 8..11, little-endian.
                    int msCounter = packet[11] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[10] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[9] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[8] & 0xFF);

                    cycleEndPacket = new InventoryCycleEndPacket(header, msCounter);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.INVENTORY_CYCLE_END) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_INVENTORY_CYCLE_END! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid inventory cycle end packet length(should be 1)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return cycleEndPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " msCtr: " + msCtr + " ms";
        }

        @Override
        public int getLength() {
            return 12;
        }
    }

    /**
     * Six 32-bit counters at bytes 8..31, 32 bytes in total.
     */
    public static class InventoryCycleEndDiagsPacket extends PacketHeader {
        public int numberOfQueriesIssued;
        public int numberOfReceivedRn16;
        public int numberOfTimeoutWhileReceivingRn16;
        public int numberOfTimeoutWhileReceivingEpc;
        public int numberOfReceivedEpc;
        public int numberOfEpcCrcFailure;

        public InventoryCycleEndDiagsPacket(PacketHeader header, int numberOfQueriesIssued
                , int numberOfReceivedRn16, int numberOfTimeoutWhileReceivingRn16
                , int numberOfTimeoutWhileReceivingEpc, int numberOfReceivedEpc, int numberOfEpcCrcFailure) {
            super(header);

            this.numberOfQueriesIssued = numberOfQueriesIssued;
            this.numberOfReceivedRn16 = numberOfReceivedRn16;
            this.numberOfTimeoutWhileReceivingRn16 = numberOfTimeoutWhileReceivingRn16;
            this.numberOfTimeoutWhileReceivingEpc = numberOfTimeoutWhileReceivingEpc;
            this.numberOfReceivedEpc = numberOfReceivedEpc;
            this.numberOfEpcCrcFailure = numberOfEpcCrcFailure;
        }

        /**
         * Accepts only type INVENTORY_CYCLE_END_DIAGS with exactly 6 words: (6 + 2) * 4 = 32,
         * which is also the minimum array size checked first.
         */
        public static InventoryCycleEndDiagsPacket parsePacket(byte[] packet) {
            InventoryCycleEndDiagsPacket cycleEndDiagsPacket = null;

            if (packet != null && packet.length >= 32) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.INVENTORY_CYCLE_END_DIAGS && header.lengthWords == 6) {
                    // Each counter is read little-endian from offset, and offset then moves 4
                    // bytes. The fields come in order at 8, 12, 16, 20, 24 and 28.
                    int offset = 8;

                    int numberOfQueriesIssued = packet[offset + 3] & 0xFF;
                    numberOfQueriesIssued =  (numberOfQueriesIssued << 8) + (packet[offset + 2] & 0xFF);
                    numberOfQueriesIssued =  (numberOfQueriesIssued << 8) + (packet[offset + 1] & 0xFF);
                    numberOfQueriesIssued =  (numberOfQueriesIssued << 8) + (packet[offset + 0] & 0xFF);
                    // Integer.BYTES is 4, one 32-bit field.
                    offset += Integer.BYTES;

                    int numberOfReceivedRn16 = packet[offset + 3] & 0xFF;
                    numberOfReceivedRn16 = (numberOfReceivedRn16 << 8) + (packet[offset + 2] & 0xFF);
                    numberOfReceivedRn16 = (numberOfReceivedRn16 << 8) + (packet[offset + 1] & 0xFF);
                    numberOfReceivedRn16 = (numberOfReceivedRn16 << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfTimeoutWhileReceivingRn16 = packet[offset + 3] & 0xFF;
                    numberOfTimeoutWhileReceivingRn16 = (numberOfTimeoutWhileReceivingRn16 << 8) + (packet[offset + 2] & 0xFF);
                    numberOfTimeoutWhileReceivingRn16 = (numberOfTimeoutWhileReceivingRn16 << 8) + (packet[offset + 1] & 0xFF);
                    numberOfTimeoutWhileReceivingRn16 = (numberOfTimeoutWhileReceivingRn16 << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfTimeoutWhileReceivingEpc = packet[offset + 3] & 0xFF;
                    numberOfTimeoutWhileReceivingEpc = (numberOfTimeoutWhileReceivingEpc << 8) + (packet[offset + 2] & 0xFF);
                    numberOfTimeoutWhileReceivingEpc = (numberOfTimeoutWhileReceivingEpc << 8) + (packet[offset + 1] & 0xFF);
                    numberOfTimeoutWhileReceivingEpc = (numberOfTimeoutWhileReceivingEpc << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfReceivedEpc = packet[offset + 3] & 0xFF;
                    numberOfReceivedEpc = (numberOfReceivedEpc << 8) + (packet[offset + 2] & 0xFF);
                    numberOfReceivedEpc = (numberOfReceivedEpc << 8) + (packet[offset + 1] & 0xFF);
                    numberOfReceivedEpc = (numberOfReceivedEpc << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfEpcCrcFailure = packet[offset + 3] & 0xFF;
                    numberOfEpcCrcFailure =  (numberOfEpcCrcFailure << 8) + (packet[offset + 2] & 0xFF);
                    numberOfEpcCrcFailure =  (numberOfEpcCrcFailure << 8) + (packet[offset + 1] & 0xFF);
                    numberOfEpcCrcFailure =  (numberOfEpcCrcFailure << 8) + (packet[offset + 0] & 0xFF);

                    cycleEndDiagsPacket = new InventoryCycleEndDiagsPacket(header, numberOfQueriesIssued
                            , numberOfReceivedRn16, numberOfTimeoutWhileReceivingRn16, numberOfTimeoutWhileReceivingEpc
                            , numberOfReceivedEpc, numberOfEpcCrcFailure);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.INVENTORY_CYCLE_END_DIAGS) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_INVENTORY_CYCLE_END_DIAGS! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid inventory cycle end diags packet length(should be 6)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return cycleEndDiagsPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " numberOfQueriesIssued: " + numberOfQueriesIssued
                    + " numberOfReceivedRn16: " + numberOfReceivedRn16
                    + " numberOfTimeoutWhileReceivingRn16: " + numberOfTimeoutWhileReceivingRn16
                    + " numberOfTimeoutWhileReceivingEpc: " + numberOfTimeoutWhileReceivingEpc
                    + " numberOfReceivedEpc: " + numberOfReceivedEpc + " numberOfEpcCrcFailure: " + numberOfEpcCrcFailure;
        }

        @Override
        public int getLength() {
            return 32;
        }
    }

    /**
     * Header, a 32-bit counter, and one 32-bit word packed with four bit fields, 16 bytes in
     * total.
     */
    public static class Inventory18k6cRoundBeginDiagsPacket extends PacketHeader {
        public int msCtr;
        public int currentQ;
        public int currentSlotCounter;
        public boolean inventoriedFlag;
        public int currentRetryCounter;

        public Inventory18k6cRoundBeginDiagsPacket(PacketHeader header, int msCtr, int currentQ
                , int currentSlotCounter, boolean inventoriedFlag, int currentRetryCounter) {
            super(header);

            this.msCtr = msCtr;
            this.currentQ = currentQ;
            this.currentSlotCounter = currentSlotCounter;
            this.inventoriedFlag = inventoriedFlag;
            this.currentRetryCounter = currentRetryCounter;
        }

        /**
         * Accepts only type INVENTORY_ROUND_BEGIN_DIAGS_18K6C with exactly 2 words.
         */
        public static Inventory18k6cRoundBeginDiagsPacket parsePacket(byte[] packet) {
            Inventory18k6cRoundBeginDiagsPacket roundBeginDiagsPacket = null;

            if (packet != null && packet.length >= 16) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.INVENTORY_ROUND_BEGIN_DIAGS_18K6C && header.lengthWords == 2) {
                    int offset = 8;

                    int msCounter = packet[offset + 3] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[offset + 2] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[offset + 1] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    // currentQ is the low nibble of byte 12. For bytes 35 12 00 04 at 12..15, Q is
                    // 5.
                    int currentQ = packet[offset + 0] & 0x0F;
                    // A 17-bit counter: the high nibble of byte 12 gives bits 0-3, byte 13 gives
                    // bits 4-11, and the low 5 bits of byte 14 give bits 12-16. For 35 12 00 04
                    // that is 0x123 = 291.
                    int currentSlotCounter = ((packet[offset + 2] & 0x1F) << 12) + ((packet[offset + 1] & 0xFF) << 4) + ((packet[offset + 0] & 0xF0) >> 4);
                    // Bit 5 of byte 14. It is false in the example.
                    boolean inventoriedFlag = ((packet[offset + 2] & 0x20) != 0) ? true : false;
                    // An 8-bit counter: bits 6-7 of byte 14 give its low 2 bits, and the low 6
                    // bits of byte 15 give the rest. For 35 12 00 04 that is 4 << 2 = 16.
                    int currentRetryCounter = ((packet[offset + 3] & 0x3F) << 2) + ((packet[offset + 2] & 0xC0) >> 6);

                    roundBeginDiagsPacket = new Inventory18k6cRoundBeginDiagsPacket(header, msCounter, currentQ
                            , currentSlotCounter, inventoriedFlag, currentRetryCounter);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.INVENTORY_ROUND_BEGIN_DIAGS_18K6C) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN_DIAGS! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid 18K6C inventory round begin diags packet length(should be 2)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return roundBeginDiagsPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " msCtr: " + msCtr + " ms"
                    + " currentQ: " + currentQ + " currentSlotCounter: " + currentSlotCounter
                    + " inventoriedFlag: " + inventoriedFlag + " currentRetryCounter: " + currentRetryCounter;
        }

        @Override
        public int getLength() {
            return 16;
        }
    }

    /**
     * Header, a 32-bit counter, then six 32-bit diagnostic counters, 36 bytes in total.
     */
    public static class Inventory18k6cRoundEndDiagsPacket extends PacketHeader {
        public int msCtr;
        public int numberOfQueriesIssued;
        public int numberOfReceivedRn16;
        public int numberOfTimeoutWhileReceivingRn16;
        public int numberOfTimeoutWhileReceivingEpc;
        public int numberOfReceivedEpc;
        public int numberOfEpcCrcFailure;

        public Inventory18k6cRoundEndDiagsPacket(PacketHeader header, int msCtr, int numberOfQueriesIssued
                , int numberOfReceivedRn16, int numberOfTimeoutWhileReceivingRn16, int numberOfTimeoutWhileReceivingEpc
                , int numberOfReceivedEpc, int numberOfEpcCrcFailure) {
            super(header);

            this.msCtr = msCtr;
            this.numberOfQueriesIssued = numberOfQueriesIssued;
            this.numberOfReceivedRn16 = numberOfReceivedRn16;
            this.numberOfTimeoutWhileReceivingRn16 = numberOfTimeoutWhileReceivingRn16;
            this.numberOfTimeoutWhileReceivingEpc = numberOfTimeoutWhileReceivingEpc;
            this.numberOfReceivedEpc = numberOfReceivedEpc;
            this.numberOfEpcCrcFailure = numberOfEpcCrcFailure;
        }

        /**
         * Accepts only type INVENTORY_ROUND_END_DIAGS_18K6C with exactly 7 words: (7 + 2) * 4 = 36
         * bytes.
         */
        public static Inventory18k6cRoundEndDiagsPacket parsePacket(byte[] packet) {
            Inventory18k6cRoundEndDiagsPacket roundEndDiagsPacket = null;

            if (packet != null && packet.length >= 36) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.INVENTORY_ROUND_END_DIAGS_18K6C && header.lengthWords == 7) {
                    // The counter comes first at 8..11. The six counts follow at 12, 16, 20, 24,
                    // 28 and 32, in the same order as InventoryCycleEndDiagsPacket.
                    int offset = 8;

                    int msCounter = packet[offset + 3] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[offset + 2] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[offset + 1] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfQueriesIssued = packet[offset + 3] & 0xFF;
                    numberOfQueriesIssued = (numberOfQueriesIssued << 8) + (packet[offset + 2] & 0xFF);
                    numberOfQueriesIssued = (numberOfQueriesIssued << 8) + (packet[offset + 1] & 0xFF);
                    numberOfQueriesIssued = (numberOfQueriesIssued << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfReceivedRn16 = packet[offset + 3] & 0xFF;
                    numberOfReceivedRn16 = (numberOfReceivedRn16 << 8) + (packet[offset + 2] & 0xFF);
                    numberOfReceivedRn16 = (numberOfReceivedRn16 << 8) + (packet[offset + 1] & 0xFF);
                    numberOfReceivedRn16 = (numberOfReceivedRn16 << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfTimeoutWhileReceivingRn16 = packet[offset + 3] & 0xFF;
                    numberOfTimeoutWhileReceivingRn16 = (numberOfTimeoutWhileReceivingRn16 << 8) + (packet[offset + 2] & 0xFF);
                    numberOfTimeoutWhileReceivingRn16 = (numberOfTimeoutWhileReceivingRn16 << 8) + (packet[offset + 1] & 0xFF);
                    numberOfTimeoutWhileReceivingRn16 = (numberOfTimeoutWhileReceivingRn16 << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfTimeoutWhileReceivingEpc = packet[offset + 3] & 0xFF;
                    numberOfTimeoutWhileReceivingEpc = (numberOfTimeoutWhileReceivingEpc << 8) + (packet[offset + 2] & 0xFF);
                    numberOfTimeoutWhileReceivingEpc = (numberOfTimeoutWhileReceivingEpc << 8) + (packet[offset + 1] & 0xFF);
                    numberOfTimeoutWhileReceivingEpc = (numberOfTimeoutWhileReceivingEpc << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfReceivedEpc = packet[offset + 3] & 0xFF;
                    numberOfReceivedEpc = (numberOfReceivedEpc << 8) + (packet[offset + 2] & 0xFF);
                    numberOfReceivedEpc = (numberOfReceivedEpc << 8) + (packet[offset + 1] & 0xFF);
                    numberOfReceivedEpc = (numberOfReceivedEpc << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfEpcCrcFailure = packet[offset + 3] & 0xFF;
                    numberOfEpcCrcFailure = (numberOfEpcCrcFailure << 8) + (packet[offset + 2] & 0xFF);
                    numberOfEpcCrcFailure = (numberOfEpcCrcFailure << 8) + (packet[offset + 1] & 0xFF);
                    numberOfEpcCrcFailure = (numberOfEpcCrcFailure << 8) + (packet[offset + 0] & 0xFF);

                    roundEndDiagsPacket = new Inventory18k6cRoundEndDiagsPacket(header, msCounter
                            , numberOfQueriesIssued, numberOfReceivedRn16, numberOfTimeoutWhileReceivingRn16
                            , numberOfTimeoutWhileReceivingEpc, numberOfReceivedEpc, numberOfEpcCrcFailure);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.INVENTORY_ROUND_END_DIAGS_18K6C) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_END_DIAGS! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid 18K6C inventory round end diags packet length(should be 7)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return roundEndDiagsPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " msCtr: " + msCtr + " ms"
                    + " numberOfQueriesIssued: " + numberOfQueriesIssued + " numberOfReceivedRn16: " + numberOfReceivedRn16
                    + " numberOfTimeoutWhileReceivingRn16: " + numberOfTimeoutWhileReceivingRn16
                    + " numberOfTimeoutWhileReceivingEpc: " + numberOfTimeoutWhileReceivingEpc
                    + " numberOfReceivedEpc: " + numberOfReceivedEpc + " numberOfEpcCrcFailure: " + numberOfEpcCrcFailure;
        }

        @Override
        public int getLength() {
            return 36;
        }
    }

    /**
     * Header plus one 32-bit word that the constructor splits into three smaller fields.
     */
    public static class Inventory18k6cDiagsPacket extends PacketHeader {
        public int protocolParameters;
        public int qValue;
        public int cValue;
        public int tari;

        public Inventory18k6cDiagsPacket(PacketHeader header, int protocolParameters) {
            super(header);

            // The raw word is kept too. q is bits 0-3, c is bits 4-6, and tari is bits 8-14. A
            // word of 0x1923 gives q 3, c 2 and tari 0x19 = 25. Bits 7 and 15 and up are not
            // decoded.
            this.protocolParameters = protocolParameters;
            this.qValue = protocolParameters & 0x0F;
            this.cValue = (protocolParameters & 0x70) >> 4;
            this.tari = (protocolParameters & 0x7F00) >> 8;
        }

        /**
         * Accepts only type INVENTORY_DIAGS_18K6C with exactly 1 word.
         */
        public static Inventory18k6cDiagsPacket parsePacket(byte[] packet) {
            Inventory18k6cDiagsPacket diagsPacket = null;

            if (packet != null && packet.length >= 12) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.INVENTORY_DIAGS_18K6C && header.lengthWords == 1) {
                    int offset = 8;

                    int protocolParameters = packet[offset + 3] & 0xFF;
                    protocolParameters = (protocolParameters << 8) + (packet[offset + 2] & 0xFF);
                    protocolParameters = (protocolParameters << 8) + (packet[offset + 1] & 0xFF);
                    protocolParameters = (protocolParameters << 8) + (packet[offset + 0] & 0xFF);

                    diagsPacket = new Inventory18k6cDiagsPacket(header, protocolParameters);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.INVENTORY_DIAGS_18K6C) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_18K6C_INVENTORY_DIAGS! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid 18K6C inventory diags packet length(should be 1)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return diagsPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " protocolParameters: " + protocolParameters
                    + " q: " + qValue + " c: " + cValue + " tari: " + tari;
        }

        @Override
        public int getLength() {
            return 12;
        }
    }

    /**
     * Header, two 32-bit values, a 16-bit channel and a one-byte flag, 20 bytes in total; byte 19
     * is not read.
     */
    public static class CarrierInfoPacket extends PacketHeader {
        public int msCtr;
        public int pllDivMult;
        public int channel;
        public boolean cwEnabled;

        public CarrierInfoPacket(PacketHeader header, int msCtr, int pllDivMult, int channel, boolean cwEnabled) {
            super(header);

            this.msCtr = msCtr;
            this.pllDivMult = pllDivMult;
            this.channel = channel;
            this.cwEnabled = cwEnabled;
        }

        /**
         * Accepts only type CARRIER_INFO with exactly 3 words.
         */
        public static CarrierInfoPacket parsePacket(byte[] packet) {
            CarrierInfoPacket infoPacket = null;

            if (packet != null && packet.length >= 20) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.CARRIER_INFO && header.lengthWords == 3) {
                    int msCounter = packet[11] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[10] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[9] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[8] & 0xFF);

                    // Bytes 12..15, little-endian. describe prints the value as eight hex digits.
                    int pllDivMult = packet[15] & 0xFF;
                    pllDivMult = (pllDivMult << 8) + (packet[14] & 0xFF);
                    pllDivMult = (pllDivMult << 8) + (packet[13] & 0xFF);
                    pllDivMult = (pllDivMult << 8) + (packet[12] & 0xFF);

                    // Channel from bytes 16..17, little-endian.
                    int channel = packet[17] & 0xFF;
                    channel = (channel << 8) + (packet[16] & 0xFF);

                    // Any non-zero byte 18 counts as enabled.
                    boolean cwEnabled = (packet[18] != 0);

                    infoPacket = new CarrierInfoPacket(header, msCounter, pllDivMult, channel, cwEnabled);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.CARRIER_INFO) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_CARRIER_INFO! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid carrier info packet length(should be 3)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return infoPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " msCtr: " + msCtr + " ms"
                    + " pllDivMult: " + String.format(Locale.US, "0x%08X", pllDivMult)
                    + " channel: " + channel + " cwEnabled: " + cwEnabled;
        }

        @Override
        public int getLength() {
            return 20;
        }
    }


    // ----------------------------
    //   Non Critical Fault
    // ----------------------------
    public static class NonCriticalFaultPacket extends PacketHeader {
        /**
         * Raw hex text of all bytes after the header, or null when the word count is 0.
         */
        public String data;

        public NonCriticalFaultPacket(PacketHeader header, String data) {
            super(header);

            this.data = data;
        }

        /**
         * Accepts type NONCRITICAL_FAULT with any word count, provided the array holds
         * (lengthWords + 2) * 4 bytes.
         */
        public static NonCriticalFaultPacket parsePacket(byte[] packet) {
            NonCriticalFaultPacket faultPacket = null;

            if (packet != null && packet.length >= 8) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.NONCRITICAL_FAULT && packet.length >= (header.lengthWords + 2) * 4) {
                    String data = null;
                    if (header.lengthWords > 0) {
                        // Converts exactly lengthWords * 4 bytes starting at byte 8. Bytes beyond
                        // the counted length are ignored.
                        data = HexUtil.toHexString(packet, 8, header.lengthWords * 4);
                    }

                    faultPacket = new NonCriticalFaultPacket(header, data);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.NONCRITICAL_FAULT) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_NONCRITICAL_FAULT! . " + header.type;
                        }
                        else {
                            int dataWords = (packet.length - 8) >> 2;
                            errorMessage = "Invalid non critical fault packet length" + "(should be " + header.lengthWords + ")! . " + dataWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return faultPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " data: " + data;
        }

        @Override
        public int getLength() {
            // Size from the header; lengthWords 3 gives 20.
            return (this.lengthWords + 2) * 4;
        }
    }

    // ----------------------------
    //   Debug
    // ----------------------------
    public static class DebugPacket extends PacketHeader {
        /**
         * Holds two counters under different names: msCtr is a 32-bit value at 8..11, and
         * msCounter is a 16-bit value at 12..13. id is 16 bits at 14..15, and debugData is the
         * rest as hex.
         */
        public int msCtr;
        public int msCounter;
        public int id;
        public String debugData;

        public DebugPacket(PacketHeader header, int msCtr, int msCounter, int id, String debugData) {
            super(header);

            this.msCtr = msCtr;
            this.msCounter = msCounter;
            this.id = id;
            this.debugData = debugData;
        }

        /**
         * Accepts type DEBUG with any word count, provided the array holds (lengthWords + 2) * 4
         * bytes.
         */
        public static DebugPacket parsePacket(byte[] packet) {
            DebugPacket debugPacket = null;

            if (packet != null && packet.length >= 8) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.DEBUG && packet.length >= (header.lengthWords + 2) * 4) {
                    int offset = 8;

                    int msCtr = packet[offset + 3] & 0xFF;
                    msCtr = (msCtr << 8) + (packet[offset + 2] & 0xFF);
                    msCtr = (msCtr << 8) + (packet[offset + 1] & 0xFF);
                    msCtr = (msCtr << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    // After the 4-byte counter, two 16-bit little-endian fields follow, each
                    // moving offset by Short.BYTES (2).
                    int msCounter = (packet[offset + 1] & 0xFF) << 8;
                    msCounter += (packet[offset] & 0xFF);
                    offset += Short.BYTES;

                    int id = (packet[offset + 1] & 0xFF) << 8;
                    id += (packet[offset] & 0xFF);
                    offset += Short.BYTES;

                    String debugData = null;
                    // Counts the data bytes after the 8 bytes of fixed fields. lengthWords 4 gives
                    // 8 bytes at 16..23. Two words or fewer leaves debugData null.
                    int dataLength = header.lengthWords * 4 - 8;
                    if (dataLength > 0) {
                        debugData = HexUtil.toHexString(packet, offset, dataLength);
                    }

                    debugPacket = new DebugPacket(header, msCtr, msCounter, id, debugData);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.DEBUG) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_DEBUG! . " + header.type;
                        }
                        else {
                            int dataWords = (packet.length - 8) >> 2;
                            errorMessage = "Invalid debug packet length" + "(should be " + header.lengthWords + ")! . " + dataWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return debugPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " msCtr: " + msCtr + " ms"
                    + " counter: " + msCounter + " id: " + String.format(Locale.US, "0x%04X", id)
                    + " debugData: " + debugData;
        }

        @Override
        public int getLength() {
            // Size from the header; lengthWords 4 gives 24.
            return (lengthWords + 2) * 4;
        }
    }


    // ----------------------------
    //   Engineering
    // ----------------------------
    public static class GpioReadPacket extends PacketHeader {
        /**
         * 32-bit GPIO word read from bytes 8..11. describe prints it as eight hex digits.
         */
        public int gpioValues;
        public GpioReadPacket(PacketHeader header, int gpioValues) {
            super(header);

            this.gpioValues = gpioValues;
        }

        /**
         * Accepts only type GPIO_READ with exactly 1 word, 12 bytes in total.
         */
        static public GpioReadPacket parsePacket(byte[] packet) {
            GpioReadPacket gpioReadPacket = null;

            if (packet != null && packet.length >= 12) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.GPIO_READ && header.lengthWords == 1) {
                    int offset = 8;

                    int gpioValues = packet[offset + 3] & 0xFF;
                    gpioValues = (gpioValues << 8) + (packet[offset + 2] & 0xFF);
                    gpioValues = (gpioValues << 8) + (packet[offset + 1] & 0xFF);
                    gpioValues = (gpioValues << 8) + (packet[offset] & 0xFF);

                    gpioReadPacket = new GpioReadPacket(header, gpioValues);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.GPIO_READ) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_GPIO_READ! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid GPIO read packet length(should be 1)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);

                }
            }

            return gpioReadPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " gpioValues: " + String.format(Locale.US, "0x%08X", gpioValues);
        }

        @Override
        public int getLength() {
            return 12;
        }
    }

    /**
     * Two 16-bit little-endian fields, address at 8..9 and data at 10..11, filling one word.
     */
    public static class MacBypassReadPacket extends PacketHeader {
        public int address;
        public int data;

        public MacBypassReadPacket(PacketHeader header, int address, int data) {
            super(header);

            this.address = address;
            this.data = data;
        }

        /**
         * Accepts only type MBP_READ_REG with exactly 1 word.
         */
        static public MacBypassReadPacket parsePacket(byte[] packet) {
            MacBypassReadPacket bypassReadPacket = null;

            if (packet != null && packet.length >= 12) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.MBP_READ_REG && header.lengthWords == 1) {
                    int offset = 8;

                    int address = (packet[offset + 1] & 0xFF) << 8;
                    address += (packet[offset] & 0xFF);
                    offset += Short.BYTES;

                    int data = (packet[offset + 1] & 0xFF) << 8;
                    data += (packet[offset] & 0xFF);

                    bypassReadPacket = new MacBypassReadPacket(header, address, data);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.MBP_READ_REG) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_MBP_READ_REG! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid MAC bypass read packet length(should be 1)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return bypassReadPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " address: " + String.format(Locale.US, "0x%04X", address)
                    + " data: " + String.format(Locale.US, "0x%04X", data);
        }

        @Override
        public int getLength() {
            return 12;
        }
    }

    /**
     * Two 32-bit little-endian fields, address at 8..11 and data at 12..15.
     */
    public static class OemConfigReadPacket extends PacketHeader {
        public int address;
        public int data;

        public OemConfigReadPacket(PacketHeader header, int address, int data) {
            super(header);

            this.address = address;
            this.data = data;
        }

        /**
         * Accepts only type OEMCFG_READ with exactly 2 words, 16 bytes in total.
         */
        static public OemConfigReadPacket parsePacket(byte[] packet) {
            OemConfigReadPacket configReadPacket = null;

            if (packet != null && packet.length >= 16) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.OEMCFG_READ && header.lengthWords == 2) {
                    int offset = 8;

                    int address = packet[offset + 3] & 0xFF;
                    address = (address << 8) + (packet[offset + 2] & 0xFF);
                    address = (address << 8) + (packet[offset + 1] & 0xFF);
                    address = (address << 8) + (packet[offset] & 0xFF);
                    offset += Integer.BYTES;

                    int data = packet[offset + 3] & 0xFF;
                    data = (data << 8) + (packet[offset + 2] & 0xFF);
                    data = (data << 8) + (packet[offset + 1] & 0xFF);
                    data = (data << 8) + (packet[offset] & 0xFF);

                    configReadPacket = new OemConfigReadPacket(header, address, data);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.OEMCFG_READ) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_OEMCFG_READ! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid OEM config read packet length(should be 2)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return configReadPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " address: " + String.format(Locale.US, "0x%08X", address)
                    + " data: " + String.format(Locale.US, "0x%08X", data);
        }

        @Override
        public int getLength() {
            return 16;
        }
    }

    /**
     * Three 16-bit little-endian fields at 8, 10 and 12. Bytes 14..15 of the two-word body are not
     * read.
     */
    public static class LprofReadRegPacket extends PacketHeader {
        public int profileId;
        public int address;
        public int data;

        public LprofReadRegPacket(PacketHeader header, int profileId, int address, int data) {
            super(header);

            this.profileId = profileId;
            this.address = address;
            this.data = data;
        }

        /**
         * Accepts only type LPROF_READ_REG with exactly 2 words.
         */
        static public LprofReadRegPacket parsePacket(byte[] packet) {
            LprofReadRegPacket readRegPacket = null;

            if (packet != null && packet.length >= 16) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.LPROF_READ_REG && header.lengthWords == 2) {
                    int offset = 8;

                    int profileId = (packet[offset + 1] & 0xFF) << 8;
                    profileId += (packet[offset] & 0xFF);
                    offset += Short.BYTES;

                    int address = (packet[offset + 1] & 0xFF) << 8;
                    address += (packet[offset] & 0xFF);
                    offset += Short.BYTES;

                    int data = (packet[offset + 1] & 0xFF) << 8;
                    data += (packet[offset] & 0xFF);

                    readRegPacket = new LprofReadRegPacket(header, profileId, address, data);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.LPROF_READ_REG) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_LPROF_READ_REG! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid MAC bypass read packet length(should be 2)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return readRegPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " profileId: " + profileId
                    + " address: " + String.format(Locale.US, "0x%04X", address)
                    + " data: " + String.format(Locale.US, "0x%04X", data);
        }

        @Override
        public int getLength() {
            return 16;
        }
    }

    /**
     * A 32-bit maximum length at 8..11 and a 16-bit version at 12..13. Bytes 14..15 are not read.
     */
    public static class NvMemUpdateConfigPacket extends PacketHeader {
        public int maximumPacketLengthInDoubleWords;
        public int nvPacketVersion;

        public NvMemUpdateConfigPacket(PacketHeader header, int maximumPacketLengthInDoubleWords, int nvPacketVersion) {
            super(header);

            this.maximumPacketLengthInDoubleWords = maximumPacketLengthInDoubleWords;
            this.nvPacketVersion = nvPacketVersion;
        }

        /**
         * Accepts only type NVMEMUPDCFG with exactly 2 words.
         */
        static public NvMemUpdateConfigPacket parsePacket(byte[] packet) {
            NvMemUpdateConfigPacket configPacket = null;

            if (packet != null && packet.length >= 16) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.NVMEMUPDCFG && header.lengthWords == 2) {
                    int offset = 8;

                    // The maximum is counted in 4-byte words, the same unit buildNvMemoryCommand
                    // writes into its word-count field.
                    int maximumPacketLengthInDoubleWords = packet[offset + 3] & 0xFF;
                    maximumPacketLengthInDoubleWords = (maximumPacketLengthInDoubleWords << 8) + (packet[offset + 2] & 0xFF);
                    maximumPacketLengthInDoubleWords = (maximumPacketLengthInDoubleWords << 8) + (packet[offset + 1] & 0xFF);
                    maximumPacketLengthInDoubleWords = (maximumPacketLengthInDoubleWords << 8) + (packet[offset + 0] & 0xFF);
                    offset += Integer.BYTES;

                    int nvPacketVersion = (packet[offset + 1] & 0xFF) << 8;
                    nvPacketVersion += (packet[offset] & 0xFF);

                    configPacket = new NvMemUpdateConfigPacket(header, maximumPacketLengthInDoubleWords, nvPacketVersion);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.NVMEMUPDCFG) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_NVMEMUPDCFG! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid NV memory update configuration packet length(should be 2)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return configPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " maximumPacketLengthInDoubleWords: " + maximumPacketLengthInDoubleWords
                    + " double word(s)"
                    + " nvPacketVersion: " + nvPacketVersion;
        }

        @Override
        public int getLength() {
            return 16;
        }
    }

    /**
     * Two 16-bit bit counts and a 64-byte buffer kept as hex text, in an 84-byte packet.
     */
    public static class BerTestResultPacket extends PacketHeader {
        public int numberOfReceiveBitRequested;
        public int numberOfReceiveBitReceived;
        public String rxBuffer;

        public BerTestResultPacket(PacketHeader header, int numberOfReceiveBitRequested, int numberOfReceiveBitReceived, String rxBuffer) {
            super(header);

            this.numberOfReceiveBitRequested = numberOfReceiveBitRequested;
            this.numberOfReceiveBitReceived = numberOfReceiveBitReceived;
            this.rxBuffer = rxBuffer;
        }

        /**
         * Accepts only type ENG_BERTESTRESULT with exactly 19 words: (19 + 2) * 4 = 84 bytes.
         */
        static public BerTestResultPacket parsePacket(byte[] packet) {
            BerTestResultPacket testResultPacket = null;

            if (packet != null && packet.length >= 84) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ENG_BERTESTRESULT && header.lengthWords == 19) {
                    int offset = 8;

                    // Requested count at 8..9 and received count at 10..11, both little-endian.
                    int numberOfReceiveBitRequested = (packet[offset + 1] & 0xFF) << 8;
                    numberOfReceiveBitRequested += (packet[offset] & 0xFF);
                    offset += Short.BYTES;

                    int numberOfReceiveBitReceived = (packet[offset + 1] & 0xFF) << 8;
                    numberOfReceiveBitReceived += (packet[offset] & 0xFF);
                    offset += Short.BYTES;

                    // Exactly 64 bytes starting at 12 cover 12..75. The last 8 bytes, 76..83, are
                    // not read.
                    String rxBuffer = HexUtil.toHexString(packet, offset, 64);

                    testResultPacket = new BerTestResultPacket(header, numberOfReceiveBitRequested, numberOfReceiveBitReceived, rxBuffer);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ENG_BERTESTRESULT) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ENG_BERTESTRESULT! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid test BER-PER result pakcet length(should be 19)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return testResultPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " numberOfReceiveBitRequested: " + numberOfReceiveBitRequested
                    + " numberOfReceiveBitReceived: " + numberOfReceiveBitReceived
                    + " rxBuffer: " + rxBuffer;
        }

        @Override
        public int getLength() {
            return 84;
        }
    }

    /**
     * Five 32-bit counters at bytes 8..27. The CRC failure count comes third, unlike in the
     * diagnostics packets.
     */
    public static class InventoryStatsPacket extends PacketHeader {
        public int numberOfQueriesIssued;
        public int numberOfTimeoutWhileReceivingRn16;
        public int numberOfEpcCrcFailure;
        public int numberOfTimeoutWhileReceivingEpc;
        public int numberOfReceivedEpc;

        public InventoryStatsPacket(PacketHeader header, int numberOfQueriesIssued, int numberOfTimeoutWhileReceivingRn16
                , int numberOfEpcCrcFailure, int numberOfTimeoutWhileReceivingEpc, int numberOfReceivedEpc) {
            super(header);

            this.numberOfQueriesIssued = numberOfQueriesIssued;
            this.numberOfTimeoutWhileReceivingRn16 = numberOfTimeoutWhileReceivingRn16;
            this.numberOfEpcCrcFailure = numberOfEpcCrcFailure;
            this.numberOfTimeoutWhileReceivingEpc = numberOfTimeoutWhileReceivingEpc;
            this.numberOfReceivedEpc = numberOfReceivedEpc;
        }

        /**
         * Accepts only type ENG_INVSTATS with exactly 5 words, 28 bytes in total.
         */
        static public InventoryStatsPacket parsePacket(byte[] packet) {
            InventoryStatsPacket statsPacket = null;

            if (packet != null && packet.length >= 28) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ENG_INVSTATS && header.lengthWords == 5) {
                    int offset = 8;

                    // Each count is little-endian at offset, and offset moves 4 bytes after each
                    // one.
                    int numberOfQueriesIssued = packet[offset + 3] & 0xFF;
                    numberOfQueriesIssued = (numberOfQueriesIssued << 8) + (packet[offset + 2] & 0xFF);
                    numberOfQueriesIssued = (numberOfQueriesIssued << 8) + (packet[offset + 1] & 0xFF);
                    numberOfQueriesIssued = (numberOfQueriesIssued << 8) + (packet[offset] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfTimeoutWhileReceivingRn16 = packet[offset + 3] & 0xFF;
                    numberOfTimeoutWhileReceivingRn16 = (numberOfTimeoutWhileReceivingRn16 << 8) + (packet[offset + 2] & 0xFF);
                    numberOfTimeoutWhileReceivingRn16 = (numberOfTimeoutWhileReceivingRn16 << 8) + (packet[offset + 1] & 0xFF);
                    numberOfTimeoutWhileReceivingRn16 = (numberOfTimeoutWhileReceivingRn16 << 8) + (packet[offset] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfEpcCrcFailure = packet[offset + 3] & 0xFF;
                    numberOfEpcCrcFailure = (numberOfEpcCrcFailure << 8) + (packet[offset + 2] & 0xFF);
                    numberOfEpcCrcFailure = (numberOfEpcCrcFailure << 8) + (packet[offset + 1] & 0xFF);
                    numberOfEpcCrcFailure = (numberOfEpcCrcFailure << 8) + (packet[offset] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfTimeoutWhileReceivingEpc = packet[offset + 3] & 0xFF;
                    numberOfTimeoutWhileReceivingEpc = (numberOfTimeoutWhileReceivingEpc << 8) + (packet[offset + 2] & 0xFF);
                    numberOfTimeoutWhileReceivingEpc = (numberOfTimeoutWhileReceivingEpc << 8) + (packet[offset + 1] & 0xFF);
                    numberOfTimeoutWhileReceivingEpc = (numberOfTimeoutWhileReceivingEpc << 8) + (packet[offset] & 0xFF);
                    offset += Integer.BYTES;

                    int numberOfReceivedEpc = packet[offset + 3] & 0xFF;
                    numberOfReceivedEpc = (numberOfReceivedEpc << 8) + (packet[offset + 2] & 0xFF);
                    numberOfReceivedEpc = (numberOfReceivedEpc << 8) + (packet[offset + 1] & 0xFF);
                    numberOfReceivedEpc = (numberOfReceivedEpc << 8) + (packet[offset] & 0xFF);

                    statsPacket = new InventoryStatsPacket(header, numberOfQueriesIssued, numberOfTimeoutWhileReceivingRn16
                            , numberOfEpcCrcFailure, numberOfTimeoutWhileReceivingEpc, numberOfReceivedEpc);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ENG_INVSTATS) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ENG_INVSTATS! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid test inventory statistics packet length(should be 5)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return statsPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " numberOfQueriesIssued: " + numberOfQueriesIssued
                    + " numberOfTimeoutWhileReceivingRn16: " + numberOfTimeoutWhileReceivingRn16
                    + " numberOfEpcCrcFailure: " + numberOfEpcCrcFailure
                    + " numberOfTimeoutWhileReceivingEpc: " + numberOfTimeoutWhileReceivingEpc
                    + " numberOfReceivedEpc: " + numberOfReceivedEpc;
        }

        @Override
        public int getLength() {
            return 28;
        }
    }

    /**
     * Two 32-bit words, one skipped word, then six 16-bit readings, 32 bytes in total.
     */
    public static class RssiPacket extends PacketHeader {
        public int commandFlags;
        public int msCtr;
        public int lnaLowValue;
        public int lnaHighValue;
        public int ifLnaPeakQValue;
        public int ifLnaPeakIValue;
        public int narrowBandRssi;
        public int wideBandRssi;

        public RssiPacket(PacketHeader header, int commandFlags, int msCtr, int lnaLowValue, int lnaHighValue,
                          int ifLnaPeakQValue, int ifLnaPeakIValue, int narrowBandRssi, int wideBandRssi) {
            super(header);

            this.commandFlags = commandFlags;
            this.msCtr = msCtr;
            this.lnaLowValue = lnaLowValue;
            this.lnaHighValue = lnaHighValue;
            this.ifLnaPeakQValue = ifLnaPeakQValue;
            this.ifLnaPeakIValue = ifLnaPeakIValue;
            this.narrowBandRssi = narrowBandRssi;
            this.wideBandRssi = wideBandRssi;
        }

        /**
         * Accepts only type ENG_RSSI with exactly 6 words.
         */
        static public RssiPacket parsePacket(byte[] packet) {
            RssiPacket rssiPacket = null;

            if (packet != null && packet.length >= 32) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ENG_RSSI && header.lengthWords == 6) {
                    int offset = 8;

                    // commandFlags is at 8..11 and msCtr at 12..15.
                    int commandFlags = packet[offset + 3] & 0xFF;
                    commandFlags = (commandFlags << 8) + (packet[offset + 2] & 0xFF);
                    commandFlags = (commandFlags << 8) + (packet[offset + 1] & 0xFF);
                    commandFlags = (commandFlags << 8) + (packet[offset] & 0xFF);
                    offset += Integer.BYTES;

                    int msCtr = packet[offset + 3] & 0xFF;
                    msCtr = (msCtr << 8) + (packet[offset + 2] & 0xFF);
                    msCtr = (msCtr << 8) + (packet[offset + 1] & 0xFF);
                    msCtr = (msCtr << 8) + (packet[offset] & 0xFF);
                    offset += Integer.BYTES;

                    // Bytes 16..19 are skipped
                    offset += Integer.BYTES;

                    // The six 16-bit little-endian readings start at 20 and end at 31. Each one is
                    // read unsigned, 0..65535.
                    int lnaLowValue = (packet[offset + 1] & 0xFF) << 8;
                    lnaLowValue += (packet[offset] & 0xFF);
                    offset += Short.BYTES;

                    int lnaHighValue = (packet[offset + 1] & 0xFF) << 8;
                    lnaHighValue += (packet[offset] & 0xFF);
                    offset += Short.BYTES;

                    int ifLnaPeakQValue = (packet[offset + 1] & 0xFF) << 8;
                    ifLnaPeakQValue += (packet[offset] & 0xFF);
                    offset += Short.BYTES;

                    int ifLnaPeakIValue = (packet[offset + 1] & 0xFF) << 8;
                    ifLnaPeakIValue += (packet[offset] & 0xFF);
                    offset += Short.BYTES;

                    int narrowBandRssi = (packet[offset + 1] & 0xFF) << 8;
                    narrowBandRssi += (packet[offset] & 0xFF);
                    offset += Short.BYTES;

                    int wideBandRssi = (packet[offset + 1] & 0xFF) << 8;
                    wideBandRssi += (packet[offset] & 0xFF);

                    rssiPacket = new RssiPacket(header, commandFlags, msCtr, lnaLowValue, lnaHighValue, ifLnaPeakQValue,
                            ifLnaPeakIValue, narrowBandRssi, wideBandRssi);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ENG_RSSI) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ENG_RSSI! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid test rssi packet length(should be 6)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return rssiPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " commandFlags: " + String.format(Locale.US, "0x%08X", commandFlags)
                    + " msCtr: " + msCtr + " ms"
                    + " lnaLowValue: " + lnaLowValue + " lnaHighValue: " + lnaHighValue
                    + " ifLnaPeakQValue: " + ifLnaPeakQValue + " ifLnaPeakIValue: " + ifLnaPeakIValue
                    + " narrowBandRssi: " + narrowBandRssi + " wideBandRssi: " + wideBandRssi;
        }

        @Override
        public int getLength() {
            return 32;
        }
    }

    /**
     * Raw hex text of the body for test pattern W1S, or null when the word count is 0.
     */
    public static class TestPatternW1sPacket extends PacketHeader {
        public String data;

        public TestPatternW1sPacket(PacketHeader header, String data) {
            super(header);

            this.data = data;
        }

        /**
         * Accepts type ENGTESTPAT_W1S with any word count, provided the array holds (lengthWords +
         * 2) * 4 bytes.
         */
        static public TestPatternW1sPacket parsePacket(byte[] packet) {
            TestPatternW1sPacket patternPacket = null;

            if (packet != null && packet.length >= 8) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ENGTESTPAT_W1S && packet.length >= (header.lengthWords + 2) * 4) {
                    String data = null;
                    if (header.lengthWords > 0) {
                        // Converts lengthWords * 4 bytes starting at 8; further bytes are ignored.
                        data = HexUtil.toHexString(packet, 8, header.lengthWords * 4);
                    }

                    patternPacket = new TestPatternW1sPacket(header, data);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ENGTESTPAT_W1S) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ENGTESTPAT_W1S! . " + header.type;
                        }
                        else {
                            int dataWords = (packet.length - 8) >> 2;
                            errorMessage = "Invalid test patterns w1s packet length" + "(should be " + header.lengthWords + ")! . " + dataWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return patternPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " data: " + data;
        }

        @Override
        public int getLength() {
            return (this.lengthWords + 2) * 4;
        }
    }

    /**
     * Same layout as the other test pattern packets, but for type ENGTESTPAT_ZZS.
     */
    public static class TestPattern00sPacket extends PacketHeader {
        public String data;

        public TestPattern00sPacket(PacketHeader header, String data) {
            super(header);

            this.data = data;
        }

        /**
         * Checks the type and that the array covers the counted length. A word count of 0 yields
         * null data.
         */
        static public TestPattern00sPacket parsePacket(byte[] packet) {
            TestPattern00sPacket patternPacket = null;

            if (packet != null && packet.length >= 8) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ENGTESTPAT_ZZS && packet.length >= (header.lengthWords + 2) * 4) {
                    String data = null;
                    if (header.lengthWords > 0) {
                        data = HexUtil.toHexString(packet, 8, header.lengthWords * 4);
                    }

                    patternPacket = new TestPattern00sPacket(header, data);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ENGTESTPAT_ZZS) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ENGTESTPAT_ZZS! . " + header.type;
                        }
                        else {
                            int dataWords = (packet.length - 8) >> 2;
                            errorMessage = "Invalid test patterns 00s packet length" + "(should be " + header.lengthWords + ")! . " + dataWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return patternPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " data: " + data;
        }

        @Override
        public int getLength() {
            return (this.lengthWords + 2) * 4;
        }
    }

    /**
     * Same layout as the other test pattern packets, but for type ENGTESTPAT_FFS.
     */
    public static class TestPatternFfsPacket extends PacketHeader {
        public String data;

        public TestPatternFfsPacket(PacketHeader header, String data) {
            super(header);

            this.data = data;
        }

        /**
         * Checks the type and that the array covers the counted length. A word count of 0 yields
         * null data.
         */
        static public TestPatternFfsPacket parsePacket(byte[] packet) {
            TestPatternFfsPacket patternPacket = null;

            if (packet != null && packet.length >= 8) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ENGTESTPAT_FFS && packet.length >= (header.lengthWords + 2) * 4) {
                    String data = null;
                    if (header.lengthWords > 0) {
                        data = HexUtil.toHexString(packet, 8, header.lengthWords * 4);
                    }

                    patternPacket = new TestPatternFfsPacket(header, data);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ENGTESTPAT_FFS) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ENGTESTPAT_FFS! . " + header.type;
                        }
                        else {
                            int dataWords = (packet.length - 8) >> 2;
                            errorMessage = "Invalid test patterns ffs packet length" + "(should be " + header.lengthWords + ")! . " + dataWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return patternPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " data: " + data;
        }

        @Override
        public int getLength() {
            return (this.lengthWords + 2) * 4;
        }
    }

    /**
     * Same layout as the other test pattern packets, but for type ENGTESTPAT_W0S.
     */
    public static class TestPatternW0sPacket extends PacketHeader {
        public String data;

        public TestPatternW0sPacket(PacketHeader header, String data) {
            super(header);

            this.data = data;
        }

        /**
         * Checks the type and that the array covers the counted length. A word count of 0 yields
         * null data.
         */
        static public TestPatternW0sPacket parsePacket(byte[] packet) {
            TestPatternW0sPacket patternPacket = null;

            if (packet != null && packet.length >= 8) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ENGTESTPAT_W0S && packet.length >= (header.lengthWords + 2) * 4) {
                    String data = null;
                    if (header.lengthWords > 0) {
                        data = HexUtil.toHexString(packet, 8, header.lengthWords * 4);
                    }

                    patternPacket = new TestPatternW0sPacket(header, data);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ENGTESTPAT_W0S) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ENGTESTPAT_W0S! . " + header.type;
                        }
                        else {
                            int dataWords = (packet.length - 8) >> 2;
                            errorMessage = "Invalid test patterns w0s packet length" + "(should be " + header.lengthWords + ")! . " + dataWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return patternPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " data: " + data;
        }

        @Override
        public int getLength() {
            return (this.lengthWords + 2) * 4;
        }
    }

    /**
     * Same layout as the other test pattern packets, but for type ENGTESTPAT_BND.
     */
    public static class TestPatternBndPacket extends PacketHeader {
        public String data;

        public TestPatternBndPacket(PacketHeader header, String data) {
            super(header);

            this.data = data;
        }

        /**
         * Checks the type and that the array covers the counted length. A word count of 0 yields
         * null data.
         */
        static public TestPatternBndPacket parsePacket(byte[] packet) {
            TestPatternBndPacket patternPacket = null;

            if (packet != null && packet.length >= 8) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ENGTESTPAT_BND && packet.length >= (header.lengthWords + 2) * 4) {
                    String data = null;
                    if (header.lengthWords > 0) {
                        data = HexUtil.toHexString(packet, 8, header.lengthWords * 4);
                    }

                    patternPacket = new TestPatternBndPacket(header, data);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ENGTESTPAT_BND) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ENGTESTPAT_BND! . " + header.type;
                        }
                        else {
                            int dataWords = (packet.length - 8) >> 2;
                            errorMessage = "Invalid test patterns bnd packet length" + "(should be " + header.lengthWords + ")! . " + dataWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return patternPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " data: " + data;
        }

        @Override
        public int getLength() {
            return (this.lengthWords + 2) * 4;
        }
    }

    /**
     * Two 32-bit values, six single bytes, two 16-bit values and one final byte, 28 bytes in
     * total; byte 27 is not read.
     */
    public static class SjcScanResultPacket extends PacketHeader {
        public int msCtr;
        public int totalTimeSjcScan;
        public int originIScalingValue;
        public int originQScalingValue;
        public int scanStepSize;
        public int scanSize;
        public int scaleIValue;
        public int scaleQValue;
        public int rssiBeforeSjcScan;
        public int rssiAfterSjcScan;
        public int externalLoAdcValue;

        public SjcScanResultPacket(PacketHeader header, int msCtr, int totalTimeSjcScan, int originIScalingValue,
                                   int originQScalingValue, int scanStepSize, int scanSize, int scaleIValue,
                                   int scaleQValue, int rssiBeforeSjcScan, int rssiAfterSjcScan,
                                   int externalLoAdcValue) {
            super(header);

            this.msCtr = msCtr;
            this.totalTimeSjcScan = totalTimeSjcScan;
            this.originIScalingValue = originIScalingValue;
            this.originQScalingValue = originQScalingValue;
            this.scanStepSize = scanStepSize;
            this.scanSize = scanSize;
            this.scaleIValue = scaleIValue;
            this.scaleQValue = scaleQValue;
            this.rssiBeforeSjcScan = rssiBeforeSjcScan;
            this.rssiAfterSjcScan = rssiAfterSjcScan;
            this.externalLoAdcValue = externalLoAdcValue;
        }

        /**
         * Accepts only type SJC_SCANRESULT with exactly 5 words.
         */
        public static SjcScanResultPacket parsePacket(byte[] packet) {
            SjcScanResultPacket scanResultPacket = null;

            if (packet != null && packet.length >= 28) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.SJC_SCANRESULT && header.lengthWords == 5) {
                    int msCounter = packet[11] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[10] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[9] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[8] & 0xFF);

                    // Bytes 12..15, little-endian. describe labels the value in microseconds.
                    int totalTimeSjcScan = packet[15] & 0xFF;
                    totalTimeSjcScan = (totalTimeSjcScan << 8) + (packet[14] & 0xFF);
                    totalTimeSjcScan = (totalTimeSjcScan << 8) + (packet[13] & 0xFF);
                    totalTimeSjcScan = (totalTimeSjcScan << 8) + (packet[12] & 0xFF);

                    // Bytes 16..21 are six separate unsigned bytes, each 0..255.
                    int originIScalingValue = packet[16] & 0xFF;
                    int originQScalingValue = packet[17] & 0xFF;
                    int scanStepSize = packet[18] & 0xFF;
                    int scanSize = packet[19] & 0xFF;
                    int scaleIValue = packet[20] & 0xFF;
                    int scaleQValue = packet[21] & 0xFF;
                    // Bytes 22..23 and 24..25 are two unsigned 16-bit little-endian values,
                    // 0..65535, with no sign extension.
                    int rssiBeforeSjcScan = packet[23] & 0xFF;
                    rssiBeforeSjcScan = (rssiBeforeSjcScan << 8) + (packet[22] & 0xFF);
                    int rssiAfterSjcScan = packet[25] & 0xFF;
                    rssiAfterSjcScan = (rssiAfterSjcScan << 8) + (packet[24] & 0xFF);
                    // Byte 26, unsigned.
                    int externalLoAdcValue = packet[26] & 0xFF;

                    scanResultPacket = new SjcScanResultPacket(header, msCounter, totalTimeSjcScan
                            , originIScalingValue, originQScalingValue, scanStepSize
                            , scanSize, scaleIValue, scaleQValue, rssiBeforeSjcScan
                            , rssiAfterSjcScan, externalLoAdcValue);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.SJC_SCANRESULT) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_SJC_SCANRESULT! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid sjc scan result packet length(should be 5)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return scanResultPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " msCtr: " + msCtr + " ms"
                    + " totalTimeSjcScan: " + totalTimeSjcScan + " us"
                    + " originIScalingValue: " + originIScalingValue
                    + " originQScalingValue: " + originQScalingValue
                    + " scanStepSize: " + scanStepSize + " scanSize: " + scanSize
                    + " scaleIValue: " + scaleIValue + " scaleQValue: " + scaleQValue
                    + " rssiBeforeSjcScan" + rssiBeforeSjcScan + " dBm"
                    + " rssiAfterSjcScan: " + rssiAfterSjcScan + " dBm"
                    + " externalLoAdcValue: " + externalLoAdcValue;
        }

        @Override
        public int getLength() {
            return 28;
        }
    }

    /**
     * Two 32-bit little-endian words, a counter at 8..11 and an elapsed time at 12..15.
     */
    public static class TxRandomDataStatusPacket extends PacketHeader {
        public int msCtr;
        public int elapsedTimeInMs;

        public TxRandomDataStatusPacket(PacketHeader header, int msCtr, int elapsedTimeInMs) {
            super(header);

            this.msCtr = msCtr;
            this.elapsedTimeInMs = elapsedTimeInMs;
        }

        /**
         * Accepts only type TX_RANDOM_DATA_STATUS with exactly 2 words, 16 bytes in total.
         */
        public static TxRandomDataStatusPacket parsePacket(byte[] packet) {
            TxRandomDataStatusPacket dataStatusPacket = null;

            if (packet != null && packet.length >= 16) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.TX_RANDOM_DATA_STATUS && header.lengthWords == 2) {
                    int msCounter = packet[11] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[10] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[9] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[8] & 0xFF);

                    int elapsedTimeInMs = packet[15] & 0xFF;
                    elapsedTimeInMs = (elapsedTimeInMs << 8) + (packet[14] & 0xFF);
                    elapsedTimeInMs = (elapsedTimeInMs << 8) + (packet[13] & 0xFF);
                    elapsedTimeInMs = (elapsedTimeInMs << 8) + (packet[12] & 0xFF);

                    dataStatusPacket = new TxRandomDataStatusPacket(header, msCounter, elapsedTimeInMs);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.TX_RANDOM_DATA_STATUS) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_TX_RANDOM_DATA_STATUS! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid tx random data status packet length(should be 2)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return dataStatusPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " msCtr: " + msCtr + " ms"
                    + " elapsedTimeInMs: " + elapsedTimeInMs;
        }

        @Override
        public int getLength() {
            return 16;
        }
    }

    /**
     * A 32-bit counter followed by three unsigned bytes at 12..14. Bytes 15..19 are not read.
     */
    public static class ProtocolSchedulerSmStatusPacket extends PacketHeader {
        public int msCtr;
        public int protocolSchedulerState;
        public int currentFrequencyIndex;
        public int currentAntennaIndex;

        public ProtocolSchedulerSmStatusPacket(PacketHeader header, int msCtr, int protocolSchedulerState
                , int currentFrequencyIndex, int currentAntennaIndex) {
            super(header);

            this.msCtr = msCtr;
            this.protocolSchedulerState = protocolSchedulerState;

            this.currentFrequencyIndex = currentFrequencyIndex;
            this.currentAntennaIndex = currentAntennaIndex;
        }

        /**
         * Accepts only type CSM_PROTSCHED_SM_STATUS with exactly 3 words, 20 bytes in total.
         */
        public static ProtocolSchedulerSmStatusPacket parsePacket(byte[] packet) {
            ProtocolSchedulerSmStatusPacket smStatusPacket = null;

            if (packet != null && packet.length >= 20) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.CSM_PROTSCHED_SM_STATUS && header.lengthWords == 3) {
                    int msCounter = packet[11] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[10] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[9] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[8] & 0xFF);

                    // Three separate bytes, each read unsigned, 0..255.
                    int protocolSchedulerState = packet[12] & 0xFF;
                    int currentFrequencyIndex = packet[13] & 0xFF;
                    int currentAntennaIndex = packet[14] & 0xFF;

                    smStatusPacket = new ProtocolSchedulerSmStatusPacket(header, msCounter, protocolSchedulerState
                            , currentFrequencyIndex, currentAntennaIndex);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.CSM_PROTSCHED_SM_STATUS) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_CSM_PROTSCHED_SM_STATUS! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid protocol scheduler state machine status packet length(should be 3)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return smStatusPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " msCtr: " + msCtr + " ms"
                    + " protocolSchedulerState: " + protocolSchedulerState
                    + " currentFrequencyIndex: " + currentFrequencyIndex
                    + " currentAntennaIndex: " + currentAntennaIndex;
        }

        @Override
        public int getLength() {
            return 20;
        }
    }

    /**
     * Four 32-bit little-endian words at 8..23. The body declares 8 words, so bytes 24..39 are not
     * read.
     */
    public static class XyPairTestPacket extends PacketHeader {
        public int id;
        public int calculationTimeInUs;
        public int xValue;
        public int yValue;

        public XyPairTestPacket(PacketHeader header, int id, int calculationTimeInUs, int xValue, int yValue) {
            super(header);

            this.id = id;
            this.calculationTimeInUs = calculationTimeInUs;
            this.xValue = xValue;
            this.yValue = yValue;
        }

        /**
         * Accepts only type ENG_XY with exactly 8 words: (8 + 2) * 4 = 40 bytes.
         */
        static public XyPairTestPacket parsePacket(byte[] packet) {
            XyPairTestPacket testPacket = null;

            if (packet != null && packet.length >= 40) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.ENG_XY && header.lengthWords == 8) {
                    int offset = 8;

                    // Each word is read at offset, which then moves 4 bytes, giving id, time, x
                    // and y in that order.
                    int id = packet[offset + 3] & 0xFF;
                    id = (id << 8) + (packet[offset + 2] & 0xFF);
                    id = (id << 8) + (packet[offset + 1] & 0xFF);
                    id = (id << 8) + (packet[offset] & 0xFF);
                    offset += Integer.BYTES;

                    int calculationTimeInUs = packet[offset + 3] & 0xFF;
                    calculationTimeInUs = (calculationTimeInUs << 8) + (packet[offset + 2] & 0xFF);
                    calculationTimeInUs = (calculationTimeInUs << 8) + (packet[offset + 1] & 0xFF);
                    calculationTimeInUs = (calculationTimeInUs << 8) + (packet[offset] & 0xFF);
                    offset += Integer.BYTES;

                    int xValue = packet[offset + 3] & 0xFF;
                    xValue = (xValue << 8) + (packet[offset + 2] & 0xFF);
                    xValue = (xValue << 8) + (packet[offset + 1] & 0xFF);
                    xValue = (xValue << 8) + (packet[offset] & 0xFF);
                    offset += Integer.BYTES;

                    int yValue = packet[offset + 3] & 0xFF;
                    yValue = (yValue << 8) + (packet[offset + 2] & 0xFF);
                    yValue = (yValue << 8) + (packet[offset + 1] & 0xFF);
                    yValue = (yValue << 8) + (packet[offset] & 0xFF);

                    testPacket = new XyPairTestPacket(header, id, calculationTimeInUs, xValue, yValue);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.ENG_XY) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_ENG_XY! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid test XY pair packet length(should be 8)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return testPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " id: " + String.format(Locale.US, "0x%08X", id)
                    + " calculationTimeInUs: " + calculationTimeInUs + " us"
                    + " xValue: " + String.format(Locale.US, "0x%08X", xValue)
                    + " yValue: " + String.format(Locale.US, "0x%08X", yValue);
        }

        @Override
        public int getLength() {
            return 40;
        }
    }

    /**
     * A 32-bit counter, four single bytes, a 16-bit gain and one offset byte. Bytes 19..23 are not
     * read.
     */
    public static class LbtStatusPacket extends PacketHeader {
        public int msCtr;
        public boolean interfererPresent;
        public int rssi;
        public int frequencyIndex;
        public int antennaIndex;
        public int lbtGainSetting;
        public int lbtInterfererFoundChannelOffset;

        public LbtStatusPacket(PacketHeader header, int msCtr, boolean interfererPresent, int rssi, int frequencyIndex
                , int antennaIndex, int lbtGainSetting, int lbtInterfererFoundChannelOffset) {
            super(header);

            this.msCtr = msCtr;
            this.interfererPresent = interfererPresent;
            this.rssi = rssi;

            this.frequencyIndex = frequencyIndex;
            this.antennaIndex = antennaIndex;

            this.lbtGainSetting = lbtGainSetting;
            this.lbtInterfererFoundChannelOffset = lbtInterfererFoundChannelOffset;
        }

        /**
         * Accepts only type CSM_PROTSCHED_LBT_STATUS with exactly 4 words, 24 bytes in total.
         */
        public static LbtStatusPacket parsePacket(byte[] packet) {
            LbtStatusPacket lbtStatusPacket = null;

            if (packet != null && packet.length >= 24) {
                PacketHeader header = PacketHeader.parse(packet);
                if (header != null && header.type == PacketTypes.CSM_PROTSCHED_LBT_STATUS && header.lengthWords == 4) {
                    int msCounter = packet[11] & 0xFF;
                    msCounter = (msCounter << 8) + (packet[10] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[9] & 0xFF);
                    msCounter = (msCounter << 8) + (packet[8] & 0xFF);

                    // Any non-zero byte 12 means an interferer is present. Bytes 13..15 are read
                    // unsigned.
                    boolean interfererPresent = (packet[12] != 0);
                    // Read unsigned, 0..255, although describe prints the value with a dBm unit.
                    int rssi = packet[13] & 0xFF;
                    int frequencyIndex = packet[14] & 0xFF;
                    int antennaIndex = packet[15] & 0xFF;

                    // Gain setting from bytes 16..17, little-endian.
                    int lbtGainSetting = packet[17] & 0xFF;
                    lbtGainSetting = (lbtGainSetting << 8) + (packet[16] & 0xFF);

                    // Byte 18, unsigned.
                    int lbtInterfererFoundChannelOffset = packet[18] & 0xFF;

                    lbtStatusPacket = new LbtStatusPacket(header, msCounter, interfererPresent, rssi,
                            frequencyIndex, antennaIndex, lbtGainSetting, lbtInterfererFoundChannelOffset);
                }
                else {
                    String errorMessage = "Invalid host packet common header!";
                    if (header != null) {
                        if (header.type != PacketTypes.CSM_PROTSCHED_LBT_STATUS) {
                            errorMessage = "The packet type is not RFID_PACKET_TYPE_CSM_PROTSCHED_LBT_STATUS! . " + header.type;
                        }
                        else {
                            errorMessage = "Invalid protocol scheduler LBT status packet length(should be 4)! . " + header.lengthWords;
                        }
                    }

                    LogUtil.log(4, ENABLED, LOG_TAG, errorMessage);
                }
            }

            return lbtStatusPacket;
        }

        @Override
        public String describe() {
            return super.describe() + " msCtr: " + msCtr + " ms"
                    + " interfererPresent: " + interfererPresent + " rssi: " + rssi + " dBm"
                    + " frequencyIndex: " + frequencyIndex + " antennaIndex: " + antennaIndex
                    + " lbtGainSetting: " + lbtGainSetting
                    + " lbtInterfererFoundChannelOffset: " + lbtInterfererFoundChannelOffset;
        }

        @Override
        public int getLength() {
            return 24;
        }
    }
}
