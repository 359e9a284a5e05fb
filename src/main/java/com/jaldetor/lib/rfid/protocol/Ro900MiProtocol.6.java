/*
 * Drives an RFID reader module over a serial link by writing values into numbered MAC registers
 * through indyWriteMacRegister2, then starting an operation with a final write to register 0xF000.
 * Each tag operation follows the same order: setState2 records the operation, the channel counters
 * and the command record are reset, the RF command number is set, the parameter registers are
 * written, and the write to 0xF000 comes last. A write result above zero counts as success. The
 * first non-positive result stops the chain and is returned, and a chain that succeeds all the way
 * through is reported as 0. Stored defaults such as passwords, selection targets and challenge
 * settings live in channelTable and are read when an argument is null or during configuration.
 * Firmware upgrade runs on its own thread and reports back through the Android Handler given to
 * setHandler.
 */
package com.jaldetor.lib.rfid.protocol;

import android.os.Handler;

import com.jaldetor.lib.comm.SerialPort2;
import com.jaldetor.lib.io.serial.SerialPort;
import com.jaldetor.lib.rfid.auth.Nonce;
import com.jaldetor.lib.rfid.auth.PacketBuilder;
import com.jaldetor.lib.rfid.codec.BoolBit;
import com.jaldetor.lib.rfid.codec.FlagPacker;
import com.jaldetor.lib.rfid.support.BitField;
import com.jaldetor.lib.rfid.support.RfidUtil;
import com.jaldetor.lib.rfid.type.ChannelInfo;
import com.jaldetor.lib.rfid.type.MemValues;
import com.jaldetor.lib.rfid.type.RFID;
import com.jaldetor.lib.rfid.type.ReaderConfig;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.type.Settings;
import com.jaldetor.lib.rfid.vendor.chip.impinj.FirmwareUpgrader;
import com.jaldetor.lib.util.ConfigUtil;
import com.jaldetor.lib.util.DeviceInfo;
import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Locale;

// RO900MI protocol: firmware upgrade, inventory setup, tag access and
// authentication commands, and opening the serial port.
public class Ro900MiProtocol {

    public static final int CHUNK_SIZE = 4;

    private static final String TAG = "ProtocolIDRO900MI";

    //
    //  RFID Reader Connection
    //

    private SerialPort2 serialPort;

    /**
     * Both streams are taken from the serial port by openPort, and only after connect succeeds.
     */
    private InputStream inputStream;
    private OutputStream outputStream;

    //
    //  Parameters
    //

    private String lastMessage;
    private SelectionCriterias selectionCriterias;
    /**
     * Switched through setRunning around the firmware upgrade, so it stays true for the whole
     * upgrade thread's work.
     */
    private boolean running;

    //
    //  Threads
    //

    private ReaderThread readThread;
    private IndyResponseThread indyThread;

    private final HashSet<String> pendingKeys = new HashSet<>();
    private final Object lock = new Object();

    //
    //  State Context
    //

    private final MemValues command;
    /**
     * The counters are reset at the start of every tag command, so each operation counts from
     * zero.
     */
    private final CommandChannel channel;
    /**
     * Stored reader settings: default kill and access passwords, session and selection targets,
     * the challenge flag, the cached channel list and the extension bits written to register
     * 0x0203.
     */
    private final Settings channelTable;
    private final ReaderConfig deviceInfo;

    //
    //  Communication Context
    //

    private Handler handler;

    /**
     * Returns -7 when not connected and -13 when the file is missing. Otherwise it returns 0 at
     * once, and a background thread does the upgrade, so the real outcome arrives later as Handler
     * messages.
     */
    public int upgradeFirmware(final String fileFullPath) {
        LogUtil.log(3, true, TAG, "indyUpgradeFW");

        if (!isConnected()) {
            return -7;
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
     * writes the message's character count to 0x0E17 before triggering 0x3C. A null or empty
     * message returns -3.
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

            setState2(21);

            channel.resetCounters();
            command.setDefault2();
            command.setRFCommand2(21);

            int result;
            int reg = 0x0E17; // 3607

            int values[] = new int[100];
            char chars[] = message.toCharArray();
            HexUtil.packHexNibbles(values, chars);

            result = indyWriteMacRegister2(reg, messageLength);
            if (result > 0) {
                result = indyWriteMacRegister2(0xF000, 0x003C); // 60;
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
            return -7;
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
            setState2(10);

            int reg = 0x0E02;
            int value = length;

            int values[] = new int[100];
            char chars[] = message.toCharArray();
            HexUtil.packHexNibbles(values, chars);

            int result;
            int i;

            // The flag is stored before any write, so it is kept even if a write fails.
            // configureChallenge3 later writes this flag to 0x0E01.
            channelTable.setChallengeImmediateState2(turnOn);

            // 0x0E02 receives the caller's length, not the message's character count.
            result = indyWriteMacRegister2(reg, value);
            if (result > 0) {
                // challenge data blocks start at 0x0E04
                value = 0x0e04;

                // Blocks go to consecutive registers: with 3 blocks they are 0x0E04, 0x0E05 and
                // 0x0E06. The loop stops at the first failing write, and that result is returned.
                for (i = 0; i < block_count; i++) {
                    reg = value + i;

                    // The short cast leaves the register unchanged, because the highest one used,
                    // 0x0E0B for 8 blocks, fits in a short.
                    result = indyWriteMacRegister2((short) reg, values[i]);

                    if (result <= 0) {
                        break;
                    }
                }

            }

            setState2(0);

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
            return -7;
        }

        setState2(5);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(5);

        String key = pwd;

        if (pwd == null) {
            key = channelTable.getKillPassword();
        }

        int killPassword = RfidUtil.makePasswordValue2(key);

        String capassword = capwd;

        if (capassword == null) {
            capassword = channelTable.getAccessPassword3();
        }

        int accessPassword = RfidUtil.makePasswordValue2(capassword);

        // The kill password goes to 0x0A07 and the access password to 0x0A06, then 0x13 is written
        // to 0xF000. Each write runs only if the one before it succeeded.
        int result = indyWriteMacRegister2(0x0A07, killPassword);
        if (result > 0) {

            result = indyWriteMacRegister2(0x0A06, accessPassword);
            if (result > 0) {

                result = indyWriteMacRegister2(0xF000, 0x0013);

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
            return -7;
        }

        setState2(4);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(6);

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
            pw = channelTable.getAccessPassword3();
        }

        int reg;
        int value = RfidUtil.makePasswordValue2(pw);
        // The action value fills the low bits and the mask is shifted up by 10: action 0x0003 with
        // mask 0x0002 gives 0x0003 | 0x0800 = 0x0803.
        int lockConfig = (actionValues[0] | (maskValues[0] << 10));

        int result = indyWriteMacRegister2(0x0A06, value);
        if (result > 0) {

            reg = 0x0A05;
            value = lockConfig;

            result = indyWriteMacRegister2(reg, value);
            if (result > 0) {

                result = indyWriteMacRegister2(0xF000, 0x0012);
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
            return -7;
        }

        // The ignore-abort flag is reset between setting state 0 and state 1, so it is cleared
        // before the new state takes effect.
        setState2(0);
        readThread.resetIgnoreAbort();
        setState2(1);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(1);

        // Both choices are kept in channelTable as 1 or 0 for later reads.
        channelTable.setInventoryMode2(isInventory ? 1 : 0);
        channelTable.setInventoryPcReportState2(aPC_EPC ? 1 : 0);

        int result;
        // 0x0700 gets 0xFFFF when isInventory is true and 0x0001 otherwise. The start command is
        // written only if this write succeeded.
        if (isInventory) {
            result = indyWriteMacRegister2(0x0700, 0xFFFF);
        } else {
            result = indyWriteMacRegister2(0x0700, 0x0001);
        }

        if (result > 0) {
            result = indyWriteMacRegister2(0xF000, 0x000F);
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
            setState2(10);

            int result = 0;

            for (int i = 0; i < channels.length; i++) {
                // Each entry is selected through HST_RFTC_FRQCH_SEL by its mEntryNumber. The
                // configuration write for that same entry follows the select.
                int value = channels[i].mEntryNumber;
                int reg = 0x0C01; // HST_RFTC_FRQCH_SEL

                result = indyWriteMacRegister2(reg, value);

                if (result <= 0) {
                    LogUtil.log(0, true, TAG, "Failed to write HST_RFTC_FRQCH_SEL.");
                    break;
                }

                reg = 0x0C02; // HST_RFTC_FRQCH_CFG
                value = 0;
                // isFcc is true when retry is enabled or the global band is non-zero.
                boolean isFcc = (channelTable.getRetryEnabled() || channelTable.getGlobalBand2() != 0) ? true : false;

                // the first entry stays disabled unless the band or retry setting allows it
                if ((isFcc || i != 0) && channels[i].mEnabled) {
                    // Bit 0 enables the entry. With retry off and band 0, entry 0 gets 0 even when
                    // mEnabled is set, while entry 1 with mEnabled gets 1.
                    value |= 1;
                }

                result = indyWriteMacRegister2(reg, value);
                if (result <= 0) {
                    LogUtil.log(0, true, TAG, "Failed to write HST_RFTC_FRQCH_CFG.");
                    break;
                }
            }

            // The state returns to 0 whether the loop finished or broke early.
            setState2(0);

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
     * table once if none is cached. RFD_MD_TARI is only logged.
     */
    public boolean configureInventoryFull(int RFD_MD_TARI, int RFD_MD_BLF, boolean selection) {
        LogUtil.log(3, true, TAG, "configureInventory()"
                + " cmd=" + RFD_MD_TARI
                + " blockWriteMode=" + RFD_MD_BLF
                + " enableSelection=" + selection);

        int mdEnable = channelTable.getImpinjExtensions2();
        // Only the low four bits are replaced: a stored 0x35 with RFD_MD_BLF 0x12 gives 0x30 | 0x2
        // = 0x32.
        mdEnable = (mdEnable & ~0xF) | (RFD_MD_BLF & 0x000F);

        channelTable.setImpinjExtensions(mdEnable);

        channelTable.setSelectionMaskState3(selection);

        int result;
        int selectMask;

        // With selection on, the selection target is the stored target plus one and the mask is
        // 0x4001. With selection off, the target is 1 and the mask is 1.
        if (selection) {
            // Select set mask and action
            result = indyWriteMacRegister2(0x0900,
                    BitField.packAction(0)
                            | BitField.packSessionTarget(channelTable.getInventorySessionTarget2())
                            | BitField.packSessionNumber(channelTable.getSession3())
                            | BitField.packSelectionTarget(channelTable.getInventorySelectionTarget2() + 1)
                            | BitField.packFlagBits(0)
            );

            selectMask = 0x4001;
            BitField.recordSelectionMask(0x4001);
        } else {
            result = indyWriteMacRegister2(0x0900,
                    BitField.packAction(0)
                            | BitField.packSessionTarget(channelTable.getInventorySessionTarget2())
                            | BitField.packSessionNumber(channelTable.getSession3())
                            | BitField.packSelectionTarget(1)
                            | BitField.packFlagBits(0)
            );

            BitField.recordSelectionAction(1);
            selectMask = 1;
        }

        // All three writes run every time because they sit in one expression. false is returned
        // only when their summed results are zero or less.
        if (result + indyWriteMacRegister2(0x0901, selectMask)
                + indyWriteMacRegister2(0x0203, channelTable.getImpinjExtensions2()) <= 0) {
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
    public boolean configureInventorySelection(int RFD_MD_TARI, boolean selection) {
        LogUtil.log(3, true, TAG, "configureInventory()"
                + " cmd=" + RFD_MD_TARI
                + " enableSelection=" + selection);

        channelTable.setSelectionMaskState3(selection);

        int result;
        int selectMask;

        if (selection) {
            // Select set mask and action
            result = indyWriteMacRegister2(0x0900,
                    BitField.packAction(0)
                            | BitField.packSessionTarget(channelTable.getInventorySessionTarget2())
                            | BitField.packSessionNumber(channelTable.getSession3())
                            | BitField.packSelectionTarget(channelTable.getInventorySelectionTarget2() + 1)
                            | BitField.packFlagBits(0)
            );

            selectMask = 0x4001;
            BitField.recordSelectionMask(0x4001);
        } else {
            result = indyWriteMacRegister2(0x0900,
                    BitField.packAction(0)
                            | BitField.packSessionTarget(channelTable.getInventorySessionTarget2())
                            | BitField.packSessionNumber(channelTable.getSession3())
                            | BitField.packSelectionTarget(1)
                            | BitField.packFlagBits(0)
            );

            BitField.recordSelectionAction(1);
            selectMask = 1;
        }

        // As in configureInventoryFull, all three writes always run, and only a non-positive sum
        // fails.
        if (result + indyWriteMacRegister2(0x0901, selectMask)
                + indyWriteMacRegister2(0x0203, channelTable.getImpinjExtensions2()) <= 0) {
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
     * RFD_MD_CHALLENGE is only logged.
     */
    public int configureChallenge3(int RFD_MD_CHALLENGE) {
        LogUtil.log(3, true, TAG, "configureChallenge()"
                + " cmd=" + RFD_MD_CHALLENGE);

        if (DeviceInfo.isHwModelSupported()) {
            return 0;
        }

        int value = 0;
        int result;

        value = BoolBit.toBit(channelTable.getChallengeImmediateState2());
        result = indyWriteMacRegister2(0x0E01, value);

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
            return -7;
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
        if ((accessPassword != null) && (!RfidUtil.checkPassword2(accessPassword))) {
            return 4;
        }

        setState2(24);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(reg == 0 ? 25 : 26);

        int value = 0;
        int result = 0;

        // Without an access password, 0x0A06 is not written and result stays 0, so the >= 0 test
        // below still lets the privilege write go ahead.
        if (accessPassword != null) {
            value = RfidUtil.makePasswordValue2(accessPassword);
            result = indyWriteMacRegister2(0x0A06, value);
        }

        if (result >= 0) {
            // The password argument is written as the privilege value to 0x0E50. The trigger
            // follows only if that write succeeded.
            value = password;
            result = indyWriteMacRegister2(0x0E50, value);

            if (result > 0) {
                value = reg == 0 ? 0x003F : 0x0040;
                result = indyWriteMacRegister2(0xF000, value);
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
            return -7;
        }

        // Lengths above 253 are rejected with -3. Zero or negative lengths are not checked here.
        if (length > 253) {
            return -3;
        }

        setState2(2);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(3);

        // A null password falls back to the stored access password.
        int value = RfidUtil.makePasswordValue2(
                (password == null) ? channelTable.getAccessPassword3() : password
        );

        // The bank, address, length and password go to 0x0A02, 0x0A03, 0x0A04 and 0x0A06 in that
        // order, then 0x10 on 0xF000 starts the read.
        int result = indyWriteMacRegister2(0x0A02, memBank);
        if (result > 0) {

            result = indyWriteMacRegister2(0x0A03, address);
            if (result > 0) {

                result = indyWriteMacRegister2(0x0A04, length);
                if (result > 0) {

                    result = indyWriteMacRegister2(0x0A06, value);
                    if (result > 0) {

                        result = indyWriteMacRegister2(0xF000, 0x0010);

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
        setState2(1104);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(114);

        reg = 0x0A1A;
        indyWriteMacRegister2(reg, 0xE005);

        indyWriteMacRegister2(0x0A02, memBank);

        indyWriteMacRegister2(0x0A03, address);

        indyWriteMacRegister2(0x0A04, totalWordCount);

        char data_chars[] = data.toCharArray();
        int data_values[] = new int[100];
        HexUtil.packHexChars(data_values, data_chars);
        // Each data register 0x0A09 + i gets two consecutive packed values, the first shifted left
        // by 16. With 4 words, registers 0x0A09 to 0x0A0C take the pairs (0,1), (2,3), (4,5) and
        // (6,7).
        for (int i = 0; i < totalWordCount; i++) {
            reg = 0x0A09 + i;
            indyWriteMacRegister2(reg, (data_values[(i * 2)] << 16) | data_values[(i * 2) + 1]);
        }

        indyWriteMacRegister2(0xF000, 0x002F);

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

        channelTable.setEncryptionKey3(keyIndex, value);

        return 0;
    }

    public int nxpAuthenticate(int RFD_AM_CONFIG, String message, int length) {
        LogUtil.log(3, true, TAG, "indyNxpAuthenticate()"
                + " tam=" + RFD_AM_CONFIG
                + " message=" + message
                + " length=" + length);

        if (!isConnected()) {
            return -7;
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
            // RFD_AM_CONFIG it is the payload extracted by PacketBuilder. A null from either
            // returns -3 before any state change.
            String challenge =
                    (RFD_AM_CONFIG == RFID.AuthenticationMethod.Tam.TAM1) ?
                            Nonce.extractNonce(message) :
                            PacketBuilder.extractPayload(message);

            if (challenge == null) {
                return -3;
            }

            setState2(20);

            channel.resetCounters();
            command.setDefault2();
            command.setRFCommand2(19);
            // The extracted challenge is stored in the command record. authenticate, which
            // otherwise sends the same registers, does not do this.
            command.setIChallenge2(challenge);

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
            result = indyWriteMacRegister2(reg, value);
            if (result > 0) {

                int i;
                for (i = 0; i < block_count; i++) {
                    reg = 0x0E0F + i;

                    result = indyWriteMacRegister2((short) reg, values[i]);
                    if (result <= 0) {
                        break;
                    }
                }

                if (result > 0) {
                    value = 0xF000;
                    result = indyWriteMacRegister2(value, 0x003B);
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
        // 10. A password failing checkPassword2 also returns -3.
        if (lockValue == null || lockValue.length() != 1) {
            return -3;
        }

        if (!RfidUtil.checkPassword2(password)) {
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

        setState2(1100);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(110);

        // Memory bank 3, the address, the lock value and the password go to 0x0A02, 0x0A03, 0x0A09
        // and 0x0A0A after 0x0A1A is set to 0xE001. The results are not checked, and 0 is
        // returned.
        int passwordValue = RfidUtil.makePasswordValue2(password);
        reg = 0x0A1A;
        indyWriteMacRegister2(reg, 0xE001);

        reg = 0x0A02;
        value = 3;
        indyWriteMacRegister2(reg, value);

        reg = 0x0A03;
        value = address;
        indyWriteMacRegister2(reg, value);

        reg = 0x0A09;
        value = lockEBV;
        indyWriteMacRegister2(reg, value);

        reg = 0x0A0A;
        value = passwordValue;
        indyWriteMacRegister2(reg, value);

        indyWriteMacRegister2(0xF000, 0x002F);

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

        if (!RfidUtil.checkPassword2(apwd)) {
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

        setState2(1107);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(117);

        int passwordValue = RfidUtil.makePasswordValue2(apwd);
        reg = 0x0A1A;
        indyWriteMacRegister2(reg, 0xE008);

        reg = 0x0A03;
        value = areaCode;
        indyWriteMacRegister2(reg, value);

        reg = 0x0A09;
        value = (int) lockEBV;
        indyWriteMacRegister2(reg, value);

        reg = 0x0A0A;
        value = passwordValue;
        indyWriteMacRegister2(reg, value);

        indyWriteMacRegister2(0xF000, 0x002F);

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
            return -7;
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

        setState2(20);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(19);

        int result;
        int value;
        int reg;

        int values[] = new int[100];
        char chars[] = message.toCharArray();
        HexUtil.packHexNibbles(values, chars);

        value = length;
        reg = 0x0E0D;

        result = indyWriteMacRegister2(reg, value);
        if (result > 0) {
            int i;
            for (i = 0; i < block_count; i++) {
                reg = 0x0E0F + i;

                result = indyWriteMacRegister2((short) reg, values[i]);
                if (result <= 0) {
                    break;
                }
            }

            if (result > 0) {
                result = indyWriteMacRegister2(0xF000, 0x003B);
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

        if (indyWriteMacRegister2(0x0A1A, enable ? 0x300 : 0x0000) <= 0) {
            return -1;
        }

        return 0;
    }

    /**
     * Changes only the BLF nibble and reuses the selection flag stored by an earlier
     * configureInventoryFull or configureInventorySelection call.
     */
    public boolean configureInventoryBlock(int RFD_MD_TARI, int RFD_MD_BLF) {
        LogUtil.log(3, true, TAG, "configureInventory()"
                + " cmd=" + RFD_MD_TARI
                + " blockWriteMode=" + RFD_MD_BLF);

        int mdEnable = channelTable.getImpinjExtensions2();
        mdEnable = (mdEnable & ~0xF) | (RFD_MD_BLF & 0x000F);

        channelTable.setImpinjExtensions(mdEnable);

        int result;
        int selectMask;

        // The flag defaults to whatever channelTable already holds, so the select registers match
        // the last configured selection choice.
        if (channelTable.getSelectionMaskState3()) {
            // Select set mask and action
            result = indyWriteMacRegister2(0x0900,
                    BitField.packAction(0)
                            | BitField.packSessionTarget(channelTable.getInventorySessionTarget2())
                            | BitField.packSessionNumber(channelTable.getSession3())
                            | BitField.packSelectionTarget(channelTable.getInventorySelectionTarget2() + 1)
                            | BitField.packFlagBits(0)
            );

            selectMask = 0x4001;
            BitField.recordSelectionMask(0x4001);

        } else {
            result = indyWriteMacRegister2(0x0900,
                    BitField.packAction(0)
                            | BitField.packSessionTarget(channelTable.getInventorySessionTarget2())
                            | BitField.packSessionNumber(channelTable.getSession3())
                            | BitField.packSelectionTarget(1)
                            | BitField.packFlagBits(0)
            );

            BitField.recordSelectionAction(1);
            selectMask = 1;
        }

        if (result + indyWriteMacRegister2(0x0901, selectMask)
                + indyWriteMacRegister2(0x0203, channelTable.getImpinjExtensions2()) <= 0) {
            return false;
        }

        if (channelTable.getChannelInfos() == null) {
            ChannelInfo[] channels = readChannelTable();
            channelTable.setChannelInfos(channels);
        }

        return true;
    }
}
