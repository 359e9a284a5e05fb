/*
 * Drives an RFID reader module over a serial link. It opens the port and read thread, configures
 * the module by writing MAC registers (selection slots, inventory options, link profile) and OEM
 * registers (baud rate, channel table, band), and interprets reply packets. Replies pass through
 * handleControlResponse and analyzeOtherPacket2, which fill the shared result string that
 * sendCommand parses, and move the reader state kept in mode under lock. The channel-table write
 * runs on its own thread and reports through postMessage events, while unfinished tag accesses are
 * polled again by delayed message 3 on stateHandler. reconnectInterface must succeed before any
 * command can reach the module.
 */
package com.jaldetor.lib.rfid.protocol;
import android.os.Handler;

import com.jaldetor.lib.connection.SerialPort2;
import com.jaldetor.lib.io.serial.SerialPort;
import com.jaldetor.lib.rfid.support.BitField;
import com.jaldetor.lib.rfid.type.MemValues;
import com.jaldetor.lib.rfid.type.ReaderConfig;
import com.jaldetor.lib.rfid.type.RFID;
import com.jaldetor.lib.rfid.type.RfidResult;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.type.Settings;
import com.jaldetor.lib.rfid.type.StreamBuffer;
import com.jaldetor.lib.rfid.vendor.chip.impinj.MacCommands;
import com.jaldetor.lib.bytes.ByteUtil;
import com.jaldetor.lib.util.ConfigUtil;
import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Random;

public class Ro900MiProtocol {
    private static final String TAG = "ProtocolIDRO900MI";
    private static final boolean DEBUG_ENABLED = true;
    public static final int CHUNK_SIZE = 4;

    public static final int ACTION_0 = 0;
    public static final int ACTION_3 = 3;
    public static final int DEFAULT_STATE = 2;
    public static final int MODE_ONE_ALT = 1;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_3 = 3;

    private SerialPort2 serialPort;
    private InputStream inputStream;
    private OutputStream outputStream;
    private ReadThread readThread;
    private boolean connected;
    private IndyResponseThread indyThread;
    /**
     * Current reader state number; getReaderStateName gives the label used in logs.
     */
    private int mode;
    private String lastMessage;
    /**
     * Criteria that setSelectionMask2 writes into the reader's selection slots and
     * removeSelectionMask2 empties.
     */
    private SelectionCriterias selectionCriterias;
    /**
     * Keys dropped when packet type 64703 ends an operation whose RF command is 2.
     */
    private final HashSet<String> pendingKeys = new HashSet<String>();
    /**
     * Monitor held by setState2 while it writes mode.
     */
    private final Object lock = new Object();
    /**
     * Receives delayed message 3, which analyzeOtherPacket2 schedules to poll an unfinished access
     * again after the access retry interval.
     */
    private final ResponseHandler stateHandler = new ResponseHandler(this);
    /**
     * Last decoded command reply: handleControlResponse fills its address and value, and
     * analyzeOtherPacket2 reads its RF command to choose the event to post.
     */
    private final MemValues command;
    /**
     * Per-access packet counts, error codes and timeout that analyzeOtherPacket2 turns into a
     * result code.
     */
    private final CommandChannel channel;
    private final MacCommands impinjCommands;
    /**
     * Source of the baud rate, duplicate filter, link profile, band and channel settings written
     * by the methods below.
     */
    private final Settings channelTable;
    /**
     * Selection condition rebuilt by makeSelectCondition2.
     */
    private final ReaderConfig deviceInfo;
    private Handler handler;

    public Ro900MiProtocol(Handler handler) {
        LogUtil.log(3, true, TAG, "ProtocolIDRO900MI()");
        // Starts in state 0 (RS_NONE) and not running; the result string is primed with "-1" so
        // parsing it before any reply sets it yields -1.
        mode = 0;
        setRunning(false);
        this.channel = new CommandChannel();
        this.command = new MemValues();
        this.impinjCommands = new MacCommands();
        this.channelTable = new Settings();
        this.deviceInfo = new ReaderConfig();
        this.handler = handler;
        setResultString2("-1");
    }

    private int setBaudrate() {
        LogUtil.log(3, true, TAG, "indySetBaudrate");
        // Returns sendCommand's result, so 0 means the reply reported success and -1 a failed
        // write or a failure reply.
        return sendCommand((short) 164, channelTable.getBaudrate2());
    }

    private int setDrmMode() {
        LogUtil.log(3, true, TAG, "indySetDrmMode");
        // The register value depends only on whether duplicate tags are ignored; setLinkProfile
        // writes the non-ignore value to the same register for profiles other than 1.
        int count = channelTable.getIgnoreDuplicates() ? 17895440 : 17895696;
        return sendCommand((short) 159, count);
    }

    private int setLinkProfile() {
        LogUtil.log(3, true, TAG, "indySetLinkProfile");

        // Two return conventions meet here: indyWriteMacRegister2 counts success as a positive
        // value, so ret <= 0 stops early and returns that value, while sendCommand reports success
        // as 0.
        int linkProfile = channelTable.getLinkProfile2();
        int ret = indyWriteMacRegister2(2912, linkProfile);
        if (ret <= 0) {
            return ret;
        }

        // State 19 is set before the 61440 write; it has no label in getReaderStateName and logs
        // as RS_SD_UNKNOWN.
        setState2(19);
        ret = indyWriteMacRegister2(61440, 25);
        if (ret <= 0) {
            return ret;
        }

        startIndyResponseThread(0);
        // The profile goes in the high byte with 1 in the low byte, so profile 2 gives 0x0201,
        // i.e. 513.
        ret = sendCommand((short) 140, linkProfile << 8 | 0x0001);
        // Only after a successful 140 write, and only for a profile other than 1, is register 159
        // rewritten with the value setDrmMode uses when duplicates are not ignored.
        if (ret == 0 && channelTable.getLinkProfile2() != 1) {
            ret = sendCommand((short) 159, 17895696);
        }
        return ret;
    }

    private void setState2(int state) {
        LogUtil.log(3, true, TAG, "setState() " + "state=" + state);
        synchronized(lock) {
            // analyzeOtherPacket2 puts this back to 0 when an access finishes, fails or times out.
            mode = state;
        }
    }

    private int softReset() {
        LogUtil.log(3, true, TAG, "indySoftReset()");

        byte[] packet = impinjCommands.getSoftResetCommand();
        // A null or empty reset packet sends nothing and returns 0.
        if (packet != null && packet.length > 0) {
            return writePacket4(packet);
        }
        return 0;
    }

    /**
     * Maps a reader state number to a label for logs only; numbers without a case, including 19
     * from setLinkProfile, fall to RS_SD_UNKNOWN.
     */
    private String getReaderStateName(int state) {
        String label = null;
        switch (state) {
            case 0:
                label = "RS_NONE";
                break;

            case 1:
                label = "RS_INVENTORY";
                break;

            case 2:
                label = "RS_READ";
                break;

            case 3:
                label = "RS_WRITE";
                break;

            case 4:
                label = "RS_LOCK";
                break;

            case 5:
                label = "RS_KILL";
                break;

            case 6:
                label = "RS_BLOCKWRITE";
                break;

            case 7:
                label = "RS_BLOCKERASE";
                break;

            case 8:
                label = "RS_BLCOKPERMALOCK";
                break;

            case 9:
                label = "RS_READ_REGISTER";
                break;

            case 10:
                label = "RS_WRITE_REGISTER";
                break;

            case 11:
                label = "RS_READ_OEMDATA";
                break;

            case 12:
                label = "RS_WRITE_OEMDATA";
                break;

            case 13:
                label = "RS_UPDATE_FW_BEGIN";
                break;

            case 14:
                label = "RS_UPDATE_FW";
                break;

            case 15:
                label = "RS_UPDATE_FW_END";
                break;

            case 16:
                label = "RS_CARRIER_ON";
                break;

            case 17:
                label = "CARRIER_OFF";
                break;

            case 18:
                label = "ENGTEST";
                break;

            case 20:
                label = "RS_V2_AUTEHNTICATE";
                break;

            case 21:
                label = "RS_V2_AUTHCOM";
                break;

            case 22:
                label = "RS_V2_SECURECOM";
                break;

            case 23:
                label = "RS_V2_KEYUPDATE";
                break;

            case 24:
                label = "RS_V2_TAGPRIVILEGE";
                break;

            case 25:
                label = "RS_V2_READBUFFER";
                break;

            case 26:
                label = "RS_V2_UNTRACEABLE";
                break;

            case 27:
                label = "RS_V2_FILEOPEN";
                break;

            case 28:
                label = "RS_V2_FILELIST";
                break;

            case 29:
                label = "RS_V2_FILEPRIVILEGE";
                break;

            case 30:
                label = "RS_V2_FILESETUP";
                break;

            case 1000:
                label = "RS_RFMICRON_CARRIER";
                break;

            case 1100:
                label = "RS_FUJITSU_CHG_WORD_LOCK";
                break;

            case 1101:
                label = "RS_FUJITSU_CHG_BLOCK_LOCK";
                break;

            case 1102:
                label = "RS_FUJITSU_READ_BLOCK_LOCK";
                break;

            case 1103:
                label = "RS_FUJITSU_CHG_AREA_GROUP_PWD";
                break;

            case 1104:
                label = "RS_FUJITSU_BURST_WRITE";
                break;

            case 1105:
                label = "RS_FUJITSU_BURST_ERASE";
                break;

            case 1106:
                label = "RS_FUJITSU_AREA_READ_LOCK";
                break;

            case 1107:
                label = "RS_FUJITSU_AREA_WRITE_LOCK";
                break;

            case 1108:
                label = "RS_FUJITSU_AREA_WRITE_LOCK_WO_PWD";
                break;

            case 1200:
                label = "RS_LONGJING_LED_TAG_SELECT";
                break;

            case 1300:
                label = "RS_EMMICRO_GET_SENSOR_DATA";
                break;

            default:
                label = "RS_SD_UNKNOWN";
                break;
        }
        return label;
    }

    // Writes the channel table to the reader on a background thread; progress is
    // reported through events 13 (started) and 14 (finished with the result).
    private int writeOemChannelEntry() {
        // Returns 0 as soon as the thread starts; the real outcome arrives only as event 14, whose
        // argument is the band write's result or -1 when writeMacChannelEntries fails.
        LogUtil.log(3, true, TAG, "indyWriteOemChannelEntry()");

        Thread thread = new Thread() {
            @Override
            public void run() {
                int result = -1;
                int i, ret = 0;

                setRunning(true);

                postMessage(13, 0, null);

                if ((ret = writeMacChannelEntries(2, true)) == 0) {
                    int globalBand = channelTable.getGlobalBand2();
                    // Every enabled slot gets the same third value, chosen once by whether
                    // toCategory maps the band to category 1.
                    int offset = (toCategory(globalBand) == 1) ? 336003840 : 336003328;
                    int value = 0;

                    // The module holds 50 slots of three consecutive OEM registers from 188: slot
                    // i uses 188+3i for its mode, 189+3i for the frequency word and 190+3i for the
                    // offset, so slot 2 uses 194, 195 and 196. Slots at or beyond the channel
                    // count receive only mode 1.
                    for (i = 0; i < 50; ++i) {
                        // Slot i takes the channel number stored at position i of the channel
                        // array, so initChannelOrder or randomizeChannels decides the hop order.
                        if (i < channelTable.getMaxChannel2()) {
                            if ((ret = sendCommand((short) (188 + (3 * i)), 3)) != 0) {
                                break;
                            }

                            // Band 5 numbers channels from 10 upward off a fixed base, so channel
                            // 12 with spacing 2 gives 3661 + 2*2 = 3665, while channels below 10
                            // count from the start frequency; the PLL divide ratio always fills
                            // the upper 16 bits.
                            if (globalBand == 5) {
                                if (channelTable.getChannelArrayValue2(i) >= 10) {
                                    value = 3661 + channelTable.getChannelSpacing2() * (channelTable
                                            .getChannelArrayValue2(i) - 10);
                                } else {
                                    value = channelTable.getStartFreq2() + channelTable.getChannelSpacing2() *
                                            channelTable.getChannelArrayValue2(i);
                                }
                                value |= channelTable.getPllDivideRatio2() << 16;
                            } else if (globalBand == 8 || globalBand == 9) {
                                // Bands 8 and 9 fix the first three channels at the start
                                // frequency, 9180 and 9192, then step by the spacing from 9204, so
                                // channel 5 with spacing 12 gives 9204 + 24 = 9228.
                                if (channelTable.getChannelArrayValue2(i) < 3) {
                                    if (channelTable.getChannelArrayValue2(i) == 0) {
                                        value = channelTable.getStartFreq2();
                                        value |= channelTable.getPllDivideRatio2() << 16;
                                    } else if (channelTable.getChannelArrayValue2(i) == 1) {
                                        value = 9180;
                                        value |= channelTable.getPllDivideRatio2() << 16;
                                    } else if (channelTable.getChannelArrayValue2(i) == 2) {
                                        value = 9192;
                                        value |= channelTable.getPllDivideRatio2() << 16;
                                    }
                                } else {
                                    value = 9204 + channelTable.getChannelSpacing2() * (channelTable
                                            .getChannelArrayValue2(i) - 3);
                                    value |= channelTable.getPllDivideRatio2() << 16;
                                }
                            } else {
                                // All other bands step linearly from the start frequency: channel
                                // 4 with spacing 2 adds 8.
                                value = channelTable.getStartFreq2() + channelTable.getChannelSpacing2() *
                                        channelTable.getChannelArrayValue2(i);
                                value |= channelTable.getPllDivideRatio2() << 16;
                            }

                            // Any failing register write ends the loop, and later slots are not
                            // written.
                            if ((ret = sendCommand((short) (189 + (3 * i)), value)) != 0) {
                                break;
                            }

                            if ((ret = sendCommand((short) (190 + (3 * i)), offset)) != 0) {
                                break;
                            }
                        } else {
                            if ((ret = sendCommand((short) (188 + (3 * i)), 1)) != 0) {
                                break;
                            }
                        }
                    }

                    // The band write runs even after a break in the loop, and ret takes its
                    // result, so the value posted with event 14 is this write's outcome.
                    ret = sendCommand((short) 172, channelTable.getGlobalBand2());
                    if (ret != 0) {
                        getOemSetting(71);
                    }
                    result = ret;

                    setRunning(false);

                    // For band 9 the power ceiling drops to 24 only when register setting 59
                    // exceeds 24, and that setting is rewritten with 240 and 16; a setting of 24
                    // or less leaves MAX_POWER as it was. Every other band sets the ceiling to 30.
                    if (globalBand == 9) {
                        if (getRegSetting(59, 0) > 24) {
                            RFID.Power.MAX_POWER = 24;
                            setRegSetting(59, 0, Integer.toString(240), Integer.toString(16), null, null);
                        }
                    } else {
                        RFID.Power.MAX_POWER = 30;
                    }
                } else {
                    LogUtil.log(0, true, TAG, "Failed to write MAC channel entry. result=" + ret);

                    // Running is cleared on both paths before event 14 is posted.
                    setRunning(false);
                    result = -1;
                }

                postMessage(14, result, null);
            }
        };
        thread.setName("indyWriteOemChannelEntry");
        thread.start();
        return 0;
    }

    private void initChannelOrder() {
        // Fills the channel array with the identity order 0..max-1, so slot i uses channel i; with
        // a channel count of 0 the array stays cleared.
        channelTable.clearChannelArray2();
        int max = channelTable.getMaxChannel2();
        for (int i = 0; i < max; ++i) {
            channelTable.setChannelArrayValue2(i, i);
        }
    }

    private void randomizeChannels() {
        boolean exist = false;

        // Builds a random order of channel numbers by rejection: a draw equal to an earlier
        // position is discarded and position i is drawn again through --i, so later positions take
        // more draws as fewer unused numbers remain.
        channelTable.clearChannelArray2();
        int max = channelTable.getMaxChannel2();
        for (int i = 0; i < max; ++i) {
            int num = (int) randomInRange(channelTable.getMaxChannel2());

            exist = false;
            for (int j = 0; j < i; ++j) {
                if (channelTable.getChannelArrayValue2(j) == num) {
                    exist = true;
                    break;
                }
            }

            if (exist) {
                --i;
            } else {
                channelTable.setChannelArrayValue2(i, num);
            }
        }
    }

    private boolean reconnectInterface() {
        LogUtil.log(3, true, TAG, "reconnectInterface()");

        // Both threads are stopped and the streams nulled before the port is replaced, so nothing
        // keeps using the old connection.
        stopResponseThread();
        stopReadThread();

        if (serialPort != null) {
            serialPort.disconnect();
            serialPort = null;
        }

        inputStream = null;
        outputStream = null;

        // A fresh port is built from ConfigUtil's port name and baud rate each time; on failure
        // the method returns false with both streams null and no read thread running.
        serialPort = new SerialPort(ConfigUtil.getRfidSerialPort(), ConfigUtil.getRfidSerialPortBaudrate());

        if (!serialPort.connect()) {
            LogUtil.log(0, true, TAG, "Serial Open Error");
            return false;
        }

        inputStream = serialPort.getInputStream();
        outputStream = serialPort.getOutputStream();

        // The read thread starts only after both streams are set, and the 100 ms pause follows
        // before the caller can send commands.
        startReadThread();
        SysUtil.delay(100L);

        return true;
    }

    private int removeSelectionMask2() {
        LogUtil.log(3, true, TAG, "removeSelectionMask()");
        // Clears the stored criteria, then disables all eight selection slots from 7 down to 0 by
        // selecting each through register 2048 and writing 0 to its control register 2049; the
        // result sums the 16 write returns.
        int ret = 0;

        if (selectionCriterias != null) {
            selectionCriterias.getCriteria().clear();
        }

        for (int i = 7; i >= 0; --i) {
            ret += indyWriteMacRegister2(2048, i);
            ret += indyWriteMacRegister2(2049, 0);
        }
        return ret;
    }

    private int setSelectionMask2() {
        int ret = 0;

        // With no criteria nothing is written and 0 is returned, leaving the slots as they were;
        // removeSelectionMask2 is what clears them.
        if (selectionCriterias != null && selectionCriterias.getCriteria() != null && selectionCriterias
                .getCriteria().size() > 0) {
            LogUtil.log(3, true, TAG, "setSelectionMask() size=" + selectionCriterias.size());

            int i = 0;
            // Criterion i goes into slot i: select the slot through 2048, then write control
            // (2049), bank (2050), offset (2051), length (2052) and the mask from 2053.
            for (SelectionCriterias.Criteria criteria : selectionCriterias.getCriteria()) {
                LogUtil.log(3, true, TAG, criteria.toString());

                ret += indyWriteMacRegister2(2048, i);

                int value = BitField.unitMask() | BitField.selectTarget(criteria.getTarget())
                        | BitField.selectAction(criteria.getAction()) | BitField.selectDelay(0);
                ret += indyWriteMacRegister2(2049, value);

                value = BitField.maskBank(criteria.getBank()) | BitField.maskBankReserved(0);
                ret += indyWriteMacRegister2(2050, value);

                ret += indyWriteMacRegister2(2051, criteria.getOffset());

                value = BitField.maskLength(criteria.getLength()) | BitField.maskLengthReserved(0);
                ret += indyWriteMacRegister2(2052, value);

                // The mask write's return is not added to ret, so it does not affect the total.
                writeMacRegisterMask((short) 2053, criteria.getByteAlignedLength(), criteria.getMask());
                ret += indyWriteMacRegister2(2048, i);

                ++i;
            }

            // Clear the remaining selection slots
            while (i < 8) {
                // These clearing writes are not counted in ret either.
                indyWriteMacRegister2(2048, i);
                indyWriteMacRegister2(2049, 0);

                ++i;
            }
        }

        return ret;
    }

    private int buildOptionalConfig() {
        int ret = 0;

        // Both inventory builders write 1 to register 2306; this one sets the BitField.one() flag
        // in 2309 only when the stored toggle is nonzero, while buildDefaultConfig always sets it.
        ret += indyWriteMacRegister2(2306, 1);

        boolean toggle = (channelTable.getToggle2() != 0);
        ret += indyWriteMacRegister2(2309, ((toggle ? BitField.one() : 0) | BitField.inventoryOption(0)));

        return ret;
    }

    private int buildDefaultConfig() {
        int ret = 0;

        ret += indyWriteMacRegister2(2306, 1);

        ret += indyWriteMacRegister2(2309, (BitField.one() | BitField.inventoryOption(0)));
        return ret;
    }

    private synchronized void startReadThread() {
        LogUtil.log(3, true, TAG, "startReadThread");

        // Any running read thread is stopped first, so at most one instance reads the port, and
        // the new one runs at maximum priority.
        stopReadThread();

        readThread = new ReadThread(this);
        readThread.setName("SerialReadThread");
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();
    }

    private synchronized void stopResponseThread() {
        LogUtil.log(3, true, TAG, "stopIndyResponseThread");

        // A null thread is a no-op; otherwise its loop is cancelled and the reference dropped so a
        // later start creates a new one.
        if (indyThread != null) {
            indyThread.cancelLoop();
            indyThread = null;
        }
    }

    // Random value between 0 and |max|; a negative max gives a value around |max| instead
    private double randomInRange(double max) {
        Random generator = new Random();

        // The low 15 bits of a random int over 32767 give a fraction from 0 to 1 inclusive; with
        // max 10 a masked value of 16383 yields about 5.0. For a negative max the fraction maps
        // linearly from |max| down to -|max|.
        double result = (generator.nextInt() & 0x7fff) / 32767.0;
        result *= Math.abs(max);
        if(max < 0) {
            result = Math.abs(max) - result * 2;
        }

        return result;
    }

    private int getEpcLength(byte pc_msb) {
        int pc = pc_msb;
        // Shifts off the low three bits of the PC high byte and doubles, turning a length in
        // 16-bit words into bytes: 0x30 (48) gives 6 words, 12 bytes.
        int epcLength = (pc >> 3) * 2;
        LogUtil.log(3, true, TAG, "epcLength=" + epcLength);
        return epcLength;
    }

    private int handleControlResponse(StreamBuffer buffer) {
        LogUtil.log(3, true, TAG, "handleControlResponsePacket()");

        // Looks at the first eight buffered bytes without consuming them and returns 8 for any
        // eight bytes starting with 64 or 0, recognised or not; a null buffer, fewer than eight
        // bytes or another first byte returns 0.
        if (buffer == null) {
            return 0;
        }

        if (buffer.getCount() < 8) {
            return 0;
        }

        if (buffer.peekByte() != 64 && buffer.peekByte() != 0) {
            return 0;
        }

        byte[] response = new byte[8];
        buffer.peek(response);

        // A first byte of 64 marks a command reply whose kind is in the second byte; kinds 2, 3
        // and 7 are checked against fixed marker bytes, and only kind 2 changes state.
        if (response[0] == 64) {
            switch (response[1]) {
                case 2:
                    if ((response[2] & 0xFF) == 0xBF &&
                            (response[3] & 0xFF) == 0xFD &&
                            (response[4] & 0xFF) == 0xBF &&
                            (response[5] & 0xFF) == 0xFD &&
                            (response[7] & 0xFF) == 0xFD) {
                        command.setAllValues2(
                                HexUtil.readUnsignedShort(response, 3),
                                HexUtil.readInt(response, 7), 0
                        );

                        // When the address is 0xFDBF, the value sets the result string: 0xFDBF
                        // stores "0", 0xFDBE stores "-1", and any other value leaves it unchanged.
                        if (command.getAddress2() == 0xFDBF) {
                            command.setValue2(HexUtil.readUnsignedShort(response, 7));

                            if (command.getValue2() == 0xFDBF) {
                                setResultString2(Integer.toString(0));
                            } else if (command.getValue2() == 0xFDBE) {
                                setResultString2(Integer.toString(-1));
                            }
                        }
                    }
                    break;

                case 3:
                    if ((response[2] & 0xFF) == 0xBF &&
                            (response[3] & 0xFF) == 0xFC &&
                            (response[4] & 0xFF) == 0xBF &&
                            (response[5] & 0xFF) == 0xFC &&
                            (response[7] & 0xFF) == 0xFC) {
                        LogUtil.log(3, true, TAG, "Abort command status response.");
                    }
                    break;

                case 7:
                    byte address = response[3];
                    if ((response[2] & 0xFF) == 0xBF &&
                            (address & 0xFF) == 0xF8 &&
                            (response[4] & 0xFF) == 0xBF &&
                            (response[5] & 0xFF) == 0xF8 &&
                            (response[7] & 0xFF) == 0xF8) {
                        LogUtil.log(3, true, TAG, "Reset bootloader command status response.");
                    }
                    break;

                default:
                    break;
            }
        } else if (response[0] == 0 &&
                response[1] == 0 &&
                response[2] == 9 &&
                response[3] == 0 &&
                response[4] == 0 &&
                response[5] == 0 &&
                response[6] == 0 &&
                response[7] == 0) {
            LogUtil.log(3, true, TAG, "Start packet?");
        }

        LogUtil.log(3, true, TAG, "Control Resoponse Packet: " + ByteUtil.toHexString(response, 8));
        return 8;
    }

    // Writes an OEM register and returns the reply parsed as a number, or -1 on failure.
    private int sendCommand(short cmd, int value) {
        // State 12 is set before the write, so reply handling sees that state; a write returning 0
        // or less gives -1 at once.
        setState2(12);
        if (indyWriteOemRegister2(cmd, value) <= 0) {
            return -1;
        }

        startIndyResponseThread(0L);
        // The parsed result string carries the reply outcome: analyzeOtherPacket2 resets it to
        // "-1" on every reply and sets "0" on packet type 64703, and handleControlResponse may set
        // "0" or "-1", so 0 means success.
        if (getResultString() == null) {
            return -1;
        }
        return HexUtil.toInt(getResultString());
    }

    private int analyzeOtherPacket2(byte[] data) {
        int packetType;

        LogUtil.log(3, true, TAG, "analyzeOtherPacket()");

        // The state is captured before processing, so the checks below use the state the reader
        // was in when the packet arrived.
        int state = getStatus();

        // Every packet starts as a failure; only the 64703 branch turns the result into "0".
        setResultString2("-1");

        LogUtil.log(3, true, TAG, "OTHER");

        packetType = processCmdPackets(data);

        LogUtil.log(3, true, TAG, "packetType: " + packetType + " readerState: " + getReaderStateName(state));

        switch (packetType) {
            // 4081 stops the current operation; 4080 starts an inventory only when state bit 0 is
            // clear, so states 0 and 2 start one while 1 and 3 do not.
            case 4081:
                stopOperation();
                return packetType;

            case 4080:
                if ((state & 1) == 0) {
                    startInventory();
                }
                return packetType;

            // 64703 ends the operation with success and state 0, and when the RF command was 2 the
            // pending keys are dropped and event 2 posted with 0.
            case 64703:
                setResultString2("0");
                setState2(0);
                if (command.getRFCommand2() == 2) {
                    pendingKeys.clear();
                    postMessage(2, 0, null);
                }
                return packetType;

            case 1: {
                // During inventory (state 1) an access packet only schedules another poll; outside
                // inventory the RF command decides how the access finishes.
                if (state == 1) {
                    stateHandler.sendEmptyMessageDelayed(3, channelTable.getAccessRetryInterval3());
                    return packetType;
                }

                int action = toProtocolCode(command.getRFCommand2());
                // These RF commands never post from here; they fall through to the final reset of
                // the state to 0.
                boolean excludedCmd = (command.getRFCommand2() == 1162)
                        || (command.getRFCommand2() == 1163)
                        || (command.getRFCommand2() == 1164)
                        || (command.getRFCommand2() == 1166)
                        || (command.getRFCommand2() == 1167)
                        || (command.getRFCommand2() == 1168)
                        || (command.getRFCommand2() == 1169)
                        || (command.getRFCommand2() == 1171)
                        || (command.getRFCommand2() == 1172)
                        || (command.getRFCommand2() == 1174)
                        || (command.getRFCommand2() == 1179)
                        || (command.getRFCommand2() == 1180)
                        || (command.getRFCommand2() == 1181)
                        || (command.getRFCommand2() == 1182)
                        || (command.getRFCommand2() == 1183)
                        || (command.getRFCommand2() == 1184)
                        || (command.getRFCommand2() == 1187)
                        || (command.getRFCommand2() == 1121)
                        || (command.getRFCommand2() == 1122);

                if (!excludedCmd) {
                    // Once the channel shows activity the access is over: state goes to 0 and an
                    // event is posted unless the action is in neither group.
                    if (!channel.isNothingHappened2()) {
                        int retVal = -32;

                        setState2(0);

                        switch (action) {
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 26:
                            case 100:
                            case 101:
                            case 103:
                            case 104:
                            case 105:
                            case 106:
                            case 107:
                            case 108:
                                // These actions post success 0 once any access packet succeeded;
                                // otherwise they fall to the error mapping below.
                                if (channel.getSuccessfulAccessPackets() > 0) {
                                    postMessage(action, 0, null);
                                    return packetType;
                                }
                                break;

                            case 3:
                            case 8:
                            case 20:
                            case 21:
                            case 23:
                            case 24:
                            case 25:
                            case 27:
                            case 28:
                            case 29:
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                            case 102:
                            case 120:
                                // Success is not reported for these operations
                                if (channel.getSuccessfulAccessPackets() > 0) {
                                    return packetType;
                                }
                                break;

                            // Actions in neither group return without posting, though the state is
                            // already 0.
                            default:
                                return packetType;
                        }

                        // Error precedence: a backscatter error wins, giving -1 with no tag code
                        // or the code mapped through RfidResult; otherwise a nonzero MAC error
                        // code is mapped; with neither the result stays -32.
                        if (channel.getBackScatteredError2() > 0) {
                            if (channel.getTagErrorCode2() == 0) {
                                retVal = -1;
                            } else {
                                retVal = RfidResult.getResultFromBackScatterError(channel
                                        .getTagErrorCode2());
                            }
                        } else if (channel.getProErrorCode2() != 0) {
                            retVal = RfidResult.getResultFromMacAccessError(channel.getProErrorCode2());
                        }
                        postMessage(action, retVal, null);
                        return packetType;
                    }

                    // With nothing happened yet, an elapsed access timeout posts -32 and resets
                    // the state; otherwise another poll is scheduled after the retry interval and
                    // the state is kept.
                    if (channel.isTimeoutExpired2(channelTable.getAccessTimeout3())) {
                        setState2(0);
                        postMessage(action, -32, null);
                        return packetType;
                    }

                    stateHandler.sendEmptyMessageDelayed(3, channelTable.getAccessRetryInterval3());
                    return packetType;
                }
                break;
            }

            // Packet type -3 leaves a running inventory untouched; in any other state it resets
            // the state to 0.
            case -3:
                if (getStatus() == 1) {
                    return packetType;
                }
                break;

            // Unlisted packet types return without changing the state.
            default:
                return packetType;
        }

        // Reached by excluded RF commands and by -3 outside inventory.
        setState2(0);

        return packetType;
    }

    private void makeSelectCondition2(int bank, String mask, int offset, int length) {
        LogUtil.log(3, true, TAG, "makeSelectCondition()");

        // Builds the condition from scratch: with a hex mask the bit length is 4 per character, so
        // "3000" gives 16 bits, and bank, offset and length are stored; with null only
        // ReaderConfig.DEFAULT_MASK and its bit length are set, and the rest stays as clear() left
        // it.
        deviceInfo.clear();

        if(mask != null) {
            deviceInfo.setMask(mask);
            deviceInfo.setBank(bank);
            deviceInfo.setMaskLength((short) (mask.length() * 4));
            deviceInfo.setOffset((short) offset);
            deviceInfo.setLength(length);
        } else {
            deviceInfo.setMask(ReaderConfig.DEFAULT_MASK);
            deviceInfo.setMaskLength((short) (ReaderConfig.DEFAULT_MASK.length() * 4));
        }

        LogUtil.log(3, true, TAG, "make mask = " + deviceInfo.getMask());
    }
}
