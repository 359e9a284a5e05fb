/*
 * Drives an RFID reader module over a serial link. It opens the port and read thread, configures
 * the module by writing MAC registers (selection slots, inventory options, link profile) and OEM
 * registers (baud rate, channel table, band), and interprets reply packets. Replies pass through
 * handleControlResponse and analyzeOtherPacket, which fill the shared result string that
 * sendCommand parses, and move the reader state kept in mode under lock. The channel-table write
 * runs on its own thread and reports through postMessage events, while unfinished tag accesses are
 * polled again by delayed message 3 on stateHandler. reconnectInterface must succeed before any
 * command can reach the module.
 */
package com.jaldetor.lib.rfid.protocol;
import android.os.Handler;

import com.jaldetor.lib.transport.Transport;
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
import android.util.Log;
import com.jaldetor.lib.rfid.type.ChannelInfo;
import java.util.ArrayList;
import java.util.List;
import com.jaldetor.lib.rfid.vendor.chip.impinj.FrameConstants;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import com.jaldetor.lib.rfid.codec.ParamCodec.CryptoFlags;
import com.jaldetor.lib.rfid.codec.ParamCodec.FlagBit;
import com.jaldetor.lib.util.DeviceInfo;
import com.jaldetor.lib.rfid.type.LbtConfiguration;
import com.jaldetor.lib.rfid.vendor.chip.impinj.EpcMatch;
import com.jaldetor.lib.rfid.auth.AuthCodec.Nonce;
import com.jaldetor.lib.rfid.auth.AuthCodec.PacketBuilder;
import com.jaldetor.lib.rfid.codec.ParamCodec.BoolBit;
import com.jaldetor.lib.rfid.codec.ParamCodec.FlagPacker;
import com.jaldetor.lib.rfid.support.RfidUtil;
import com.jaldetor.lib.rfid.vendor.chip.impinj.FirmwareUpgrader;
import java.io.File;
import com.jaldetor.lib.rfid.codec.ParamCodec;
import com.jaldetor.lib.rfid.type.PriorAuthentication;
import com.jaldetor.lib.util.DeviceUtil;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import com.jaldetor.lib.rfid.type.PriorChallenge;
import com.jaldetor.lib.rfid.vendor.chip.impinj.ProtocolScheduler;
import android.os.Build;
import android.os.SystemClock;
import com.jaldetor.lib.rfid.vendor.chip.impinj.HostPacketBuilder.ControlResponse;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import android.os.Message;
import java.lang.ref.WeakReference;

public class Ro900MiProtocol {
    /**
     * Log tag passed to every LogUtil.log call in this class.
     */
    private static final String TAG = "ProtocolIDRO900MI";
    /**
     * Passed to every LogUtil.log call, so all the debug messages here are emitted.
     * Passed to every LogUtil.log call in this class, so this one constant governs all of its
     * debug output.
     */
    private static final boolean DEBUG_ENABLED = true;
    public static final int CHUNK_SIZE = 4;

    public static final int ACTION_0 = 0;
    public static final int ACTION_3 = 3;
    public static final int DEFAULT_STATE = 2;
    public static final int MODE_ONE_ALT = 1;
    /**
     * Selects the zero-Q default path in setSimpleInventory; any other mode takes its Q values
     * from channelTable.
     * Distinct single-bit values, so both can be held in one int and tested with a bitwise and.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_3 = 3;

    /**
     * isConnected depends on this port; stop disconnects it and sets it to null, so every
     * connection-checked method then returns -7.
     */
    //
    //  RFID Reader Connection
    //
    private Transport serialPort;
    /**
     * When null, readPacketStream reads nothing and returns 0.
     * Both streams are taken from the serial port by openPort, and only after connect succeeds.
     */
    private InputStream inputStream;
    private OutputStream outputStream;
    //
    //  Threads
    //
    private ReaderThread readThread;
    /**
     * Written only by setRunning in the code here.
     * Switched through setRunning around the firmware upgrade, so it stays true for the whole
     * upgrade thread's work.
     */
    private boolean connected;
    private IndyResponseThread indyThread;
    /**
     * Current reader state number; getReaderStateName gives the label used in logs.
     * indyAbort sets the channel abort and flush flags only when this equals 1.
     * getStatus reads this while holding lock, so code that changes it should synchronize on the
     * same lock for readers to see a consistent value.
     */
    private int mode;
    //
    //  Parameters
    //
    private String lastMessage;
    /**
     * Criteria that setSelectionMask writes into the reader's selection slots and
     * removeSelectionMask empties.
     * Private copy of the selection criteria; applyCriterias clears and refills this object
     * instead of replacing it with the caller's object.
     * <h2>Current selection criterias of the RFID reader.</h2>
     */
    private SelectionCriterias selectionCriterias;
    /**
     * Keys dropped when packet type 64703 ends an operation whose RF command is 2.
     * EPC hex strings already reported during the current inventory, keyed on the EPC alone before
     * any suffix is appended; cleared when a single-read inventory stops.
     */
    // Cleared when setting 94 is switched off.
    private final HashSet<String> pendingKeys = new HashSet<String>();
    /**
     * Monitor held by setState while it writes mode.
     */
    private final Object lock = new Object();
    private final Object writeLock = new Object();
    /**
     * Receives delayed message 3, which analyzeOtherPacket schedules to poll an unfinished access
     * again after the access retry interval.
     */
    private final ResponseHandler stateHandler = new ResponseHandler(this);
    /**
     * Last decoded command reply: handleControlResponse fills its address and value, and
     * analyzeOtherPacket reads its RF command to choose the event to post.
     * Address, value and status of the most recent decoded response, shared by both decoders and
     * overwritten by each packet.
     * Reset with setDefault and given an RF command code before each RF operation: 1 for
     * inventory, 2 or 14 for stop, and the erase and authentication codes further down.
     * Reset with setDefault and given a fresh RF command code at the start of every tag
     * operation, so a previous command's code never carries over.
     * Reset with setDefault and tagged with setRFCommand before most commands here, so the
     * response handling sees the command that was issued last.
     * <h2>Command managed for the channel.</h2>
     * Holds the current command; the handler reads it with getRFCommand each time a message is
     * handled.
     */
    //
    //  State Context
    //
    private final MemValues command;
    /**
     * Per-access packet counts, error codes and timeout that analyzeOtherPacket turns into a
     * result code.
     * Holds per-operation state used by the packet decoder: the abort and buffer-flush flags, the
     * total read count, the successful access packet count and the tag, protocol and backscatter
     * error codes.
     * Reset before each tag operation, after setState and before the command is rebuilt.
     * The counters are reset at the start of every tag command, so each operation counts from
     * zero.
     * Reset before each triggered command in this class, after the state is chosen and before mem
     * is prepared.
     * Shared with the analyzer: its abort flag makes parseRfidPacket search for a control response
     * before normal parsing, and its buffer-flush flag makes it drop stored leftover bytes once.
     */
    private final CommandChannel channel;
    /**
     * Builds the register-write, abort and cancel frames that are sent through writePacket.
     * Builds the read-register packets that readMacRegister sends.
     */
    private final MacCommands impinjCommands;
    /**
     * Source of the baud rate, duplicate filter, link profile, band and channel settings written
     * by the methods below.
     * Cached reader settings, updated from responses and read back when building channel entries.
     * Holds channel geometry, antenna mask, Q values, power, inventory mode and the authentication
     * states that the register commands below read or refill.
     * Supplies the default access password when a caller passes null, and stores Q values, toggle,
     * hopping, channel, dwell time, power level and the EPC match set through setRegSetting and
     * setEpcMatch.
     * Stored reader settings: default kill and access passwords, session and selection targets,
     * the challenge flag, the cached channel list and the extension bits written to register
     * 0x0203.
     * Cached reader configuration: inventory and measurement code reads it to compose register
     * words, and setOemSetting and setSetting write new values into it.
     * <h2>Current settings of the RFID reader.</h2>
     */
    private final Settings channelTable;
    /**
     * Selection condition rebuilt by makeSelectCondition.
     */
    private final ReaderConfig selectCondition;
    //
    //  Communication Context
    //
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
        this.selectCondition = new ReaderConfig();
        this.handler = handler;
        setResultString("-1");
    }

    private int setBaudrate() {
        LogUtil.log(3, true, TAG, "indySetBaudrate");
        // Returns sendCommand's result, so 0 means the reply reported success and -1 a failed
        // write or a failure reply.
        return sendCommand((short) 164, channelTable.getBaudrate());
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

        // Two return conventions meet here: indyWriteMacRegister counts success as a positive
        // value, so ret <= 0 stops early and returns that value, while sendCommand reports success
        // as 0.
        int linkProfile = channelTable.getLinkProfile();
        int ret = indyWriteMacRegister(2912, linkProfile);
        if (ret <= 0) {
            return ret;
        }

        // State 19 is set before the 61440 write; it has no label in getReaderStateName and logs
        // as RS_SD_UNKNOWN.
        setState(19);
        ret = indyWriteMacRegister(61440, 25);
        if (ret <= 0) {
            return ret;
        }

        startIndyResponseThread(0);
        // The profile goes in the high byte with 1 in the low byte, so profile 2 gives 0x0201,
        // i.e. 513.
        ret = sendCommand((short) 140, linkProfile << 8 | 0x0001);
        // Only after a successful 140 write, and only for a profile other than 1, is register 159
        // rewritten with the value setDrmMode uses when duplicates are not ignored.
        if (ret == 0 && channelTable.getLinkProfile() != 1) {
            ret = sendCommand((short) 159, 17895696);
        }
        return ret;
    }

    private void setState(int state) {
        LogUtil.log(3, true, TAG, "setState() " + "state=" + state);
        synchronized(lock) {
            // analyzeOtherPacket puts this back to 0 when an access finishes, fails or times out.
            mode = state;
        }
    }

    private int softReset() {
        LogUtil.log(3, true, TAG, "indySoftReset()");

        byte[] packet = impinjCommands.getSoftResetCommand();
        // A null or empty reset packet sends nothing and returns 0.
        if (packet != null && packet.length > 0) {
            return writePacket(packet);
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
                    int globalBand = channelTable.getGlobalBand();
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
                        if (i < channelTable.getMaxChannel()) {
                            if ((ret = sendCommand((short) (188 + (3 * i)), 3)) != 0) {
                                break;
                            }

                            // Band 5 numbers channels from 10 upward off a fixed base, so channel
                            // 12 with spacing 2 gives 3661 + 2*2 = 3665, while channels below 10
                            // count from the start frequency; the PLL divide ratio always fills
                            // the upper 16 bits.
                            if (globalBand == 5) {
                                if (channelTable.getChannelArrayValue(i) >= 10) {
                                    value = 3661 + channelTable.getChannelSpacing() * (channelTable
                                            .getChannelArrayValue(i) - 10);
                                } else {
                                    value = channelTable.getStartFreq() + channelTable.getChannelSpacing() *
                                            channelTable.getChannelArrayValue(i);
                                }
                                value |= channelTable.getPllDivideRatio() << 16;
                            } else if (globalBand == 8 || globalBand == 9) {
                                // Bands 8 and 9 fix the first three channels at the start
                                // frequency, 9180 and 9192, then step by the spacing from 9204, so
                                // channel 5 with spacing 12 gives 9204 + 24 = 9228.
                                if (channelTable.getChannelArrayValue(i) < 3) {
                                    if (channelTable.getChannelArrayValue(i) == 0) {
                                        value = channelTable.getStartFreq();
                                        value |= channelTable.getPllDivideRatio() << 16;
                                    } else if (channelTable.getChannelArrayValue(i) == 1) {
                                        value = 9180;
                                        value |= channelTable.getPllDivideRatio() << 16;
                                    } else if (channelTable.getChannelArrayValue(i) == 2) {
                                        value = 9192;
                                        value |= channelTable.getPllDivideRatio() << 16;
                                    }
                                } else {
                                    value = 9204 + channelTable.getChannelSpacing() * (channelTable
                                            .getChannelArrayValue(i) - 3);
                                    value |= channelTable.getPllDivideRatio() << 16;
                                }
                            } else {
                                // All other bands step linearly from the start frequency: channel
                                // 4 with spacing 2 adds 8.
                                value = channelTable.getStartFreq() + channelTable.getChannelSpacing() *
                                        channelTable.getChannelArrayValue(i);
                                value |= channelTable.getPllDivideRatio() << 16;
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
                    ret = sendCommand((short) 172, channelTable.getGlobalBand());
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
        channelTable.clearChannelArray();
        int max = channelTable.getMaxChannel();
        for (int i = 0; i < max; ++i) {
            channelTable.setChannelArrayValue(i, i);
        }
    }

    private void randomizeChannels() {
        boolean exist = false;

        // Builds a random order of channel numbers by rejection: a draw equal to an earlier
        // position is discarded and position i is drawn again through --i, so later positions take
        // more draws as fewer unused numbers remain.
        channelTable.clearChannelArray();
        int max = channelTable.getMaxChannel();
        for (int i = 0; i < max; ++i) {
            int num = (int) randomInRange(channelTable.getMaxChannel());

            exist = false;
            for (int j = 0; j < i; ++j) {
                if (channelTable.getChannelArrayValue(j) == num) {
                    exist = true;
                    break;
                }
            }

            if (exist) {
                --i;
            } else {
                channelTable.setChannelArrayValue(i, num);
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

    private int removeSelectionMask() {
        LogUtil.log(3, true, TAG, "removeSelectionMask()");
        // Clears the stored criteria, then disables all eight selection slots from 7 down to 0 by
        // selecting each through register 2048 and writing 0 to its control register 2049; the
        // result sums the 16 write returns.
        int ret = 0;

        if (selectionCriterias != null) {
            selectionCriterias.getCriteria().clear();
        }

        for (int i = 7; i >= 0; --i) {
            ret += indyWriteMacRegister(2048, i);
            ret += indyWriteMacRegister(2049, 0);
        }
        return ret;
    }

    private int setSelectionMask() {
        int ret = 0;

        // With no criteria nothing is written and 0 is returned, leaving the slots as they were;
        // removeSelectionMask is what clears them.
        if (selectionCriterias != null && selectionCriterias.getCriteria() != null && selectionCriterias
                .getCriteria().size() > 0) {
            LogUtil.log(3, true, TAG, "setSelectionMask() size=" + selectionCriterias.size());

            int i = 0;
            // Criterion i goes into slot i: select the slot through 2048, then write control
            // (2049), bank (2050), offset (2051), length (2052) and the mask from 2053.
            for (SelectionCriterias.Criteria criteria : selectionCriterias.getCriteria()) {
                LogUtil.log(3, true, TAG, criteria.toString());

                ret += indyWriteMacRegister(2048, i);

                int value = BitField.unitMask() | BitField.selectTarget(criteria.getTarget())
                        | BitField.selectAction(criteria.getAction()) | BitField.selectDelay(0);
                ret += indyWriteMacRegister(2049, value);

                value = BitField.maskBank(criteria.getBank()) | BitField.maskBankReserved(0);
                ret += indyWriteMacRegister(2050, value);

                ret += indyWriteMacRegister(2051, criteria.getOffset());

                value = BitField.maskLength(criteria.getLength()) | BitField.maskLengthReserved(0);
                ret += indyWriteMacRegister(2052, value);

                // The mask write's return is not added to ret, so it does not affect the total.
                writeMacRegisterMask((short) 2053, criteria.getByteAlignedLength(), criteria.getMask());
                ret += indyWriteMacRegister(2048, i);

                ++i;
            }

            // Clear the remaining selection slots
            while (i < 8) {
                // These clearing writes are not counted in ret either.
                indyWriteMacRegister(2048, i);
                indyWriteMacRegister(2049, 0);

                ++i;
            }
        }

        return ret;
    }

    private int buildOptionalConfig() {
        int ret = 0;

        // Both inventory builders write 1 to register 2306; this one sets the BitField.one() flag
        // in 2309 only when the stored toggle is nonzero, while buildDefaultConfig always sets it.
        ret += indyWriteMacRegister(2306, 1);

        boolean toggle = (channelTable.getToggle() != 0);
        ret += indyWriteMacRegister(2309, ((toggle ? BitField.one() : 0) | BitField.inventoryOption(0)));

        return ret;
    }

    private int buildDefaultConfig() {
        int ret = 0;

        ret += indyWriteMacRegister(2306, 1);

        ret += indyWriteMacRegister(2309, (BitField.one() | BitField.inventoryOption(0)));
        return ret;
    }

    private synchronized void startReadThread() {
        LogUtil.log(3, true, TAG, "startReadThread");

        // Any running read thread is stopped first, so at most one instance reads the port, and
        // the new one runs at maximum priority.
        stopReadThread();

        readThread = new ReaderThread(this);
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
                        command.setAllValues(
                                HexUtil.readUnsignedShort(response, 3),
                                HexUtil.readInt(response, 7), 0
                        );

                        // When the address is 0xFDBF, the value sets the result string: 0xFDBF
                        // stores "0", 0xFDBE stores "-1", and any other value leaves it unchanged.
                        if (command.getAddress() == 0xFDBF) {
                            command.setValue(HexUtil.readUnsignedShort(response, 7));

                            if (command.getValue() == 0xFDBF) {
                                setResultString(Integer.toString(0));
                            } else if (command.getValue() == 0xFDBE) {
                                setResultString(Integer.toString(-1));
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
        setState(12);
        if (indyWriteOemRegister(cmd, value) <= 0) {
            return -1;
        }

        startIndyResponseThread(0L);
        // The parsed result string carries the reply outcome: analyzeOtherPacket resets it to
        // "-1" on every reply and sets "0" on packet type 64703, and handleControlResponse may set
        // "0" or "-1", so 0 means success.
        if (getResultString() == null) {
            return -1;
        }
        return HexUtil.parseInt(getResultString());
    }

    private int analyzeOtherPacket(byte[] data) {
        int packetType;

        LogUtil.log(3, true, TAG, "analyzeOtherPacket()");

        // The state is captured before processing, so the checks below use the state the reader
        // was in when the packet arrived.
        int state = getStatus();

        // Every packet starts as a failure; only the 64703 branch turns the result into "0".
        setResultString("-1");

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
                setResultString("0");
                setState(0);
                if (command.getRFCommand() == 2) {
                    pendingKeys.clear();
                    postMessage(2, 0, null);
                }
                return packetType;

            case 1: {
                // During inventory (state 1) an access packet only schedules another poll; outside
                // inventory the RF command decides how the access finishes.
                if (state == 1) {
                    stateHandler.sendEmptyMessageDelayed(3, channelTable.getAccessRetryInterval());
                    return packetType;
                }

                int action = toProtocolId(command.getRFCommand());
                // These RF commands never post from here; they fall through to the final reset of
                // the state to 0.
                boolean excludedCmd = (command.getRFCommand() == 1162)
                        || (command.getRFCommand() == 1163)
                        || (command.getRFCommand() == 1164)
                        || (command.getRFCommand() == 1166)
                        || (command.getRFCommand() == 1167)
                        || (command.getRFCommand() == 1168)
                        || (command.getRFCommand() == 1169)
                        || (command.getRFCommand() == 1171)
                        || (command.getRFCommand() == 1172)
                        || (command.getRFCommand() == 1174)
                        || (command.getRFCommand() == 1179)
                        || (command.getRFCommand() == 1180)
                        || (command.getRFCommand() == 1181)
                        || (command.getRFCommand() == 1182)
                        || (command.getRFCommand() == 1183)
                        || (command.getRFCommand() == 1184)
                        || (command.getRFCommand() == 1187)
                        || (command.getRFCommand() == 1121)
                        || (command.getRFCommand() == 1122);

                if (!excludedCmd) {
                    // Once the channel shows activity the access is over: state goes to 0 and an
                    // event is posted unless the action is in neither group.
                    if (!channel.isNothingHappened()) {
                        int retVal = RfidResult.ACCESS_TIMEOUT;

                        setState(0);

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
                        if (channel.getBackScatteredError() > 0) {
                            if (channel.getTagErrorCode() == 0) {
                                retVal = -1;
                            } else {
                                retVal = RfidResult.getResultFromBackScatterError(channel
                                        .getTagErrorCode());
                            }
                        } else if (channel.getProErrorCode() != 0) {
                            retVal = RfidResult.getResultFromMacAccessError(channel.getProErrorCode());
                        }
                        postMessage(action, retVal, null);
                        return packetType;
                    }

                    // With nothing happened yet, an elapsed access timeout posts -32 and resets
                    // the state; otherwise another poll is scheduled after the retry interval and
                    // the state is kept.
                    if (channel.isTimeoutExpired(channelTable.getAccessTimeout())) {
                        setState(0);
                        postMessage(action, RfidResult.ACCESS_TIMEOUT, null);
                        return packetType;
                    }

                    stateHandler.sendEmptyMessageDelayed(3, channelTable.getAccessRetryInterval());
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
        setState(0);

        return packetType;
    }

    private void makeSelectCondition(int bank, String mask, int offset, int length) {
        LogUtil.log(3, true, TAG, "makeSelectCondition()");

        // Builds the condition from scratch: with a hex mask the bit length is 4 per character, so
        // "3000" gives 16 bits, and bank, offset and length are stored; with null only
        // ReaderConfig.DEFAULT_MASK and its bit length are set, and the rest stays as clear() left
        // it.
        selectCondition.clear();

        if(mask != null) {
            selectCondition.setMask(mask);
            selectCondition.setBank(bank);
            selectCondition.setMaskLength((short) (mask.length() * 4));
            selectCondition.setOffset((short) offset);
            selectCondition.setLength(length);
        } else {
            selectCondition.setMask(ReaderConfig.DEFAULT_MASK);
            selectCondition.setMaskLength((short) (ReaderConfig.DEFAULT_MASK.length() * 4));
        }

        LogUtil.log(3, true, TAG, "make mask = " + selectCondition.getMask());
    }

/*
 * Decodes response packets from an RFID reader module and builds the register writes that
 * configure it. analyzePacket and handleRegisterResponse pick a decoder by the pending status or
 * the packet's leading bytes. They copy address, value and status into the shared MemValues,
 * update the cached Settings, and record a text result through setResultString, which keeps it
 * only while getStatus() is nonzero. writeMacChannelEntries, writeMacRegisterMask and setQValue
 * turn Settings values and caller arguments into sequences of indyWriteMacRegister calls. Two
 * worker threads are managed here: startIndyResponseThread blocks the caller for a bounded wait on
 * a response thread, and stopReadThread ends the read loop and waits for it to finish.
 */

    /**
     * Timeout in milliseconds, used when startIndyResponseThread is given 0; it is also the base
     * of the join wait in that method.
     */
    private static final long DEFAULT_RESPONSE_TIMEOUT = 200L;

    /**
     * Status codes matched against getStatus() in analyzePacket; any other status makes
     * analyzePacket return without decoding or calling setState(0).
     */
    private static final int RS_READ_REGISTER = 0x09;
    private static final int RS_READ_OEMDATA = 0x0b;
    private static final int RS_WRITE_OEMDATA = 0x0c;
    private static final int RS_UPDATE_FW_BEGIN = 0x0d;
    private static final int RS_UPDATE_FW = 0x0e;
    private static final int RS_UPDATE_FW_END = 0x0f;

    /**
     * Last decoded result text. analyzePacket and handleRegisterResponse preset it to "-1", so a
     * packet that is rejected or matches no case leaves "-1" behind.
     */
    private String mResultString;

    /**
     * Synchronized so that two callers cannot start and join response threads at the same time.
     * The caller is blocked until the thread ends or the wait expires.
     */
    private synchronized void startIndyResponseThread(long timeout) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "startIndyResponseThread");

        stopResponseThread();

        // Only an exact zero picks the default. For example, 0 becomes 200 ms and the join below
        // waits at most 300 ms.
        if (timeout == 0L) {
            timeout = DEFAULT_RESPONSE_TIMEOUT;
        }
        // A thread is started only while a request is pending (nonzero status); otherwise the
        // method returns at once without waiting.
        if (getStatus() != 0) {
            indyThread = new IndyResponseThread(this, timeout);
            indyThread.setName("IndyResponseThread");
            indyThread.start();
            try {
                // Bounded wait of timeout plus 100 ms, so the thread's own timeout can run out
                // before the caller stops waiting. If the thread is still alive afterwards, the
                // method returns anyway.
                indyThread.join(timeout + 100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or empty argument returns early and leaves the stored criteria as they were; it does
     * not clear them. Any other input replaces every stored entry.
     */
    private void applyCriterias(SelectionCriterias criterias) {
        if (criterias == null || criterias.getCriteria() == null || criterias.getCriteria().size() <= 0) {
            return;
        }
        // The existing object is reused and only its list is emptied, so references to
        // mSelectionCriterias stay valid.
        if (selectionCriterias != null) {
            if (selectionCriterias.getCriteria() != null && selectionCriterias.getCriteria().size() > 0) {
                selectionCriterias.getCriteria().clear();
            }
        } else {
            selectionCriterias = new SelectionCriterias();
        }
        // Each entry is rebuilt from its fields through makeCriteria, so later changes to the
        // caller's list are not seen here.
        for (SelectionCriterias.Criteria criteria : criterias.getCriteria()) {
            selectionCriterias.makeCriteria(criteria.getTarget(), criteria.getBank(), criteria.getMask(),
                    criteria.getOffset(), criteria.getLength(), criteria.getAction());
        }
    }

    /**
     * Writes a mask given as a hex string and a size in bits to consecutive registers starting at
     * address. Each register takes up to four mask bytes. For example, size 40 gives 5 bytes:
     * bytes 0-3 go to address and byte 4 goes to address+1.
     */
    private void writeMacRegisterMask(short address, int size, String mask) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "indyWriteMacRegisterMask() address=" + Integer.toHexString(address));

        byte[] maskBytes = HexUtil.toBytesPadded(mask);
        // Rounds the bit count up to whole bytes. Sizes 20 and 24 both give 3, and size 0 gives 0,
        // so no register is written.
        int remainingSize = (size + 8 - 1) / 8;
        int offset = 0;
        short currentAddress = address;
        while (remainingSize > 0) {
            // Up to four mask bytes are packed into one register value
            int words = Math.min(remainingSize, 4);
            remainingSize -= words;
            int data = 0;
            int byteOffset = 0;
            while (words > 0) {
                // Little-endian packing: the first mask byte lands in bits 0-7 of the register
                // value, the next in bits 8-15, and so on.
                data |= (((int)maskBytes[offset++]) & 0xff) << byteOffset;
                words--;
                byteOffset+=8;
            }
            // Only the last register value is trimmed, and only when the bit count is not a
            // multiple of 8. The AND mask is built from size % 8 and the number of bits packed
            // into that value.
            if (remainingSize <= 0 && (size % 8 > 0)) {
                data &= ~((0xffffffff << (32 - (8 - size % 8))) >> (32 - (byteOffset - size % 8)));
            }
            // The address is a short and rises by one for each register written.
            indyWriteMacRegister(currentAddress++, data);
        }
    }

    /**
     * Synchronized with startIndyResponseThread. The loop is signalled to stop first and then
     * joined with no timeout, so this call can block until the read loop exits.
     */
    private synchronized void stopReadThread() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "stopReadThread");

        if (readThread != null) {
            try {
                readThread.stopLoop();
                if (readThread.isAlive()) {
                    readThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs even if the join was interrupted, so collections are cleared and the reference
            // dropped in both cases.
            readThread.clearCollections();
            readThread = null;
        }
    }

    /**
     * Programs the reader's channel table, one entry per index, and on success stores a
     * ChannelInfo array in Settings. Returns 0 on success and -1 on a profile failure, a zero
     * channel argument or any failed register write. Entries written before a failure stay
     * written.
     */
    private int writeMacChannelEntries(int numEnabledChannels, boolean randomized) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "indyWriteMacChannelEntry()+");

        int country = channelTable.getGlobalBand();
        // A band of -1 is treated as unset and replaced with 1 before anything else reads it.
        if (country == -1) {
            channelTable.setGlobalBand(1);
            country = channelTable.getGlobalBand();
        }

        // A profile failure aborts before any channel register is touched.
        if (applyCommandProfile(country) != 0) {
            return -1;
        }

        randomizeChannels();

        // This check comes after applyCommandProfile and randomizeChannels, so a -1 return here
        // still leaves their effects in place.
        if (numEnabledChannels == 0) {
            LogUtil.log(0, DEBUG_ENABLED, TAG, "Invalid channel space value.");
            return -1;
        }

        int entriesNum;
        // numEnabledChannels is used only to choose the entry count: exactly 2 writes 50 entries,
        // and any other nonzero value writes getMaxChannel() entries.
        if (numEnabledChannels == 2) {
            entriesNum = 50;
        } else {
            entriesNum = channelTable.getMaxChannel();
        }

        int channelValue;
        // One value is chosen per call from the band's category and written unchanged to register
        // 3076 for every entry.
        if (toCategory(country) == 1) {
            channelValue = 0x14070300;
        } else {
            channelValue = 0x14070100;
        }

        // Registers: 3073 channel index, 3074 channel enable, 3075 PLL/frequency divider, 3076 channel settings
        List<ChannelInfo> channelInfos = new ArrayList<>();
        int writeResult = 0;
        int channelCount = 0;
        // In hopping mode the frequency comes from each entry's channel array value, and entries
        // are enabled by position. In fixed mode the frequency also comes from the array value,
        // and only the entry matching getChannelNumber() is enabled.
        if (channelTable.getHoppingState()) {
            for (int i = 0; i < entriesNum; i++) {
                writeResult = indyWriteMacRegister(3073, i);
                if (writeResult <= 0) {
                    break;
                }

                // Every frequency code carries the PLL divide ratio shifted into bits 16 and up,
                // with the channel code in the low bits.
                int freqCode = 0;
                // For band 5, array values below 10 count up from the start frequency, and values
                // of 10 and above count up from 3661. For example, spacing 2 and value 12 give 2 *
                // (12 - 10) + 3661 = 3665.
                if (country == 5) {
                    if (channelTable.getChannelArrayValue(i) < 10) {
                        freqCode = (channelTable.getStartFreq() + (channelTable.getChannelSpacing() * channelTable.getChannelArrayValue(i)));
                        freqCode |= (channelTable.getPllDivideRatio() << 16);
                    } else {
                        freqCode = ((channelTable.getChannelSpacing() * (channelTable.getChannelArrayValue(i) - 10)) + 3661);
                        freqCode |= (channelTable.getPllDivideRatio() << 16);
                    }
                    writeResult = indyWriteMacRegister(3075, freqCode);
                    if (writeResult <= 0) {
                        break;
                    }
                } else {
                    // For bands 8 and 9, values 0, 1 and 2 map to the start frequency, 9180 and
                    // 9192. Values of 3 and above count up from 9204; for example, spacing 4 and
                    // value 5 give 4 * 2 + 9204 = 9212. A negative value matches none of the three
                    // branches, so no 3075 write is made and freqCode stays 0.
                    if (country == 8 || country == 9) {
                        if (channelTable.getChannelArrayValue(i) < 3) {
                            if (channelTable.getChannelArrayValue(i) == 0) {
                                freqCode = channelTable.getStartFreq();
                                freqCode |= (channelTable.getPllDivideRatio() << 16);
                                writeResult = indyWriteMacRegister(3075, freqCode);
                                if (writeResult <= 0) {
                                    break;
                                }
                            } else if (channelTable.getChannelArrayValue(i) == 1) {
                                freqCode = 9180;
                                freqCode |= (channelTable.getPllDivideRatio() << 16);
                                writeResult = indyWriteMacRegister(3075, freqCode);
                                if (writeResult <= 0) {
                                    break;
                                }
                            } else if (channelTable.getChannelArrayValue(i) == 2) {
                                freqCode = 9192;
                                freqCode |= (channelTable.getPllDivideRatio() << 16);
                                writeResult = indyWriteMacRegister(3075, freqCode);
                                if (writeResult <= 0) {
                                    break;
                                }
                            }
                        } else {
                            freqCode = ((channelTable.getChannelSpacing() * (channelTable.getChannelArrayValue(i) - 3)) + 9204);
                            freqCode |= (channelTable.getPllDivideRatio() << 16);
                            writeResult = indyWriteMacRegister(3075, freqCode);
                            if (writeResult <= 0) {
                                break;
                            }
                        }
                    } else {
                        // Other bands use start frequency plus spacing times the array value. For
                        // example, start 100, spacing 2 and value 3 give a low code of 106.
                        freqCode = (channelTable.getStartFreq() + (channelTable.getChannelSpacing() * channelTable.getChannelArrayValue(i)));
                        freqCode |= (channelTable.getPllDivideRatio() << 16);
                        writeResult = indyWriteMacRegister(3075, freqCode);
                        if (writeResult <= 0) {
                            break;
                        }
                    }
                }

                writeResult = indyWriteMacRegister(3076, channelValue);
                if (writeResult <= 0) {
                    break;
                }

                // An entry is enabled only when randomized is true and its index is below
                // getMaxChannel(). When 50 entries are forced and getMaxChannel() is smaller, the
                // extra entries are written disabled.
                channelCount = (!randomized || i >= channelTable.getMaxChannel() ? 0 : 1);
                // Overrides the choice above: with band 0 and retry off, an entry whose array
                // value is 0 is always disabled.
                if (channelTable.getGlobalBand() == 0 && ((channelTable.getChannelArrayValue(i) == 0) && !channelTable.getRetryEnabled())) {
                    channelCount = 0;
                }
                writeResult = indyWriteMacRegister(3074, channelCount);
                if (writeResult <= 0) {
                    break;
                }

                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.mEntryNumber = i;
                channelInfo.mEnabled = randomized && i < channelTable.getMaxChannel();
                // The reported frequency is freqCode * 6000 divided by the PLL ratio, in int
                // arithmetic, using only the low 16 bits of freqCode, without the ratio bits.
                channelInfo.mFrequency = String.valueOf(((freqCode & 0xffff) * 100 * 60)/(channelTable.getPllDivideRatio()));
                channelInfos.add(channelInfo);
            }
        } else {
            for (int i = 0; i < entriesNum; i++) {
                writeResult = indyWriteMacRegister(3073, i);
                if (writeResult <= 0) {
                    break;
                }

                int freqCode = 0;
                if (country == 5) {
                    // As in hopping mode, band 5 uses the channel array value. A value of 12 with
                    // spacing 2 gives 3665.
                    freqCode = (channelTable.getChannelArrayValue(i) < 10 ? (channelTable.getStartFreq() + (channelTable.getChannelSpacing() * channelTable.getChannelArrayValue(i))) : ((channelTable.getChannelSpacing() * (channelTable.getChannelArrayValue(i) - 10)) + 3661));
                    freqCode |= (channelTable.getPllDivideRatio() << 16);
                    writeResult = indyWriteMacRegister(3075, freqCode);
                    if (writeResult <= 0) {
                        break;
                    }
                } else {
                    if (country == 8 || country == 9) {
                        if (channelTable.getChannelArrayValue(i) < 3) {
                            if (channelTable.getChannelArrayValue(i) == 0) {
                                freqCode = channelTable.getStartFreq();
                                freqCode |= (channelTable.getPllDivideRatio() << 16);
                                writeResult = indyWriteMacRegister(3075, freqCode);
                                if (writeResult <= 0) {
                                    break;
                                }
                            } else if(channelTable.getChannelArrayValue(i) == 1) {
                                freqCode = 9180;
                                freqCode |= (channelTable.getPllDivideRatio() << 16);
                                writeResult = indyWriteMacRegister(3075, freqCode);
                                if (writeResult <= 0) {
                                    break;
                                }
                            } else if(channelTable.getChannelArrayValue(i) == 2) {
                                freqCode = 9192;
                                freqCode |= (channelTable.getPllDivideRatio() << 16);
                                writeResult = indyWriteMacRegister(3075, freqCode);
                                if (writeResult <= 0) {
                                    break;
                                }
                            }
                        } else {
                            freqCode = ((channelTable.getChannelSpacing() * (channelTable.getChannelArrayValue(i) - 3)) + 9204);
                            freqCode |= (channelTable.getPllDivideRatio() << 16);
                            writeResult = indyWriteMacRegister(3075, freqCode);
                            if (writeResult <= 0) {
                                break;
                            }
                        }
                    } else {
                        // Fixed mode for other bands reads the channel array value, as bands 8 and
                        // 9 do.
                        freqCode = (channelTable.getStartFreq() + (channelTable.getChannelSpacing() * channelTable.getChannelArrayValue(i)));
                        freqCode |= (channelTable.getPllDivideRatio() << 16);
                        writeResult = indyWriteMacRegister(3075, freqCode);
                        if (writeResult <= 0) {
                            break;
                        }
                    }
                }

                writeResult = indyWriteMacRegister(3076, channelValue);
                if (writeResult <= 0) {
                    break;
                }

                // Exactly the entries whose array value equals the configured channel number are
                // enabled; all others are written with 0.
                channelCount = (channelTable.getChannelArrayValue(i) == channelTable.getChannelNumber() ? 1 : 0);
                if (channelTable.getGlobalBand() == 0 && ((channelTable.getChannelArrayValue(i) == 0) && !channelTable.getRetryEnabled())) {
                    channelCount = 0;
                }
                writeResult = indyWriteMacRegister(3074, channelCount);
                if (writeResult <= 0) {
                    break;
                }

                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.mEntryNumber = i;
                channelInfo.mEnabled = channelTable.getChannelArrayValue(i) == channelTable.getChannelNumber();
                channelInfo.mFrequency = String.valueOf(((freqCode & 0xffff) * 100 * 60)/(channelTable.getPllDivideRatio()));
                channelInfos.add(channelInfo);
            }
        }

        // writeResult holds the last write's result. If the loop never runs (zero entries), it
        // stays 0 and the method still returns -1.
        if (writeResult <= 0) {
            LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to write MAC channel entry. result="+writeResult);
            return -1;
        }

        // Reached only when every write succeeded, so Settings never holds a partial channel list.
        channelTable.setChannelInfos(channelInfos.toArray(new ChannelInfo[0]));
        return 0;
    }

    /**
     * Decodes an 8-byte register-read reply from the front of the stream. Returns 8 when a packet
     * is decoded and 0 when the buffer is null, holds fewer than 8 bytes, or the packet is
     * rejected.
     */
    private int handleRegisterResponse(StreamBuffer buffer) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "handleRegisterResponsePacket()");

        if (buffer == null) {
            return 0;
        }

        int packetSize = buffer.getCount();
        if (packetSize < 8) {
            return 0;
        }

        byte[] data = new byte[8];
        buffer.peek(data);

        // The result is preset to "-1" before the acceptance check, so a rejected packet leaves
        // "-1" while a request is pending.
        String strResult = "-1";
        setResultString("-1");
        // Returns only when both of the first two bytes are nonzero; a packet with either byte
        // zero is decoded.
        if (data[0] != 0x00 && data[1] != 0x00) {
            return 0;
        }

        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_READ_REGISTER");
        // Address and value are read at offsets 3 and 7 through the HexUtil helpers and stored
        // with status 0 before the address switch.
        int address = HexUtil.readUnsignedShort(data, 3);
        int value = HexUtil.readInt(data, 7);
        command.setAllValues(address, value, 0);
        switch (command.getAddress()) {
            // Address 0: a value of -1 is reported as "FFFFFFFF". A decimal value is reported only
            // when the first four bytes are all zero; otherwise the preset "-1" is kept.
            case 0: {
                String result = Integer.toString(HexUtil.readInt(data, 7), 10);
                if ("-1".equals(result)) {
                    setResultString("FFFFFFFF");
                } else if (data[0] == 0x00
                        && data[1] == 0x00
                        && data[2] == 0x00
                        && data[3] == 0x00) {
                    setResultString(result);
                } else {
                    setResultString(strResult);
                }
                break;
            }

            // The value is re-read as an unsigned short. 64959 reports "0", 64958 reports "-1",
            // and anything else keeps the earlier result.
            case 64959:
                command.setValue(HexUtil.readUnsignedShort(data, 7));
                if (command.getValue() == 64959) {
                    setResultString(Integer.toString(0));
                } else if (command.getValue() == 64958) {
                    setResultString(Integer.toString(-1));
                }
                break;

            // A value of -1 is treated as no data: the cached dwell time is kept and reported.
            case 1797:
                value = HexUtil.readInt(data, 7);
                if (value != -1) {
                    channelTable.setDwellTime(value);
                }
                setResultString(Integer.toString(channelTable.getDwellTime()));
                break;

            // The power level is stored as received but reported divided by 10. For example, 300
            // is reported as "30".
            case 1798:
                value = HexUtil.readInt(data, 7);
                if (value != -1) {
                    channelTable.setPowerLevel(value);
                }
                setResultString(Integer.toString(channelTable.getPowerLevel()/10));
                break;

            // Unpacks the register that setQValue writes: bits 0-3 are start Q, bits 4-7 max Q and
            // bits 8-11 min Q. For example, 0x0F04 gives start 4, max 0 and min 15. The RF command
            // in mMemValues (35, 36 or 37) chooses which one is reported; any other command
            // reports nothing new.
            case 2307:
                value = HexUtil.readInt(data, 7);
                if (value != -1) {
                    channelTable.setStartQValue(value &0xf);
                    channelTable.setMaxQValue((value >> 4) & 0xf);
                    channelTable.setMinQValue((value >> 8) & 0xf);
                }
                switch (command.getRFCommand()) {
                    case 35:
                        setResultString(Integer.toString(channelTable.getStartQValue()));
                        break;

                    case 36:
                        setResultString(Integer.toString(channelTable.getMinQValue()));
                        break;

                    case 37:
                        setResultString(Integer.toString(channelTable.getMaxQValue()));
                        break;

                    default:
                        break;
                }
                break;

            case 2309:
                value = HexUtil.readInt(data, 7);
                if (value != -1) {
                    channelTable.setToggle(value);
                }
                setResultString(Integer.toString(channelTable.getToggle()));
                break;

            case 2049:
            case 2050:
            case 2051:
            case 2052:
            case 2919:
            case 2920:
            case 2927:
                value = HexUtil.readInt(data, 7);
                setResultString(Integer.toString(value));
                break;

            // Reports bytes 4-7 as eight uppercase hex digits. For example, bytes 0x12, 0xAB,
            // 0x00, 0x01 give "12AB0001".
            case 2053:
            case 2054:
            case 2055:
            case 2056:
            case 2057:
            case 2058:
            case 2059:
            case 2060: {
                StringBuilder sb = new StringBuilder();
                for(int i =4;i < 8;i++) {
                    sb.append(String.format("%02X", (int)(data[i]&0xFF)));
                }
                setResultString(sb.toString());
                break;
            }

            // Unlisted addresses report the value just stored in mMemValues, in decimal.
            default:
                value = command.getValue();
                setResultString(Integer.toString(value));
        }

        // Reached only after a decoded packet; the early returns above leave the state unchanged.
        setState(0);

        return 8;
    }

    /**
     * Configures the inventory Q algorithm through six register writes in a fixed order. Every
     * write is attempted, and the sum of their results is returned instead of stopping at a
     * failure. The three Q strings are converted with HexUtil.parseInt.
     */
    private int setQValue(String startQValue, String minQValue, String maxQValue) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setQvalue()");
        int results = 0;
        results += indyWriteMacRegister(2305, (
                BitField.inventoryAlgorithm(1) |
                        BitField.inventorySave(0) |
                        BitField.fixedQ(0)));
        results += indyWriteMacRegister(2306, 1);
        // This packed value is read back by the 2307 case in the decoders, which take start Q from
        // bits 0-3, max Q from bits 4-7 and min Q from bits 8-11.
        results += indyWriteMacRegister(2307, (
                BitField.startQ(HexUtil.parseInt(startQValue)) |
                        BitField.maxQ(HexUtil.parseInt(maxQValue)) |
                        BitField.minQ(HexUtil.parseInt(minQValue)) |
                        BitField.maxQDetected(4) |
                        BitField.qChangeCounter(0)));
        results += indyWriteMacRegister(2308, (
                BitField.rfTidLength(0) |
                        BitField.apTidLength(0)));
        results += indyWriteMacRegister(2310, 0);
        results += indyWriteMacRegister(1799, 0);
        return results;
    }

    /**
     * Decodes a full response according to the pending status. Each known status checks a minimum
     * length and stores its result before falling through to setState(0). An unknown status
     * returns without calling setState. The return value is always 0.
     */
    private int analyzePacket(byte[] data) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "analyzePacket()");
        int state = getStatus();

        setResultString("-1");
        switch (state) {
            case RS_READ_REGISTER: {
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_READ_REGISTER");
                if (data.length < 8) {
                    break;
                }
                // Control responses begin with 0x40. Only the soft-reset pattern is decoded; it
                // checks bytes 1-5 and 7, and byte 6 is not compared.
                if (data[0] == (byte) 0x40) {
                    LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "Control Response Packet");
                    if (data[1] == (byte) 0x02
                            && data[2] == (byte) 0xBF
                            && data[3] == (byte) 0xFD
                            && data[4] == (byte) 0xBF
                            && data[5] == (byte) 0xFD
                            && data[7] == (byte) 0xFD) {
                        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "Soft Reset Response Packet");
                        command.setAllValues(HexUtil.readUnsignedShort(data, 3), HexUtil.readInt(data, 7), 0);
                        // Only the reset address updates the result, using the same 64959/64958
                        // rule as the data path below.
                        if (command.getAddress() == 64959) {
                            command.setValue(HexUtil.readUnsignedShort(data, 7));
                            if (command.getValue() == 64959) {
                                setResultString(Integer.toString(0));
                            } else if (command.getValue() == 64958) {
                                setResultString(Integer.toString(-1));
                            }
                        }
                    } else {
                        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "Other Response Packet");
                    }
                    break;
                }
                // Here both leading bytes must be zero, a stricter test than the one in
                // handleRegisterResponse. Packets failing it keep the "-1" result but still reach
                // setState(0).
                if (data[0] == 0x00 && data[1] == 0x00) {
                    command.setAllValues(HexUtil.readUnsignedShort(data, 3), HexUtil.readInt(data, 7), 0);
                    int value = 0;
                    switch (command.getAddress()) {
                        // Bytes 0 and 1 are already known to be zero here, so the four-byte test
                        // depends only on bytes 2 and 3.
                        case 0: {
                            String strResult = Integer.toString(HexUtil.readInt(data, 7), 10);
                            if ("-1".equals(strResult)) {
                                setResultString("FFFFFFFF");
                            } else if (data[0] == 0x00
                                    && data[1] == 0x00
                                    && data[2] == 0x00
                                    && data[3] == 0x00) {
                                setResultString(strResult);
                            } else {
                                setResultString("-1");
                            }
                            break;
                        }

                        case 64959:
                            command.setValue(HexUtil.readUnsignedShort(data, 7));
                            if (command.getValue() == 64959) {
                                setResultString(Integer.toString(0));
                            } else if (command.getValue() == 64958) {
                                setResultString(Integer.toString(-1));
                            }
                            break;

                        case 1797:
                            value = HexUtil.readInt(data, 7);
                            if (value != -1) {
                                channelTable.setDwellTime(value);
                            }
                            setResultString(Integer.toString(channelTable.getDwellTime()));
                            break;

                        case 1798:
                            value = HexUtil.readInt(data, 7);
                            if (value != -1) {
                                channelTable.setPowerLevel(value);
                            }
                            setResultString(Integer.toString(channelTable.getPowerLevel()/10));
                            break;

                        case 2307:
                            value = HexUtil.readInt(data, 7);
                            if (value != -1) {
                                channelTable.setStartQValue(value &0xf);
                                channelTable.setMaxQValue((value >> 4) & 0xf);
                                channelTable.setMinQValue((value >> 8) & 0xf);
                            }
                            if (command.getRFCommand() == 35) {
                                setResultString(Integer.toString(channelTable.getStartQValue()));
                            } else if (command.getRFCommand() == 36) {
                                setResultString(Integer.toString(channelTable.getMinQValue()));
                            } else if (command.getRFCommand() == 37) {
                                setResultString(Integer.toString(channelTable.getMaxQValue()));
                            }
                            break;

                        case 2309:
                            value = HexUtil.readInt(data, 7);
                            if (value != -1) {
                                channelTable.setToggle(value);
                            }
                            setResultString(Integer.toString(channelTable.getToggle()));
                            break;

                        case 2049:
                        case 2050:
                        case 2051:
                        case 2052:
                        case 2919:
                        case 2920:
                        case 2927:
                            value = HexUtil.readInt(data, 7);
                            setResultString(Integer.toString(value));
                            break;

                        case 2053:
                        case 2054:
                        case 2055:
                        case 2056:
                        case 2057:
                        case 2058:
                        case 2059:
                        case 2060: {
                            StringBuilder sb = new StringBuilder();
                            // Hex digits run to the end of the array, so a packet longer than 8
                            // bytes gives a longer string than the same case in
                            // handleRegisterResponse.
                            for(int i =4;i < data.length;i++) {
                                sb.append(String.format("%02X", (int)(data[i]&0xFF)));
                            }
                            setResultString(sb.toString());
                            break;
                        }

                        default:
                            value = command.getValue();
                            setResultString(Integer.toString(value));
                    }
                }
                break;
            }
            // OEM data replies need at least 48 bytes. Address, value and status are read at
            // offsets 27, 31 and 47.
            case RS_READ_OEMDATA: {
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_READ_OEMDATA");
                if (data.length < 48) {
                    break;
                }
                command.setAllValues(HexUtil.readInt(data, 27), HexUtil.readInt(data, 31), HexUtil.readInt(data, 47));
                int value;
                switch (command.getAddress()) {
                    case 159:
                        // Duplicates are ignored when bit 8 of the value is clear. For example,
                        // 0x0100 sets ignoreDuplicates to false.
                        channelTable.setIgnoreDuplicates((command.getValue()>>8&1)==0);
                        value = command.getValue();
                        break;

                    // The command profile is applied as soon as the band is read; its result is
                    // not checked here.
                    case 172:
                        channelTable.setGlobalBand(command.getValue());
                        applyCommandProfile(channelTable.getGlobalBand());
                        value = channelTable.getGlobalBand();
                        break;

                    case 164:
                        channelTable.setBaudrate(command.getValue());
                        value = channelTable.getBaudrate();
                        break;

                    case 140:
                        // The link profile is taken from bits 8 and up. For example, 0x0203 gives
                        // 2.
                        channelTable.setLinkProfile(command.getValue() >> 8);
                        value = channelTable.getLinkProfile();
                        break;

                    default:
                        value = command.getValue();
                }

                setResultString(Integer.toString(value));
                break;
            }
            // The reported status is stored, but the result is "0" whatever its value.
            case RS_WRITE_OEMDATA: {
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_WRITE_OEMDATA");
                if (data.length < 32) {
                    break;
                }
                command.setStatus(HexUtil.readInt(data, 31));

                setResultString(Integer.toString(0));
                break;
            }
            // Status byte 60 must equal 0x0e for success; any other value leaves "-1".
            case RS_UPDATE_FW_BEGIN: {
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_UPDATE_FW_BEGIN");
                if (data.length < 64) {
                    break;
                }
                command.setStatus(data[60]);
                if (command.getStatus() == 0x0e) {
                    setResultString(Integer.toString(0));
                }
                break;
            }
            // Success is status byte 12 equal to 0.
            case RS_UPDATE_FW: {
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_UPDATE_FW");
                if (data.length < 16) {
                    break;
                }
                command.setStatus(data[12]);
                if (command.getStatus() == 0x00) {
                    setResultString(Integer.toString(0));
                }
                break;
            }
            // Either 0x0a or 0x09 in byte 12 counts as success.
            case RS_UPDATE_FW_END: {
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_UPDATE_FW_END");
                if (data.length < 16) {
                    break;
                }
                command.setStatus(data[12]);
                if (command.getStatus() == 0x0a || command.getStatus() == 0x09) {
                    setResultString(Integer.toString(0));
                }
                break;
            }
            // Leaves the state unchanged, though the result was already reset to "-1" above.
            default:
                return 0;
        }
        // Runs for every known status, even when the length check failed and the result is still
        // "-1".
        setState(0);
        return 0;
    }

    /**
     * Returns the stored result without resetting it, so repeated reads give the same text until a
     * new packet is decoded.
     */
    public String getResultString() {
        return mResultString;
    }

    /**
     * Every call is logged, but the value is stored only while getStatus() is nonzero; calls made
     * with a zero status leave the previous result in place.
     */
    private void setResultString(String resultString) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setResultString(): state=" + getStatus() + ", ret=" + resultString);
        if (getStatus() != 0) {
            mResultString = resultString;
        }
    }

/*
 * Drives an RFID radio module over a serial link: it builds MAC register-write, abort and cancel
 * frames through impinjCommands, sends them with writePacket, and decodes the status packets the
 * module returns in processCmdPackets. Inventory packets become an uppercase hex EPC string,
 * optionally followed by ;rssi:, ;fastID:, ;phase:, ;channel: and ;antenna: parts chosen by report
 * states in channelTable, and are posted as message 1. Tag-access packets are decoded by command
 * code into hex results posted under a per-command message type. The channel object holds the read
 * counts, error codes and abort flags shared by the command and packet paths, and pendingKeys
 * holds EPCs already reported. readSelectionCriterias must write each slot index to register 2048
 * before it reads that slot's settings.
 */


    /**
     * Reads up to 8 selection slots. For each slot it writes the index to register 2048 and then
     * reads settings 32, 30, 33 and 31 plus the mask words from 45 onward, so the index write must
     * come first. The first slot whose setting 32 is zero ends the scan.
     */
    private SelectionCriterias readSelectionCriterias() {
        SelectionCriterias selectionCriterias = new SelectionCriterias();
        for (int i = 0; i < 8; i++) {
            indyWriteMacRegister(2048, i);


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
     * Builds a new array in which slot i takes the input entry at index getChannelArrayValue(i),
     * for i below getMaxChannel. If the mapping sends 0 to 3, the first slot holds input[3].
     * Slots from getMaxChannel up to the input length stay null.
     */
    private ChannelInfo[] reorderChannels(ChannelInfo[] channelInfos) {
        if (channelInfos == null) return null;

        ChannelInfo[] reorderedArray = new ChannelInfo[channelInfos.length];

        for (int i = 0; i < channelTable.getMaxChannel(); i++) {
            reorderedArray[i] = channelInfos[channelTable.getChannelArrayValue(i)];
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
        if (channelTable.getInventoryPcReportState() == 0) {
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
        indyWriteMacRegister(61440, value);
    }

    /**
     * Performs three MAC writes in order: address to 1280, value to 1281, then 2 to 61440. Because
     * the address and value are written first, the final write finds both already in place. It
     * then waits 30 ms and returns the sum of the three write results.
     */
    private int indyWriteOemRegister(int address, int value) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "indyWriteOemRegister() address=" + String.format(Locale.US, "0x%04x", address) + ", dwValue=" + String.format(Locale.US, "0x%08x", value));

        int result = 0;

        result += indyWriteMacRegister(1280, address);
        result += indyWriteMacRegister(1281, value);

        result += indyWriteMacRegister(61440, 2);
        SysUtil.delay(30);

        return result;
    }

    /**
     * Returns the writePacket result, or 0 when impinjCommands produced no frame.
     */
    private int indyWriteMacRegister(int address, int value) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "indyWriteMacRegister() address=" + String.format(Locale.US, "0x%04x", address) + ", dwValue=" + String.format(Locale.US, "0x%08x", value));

        int result = 0;

        byte[] cmd = impinjCommands.macWriteRegisterCommand(address, value);
        if ((cmd != null) && (cmd.length > 0)) {
            result = writePacket(cmd);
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
    private int indyAbort() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "indyAbort()");

        if (mode == 1) {
            channel.setAbortRequested(true);
            channel.setBufferFlushRequested(true);
        }

        byte[] cmd = impinjCommands.radioAbortCommand();
        if ((cmd != null) && (cmd.length > 0)) {
            writePacket(cmd);
        }

        startIndyResponseThread(3000);
        String result = getResultString();
        if (result == null) return -1;

        return HexUtil.parseInt(getResultString());
    }

    private int indyCancel() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "indyCancel()");
        int result = 0;

        byte[] cmd = impinjCommands.radioCancelCommand();
        if ((cmd != null) && (cmd.length > 0)) {
            result = writePacket(cmd);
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
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG,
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
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RFID_PACKET_TYPE_COMMAND_BEGIN");
                // The command id and elapsed time are read only from packets of at least 19 bytes.
                // Shorter packets still set the result string.
                if (data.length >= 19) {
                    int commandId = HexUtil.readInt(data, 11);
                    int elapsedMs = HexUtil.readInt(data, 15);
                    LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "cmd=" + commandId + ", ms=" + elapsedMs);
                }
                setResultString("0");
                break;

            case 1:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RFID_PACKET_TYPE_COMMAND_END");
                if (data.length >= 19) {
                    int elapsedMs = HexUtil.readInt(data, 11);
                    int status = HexUtil.readInt(data, 15);
                    LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "ms=" + elapsedMs + ", status=" + status);
                }
                setResultString("0");
                break;

            case 2:
                final String ANTENNA_CYCLE_BEGIN = "RFID_PACKET_TYPE_ANTENNA_CYCLE_BEGIN";
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, ANTENNA_CYCLE_BEGIN);
                break;

            case 7:
                final String ANTENNA_CYCLE_END = "RF_PACKET_TYPE_ANTENNA_CYCLE_END";
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, ANTENNA_CYCLE_END);
                break;

            case 3:
                final String ANTENNA_BEGIN = "RFID_PACKET_TYPE_ANTENNA_BEGIN";
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, ANTENNA_BEGIN);
                break;

            case 8:
                final String ANTENNA_END = "RF_PACKET_TYPE_ANTENNA_END";
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, ANTENNA_END);
                break;

            case 4:
                final String INVENTORY_ROUND_BEGIN = "RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN";
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, INVENTORY_ROUND_BEGIN);
                break;

            case 9:
                final String INVENTORY_ROUND_END = "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END";
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, INVENTORY_ROUND_END);
                break;

            case 10:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
                break;

            case 11:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
                break;

            case 12:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RF_PACKET_TYPE_CARRIER_INFO");
                break;

            case 14:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RF_PACKET_TYPE_COMMAND_ACTIVE");
                break;

            case 2305:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "HST_INV_CFG");
                break;

            case 64703:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RF_PACKET_TYPE_ABORT_OPERATION");
                break;

            case 4080:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RFID_PACKET_TYPE_18K6C_INVENTORY_START");
                break;

            case 5:
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RFID_PACKET_TYPE_18K6C_INVENTORY");

                // Payload bytes equal extra minus 3 header words, times 4. For example, extra=9
                // gives 24 bytes, and those bytes must fit in the data after offset 20.
                int length = (statusResponse.extra - 3) * 4;
                if (length <= 0) break;
                if (length > data.length - 20) break;
                // A packet with flag bit 0 set, or one arriving while getStatus() is not 1, is
                // dropped before it is counted.
                if ((statusResponse.flags & 0x01) != 0) break;
                if (getStatus() != 1) break;

                channel.incTotalReadCount();

                // Inventory mode 1 reports every packet; any other mode reports only while the
                // total read count is at most 1, which means the first read.
                if ((channelTable.getInventoryMode() == 1) || (channel.getTotalReadCount() <= 1)) {
                    // Pad bytes come from flag bits 6-7, and 2 more bytes are removed. For
                    // example, 24 bytes with flags 0x40 leaves 24-1-2 = 21.
                    int padLength = (statusResponse.flags >> 6) & 3;
                    length -= padLength;

                    length -= 2;
                    if (length <= 0) break;

                    boolean fastIdActive = ((statusResponse.flags & 4) != 0);

                    // When flag bit 2 is set, the last 12 bytes hold FastID data and are not
                    // copied as EPC. With 24 bytes, 12 EPC bytes are copied.
                    if (fastIdActive) {
                        if (length < 12) break;
                        length -= 12;
                    }

                    byte[] epc = new byte[length];
                    System.arraycopy(data, 20, epc, 0, length);
                    StringBuilder tagData = new StringBuilder(toHexSkipPrefix(epc));

                    boolean isUniqueOrRepetitive;
                    // Filter state 0 reports every read. Any other state skips an EPC string
                    // already in pendingKeys.
                    if (channelTable.getInventoryEpcFilterState() == 0) {
                        isUniqueOrRepetitive = true;
                    } else {
                        isUniqueOrRepetitive = !pendingKeys.contains(tagData.toString());
                    }

                    if (isUniqueOrRepetitive) {
                        pendingKeys.add(tagData.toString());

                        if (channelTable.getInventoryRssiReportState() != 0) {
                            // RSSI is a little-endian signed value in tenths of a dBm
                            short dwRSSI = (short) (((data[17] & 0xff) << 8) | (data[16] & 0xff));
                            // For example, byte 17 = 0xFC and byte 16 = 0x7C give the short 0xFC7C
                            // = -900, which prints as -90.0.
                            float rssi = dwRSSI / 10f;
                            tagData.append(";rssi:").append(String.format(Locale.US, "%.1f", rssi));
                        }

                        if ((channelTable.getInventoryFastIdReportState() != 0) && fastIdActive) {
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

                        if (channelTable.getInventoryPhaseReportState() != 0) {
                            tagData.append(";phase:");

                            // The low 7 bits of byte 18 are scaled to degrees as (v*360)>>7. For
                            // example, v=64 gives 23040>>7 = 180, printed as "180.0".
                            short dwPhase = (short) (((data[18] & 0x7f) * 360) >> 7);
                            int phase = (int) dwPhase;
                            tagData.append(String.format(Locale.US, "%.1f", (float) phase));
                        }

                        if (channelTable.getInventoryChannelReportState() != 0) {
                            ChannelInfo[] channelInfos = channelTable.getChannelInfos();
                            if (channelInfos != null) {
                                for (ChannelInfo channelInfo : channelInfos) {
                                    // The low 6 bits of byte 19, below the antenna bits, are
                                    // compared with each entry number. Every matching entry whose
                                    // frequency has at least 6 characters appends a channel part.
                                    int channelValue = data[19] & 0x3f;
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

                        if (channelTable.getInventoryAntennaPortReportState() != 0) {
                            tagData.append(";antenna:");

                            // The port number comes from bits 6-7 of byte 19. When flag bit 0x20
                            // is set, bits 6-7 of byte 15 are added as 0, 4, 8 or 12. For example,
                            // byte 19 = 0x80 and byte 15 = 0x40 give 2 + 4 = 6.
                            int state = (data[19] >> 6) & 3;

                            boolean antennaState = (statusResponse.flags & 0x20) != 0;
                            if (antennaState) {
                                int tempState1 = (data[15] >> 4) & 12;
                                int tempState2 = state + tempState1;
                                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "antenna: " + tempState1 + ", " + state + ", " + tempState2);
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
                if ((channelTable.getInventoryMode() == 0) && (channel.getTotalReadCount() >= 1) && (getStatus() == 1)) {
                    stopOperation();
                    postMessage(2, 0, null);
                    pendingKeys.clear();
                }
                break;

            case 4081:

                final String STOP_OPERATION = "RFID_PACKET_TYPE_STOP_OPERATION";

                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, STOP_OPERATION);
                break;

            case 6:

                final String TAG_ACCESS = "RF_PACKET_TYPE_18K6C_TAG_ACCESS";

                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, TAG_ACCESS);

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
                channel.setTagErrorCode(data[13] & 0xff);
                channel.setProErrorCode(HexUtil.readUnsignedShort(data, 15));

                // A packet with flag bit 1 or bit 0 set ends here without posting anything. Bit 1
                // records a backscatter error only if no successful access packet has been counted
                // yet.
                if ((statusResponse.flags & 2) > 0) {
                    if (channel.getSuccessfulAccessPackets() == 0) {
                        channel.setBackScatteredError(1);
                    }
                    break;
                } else if ((statusResponse.flags & 1) > 0) {
                    if (channel.getSuccessfulAccessPackets() == 0) {
                        int resultCode = channel.getProErrorCode();
                        channel.setProErrorCode(resultCode);
                    }
                    break;
                }
                // Each decoder below requires this count to be exactly 1, so only the first
                // successful access packet of an operation produces a result.
                channel.incSuccessfulAccessPackets();

                // Payload bytes equal extra words times 4, minus 12 header bytes and the pad. For
                // example, extra=5 with pad 0 gives 8 bytes from offset 20.
                length = statusResponse.extra * 4 - 12 - padLength;
                if ((length < 0) || (length > data.length - 20)) break;

                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG,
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

                        // Command 213 results get the stored iChallenge appended; all three codes
                        // in this group post type 23.
                        if (commandCode == 213) {
                            resultData = resultData.concat(command.getIChallenge());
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
                        if (command.getRFCommand() == 25) {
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
                        if (command.getRFCommand() == 27) {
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
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "Unknown packet type! => " + statusResponse.value);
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
        if (!isConnected()) return RfidResult.READER_OR_SERIAL_STATUS_ERROR;

        byte[] packets = null;
        int length = 0;

        if (inputStream != null) {
            try {
                // The read is capped at the caller's buffer size, so the copy below stays within
                // data. For example, 300 available bytes with a 256-byte buffer reads 256.
                length = Math.min(inputStream.available(), data.length);
                if (length > 0) {
                    packets = new byte[length];
                    length = inputStream.read(packets);
                    if (length < 0) {
                        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "Failed to read packet stream!");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                packets = null;
            }
            if (packets != null) {
                int available = 0;

                // The returned count is the number of bytes the read delivered.
                System.arraycopy(packets, 0, data, 0, packets.length);
                available = length;

                return available;
            }
        }
        return 0;
    }

/*
 * Controls an RFID reader over a serial port by sending MAC register commands. Register writes go
 * through indyWriteMacRegister and register reads through readMacRegister; reads end in
 * writePacket on the output stream. A read always follows the same steps: set a state with
 * setState, send the read, call startIndyResponseThread, then parse getResultString. channelTable
 * is shared state: profiles and device queries fill it, and channel programming, inventory and the
 * defaults read from it. Inventory is prepared by configureChannels, run by startInventory and
 * ended by stopOperation or stopInventoryCommand. stop shuts down the threads and the port, after
 * which every connection-checked call returns -7.
 */

    /**
     * Returns -7 when disconnected and -2 for a null or empty packet. Otherwise it makes up to ten
     * write attempts and stops at the first that completes, returning the packet length. It
     * returns -1 when every attempt throws or the output stream is null.
     */
    private int writePacket(byte[] packet) {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "writePacket()");

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        if (packet == null || packet.length <= 0) {
            return -2;
        }

        int count = -1;
        // All writes share one lock, so frames sent from different threads do not interleave on
        // the stream.
        synchronized (writeLock) {
            for (int i=0; i<10; i++) {
                try {
                    if(outputStream != null){
                        outputStream.write(packet);
                        count = packet.length;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (count > 0)
                    break;
            }

            // The hex dump runs whether or not any attempt succeeded.
            LogUtil.log(3, DEBUG_ENABLED, TAG, HexUtil.dumpBytes(packet, packet.length));
        }

        return count;
    }

    /**
     * Returns the lowest antenna index whose bit is set in getAntennaSwitch(), scanning from 0
     * and wrapping at getMaxAntenna(). For example, mask 0b0110 with four antennas returns 1. At
     * least one set bit below the maximum is required, otherwise the loop never ends.
     */
    private int nextSelectedAntenna() {
        int nextAntenna = -1;

        do {
            nextAntenna++;
            if (nextAntenna >= channelTable.getMaxAntenna())
                nextAntenna = 0;
        } while ((1 << nextAntenna & channelTable.getAntennaSwitch()) == 0);

        return nextAntenna;
    }

    /**
     * Returns 0 only when the command builder yields no bytes; otherwise it returns writePacket's
     * result. The register value itself is picked up afterwards by callers through
     * startIndyResponseThread and getResultString.
     */
    private int readMacRegister(int address) {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "indyReadMacRegister() address=" + String.format(Locale.US, "0x%04x", address));

        byte[] data = impinjCommands.macReadRegisterCommand(address);
        return (data != null && data.length > 0 ? writePacket(data) : 0);
    }

    /**
     * Requests an OEM register by writing its address to 0x0500 and then 3 to 0xF000. It returns
     * the sum of the two write results and reads no reply itself.
     */
    private int readOemRegister(int address) {
        LogUtil.log(3, DEBUG_ENABLED, TAG,
                "indyReadOemRegister() address=" + Integer.toHexString(address));

        int result = 0;

        result += indyWriteMacRegister(0x0500, address);
        result += indyWriteMacRegister(0xF000, 0x0003);

        return result;
    }

    // Channel count, start frequency, channel spacing and PLL divide ratio per profile
    private int applyCommandProfile(int commandProfile) {
        // An unknown profile id returns -1 and leaves channelTable untouched; a known one returns
        // 0. Some profiles share values, e.g. 1, 13, 15 and 19 all get four channels from 8657
        // with spacing 6 and divide ratio 60.
        switch (commandProfile) {
            case 3:
                channelTable.setMaxChannel(16);
                channelTable.setStartFreq(7365);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(48);
                break;
            case 0:
                channelTable.setMaxChannel(6);
                channelTable.setStartFreq(9173);
                channelTable.setChannelSpacing(6);
                channelTable.setPllDivideRatio(60);
                break;
            case 9:
                channelTable.setMaxChannel(19);
                channelTable.setStartFreq(9168);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(60);
                break;
            case 8:
                channelTable.setMaxChannel(6);
                channelTable.setStartFreq(9168);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(60);
                break;
            case 17:
                channelTable.setMaxChannel(2);
                channelTable.setStartFreq(8677);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(60);
                break;
            case 23:
                channelTable.setMaxChannel(17);
                channelTable.setStartFreq(9156);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(60);
                break;
            case 11:
                channelTable.setMaxChannel(4);
                channelTable.setStartFreq(8651);
                channelTable.setChannelSpacing(6);
                channelTable.setPllDivideRatio(60);
                break;
            case 29:
                channelTable.setMaxChannel(3);
                channelTable.setStartFreq(8663);
                channelTable.setChannelSpacing(6);
                channelTable.setPllDivideRatio(60);
                break;
            case 1:
            case 13:
            case 15:
            case 19:
                channelTable.setMaxChannel(4);
                channelTable.setStartFreq(8657);
                channelTable.setChannelSpacing(6);
                channelTable.setPllDivideRatio(60);
                break;
            case 7:
                channelTable.setMaxChannel(12);
                channelTable.setStartFreq(3681);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 26:
                channelTable.setMaxChannel(22);
                channelTable.setStartFreq(3665);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 14:
                channelTable.setMaxChannel(1);
                channelTable.setStartFreq(3665);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 16:
                channelTable.setMaxChannel(8);
                channelTable.setStartFreq(3677);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 21:
                channelTable.setMaxChannel(4);
                channelTable.setStartFreq(3673);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 18:
                channelTable.setMaxChannel(11);
                channelTable.setStartFreq(3689);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 10:
                channelTable.setMaxChannel(10);
                channelTable.setStartFreq(3681);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 25:
                channelTable.setMaxChannel(10);
                channelTable.setStartFreq(3681);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 30:
                channelTable.setMaxChannel(12);
                channelTable.setStartFreq(3661);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 24:
                channelTable.setMaxChannel(12);
                channelTable.setStartFreq(3689);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 28:
                channelTable.setMaxChannel(10);
                channelTable.setStartFreq(3681);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 2:
                channelTable.setMaxChannel(50);
                channelTable.setStartFreq(3611);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 5:
                channelTable.setMaxChannel(35);
                channelTable.setStartFreq(3611);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 20:
                channelTable.setMaxChannel(25);
                channelTable.setStartFreq(3661);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 4:
                channelTable.setMaxChannel(4);
                channelTable.setStartFreq(3701);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 6:
                channelTable.setMaxChannel(4);
                channelTable.setStartFreq(3693);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 22:
                channelTable.setMaxChannel(10);
                channelTable.setStartFreq(3681);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 12:
                channelTable.setMaxChannel(6);
                channelTable.setStartFreq(3681);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            case 27:
                channelTable.setMaxChannel(12);
                channelTable.setStartFreq(3689);
                channelTable.setChannelSpacing(2);
                channelTable.setPllDivideRatio(24);
                break;
            default:
                return -1;

        }

        return 0;
    }

    /**
     * Uses the same read pattern as the other getters: state 9, a read of 0x0307
     * (HST_PROTSCH_TXTIME_OFF in the log), the response thread, then getResultString parsed as a
     * decimal int. Only a zero from readMacRegister returns -1 early, and a null result string
     * gives -32. A non-numeric string makes Integer.parseInt throw NumberFormatException, which is
     * not caught here.
     */
    public int getTxOffTime() {
        int result;
        int txOffTime = -1;

        LogUtil.log(3, DEBUG_ENABLED, TAG, "indyGetTxOffTime()");

        setState(9);

        result = readMacRegister(0x0307);
        if (result == 0) {
            LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to read HST_PROTSCH_TXTIME_OFF.");
            setState(0);
            return -1;
        }

        // getResultString is read straight after this call, so the reply has to be stored by the
        // time it returns.
        startIndyResponseThread(0L);

        if (getResultString() != null)
            txOffTime = Integer.parseInt(getResultString());
        else
            txOffTime = -32;

        if (txOffTime == -32)
            LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to read HST_PROTSCH_TXTIME_OFF.");

        return txOffTime;
    }

    /**
     * Returns -7 when disconnected and otherwise always 0, because the helpers' results are not
     * checked. States 10 and 0 alternate around the steps, and the method always ends in state 0.
     */
    public int setSimpleInventory(int mode) {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "indySetSimpleInventory");

        if (!isConnected())
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;

        setState(10);

        if (mode == MODE_ONE) {
            // MODE_ONE sets the start, minimum and maximum Q all to "0". It then writes register
            // setting 42 as 1 under state 0, before building the default config under state 10.
            setQValue("0", "0", "0");
            setState(0);
            setRegSetting(42, 0, Integer.toString(1), null, null, "0");

            setState(10);
            buildDefaultConfig();
        } else {
            // Other modes take the three Q values from channelTable and then build the optional
            // config.
            setQValue(Integer.toString(channelTable.getStartQValue()), Integer.toString(channelTable.getMinQValue()), Integer.toString(channelTable.getMaxQValue()));
            setState(10);
            buildOptionalConfig();
        }

        setState(0);

        return 0;
    }

    /**
     * Reads 0x030c, the register that setTxOnOverheadTime writes. It returns -1 when no read
     * packet was built and -32 when no result string arrives.
     */
    public int getTxOnOverheadTime() {
        int result;
        int txOffOverheadTime = -1;

        LogUtil.log(3, DEBUG_ENABLED, TAG, "indyGetTxOnOverheadTime()");

        setState(9);

        result = readMacRegister(0x030c);
        if (result == 0) {
            LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to read HST_PROTSCH_TXTIME_ON_OVHD.");
            setState(0);
            return -1;
        }


        startIndyResponseThread(0L);

        if (getResultString() != null)
            txOffOverheadTime = Integer.parseInt(getResultString());
        else
            txOffOverheadTime = -32;

        if (txOffOverheadTime == -32)
            LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to read HST_PROTSCH_TXTIME_ON_OVHD.");

        return txOffOverheadTime;
    }

    /**
     * Values outside 0..32767 are rejected with -3. The value is written under state 10, then
     * state 0 is restored. A positive byte count maps to 0 and anything else to -1. This setter
     * targets 0x030d.
     */
    public int setTxOffOverheadTime(int txOffOverheadTime) {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "indySetTxOffOverheadTime()");

        if (txOffOverheadTime < 0 || txOffOverheadTime > 32767)
            return -3;

        int result;

        setState(10);

        // The 0x7fff mask leaves every value that passed the range check unchanged, since 32767 is
        // 0x7fff.
        result = indyWriteMacRegister(0x030d, txOffOverheadTime & 0x7fff);

        setState(0);

        return (result > 0 ? 0 : -1);
    }

    /**
     * Reads 0x0306, the register that setTxOnTime writes, with the same -1 and -32 outcomes as the
     * other getters.
     */
    public int getTxOnTime() {
        int result, txOnTime = -1;

        LogUtil.log(3, DEBUG_ENABLED, TAG, "indyGetTxOnTime()");

        setState(9);

        result = readMacRegister(0x0306);
        if (result == 0) {
            LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to read HST_PROTSCH_TXTIME_ON.");
            setState(0);
            return -1;
        }

        startIndyResponseThread(0L);

        if (getResultString() != null)
            txOnTime = Integer.parseInt(getResultString());
        else
            txOnTime = -32;

        if (txOnTime == -32)
            LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to read HST_PROTSCH_TXTIME_ON.");

        return txOnTime;
    }

    /**
     * Writes 0x0307, the register that getTxOffTime reads back, with the same range rule and
     * return mapping.
     */
    public int setTxOffTime(int txOffTime) {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "indySetTxOffTime()");

        if (txOffTime < 0 || txOffTime > 32767)
            return -3;

        int result;

        setState(10);

        result = indyWriteMacRegister(0x0307, txOffTime & 0x7fff);

        setState(0);

        return (result > 0 ? 0 : -1);
    }

    /**
     * Writes 0x030c, read back by getTxOnOverheadTime; same range rule and return mapping.
     */
    public int setTxOnOverheadTime(int txOnOverheadTime) {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "indySetTxOnOverheadTime()");

        if (txOnOverheadTime < 0 || txOnOverheadTime > 32767)
            return -3;

        int result;

        setState(10);

        result = indyWriteMacRegister(0x030c, txOnOverheadTime & 0x7fff);

        setState(0);

        return (result > 0 ? 0 : -1);
    }

    /**
     * For each hardware entry from 0 to maxChannel-1, it selects the entry through 0x0C01, reads
     * its PLL value from 0x0C03 and its enable flag from 0x0C02. The array is then returned
     * ordered by sortChannelsByFrequency. mEntryNumber keeps the hardware index, so the link
     * survives the sort.
     */
    public ChannelInfo[] readChannelTable() {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "indyReadChannelEntry()");

        int maxChannel = channelTable.getMaxChannel();

        // A count of 0 or less triggers one OEM query (id 71) to refill channelTable; if it is
        // still 0 or less, the method returns null.
        if (maxChannel <= 0) {
            getOemSetting(71);
            maxChannel = channelTable.getMaxChannel();
        }

        if (maxChannel <= 0) {
            LogUtil.log(0, DEBUG_ENABLED, TAG, "Invalid the number of max channel.");
            return null;
        }

        ChannelInfo[] channels = new ChannelInfo[maxChannel];
        int result;

        for (int i = 0; i < maxChannel; i++) {
            LogUtil.log(3, DEBUG_ENABLED, TAG, "Channel " + i);

            setState(10);

            result = indyWriteMacRegister(0x0C01, i);

            // A failed select does not stop the loop. The entry gets "N/A" and is disabled, and
            // both reads are skipped for it.
            if (result <= 0) {
                LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to write HST_RFTC_FRQCH_SEL.");

                channels[i] = new ChannelInfo();
                channels[i].mFrequency = "N/A";
                channels[i].mEnabled = false;
            } else {
                channels[i] = new ChannelInfo();

                setState(9);

                result = readMacRegister(0x0C03);
                if (result > 0) {
                    startIndyResponseThread(0L);

                    // Only the low 16 bits are used, matching configureChannels, which puts the
                    // divide ratio in the upper half. For example, 3681 with ratio 24 gives
                    // 3681*100*60/24 = 920250, and 9173 with ratio 60 gives 917300. A null reply
                    // counts as 0, and a ratio of 0 throws ArithmeticException.
                    channels[i].mFrequency = String.valueOf((Integer.parseInt(getResultString() != null ? getResultString() : "0") & 0xffff)
                            * 100 * 60 / channelTable.getPllDivideRatio());
                    LogUtil.log(3, DEBUG_ENABLED, TAG, "Freq: " + channels[i].mFrequency);
                } else {
                    LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to read HST_RFTC_FRQCH_DESC_PLLDIVMULT.");
                }

                setState(9);

                result = readMacRegister(0x0C02);
                if (result > 0) {
                    startIndyResponseThread(0L);

                    // The entry is enabled only when the reply is exactly "1"; null or any other
                    // text gives false.
                    channels[i].mEnabled = (getResultString() != null && getResultString().equals("1")
                    ? true : false);
                    LogUtil.log(3, DEBUG_ENABLED, TAG, "enabled: " + channels[i].mEnabled);
                } else {
                    LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to write HST_RFTC_FRQCH_CFG.");
                }
            }

            channels[i].mEntryNumber = i;
        }

        return sortChannelsByFrequency(channels);
    }

    /**
     * Writes 0x0306, read back by getTxOnTime, with the same range rule and return mapping.
     */
    public int setTxOnTime(int txOnTime) {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "indySetTxOnTime()");

        if (txOnTime < 0 || txOnTime > 32767)
            return -3;

        int result;

        setState(10);

        result = indyWriteMacRegister(0x0306, txOnTime & 0x7fff);

        setState(0);

        return (result > 0 ? 0 : -1);
    }

    /**
     * Stores the inverse of the argument: 1 clears the power-on antenna detection flag and any
     * other value sets it. getInventoryStatus reports that flag, so setAutoTune(1) makes it return
     * 0.
     */
    public int setAutoTune(int autoTune) {
        channelTable.setPowerOnAntennaDetectionEnabledState(!(autoTune == 1));

        return 0;

    }

    /**
     * Each channel entry is written in the order select (0x0C01), PLL value (0x0C03), flag word
     * (0x0C04), enable (0x0C02 = 1). Next come power, antenna and the 0x010D, 0x010E, 0x0100 and
     * 0x0101 registers, and last register mode and state 16. Write results are ignored and 0 is
     * always returned.
     */
    public int configureChannels() {
        setRegSetting(43, 0, Integer.toString(0), null, null, "0");

        initChannelOrder();

        int globalBand = channelTable.getGlobalBand();

        // Band 1 uses one flag word and every other band the other; the chosen word is written to
        // 0x0C04 for every entry.
        int flags;
        if (globalBand == 1)
            flags = 0x14070300;
        else
            flags = 0x14070100;

        // In band 5, entries below 10 count from the table's start frequency. Later entries count
        // from 3661, with the channel number reduced by 10. The spacing term uses
        // getChannelNumber() rather than the loop index i.
        if (globalBand == 5) {
            for (int i = 0; i < channelTable.getMaxChannel(); i++) {

                indyWriteMacRegister(0x0C01, i);

                int pllDivMultip;

                if (i < 10) {
                    pllDivMultip = channelTable.getStartFreq() + (channelTable.getChannelSpacing() * (channelTable.getChannelNumber()));
                    // The divide ratio sits in bits 16 and up. For example, profile 3 values
                    // (start 7365, spacing 2, ratio 48) with channel number 0 give 7365 | (48 <<
                    // 16) = 3153093.
                    pllDivMultip |= channelTable.getPllDivideRatio() << 16;
                } else {
                    pllDivMultip = 3661 + (channelTable.getChannelSpacing() * ((channelTable.getChannelNumber())-10));
                    pllDivMultip |= channelTable.getPllDivideRatio() << 16;
                }

                indyWriteMacRegister(0x0C03, pllDivMultip);
                indyWriteMacRegister(0x0C04, flags);
                indyWriteMacRegister(0x0C02, 1);
            }
        } else if (globalBand == 8 || globalBand == 9) {
            // In bands 8 and 9, entries 0, 1 and 2 get the start frequency, 9180 and 9192. Later
            // entries start from 9204 with the channel number reduced by 3. Shift binds tighter
            // than |, so each case ORs the shifted ratio into the low value.
            for (int i = 0; i < channelTable.getMaxChannel(); i++) {

                indyWriteMacRegister(0x0C01, i);

                int pllDivMultip;

                switch(i) {
                    case 0:
                        pllDivMultip = channelTable.getStartFreq() | channelTable.getPllDivideRatio() << 16;
                        break;
                    case 1:
                        pllDivMultip = 9180 | channelTable.getPllDivideRatio() << 16;
                        break;
                    case 2:
                        pllDivMultip = 9192 | channelTable.getPllDivideRatio() << 16;
                        break;
                    default:
                        pllDivMultip = 9204 + (channelTable.getChannelSpacing() * ((channelTable.getChannelNumber())-3));
                        pllDivMultip |= channelTable.getPllDivideRatio() << 16;
                        break;
                }

                indyWriteMacRegister(0x0C03, pllDivMultip);
                indyWriteMacRegister(0x0C04, flags);
                indyWriteMacRegister(0x0C02, 1);
            }
        } else {
            // All other bands use the start frequency plus the spacing times getChannelNumber()
            // for every entry.
            for (int i = 0; i < channelTable.getMaxChannel(); i++) {
                indyWriteMacRegister(0x0C01, i);

                int pllDivMultip = channelTable.getStartFreq() + (channelTable.getChannelSpacing() * (channelTable.getChannelNumber()));
                pllDivMultip |= channelTable.getPllDivideRatio() << 16;

                indyWriteMacRegister(0x0C03, pllDivMultip);
                indyWriteMacRegister(0x0C04, flags);
                indyWriteMacRegister(0x0C02, 1);
            }
        }

        indyWriteMacRegister(0x0114, channelTable.getPowerLevel());

        // nextSelectedAntenna needs a non-zero antenna mask at this point, or configuration stalls
        // here.
        indyWriteMacRegister(0x0113, nextSelectedAntenna());

        indyWriteMacRegister(0x010D, 0);
        indyWriteMacRegister(0x010E, 0);
        indyWriteMacRegister(0x0100, 12);
        indyWriteMacRegister(0x0101, 0);

        // Register mode and state 16 are set only after every channel entry is written.
        // stopInventoryCommand turns register mode off and zeroes the same 0x010D and 0x010E
        // registers.
        setRegisterMode(true);
        setState(16);

        return 0;
    }

    /**
     * Returns -7 when disconnected; readThread must already exist. State 0 comes first, then
     * resetIgnoreAbort, then state 1 with counters reset and RF command 1. 0x0700 gets 0xFFFF when
     * the inventory mode is non-zero and 0x0001 otherwise. 15 goes to 0xF000 only if that write
     * succeeded. The method returns 0 on success and the failing write's non-positive result
     * otherwise.
     */
    public int startInventory() {
        int ret = 0;

        LogUtil.log(3, DEBUG_ENABLED, TAG, "indyStartInventory");

        if (!isConnected())
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;

        setState(0);
        readThread.resetIgnoreAbort();

        setState(1);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.INVENTORY);

        ret = indyWriteMacRegister(0x0700, (channelTable.getInventoryMode() != 0 ? true : false) ? 0xFFFF : 0x0001);

        if (ret > 0) {
            ret = indyWriteMacRegister(0xF000, 15);
        }

        return (ret > 0 ? 0 : ret);
    }

    /**
     * Writes are not checked and 0 is always returned; the method ends in state 0.
     */
    public int stopInventoryCommand() {
        int ret = 0;

        setRegisterMode(false);

        indyWriteMacRegister(0x010D, 0);
        indyWriteMacRegister(0x010E, 0);

        setState(0);
        return ret;
    }

    /**
     * The action depends on getStatus(). Status 1 sets RF command 2 and aborts only when the
     * inventory mode is 1; otherwise it just returns to state 0. Any other non-zero status sets RF
     * command 14 and aborts, and status 0 does nothing. A non-zero indyAbort result becomes -17.
     */
    public int stopOperation() {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "indyStopOperation");

        if (!isConnected())
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;

        int ret = 0;
        int status = getStatus();
        if (status == 1) {
            command.setDefault();
            command.setRFCommand(RFID.Cmd.STOP_INVENTORY);

            if (channelTable.getInventoryMode() == 1)
                ret = indyAbort() == 0 ? 0 : -17;
            else
                setState(0);
        } else if (getStatus() != 0) {
            command.setDefault();
            command.setRFCommand(RFID.Cmd.ABORT_OPERATION);

            ret = indyAbort() == 0 ? 0 : -17;
        }

        return ret;
    }

    public boolean isConnected() {
        return (serialPort != null && serialPort.isConnected());
    }
    /**
     * Queries OEM settings 72, 71, 70 and 74 and register settings 35, 58, 59 and 42 in that
     * order, with SysUtil.delay(20) after each. Their results are not checked, so true only means
     * the port was connected and channelTable was non-null.
     */
    public boolean loadSettingsFromDevice() {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "loadSettingsFromDevice");

        if (!isConnected())
            return false;

        if (channelTable == null)
            return false;

        getOemSetting(72);
        SysUtil.delay(20);

        getOemSetting(71);
        SysUtil.delay(20);

        getOemSetting(70);
        SysUtil.delay(20);

        getOemSetting(74);
        SysUtil.delay(20);

        getRegSetting(35, 0);
        SysUtil.delay(20);

        getRegSetting(58, 0);
        SysUtil.delay(20);

        getRegSetting(59, 0);
        SysUtil.delay(20);

        getRegSetting(42, 0);
        SysUtil.delay(20);

        return true;
    }

    /**
     * Resets channelTable's non-persistent values and selectCondition, then writes them back as
     * register settings. These are 35 (start, minimum and maximum Q), 58 (dwell time and 16), 59
     * (power level and 16), 42 (toggle), and last 40 with 1. The first four are the ids
     * loadSettingsFromDevice reads back.
     */
    public boolean setSettingsDefault() {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "setSettingsDefault");

        if (!isConnected())
            return false;

        if (channelTable == null)
            return false;

        channelTable.setNonPersistentDefault();
        selectCondition.resetDefaults();

        setRegSetting(35, 0, Integer.toString(channelTable.getStartQValue()), Integer.toString(channelTable.getMinQValue()), Integer.toString(channelTable.getMaxQValue()), "0");
        SysUtil.delay(20);

        setRegSetting(58, 0, Integer.toString(channelTable.getDwellTime()), Integer.toString(16), null, "0");
        SysUtil.delay(20);

        setRegSetting(59, 0, Integer.toString(channelTable.getPowerLevel()), Integer.toString(16), null, "0");
        SysUtil.delay(20);

        setRegSetting(42, 0, Integer.toString(channelTable.getToggle()), null, null, "0");
        SysUtil.delay(20);
        setRegSetting(40, 0, Integer.toString(1), null, "0", "0");

        return true;
    }

    /**
     * Both threads are stopped before the port is disconnected; the streams and handler are then
     * dropped, so isConnected reports false. Always returns true.
     */
    public boolean stop() {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "stop()");

        stopResponseThread();

        stopReadThread();

        if (serialPort != null) {
            serialPort.disconnect();
            serialPort = null;
        }

        inputStream = null;
        outputStream = null;
        handler = null;

        return true;
    }

    /**
     * Returns 1 when channelTable's power-on antenna detection flag is set and 0 otherwise;
     * setAutoTune writes that flag.
     */
    public int getInventoryStatus() {
        return (channelTable.getPowerOnAntennaDetectionEnabledState() ? 1 : 0);
    }

    /**
     * Returns 0 without writing when DeviceInfo.isHwModelSupported() is true. Otherwise it writes
     * the intermediate authentication state, turned into a bit by FlagBit.toBit, to 0x0E0C. A
     * positive byte count becomes 0 and other results pass through; authenticationMethod is only
     * logged.
     */
    public int configureAuthentication(int authenticationMethod) {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "configureAuthentication() cmd=" + authenticationMethod);

        if (DeviceInfo.isHwModelSupported())
            return 0;

        int result = indyWriteMacRegister(
                0x0E0C,
                FlagBit.toBit(channelTable.getAuthenticationIntermediateState())
        );

        return (result > 0 ? 0 : result);
    }

    /**
     * Takes the same hardware-model shortcut. The flag word comes from CryptoFlags.buildFlags on
     * csi and the prior authentication and challenge states. A negative word returns -101 before
     * anything is sent.
     */
    public int configureChallenge(int authenticationMethod, int csi) {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "configureChallenge() cmd=" + authenticationMethod + " csi=" + csi);

        if (DeviceInfo.isHwModelSupported())
            return 0;

        boolean enableAuthentication = channelTable.getPriorAuthenticationState();
        boolean enableChallenge = channelTable.getPriorChallengeState();
        int flags;

        LogUtil.log(3, DEBUG_ENABLED, TAG, "csi=" + csi + " enableAuthentication=" + enableAuthentication);
        flags = CryptoFlags.buildFlags(csi, enableAuthentication, enableChallenge);

        if (flags < 0) {
            return RfidResult.NOT_SUPPORTED;
        }

        int result = indyWriteMacRegister(0x0E00, flags);

        // A failed 0x0E00 write returns its non-positive count. configureImmediateChallenge must return
        // exactly 0 for configureAuthentication to run, and that result is what is returned. A
        // positive value from configureImmediateChallenge ends as 0 without the authentication step; a
        // negative one is returned as is.
        if (result > 0 && (
                result = configureImmediateChallenge(authenticationMethod)
        ) == 0) {
            result = configureAuthentication(authenticationMethod);
        }

        return (result > 0 ? 0 : result);
    }

    /**
     * Bank must be 1..3, address even and non-negative, and length even and within 0..255, else
     * -3; for example length 7 gives -3. Then come state 1105, RF command 115, mask 0xE006 to
     * 0x0A1A, bank, address and length to 0x0A02..0x0A04, and 47 to 0xF000 last. No write result
     * is inspected, so every valid call returns 0.
     */
    public int fujitsuBurstErase(int bank, int address, int length) {
        LogUtil.log(3, DEBUG_ENABLED, TAG, "indyFujitsuBurstErase");

        int bitmaskWord = 0xE006;

        if (bank < 1 || bank > 3
                || address < 0 || (address % 2) != 0
                || length < 0 || length > 255 || (length % 2) != 0)
            return -3;

        setState(1105);

        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.EXT_VENDOR_FUJITSU_BURST_ERASE);

        indyWriteMacRegister(0x0A1A, bitmaskWord);
        indyWriteMacRegister(0x0A02, bank);
        indyWriteMacRegister(0x0A03, address);
        indyWriteMacRegister(0x0A04, length);

        indyWriteMacRegister(0xF000, 47);

        return 0;
    }

    /**
     * Returns -7 when disconnected and -3 for any method other than TAM1 or TAM2. For TAM2 only, a
     * bank outside 1..3 returns 11, and ptr and length must each be 0 or 1, else -3. TAM1 ignores
     * bank, ptr and length.
     */
    public int nxpAuthenticate(int tam, int bank, int ptr, int length) {
        LogUtil.log(3, DEBUG_ENABLED, TAG,
                "indyNxpAuthenticate() tam=" + tam + " bank=" + bank + " ptr=" + ptr + " length=" + length);

        if (!isConnected())
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;

        if (tam != RFID.AuthenticationMethod.Tam.TAM1 && tam != RFID.AuthenticationMethod.Tam.TAM2)
            return -3;
        if (tam == RFID.AuthenticationMethod.Tam.TAM2 && bank != 1 && bank != 2 && bank != 3)
            return 11;
        if (tam == RFID.AuthenticationMethod.Tam.TAM2 && ptr != 0 && ptr != 1)
            return -3;
        if (tam == RFID.AuthenticationMethod.Tam.TAM2 && length != 0 && length != 1)
            return -3;

        // State 20 and RF command 140 (TAM1) or 141 (TAM2) are set before any register is written.
        setState(20);

        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(tam == RFID.AuthenticationMethod.Tam.TAM1 ? RFID.Cmd.EXT_VENDOR_IDRO_NXP_V2_AUTH_TAM1 : RFID.Cmd.EXT_VENDOR_IDRO_NXP_V2_AUTH_TAM2);

        int result = 0;
        // TAM2 writes bank, ptr and length in order, stopping at the first non-positive result.
        // TAM1 skips them with result 0, which still passes the >= 0 check below.
        if (tam == RFID.AuthenticationMethod.Tam.TAM2) {
            result = indyWriteMacRegister(0x0A02, bank);

            if (result > 0) {
                result = indyWriteMacRegister(0x0A03, ptr);
                if (result > 0)
                    result = indyWriteMacRegister(0x0A04, length);
            }
        }

        // The trigger to 0xF000 is 48 for TAM1 or 49 for TAM2; a positive count maps to 0,
        // otherwise the last result is returned.
        if (result >= 0)
            result = indyWriteMacRegister(0xF000, tam == RFID.AuthenticationMethod.Tam.TAM1 ? 48 : 49);

        return (result > 0 ? 0 : result);
    }


/*
 * Drives tag-memory, lock, key, file and reader-configuration operations on an RFID reader by
 * writing values into numbered MAC registers. Each tag operation follows the same order: check the
 * connection and arguments, set a state code with setState, reset the CommandSequencer, reset the
 * MemValues command and set its RF command, write the parameter registers, and end with a write to
 * register 61440. The register writes are chained so that a result of zero or less stops the
 * chain, and any positive result becomes 0 at the end. Configuration methods bracket their writes
 * with setState(10) and setState(0) and map success to 0 and failure to -1.
 */
/**
 * Methods that check their arguments return an error code before any register write when a check
 * fails: -7 when not connected, -3 for bad parameters, and a positive 4 for a malformed access
 * password.
 */
    /**
     * Matches the data.length() % 4 checks below: one 16-bit word is four hex characters, so
     * "12AB" is one word.
     */
    public static final int HEX_CHARS_PER_WORD = 4;
    /**
     * Equals the mode value in setFilePrivilege that selects RF command 28 and final value 69.
     */
    public static final int FILE_PRIVILEGE_MODIFY = 1;
    /**
     * Matches lock == 0 in blockPermaLock, which picks RF command 9.
     */
    public static final int BLOCK_PERMALOCK_READ = 0;
    /**
     * Matches lock == 1 in blockPermaLock, which picks RF command 10 and turns on the bit-length
     * check against the offset.
     */
    public static final int BLOCK_PERMALOCK_WRITE = 1;

    public int setUntraceable(int uiOption, int epcLength, int epc, int tid, int user, int range, String accessPassword) {
        // The access password is logged only as asterisks or null, never in clear text.
        LogUtil.log(3, true, TAG, "indyUntraceable() u=" + uiOption + " epcLength=" + epcLength + "(" + String.format(Locale.US, "0x%03x", epcLength) + ") epc=" + epc + " tid=" + tid + " user=" + user + " range=" + range + " accessPassword=" + (accessPassword != null ? "********" : null));
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        } else {
            int result = 0;
            // ConfigPacker folds the six options into one register value; a negative result means
            // an option was out of range and is reported as -3.
            int value = com.jaldetor.lib.rfid.codec.ParamCodec.ConfigPacker.packConfig(uiOption, epcLength, epc, tid, user, range);
            if (value < 0) {
                return -3;
            } else if (accessPassword != null && !com.jaldetor.lib.rfid.support.RfidUtil.checkPassword(accessPassword)) {
                return RfidResult.INVALID_PASSWORD;
            } else {
                setState(26);
                channel.resetCounters();
                command.setDefault();
                command.setRFCommand(RFID.Cmd.V2_UNTRACEABLE);
                if (accessPassword != null) {
                    int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue(accessPassword);
                    // result starts at 0, so when no password is given the next check (result >=
                    // 0) still passes; a password write that returns a negative value stops the
                    // sequence.
                    result = indyWriteMacRegister(2566, passwordValue);
                }

                if (result >= 0) {
                    result = indyWriteMacRegister(3665, value);
                    // From here on a result of zero or less is treated as failure and stops the
                    // chain.
                    if (result > 0) {
                        result = indyWriteMacRegister(61440, 65);
                    }
                }

                // A positive register result means success and is reported as 0; zero or a
                // negative value is passed back to the caller unchanged.
                return result <= 0 ? result : 0;
            }
        }
    }

    public int setFilePrivilege(int target, int action, int keyId, int privilege, String accessPassword) {
        LogUtil.log(3, true, TAG, "indyFilePrivilege() target=" + target + " action=" + action + " keyId=" + keyId + " privilege=" + privilege + "(" + String.format(Locale.US, "0x%01x", privilege) + ") accessPassword=" + (accessPassword != null ? "********" : null));
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        } else if (action != 0 && action != 1) {
            return -3;
        } else {
            int result = 0;
            // target, privilege and keyId go into the middle positions of the quint, with both
            // outer positions fixed at 0; a negative packed value means a field did not fit.
            int value = com.jaldetor.lib.rfid.codec.ParamCodec.QuintPacker.packQuint(0, target, privilege, keyId, 0);
            if (value < 0) {
                return -3;
            } else if (accessPassword != null && !com.jaldetor.lib.rfid.support.RfidUtil.checkPassword(accessPassword)) {
                return RfidResult.INVALID_PASSWORD;
            } else {
                setState(29);
                channel.resetCounters();
                command.setDefault();
                command.setRFCommand(action == 0 ? RFID.Cmd.V2_FILEPRIVILEGE_READ : RFID.Cmd.V2_FILEPRIVILEGE_WRITE);
                if (accessPassword != null) {
                    int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue(accessPassword);
                    result = indyWriteMacRegister(2566, passwordValue);
                }

                if (result >= 0) {
                    result = indyWriteMacRegister(3666, value);
                    if (result > 0) {
                        result = indyWriteMacRegister(61440, action == 0 ? 68 : 69);
                    }
                }

                return result <= 0 ? result : 0;
            }
        }
    }

    public int blockPermaLock(int mask, int action, int offset, int lock, String data, String accessPassword) {
        LogUtil.log(3, true, TAG, "indyBlockPermaLock");
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        } else if (lock != 0 && lock != 1) {
            return -3;
        } else if (data.length() % 4 != 0) {
            return -3;
        } else {
            int dwLength = (data.length() / 4 + 1) / 2;
            // Four bits per hex character, so "FFFF" gives 16 bits.
            int bitLength = data.length() * 4;
            if (lock == 1) {
                // When locking, the data must cover at least offset * 16 bits. With "FFFF" (16
                // bits), offset 1 needs 16 bits and passes, while offset 2 needs 32 bits and
                // returns -3.
                int numBits = offset * 16;
                if (bitLength < numBits) {
                    return -3;
                }
            }

            setState(8);
            channel.resetCounters();
            command.setDefault();
            int modeValue = lock == 0 ? RFID.Cmd.BLOCK_PERMALOCK_READ : RFID.Cmd.BLOCK_PERMALOCK_WRITE;
            command.setRFCommand(modeValue);
            char[] dataChars = data.toCharArray();
            int[] dataValues = new int[16];
            // Hex characters are packed into 16-bit word values; each register below takes two
            // consecutive words, the even-indexed one in the upper half.
            com.jaldetor.lib.util.HexUtil.packHexChars(dataValues, dataChars);
            if (accessPassword == null) {
                // A null password falls back to the access password kept in channelTable.
                accessPassword = channelTable.getAccessPassword();
            }

            int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue(accessPassword);
            // On supported hardware models an extra register 2586 write selects 48 or 49 by lock
            // mode, and the final value becomes 46 instead of 57 or 58.
            if (DeviceInfo.isHwModelSupported()) {
                indyWriteMacRegister(2586, lock == 0 ? 48 : 49);
            }

            int result = indyWriteMacRegister(2562, mask);
            if (result > 0) {
                result = indyWriteMacRegister(2563, action);
                if (result > 0) {
                    result = indyWriteMacRegister(2564, offset);
                    if (result > 0) {
                        for(int i = 0; i < dwLength; ++i) {
                            // Registers 2569 onward each take two words: for words 0x1111 and
                            // 0x2222 the value is 0x11112222.
                            result = indyWriteMacRegister(2569 + i, dataValues[i * 2] << 16 | dataValues[i * 2 + 1]);
                            if (result <= 0) {
                                break;
                            }
                        }

                        if (result > 0) {
                            result = indyWriteMacRegister(2566, passwordValue);
                            if (result > 0) {
                                // The result of this final write is not assigned, so the return
                                // value reflects the password write before it.
                                indyWriteMacRegister(61440, DeviceInfo.isHwModelSupported() ? 46 : (lock == 0 ? 57 : 58));
                            }
                        }
                    }
                }
            }

            return result <= 0 ? result : 0;
        }
    }

    public int blockErase(int mask, int action, int count, String accessPassword) {
        LogUtil.log(3, true, TAG, "indyBlockErase");
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        } else {
            // mask, action and count are passed to registers 2562 to 2564 without range checks;
            // only the connection is checked.
            setState(7);
            channel.resetCounters();
            command.setDefault();
            command.setRFCommand(RFID.Cmd.BLOCK_ERASE);
            if (accessPassword == null) {
                accessPassword = channelTable.getAccessPassword();
            }

            int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue(accessPassword);
            int result = indyWriteMacRegister(2562, mask);
            if (result > 0) {
                result = indyWriteMacRegister(2563, action);
                if (result > 0) {
                    result = indyWriteMacRegister(2564, count);
                    if (result > 0) {
                        result = indyWriteMacRegister(2566, passwordValue);
                        if (result > 0) {
                            indyWriteMacRegister(61440, 30);
                        }
                    }
                }
            }

            // Same result mapping as the other tag operations: a positive result gives 0, anything
            // else is returned as is.
            return result <= 0 ? result : 0;
        }
    }

    public int setupFile(int fileType, int fileSize, String accessPassword) {
        LogUtil.log(3, true, TAG, "indyFileSetup() type=" + fileType + " size=" + fileSize + " accessPassword=" + (accessPassword != null ? "********" : null));
        final int SETUP_FILE = 70;
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        } else {
            int result = 0;

            int value;
            // PairPacker combines the file type and file size into one value; a negative result
            // is reported as -3.
            value = com.jaldetor.lib.rfid.codec.ParamCodec.PairPacker.packPair(fileType, fileSize);
            if (value < 0) {
                return -3;
            } else if (accessPassword != null && !com.jaldetor.lib.rfid.support.RfidUtil.checkPassword(accessPassword)) {
                return RfidResult.INVALID_PASSWORD;
            } else {
                setState(30);
                channel.resetCounters();
                command.setDefault();
                command.setRFCommand(RFID.Cmd.V2_FILESETUP);
                if (accessPassword != null) {
                    int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue(accessPassword);
                    result = indyWriteMacRegister(2566, passwordValue);
                }

                if (result >= 0) {
                    // Written only when there was no password write (result still 0) or when that
                    // write did not fail.
                    result = indyWriteMacRegister(3667, value);
                    if (result > 0) {
                        result = indyWriteMacRegister(61440, SETUP_FILE);
                    }
                }

                return result <= 0 ? result : 0;
            }
        }
    }

    public int blockWrite(int writeMask, int writeAddr, String data, String accessPassword) {
        LogUtil.log(3, true, TAG, "indyBlockWrite");
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        } else if (data.length() % 4 != 0) {
            return -3;
        } else {
            int length = data.length() / 4;
            // At most 256 words (1024 hex characters) are accepted, which fills the 256-entry
            // dataValues array.
            if (length > 256) {
                return -3;
            } else {
                setState(6);
                channel.resetCounters();
                command.setDefault();
                command.setRFCommand(RFID.Cmd.BLOCK_WRITE);
                // two 16-bit words are packed into each register
                int dwLength = (length + 1) / 2;
                char[] dataChars = data.toCharArray();
                int[] dataValues = new int[256];
                com.jaldetor.lib.util.HexUtil.packHexChars(dataValues, dataChars);
                if (accessPassword == null) {
                    accessPassword = channelTable.getAccessPassword();
                }

                int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue(accessPassword);
                int result = indyWriteMacRegister(2562, writeMask);
                if (result > 0) {
                    result = indyWriteMacRegister(2563, writeAddr);
                    if (result > 0) {
                        result = indyWriteMacRegister(2566, passwordValue);
                        if (result > 0) {
                            result = indyWriteMacRegister(2564, length);
                            if (result > 0) {
                                for(int i = 0; i < dwLength; ++i) {
                                    // Before registers 0, 16, 32 and so on, register 2568 receives
                                    // the block number i / 16; for example, i = 20 falls in block
                                    // 1, set when i was 16.
                                    if (i % 16 == 0) {
                                        result = indyWriteMacRegister(2568, i / 16);
                                        if (result <= 0) {
                                            break;
                                        }
                                    }

                                    // Two words per register, as in blockPermaLock: the
                                    // even-indexed word goes in the upper 16 bits.
                                    result = indyWriteMacRegister(2569 + i % 16, dataValues[i * 2] << 16 | dataValues[i * 2 + 1]);
                                    if (result <= 0) {
                                        break;
                                    }
                                }

                                if (result > 0) {
                                    result = indyWriteMacRegister(61440, 31);
                                }
                            }
                        }
                    }
                }

                return result <= 0 ? result : 0;
            }
        }
    }

    public int write(int writeMask, int writeAddr, String data, String accessPassword, int writeCommand) {
        LogUtil.log(3, true, TAG, "indyWrite");
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        } else if (data.length() == 0) {
            // Empty data is rejected here; otherwise the word count would be 0 and nothing would
            // be written.
            return -3;
        } else if (data.length() % 4 != 0) {
            return -3;
        } else {
            int length = data.length() / 4;
            // At most 32 words, matching the size of dataValues.
            if (length > 32) {
                return -3;
            } else {
                if (accessPassword != null && !com.jaldetor.lib.rfid.support.RfidUtil.checkPassword(accessPassword)) {
                    return RfidResult.INVALID_PASSWORD;
                } else {
                    setState(3);
                    channel.resetCounters();
                    command.setDefault();
                    // The RF command is chosen by the caller, while the final register value is
                    // always 17.
                    command.setRFCommand(writeCommand);
                    char[] dataChars = data.toCharArray();
                    int[] dataValues = new int[32];
                    com.jaldetor.lib.util.HexUtil.packHexChars(dataValues, dataChars);
                    if (accessPassword == null) {
                        accessPassword = channelTable.getAccessPassword();
                    }

                    int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue(accessPassword);
                    int result = indyWriteMacRegister(2562, writeMask);
                    if (result > 0) {
                        result = indyWriteMacRegister(2563, writeAddr);
                        if (result > 0) {
                            result = indyWriteMacRegister(2566, passwordValue);
                            if (result > 0) {
                                result = indyWriteMacRegister(2564, length);
                                if (result > 0) {
                                    // Unlike blockWrite, each register carries a single word, so
                                    // there is one register per word.
                                    for(int i = 0; i < length; ++i) {
                                        if (i % 16 == 0) {
                                            // Register 2568 receives the block number every 16
                                            // words, so words 16 to 31 are preceded by the value
                                            // 1.
                                            result = indyWriteMacRegister(2568, i / 16);
                                            if (result <= 0) {
                                                break;
                                            }
                                        }

                                        // word index in the upper half, word value in the lower half
                                        result = indyWriteMacRegister((short)(2569 + i % 16), dataValues[i] | i << 16);
                                        if (result <= 0) {
                                            break;
                                        }
                                    }

                                    if (result > 0) {
                                        result = indyWriteMacRegister(61440, 17);
                                    }
                                }
                            }
                        }
                    }

                    return result <= 0 ? result : 0;
                }
            }
        }

    }

    /**
     * Dispatches a register setting by commandCode. param2 usually holds the hex value, param1 the
     * starting entry index, and param3 the entry count for codes 55 to 60. The method returns 0
     * only when the last relevant write succeeded.
     */
    public int setRegSetting(int commandCode, int param1, String param2, String param3, String param4, String param5) {
        LogUtil.log(3, true, TAG, "indySetRegSetting()");
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        } else {
            setState(0);
            command.setDefault();
            command.setRFCommand(commandCode);

            // A param2 that cannot be parsed becomes 0 rather than an error.
            int value = com.jaldetor.lib.util.HexUtil.parseIntOrDefault(param2, 0);
            setState(10);
            // stays 0 for unknown codes and for channel entries out of range
            int result = 0;
            switch(commandCode) {
                case 35:
                    channelTable.setStartQValue(value);
                    // The three Q values are stored in channelTable before setQValue writes them,
                    // so the stored values change even when the write fails.
                    channelTable.setMinQValue(com.jaldetor.lib.util.HexUtil.parseIntOrDefault(param3, 0));
                    channelTable.setMaxQValue(com.jaldetor.lib.util.HexUtil.parseIntOrDefault(param4, 0));
                    result = setQValue(param2, param3, param4);
                    break;
                case 40:
                    // Target and mask are parsed with parseInt, which has no default here, unlike
                    // the other parameters.
                    int target = com.jaldetor.lib.util.HexUtil.parseInt(param4);
                    int mask = com.jaldetor.lib.util.HexUtil.parseInt(param5);
                    makeSelectCondition(value, param3, target, mask);
                    result = removeSelectionMask();
                    break;
                case 42:
                    channelTable.setToggle(value);
                    result = buildOptionalConfig();
                    break;
                case 43:
                    // A param2 other than "1" or "0" leaves the hopping state unchanged, but the
                    // channel entries are still written.
                    if (param2.equals("1")) {
                        channelTable.setHoppingState(true);
                    } else if (param2.equals("0")) {
                        channelTable.setHoppingState(false);
                    }

                    result = writeMacChannelEntries(2, true);
                    // A zero from writeMacChannelEntries is bumped to 1 so that it maps to success
                    // below instead of -1.
                    if (result == 0) {
                        ++result;
                    }
                    break;
                case 44:
                    channelTable.setChannelNumber(value);
                    result = writeMacChannelEntries(2, true);
                    if (result == 0) {
                        ++result;
                    }
                    break;
                case 55:
                    // param1 is the first of 16 entries (0 to 15); an out-of-range index leaves
                    // result at 0, and the method returns -1.
                    if (param1 < 0 || param1 >= 16) {
                        break;
                    }

                    int count = com.jaldetor.lib.util.HexUtil.parseIntOrDefault(param3, 1);
                    // The count defaults to 1, and the range must stay within 16 entries: param1 =
                    // 14 with count 3 reaches 17 and is rejected.
                    if (count <= 0 || param1 + count > 16) {
                        break;
                    }

                    for(int i = 0; i < count; ++i) {
                        // Each entry is selected by writing its index to register 1793 and then
                        // written through the field register; only the last write's result is
                        // kept, and the result of the index write is not checked.
                        indyWriteMacRegister(1793, param1 + i);
                        result = indyWriteMacRegister(1794, value);
                    }
                    break;
                case 56:
                    if (param1 < 0 || param1 >= 16) {
                        break;
                    }

                    int count1 = com.jaldetor.lib.util.HexUtil.parseIntOrDefault(param3, 1);
                    if (count1 <= 0 || param1 + count1 > 16) {
                        break;
                    }

                    for(int i = 0; i < count1; ++i) {
                        indyWriteMacRegister(1793, param1 + i);
                        result = indyWriteMacRegister(1795, value);
                    }
                    break;
                case 57:
                    if (param1 < 0 || param1 >= 16) {
                        break;
                    }

                    int count2 = com.jaldetor.lib.util.HexUtil.parseIntOrDefault(param3, 1);
                    if (count2 <= 0 || param1 + count2 > 16) {
                        break;
                    }

                    for (int i = 0; i < count2; ++i) {
                        indyWriteMacRegister(1793, param1 + i);
                        result = indyWriteMacRegister(1796, value);
                    }
                    break;
                case 58:
                    if (param1 < 0 || param1 >= 16) {
                        break;
                    }

                    int count3 = com.jaldetor.lib.util.HexUtil.parseIntOrDefault(param3, 1);
                    if (count3 <= 0 || param1 + count3 > 16) {
                        break;
                    }

                    // Only the dwell-time and power-level cases (58 and 59) also store the value
                    // in channelTable, before the register writes.
                    channelTable.setDwellTime(value);

                    for (int i = 0; i < count3; ++i) {
                        indyWriteMacRegister(1793, param1 + i);
                        result = indyWriteMacRegister(1797, value);
                    }
                    break;
                case 59:
                    if (param1 < 0 || param1 >= 16) {
                        break;
                    }

                    int count4 = com.jaldetor.lib.util.HexUtil.parseIntOrDefault(param3, 1);
                    if (count4 <= 0 || param1 + count4 > 16) {
                        break;
                    }

                    channelTable.setPowerLevel(value);

                    for (int i = 0; i < count4; ++i) {
                        indyWriteMacRegister(1793, param1 + i);
                        result = indyWriteMacRegister(1798, value);
                    }
                    break;
                case 60:
                    if (param1 < 0 || param1 >= 16) {
                        break;
                    }

                    int count5 = com.jaldetor.lib.util.HexUtil.parseIntOrDefault(param3, 1);
                    if (count5 <= 0 || param1 + count5 > 16) {
                        break;
                    }

                    for (int i = 0; i < count5; ++i) {
                        indyWriteMacRegister(1793, param1 + i);
                        result = indyWriteMacRegister(1799, value);
                    }
                    break;
                default:
                    break;
            }

            setState(0);
            // Unknown codes leave result at 0 and are reported as -1.
            return result > 0 ? 0 : -1;
        }
    }

    public int setRegSelSetting(int commandCode, SelectionCriterias criterias) {
        LogUtil.log(3, true, TAG, "indySetRegSelSetting()");
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        } else {
            int result;
            setState(0);
            command.setDefault();
            command.setRFCommand(commandCode);
            setState(10);
            final int COMMAND_SELECT_CRITERIA = 39;
            // Only code 39 applies the criteria and writes the selection mask; any other code
            // returns -1 without writing.
            if (commandCode == COMMAND_SELECT_CRITERIA) {
                applyCriterias(criterias);
                result = setSelectionMask();
            } else {
                result = 0;
            }

            setState(0);
            return result > 0 ? 0 : -1;
        }
    }

    public int fujitsuAreaWriteLock(int groupToken, String length) {
        LogUtil.log(3, true, TAG, "indyFujitsuAreaWriteLockWithoutPassword");
        // Group tokens 0 to 15 are accepted; the connection is not checked in this method.
        if (groupToken >= 0 && groupToken <= 15) {
            if (length != null && length.length() == 4) {
                int value;
                try {
                    // Exactly four hex characters, so the value is between 0 and 0xFFFF; a non-hex
                    // character gives -3.
                    value = Integer.valueOf(length, 16);
                } catch (Exception e) {
                    return -3;
                }

                setState(1108);
                channel.resetCounters();
                command.setDefault();
                command.setRFCommand(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK_WO_PWD);
                final int WRITE_AREA_WRITE_LOCK = 57353;
                indyWriteMacRegister(2586, WRITE_AREA_WRITE_LOCK);
                indyWriteMacRegister(2563, groupToken);
                indyWriteMacRegister(2569, value);
                indyWriteMacRegister(61440, 47);
                // 0 is returned once validation passes; the results of the four register writes
                // are not checked.
                return 0;
            } else {
                return -3;
            }
        } else {
            return -3;
        }
    }

    public int updateKey(int keyId, String data, int length) {
        LogUtil.log(3, true, TAG, "indyKeyUpdate() keyId=" + keyId + " message=" + (data != null ? "********" : null) + " length=" + length);
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        } else if (!com.jaldetor.lib.rfid.codec.ParamCodec.isByteValue(keyId)) {
            return -3;
        } else if (data != null && data.length() != 0) {
            int dataLen = data.length();
            // length is compared with four bits per hex character and an absolute cap of 256. For
            // 20 hex characters, up to 80 is allowed.
            if (length <= dataLen * 4 && length <= 256) {
                // eight hex characters per register
                int remainder = dataLen % 8;
                // Rounds up, so 20 characters give 2 full registers plus 1 for the 4 left over,
                // which is 3.
                int numRegisters = dataLen / 8;
                if (remainder != 0) {
                    ++numRegisters;
                }

                // More than 8 registers (over 64 hex characters) is rejected.
                if (numRegisters > 8) {
                    return -3;
                } else {
                    setState(23);
                    channel.resetCounters();
                    command.setDefault();
                    command.setRFCommand(RFID.Cmd.V2_KEYUPDATE);
                    char[] dataChars = data.toCharArray();
                    int[] dataValues = new int[100];
                    // packHexNibbles packs the characters into 32-bit register values, one per
                    // eight characters, unlike the 16-bit words of the write methods.
                    com.jaldetor.lib.util.HexUtil.packHexNibbles(dataValues, dataChars);
                    int result = indyWriteMacRegister(3668, keyId);
                    if (result > 0) {
                        result = indyWriteMacRegister(3607, length);
                        if (result > 0) {
                            for(int i = 0; i < numRegisters; ++i) {
                                result = indyWriteMacRegister((short)(3609 + i), dataValues[i]);
                                // This loop stops only on a negative result, while the check after
                                // it requires a positive one before the final write.
                                if (result < 0) {
                                    break;
                                }
                            }

                            if (result > 0) {
                                result = indyWriteMacRegister(61440, 62);
                            }
                        }
                    }

                    return result <= 0 ? result : 0;
                }
            } else {
                return -3;
            }
        } else {
            return -3;
        }
    }

    public int fujitsuChangeAreaGroupPassword(int token, String password1, String password2) {
        LogUtil.log(3, true, TAG, "indyFujitsuChangeAreaGroupPassword");
        if (token >= 0 && token <= 15) {
            // Both passwords must pass checkPassword before any register is touched.
            if (!com.jaldetor.lib.rfid.support.RfidUtil.checkPassword(password1)) {
                return -3;
            } else if (!com.jaldetor.lib.rfid.support.RfidUtil.checkPassword(password2)) {
                return -3;
            } else {
                setState(1103);
                channel.resetCounters();
                command.setDefault();
                command.setRFCommand(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_AREA_GROUP_PWD);
                int pw1 = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue(password1);
                int pw2 = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue(password2);
                indyWriteMacRegister(2586, 57348);
                indyWriteMacRegister(2563, token);
                // The first password goes to register 2569 and the second to 2570, in the order
                // they are passed.
                indyWriteMacRegister(2569, pw1);
                indyWriteMacRegister(2570, pw2);
                indyWriteMacRegister(61440, 47);
                return 0;
            }
        } else {
            return -3;
        }
    }

    public int fujitsuAreaReadLock(int token, String upperAddrStr, String lowerAddrStr, String password) {
        LogUtil.log(3, true, TAG, "indyFujitsuAreaReadLock");
        if( token >= 0 && token <= 15) {
            if (upperAddrStr != null && upperAddrStr.length() == 4) {
                if (lowerAddrStr != null && lowerAddrStr.length() == 4) {
                    if (!com.jaldetor.lib.rfid.support.RfidUtil.checkPassword(password)) {
                        return -3;
                    } else {
                        long combinedAddr;
                        try {
                            // The two four-character halves are joined into eight hex characters,
                            // so "1234" and "ABCD" give 0x1234ABCD.
                            combinedAddr = Long.parseLong(upperAddrStr + lowerAddrStr, 16);
                        } catch (Exception e) {
                            return -3;
                        }

                        setState(1106);
                        channel.resetCounters();
                        command.setDefault();
                        command.setRFCommand(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_READ_LOCK);
                        int pw = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue(password);
                        final int READ_AREA_READ_LOCK = 57351;
                        indyWriteMacRegister(2586, READ_AREA_READ_LOCK);
                        indyWriteMacRegister(2563, token);
                        // Narrowing to int keeps all 32 bits; addresses from 0x80000000 upward
                        // become negative ints with the same bit pattern.
                        indyWriteMacRegister(2569, (int)combinedAddr);
                        indyWriteMacRegister(2570, pw);
                        indyWriteMacRegister(61440, 47);
                        return 0;
                    }
                } else {
                    return -3;
                }
            } else {
                return -3;
            }
        } else {
            return -3;
        }
    }

    public int setLbtInfo(LbtConfiguration config) {
        LogUtil.log(3, true, TAG, "indySetLbtInfo()");
        if (config == null) {
            return -3;
        }
        // Mode and channels each accept 0 to 2 and gain accepts 0 or 1; the RSSI threshold is not
        // range-checked.
        if (config.mMode < 0 || config.mMode > 2) {
            return -3;
        }
        if (config.mChanns < 0 || config.mChanns > 2) {
            return -3;
        }
        if (config.mGain < 0 || config.mGain > 1) {
            return -3;
        }

        setState(10);
        // bit 6: gain off, bits 4-5: channels, bits 0-1: mode
        int regValue = (config.mChanns << 4) | ((config.mGain > 0 ? 0 : 1) << 6);
        if (config.mMode == 1) {
            regValue |= 0x1;
        } else if (config.mMode == 2) {
            regValue |= 0x3;
        }

        int result = indyWriteMacRegister(769, regValue);
        if (result > 0) {
            // The RSSI threshold is written only after the configuration register write succeeds.
            result = indyWriteMacRegister(782, config.mRssiThreshold);
        }

        setState(0);
        return result > 0 ? 0 : -1;
    }

    /**
     * epcMatch is used without a null check, so null fails at the log call.
     */
    public int setEpcMatch(EpcMatch epcMatch) {
        LogUtil.log(3, true, TAG, "indySetEpcMatch(): epcData=" + epcMatch.toInfoString());

        int result;
        setState(10);
        final int REG_EPC_MATCH_CONFIGURATION = 2321;
        result = indyWriteMacRegister(REG_EPC_MATCH_CONFIGURATION, epcMatch.getConfiguration());
        if (result > 0) {
            // The bit length is rounded up to bytes and then to 32-bit registers: 96 bits give 12
            // bytes and 3 registers.
            int byteLength = (epcMatch.getLength() + 7) / 8;
            int dwLength = (byteLength + 3) / 4;
            int[] epcData = epcMatch.getEpcDataIntArray();
            final int REG_EPC_MATCH_DATA_START = 2322;
            LogUtil.log(3, true, TAG, "byteLength=" + byteLength + ", dwLength=" + dwLength
                    + ", epcData=" + HexUtil.dumpInts(epcData)
                    + "[" + ByteUtil.toHexString(epcMatch.getEpcDataByteArray()) + "]");
            for (int i = 0; i < dwLength; i++) {
                result = indyWriteMacRegister(REG_EPC_MATCH_DATA_START + i, epcData[i]);
                if (result <= 0) {
                    break;
                }
            }

            // clear the remaining match data registers
            for (int i = dwLength; i < 16; i++) {
                result = indyWriteMacRegister(REG_EPC_MATCH_DATA_START + i, 0);
                if (result <= 0) {
                    break;
                }
            }
        }
        setState(0);
        if (result > 0) {
            // The match is stored in channelTable only when the final write succeeded.
            channelTable.setEpcMatch(epcMatch);
        }

        return result > 0 ? 0 : -1;
    }

/*
 * Drives an RFID reader module over a serial link by writing values into numbered MAC registers
 * through indyWriteMacRegister, then starting an operation with a final write to register 0xF000.
 * Each tag operation follows the same order: setState records the operation, the channel counters
 * and the command record are reset, the RF command number is set, the parameter registers are
 * written, and the write to 0xF000 comes last. A write result above zero counts as success. The
 * first non-positive result stops the chain and is returned, and a chain that succeeds all the way
 * through is reported as 0. Stored defaults such as passwords, selection targets and challenge
 * settings live in channelTable and are read when an argument is null or during configuration.
 * Firmware upgrade runs on its own thread and reports back through the Android Handler given to
 * setHandler.
 */
// RO900MI protocol: firmware upgrade, inventory setup, tag access and
// authentication commands, and opening the serial port.

    /**
     * Returns -7 when not connected and -13 when the file is missing. Otherwise it returns 0 at
     * once, and a background thread does the upgrade, so the real outcome arrives later as Handler
     * messages.
     */
    public int upgradeFirmware(final String fileFullPath) {
        LogUtil.log(3, true, TAG, "indyUpgradeFW");

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        final File file = new File(fileFullPath);
        if (!file.exists()) {
            return -13;
        }

        Thread updateFWThread = new Thread() {
            @Override
            public void run() {
                FirmwareUpgrader updater = new FirmwareUpgrader(Ro900MiProtocol.this);

                boolean startResult = updater.beginUpgrade();
                boolean result = false;
                boolean endResult = false;

                // The busy flag covers beginUpgrade's result handling, the file transfer,
                // endUpgrade and the register read, and is cleared only after all of them.
                setRunning(true);

                // Message 15 reports whether the upgrade could start: arg1 is 0 when beginUpgrade
                // succeeded and -1 otherwise. The file is sent only in the first case.
                if (startResult) {
                    postMessage(15, 0, null);
                    result = updater.upgradeFirmware(fileFullPath);
                } else {
                    postMessage(15, -1, null);
                }

                // endUpgrade is called on both paths, including when beginUpgrade failed.
                endResult = updater.endUpgrade();

                getRegSetting(41, 0);

                setRunning(false);

                LogUtil.log(3, true, TAG,
                        "startResult=" + startResult + ", result=" + result + ", endResult="+endResult);

                // Message 17 carries 0 only when all three steps succeeded. For example, start
                // true, transfer true and end false still gives -1. The message is delivered 4000
                // ms after the thread posts it.
                if (startResult && result && endResult) {
                    postMessageDelayed(17, 0, null, 4000L);
                } else {
                    postMessageDelayed(17, -1, null, 4000L);
                }
            }
        };
        updateFWThread.setName("indyUpdateFW");
        updateFWThread.start();

        return 0;
    }

    /**
     * Checks the message size the same way as the other challenge methods, sets RF command 21, and
     * writes the message's character count to 0x0E17 and its blocks from 0x0E19 onward before
     * triggering 0x3C. A null or empty message returns -3.
     */
    public int sendAuthMessage(String message, int length) {
        LogUtil.log(3, true, TAG, "indyAuthComm()"
                + " message=" + message
                + " length=" + length);

        if (message != null && message.length() != 0) {
            int messageLength = message.length();

            // length may be at most four per message character. A 20-character message allows
            // length up to 80, and anything larger returns -3.
            if (length > messageLength * 4) {
                return -3;
            }

            int remainder = 0;
            int block_count = 0;
            // Rounds the character count up to whole 8-character blocks: 20 characters give 20 / 8
            // = 2 with remainder 4, so 3 blocks. More than 8 blocks, meaning over 64 characters,
            // is rejected.
            remainder = messageLength % 8;
            block_count = messageLength / 8;
            if (remainder != 0) {
                block_count++;
            }

            if (block_count > 8) {
                return -3;
            }

            setState(21);

            channel.resetCounters();
            command.setDefault();
            command.setRFCommand(RFID.Cmd.V2_AUTHCOMM);

            int result;
            int reg = 0x0E17; // 3607

            int values[] = new int[100];
            char chars[] = message.toCharArray();
            HexUtil.packHexNibbles(values, chars);

            result = indyWriteMacRegister(reg, messageLength);
            for (int i = 0; result > 0 && i < block_count; i++) {
                result = indyWriteMacRegister((short) (0x0E19 + i), values[i]);
            }
            if (result > 0) {
                result = indyWriteMacRegister(0xF000, 0x003C); // 60;
            }

            // Positive write results are collapsed to 0, so callers see 0 for success and the
            // non-positive write result for failure.
            if (result > 0) {
                result = 0;
            }

            return result;

        } else {
            return -3;
        }
    }

    /**
     * Stores the immediate flag, writes the caller's length and the message packed into
     * 8-character blocks into the challenge registers, then returns the state to 0. It sends no
     * trigger to 0xF000.
     */
    public int setPriorChallenge(String message, int length, boolean turnOn) {
        LogUtil.log(3, true, TAG, "indySetPriorChallenge()"
                + " message=" + message
                + " length=" + length
                + " immediate=" + turnOn);

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        if (message != null && message.length() != 0) {
            int messageLength = message.length();

            if (length > messageLength * 4) {
                return -3;
            }

            int remainder = 0;
            int block_count = 0;
            remainder = messageLength % 8;
            block_count = messageLength / 8;
            if (remainder != 0) {
                block_count++;
            }

            if (block_count > 8) {
                return -3;
            }

            // State 10 is held only while the registers are written and is reset to 0 afterwards.
            // The tag commands below, by contrast, leave their state set.
            setState(10);

            int reg = 0x0E02;
            int value = length;

            int values[] = new int[100];
            char chars[] = message.toCharArray();
            HexUtil.packHexNibbles(values, chars);

            int result;
            int i;

            // The flag is stored before any write, so it is kept even if a write fails.
            // configureImmediateChallenge later writes this flag to 0x0E01.
            channelTable.setChallengeImmediateState(turnOn);

            // 0x0E02 receives the caller's length, not the message's character count.
            result = indyWriteMacRegister(reg, value);
            if (result > 0) {
                // challenge data blocks start at 0x0E04
                value = 0x0e04;

                // Blocks go to consecutive registers: with 3 blocks they are 0x0E04, 0x0E05 and
                // 0x0E06. The loop stops at the first failing write, and that result is returned.
                for (i = 0; i < block_count; i++) {
                    reg = value + i;

                    // The short cast leaves the register unchanged, because the highest one used,
                    // 0x0E0B for 8 blocks, fits in a short.
                    result = indyWriteMacRegister((short) reg, values[i]);

                    if (result <= 0) {
                        break;
                    }
                }

            }

            setState(0);

            if (result > 0) {
                result = 0;
            }

            return result;
        } else {
            return -3;
        }
    }

    /**
     * A null pwd falls back to the stored kill password, and a null capwd falls back to the stored
     * access password.
     */
    public int kill(String pwd, String capwd) {
        LogUtil.log(3, true, TAG, "indyKill");

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        setState(5);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.KILL);

        String key = pwd;

        if (pwd == null) {
            key = channelTable.getKillPassword();
        }

        int killPassword = RfidUtil.makePasswordValue(key);

        String capassword = capwd;

        if (capassword == null) {
            capassword = channelTable.getAccessPassword();
        }

        int accessPassword = RfidUtil.makePasswordValue(capassword);

        // The kill password goes to 0x0A07 and the access password to 0x0A06, then 0x13 is written
        // to 0xF000. Each write runs only if the one before it succeeded.
        int result = indyWriteMacRegister(0x0A07, killPassword);
        if (result > 0) {

            result = indyWriteMacRegister(0x0A06, accessPassword);
            if (result > 0) {

                result = indyWriteMacRegister(0xF000, 0x0013);

            }
        }

        if (result > 0) {
            result = 0;
        }

        return result;
    }

    public int lockTag(String maskValue, String actionValue, String capassword) {
        LogUtil.log(3, true, TAG, "indyLock");

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        setState(4);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.LOCK);

        // Both strings must be non-null, since toCharArray on null throws. Only the first packed
        // value of each string is used below.
        char actionChars[] = actionValue.toCharArray();
        char maskChars[] = maskValue.toCharArray();
        int actionValues[] = new int[16];
        HexUtil.packHexChars(actionValues, actionChars);
        int maskValues[] = new int[16];
        HexUtil.packHexChars(maskValues, maskChars);

        String pw = capassword;

        if (capassword == null) {
            pw = channelTable.getAccessPassword();
        }

        int reg;
        int value = RfidUtil.makePasswordValue(pw);
        // The action value fills the low bits and the mask is shifted up by 10: action 0x0003 with
        // mask 0x0002 gives 0x0003 | 0x0800 = 0x0803.
        int lockConfig = (actionValues[0] | (maskValues[0] << 10));

        int result = indyWriteMacRegister(0x0A06, value);
        if (result > 0) {

            reg = 0x0A05;
            value = lockConfig;

            result = indyWriteMacRegister(reg, value);
            if (result > 0) {

                result = indyWriteMacRegister(0xF000, 0x0012);
            }
        }

        if (result > 0) {
            result = 0;
        }

        return result;
    }

    // Start Inventory
    public int startInventory(final boolean isInventory, final boolean aPC_EPC) {
        // Clears the reader thread's abort handling, stores the mode flags, writes the inventory
        // count register and starts the inventory with 0x0F on 0xF000.
        LogUtil.log(3, true, TAG, "indyStartInventory 1");

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        // The ignore-abort flag is reset between setting state 0 and state 1, so it is cleared
        // before the new state takes effect.
        setState(0);
        readThread.resetIgnoreAbort();
        setState(1);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.INVENTORY);

        // Both choices are kept in channelTable as 1 or 0 for later reads.
        channelTable.setInventoryMode(isInventory ? 1 : 0);
        channelTable.setInventoryPcReportState(aPC_EPC ? 1 : 0);

        int result;
        // 0x0700 gets 0xFFFF when isInventory is true and 0x0001 otherwise. The start command is
        // written only if this write succeeded.
        if (isInventory) {
            result = indyWriteMacRegister(0x0700, 0xFFFF);
        } else {
            result = indyWriteMacRegister(0x0700, 0x0001);
        }

        if (result > 0) {
            result = indyWriteMacRegister(0xF000, 0x000F);
        }

        if (result > 0) {
            return 0;
        }

        return result;
    }

    /**
     * Returns -1 for a null array, -3 for an empty one, -1 if any write fails, and 0 when every
     * entry was written.
     */
    public int writeChannelEntries(ChannelInfo[] channels) {
        LogUtil.log(3, true, TAG, "indyWriteChannelEntry");

        if (channels == null) {
            return -1;
        }

        if (channels.length > 0) {
            setState(10);

            int result = 0;

            for (int i = 0; i < channels.length; i++) {
                // Each entry is selected through HST_RFTC_FRQCH_SEL by its mEntryNumber. The
                // configuration write for that same entry follows the select.
                int value = channels[i].mEntryNumber;
                int reg = 0x0C01; // HST_RFTC_FRQCH_SEL

                result = indyWriteMacRegister(reg, value);

                if (result <= 0) {
                    LogUtil.log(0, true, TAG, "Failed to write HST_RFTC_FRQCH_SEL.");
                    break;
                }

                reg = 0x0C02; // HST_RFTC_FRQCH_CFG
                value = 0;
                // isFcc is true when retry is enabled or the global band is non-zero.
                boolean isFcc = (channelTable.getRetryEnabled() || channelTable.getGlobalBand() != 0) ? true : false;

                // the first entry stays disabled unless the band or retry setting allows it
                if ((isFcc || i != 0) && channels[i].mEnabled) {
                    // Bit 0 enables the entry. With retry off and band 0, entry 0 gets 0 even when
                    // mEnabled is set, while entry 1 with mEnabled gets 1.
                    value |= 1;
                }

                result = indyWriteMacRegister(reg, value);
                if (result <= 0) {
                    LogUtil.log(0, true, TAG, "Failed to write HST_RFTC_FRQCH_CFG.");
                    break;
                }
            }

            // The state returns to 0 whether the loop finished or broke early.
            setState(0);

            if (result > 0) {
                return 0;
            }

            return -1;
        } else {
            LogUtil.log(0, true, TAG, "No vaild channel information.");
            return -3;
        }
    }

    /**
     * Sends what, arg1 and obj to the handler with arg2 fixed at 0. Nothing is sent when no
     * handler has been set.
     */
    public void postMessage(int what, int arg1, Object obj) {
        if (obj == "") {
            obj = null;
        }

        try {
            if (handler != null) {
                handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
            }
        } catch (NullPointerException e) {
            LogUtil.log(0, true, TAG, "mHandler is null");
        }
    }

    /**
     * Works like postMessage but queues the message for delivery after delayMillis.
     * upgradeFirmware uses it with 4000 ms.
     */
    public void postMessageDelayed(int what, int arg1, Object obj, long delayMillis) {
        LogUtil.log(3, true, TAG, "sendMessage");

        if (obj == "") {
            obj = null;
        }

        try {
            if (handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(what, arg1, 0, obj), delayMillis);
            }
        } catch (NullPointerException e) {
            LogUtil.log(0, true, TAG, "mHandler is null");
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Sets the retry flag that writeChannelEntries reads when deciding whether the first channel
     * entry may be enabled.
     */
    public void setInventoryEnabled(boolean enabled) {
        channelTable.setRetryEnabled(enabled);
    }

    /**
     * Stores the BLF nibble and the selection flag in channelTable, writes the select action
     * (0x0900), the select mask (0x0901) and the extension bits (0x0203), and loads the channel
     * table once if none is cached. cmd is only logged.
     */
    public boolean configureInventoryFull(int cmd, int blockWriteMode, boolean selection) {
        LogUtil.log(3, true, TAG, "configureInventory()"
                + " cmd=" + cmd
                + " blockWriteMode=" + blockWriteMode
                + " enableSelection=" + selection);

        int mdEnable = channelTable.getImpinjExtensions();
        // Only the low four bits are replaced: a stored 0x35 with blockWriteMode 0x12 gives 0x30 | 0x2
        // = 0x32.
        mdEnable = (mdEnable & ~0xF) | (blockWriteMode & 0x000F);

        channelTable.setImpinjExtensions(mdEnable);

        channelTable.setSelectionMaskState(selection);

        int result;
        int selectMask;

        // With selection on, the selection target is the stored target plus one and the mask is
        // 0x4001. With selection off, the target is 1 and the mask is 1.
        if (selection) {
            // Select set mask and action
            result = indyWriteMacRegister(0x0900,
                    BitField.packAction(0)
                            | BitField.packSessionTarget(channelTable.getInventorySessionTarget())
                            | BitField.packSessionNumber(channelTable.getSession())
                            | BitField.packSelectionTarget(channelTable.getInventorySelectionTarget() + 1)
                            | BitField.packFlagBits(0)
            );

            selectMask = 0x4001;
            BitField.recordSelectionMask(0x4001);
        } else {
            result = indyWriteMacRegister(0x0900,
                    BitField.packAction(0)
                            | BitField.packSessionTarget(channelTable.getInventorySessionTarget())
                            | BitField.packSessionNumber(channelTable.getSession())
                            | BitField.packSelectionTarget(1)
                            | BitField.packFlagBits(0)
            );

            BitField.recordSelectionAction(1);
            selectMask = 1;
        }

        // All three writes run every time because they sit in one expression. false is returned
        // only when their summed results are zero or less.
        if (result + indyWriteMacRegister(0x0901, selectMask)
                + indyWriteMacRegister(0x0203, channelTable.getImpinjExtensions()) <= 0) {
            return false;
        }

        // The channel table is read from the reader only while none is cached, so later calls
        // reuse the stored list.
        if (channelTable.getChannelInfos() == null) {
            ChannelInfo[] channels = readChannelTable();
            channelTable.setChannelInfos(channels);
        }

        return true;
    }

    /**
     * Same register sequence as configureInventoryFull, but the extension bits are not changed.
     * Their current stored value is still written to 0x0203.
     */
    public boolean configureInventorySelection(int cmd, boolean selection) {
        LogUtil.log(3, true, TAG, "configureInventory()"
                + " cmd=" + cmd
                + " enableSelection=" + selection);

        channelTable.setSelectionMaskState(selection);

        int result;
        int selectMask;

        if (selection) {
            // Select set mask and action
            result = indyWriteMacRegister(0x0900,
                    BitField.packAction(0)
                            | BitField.packSessionTarget(channelTable.getInventorySessionTarget())
                            | BitField.packSessionNumber(channelTable.getSession())
                            | BitField.packSelectionTarget(channelTable.getInventorySelectionTarget() + 1)
                            | BitField.packFlagBits(0)
            );

            selectMask = 0x4001;
            BitField.recordSelectionMask(0x4001);
        } else {
            result = indyWriteMacRegister(0x0900,
                    BitField.packAction(0)
                            | BitField.packSessionTarget(channelTable.getInventorySessionTarget())
                            | BitField.packSessionNumber(channelTable.getSession())
                            | BitField.packSelectionTarget(1)
                            | BitField.packFlagBits(0)
            );

            BitField.recordSelectionAction(1);
            selectMask = 1;
        }

        // As in configureInventoryFull, all three writes always run, and only a non-positive sum
        // fails.
        if (result + indyWriteMacRegister(0x0901, selectMask)
                + indyWriteMacRegister(0x0203, channelTable.getImpinjExtensions()) <= 0) {
            return false;
        }

        if (channelTable.getChannelInfos() == null) {
            ChannelInfo[] channels = readChannelTable();
            channelTable.setChannelInfos(channels);
        }

        return true;
    }

    // Open Port and connect Module
    public boolean openPort(String portName, boolean useDefaultBaudrate, int baudrate) {
        // The port object is created only on the first call. Later calls reconnect the same object
        // with the name and baud rate chosen then.
        LogUtil.log(3, true, TAG, "start()"
                + " port=" + portName
                + " useDefaultBaudrate=" + useDefaultBaudrate
                + ", providedBaudrate=" + baudrate);

        if (serialPort == null) {
            // A configured baud rate (anything but -1) always wins. Otherwise the configured
            // default is used when useDefaultBaudrate is true, else the caller's value. For
            // example, config -1, useDefault false and 115200 keeps 115200.
            int extBaudrate = ConfigUtil.getRfidSerialPortBaudrate();

            if (extBaudrate == -1) {
                if (useDefaultBaudrate) {
                    baudrate = ConfigUtil.getRfidSerialPortBaudrateDefualt();
                }
            } else {
                baudrate = extBaudrate;
            }

            // A null port name falls back to the configured serial port.
            if (portName == null) {
                portName = ConfigUtil.getRfidSerialPort();
            }

            serialPort = new SerialPort(portName, baudrate);
        }

        if (!serialPort.connect()) {
            LogUtil.log(0, true, TAG, "Serial Open Error");
            return false;
        }

        // A failed connect returns false before this point, leaving the streams and the read
        // thread as they were.
        inputStream = serialPort.getInputStream();
        outputStream = serialPort.getOutputStream();

        startReadThread();

        SysUtil.delay(100L);        // Wait for starting the ReadThread.

        return true;
    }

    /**
     * Returns 0 without touching the reader when DeviceInfo reports the hardware model as
     * supported. Otherwise it writes the stored immediate-challenge flag to 0x0E01 as 0 or 1.
     * cmd is only logged.
     */
    public int configureImmediateChallenge(int cmd) {
        LogUtil.log(3, true, TAG, "configureChallenge()"
                + " cmd=" + cmd);

        if (DeviceInfo.isHwModelSupported()) {
            return 0;
        }

        int value = 0;
        int result;

        value = BoolBit.toBit(channelTable.getChallengeImmediateState());
        result = indyWriteMacRegister(0x0E01, value);

        if (result <= 0) {
            return result;
        }

        return 0;
    }

    public int setTagPrivilege(int tagType, int reg, int lockType, int password, String accessPassword) {
        LogUtil.log(3, true, TAG, "indyTagPrivilege()"
                + " target=" + tagType
                + " action=" + reg
                + " keyId=" + lockType
                + " privilege=" + password + "(" + String.format(Locale.US, "0x%04x", password) + ")"
                + " accessPassword=" + (accessPassword == null ? "null" : "****"));

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        // reg selects the operation. 0 gives RF command 25 and trigger 0x3F, 1 gives 26 and 0x40,
        // and any other value returns -3.
        if (reg != 0 && reg != 1) {
            return -3;
        }

        // A negative result from FlagPacker for the tagType, lockType and password combination
        // returns -3 before any state change.
        if (FlagPacker.packFlags(tagType, lockType, password) < 0) {
            return -3;
        }

        // A malformed access password returns a positive 4 rather than a negative code.
        if ((accessPassword != null) && (!RfidUtil.checkPassword(accessPassword))) {
            return RfidResult.INVALID_PASSWORD;
        }

        setState(24);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(reg == 0 ? RFID.Cmd.V2_TAGPRIVILEGE_READ : RFID.Cmd.V2_TAGPRIVILEGE_WRITE);

        int value = 0;
        int result = 0;

        // Without an access password, 0x0A06 is not written and result stays 0, so the >= 0 test
        // below still lets the privilege write go ahead.
        if (accessPassword != null) {
            value = RfidUtil.makePasswordValue(accessPassword);
            result = indyWriteMacRegister(0x0A06, value);
        }

        if (result >= 0) {
            // The password argument is written as the privilege value to 0x0E50. The trigger
            // follows only if that write succeeded.
            value = password;
            result = indyWriteMacRegister(0x0E50, value);

            if (result > 0) {
                value = reg == 0 ? 0x003F : 0x0040;
                result = indyWriteMacRegister(0xF000, value);
            }
        }

        if (result > 0) {
            return 0;
        }

        return result;
    }

    public int readTag(int memBank, int address, int length, String password) {
        LogUtil.log(3, true, TAG, "indyRead");

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        // Lengths above 253 are rejected with -3. Zero or negative lengths are not checked here.
        if (length > 253) {
            return -3;
        }

        setState(2);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.READ);

        // A null password falls back to the stored access password.
        int value = RfidUtil.makePasswordValue(
                (password == null) ? channelTable.getAccessPassword() : password
        );

        // The bank, address, length and password go to 0x0A02, 0x0A03, 0x0A04 and 0x0A06 in that
        // order, then 0x10 on 0xF000 starts the read.
        int result = indyWriteMacRegister(0x0A02, memBank);
        if (result > 0) {

            result = indyWriteMacRegister(0x0A03, address);
            if (result > 0) {

                result = indyWriteMacRegister(0x0A04, length);
                if (result > 0) {

                    result = indyWriteMacRegister(0x0A06, value);
                    if (result > 0) {

                        result = indyWriteMacRegister(0xF000, 0x0010);

                    }
                }
            }
        }

        if (result > 0) {
            return 0;
        }

        return result;
    }

    public int fujitsuBurstWrite(int memBank, int address, String data) {
        LogUtil.log(3, true, TAG, "indyFujitsuBurstWrite");

        // memBank must be 1 to 3 and address must be even and non-negative. Data must be a whole
        // number of 8-character groups, so 16 characters are accepted and 12 are not.
        if (memBank < 1 || memBank > 3) {
            return -3;
        }

        if (address < 0 || address % 2 != 0) {
            return -3;
        }

        int dataLength = data.length();
        if (dataLength % 8 != 0) {
            return -3;
        }

        // The word count is a quarter of the character count: 16 characters give 4.
        int totalWordCount = dataLength / 4;
        int reg;

        // The register write results in this method are not checked. It returns 0 once every write
        // has been issued.
        setState(1104);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.EXT_VENDOR_FUJITSU_BURST_WRITE);

        reg = 0x0A1A;
        indyWriteMacRegister(reg, 0xE005);

        indyWriteMacRegister(0x0A02, memBank);

        indyWriteMacRegister(0x0A03, address);

        indyWriteMacRegister(0x0A04, totalWordCount);

        char data_chars[] = data.toCharArray();
        int data_values[] = new int[100];
        HexUtil.packHexChars(data_values, data_chars);
        // Each data register 0x0A09 + i gets two consecutive packed values, the first shifted left
        // by 16. With 4 words, registers 0x0A09 and 0x0A0A take the pairs (0,1) and (2,3).
        for (int i = 0; i < totalWordCount / 2; i++) {
            reg = 0x0A09 + i;
            indyWriteMacRegister(reg, (data_values[(i * 2)] << 16) | data_values[(i * 2) + 1]);
        }

        indyWriteMacRegister(0xF000, 0x002F);

        return 0;
    }

    /**
     * A null value skips the hex check and is stored as is. A non-hex value returns -8 and is not
     * stored. Nothing is sent to the reader.
     */
    public int setEncryptionKey(int keyIndex, String value) {
        LogUtil.log(3, true, TAG, "indySetEncryptionKey()"
                + " index=" + keyIndex);

        if (value != null && !RfidUtil.checkHexPassword(value)) {
            return -8;
        }

        channelTable.setEncryptionKey(keyIndex, value);

        return 0;
    }

    public int nxpAuthenticate(int tam, String message, int length) {
        LogUtil.log(3, true, TAG, "indyNxpAuthenticate()"
                + " tam=" + tam
                + " message=" + message
                + " length=" + length);

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        if (message != null && message.length() != 0) {
            int messageLength = message.length();

            if (length > messageLength * 4) {
                return -3;
            }

            int remainder = 0;
            int block_count = 0;

            remainder = messageLength % 8;
            block_count = messageLength / 8;

            if (remainder != 0) {
                block_count++;
            }

            if (block_count > 8) {
                return -3;
            }

            // For TAM1 the challenge is the nonce taken from the message. For any other
            // tam it is the payload extracted by PacketBuilder. A null from either
            // returns -3 before any state change.
            String challenge =
                    (tam == RFID.AuthenticationMethod.Tam.TAM1) ?
                            Nonce.extractNonce(message) :
                            PacketBuilder.extractPayload(message);

            if (challenge == null) {
                return -3;
            }

            setState(20);

            channel.resetCounters();
            command.setDefault();
            command.setRFCommand(RFID.Cmd.V2_AUTHENTICATE);
            // The extracted challenge is stored in the command record. authenticate, which
            // otherwise sends the same registers, does not do this.
            command.setIChallenge(challenge);

            int result;
            int value;
            int reg = 0x0E0D;

            value = length;

            String imsg = message;

            int values[] = new int[100];
            char chars[] = imsg.toCharArray();
            HexUtil.packHexNibbles(values, chars);

            // The caller's length goes to 0x0E0D and the message blocks to 0x0E0F onward, so 3
            // blocks fill 0x0E0F to 0x0E11. Then 0x3B on 0xF000 starts the exchange.
            result = indyWriteMacRegister(reg, value);
            if (result > 0) {

                int i;
                for (i = 0; i < block_count; i++) {
                    reg = 0x0E0F + i;

                    result = indyWriteMacRegister((short) reg, values[i]);
                    if (result <= 0) {
                        break;
                    }
                }

                if (result > 0) {
                    value = 0xF000;
                    result = indyWriteMacRegister(value, 0x003B);
                }
            }

            if (result > 0) {
                result = 0;
            }

            return result;

        } else {
            return -3;
        }
    }

    public int fujitsuChangeWordLock(int address, String lockValue, String password) {
        LogUtil.log(3, true, TAG, "indyFujitsuChangeWordLock");

        if (address < 0 || address % 2 != 0) {
            return -3;
        }

        // lockValue must be exactly one hex digit, so lockEBV is 0 to 15; for example "a" gives
        // 10. A password failing checkPassword also returns -3.
        if (lockValue == null || lockValue.length() != 1) {
            return -3;
        }

        if (!RfidUtil.checkPassword(password)) {
            return -3;
        }

        int lockEBV;
        try {
            lockEBV = Integer.valueOf(lockValue, 16);
        } catch (Exception e) {
            return -3;
        }

        int reg;
        int value;

        setState(1100);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_WORD_LOCK);

        // Memory bank 3, the address, the lock value and the password go to 0x0A02, 0x0A03, 0x0A09
        // and 0x0A0A after 0x0A1A is set to 0xE001. The results are not checked, and 0 is
        // returned.
        int passwordValue = RfidUtil.makePasswordValue(password);
        reg = 0x0A1A;
        indyWriteMacRegister(reg, 0xE001);

        reg = 0x0A02;
        value = 3;
        indyWriteMacRegister(reg, value);

        reg = 0x0A03;
        value = address;
        indyWriteMacRegister(reg, value);

        reg = 0x0A09;
        value = lockEBV;
        indyWriteMacRegister(reg, value);

        reg = 0x0A0A;
        value = passwordValue;
        indyWriteMacRegister(reg, value);

        indyWriteMacRegister(0xF000, 0x002F);

        return 0;
    }

    public int fujitsuAreaWriteLock(int areaCode, String lockValueU, String lockValueL, String apwd) {
        LogUtil.log(3, true, TAG, "indyFujitsuAreaWriteLock");

        if (areaCode < 0 || areaCode > 15) {
            return -3;
        }

        if (lockValueU == null || lockValueU.length() != 4 || lockValueL == null || lockValueL.length() != 4) {
            return -3;
        }

        if (!RfidUtil.checkPassword(apwd)) {
            return -3;
        }

        long lockEBV;
        try {
            // The two 4-digit halves are joined and parsed as one 32-bit value: "1234" and "ABCD"
            // give 0x1234ABCD. The int cast below keeps all 32 bits, so values from 0x80000000
            // upward become negative ints with the same bits.
            lockEBV = Long.parseLong(lockValueU + lockValueL, 16);
        } catch (Exception e) {
            return -3;
        }

        int reg;
        int value;

        setState(1107);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK);

        int passwordValue = RfidUtil.makePasswordValue(apwd);
        reg = 0x0A1A;
        indyWriteMacRegister(reg, 0xE008);

        reg = 0x0A03;
        value = areaCode;
        indyWriteMacRegister(reg, value);

        reg = 0x0A09;
        value = (int) lockEBV;
        indyWriteMacRegister(reg, value);

        reg = 0x0A0A;
        value = passwordValue;
        indyWriteMacRegister(reg, value);

        indyWriteMacRegister(0xF000, 0x002F);

        return 0;
    }

    /**
     * Uses the same size checks and register sequence as nxpAuthenticate (0x0E0D, then the blocks
     * from 0x0E0F, then 0x3B), but without extracting or storing a challenge.
     */
    public int authenticate(String message, int length) {
        LogUtil.log(3, true, TAG, "indyAuthenticate()"
                + " message=" + message
                + " length=" + length);

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        if (message == null || message.length() == 0) {
            return -3;
        }

        int messageLength = message.length();

        if (length > messageLength * 4) {
            return -3;
        }

        int remainder = 0;
        int block_count = 0;

        remainder = messageLength % 8;
        block_count = messageLength / 8;

        if (remainder != 0) {
            block_count++;
        }

        if (block_count > 8) {
            return -3;
        }

        setState(20);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.V2_AUTHENTICATE);

        int result;
        int value;
        int reg;

        int values[] = new int[100];
        char chars[] = message.toCharArray();
        HexUtil.packHexNibbles(values, chars);

        value = length;
        reg = 0x0E0D;

        result = indyWriteMacRegister(reg, value);
        if (result > 0) {
            int i;
            for (i = 0; i < block_count; i++) {
                reg = 0x0E0F + i;

                result = indyWriteMacRegister((short) reg, values[i]);
                if (result <= 0) {
                    break;
                }
            }

            if (result > 0) {
                result = indyWriteMacRegister(0xF000, 0x003B);
            }
        }

        if (result > 0) {
            result = 0;
        }

        return result;
    }

    /**
     * Writes 0x300 when enabling and 0 when disabling to 0x0A1A. Any non-positive write result
     * becomes -1. No connection check is made first.
     */
    public int enableContinuousCarrier(boolean enable) {
        LogUtil.log(3, true, TAG, "indyRfmicronEnableContinuousCarrier");

        if (indyWriteMacRegister(0x0A1A, enable ? 0x300 : 0x0000) <= 0) {
            return -1;
        }

        return 0;
    }

    /**
     * Changes only the BLF nibble and reuses the selection flag stored by an earlier
     * configureInventoryFull or configureInventorySelection call.
     */
    public boolean configureInventoryBlock(int cmd, int blockWriteMode) {
        LogUtil.log(3, true, TAG, "configureInventory()"
                + " cmd=" + cmd
                + " blockWriteMode=" + blockWriteMode);

        int mdEnable = channelTable.getImpinjExtensions();
        mdEnable = (mdEnable & ~0xF) | (blockWriteMode & 0x000F);

        channelTable.setImpinjExtensions(mdEnable);

        int result;
        int selectMask;

        // The flag defaults to whatever channelTable already holds, so the select registers match
        // the last configured selection choice.
        if (channelTable.getSelectionMaskState()) {
            // Select set mask and action
            result = indyWriteMacRegister(0x0900,
                    BitField.packAction(0)
                            | BitField.packSessionTarget(channelTable.getInventorySessionTarget())
                            | BitField.packSessionNumber(channelTable.getSession())
                            | BitField.packSelectionTarget(channelTable.getInventorySelectionTarget() + 1)
                            | BitField.packFlagBits(0)
            );

            selectMask = 0x4001;
            BitField.recordSelectionMask(0x4001);

        } else {
            result = indyWriteMacRegister(0x0900,
                    BitField.packAction(0)
                            | BitField.packSessionTarget(channelTable.getInventorySessionTarget())
                            | BitField.packSessionNumber(channelTable.getSession())
                            | BitField.packSelectionTarget(1)
                            | BitField.packFlagBits(0)
            );

            BitField.recordSelectionAction(1);
            selectMask = 1;
        }

        if (result + indyWriteMacRegister(0x0901, selectMask)
                + indyWriteMacRegister(0x0203, channelTable.getImpinjExtensions()) <= 0) {
            return false;
        }

        if (channelTable.getChannelInfos() == null) {
            ChannelInfo[] channels = readChannelTable();
            channelTable.setChannelInfos(channels);
        }

        return true;
    }

/*
 * Drives an RFID reader module by writing numbered registers with indyWriteMacRegister and
 * starting each operation by writing a command code to register 61440. Results come back through
 * startIndyResponseThread followed by getResultString or readRegister. A typical operation runs in
 * a fixed order: choose a state with setState, reset commManager, reset mem with setDefault and
 * tag it with setRFCommand, write the parameter registers, then write the trigger. mSettings is
 * the shared cached configuration: it is read to build register words and updated by the setting
 * methods. Most methods return 0 on success, -3 for rejected arguments and -7 when not connected.
 */

    /**
     * ret adds up the results of the three writes, and the method reports failure only when that
     * total is zero or below; cmd appears only in the log line.
     */
    public boolean configureInventory(int cmd) {
        LogUtil.log(3, true, TAG, "configureInventory() cmd=" + cmd);

        int ret = 0;
        int nInventorySelectFlags;

        {
            // With the mask state on, the select field is the configured selection target plus
            // one, so target 0 gives select(1), the same value the else branch always uses.
            if (channelTable.getSelectionMaskState()) {
                ret += indyWriteMacRegister(2304,
                        BitField.configBase(0)
                        | BitField.sessionTarget(channelTable.getInventorySessionTarget())
                        | BitField.session(channelTable.getSession())
                        | BitField.select(channelTable.getInventorySelectionTarget()+1)
                        | BitField.enable(0));

                nInventorySelectFlags = 16385;
                BitField.selectMask(16385);
            }
            else {
                ret += indyWriteMacRegister(2304,
                        BitField.configBase(0)
                        | BitField.sessionTarget(channelTable.getInventorySessionTarget())
                        | BitField.session(channelTable.getSession())
                        | BitField.select(1)
                        | BitField.enable(0));

                BitField.inventoryMask(1);
                nInventorySelectFlags = 1;
            }
        }

        // Register 2305 is written after 2304 and takes the flag word chosen above: 16385 with the
        // mask state on, 1 otherwise.
        ret += indyWriteMacRegister(2305,
                nInventorySelectFlags);

        // The control flags include bit 0x20, which setSetting keeps in step with setting 90, so a
        // change there takes effect on the next call here.
        ret += indyWriteMacRegister(515, channelTable.getImpinjExtensions());

        if (ret <= 0) {
            return false;
        }

        // Read channel table also for initial state.
        if (channelTable.getChannelInfos() == null) {
            // The channel table is read only while none is cached, so later calls reuse the first
            // table without another device read.
            ChannelInfo[] chInfos = readChannelTable();
            channelTable.setChannelInfos(chInfos);
        }

        return true;
    }

    /**
     * Packs fileNum and addFiles into one word with QuintPacker, writes it to 3666 and then
     * triggers command 67; this matches openFile, which packs addFiles as 0 and triggers 66.
     */
    public int createFileList(int fileNum, int addFiles) {

        int ret;

        LogUtil.log(3, true, TAG,
                "indyFileList() fileNum=" + fileNum
                        + " addFiles=" + addFiles);

        if (!isConnected()) {
            ret = RfidResult.READER_OR_SERIAL_STATUS_ERROR;
            return ret;

        }

        int n = ParamCodec.QuintPacker.packQuint(
                fileNum,
                0,
                0,
                0,
                addFiles);

        // A negative packed value means QuintPacker rejected the arguments, and nothing is sent to
        // the device.
        if (n < 0) {
            return -3;
        }

        // The order of state, commManager reset and mem preparation matches the other triggered
        // commands and comes before any register write.
        setState(28);

        channel.resetCounters();

        command.setDefault();
        command.setRFCommand(RFID.Cmd.V2_FILELIST);
        ret = indyWriteMacRegister(3666, n);
        if (ret > 0) {
            // The trigger is written only after the parameter write succeeded; a failed write
            // returns its own non-positive result.
            ret  = indyWriteMacRegister(61440, 67);

        }
        return (ret > 0) ? 0 : ret;
    }

    public boolean isEnabled() {
        return connected;
    }

    /**
     * Returns -3 for a type other than 0, 1 or 2; otherwise it composes a command word, runs
     * trigger 4, waits for the response and reads the value from the register tied to the type
     * (2899, 2900 or 2901).
     */
    public int getRfAdcValue(int type, int readingTimes) {

        LogUtil.log(3, true, TAG,
                "indyGetRfRelevantAdcValue() adcType=" + type
                        + " readingTimes=" + readingTimes);

        int typeFlag = 0x00000000;
        int addr = 0x00000000;

        switch (type) {
            case 0:
                typeFlag = 524288;
                addr = 2899;
                break;
            case 1:
                typeFlag = 1048576;
                addr = 2900;
                break;
            case 2:
                typeFlag = 2097152;
                addr = 2901;
                break;
            default:
                LogUtil.log(0, true, TAG,
                        "Not supported adc type(" + type + ")!");
                return -3;
        }

        // Shift binds tighter than the or, so for type 1 with readingTimes 3 this gives 1048576 |
        // 6 = 1048582; readingTimes is not masked here, unlike the antenna methods, which mask it
        // to seven bits.
        int val = typeFlag
                | readingTimes << 1;

        // The command word goes to 257 and then 11 goes to 256; both are in place before the
        // trigger below.
        indyWriteMacRegister(257, val);

        indyWriteMacRegister(256, 11);

        setState(18);

        command.setDefault();

        channel.resetCounters();

        indyWriteMacRegister(61440, 4);

        // Waiting for the response before readRegister means the register is read after the
        // measurement has finished.
        startIndyResponseThread(0L);

        // The type argument 0 is the same value writeRegister treats as a MAC register; the long
        // result is narrowed to int.
        return (int)readRegister(0, addr);
    }

    /**
     * Follows the same sequence as getRfAdcValue but accepts four value types, and the result
     * registers are not in type order: type 1 reads 2826 while type 2 reads 2824.
     */
    public int getRfMeasurementValue(int valuesType, int readingTimes) {

        LogUtil.log(3, true, TAG,
                "indyGetRfRelevantMeasurementValue() valueType=" + valuesType
                        + " readingTimes=" + readingTimes);

        int typeFlag = 0x00000000;
        int addr = 0x00000000;

        switch (valuesType) {
            case 0:
                typeFlag = 524288;
                addr = 2822;
                break;
            case 1:
                typeFlag = 1048576;
                addr = 2826;
                break;
            case 2:
                typeFlag = 2097152;
                addr = 2824;
                break;
            case 3:
                typeFlag = 4194304;
                addr = 2902;
                break;
            default:
                LogUtil.log(0, true, TAG,
                        "Not supported adc type(" + valuesType + ")!");
                return -3;
        }

        int val = typeFlag
                | readingTimes << 1;

        indyWriteMacRegister(257, val);

        indyWriteMacRegister(256, 11);

        setState(18);

        command.setDefault();

        channel.resetCounters();

        indyWriteMacRegister(61440, 4);

        startIndyResponseThread(0L);

        return (int)readRegister(0, addr);
    }

    /**
     * Measures each antenna port in turn and returns one value per port, or null when the type,
     * reading count or port count is rejected.
     */
    public int[] getAntennaAdcValues(int adcType, int times, int numberOfAntennaPorts) {

        LogUtil.log(3, true, TAG,
                "indyGetAntennaRelevantAdcValues() adcType=" + adcType
                        + " readingTimes=" + times
                        + " numberOfAntennaPorts=" + numberOfAntennaPorts
        );

        //Determine the flag for reading value according to the type of ADC.
        //Determine the address of register to read value
        int typeFlag = 0;
        int addr = 0;
        switch (adcType) {
            case 0:
                typeFlag = 65536;
                addr = 2896;
                break;
            case 1:
                typeFlag = 131072;
                addr = 2897;
                break;
            case 2:
                typeFlag = 262144;
                addr = 2898;
                break;
            default:
                LogUtil.log(0, true, TAG,
                        "Not supported adc type(" + adcType + ")!");
                return null;
        }

        //Check if times value are valid
        if (times <= 0) {
            LogUtil.log(0, true, TAG, "Invalid readingTimes(" + times + ")!");
            return null;
        }

        // Masking keeps the low seven bits after the positive check, so 200 becomes 72 and 128
        // becomes 0.
        times = times & 0x7f;

        //Check if antenna ports value are valid
        if (numberOfAntennaPorts <= 0 || numberOfAntennaPorts > 8) {
            LogUtil.log(0, true, TAG,
                    "Invalid number of antenna ports(" + numberOfAntennaPorts + ")!");
            return null;
        }

        int[] resultArray = new int[numberOfAntennaPorts];
        for (int i = 0; i < numberOfAntennaPorts; i++) {

            // Register 275 takes the port index, so resultArray[i] holds the value for port i.
            indyWriteMacRegister(275, i);

            // The configured output power is scaled by ten before it is written, so a setting of
            // 30 writes 300.
            indyWriteMacRegister(
                    276,
                    channelTable.getRfPowerMeasurementOutputPower() * 10);

            setState(18);

            command.setDefault();

            channel.resetCounters();

            // Every port runs three triggered commands in a fixed order: 23, then the measurement
            // trigger 4, then 24, each with its own state, commManager reset, mem reset and
            // response wait.
            indyWriteMacRegister(61440, 23);

            startIndyResponseThread(0L);

            // The word is built the same way as in getRfAdcValue, but with the seven-bit count:
            // typeFlag 65536 and times 5 give 65546.
            int val = typeFlag | times << 1;

            indyWriteMacRegister(257, val);

            indyWriteMacRegister(256, 11);

            setState(18);

            command.setDefault();

            channel.resetCounters();

            indyWriteMacRegister(61440, 4);

            startIndyResponseThread(0L);

            setState(18);

            command.setDefault();

            channel.resetCounters();

            indyWriteMacRegister(61440, 24);

            startIndyResponseThread(0L);

            int output = (int)readRegister(0, addr); //result
            // A negative read result is stored as 0, so a port that fails to read looks the same
            // as a zero reading.
            resultArray[i] = Math.max(output, 0);
        }
        return resultArray;
    }

    /**
     * Same per-port sequence as getAntennaAdcValues; only the type flags match it, while the
     * result registers are 2816, 2820 and 1795, the last being the register getRegSetting reads
     * for setting 56.
     */
    public int[] getAntennaMeasurementValues(int valuesType, int readingTimes, int numberOfAntennaPorts) {

        LogUtil.log(3, true, TAG,
                "indyGetAntennaRelevantMeasurementValues() valueType=" + valuesType
                        + " readingTimes=" + readingTimes
                        + " numberOfAntennaPorts=" + numberOfAntennaPorts);

        //Determine the flag for reading value according to the type of ADC.
        //Determine the address of register to read value
        int typeFlag = 0;
        int addr = 0;
        switch (valuesType) {
            case 0:
                typeFlag = 65536;
                addr = 2816;
                break;
            case 1:
                typeFlag = 131072;
                addr = 2820;
                break;
            case 2:
                typeFlag = 262144;
                addr = 1795;
                break;
            default:
                LogUtil.log(0, true, TAG,
                        "Not supported adc type(" + valuesType + ")!");
                return null;
        }

        //Check if times value are valid
        if (readingTimes <= 0) {
            LogUtil.log(0, true, TAG, "Invalid readingTimes(" + readingTimes + ")!");
            return null;
        }

        // Same seven-bit masking as the ADC variant, applied after the positive check, so 256
        // becomes 0.
        readingTimes = readingTimes & 0x7f;

        //Check if antenna ports value are valid
        if (numberOfAntennaPorts <= 0 || numberOfAntennaPorts > 8) {
            LogUtil.log(0, true, TAG,
                    "Invalid number of antenna ports(" + numberOfAntennaPorts + ")!");
            return null;
        }

        int[] resultArray = new int[numberOfAntennaPorts];
        for (int i = 0; i < numberOfAntennaPorts; i++) {

            indyWriteMacRegister(275, i);

            indyWriteMacRegister(
                    276,
                    channelTable.getRfPowerMeasurementOutputPower() * 10);

            setState(18);

            command.setDefault();

            channel.resetCounters();

            indyWriteMacRegister(61440, 23);

            startIndyResponseThread(0L);

            int val = typeFlag | readingTimes << 1;

            indyWriteMacRegister(257, val);

            indyWriteMacRegister(256, 11);

            setState(18);

            command.setDefault();

            channel.resetCounters();

            indyWriteMacRegister(61440, 4);

            startIndyResponseThread(0L);

            setState(18);

            command.setDefault();

            channel.resetCounters();

            indyWriteMacRegister(61440, 24);

            startIndyResponseThread(0L);

            int output = (int)readRegister(0, addr);
            resultArray[i] = Math.max(output, 0);
        }
        return resultArray;
    }

    /**
     * Returns 0 without writing anything when DeviceInfo reports the hardware model as supported;
     * otherwise it writes the crypto flags to 3584 and then runs configureImmediateChallenge and
     * configureAuthentication with the same cmd.
     */
    public int configureChallenge(int cmd) {

        LogUtil.log(3, true, TAG,
                "configureChallenge() cmd=" + cmd);

        if (DeviceInfo.isHwModelSupported()){
            return 0;
        }

        int ret;

        int nCryptoSuiteIndex = channelTable.getCryptoSuiteIndex();
        boolean bAuthentication = channelTable.getPriorAuthenticationState();
        boolean bChallenge = channelTable.getPriorChallengeState();

        LogUtil.log(3, true, TAG,
                "csi=" + nCryptoSuiteIndex
                        + " enableAuthentication=" + bAuthentication
                        + " enableChallenge=" + bChallenge);

        // The flags combine the crypto suite index with the two enable states; a negative result
        // makes the method return -101 before any write.
        int n = ParamCodec.CryptoFlags.buildFlags(nCryptoSuiteIndex, bAuthentication, bChallenge);

        if (n < 0) {
            return RfidResult.NOT_SUPPORTED;
        }

        ret = indyWriteMacRegister(3584, n);
        if (ret > 0) {
            // configureAuthentication runs only when configureImmediateChallenge returns exactly 0, so a
            // non-zero challenge result is returned as is.
            ret = configureImmediateChallenge(cmd);
            if (ret == 0) {
                ret = configureAuthentication(cmd);
            }
        }

        // A positive write count becomes 0, so 0 from both configure steps also yields 0, while
        // negative codes pass through.
        return (ret > 0) ? 0 : ret;
    }

    /**
     * Stores the new value in mSettings and then pushes it to the device; IDs outside the switch
     * return 0 and write nothing, although mem has already been tagged with the ID.
     */
    public int setOemSetting(int settingId, String value) {

        LogUtil.log(3, true, TAG, "indySetOemSetting");

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        command.setDefault();
        command.setRFCommand(settingId);

        // The same converted number is used by every case, with 0 given to HexUtil as the default.
        int nValue = HexUtil.parseIntOrDefault(value, 0);
        int ret;

        switch (settingId) {
            case 70:
                channelTable.setLinkProfile(nValue);
                LogUtil.log(3, true, TAG, "mSettings.setLinkProfile = " + nValue);
                ret = setLinkProfile();
                break;
            case 71:
                channelTable.setGlobalBand(nValue);
                LogUtil.log(3, true, TAG, "mSettings.nGlobalBand = " + nValue);
                ret = writeOemChannelEntry();
                break;
            case 72:
                channelTable.setBaudrate(nValue);
                LogUtil.log(3, true, TAG, "mSettings.setBaudrate = " + nValue);
                ret = setBaudrate();
                break;
            case 74:
                // DRM mode can only be changed when the DRM capability equals 1; otherwise -101 is
                // returned and mSettings is left as it was.
                if (channelTable.getLinkProfile() != 1) {
                    return RfidResult.NOT_SUPPORTED;
                }
                // Any non-zero value enables DRM mode and 0 disables it.
                channelTable.setIgnoreDuplicates(nValue != 0);
                LogUtil.log(1, true, TAG, "mSettings.setDrmModeEnabled = " + nValue);
                ret = setDrmMode();
                break;
            case 75:
                // Settings 75 and 76 are not cached; the value goes straight to sendCommand with
                // command 135 or 136.
                ret = sendCommand((short) 135, nValue);
                break;
            case 76:
                ret = sendCommand((short) 136, nValue);
                break;
            default:
                ret = 0;
                break;
        }

        // A changed link profile or baudrate is followed by setting 41 (reset and reload).
        if (ret == 0 && (settingId == 70 || settingId == 72)) {
            if (settingId == 72) {
                // Only a baudrate change stores the serial port override, and it is stored before
                // the reset below runs; the result of getRegSetting(41) is not used.
                ConfigUtil.setRfidSerialPortBaudrateOverride(nValue);
            }
            getRegSetting(41, 0);
        }

        return ret;
    }

    /**
     * Validates its inputs, combines the two four-character words into one 32-bit value and writes
     * the lock parameters; it returns 0 whatever the register writes return.
     */
    public int fujitsuChangeBlockLock(int blockPtr, String highWord, String lowWord, String option) {

        LogUtil.log(3, true, TAG, "indyFujitsuChangeBlockLock");

        if (blockPtr < 0 || blockPtr > 15
                || highWord == null || highWord.length() != 4
                || lowWord == null || lowWord.length() != 4) {
            return -3;
        }

        if (!RfidUtil.checkPassword(option)) {
            return -3;
        }

        long payload;
        try {
            // The two words are joined and parsed in base 16, so "1234" and "ABCD" give
            // 0x1234ABCD; characters that are not hex make the method return -3.
            payload = Long.parseLong(highWord + lowWord, 16);
        } catch (Exception e) {
            return -3;
        }

        setState(1101);

        channel.resetCounters();

        command.setDefault();
        command.setRFCommand(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_BLOCK_LOCK);

        int n = RfidUtil.makePasswordValue(option);

        // Block pointer, payload and option are all written before trigger 47, the last write. The
        // cast to int keeps the low 32 bits, so "FFFF0000" is written as -65536.
        indyWriteMacRegister(2586, 57346);
        indyWriteMacRegister(2563, blockPtr);
        indyWriteMacRegister(2569, (int) payload);
        indyWriteMacRegister(2570, n);
        indyWriteMacRegister(61440, 47);

        return 0;
    }

    /**
     * Issues a register read or a reset for the setting, waits for the response and returns the
     * response string parsed as an int; -7 covers both a missing connection and an ID or index
     * that was not handled.
     */
    public int getRegSetting(int settingId, int index) {

        LogUtil.log(3, true, TAG, "indyGetRegSetting");

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        int ret = 0;

        // State 0 is set before mem is prepared and state 9 after, so the switch below runs in
        // state 9.
        setState(0);

        command.setDefault();
        command.setRFCommand(settingId);

        setState(9);

        switch (settingId) {
            case 41:
                // Setting 41 resets the device; once it answers with 0, the code further down
                // waits one second and reloads the settings.
                ret = softReset();
                break;
            case 42:
                // Setting 42 and settings 35 to 37 first write 1 to 2306; settings 35, 36 and 37
                // all read register 2307, and only the RF command tag set on mem above tells them
                // apart.
                indyWriteMacRegister(2306, 1);
                ret = readMacRegister(2309);
                break;
            case 34:
                ret = readMacRegister(0);
                break;
            case 35:
            case 36:
            case 37:
                indyWriteMacRegister(2306, 1);
                ret = readMacRegister(2307);
                break;
            case 55:
                // Settings 55 to 60 select an entry 0 to 15 through 1793 and read the register
                // equal to the setting ID plus 1739, so 58 reads 1797; an index out of range
                // leaves ret at 0 and gives -7.
                if (index >= 0 && index < 16) {
                    indyWriteMacRegister(1793, index);
                    ret = readMacRegister(1794);
                }
                break;
            case 56:
                if (index >= 0 && index < 16) {
                    indyWriteMacRegister(1793, index);
                    ret = readMacRegister(1795);
                }
                break;
            case 57:
                if (index >= 0 && index < 16) {
                    indyWriteMacRegister(1793, index);
                    ret = readMacRegister(1796);
                }
                break;
            case 58:
                if (index >= 0 && index < 16) {
                    indyWriteMacRegister(1793, index);
                    ret = readMacRegister(1797);
                }
                break;
            case 59:
                if (index >= 0 && index < 16) {
                    indyWriteMacRegister(1793, index);
                    ret = readMacRegister(1798);
                }
                break;
            case 60:
                if (index >= 0 && index < 16) {
                    indyWriteMacRegister(1793, index);
                    ret = readMacRegister(1799);
                }
                break;
            default:
                break;
        }

        // ret only decides whether to wait for a response; the value returned comes from the
        // response string, not from ret.
        if (ret <= 0) {
            setState(0);
            return -7;
        }

        startIndyResponseThread(0L);

        LogUtil.log(3, true, TAG, "end indyGetRegSetting");

        // No response string gives -1, which is kept apart from the -7 used for failures before
        // the wait.
        if (getResultString() == null) {
            return -1;
        }

        int result = HexUtil.parseInt(getResultString());

        if (settingId == 41 && result == 0) {
            SysUtil.delay(1000L);
            loadSettingsFromDevice();
        }

        return result;
    }

    /**
     * Most IDs only update mSettings and return 0 without talking to the device; setting 95 is the
     * only one that writes a register.
     */
    public int setSetting(int settingId, String value) {

        LogUtil.log(3, true, TAG, "indySetSetting");

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        command.setDefault();
        command.setRFCommand(settingId);

        int ret = 0;
        // The converted value is computed for every ID, though 80, 81 and 88 use the raw string
        // instead.
        int nValue = HexUtil.parseIntOrDefault(value, 0);

        switch (settingId) {
            case 80:
                // Settings 80 and 81 accept only eight-character values; any other length leaves
                // the switch and returns 4, and nothing is stored.
                if (value.length() == 8) {
                    channelTable.setAccessPassword(value);
                    return ret;
                }
                break;
            case 81:
                if (value.length() == 8) {
                    channelTable.setKillPassword(value);
                    return ret;
                }
                break;
            case 82:
                channelTable.setInventoryRssiReportState(nValue);
                return ret;
            case 83:
                channelTable.setInventorySelectionTarget(nValue);
                return ret;
            case 84:
                channelTable.setInventorySessionTarget(nValue);
                return ret;
            case 85:
                channelTable.setSession(nValue);
                return ret;
            case 86:
                channelTable.setAccessTimeout(nValue);
                return ret;
            case 87:
                channelTable.setAccessRetryInterval(nValue);
                return ret;
            case 88:
                // Only "1" and "0" change option 88; any other string leaves it as it was and
                // still returns 0.
                if (value.equals("1")) {
                    channelTable.setSelectionMaskState(true);
                } else if (value.equals("0")) {
                    channelTable.setSelectionMaskState(false);
                }
                return ret;
            case 89:
                channelTable.setInventoryPhaseReportState(nValue);
                return ret;
            case 90: {
                channelTable.setInventoryFastIdReportState(nValue);
                // Bit 0x20 of the control flags follows this setting.
                int flags = channelTable.getImpinjExtensions();
                // With flags 0x01, a non-zero value gives 0x21 and 0 gives back 0x01;
                // configureInventory writes the updated flags on its next run.
                channelTable.setImpinjExtensions(nValue != 0 ? flags | 0x20 : flags & ~0x20);
                return ret;
            }
            case 91:
                channelTable.setInventoryChannelReportState(nValue);
                return ret;
            case 92:
                channelTable.setInventoryPcReportState(nValue);
                return ret;
            case 93:
                channelTable.setInventoryAntennaPortReportState(nValue);
                return ret;
            case 94:
                if (nValue == 0) {
                    pendingKeys.clear();
                }
                channelTable.setInventoryEpcFilterState(nValue);
                return ret;
            case 95:
                channelTable.setInventoryMode(nValue);
                setState(10);
                // State 10 is set around the write to 1792 and set back to 0 afterwards; a
                // non-zero value writes 65535, zero writes 1, and a failed write returns -7.
                ret = (indyWriteMacRegister(1792, nValue != 0 ? 65535 : 1) > 0) ? 0 : -7;
                setState(0);
                return ret;
            default:
                return ret;
        }

        // Reached only by settings 80 and 81 when the value is not eight characters long.
        return RfidResult.INVALID_PASSWORD;
    }

    /**
     * Sends an authentication message as hex text: the bit count goes to 3597 and the packed words
     * go to consecutive registers starting at 3599.
     */
    public int setPriorAuthentication(String message, int bitCount) {
        LogUtil.log(3, true, TAG,
                "indySetPriorAuthentication() message=" + message
                        + " length=" + bitCount);

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        if (message == null || message.length() == 0) {
            return -3;
        }

        int messageLength = message.length();
        // Each hex character carries four bits, so a 20-character message allows a bitCount of at
        // most 80.
        if (bitCount > messageLength * 4) {
            return -3;
        }

        // Eight hex characters fill one word, rounded up: 20 characters give 2 full words plus 4
        // characters, so 3 words, written to 3599, 3600 and 3601.
        int remaining = messageLength % 8;
        int wordCount = messageLength / 8;
        if (remaining != 0) {
            wordCount++;
        }

        // Eight words is the cap, so a message may be at most 64 characters long.
        if (wordCount > 8) {
            // maximum 8W
            return -3;
        }

        setState(10);

        int[] dataWords = new int[100];
        HexUtil.packHexNibbles(dataWords, message.toCharArray());

        int ret = indyWriteMacRegister(3597, bitCount);
        // The loop stops at the first failed write, and that write's result is returned; state 0
        // is still set back after the loop.
        for (int i = 0; i < wordCount; i++) {
            ret = indyWriteMacRegister((short) (i + 3599), dataWords[i]);
            if (ret <= 0) {
                break;
            }
        }

        setState(0);

        return (ret > 0) ? 0 : ret;
    }

    /**
     * The logged labels name the arguments wordPtr and bitCount; wordPtr must pass the 12-bit check
     * and bitCount the count check before any write.
     */
    public int readBuffer(int wordPtr, int bitCount) {

        LogUtil.log(3, true, TAG,
                "indyReadBuffer() wordPtr=" + wordPtr
                        + " bitCount=" + bitCount);

        int ret;

        if (!isConnected()) {
            ret = RfidResult.READER_OR_SERIAL_STATUS_ERROR;
            return ret;
        }

        if (!ParamCodec.WordLimits.isValid12Bit(wordPtr)) {
            return -3;
        }

        if (!ParamCodec.WordLimits.isValidCount(bitCount)) {
            return -3;
        }

        // Each write depends on the one before it, so trigger 71 is sent only when both parameter
        // registers were written.
        ret = indyWriteMacRegister(3618, wordPtr);
        if (ret > 0) {
            ret = indyWriteMacRegister(3617, bitCount);
            if (ret > 0) {
                ret  = indyWriteMacRegister(61440, 71);
            }
        }

        return (ret > 0) ? 0 : ret;
    }

    /**
     * Same length rules as setPriorAuthentication (at most 64 hex characters and bitCount up to
     * four times the length), but there is no connection check; it runs in state 22 with RF
     * command 20.
     */
    public int secureComm(String payload, int bitCount) {
        LogUtil.log(3, true, TAG,
                "indySecureComm() message=" + payload
                        + " length=" + bitCount);

        if (payload == null || payload.length() == 0) {
            return -3;
        }

        int payloadLength = payload.length();
        if (bitCount > payloadLength * 4) {
            return -3;
        }

        int remaining = payloadLength % 8;
        int wordCount = payloadLength / 8;
        if (remaining != 0) {
            wordCount++;
        }

        if (wordCount > 8) {
            // maximum 8W
            return -3;
        }

        int ret;

        setState(22);

        channel.resetCounters();

        command.setDefault();
        command.setRFCommand(RFID.Cmd.V2_SECURECOMM);

        int[] dataWords = new int[100];
        char[] hexChars = payload.toCharArray();
        HexUtil.packHexNibbles(dataWords, hexChars);

        // The bit count is written to 3607 and the packed words from 3609 onward before trigger 61.
        ret = indyWriteMacRegister(3607, bitCount);
        for (int i = 0; ret > 0 && i < wordCount; i++) {
            ret = indyWriteMacRegister((short) (3609 + i), dataWords[i]);
        }
        if (ret > 0) {
            ret = indyWriteMacRegister(61440, 61);
        }

        return (ret > 0) ? 0 : ret;
    }

    /**
     * Waits 20 ms, sends the raw packet in state 14 and waits for the response with 400 passed to
     * the response thread; failed sends and missing results both give -1.
     */
    public int writeBytes(byte[] data) {

        SysUtil.delay(20L);

        setState(14);

        int ret = writePacket(data);
        if (ret <= 0) {
            return -1;
        }

        startIndyResponseThread(400L);

        String strResult = getResultString();
        if (strResult == null) {
            return -1;
        }

        return HexUtil.parseInt(strResult);
    }

    /**
     * Same as writeBytes but in state 15, with no leading delay and 0 passed to the response
     * thread.
     */
    public int transmitBytes(byte[] data) {

        setState(15);

        int ret = writePacket(data);
        if (ret <= 0) {
            return -1;
        }

        startIndyResponseThread(0L);

        String strResult = getResultString();
        if (strResult == null) {
            return -1;
        }

        return HexUtil.parseInt(strResult);
    }

    /**
     * Same pattern again in state 13; the parsed response string is the return value.
     */
    public int sendBytes(byte[] data) {

        setState(13);

        int ret = writePacket(data);
        if (ret <= 0) {
            return -1;
        }

        startIndyResponseThread(0L);

        String strResult = getResultString();
        if (strResult == null) {
            return -1;
        }

        return HexUtil.parseInt(strResult);
    }

    /**
     * Packs only fileNum, with every other field 0, writes it to 3666 and triggers command 66 in
     * state 27 with RF command 17.
     */
    public int openFile(int fileNum) {

        LogUtil.log(3, true, TAG, "indyFileOpen() fileNum=" + fileNum);

        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        int ret = 0;

        int n = ParamCodec.QuintPacker.packQuint(
                fileNum,
                0,
                0,
                0,
                0);

        if (n < 0) {
            return -3;
        }

        setState(27);

        channel.resetCounters();

        command.setDefault();
        command.setRFCommand(RFID.Cmd.V2_FILEOPEN);
        ret = indyWriteMacRegister(3666, n);
        if (ret > 0) {
            ret = indyWriteMacRegister(61440, 66);

        }
        return (ret > 0) ? 0 : ret;
    }

    /**
     * Type 0 writes a MAC register in state 10 and type 1 an OEM register in state 12; the raw
     * write result is returned, not turned into 0, and the state is set back to 0 afterwards.
     */
    public int writeRegister(int regType, int address, int value) {

        LogUtil.log(3, true, TAG,
                "indyWriteRegister()"
                        + " type=" + regType
                        + " address=" + Integer.toHexString(address)
                        + " value=" + value);

        if (regType != 0 && regType != 1) {
            return -3;
        }

        int ret;

        setState(0);

        command.setDefault();
        command.setRFCommand(RFID.Cmd.WRITE_REGISTER);

        if (regType == 0) {//mac register
            setState(10);
            ret = indyWriteMacRegister(address,value);
        }
        else {//oem register
            setState(12);
            ret = indyWriteOemRegister(address,value);
        }
        setState(0);
        return ret;
    }

    public int getStatus() {
        synchronized (lock) {
            return mode;
        }
    }

    /**
     * Groups protocol IDs into categories: 1, 11, 13, 15, 17, 19 and 29 give 1, 3 gives 4, 8 gives
     * 2, 9 gives 3, and anything else gives 0.
     */
    public int toCategory(int protocolId) {
        int category;
        switch (protocolId) {
            case 1:
            case 11:
            case 13:
            case 15:
            case 17:
            case 19:
            case 29:
                category = 1;
                break;

            case 3:
                category = 4;
                break;

            case 8:
                category = 2;
                break;
            case 9:
                category = 3;
                break;
            default:
                category = 0;
                break;
        }
        return category;
    }

    /**
     * Maps opcodes to protocol IDs: 1 to 4 and 7 keep their value, 15 to 29 add four, 110 to 118
     * subtract ten, 19, 140 and 141 all give 23, and unlisted opcodes such as 13 give 0; for
     * example opcode 71 gives 13, which toCategory puts in category 1.
     */
    public int toProtocolId(int nOpCode) {
        int protocolId = 0;

        switch (nOpCode) {
            case 1:
                protocolId = 1;
                break;
            case 2:
                protocolId = 2;
                break;
            case 3:
                protocolId = 3;
                break;
            case 4:
                protocolId = 4;
                break;
            case 5:
                protocolId = 12;
                break;
            case 6:
                protocolId = 11;
                break;
            case 7:
                protocolId = 7;
                break;
            case 8:
                protocolId = 10;
                break;
            case 9:
                protocolId = 8;
                break;
            case 10:
                protocolId = 9;
                break;
            case 11:
                protocolId = 5;
                break;
            case 12:
                protocolId = 6;
                break;
            case 71:
                protocolId = 13;
                break;
            case 15:
                protocolId = 19;
                break;
            case 16:
                protocolId = 20;
                break;
            case 17:
                protocolId = 21;
                break;
            case 18:
                protocolId = 22;
                break;
            case 19:
            case 140:
            case 141:
                protocolId = 23;
                break;
            case 20:
                protocolId = 24;
                break;
            case 21:
                protocolId = 25;
                break;
            case 22:
                protocolId = 26;
                break;
            case 23:
                protocolId = 27;
                break;
            case 24:
                protocolId = 28;
                break;
            case 25:
                protocolId = 29;
                break;
            case 26:
                protocolId = 30;
                break;
            case 27:
                protocolId = 31;
                break;
            case 28:
                protocolId = 32;
                break;
            case 29:
                protocolId = 33;
                break;
            case 110:
                protocolId = 100;
                break;
            case 111:
                protocolId = 101;
                break;
            case 112:
                protocolId = 102;
                break;
            case 113:
                protocolId = 103;
                break;
            case 114:
                protocolId = 104;
                break;
            case 115:
                protocolId = 105;
                break;
            case 116:
                protocolId = 106;
                break;
            case 117:
                protocolId = 107;
                break;
            case 118:
                protocolId = 108;
                break;
            case 130:
                protocolId = 120;
                break;
            default:
                break;
        }

        return protocolId;
    }

/**
 * <h1>Class to implement RO900MI protocol.</h1>
 */

    public int clearEpcMatch() {
        int result;
        LogUtil.log(3, true, TAG, "indyClearEpcMatch()");
        setState(10);
        result = indyWriteMacRegister(2321, 0);
        if (result > 0) {
            for (int i = 0; i < 16; i++) {
                result = indyWriteMacRegister(2322 + i, 0);
                if (result <= 0) {
                    break;
                }
            }
        }
        setState(0);
        if (result > 0) {
            EpcMatch epcMatch = new EpcMatch();
            channelTable.setEpcMatch(epcMatch);
        }
        if (result <= 0) {
            return -1;
        }
        return 0;
    }

    public int fujitsuReadBlockLock(int block) {
        LogUtil.log(3, true, TAG, "indyFujitsuReadBlockLock");
        if ((block < 0) || (block > 15)) {
            return -3;
        }
        setState(1102);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.EXT_VENDOR_FUJITSU_READ_BLOCK_LOCK);
        indyWriteMacRegister(2586, 0xE003);
        indyWriteMacRegister(2563, block);
        indyWriteMacRegister(0xf000, 47);
        return 0;
    }

    public long readRegister(int type, int address) {
        LogUtil.log(3, true, TAG, "indyReadRegister() type=" + type + " address=" + Integer.toHexString(address));

        if (type != 0 && type != 1) {
            return -3; // Invalid type, Supported value is 0 or 1 only.
        }
        long readValue = 0L;
        setState(0);
        command.setDefault();
        command.setRFCommand(RFID.Cmd.READ_REGISTER);

        int result = -1;
        if (type == 0) {
            setState(9);
            result = readMacRegister(address);
        } else {
            setState(11);
            result = readOemRegister(address);
        }
        if (result <= 0) {
            return -1; // -1 fails
        }

        startIndyResponseThread(0L);
        if (getResultString() == null) {
            return -1;
        }

        readValue = HexUtil.parseLong(getResultString());
        LogUtil.log(3, true, TAG, "indyReadRegister() readValue=" + readValue);

        return readValue;
    }

    public int getEmmicroSensorData() {
        LogUtil.log(3, true, TAG, "indyEmmicroGetSensorData");
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }
        setState(1300);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.EXT_VENDOR_EMMICRO_GET_SENSOR_DATA);
        int result = indyWriteMacRegister(61440, 51);
        if (result <= 0) {
            return result;
        }
        return 0;
    }

    public int[] getAntennaInstalledStates(int numberOfAntennaPorts) {
        boolean isDetected;
        LogUtil.log(3, true, TAG, "indyGetAntennaInstalledStates() numberOfAntennaPorts=" + numberOfAntennaPorts);

        int[] adcValues = getAntennaAdcValues(1, 10, numberOfAntennaPorts);
        int[] states = new int[numberOfAntennaPorts];
        int i = 0;
        while (i < numberOfAntennaPorts) {
            if (DeviceUtil.antennaDetectionNotSupported()) {
                states[i] = 1;
            } else {
                // a low ADC value means an antenna is attached
                isDetected = adcValues[i] < 300;
                states[i] = isDetected ? 1 : 0;
            }
            i += 1;
        }
        return states;
    }

    public int getAdjustCarrierTime() {
        LogUtil.log(3, true, TAG, "indyGetAdjustCarrierTime()");
        setState(9);
        int result = readMacRegister(770 + 8);
        int adjustCw;
        if (result == 0) {
            LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_ADJCW.");
            adjustCw = -1;
        } else {
            startIndyResponseThread(0L);
            adjustCw = getResultString() != null ? Integer.parseInt(getResultString()) : -32;
            if (adjustCw == -32) {
                LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_ADJCW.");
            }
        }
        return adjustCw;
    }

    public String getEncryptionKey(int keyId) {
        LogUtil.log(3, true, TAG, "indyGetEncryptionKey() index=" + keyId);
        return channelTable.getEncryptionKey(keyId);
    }

    public int getCryptoSuite() {
        LogUtil.log(3, true, TAG, "indyGetCryptoSuite()");
        return channelTable.getCryptoSuiteIndex();
    }

    public int getOemSetting(int bank) {
        LogUtil.log(3, true, TAG, "indyGetOemSetting");
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }
        setState(11);
        command.setDefault();
        command.setRFCommand(bank);
        int address = 0;
        switch (bank) {
            case 70:
                address = 12 + 128;
                break;
            case 71:
                address = 44 + 128;
                break;
            case 72:
                address = 36 + 128;
                break;
            case 73:
                address = 29 + 128;
                break;
            case 74:
                address = 31 + 128;
                break;
            case 75:
                address = 7 + 128;
                break;
            case 76:
                address = 8 + 128;
                break;
            default:
                setState(0);
                return -1;
        }
        if (readOemRegister(address) <= 0) {
            setState(0);
            return -1;
        }

        startIndyResponseThread(0L);
        LogUtil.log(3, true, TAG, "end indyGetOemSetting");
        if (getResultString() == null) {
            setState(0);
            return -1;
        }
        if (bank == 74) {
            LogUtil.log(3, true, TAG, "DRM mode: " + channelTable.getIgnoreDuplicates() + "(0x" + String.format(Locale.US, "%08x", HexUtil.parseInt(getResultString())) + ")");
            return channelTable.getIgnoreDuplicates() ? 1 : 0;
        }
        return HexUtil.parseInt(getResultString());
    }

    public SelectionCriterias getRegSelSetting(int bank) {
        LogUtil.log(3, true, TAG, "indyGetRegSelSetting");
        if (!isConnected()) {
            return null;
        }
        SelectionCriterias Tri_Flag_Reg2;
        command.setDefault();
        command.setRFCommand(bank);
        if (bank != 38) {
            Tri_Flag_Reg2 = null;
        } else {
            Tri_Flag_Reg2 = readSelectionCriterias();
        }
        LogUtil.log(3, true, TAG, "end indyGetRegSelSetting");
        return Tri_Flag_Reg2;
    }

    public EpcMatch getEpcMatch() {
        LogUtil.log(3, true, TAG, "indyGetEpcMatch()");
        setState(9);
        int result = readMacRegister(2321);
        if (result == 0) {
            LogUtil.log(0, true, TAG, "Failed to read HST_INV_EPC_MATCH_CFG.");
            return null;
        }
        startIndyResponseThread(0L);
        int cfgEpcMatch = getResultString() != null ? Integer.parseInt(getResultString()) : -1;
        if (cfgEpcMatch == -1) {
            LogUtil.log(0, true, TAG, "Failed to read HST_INV_EPC_MATCH_CFG.");
            return null;
        }
        boolean enabled = (cfgEpcMatch & 1) != 0;
        EpcMatch.Type type;
        if ((cfgEpcMatch & 2) == 0) {
            type = EpcMatch.Type.MATCH;
        } else {
            type = EpcMatch.Type.NOT_MATCH;
        }
        int l = (cfgEpcMatch >> 2) & 0x01FF;
        int j = (cfgEpcMatch >> 11) & 0x01FF;
        EpcMatch epcMatch = new EpcMatch(enabled, type, l, j);
        LogUtil.log(3, true, TAG, "enabled=" + enabled + ", type=" + type + ", length=" + l + ", offset=" + j);

        int i3 = (((l + 7) / 8) + 3) / 4;
        int[] epcData = new int[i3];
        for (int i = 0; i < i3; i++) {
            setState(9);
            result = readMacRegister((2322 + i));
            if (result <= 0) {
                LogUtil.log(0, true, TAG, "Failed to read HST_INV_EPCDAT_" + (4 * i) + "_" + ((i * 4) + 3) + ".");
                return null;
            }
            startIndyResponseThread(0L);
            int startPower = getResultString() != null ? Integer.parseInt(getResultString()) : -1;
            if (startPower == -1) {
                LogUtil.log(0, true, TAG, "Failed to read HST_INV_EPCDAT_" + (4 * i) + "_" + ((i * 4) + 3) + ".");
                return null;
            }
            epcData[i] = startPower;
            LogUtil.log(3, true, TAG, "epcData[" + i + "]=" + startPower);
        }
        epcMatch.setEpcData(epcData);
        channelTable.setEpcMatch(epcMatch);
        return epcMatch;
    }

    public int getLbtFallbackTime() {
        LogUtil.log(3, true, TAG, "indyGetLbtFallbackTime()");
        setState(9);
        int result = readMacRegister(771);
        int lbtTime;
        if (result == 0) {
            LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_FTIME.");
            lbtTime = -1;
        } else {
            startIndyResponseThread(0L);
            lbtTime = getResultString() != null ? Integer.parseInt(getResultString()) : -32;
            if (lbtTime == -32) {
                LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_FTIME.");
            }
        }
        return lbtTime;
    }

    public String getRegSetting(int regId) {
        int cachedValue = 0;
        LogUtil.log(3, true, TAG, "indyGetRegSettingInternal");
        if (!isConnected()) {
            return null;
        }
        setState(9);
        switch (regId) {
            case 30:
                cachedValue = readMacRegister(2050);
                break;
            case 31:
                cachedValue = readMacRegister(2051);
                break;
            case 32:
                cachedValue = readMacRegister(2049);
                break;
            case 33:
                cachedValue = readMacRegister(2052);
                break;
            case 45:
                cachedValue = readMacRegister(2053);
                break;
            case 46:
                cachedValue = readMacRegister(2054);
                break;
            case 47:
                cachedValue = readMacRegister(2055);
                break;
            case 48:
                cachedValue = readMacRegister(2056);
                break;
            case 49:
                cachedValue = readMacRegister(2057);
                break;
            case 50:
                cachedValue = readMacRegister(2058);
                break;
            case 51:
                cachedValue = readMacRegister(2059);
                break;
            case 52:
                cachedValue = readMacRegister(2060);
                break;
            default:
                break;
        }
        if (cachedValue <= 0) {
            return null;
        }

        startIndyResponseThread(0L);
        LogUtil.log(3, true, TAG, "end indyGetRegSetting");
        if (getResultString() == null) {
            return null;
        }
        return getResultString();
    }

    public int getRegisterGroup(int region) {
        int group;
        switch (region) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
                group = 0;
                break;
            case 1:
            case 11:
            case 13:
            case 15:
            case 17:
            case 19:
            case 29:
                group = 1;
                break;
            case 3:
                group = 3;
                break;
            case 8:
            case 9:
                group = 2;
                break;
            default:
                group = -1;
                break;
        }
        return group;
    }

    public LbtConfiguration getLbtInfo() {
        LbtConfiguration lbtConfig;
        LogUtil.log(3, true, TAG, "indyGetLbtInfo()");
        setState(9);
        int result = readMacRegister(769);
        if (result <= 0) {
            LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_LBTRSSI.");
            return null;
        }
        startIndyResponseThread(0L);
        int cfgEpcMatch = getResultString() != null ? Integer.parseInt(getResultString()) : -1;
        if (cfgEpcMatch == -1) {
            return null;
        }
        lbtConfig = new LbtConfiguration();
        int modeValue = cfgEpcMatch & 3;
        if (modeValue == 1) {
            lbtConfig.mMode = 1;
        } else if (modeValue == 3) {
            lbtConfig.mMode = 2;
        } else {
            lbtConfig.mMode = 0;
        }
        lbtConfig.mChanns = (cfgEpcMatch >> 4) & 3;
        lbtConfig.mGain = (((cfgEpcMatch >> 6) & 1) > 0 ? 1 : 0) ^ 1;
        setState(9);
        result = readMacRegister(782);
        if (result <= 0) {
            LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_LBTCFG.");
            return lbtConfig;
        }

        startIndyResponseThread(0L);
        cfgEpcMatch = getResultString() != null ? Integer.parseInt(getResultString()) : -1;
        if (cfgEpcMatch != -1) {
            lbtConfig.mRssiThreshold = cfgEpcMatch & 0xff;
        }
        return lbtConfig;
    }

    public String getManufacturerName() {
        String result = null;
        String manufacturerName = null;

        long bank = readRegister(1, 14 + 1);
        if (bank >= 0) {
            int mnType = (int) ((bank >> 8) & 0x000000FF);
            if (mnType == 3) {
                int mnLength = (int) (bank & 0x000000FF);
                int doubleWordCount = (mnLength - 1) / 2;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    int type = (int) ((bank >> 16) & 0x0000FFFF);
                    byte[] b = ByteBuffer.allocate(2).putShort((short) type).array();
                    baos.write(b, 0, b.length);
                    for (int i = 0; i < doubleWordCount; i++) {
                        long l = readRegister(1, 15 + 1 + i);
                        if (l >= 0) {
                            byte[] word = ByteBuffer.allocate(4).putInt((int) l).array();
                            baos.write(word, 0, word.length);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    manufacturerName = baos.toString("UTF-16").replace("\u0000", "").trim();
                    LogUtil.log(3, true, TAG, "manufacturerName=" + manufacturerName);
                    result = manufacturerName;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }

    public String getSetting(int bank) {
        LogUtil.log(3, true, TAG, "indyGetSetting");
        if (!isConnected()) {
            return null;
        }
        String bankValue = "";
        command.setDefault();
        command.setRFCommand(bank);
        switch (bank) {
            case 43:
                bankValue = String.format(Locale.US, "%d", (channelTable.getHoppingState() ? 1 : 0));
                break;
            case 44:
                bankValue = String.format(Locale.US, "%d", channelTable.getChannelNumber());
                break;
            case 80:
                bankValue = channelTable.getAccessPassword();
                break;
            case 81:
                bankValue = channelTable.getKillPassword();
                break;
            case 82:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryRssiReportState());
                break;
            case 83:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventorySelectionTarget());
                break;
            case 84:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventorySessionTarget());
                break;
            case 85:
                bankValue = String.format(Locale.US, "%d", channelTable.getSession());
                break;
            case 86:
                bankValue = String.format(Locale.US, "%d", channelTable.getAccessTimeout());
                break;
            case 87:
                bankValue = String.format(Locale.US, "%d", channelTable.getAccessRetryInterval());
                break;
            case 88:
                bankValue = String.format(Locale.US, "%d", (channelTable.getSelectionMaskState() ? 1 : 0));
                break;
            case 89:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryPhaseReportState());
                break;
            case 90:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryFastIdReportState());
                break;
            case 91:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryChannelReportState());
                break;
            case 92:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryPcReportState());
                break;
            case 93:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryAntennaPortReportState());
                break;
            case 94:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryEpcFilterState());
                break;
            case 95:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryMode());
                break;
        }
        return bankValue;
    }

    public int selectLedTag(int tagNumber) {
        LogUtil.log(3, true, TAG, "indyLedTagSelect");
        if (!isConnected()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }
        if ((tagNumber < 1) || (tagNumber > 50)) {
            return -3;
        }
        setState(1200);
        channel.resetCounters();
        command.setDefault();
        command.setRFCommand(RFID.Cmd.EXT_VENDOR_LONGJING_LED_TAG_SELECT);
        int result = indyWriteMacRegister(2564, tagNumber);
        if (result > 0) {
            result = indyWriteMacRegister(0xf000, 50);
        }
        if (result <= 0) {
            return result;
        }
        return 0;
    }

    public PriorAuthentication getPriorAuthentication() {
        PriorAuthentication priorAuthentication;
        LogUtil.log(3, true, TAG, "indyGetPriorAuthentication()");
        if (!isConnected()) {
            return null;
        }

        priorAuthentication = null;
        setState(9);

        int result = readMacRegister(3597);
        if (result <= 0) {
            LogUtil.log(3, true, TAG, "Failed to write read register command for authentication message length!");
            setState(0);
            return null;
        }

        startIndyResponseThread(0L);
        int length = getResultString() != null ? Integer.parseInt(getResultString()) : -32;
        if (length == -32) {
            LogUtil.log(3, true, TAG, "Failed to get the length of authentication message! result=" + length);
            setState(0);
            return null;
        }

        PriorAuthentication auth = new PriorAuthentication();
        auth.setLength(length);
        if (length == 0) {
            setState(0);
            return auth;
        }

        int numberOfDoubleWords = (length + 31) / 32;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numberOfDoubleWords; i++) {
            setState(9);
            result = readMacRegister((short) (i + 3599));
            if (result <= 0) {
                LogUtil.log(3, true, TAG, "Failed to write read register command for authentication message!");
                setState(0);
                return null;
            }
            startIndyResponseThread(0L);
            int code = getResultString() != null ? Integer.parseInt(getResultString()) : -32;
            if (code == -32) {
                LogUtil.log(3, true, TAG, "Failed to get the double words of authentication message! result=" + code);
                setState(0);
                return priorAuthentication;
            }
            sb.append(String.format(Locale.US, "%08X", code));
        }

        setState(0);
        LogUtil.log(3, true, TAG, "message=" + sb.toString());
        priorAuthentication = auth;
        int trailDWords = ((length + 3) / 4) % 8;
        int trailPadding = (8 - trailDWords) % 8;
        String msg = sb.substring(0, sb.length() - trailPadding);
        LogUtil.log(3, true, TAG, "message(truncated)=" + msg + " trailPaddingDigits=" + trailPadding);
        auth.setMessage(msg);

        LogUtil.log(3, true, TAG, "authentication: " + auth.toString());
        return auth;
    }

    public int getPriorAuthenticationState() {
        LogUtil.log(3, true, TAG, "indyGetPriorAuthenticationState()");
        return channelTable.getPriorAuthenticationState() ? 1 : 0;
    }

    public int setAdjustCarrierTime(int adjustCarrierTime) {
        LogUtil.log(3, true, TAG, "indySetAdjustCarrierTime()");
        setState(10);
        int result = indyWriteMacRegister(770 + 8, adjustCarrierTime & 0xFF);
        setState(0);
        if (result <= 0) {
            return -1;
        }
        return 0;
    }


	public PriorChallenge readPriorChallenge() {
		String msg = "indyGetPriorChallenge()";
		LogUtil.log(3, true, TAG, msg);
		PriorChallenge r;
		if(!this.isConnected()) {
			r = null;
		} else {
			this.setState(9);
			int written = this.readMacRegister(3586);
			String msg8;
			if(written <= 0) {
				msg8 = "Failed to write read register command for challenge message length!";
				LogUtil.log(3, true, TAG, msg8);
				this.setState(0);
				r = null;
			} else {
				this.startIndyResponseThread(0L);
				int length = -32;
				if(this.getResultString() != null) {
					length = Integer.parseInt(this.getResultString());
				}

				if(length != -32) {
					boolean immediate = this.channelTable.getChallengeImmediateState();
					PriorChallenge challenge = new PriorChallenge();
					challenge.setImmediate(immediate);
					challenge.setLength(length);
					if(length == 0) {
						this.setState(0);
						r = challenge;
						return r;
					}

					int wordCount = (length + 31) / 32;
					StringBuilder builder = new StringBuilder();

					for(int index = 0; index < wordCount; ++index) {
						this.setState(9);
						int value = this.readMacRegister((short)(index + 3588));
						if(value <= 0) {
							String message = "Failed to write read register command for challenge message!";
							LogUtil.log(3, true, TAG, message);
							this.setState(0);
							r = null;
							return r;
						}

						this.startIndyResponseThread(0L);
						value = -32;
						if(this.getResultString() != null) {
							value = Integer.parseInt(this.getResultString());
						}

						if(value == -32) {
							String message = "Failed to get the double words of challenge message! result=" + value;
							LogUtil.log(3, true, TAG, message);
							this.setState(0);
							r = null;
							return r;
						}

						builder.append(String.format(Locale.US, "%08X", value));
					}

					this.setState(0);
					String w = builder.toString();
					LogUtil.log(3, true, TAG, "message=" + w);
					// Strip the hex digits that only pad the message to whole double words
					int m = (8 - (length + 3) / 4 % 8) % 8;
					String content = w.substring(0, w.length() - m);
					String message = "message(truncated)=" + content + " trailPaddingDigits=" + m;
					LogUtil.log(3, true, TAG, message);
					challenge.setMessage(content);
					message = "challenge: " + challenge.toString();
					LogUtil.log(3, true, TAG, message);
					r = challenge;
					return r;
				} else {
					String m1 = "Failed to get the length of challenge message! result=" + length;
					LogUtil.log(3, true, TAG, m1);
					this.setState(0);
					r = null;
					return r;
				}
			}
		}

		return r;
	}

	public int getPriorChallengeState() {
		String msg = "indyGetPriorChallengeState()";
		LogUtil.log(3, true, TAG, msg);
		return this.channelTable.getPriorChallengeState()?1:0;
	}

	public int setCryptoSuite(int cryptoSuiteIdx) {
		String msg = "indySetCryptoSuite() csi=" + cryptoSuiteIdx;
		LogUtil.log(3, true, TAG, msg);
		int flags = CryptoFlags.buildFlags(cryptoSuiteIdx, false, false);
		int r;
		if(flags < 0) {
			r = RfidResult.NOT_SUPPORTED;
		} else {
			this.channelTable.setCryptoSuiteIndex(cryptoSuiteIdx);
			r = 0;
		}

		return r;
	}

	public String getProductName() {
		short rn = 55;
		long header = this.readRegister(1, rn);
		String msg;
		boolean isString;
		if(header < 0L) {
			msg = null;
		} else {
			if((header >> 8 & 255L) != 3L) {
				isString = false;
			} else {
				isString = true;
			}

			if(!isString) {
				msg = null;
			} else {
				int wc = ((int)(255L & header) - 1) / 2;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				String msg2;
				try {
					byte[] head = ByteBuffer.allocate(2).putShort((short)((int)(header >> 16 & 65535L))).array();
					baos.write(head, 0, head.length);

					for(int index = 0; index < wc; ++index) {
						long c = this.readRegister(1, index + 56);
						if(c >= 0L) {
							byte[] word = ByteBuffer.allocate(4).putInt((int)c).array();
							baos.write(word, 0, word.length);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					msg2 = baos.toString("UTF-16").replace("\u0000", "").trim();
					LogUtil.log(3, true, TAG, "productName=" + msg2);
					msg = msg2;
					return msg;
				} catch (Exception e) {
					e.printStackTrace();
					msg = null;
				}
			}
		}

		return msg;
	}

	public int setLbtFallbackTime(int fallbackTime) {
		LogUtil.log(3, true, TAG, "indySetLbtFallbackTime()");
		this.setState(10);
		int result = this.indyWriteMacRegister(771, fallbackTime);
		this.setState(0);
		return result <= 0 ? -1 : 0;
	}

	public String getProductSn() {
		short rn = 95;
		long header = this.readRegister(1, rn);
		String msg;
		boolean isString;
		if(header < 0L) {
			msg = null;
		} else {
			if((header >> 8 & 255L) != 3L) {
				isString = false;
			} else {
				isString = true;
			}

			if(!isString) {
				msg = null;
			} else {
				int wc = ((int)(255L & header) - 1) / 2;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				String msg2;
				try {
					byte[] head = ByteBuffer.allocate(2).putShort((short)((int)(header >> 16 & 65535L))).array();
					baos.write(head, 0, head.length);

					for(int index = 0; index < wc; ++index) {
						long c = this.readRegister(1, index + 96);
						if(c >= 0L) {
							byte[] word = ByteBuffer.allocate(4).putInt((int)c).array();
							baos.write(word, 0, word.length);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					msg2 = baos.toString("UTF-16").replace("\u0000", "").trim();
					LogUtil.log(3, true, TAG, "productSn=" + msg2);
					msg = msg2;
					return msg;
				} catch (Exception e) {
					e.printStackTrace();
					msg = null;
				}
			}
		}

		return msg;
	}

	public int setPriorAuthenticationState(int prevAuthState) {
		String msg = "indySetPriorAuthenticationState() state=" + prevAuthState;
		LogUtil.log(3, true, TAG, msg);
		if(prevAuthState != 0) {
			this.channelTable.setPriorAuthenticationState(true);
		} else {
			this.channelTable.setPriorAuthenticationState(false);
		}

		return 0;
	}

	public ProtocolScheduler getProtocolSchedulerInfo() {
		ProtocolScheduler cfg = null;
		LogUtil.log(3, true, TAG, "indyGetProtocolSchedulerInfo()");
		this.setState(9);
		int value = this.readMacRegister(768);
		if(value == 0) {
			LogUtil.log(0, true, TAG, "Failed to read HST_REGULATORY_REGION.");
			return null;
		} else {
			this.startIndyResponseThread(0L);
			int success = -1;
			if(this.getResultString() != null) {
				success = Integer.parseInt(this.getResultString());
			}

			if(success == -1) {
				LogUtil.log(0, true, TAG, "Failed to read HST_REGULATORY_REGION.");
				return null;
			} else {
				int regulatoryRegion = success;
				this.setState(9);
				int value1 = this.readMacRegister(769);
				if(value1 == 0) {
					LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_LBTCFG.");
					return null;
				} else {
					this.startIndyResponseThread(0L);
					int success1 = -1;
					if(this.getResultString() != null) {
						success1 = Integer.parseInt(this.getResultString());
					}

					if(success1 == -1) {
						LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_LBTCFG.");
						return null;
					} else {
						int lbtConfiguration = success1;
						this.setState(9);
						int value2 = this.readMacRegister(771);
						if(value2 == 0) {
							LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_FTIME.");
							return null;
						} else {
							this.startIndyResponseThread(0L);
							int success2 = -1;
							if(this.getResultString() != null) {
								success2 = Integer.parseInt(this.getResultString());
							}

							if(success2 == -1) {
								LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_FTIME.");
								return null;
							} else {
								int fallbackTime = success2;
								this.setState(9);
								int value3 = this.readMacRegister(774);
								if(value3 == 0) {
									LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_TXTIME_ON.");
									return null;
								} else {
									this.startIndyResponseThread(0L);
									int success3 = -1;
									if(this.getResultString() != null) {
										success3 = Integer.parseInt(this.getResultString());
									}

									if(success3 == -1) {
										LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_TXTIME_ON.");
										return null;
									} else {
										int txOnTime = success3;
										this.setState(9);
										int value4 = this.readMacRegister(775);
										if(value4 == 0) {
											LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_TXTIME_OFF.");
											return null;
										} else {
											this.startIndyResponseThread(0L);
											int success4 = -1;
											if(this.getResultString() != null) {
												success4 = Integer.parseInt(this.getResultString());
											}

											if(success4 == -1) {
												LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_TXTIME_OFF.");
												return null;
											} else {
												int txOffTime = success4;
												this.setState(9);
												int value5 = this.readMacRegister(778);
												if(value5 == 0) {
													LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_ADJCW.");
													return null;
												} else {
													this.startIndyResponseThread(0L);
													int success5 = -1;
													if(this.getResultString() != null) {
														success5 = Integer.parseInt(this.getResultString());
													}

													if(success5 == -1) {
														LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_ADJCW.");
														return null;

													} else {
														int adjustCarrierConfiguration = success5;
														this.setState(9);
														int value6 = this.readMacRegister(780);
														if(value6 == 0) {
															LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_TXTIME_ON_OVHD.");
															return null;
														} else {
															this.startIndyResponseThread(0L);
															int success6 = -1;
															if(this.getResultString() != null) {
																success6 = Integer.parseInt(this.getResultString());
															}

															if(success6 == -1) {
																LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_TXTIME_ON_OVHD.");
																return null;
															} else {
																int txOnOverheadTime = success6;
																this.setState(9);
																int value7 = this.readMacRegister(781);
																if(value7 == 0) {
																	LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_TXTIME_OFF_OVHD.");
																	return null;
																} else {
																	this.startIndyResponseThread(0L);
																	int success7 = -1;
																	if(this.getResultString() != null) {
																		success7 = Integer.parseInt(this.getResultString());
																	}

																	if(success7 == -1) {
																		LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_TXTIME_OFF_OVHD.");
																		return null;
																	} else {
																		int txOffOverheadTime = success7;
																		this.setState(9);
																		int value8 = this.readMacRegister(782);
																		if(value8 == 0) {
																			LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_LBTRSSI.");
																			return null;
																		} else {
																			this.startIndyResponseThread(0L);
																			int success8 = -1;
																			if(this.getResultString() != null) {
																				success8 = Integer.parseInt(this.getResultString());
																			}

																			if(success8 == -1) {
																				LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_LBTRSSI.");
																				return null;
																			} else {
																				int lbtRssi = success8;
																				cfg = new ProtocolScheduler();
																				cfg.mRegulatoryRegion = regulatoryRegion;
																				cfg.mLbtConfiguration = lbtConfiguration;
																				cfg.mFallbackTime = fallbackTime;
																				cfg.mTxOnTime = txOnTime;
																				cfg.mTxOffTime = txOffTime;
																				cfg.mAdjustCarrierConfiguration = adjustCarrierConfiguration;
																				cfg.mTxOnOverheadTime = txOnOverheadTime;
																				cfg.mTxOffOverheadTime = txOffOverheadTime;
																				cfg.mLbtRssi = lbtRssi;
																				return cfg;
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public int getAuthState() {
		return this.channelTable.getRfPowerMeasurementFrequency();
	}

	public int setPriorChallengeState(int prevChallengeState) {
		String msg = "indySetPriorChallengeState() state=" + prevChallengeState;
		LogUtil.log(3, true, TAG, msg);
		if(prevChallengeState != 0) {
			this.channelTable.setPriorChallengeState(true);
		} else {
			this.channelTable.setPriorChallengeState(false);
		}

		return 0;
	}

	public int getAuthMode() {
		return this.channelTable.getRfPowerMeasurementOutputPower();
	}

	public void setAuthMode(int mode) {
		this.channelTable.setRfPowerMeasurementOutputPower(mode);
	}

	public int getTxOffOverheadTime() {
		LogUtil.log(3, true, TAG, "indyGetTxOffOverheadTime()");
		this.setState(9);
		int value = this.readMacRegister(781);
		int result;
		if(value == 0) {
			LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_TXTIME_OFF_OVHD.");
			result = -1;
		} else {
			this.startIndyResponseThread(0L);
			result = -32;
			if(this.getResultString() != null) {
				result = Integer.parseInt(this.getResultString());
			}

			if(result == -32) {
				LogUtil.log(0, true, TAG, "Failed to read HST_PROTSCH_TXTIME_OFF_OVHD.");
			}
		}

		return result;
	}

	public int setAuthFlag(int authFlag) {
		this.channelTable.setRfPowerMeasurementFrequency(authFlag);
		return 0;
	}

/*
 * Reads a serial byte stream from an RFID reader on a dedicated thread, rebuilds it into packets
 * and hands each packet to the enclosing protocol object. ReaderThread first drains stale input
 * until the line stays quiet. It then copies every read into a queue that PacketAnalyzerThread
 * parses. Fixed-size replies are gathered by reader status (9 to 15); other traffic is split by a
 * length field and two eight-byte marker patterns, and bytes left over are prepended to the next
 * chunk. IndyResponseThread polls the status until it returns to 0 or a timeout passes, and
 * CommandChannel holds counters plus the abort and flush flags the parser consumes.
 */
/**
 * Holds the state the nested threads reach through their protocol reference; readPacketStream,
 * getStatus, analyzePacket, analyzeOtherPacket, setResultString and setState are the calls they
 * make into it.
 */

    /**
     * Owns the serial read loop and the analyzer thread it feeds; stopLoop and clearCollections
     * are the hooks for shutting it down and for discarding buffered data.
     */
    public class ReaderThread extends Thread {
        private static final String LOG_TAG = "SerialReadThread";
        private static final boolean DEBUG_ENABLED = true;

        /**
         * Size of each read buffer, and also the largest packet length parseRfidPacket accepts; a
         * longer computed length is treated as invalid.
         */
        private static final int BUFFER_SIZE = 4096;

        /**
         * Byte totals a reply must reach before parseRfidPacket dispatches it: 48 for status 11
         * and 32 for status 12; the values below give 64 for 13, 16 for 14 and 15, and 8 for 9 and
         * 10.
         */
        private static final int REGION_GET_PACKET_SIZE = 48;
        private static final int REGION_SET_PACKET_SIZE = 32;
        private static final int UPDATE_FW_BEGIN_PACKET_SIZE = 64;
        private static final int UPDATE_FW_PACKET_SIZE = 16;
        private static final int UPDATE_FW_END_PACKET_SIZE = 16;
        private static final int POWER_SET_PACKET_SIZE = 8;

        /**
         * The only queued packet type the analyzer parses; handlePacket always enqueues with this
         * type, and other types are removed from the queue unread.
         */
        private static final int DATA_PACKET_TYPE = 4;

        private final Ro900MiProtocol protocol;

        private volatile boolean running;
        /**
         * Quiet interval in ms that ends the startup flush and the abort drain, fixed at
         * construction by getReadDelay.
         */
        private final int resetDelay;

        private boolean abortPending;
        private volatile boolean flushPending;
        /**
         * Chunks that handlePacket prepends to the next read; cleared whenever they are merged,
         * flushed or aborted.
         */
        private final CopyOnWriteArrayList<byte[]> pendingPackets;

        private PacketAnalyzerThread analyzer;
        private final byte[] readBuffer;

        /**
         * A null protocol is only logged here, and run then returns at once. The analyzer is
         * created but not started, so it consumes nothing until run has finished the startup
         * flush.
         */
        public ReaderThread(final Ro900MiProtocol protocol) {
            if (protocol == null) {
                LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "protocol is null");
            }

            this.protocol = protocol;
            this.resetDelay = getReadDelay();

            this.abortPending = false;
            this.flushPending = false;

            this.pendingPackets = new CopyOnWriteArrayList<byte[]>();

            this.analyzer = new PacketAnalyzerThread();
            this.analyzer.setName("PacketAnalyzerThread");
            this.analyzer.setPriority(MAX_PRIORITY);
            // Runs after the analyzer exists, so the analyzer's queues are emptied too.
            clearCollections();

            this.readBuffer = new byte[BUFFER_SIZE];
        }

        /**
         * Merges any pending chunks with the new read, oldest first, and queues the result for the
         * analyzer. For example, 10 pending bytes plus a 30-byte read give a 40-byte packet with
         * the new bytes at offset 10. It cancels a running abort timer first and always returns 0.
         */
        private int handlePacket(final byte[] b, final int length) {
            cancelAbortTimer();

            int previousPacketsLength = 0;
            int packetLength = length;

            if (this.pendingPackets.size() > 0) {
                for (final byte[] packet : this.pendingPackets) {
                    previousPacketsLength += packet.length;
                }

                packetLength += previousPacketsLength;
            }

            final byte[] newPacket = new byte[packetLength];

            if (previousPacketsLength > 0) {
                int startIndex = 0;
                for (final byte[] packet : this.pendingPackets) {
                    System.arraycopy(packet, 0, newPacket, startIndex, packet.length);
                    startIndex += packet.length;
                }

                System.arraycopy(b, 0, newPacket, previousPacketsLength, length);
                this.pendingPackets.clear();

            } else {
                // No pending data, so packetLength equals length here and only the new bytes are
                // copied.
                System.arraycopy(b, 0, newPacket, 0, packetLength);
            }

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "handleSerialPacket: length=" + length + ", receivedLength=" + packetLength + ", remainDataLength=" + previousPacketsLength);
            this.analyzer.enqueuePacket(DATA_PACKET_TYPE, newPacket);
            return 0;
        }

        /**
         * Runs on the Timer thread once no bytes have arrived for resetDelay ms; it also discards
         * pending chunks.
         */
        private void clearAbort() {
            this.abortPending = false;
            this.pendingPackets.clear();
        }

        /**
         * Runs on the Timer thread; setting flushPending to false is what ends the drain loop at
         * the start of run.
         */
        private void clearFlush() {
            this.flushPending = false;
            this.pendingPackets.clear();
        }

        /**
         * Chooses how long the stream must stay idle: 60 ms when the build fingerprint contains
         * "user" (which also matches a "userdebug" fingerprint) and 500 ms otherwise.
         */
        private int getReadDelay() {
            final boolean isProduction = Build.FINGERPRINT.contains("user");

            int delayMs = 500;
            if (isProduction) {
                delayMs = 60;
            }

            return delayMs;
        }

        /**
         * Restarts the abort countdown. The previous Timer is cancelled, then a new Timer, with
         * its own background thread, calls clearAbort once after resetDelay ms unless it is
         * cancelled again first.
         */
        private void startAbortTimer() {
            cancelAbortTimer();

            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    clearAbort();
                }
            };

            this.abortTimer = new Timer();
            this.abortTimer.schedule(task, this.resetDelay);
        }

        /**
         * Restarts the flush countdown the same way. Each call pushes the moment clearFlush runs
         * to resetDelay ms after the latest call, which is what lets run wait for a quiet line.
         */
        private void startFlushTimer() {
            cancelFlushTimer();

            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    clearFlush();
                }
            };

            this.flushTimer = new Timer();
            this.flushTimer.schedule(task, this.resetDelay);
        }

        /**
         * Timer.cancel discards the scheduled task. Nulling the field makes the next start create
         * a fresh Timer, since a cancelled one cannot be rescheduled.
         */
        private void cancelAbortTimer() {
            if (this.abortTimer != null) {
                this.abortTimer.cancel();
                this.abortTimer = null;
            }
        }

        private void cancelFlushTimer() {
            if (this.flushTimer != null) {
                this.flushTimer.cancel();
                this.flushTimer = null;
            }
        }


        private Timer flushTimer;
        private Timer abortTimer;

        /**
         * Clears the loop flag, asks the analyzer to stop after its current packet and waits for
         * it to end before dropping the reference. An interrupt while waiting is only printed, and
         * the reference is still cleared.
         */
        public void stopLoop() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "cance(): Cancel loop.");

            this.running = false;

            if (analyzer != null) {
                try {
                    analyzer.stopAnalyzing();

                    if (analyzer.isAlive()) {
                        analyzer.join();
                    }
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }

                this.analyzer = null;
            }
        }

        /**
         * Discards pending chunks plus the analyzer's leftover bytes and queued packets; the null
         * checks allow calls after stopLoop has dropped the analyzer.
         */
        public void clearCollections() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "clearCollections");

            if (this.pendingPackets != null) {
                this.pendingPackets.clear();
            }

            if (this.analyzer != null) {
                this.analyzer.clearQueues();
            }
        }

        /**
         * Lets the next abort marker be dispatched again rather than swallowed.
         */
        public void resetIgnoreAbort() {
            if (analyzer != null) {
                this.analyzer.resetIgnoreAbort();
            }
        }

        /**
         * Runs in two phases. A flush throws away whatever the reader sends until no bytes arrive
         * for resetDelay ms. The main loop then queues each read for parsing until stopLoop clears
         * running.
         */
        @Override
        public void run() {
            if (protocol == null) {
                LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "mProtocol is null");
                return;
            }

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "read buffer flush");

            // Discard whatever arrives until the line stays quiet for the reset delay
            this.flushPending = true;
            startFlushTimer();


            // Each non-empty read restarts the timer, so the loop ends only after clearFlush
            // fires. For example, with a 60 ms delay and bytes arriving every 20 ms, the loop goes
            // on until the bytes stop for 60 ms.
            int receivedLength = 0;
            do {
                receivedLength = protocol.readPacketStream(this.readBuffer);
                if (receivedLength > 0) {
                    startFlushTimer();
                }

            } while (this.flushPending == true);
            cancelFlushTimer();

            // Drops anything collected during the flush so parsing starts from a clean stream.
            clearCollections();

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Enter SerialReadThread loop");

            // The analyzer is null only after stopLoop; in that case the main loop is skipped and
            // the collections are cleared again.
            if (analyzer != null) {
                running = true;
                analyzer.start();

            } else {
                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "PacketAnalyzerThread is null. Cancel loop.");
                running = false;
            }

            // readBuffer is overwritten by every readPacketStream call; each read is copied here,
            // and handlePacket copies from this buffer before the next read reuses it.
            final byte[] readingBuffer = new byte[BUFFER_SIZE];

            while (running) {
                receivedLength = protocol.readPacketStream(this.readBuffer);
                if (receivedLength > 0) {
                    System.arraycopy(readBuffer, 0, readingBuffer, 0, receivedLength);
                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, HexUtil.dumpBytes(readingBuffer, receivedLength));

                    if (handlePacket(readingBuffer, receivedLength) < 0) {
                        this.abortPending = true;
                        startAbortTimer();

                        do {
                            receivedLength = protocol.readPacketStream(this.readBuffer);
                            if (receivedLength > 0) {
                                startAbortTimer();
                            }

                        } while (this.abortPending && running);

                    } else {
                        // The analyzer's run returns as soon as its queue is empty, so the thread
                        // started above soon terminates. From then on, queued packets are parsed
                        // by calling run directly on this reader thread right after the read that
                        // queued them. While the analyzer is still alive, a new packet waits in
                        // the queue for a later pass.
                        if (analyzer.getState() == State.TERMINATED) {
                            analyzer.run();
                        }
                    }
                }
            }

            // Runs once the loop ends so leftover bytes and queued packets do not carry over into
            // a later session.
            clearCollections();

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Escape SerialReadThread loop");
        }

        /**
         * Turns queued raw reads into whole packets; remainderChunks carries bytes that have not
         * yet formed a complete reply from one parseRfidPacket call to the next.
         */
        private class PacketAnalyzerThread extends Thread {
            private final StreamBuffer packetBuffer;
            private final CopyOnWriteArrayList<byte[]> remainderChunks;
            /**
             * Copy-on-write, so enqueuePacket on the reader side and removal in run do not disturb
             * an iterator already in progress.
             */
            private final CopyOnWriteArrayList<QueuedPacket> packetQueue;

            private boolean analyzing;
            /**
             * When set, the next eight-byte abort marker found after the normal packets is
             * swallowed instead of dispatched, and the flag clears itself.
             */
            private boolean ignoreAbort;

            public PacketAnalyzerThread() {
                this.packetBuffer = new StreamBuffer(2048);
                this.remainderChunks = new CopyOnWriteArrayList<byte[]>();
                this.packetQueue = new CopyOnWriteArrayList<QueuedPacket>();
                this.analyzing = false;

                setIgnoreAbort(false);
            }

            private synchronized void setIgnoreAbort(final boolean ignore) {
                this.ignoreAbort = ignore;
            }

            /**
             * Sends a complete packet to the protocol: statuses 9 to 15 go to analyzePacket and
             * every other status goes to analyzeOtherPacket. The status is read inside the lock,
             * so each packet is routed by the status at the moment it is dispatched.
             */
            private void dispatchPacket(final byte[] b) {
                synchronized (b) {
                    final int state = protocol.getStatus();

                    switch (state) {
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            protocol.analyzePacket(b);
                            break;

                        default:
                            protocol.analyzeOtherPacket(b);
                            break;
                    }
                }
            }

            /**
             * Matches a fixed eight-byte marker whose byte 6 may take either of two values, so two
             * variants are recognised. Bytes are masked with 0xFF so values above 0x7F compare as
             * unsigned.
             */
            private boolean isImpinjAbortPacket(final byte[] buf, final int offset) {
                // It already asserted that there's enough size to read 8 bytes starting from offset

                if ((buf[offset] == 0x40) &&
                        (buf[1 + offset] == 0x03) &&
                        (((buf[2 + offset] & 0xFF) == 0xBF) &&
                                ((buf[3 + offset] & 0xFF) == 0xFC)) &&
                        (((buf[4 + offset] & 0xFF) == 0xBF) &&
                                ((buf[5 + offset] & 0xFF) == 0xFC)) &&
                        (((buf[6 + offset] & 0xFF) == 0xBF) ||
                                ((buf[6 + offset] & 0xFF) == 0xBE)) &&
                        ((buf[7 + offset] & 0xFF) == 0xFC)) {
                    return true;

                } else {
                    return false;
                }
            }

            /**
             * Matches an eight-byte marker that is all zero except byte 2, which must be 0x09; no
             * masking is needed since every compared value is below 0x80.
             */
            private boolean isImpinjEndPacket(final byte[] buf, final int offset) {
                // It already asserted that there's enough size to read 8 bytes starting from offset
                if ((buf[offset] == 0x00) &&
                        (buf[1 + offset] == 0x00) &&
                        (buf[2 + offset] == 0x09) &&
                        (buf[3 + offset] == 0x00) &&
                        (buf[4 + offset] == 0x00) &&
                        (buf[5 + offset] == 0x00) &&
                        (buf[6 + offset] == 0x00) &&
                        (buf[7 + offset] == 0x00)) {
                    return true;

                } else {
                    return false;
                }
            }

            private void feedBuffer(final byte[] b) {
                if (b == null || b.length == 0) {
                    return;
                }

                this.packetBuffer.write(b);

                int consumed;
                do {
                    consumed = handleControlResponse(this.packetBuffer);

                    if (consumed > 0) {
                        packetBuffer.skip(consumed);
                    }

                } while (consumed > 0);

                final int state = protocol.getStatus();
                switch (state) {
                    case 9:
                    case 10:
                        handleRegisterResponse(packetBuffer);
                        break;

                    default:
                        break;
                }
            }

            /**
             * Parses one queued chunk. In statuses 9 to 15 it collects chunks until a fixed reply
             * size is reached and dispatches them joined as one packet. In any other status it
             * prepends stored leftovers, cuts out length-prefixed packets, handles the two
             * eight-byte markers and stores the unparsed tail for the next call.
             */
            private void parseRfidPacket(final byte[] b) {
                int length;
                int receivedByteLength = b.length;

                // Fixed-size responses are collected until the expected size has arrived
                switch (protocol.getStatus()) {
                    case 9:
                    case 10:
                        {
                            // The chunk is stored as a copy so the running total counts it. Once
                            // the total reaches the size, that copy is removed again, because b
                            // itself is appended after the stored chunks below and must not be
                            // counted twice.
                            final byte[] newByte = new byte[receivedByteLength];

                            System.arraycopy(b, 0, newByte, 0, receivedByteLength);
                            this.remainderChunks.add(newByte);

                            length = 0;
                            for (int i = 0; i < remainderChunks.size(); i++) {
                                length += ((byte[]) remainderChunks.get(i)).length;
                            }

                            // Example: a 5-byte chunk is kept and the call returns; a following
                            // 3-byte chunk brings the total to 8, so both are joined below into
                            // one 8-byte packet.
                            if (length < POWER_SET_PACKET_SIZE) {
                                LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: length < POWER_SET_PACKET_SIZE");
                                return;

                            } else {
                                remainderChunks.remove(remainderChunks.size() - 1);
                            }
                        }

                        break;

                    case 11:
                    case 12:
                        {
                            final byte[] newByte = new byte[receivedByteLength];

                            System.arraycopy(b, 0, newByte, 0, receivedByteLength);
                            remainderChunks.add(newByte);

                            length = 0;
                            for (int i = 0; i < remainderChunks.size(); i++) {
                                length += ((byte[]) remainderChunks.get(i)).length;
                            }

                            // getStatus is read again here, so the threshold follows the current
                            // status. Example for status 11: a 20-byte chunk alone is held; a
                            // following 28-byte chunk reaches 48, and the two are dispatched as
                            // one 48-byte packet.
                            if (protocol.getStatus() == 11) {
                                if (length < REGION_GET_PACKET_SIZE) {
                                    LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: length < REGION_GET_PACKET_SIZE");
                                    return;

                                } else {
                                    remainderChunks.remove(remainderChunks.size() - 1);
                                }

                            } else if (protocol.getStatus() == 12) {
                                if (length < REGION_SET_PACKET_SIZE) {
                                    LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: length < REGION_SET_PACKET_SIZE");
                                    return;

                                } else {
                                    remainderChunks.remove(remainderChunks.size() - 1);
                                }
                            }
                        }

                        break;

                    case 13:
                    case 14:
                    case 15:
                        {
                            final byte[] newByte = new byte[receivedByteLength];

                            System.arraycopy(b, 0, newByte, 0, receivedByteLength);
                            remainderChunks.add(newByte);

                            length = 0;
                            for (int i = 0; i < remainderChunks.size(); i++) {
                                length += ((byte[]) remainderChunks.get(i)).length;
                            }

                            // Same collection rule with thresholds of 64, 16 and 16 bytes. A total
                            // above the threshold is still dispatched whole; for example, a single
                            // 20-byte chunk in status 14 goes out as one 20-byte packet.
                            if (protocol.getStatus() == 13) {
                                if (length < UPDATE_FW_BEGIN_PACKET_SIZE) {
                                    LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: length < UPDATE_FW_BEGIN_PACKET_SIZE");
                                    return;

                                } else {
                                    remainderChunks.remove(remainderChunks.size() - 1);
                                }

                            } else if (protocol.getStatus() == 14) {

                                if (length < UPDATE_FW_PACKET_SIZE) {
                                    LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: length < UPDATE_FW_PACKET_SIZE");
                                    return;
                                } else {
                                    remainderChunks.remove(remainderChunks.size() - 1);
                                }

                            } else if (protocol.getStatus() == 15) {

                                if (length < UPDATE_FW_END_PACKET_SIZE) {
                                    LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: length < UPDATE_FW_END_PACKET_SIZE");
                                    return;
                                } else {
                                    remainderChunks.remove(remainderChunks.size() - 1);
                                }
                            }
                        }

                        break;

                    default:
                        break;
                }

                // A flush request discards stored leftovers once and resets the flag, so the
                // current chunk is parsed on its own.
                if (protocol.channel.isBufferFlushRequested()) {
                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Buffer flush is requested. Flush buffer!");
                    protocol.channel.setBufferFlushRequested(false);
                    remainderChunks.clear();
                }

                // receivedByteLength grows from b.length to the joined size, while length keeps
                // the size of the leftover part so b can be copied in after it.
                final boolean remainderChunksExist = remainderChunks.size() > 0;
                length = 0;

                if (remainderChunksExist) {
                    for (final byte[] chunk : remainderChunks) {
                        length += chunk.length;
                    }
                    receivedByteLength += length;
                }

                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: b.length=" + b.length
                        + ", receivedByteLength=" + receivedByteLength + ", remainedRfidDataLength=" + length);

                final byte[] buf = new byte[receivedByteLength];

                if (length > 0) {
                    int offset = 0;

                    for (final byte[] chunk : remainderChunks) {
                        System.arraycopy(chunk, 0, buf, offset, chunk.length);
                        offset = offset + chunk.length;
                    }

                    // receivedByteLength - length equals b.length, so all of b lands right after
                    // the leftovers.
                    System.arraycopy(b, 0, buf, length, receivedByteLength - length);

                    remainderChunks.clear();

                } else {
                    System.arraycopy(b, 0, buf, 0, receivedByteLength);
                }


                // Fixed-size replies are dispatched whole without any look at their contents.
                switch (protocol.getStatus()) {
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        dispatchPacket(buf);
                        return;
                    default:
                        break;
                }


                int pointer = 0;

                // Before normal packet processing, check for impinj abort packet.
                while (protocol.channel.isAbortRequested() && (receivedByteLength - pointer) >= 8) {
                    // While an abort is outstanding, each offset with at least eight bytes left is
                    // tried as a control response. The first match clears the request, and normal
                    // parsing starts at that offset. Bytes stepped over during the search are not
                    // parsed as packets.
                    if (ControlResponse.parse(buf, pointer) != null) {
                        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Found abort packet.");
                        protocol.channel.setAbortRequested(false);
                        break;
                    }
                    pointer++;
                }


                // Five bytes or fewer cannot hold the length field, so such a buffer is stored
                // whole and waits for more data.
                if (receivedByteLength > 5) {
                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: check for normal packet.");

                    // Cuts out one packet per pass and advances pointer by its length; the loop
                    // stops at a short tail, at an oversize length or when five or fewer bytes
                    // remain.
                    while (pointer < receivedByteLength - 5) {
                        // Packet length from the word count read at offset 5
                        length = HexUtil.readUnsignedShort(buf, pointer + 5) * 4 + 8;
                        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: packetLength=" + length);

                        // A length over BUFFER_SIZE means pointer is not at a packet start. If one
                        // of the eight-byte markers sits there, control moves to the marker
                        // handling below. Otherwise the method returns, and the rest of buf is
                        // neither dispatched nor stored.
                        if (length > BUFFER_SIZE) {
                            LogUtil.log(1, DEBUG_ENABLED,
                                    LOG_TAG, "parseRfidPacket: invalid packet length. skip");

                            if (receivedByteLength - pointer >= 8) {
                                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: check for impinj packet.");
                                //	Skip Impinj packet
                                if (isImpinjAbortPacket(buf, pointer)) {
                                    break;
                                } else if (isImpinjEndPacket(buf, pointer)) {
                                    break;
                                }
                            }

                            return;
                        }

                        // An incomplete packet ends the loop; its bytes fall into the tail stored
                        // below and are completed by the next chunk.
                        if (receivedByteLength - pointer < length) {
                            LogUtil.log(3, DEBUG_ENABLED,
                                    LOG_TAG, "parseRfidPacket: not enough data. receivedByteLength < (pointer + packetLength)");
                            break;
                        }

                        // Each packet is dispatched as its own array, so the array length matches
                        // the packet length.
                        final byte[] packet = new byte[length];
                        System.arraycopy(buf, pointer, packet, 0, length);
                        dispatchPacket(packet);

                        pointer += length;
                    }

                    // Markers after the last whole packet: an abort marker is dispatched as an
                    // 8-byte packet unless ignoreAbort swallows it, and an end marker is skipped.
                    // Both advance pointer by 8.
                    if (receivedByteLength - pointer >= 8) {
                        LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "parseRfidPacket: check for impinj packet.");
                        if (isImpinjAbortPacket(buf, pointer)) {
                            //	Skip Impinj packet
                            if (this.isIgnoreAbort()) {
                                this.setIgnoreAbort(false);

                            } else {
                                final byte[] packet = new byte[8];
                                System.arraycopy(buf, pointer, packet, 0, 8);
                                dispatchPacket(packet);
                            }

                            pointer += 8;
                        } else if (isImpinjEndPacket(buf, pointer)) {
                            //	Skip Impinj packet
                            pointer += 8;
                        }
                    }

                    // The unparsed tail, for example 6 bytes of a 20-byte packet, becomes the
                    // single stored chunk and is prepended to the next call's data.
                    if (pointer < receivedByteLength) {
                        final int index = receivedByteLength - pointer;
                        LogUtil.log(3, true, LOG_TAG,
                                "parseRfidPacket: store not processed packet data. len=" + index);

                        final byte[] newPacket = new byte[(receivedByteLength - pointer)];
                        System.arraycopy(buf, pointer, newPacket, 0, newPacket.length);
                        remainderChunks.add(newPacket);
                    }

                } else {
                    // The whole joined buffer is kept. Since remainderChunks was cleared after
                    // joining, stored bytes are never duplicated.
                    remainderChunks.add(buf);
                }
            }

            /**
             * Synchronized like setIgnoreAbort, so a value written under that lock on another
             * thread is seen here.
             */
            private synchronized boolean isIgnoreAbort() {
                return this.ignoreAbort;
            }

            /**
             * Only stops run between packets; the packet being parsed finishes first.
             */
            public void stopAnalyzing() {
                this.analyzing = false;
            }

            /**
             * Stores a copy of b, so the caller may reuse or change its array after the call.
             */
            public synchronized void enqueuePacket(final int type, final byte[] b) {
                final QueuedPacket packet = new QueuedPacket();
                packet.type = type;
                packet.data = new byte[b.length];
                System.arraycopy(b, 0, packet.data, 0, b.length);
                this.packetQueue.add(packet);
            }

            /**
             * Clears leftovers as well as queued packets, so the next chunk is parsed without any
             * earlier partial data.
             */
            public void clearQueues() {
                if (this.remainderChunks != null) {
                    this.remainderChunks.clear();
                }

                if (this.packetQueue != null) {
                    this.packetQueue.clear();
                }
            }

            public void resetIgnoreAbort() {
                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "PacketAnalyzerThread resetIgnoreAbort");
                this.ignoreAbort = false;
            }

            /**
             * Makes one pass over the queue and then returns. The iterator is a snapshot, so
             * packets queued during the pass wait for the next call. Each handled packet is
             * removed after parsing, and a stop request ends the pass between packets.
             */
            @Override
            public void run() {
                this.analyzing = true;

                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "PacketAnalyzerThread: enter");

                if (this.packetQueue == null) {
                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "PacketAnalyzerThread: exit due to mPacketQueue == null");
                    return;
                }

                // An empty queue ends the pass at once. This is why the started thread ends soon
                // after start and later passes run on the reader thread.
                if (this.packetQueue.size() <= 0) {
                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "PacketAnalyzerThread: exit due to mPacketQueue.size() <= 0");
                    return;
                }

                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "packet size = " + packetQueue.size());

                final Iterator<QueuedPacket> iterator = this.packetQueue.iterator();
                while (this.analyzing && iterator.hasNext()) {
                    final QueuedPacket packet = iterator.next();

                    switch (packet.type) {
                        case DATA_PACKET_TYPE:
                            parseRfidPacket(packet.data);
                            break;

                        default:
                            break;
                    }

                    this.packetQueue.remove(packet);
                }

                LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "PacketAnalyzerThread: exit");
            }


            /**
             * No equals override, so packetQueue.remove matches the exact instance and leaves
             * other packets with equal bytes in place.
             */
            private class QueuedPacket {
                public byte[] data;
                public int type;
            }
        }
    }

    /**
     * Waits for a command reply by polling the protocol status; on timeout it records -32 as the
     * result string and forces the status to 0.
     */
    public static class IndyResponseThread extends Thread {
        private static final String LOG_TAG = "IndyResponseThread";
        private static final boolean DEBUG_ENABLED = true;

        protected static final long DEFAULT_TIMEOUT_MS = 200;

        private final Ro900MiProtocol protocol;

        private boolean looping;
        private long timeoutMs;

        /**
         * A timeout of 0 selects DEFAULT_TIMEOUT_MS (200 ms); other values, negative ones
         * included, are used as given. A negative value ends run on its first check unless the
         * status is already 0.
         */
        public IndyResponseThread(final Ro900MiProtocol protocol, final long timeoutMs) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "IndyResponseThread");

            if (protocol == null) {
                LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "protocol is null");
            }

            this.protocol = protocol;

            if (timeoutMs == 0) {
                this.timeoutMs = DEFAULT_TIMEOUT_MS;

            } else {
                this.timeoutMs = timeoutMs;
            }
        }

        /**
         * Ends run at its next check without touching the protocol state.
         */
        public void cancelLoop() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "cancel(): Cancel loop.");
            this.looping = false;
        }

        public void setTimeout(long timeoutMs) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setTimeout");

            if (timeoutMs == 0) {
                this.timeoutMs = DEFAULT_TIMEOUT_MS;

            } else {
                this.timeoutMs = timeoutMs;
            }
        }

        public void setTimeoutDefault() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setTimeoutDefault");

            this.timeoutMs = DEFAULT_TIMEOUT_MS;
        }

        /**
         * Spins without sleeping and checks, in this order, for a cancel request, status 0 and
         * then elapsed time. Example: with the 200 ms default, a status still nonzero 201 ms after
         * start sets -32 and status 0.
         */
        @Override
        public void run() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "IndyResponseThread::run...");

            if (this.protocol == null) {
                LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "mProtocol is null");
                return;
            }

            this.looping = true;
            long startTime = SystemClock.elapsedRealtime();

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Enter IndyResponseThread loop");

            boolean cancelled = false;

            // Busy-wait until the reader returns to the idle state or the timeout passes
            while (true) {
                if (this.looping == false) {
                    cancelled = false;
                    break;
                }

                if (this.protocol.getStatus() == 0) {
                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Reader state is RS_NONE. Cancel loop.");
                    this.looping = false;
                    cancelled = false;
                    break;
                }

                long elapsed = SystemClock.elapsedRealtime();
                if ((elapsed - startTime) > this.timeoutMs) {
                    protocol.setResultString(Integer.toString(-32));
                    this.looping = false;

                    LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Thread timeout(nElapsed > mTimeout). Cancel loop.");

                    cancelled = true;
                    break;
                }
            }

            // Only a timeout sets cancelled, so a cancel or a status that reached 0 leaves the
            // state as it is.
            if (cancelled == true) {
                protocol.setState(0);
            }

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Escape IndyResponseThread loop");
        }
    }

    /**
     * Per-operation bookkeeping: counters and error codes that resetCounters zeroes together, a
     * start time for elapsed-time checks, and the abort and buffer-flush flags that
     * parseRfidPacket reads and clears.
     */
    public static class CommandChannel {
        private static final String LOG_TAG = "Operations";
        private static final boolean DEBUG_ENABLED = true;

        /**
         * Value every counter and error code is reset to, and the value isNothingHappened compares
         * against.
         */
        private static final int DEFAULT_VALUE = 0x00;

        private int totalReadCount;
        private int tagErrorCode;
        private int proErrorCode;
        private int successfulAccessPackets;
        private int backScatteredError;
        private long startTime;
        private boolean abortRequested;
        private boolean bufferFlushRequested;

        public CommandChannel() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Operations()");
            resetCounters();
        }

        public int getBackScatteredError() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "getBackScatteredError() " + backScatteredError);
            return backScatteredError;
        }

        public void setAbortRequested(boolean abortRequested) {
            this.abortRequested = abortRequested;
        }

        /**
         * Compares the ms since startTime with timeout; a timeout of 0 or less never expires.
         * Example: 1500 ms after setStartTime, a timeout of 1000 returns true and one of 2000
         * returns false. At exactly 1000 ms it still returns false.
         */
        public boolean isTimeoutExpired(int timeout) {
            boolean expired = false;
            if (timeout > 0) {
                long diff = getElapsedTime();
                if (diff > timeout) {
                    expired = true;
                }
            }

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "isTimeoutExpired() timeout=" + timeout + " -> " + expired);

            return expired;
        }

        /**
         * Uses elapsedRealtime, which keeps counting through deep sleep, so wall-clock changes do
         * not affect the result.
         */
        public long getElapsedTime() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "getElapsedTime()");
            return SystemClock.elapsedRealtime() - this.startTime;
        }

        public void setBackScatteredError(int errorCode) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setBackScatteredError() " + errorCode);
            this.backScatteredError = errorCode;
        }

        public void setBufferFlushRequested(boolean bufferFlushRequested) {
            this.bufferFlushRequested = bufferFlushRequested;
        }

        public int getProErrorCode() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "getProErrorCode() " + proErrorCode);
            return proErrorCode;
        }

        public void setProErrorCode(int errorCode) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setProErrorCode() " + errorCode);
            this.proErrorCode = errorCode;
        }

        public int getSuccessfulAccessPackets() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "getSuccesfulAccessPackets() " + successfulAccessPackets);
            return successfulAccessPackets;
        }

        public void setSuccessfulAccessPackets(int count) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setSuccessfulAccessPackets() " + count);
            this.successfulAccessPackets = count;
        }

        public int getTagErrorCode() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "getTagErrorCode() " + tagErrorCode);
            return tagErrorCode;
        }

        public void setTagErrorCode(int errorCode) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setTagErrorCode() " + errorCode);
            this.tagErrorCode = errorCode;
        }

        public int getTotalReadCount() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "getTotalReadCount() " + totalReadCount);
            return totalReadCount;
        }

        public void setTotalReadCount(int count) {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setTotalReadCount() " + count);
            this.totalReadCount = count;
        }

        public void incSuccessfulAccessPackets() {
            successfulAccessPackets++;
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "incSuccessfulAccessPackets() " + successfulAccessPackets);
        }

        public void incTotalReadCount() {
            totalReadCount++;
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "incTotalReadCount() " + totalReadCount);
        }

        public boolean isAbortRequested() {
            return abortRequested;
        }

        /**
         * True only when successful packets and all three error values are still 0. totalReadCount
         * is not checked, so reads alone still count as nothing happened.
         */
        public boolean isNothingHappened() {
            boolean b = false;

            if (successfulAccessPackets == DEFAULT_VALUE &&
                    tagErrorCode == DEFAULT_VALUE &&
                    proErrorCode == DEFAULT_VALUE &&
                    backScatteredError == DEFAULT_VALUE) {
                b = true;
            }

            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "isNothingHappened() -> " + b);

            return b;
        }

        public boolean isBufferFlushRequested() {
            return this.bufferFlushRequested;
        }

        /**
         * Also clears both flags and restarts the clock, so a pending abort or flush request does
         * not carry into the next operation.
         */
        public void resetCounters() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Default()");

            totalReadCount = DEFAULT_VALUE;
            tagErrorCode = DEFAULT_VALUE;
            proErrorCode = DEFAULT_VALUE;
            successfulAccessPackets = DEFAULT_VALUE;
            backScatteredError = DEFAULT_VALUE;
            abortRequested = false;
            bufferFlushRequested = false;

            setStartTime();
        }

        public void setStartTime() {
            LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "setStartTime()");

            startTime = SystemClock.elapsedRealtime();
        }
    }

/*
 * A handler nested in the protocol class routes messages from the module. Message 1 hands a byte
 * array to packet analysis, message 2 stops the current operation, and message 3 turns the
 * reader's status into an error code that is written to a register. The handler reaches the
 * protocol object only through a weak reference, so messages that arrive after that object is gone
 * are dropped. The current command is read from the shared command field on every message and
 * decides whether a status is reported and how some statuses map.
 */

    /**
     * {@link Handler} for managing the module response.
     */
    private static class ResponseHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep the protocol object alive.
         */
        private final WeakReference<Ro900MiProtocol> reader;

        ResponseHandler(Ro900MiProtocol reader) {
            this.reader = new WeakReference<Ro900MiProtocol>(reader);
        }

        @Override
        public void handleMessage(Message msg) {
            Ro900MiProtocol r = reader.get();
            if (null == r) return;
            int command = r.command.getRFCommand();
            switch (msg.what) {
                case 1:
                    // The message object must be a byte array, or the cast throws
                    // ClassCastException.
                    r.analyzePacket((byte[])msg.obj);
                    break;

                case 2:
                    r.stopOperation();
                    break;

                case 3:
                    // While command 14 is current, status messages are ignored and nothing is
                    // written.
                    if (command == 14)
                        break;

                    // Map the reported status to an error code; unknown statuses are ignored.
                    int errorCode;
                    int status = r.getStatus();
                    switch (status) {
                        case 1300:
                            errorCode = 51;
                            break;
                        case 1:
                            errorCode = 15;
                            break;
                        case 2:
                            errorCode = 16;
                            break;
                        case 3:
                            errorCode = 17;
                            break;
                        case 4:
                            errorCode = 18;
                            break;
                        case 5:
                            errorCode = 19;
                            break;
                        case 6:
                            errorCode = 31;
                            break;
                        case 7:
                            errorCode = 30;
                            break;
                        case 8:
                            errorCode = 46;
                            break;
                        // Status 20 depends on the command: for example, command 140 gives 48, and
                        // any command other than 19, 140 or 141 returns with no write.
                        case 20:
                            if (command == 19) {
                                errorCode = 59;
                            } else if (command == 140) {
                                errorCode = 48;
                            } else if (command == 141) {
                                errorCode = 49;
                            } else {
                                return;
                            }
                            break;
                        case 21:
                            errorCode = 60;
                            break;
                        case 22:
                            errorCode = 61;
                            break;
                        case 23:
                            errorCode = 62;
                            break;
                        case 24:
                            // Command 25 gives 63; any other command, such as 27, gives 64.
                            errorCode = (command == 25) ? 63 : 64;
                            break;
                        case 25:
                            errorCode = 71;
                            break;
                        case 26:
                            errorCode = 65;
                            break;
                        case 27:
                            errorCode = 66;
                            break;
                        case 28:
                            errorCode = 67;
                            break;
                        case 29:
                            // Mirrors status 24, but here command 27 gives 63 and every other
                            // command gives 64.
                            errorCode = (command == 27) ? 63 : 64;
                            break;
                        case 30:
                            errorCode = 70;
                            break;
                        // The statuses 1100 through 1108 all map to the same code, 47.
                        case 1100:
                        case 1101:
                        case 1102:
                        case 1103:
                        case 1104:
                        case 1105:
                        case 1106:
                        case 1107:
                        case 1108:
                            errorCode = 47;
                            break;
                        default:
                            // An unlisted status returns without writing anything, so the register
                            // keeps its previous value.
                            return;
                    }
                    // Reached only after a case has set errorCode, since every other path returns
                    // first.
                    r.indyWriteMacRegister(61440, errorCode);
                    break;
            }
        }
    }
}
