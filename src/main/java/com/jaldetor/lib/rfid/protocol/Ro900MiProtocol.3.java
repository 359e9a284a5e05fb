/*
 * Drives an RFID radio module over a serial link: it builds MAC register-write, abort and cancel
 * frames through impinjCommands, sends them with writePacket4, and decodes the status packets the
 * module returns in processCmdPackets. Inventory packets become an uppercase hex EPC string,
 * optionally followed by ;rssi:, ;fastID:, ;phase:, ;channel: and ;antenna: parts chosen by report
 * states in channelTable, and are posted as message 1. Tag-access packets are decoded by command
 * code into hex results posted under a per-command message type. The channel object holds the read
 * counts, error codes and abort flags shared by the command and packet paths, and pendingKeys
 * holds EPCs already reported. readSelectionCriterias must write each slot index to register 2048
 * before it reads that slot's settings.
 */
package com.jaldetor.lib.rfid.protocol;

import android.util.Log;
import com.jaldetor.lib.comm.SerialPort2;
import com.jaldetor.lib.rfid.type.ChannelInfo;
import com.jaldetor.lib.rfid.type.MemValues;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.type.Settings;
import com.jaldetor.lib.rfid.vendor.chip.impinj.FrameConstants;
import com.jaldetor.lib.rfid.vendor.chip.impinj.MacCommands;
import com.jaldetor.lib.util.ByteUtil;
import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class Ro900MiProtocol {

    /**
     * Passed to every LogUtil.log call in this class, so this one constant governs all of its
     * debug output.
     */
    private static final boolean DEBUG_ENABLED = true;

    /**
     * Written only by setRunning in the code here.
     */
    private boolean connected;
    private SerialPort2 serialPort;

    /**
     * When null, readPacketStream reads nothing and returns 0.
     */
    private InputStream inputStream;
    private final Settings channelTable;
    private final MemValues command;

    /**
     * Builds the register-write, abort and cancel frames that are sent through writePacket4.
     */
    private final MacCommands impinjCommands;
    /**
     * Holds per-operation state used by the packet decoder: the abort and buffer-flush flags, the
     * total read count, the successful access packet count and the tag, protocol and backscatter
     * error codes.
     */
    private final CommandChannel channel;
    /**
     * EPC hex strings already reported during the current inventory, keyed on the EPC alone before
     * any suffix is appended; cleared when a single-read inventory stops.
     */
    private final HashSet<String> pendingKeys = new HashSet<>();

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_3 = 3;

    public static final int ACTION_0 = 0;
    public static final int ACTION_3 = 3;

    public static final int DEFAULT_STATE = 2;

    /**
     * indyAbort2 sets the channel abort and flush flags only when this equals 1.
     */
    private int mode;

    private SelectionCriterias selectionCriterias;


    /**
     * Reads up to 8 selection slots. For each slot it writes the index to register 2048 and then
     * reads settings 32, 30, 33 and 31 plus the mask words from 45 onward, so the index write must
     * come first. The first slot whose setting 32 is zero ends the scan.
     */
    private SelectionCriterias readSelectionCriterias() {
        SelectionCriterias selectionCriterias = new SelectionCriterias();
        for (int i = 0; i < 8; i++) {
            indyWriteMacRegister2(2048, i);


            int criteriaInByteMask = HexUtil.parseInt(getRegSetting(32));

            // A zero value marks an unused slot, so no later slot is read even if it holds data.
            if (criteriaInByteMask == 0) break;

            // Target is taken from bits 1-3 and action from bits 4-6; for 0x25 (37), target is
            // (37>>1)&7 = 2 and action is (37>>4)&7 = 2.
            int target = (criteriaInByteMask >> 1) & 0x7;
            int action = (criteriaInByteMask >> 4) & 0x7;

            int pointer = HexUtil.parseInt(getRegSetting(30));
            int maskBitsValue = HexUtil.parseInt(getRegSetting(33));
            int maskBitLength = HexUtil.parseInt(getRegSetting(31));

            StringBuilder hexValue = new StringBuilder();
            // One mask register is read per 32 bits, rounded up. For example, 40 bits gives 1 plus
            // 1 for the remainder, so 2 registers are read.
            int alength = maskBitsValue / 32;
            if ((maskBitsValue % 32) > 0) alength++;
            int addr = 45;
            for (int j = 0; j < alength; j++) {
                hexValue.append(getRegSetting(addr++));
            }

            // The hex mask is cut to whole bytes covering maskBitsValue bits; for 40 bits that is
            // ((40+7)/8)*2 = 10 hex characters.
            selectionCriterias.makeCriteria(target, pointer,
                    hexValue.substring(0, ((maskBitsValue + 7) / 8) * 2),
                    maskBitLength,
                    maskBitsValue,
                    action);
        }

        return selectionCriterias;
    }


    /**
     * Sorts channels by numeric frequency in ascending order. Arrays.asList is backed by the given
     * array, so Collections.sort also reorders the caller's array in place; the returned array is
     * a separate copy.
     */
    private ChannelInfo[] sortChannelsByFrequency(ChannelInfo[] channelInfos) {
        if (channelInfos == null) return null;

        Comparator<ChannelInfo> comparator = new Comparator<ChannelInfo>() {
            @Override
            public int compare(ChannelInfo lhs, ChannelInfo rhs) {
                // "N/A" maps to -1, so such entries sort ahead of every numeric frequency.
                int freq1 = lhs.mFrequency.equals("N/A") ? -1 : Integer.parseInt(lhs.mFrequency);
                int freq2 = rhs.mFrequency.equals("N/A") ? -1 : Integer.parseInt(rhs.mFrequency);

                if (freq1 < freq2) {
                    return -1;
                } else if (freq1 == freq2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        };

        List<ChannelInfo> channels = Arrays.asList(channelInfos);
        Collections.sort(channels, comparator);

        return channels.toArray(new ChannelInfo[0]);
    }

    /**
     * Builds a new array in which slot i takes the input entry at index getChannelArrayValue2(i),
     * for i below getMaxChannel2. If the mapping sends 0 to 3, the first slot holds input[3].
     * Slots from getMaxChannel2 up to the input length stay null.
     */
    private ChannelInfo[] reorderChannels(ChannelInfo[] channelInfos) {
        if (channelInfos == null) return null;

        ChannelInfo[] reorderedArray = new ChannelInfo[channelInfos.length];

        for (int i = 0; i < channelTable.getMaxChannel2(); i++) {
            reorderedArray[i] = channelInfos[channelTable.getChannelArrayValue2(i)];
        }
        return reorderedArray;
    }

    /**
     * Formats bytes as uppercase hex, dropping the first two bytes when the inventory PC report
     * state is 0. For example, {0x30,0x00,0xE2,0x80} with state 0 gives "E280". It returns null
     * for null or empty input, and an empty string when only the two skipped bytes are present.
     */
    private String toHexSkipPrefix(byte[] data) {
        if ((data == null) || (data.length == 0)) return null;

        StringBuilder buffer = new StringBuilder();

        int offset;
        if (channelTable.getInventoryPcReportState2() == 0) {
            offset = 2;
        } else {
            offset = 0;
        }

        for (int i = offset; i < data.length; i++) {
            buffer.append(String.format("%02X", data[i]));
        }

        return buffer.toString();
    }

    /**
     * Formats every byte as two uppercase hex digits. It returns null for null or empty input,
     * which is why the access decoders check resultData for null.
     */
    private String bytesToHex(byte[] data) {
        if ((data == null) || (data.length == 0)) return null;

        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            buffer.append(String.format("%02X", data[i]));
        }

        return buffer.toString();
    }

    /**
     * Writes 23 to register 61440 when on and 24 when off.
     */
    private void setRegisterMode(boolean on) {
        int value = on ? 23 : 24;
        indyWriteMacRegister2(61440, value);
    }

    /**
     * Performs three MAC writes in order: address to 1280, value to 1281, then 2 to 61440. Because
     * the address and value are written first, the final write finds both already in place. It
     * then waits 30 ms and returns the sum of the three write results.
     */
    private int indyWriteOemRegister2(int address, int value) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "indyWriteOemRegister() address=" + String.format(Locale.US, "0x%04x", address) + ", dwValue=" + String.format(Locale.US, "0x%08x", value));

        int result = 0;

        result += indyWriteMacRegister2(1280, address);
        result += indyWriteMacRegister2(1281, value);

        result += indyWriteMacRegister2(61440, 2);
        SysUtil.delay(30);

        return result;
    }

    /**
     * Returns the writePacket4 result, or 0 when impinjCommands produced no frame.
     */
    private int indyWriteMacRegister2(int address, int value) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "indyWriteMacRegister() address=" + String.format(Locale.US, "0x%04x", address) + ", dwValue=" + String.format(Locale.US, "0x%08x", value));

        int result = 0;

        byte[] cmd = impinjCommands.macWriteRegisterCommand(address, value);
        if ((cmd != null) && (cmd.length > 0)) {
            result = writePacket4(cmd);
        }

        return result;
    }

    private void setRunning(boolean running) {
        this.connected = running;
    }

    /**
     * In mode 1, flags the channel to abort and flush its buffer before the abort frame goes out.
     * It then waits on the response thread with a 3000 argument and returns the result string
     * parsed as an int, or -1 when no result string is present.
     */
    private int indyAbort2() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "indyAbort()");

        if (mode == 1) {
            channel.setAbortRequested(true);
            channel.setBufferFlushRequested(true);
        }

        byte[] cmd = impinjCommands.radioAbortCommand();
        if ((cmd != null) && (cmd.length > 0)) {
            writePacket4(cmd);
        }

        startIndyResponseThread(3000);
        String result = getResultString();
        if (result == null) return -1;

        return HexUtil.parseInt(getResultString());
    }

    private int indyCancel2() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "indyCancel()");
        int result = 0;

        byte[] cmd = impinjCommands.radioCancelCommand();
        if ((cmd != null) && (cmd.length > 0)) {
            result = writePacket4(cmd);
        }
        // Any positive write result maps to 0 and everything else to -7, including the case where
        // no frame was built and result stayed 0. For example, a write returning 8 gives 0.
        result = (result > 0) ? 0 : -7;

        return result;
    }

    /**
     * Decodes one status packet. It returns the packet type for every handled type and -3 for
     * unknown types. Most types are only logged; command begin and end set the result string to
     * "0", inventory packets (5) report tags, and tag-access packets (6) report command results.
     */
    private int processCmdPackets(byte[] data) {
        FrameConstants.StatusResponse statusResponse = new FrameConstants.StatusResponse(data);
        // The log labels status, value and extra as version, type and length. Below, extra is
        // treated as a count of 4-byte words.
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI",
                new StringBuilder()
                        .append("processCmdPackets: ")
                        .append("version=")
                        .append(statusResponse.status)
                        .append(", flags=")
                        .append(String.format("0x%02X", statusResponse.flags))
                        .append(", type=")
                        .append(statusResponse.value)
                        .append(", length=")
                        .append(statusResponse.extra)
                        .toString()
        );

        switch (statusResponse.value) {
            case 0:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "RFID_PACKET_TYPE_COMMAND_BEGIN");
                // The command id and elapsed time are read only from packets of at least 19 bytes.
                // Shorter packets still set the result string.
                if (data.length >= 19) {
                    int commandId = HexUtil.readInt(data, 11);
                    int elapsedMs = HexUtil.readInt(data, 15);
                    LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "cmd=" + commandId + ", ms=" + elapsedMs);
                }
                setResultString("0");
                break;

            case 1:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "RFID_PACKET_TYPE_COMMAND_END");
                if (data.length >= 19) {
                    int elapsedMs = HexUtil.readInt(data, 11);
                    int status = HexUtil.readInt(data, 15);
                    LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "ms=" + elapsedMs + ", status=" + status);
                }
                setResultString("0");
                break;

            case 2:
                final String ANTENNA_CYCLE_BEGIN = "RFID_PACKET_TYPE_ANTENNA_CYCLE_BEGIN";
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", ANTENNA_CYCLE_BEGIN);
                break;

            case 7:
                final String ANTENNA_CYCLE_END = "RF_PACKET_TYPE_ANTENNA_CYCLE_END";
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", ANTENNA_CYCLE_END);
                break;

            case 3:
                final String ANTENNA_BEGIN = "RFID_PACKET_TYPE_ANTENNA_BEGIN";
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", ANTENNA_BEGIN);
                break;

            case 8:
                final String ANTENNA_END = "RF_PACKET_TYPE_ANTENNA_END";
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", ANTENNA_END);
                break;

            case 4:
                final String INVENTORY_ROUND_BEGIN = "RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN";
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", INVENTORY_ROUND_BEGIN);
                break;

            case 9:
                final String INVENTORY_ROUND_END = "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END";
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", INVENTORY_ROUND_END);
                break;

            case 10:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
                break;

            case 11:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
                break;

            case 12:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "RF_PACKET_TYPE_CARRIER_INFO");
                break;

            case 14:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "RF_PACKET_TYPE_COMMAND_ACTIVE");
                break;

            case 2305:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "HST_INV_CFG");
                break;

            case 64703:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "RF_PACKET_TYPE_ABORT_OPERATION");
                break;

            case 4080:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "RFID_PACKET_TYPE_18K6C_INVENTORY_START");
                break;

            case 5:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "RFID_PACKET_TYPE_18K6C_INVENTORY");

                // Payload bytes equal extra minus 3 header words, times 4. For example, extra=9
                // gives 24 bytes, and those bytes must fit in the data after offset 20.
                int length = (statusResponse.extra - 3) * 4;
                if (length <= 0) break;
                if (length > data.length - 20) break;
                // A packet with flag bit 0 set, or one arriving while getStatus() is not 1, is
                // dropped before it is counted.
                if ((statusResponse.flags & 0x01) != 0) break;
                if (getStatus() != 1) break;

                channel.incTotalReadCount2();

                // Inventory mode 1 reports every packet; any other mode reports only while the
                // total read count is at most 1, which means the first read.
                if ((channelTable.getInventoryMode2() == 1) || (channel.getTotalReadCount2() <= 1)) {
                    // Pad bytes come from flag bits 6-7, and 2 more bytes are removed. For
                    // example, 24 bytes with flags 0x40 leaves 24-1-2 = 21.
                    int padLength = (statusResponse.flags >> 6) & 3;
                    length -= padLength;

                    length -= 2;
                    if (length <= 0) break;
                    byte[] epc = new byte[length];

                    boolean fastIdActive = ((statusResponse.flags & 4) != 0);

                    // When flag bit 2 is set, the last 12 bytes hold FastID data and are not
                    // copied as EPC. With 24 bytes, 12 EPC bytes are copied.
                    if (fastIdActive) {
                        if (length < 12) break;
                        length -= 12;
                    }

                    System.arraycopy(data, 20, epc, 0, length);
                    StringBuilder tagData = new StringBuilder(toHexSkipPrefix(epc));

                    boolean isUniqueOrRepetitive;
                    // Filter state 0 reports every read. Any other state skips an EPC string
                    // already in pendingKeys.
                    if (channelTable.getInventoryEpcFilterState2() == 0) {
                        isUniqueOrRepetitive = true;
                    } else {
                        isUniqueOrRepetitive = !pendingKeys.contains(tagData.toString());
                    }

                    if (isUniqueOrRepetitive) {
                        pendingKeys.add(tagData.toString());

                        if (channelTable.getInventoryRssiReportState2() != 0) {
                            // RSSI is a little-endian signed value in tenths of a dBm
                            short dwRSSI = (short) (((data[17] & 0xff) << 8) | (data[16] & 0xff));
                            // For example, byte 17 = 0xFC and byte 16 = 0x7C give the short 0xFC7C
                            // = -900, which prints as -90.0.
                            float rssi = dwRSSI / 10f;
                            tagData.append(";rssi:").append(String.format(Locale.US, "%.1f", rssi));
                        }

                        if ((channelTable.getInventoryFastIdReportState2() != 0) && fastIdActive) {
                            tagData.append(";fastID:");

                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < 12; i++) {
                                // The 12 FastID bytes start 2 bytes past the end of the copied
                                // EPC, at offset 20 + length + 2, where length is already reduced
                                // by 12.
                                sb.append(String.format(Locale.US, "%02X", data[i + 20 + length + 2]));
                            }
                            tagData.append(sb.toString());
                        }

                        if (channelTable.getInventoryPhaseReportState2() != 0) {
                            tagData.append(";phase:");

                            // The low 7 bits of byte 18 are scaled to degrees as (v*360)>>7. For
                            // example, v=64 gives 23040>>7 = 180, printed as "180.0".
                            short dwPhase = (short) (((data[18] & 0x7f) * 360) >> 7);
                            int phase = (int) dwPhase;
                            tagData.append(String.format(Locale.US, "%.1f", (float) phase));
                        }

                        if (channelTable.getInventoryChannelReportState2() != 0) {
                            ChannelInfo[] channelInfos = channelTable.getChannelInfos();
                            if (channelInfos != null) {
                                for (ChannelInfo channelInfo : channelInfos) {
                                    // Byte 19 is sign-extended and compared whole with each entry
                                    // number. Every matching entry whose frequency has at least 6
                                    // characters appends a channel part.
                                    int channelValue = data[19];
                                    int index = channelInfo.mEntryNumber;
                                    if (index == channelValue) {
                                        String frequency = channelInfo.mFrequency;

                                        if (frequency.length() >= 6) {
                                            // A decimal point goes after the third digit, so
                                            // "902750" becomes "902.750 MHz".
                                            frequency = frequency.substring(0, 3) + "." + frequency.substring(3);
                                            frequency = frequency + " MHz";
                                            tagData.append(";channel:" + frequency);
                                        }
                                    }
                                }
                            }
                        }

                        if (channelTable.getInventoryAntennaPortReportState2() != 0) {
                            tagData.append(";antenna:");

                            // The port number comes from bits 6-7 of byte 19. When flag bit 0x20
                            // is set, bits 6-7 of byte 15 are added as 0, 4, 8 or 12. For example,
                            // byte 19 = 0x80 and byte 15 = 0x40 give 2 + 4 = 6.
                            int state = (data[19] >> 6) & 3;

                            boolean antennaState = (statusResponse.flags & 0x20) != 0;
                            if (antennaState) {
                                int tempState1 = (data[15] >> 4) & 12;
                                int tempState2 = state + tempState1;
                                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "antenna: " + tempState1 + ", " + state + ", " + tempState2);
                                state = tempState2;
                            }
                            tagData.append(state);
                        }

                        // Message 1 carries the EPC with its suffixes, separated by semicolons.
                        postMessage(1, 0, tagData.toString());
                    }
                }

                // In inventory mode 0, the first counted read while status is 1 stops the
                // operation, posts message 2 and clears pendingKeys. This runs even when the read
                // itself was filtered as a duplicate.
                if ((channelTable.getInventoryMode2() == 0) && (channel.getTotalReadCount2() >= 1) && (getStatus() == 1)) {
                    stopOperation();
                    postMessage(2, 0, null);
                    pendingKeys.clear();
                }
                break;

            case 4081:

                final String STOP_OPERATION = "RFID_PACKET_TYPE_STOP_OPERATION";

                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", STOP_OPERATION);
                break;

            case 6:

                final String TAG_ACCESS = "RF_PACKET_TYPE_18K6C_TAG_ACCESS";

                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", TAG_ACCESS);

                // Bytes 19-20 may be read as the command code and payload starts at 20, so shorter
                // packets are ignored.
                if (data.length < 21) break;

                String resultData = null;
                int messageType = 3;
                int padLength = (statusResponse.flags >> 6) & 3;
                // The command code is byte 12; when that byte is 0, the unsigned short at offset
                // 19 is used instead.
                int commandCode = data[12] & 0xff;

                if (commandCode == 0)
                    commandCode = HexUtil.readUnsignedShort(data, 19);

                // The tag and protocol error codes are stored from every access packet before the
                // flag checks.
                channel.setTagErrorCode2(data[13] & 0xff);
                channel.setProErrorCode2(HexUtil.readUnsignedShort(data, 15));

                // A packet with flag bit 1 or bit 0 set ends here without posting anything. Bit 1
                // records a backscatter error only if no successful access packet has been counted
                // yet.
                if ((statusResponse.flags & 2) > 0) {
                    if (channel.getSuccessfulAccessPackets() == 0) {
                        channel.setBackScatteredError2(1);
                    }
                    break;
                } else if ((statusResponse.flags & 1) > 0) {
                    if (channel.getSuccessfulAccessPackets() == 0) {
                        int resultCode = channel.getProErrorCode2();
                        channel.setProErrorCode2(resultCode);
                    }
                    break;
                }
                // Each decoder below requires this count to be exactly 1, so only the first
                // successful access packet of an operation produces a result.
                channel.incSuccessfulAccessPackets2();

                // Payload bytes equal extra words times 4, minus 12 header bytes and the pad. For
                // example, extra=5 with pad 0 gives 8 bytes from offset 20.
                length = statusResponse.extra * 4 - 12 - padLength;
                if ((length < 0) || (length > data.length - 20)) break;

                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI",
                        "command=" + commandCode + "(" + String.format(Locale.US, "0x%04x", commandCode) + ")" +
                                ", header.length=" + statusResponse.extra +
                                ", dataLength=" + length +
                                ", pad=" + padLength +
                                ", data=" + ByteUtil.toHexString(data, 20, length));

                // Each known command copies the payload as hex and chooses a message type. For
                // unknown codes resultData stays null, so nothing is posted.
                switch (commandCode) {
                    case 48:
                    case 49:
                    case 213: {
                        if (length <= 0) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] words = new byte[length];
                        System.arraycopy(data, 20, words, 0, length);
                        resultData = bytesToHex(words);
                        if (resultData == null) break;

                        // Command 213 results get command.getExtraData() appended; all three codes
                        // in this group post type 23.
                        if (commandCode == 213) {
                            resultData = resultData.concat(command.getExtraData());
                        }
                        messageType = 23;
                        break;
                    }
                    case 51: {
                        // Command 51 needs exactly 4 payload bytes and keeps the default message
                        // type 3.
                        if (length != 4) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] datas = new byte[length];
                        System.arraycopy(data, 20, datas, 0, length);
                        resultData = bytesToHex(datas);
                        break;
                    }
                    case 194: {
                        if (length <= 0) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] datas = new byte[length];
                        System.arraycopy(data, 20, datas, 0, length);
                        resultData = bytesToHex(datas);
                        if (resultData == null) break;

                        // Command 194 posts type 102 under status 1102, type 8 under status 8, and
                        // the default type 3 otherwise.
                        if (getStatus() == 1102) {
                            messageType = 102;
                        } else if (getStatus() == 8) {
                            messageType = 8;
                        }
                        break;
                    }
                    case 201: {
                        if (length <= 0) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] datas = new byte[length];
                        System.arraycopy(data, 20, datas, 0, length);
                        resultData = bytesToHex(datas);
                        if (resultData == null) break;

                        messageType = 8;
                        break;
                    }
                    case 210: {
                        if (length <= 0) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] datas = new byte[length];
                        System.arraycopy(data, 20, datas, 0, length);
                        resultData = bytesToHex(datas);
                        if (resultData == null) break;

                        messageType = 20;
                        break;
                    }
                    case 211: {
                        if (length <= 0) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] datas = new byte[length];
                        System.arraycopy(data, 20, datas, 0, length);
                        resultData = bytesToHex(datas);
                        if (resultData == null) break;

                        messageType = 21;
                        break;
                    }
                    case 214: {
                        if (length <= 0) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] datas = new byte[length];
                        System.arraycopy(data, 20, datas, 0, length);
                        resultData = bytesToHex(datas);
                        if (resultData == null) break;

                        messageType = 24;
                        break;
                    }
                    case 215: {
                        if (length <= 0) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] datas = new byte[length];
                        System.arraycopy(data, 20, datas, 0, length);
                        resultData = bytesToHex(datas);
                        if (resultData == null) break;

                        messageType = 25;
                        break;
                    }
                    case 57857: {
                        if (length <= 0) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] datas = new byte[length];
                        System.arraycopy(data, 20, datas, 0, length);
                        resultData = bytesToHex(datas);
                        if (resultData == null) break;

                        messageType = 27;
                        break;
                    }
                    case 57858: {
                        if (length <= 0) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] datas = new byte[length];
                        System.arraycopy(data, 20, datas, 0, length);
                        resultData = bytesToHex(datas);
                        if (resultData == null) break;

                        messageType = 28;
                        break;
                    }
                    case 57859: {
                        if (length <= 0) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] datas = new byte[length];
                        System.arraycopy(data, 20, datas, 0, length);
                        resultData = bytesToHex(datas);
                        if (resultData == null) break;

                        // The same access code posts type 29 when the pending RF command is 25,
                        // and type 30 otherwise.
                        if (command.getRFCommand2() == 25) {
                            messageType = 29;
                        } else {
                            messageType = 30;
                        }
                        break;
                    }
                    case 57860: {
                        if (length <= 0) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] datas = new byte[length];
                        System.arraycopy(data, 20, datas, 0, length);
                        resultData = bytesToHex(datas);
                        if (resultData == null) break;

                        // Type 31 is posted when the pending RF command is 27, and type 32
                        // otherwise.
                        if (command.getRFCommand2() == 27) {
                            messageType = 31;
                        } else {
                            messageType = 32;
                        }
                        break;
                    }
                    case 57861: {
                        if (length <= 0) break;
                        if (channel.getSuccessfulAccessPackets() != 1) break;

                        byte[] datas = new byte[length];
                        System.arraycopy(data, 20, datas, 0, length);
                        resultData = bytesToHex(datas);
                        if (resultData == null) break;

                        messageType = 33;
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Only a successfully decoded access result is reported
                if (resultData != null) {
                    postMessage(messageType, 0, resultData);
                }
                break;

            default:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "Unknown packet type! => " + statusResponse.value);
                return -3;
        }
        return statusResponse.value;
    }

    /**
     * Copies whatever bytes are currently available on the input stream into data.
     */
    private int readPacketStream(byte[] data) {
        // Returns -7 when not connected; returns 0 when there is no stream or nothing is
        // available.
        if (!isConnected()) return -7;

        byte[] packets = null;
        int length;

        if (inputStream != null) {
            try {
                // The read is capped at the caller's buffer size, so the copy below stays within
                // data. For example, 300 available bytes with a 256-byte buffer reads 256.
                length = Math.min(inputStream.available(), data.length);
                if (length > 0) {
                    packets = new byte[length];
                    length = inputStream.read(packets);
                    if (length < 0) {
                        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, "ProtocolIDRO900MI", "Failed to read packet stream!");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (packets != null) {
                int available = 0;

                // The returned count is the size of the allocated buffer.
                System.arraycopy(packets, 0, data, 0, packets.length);
                available = packets.length;

                return available;
            }
        }
        return 0;
    }
}
