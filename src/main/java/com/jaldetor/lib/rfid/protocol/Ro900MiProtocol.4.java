/*
 * Controls an RFID reader over a serial port by sending MAC register commands. Register writes go
 * through indyWriteMacRegister2 and register reads through readMacRegister; reads end in
 * writePacket4 on the output stream. A read always follows the same steps: set a state with
 * setState2, send the read, call startIndyResponseThread, then parse getResultString. channelTable
 * is shared state: profiles and device queries fill it, and channel programming, inventory and the
 * defaults read from it. Inventory is prepared by configureChannels, run by startInventory and
 * ended by stopOperation or stopInventoryCommand. stop2 shuts down the threads and the port, after
 * which every connection-checked call returns -7.
 */
package com.jaldetor.lib.rfid.protocol;

import android.os.Handler;
import com.jaldetor.lib.connection.SerialPort2;
import com.jaldetor.lib.rfid.codec.CryptoFlags;
import com.jaldetor.lib.rfid.codec.FlagBit;
import com.jaldetor.lib.rfid.type.ChannelInfo;
import com.jaldetor.lib.rfid.type.MemValues;
import com.jaldetor.lib.rfid.type.RFID;
import com.jaldetor.lib.rfid.type.ReaderConfig;
import com.jaldetor.lib.rfid.type.Settings;
import com.jaldetor.lib.rfid.vendor.chip.impinj.MacCommands;
import com.jaldetor.lib.util.ByteUtil;
import com.jaldetor.lib.util.DeviceInfo;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Locale;

public class Ro900MiProtocol {

    private static final boolean DEBUG_ENABLED                                  = true;
    public static final int CHUNK_SIZE                                          = 4;
    /**
     * Selects the zero-Q default path in setSimpleInventory; any other mode takes its Q values
     * from channelTable.
     */
    public static final int MODE_ONE                                            = 1;
    public static final int MODE_3                                              = 3;

    /**
     * Holds channel geometry, antenna mask, Q values, power, inventory mode and the authentication
     * states that the register commands below read or refill.
     */
    private final Settings channelTable;
    private final ReaderConfig deviceInfo;

    private ReaderThread readThread;
    private IndyResponseThread indyThread;

    private final CommandChannel channel;

    private Handler handler;
    private final HashSet<String> pendingKeys = new HashSet<>();
    private final Object lock = new Object();
    private String lastMessage;
    /**
     * Reset with setDefault2 and given an RF command code before each RF operation: 1 for
     * inventory, 2 or 14 for stop, and the erase and authentication codes further down.
     */
    private final MemValues command;

    /**
     * isConnected depends on this port; stop2 disconnects it and sets it to null, so every
     * connection-checked method then returns -7.
     */
    private SerialPort2 serialPort;
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * Builds the read-register packets that readMacRegister sends.
     */
    private final MacCommands impinjCommands;

    /**
     * Returns -7 when disconnected and -2 for a null or empty packet. Otherwise it makes up to ten
     * write attempts and stops at the first that completes, returning the packet length. It
     * returns -1 when every attempt throws or the output stream is null.
     */
    private int writePacket4(byte[] packet) {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "writePacket()");

        if (!isConnected()) {
            return -7;
        }

        if (packet == null || packet.length <= 0) {
            return -2;
        }

        int count = -1;
        // Locking on the array only serializes threads that send this same array instance; writes
        // of different packets are not ordered by this block.
        synchronized (packet) {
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
            ByteUtil.dumpHex(packet, packet.length);
        }

        return count;
    }

    /**
     * Returns the lowest antenna index whose bit is set in getAntennaSwitch2(), scanning from 0
     * and wrapping at getMaxAntenna2(). For example, mask 0b0110 with four antennas returns 1. At
     * least one set bit below the maximum is required, otherwise the loop never ends.
     */
    private int nextSelectedAntenna() {
        int nextAntenna = -1;

        do {
            nextAntenna++;
            if (nextAntenna >= channelTable.getMaxAntenna2())
                nextAntenna = 0;
        } while ((1 << nextAntenna & channelTable.getAntennaSwitch2()) == 0);

        return nextAntenna;
    }

    /**
     * Returns 0 only when the command builder yields no bytes; otherwise it returns writePacket4's
     * result. The register value itself is picked up afterwards by callers through
     * startIndyResponseThread and getResultString.
     */
    private int readMacRegister(int address) {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indyReadMacRegister() address=" + String.format(Locale.US, "0x%04x", address));

        byte[] data = impinjCommands.macReadRegisterCommand(address);
        return (data != null && data.length > 0 ? writePacket4(data) : 0);
    }

    /**
     * Requests an OEM register by writing its address to 0x0500 and then 3 to 0xF000. It returns
     * the sum of the two write results and reads no reply itself.
     */
    private int readOemRegister(int address) {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI",
                "indyReadOemRegister() address=" + Integer.toHexString(address));

        int result = 0;

        result += indyWriteMacRegister2(0x0500, address);
        result += indyWriteMacRegister2(0xF000, 0x0003);

        return result;
    }

    // Channel count, start frequency, channel spacing and PLL divide ratio per profile
    private int applyCommandProfile(int commandProfile) {
        // An unknown profile id returns -1 and leaves channelTable untouched; a known one returns
        // 0. Some profiles share values, e.g. 1, 13, 15 and 19 all get four channels from 8657
        // with spacing 6 and divide ratio 60.
        switch (commandProfile) {
            case 3:
                channelTable.setMaxChannel2(16);
                channelTable.setStartFreq2(7365);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(48);
                break;
            case 0:
                channelTable.setMaxChannel2(6);
                channelTable.setStartFreq2(9173);
                channelTable.setChannelSpacing2(6);
                channelTable.setPllDivideRatio2(60);
                break;
            case 9:
                channelTable.setMaxChannel2(19);
                channelTable.setStartFreq2(9168);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(60);
                break;
            case 8:
                channelTable.setMaxChannel2(6);
                channelTable.setStartFreq2(9168);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(60);
                break;
            case 17:
                channelTable.setMaxChannel2(2);
                channelTable.setStartFreq2(8677);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(60);
                break;
            case 23:
                channelTable.setMaxChannel2(17);
                channelTable.setStartFreq2(9156);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(60);
                break;
            case 11:
                channelTable.setMaxChannel2(4);
                channelTable.setStartFreq2(8651);
                channelTable.setChannelSpacing2(6);
                channelTable.setPllDivideRatio2(60);
                break;
            case 29:
                channelTable.setMaxChannel2(3);
                channelTable.setStartFreq2(8663);
                channelTable.setChannelSpacing2(6);
                channelTable.setPllDivideRatio2(60);
                break;
            case 1:
            case 13:
            case 15:
            case 19:
                channelTable.setMaxChannel2(4);
                channelTable.setStartFreq2(8657);
                channelTable.setChannelSpacing2(6);
                channelTable.setPllDivideRatio2(60);
                break;
            case 7:
                channelTable.setMaxChannel2(12);
                channelTable.setStartFreq2(3681);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 26:
                channelTable.setMaxChannel2(22);
                channelTable.setStartFreq2(3665);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 14:
                channelTable.setMaxChannel2(1);
                channelTable.setStartFreq2(3665);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 16:
                channelTable.setMaxChannel2(8);
                channelTable.setStartFreq2(3677);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 21:
                channelTable.setMaxChannel2(4);
                channelTable.setStartFreq2(3673);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 18:
                channelTable.setMaxChannel2(11);
                channelTable.setStartFreq2(3689);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 10:
                channelTable.setMaxChannel2(10);
                channelTable.setStartFreq2(3681);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 25:
                channelTable.setMaxChannel2(10);
                channelTable.setStartFreq2(3681);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 30:
                channelTable.setMaxChannel2(12);
                channelTable.setStartFreq2(3661);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 24:
                channelTable.setMaxChannel2(12);
                channelTable.setStartFreq2(3689);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 28:
                channelTable.setMaxChannel2(10);
                channelTable.setStartFreq2(3681);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 2:
                channelTable.setMaxChannel2(50);
                channelTable.setStartFreq2(3611);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 5:
                channelTable.setMaxChannel2(35);
                channelTable.setStartFreq2(3611);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 20:
                channelTable.setMaxChannel2(25);
                channelTable.setStartFreq2(3661);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 4:
                channelTable.setMaxChannel2(4);
                channelTable.setStartFreq2(3701);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 6:
                channelTable.setMaxChannel2(4);
                channelTable.setStartFreq2(3693);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 22:
                channelTable.setMaxChannel2(10);
                channelTable.setStartFreq2(3681);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 12:
                channelTable.setMaxChannel2(6);
                channelTable.setStartFreq2(3681);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
                break;
            case 27:
                channelTable.setMaxChannel2(12);
                channelTable.setStartFreq2(3689);
                channelTable.setChannelSpacing2(2);
                channelTable.setPllDivideRatio2(24);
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

        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indyGetTxOffTime()");

        setState2(9);

        result = readMacRegister(0x0307);
        if (result == 0) {
            LogUtil.log(0, DEBUG_ENABLED, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_OFF.");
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
            LogUtil.log(0, DEBUG_ENABLED, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_OFF.");

        return txOffTime;
    }

    /**
     * Returns -7 when disconnected and otherwise always 0, because the helpers' results are not
     * checked. States 10 and 0 alternate around the steps, and the method always ends in state 0.
     */
    public int setSimpleInventory(int mode) {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indySetSimpleInventory");

        if (!isConnected())
            return -7;

        setState2(10);

        if (mode == MODE_ONE) {
            // MODE_ONE sets the start, minimum and maximum Q all to "0". It then writes register
            // setting 42 as 1 under state 0, before building the default config under state 10.
            setQValue("0", "0", "0");
            setState2(0);
            setRegSetting(42, 0, Integer.toString(1), null, null, "0");

            setState2(10);
            buildDefaultConfig();
        } else {
            // Other modes take the three Q values from channelTable and then build the optional
            // config.
            setQValue(Integer.toString(channelTable.getStartQValue2()), Integer.toString(channelTable.getMinQValue2()), Integer.toString(channelTable.getMaxQValue2()));
            setState2(10);
            buildOptionalConfig();
        }

        setState2(0);

        return 0;
    }

    /**
     * Reads 0x030c, the register that setTxOnOverheadTime writes. It returns -1 when no read
     * packet was built and -32 when no result string arrives.
     */
    public int getTxOnOverheadTime() {
        int result;
        int txOffOverheadTime = -1;

        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indyGetTxOnOverheadTime()");

        setState2(9);

        result = readMacRegister(0x030c);
        if (result == 0) {
            LogUtil.log(0, DEBUG_ENABLED, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_ON_OVHD.");
            return -1;
        }


        startIndyResponseThread(0L);

        if (getResultString() != null)
            txOffOverheadTime = Integer.parseInt(getResultString());
        else
            txOffOverheadTime = -32;

        if (txOffOverheadTime == -32)
            LogUtil.log(0, DEBUG_ENABLED, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_ON_OVHD.");

        return txOffOverheadTime;
    }

    /**
     * Values outside 0..32767 are rejected with -3. The value is written under state 10, then
     * state 0 is restored. A positive byte count maps to 0 and anything else to -1. This setter
     * targets 0x030d.
     */
    public int setTxOffOverheadTime(int txOffOverheadTime) {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indySetTxOffOverheadTime()");

        if (txOffOverheadTime < 0 || txOffOverheadTime > 32767)
            return -3;

        int result;

        setState2(10);

        // The 0x7fff mask leaves every value that passed the range check unchanged, since 32767 is
        // 0x7fff.
        result = indyWriteMacRegister2(0x030d, txOffOverheadTime & 0x7fff);

        setState2(0);

        return (result > 0 ? 0 : -1);
    }

    /**
     * Reads 0x0306, the register that setTxOnTime writes, with the same -1 and -32 outcomes as the
     * other getters.
     */
    public int getTxOnTime() {
        int result, txOnTime = -1;

        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indyGetTxOnTime()");

        setState2(9);

        result = readMacRegister(0x0306);
        if (result == 0) {
            LogUtil.log(0, DEBUG_ENABLED, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_ON.");
            return -1;
        }

        startIndyResponseThread(0L);

        if (getResultString() != null)
            txOnTime = Integer.parseInt(getResultString());
        else
            txOnTime = -32;

        if (txOnTime == -32)
            LogUtil.log(0, DEBUG_ENABLED, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_ON.");

        return txOnTime;
    }

    /**
     * Writes 0x0307, the register that getTxOffTime reads back, with the same range rule and
     * return mapping.
     */
    public int setTxOffTime(int txOffTime) {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indySetTxOffTime()");

        if (txOffTime < 0 || txOffTime > 32767)
            return -3;

        int result;

        setState2(10);

        result = indyWriteMacRegister2(0x0307, txOffTime & 0x7fff);

        setState2(0);

        return (result > 0 ? 0 : -1);
    }

    /**
     * Writes 0x030c, read back by getTxOnOverheadTime; same range rule and return mapping.
     */
    public int setTxOnOverheadTime(int txOnOverheadTime) {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indySetTxOnOverheadTime()");

        if (txOnOverheadTime < 0 || txOnOverheadTime > 32767)
            return -3;

        int result;

        setState2(10);

        result = indyWriteMacRegister2(0x030c, txOnOverheadTime & 0x7fff);

        setState2(0);

        return (result > 0 ? 0 : -1);
    }

    /**
     * For each hardware entry from 0 to maxChannel-1, it selects the entry through 0x0C01, reads
     * its PLL value from 0x0C03 and its enable flag from 0x0C02. The array is then returned
     * ordered by sortChannelsByFrequency. mEntryNumber keeps the hardware index, so the link
     * survives the sort.
     */
    public ChannelInfo[] readChannelTable() {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indyReadChannelEntry()");

        int maxChannel = channelTable.getMaxChannel2();

        // A count of 0 or less triggers one OEM query (id 71) to refill channelTable; if it is
        // still 0 or less, the method returns null.
        if (maxChannel <= 0) {
            getOemSetting(71);
            maxChannel = channelTable.getMaxChannel2();
        }

        if (maxChannel <= 0) {
            LogUtil.log(0, DEBUG_ENABLED, "ProtocolIDRO900MI", "Invalid the number of max channel.");
            return null;
        }

        ChannelInfo[] channels = new ChannelInfo[maxChannel];
        int result;

        for (int i = 0; i < maxChannel; i++) {
            LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "Channel " + i);

            setState2(10);

            result = indyWriteMacRegister2(0x0C01, i);

            // A failed select does not stop the loop. The entry gets "N/A" and is disabled, and
            // both reads are skipped for it.
            if (result <= 0) {
                LogUtil.log(0, DEBUG_ENABLED, "ProtocolIDRO900MI", "Failed to write HST_RFTC_FRQCH_SEL.");

                channels[i] = new ChannelInfo();
                channels[i].mFrequency = "N/A";
                channels[i].mEnabled = false;
            } else {
                channels[i] = new ChannelInfo();

                setState2(9);

                result = readMacRegister(0x0C03);
                if (result > 0) {
                    startIndyResponseThread(0L);

                    // Only the low 16 bits are used, matching configureChannels, which puts the
                    // divide ratio in the upper half. For example, 3681 with ratio 24 gives
                    // 3681*100*60/24 = 920250, and 9173 with ratio 60 gives 917300. A null reply
                    // counts as 0, and a ratio of 0 throws ArithmeticException.
                    channels[i].mFrequency = String.valueOf((Integer.parseInt(getResultString() != null ? getResultString() : "0") & 0xffff)
                            * 100 * 60 / channelTable.getPllDivideRatio2());
                    LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "Freq: " + channels[i].mFrequency);
                } else {
                    LogUtil.log(0, DEBUG_ENABLED, "ProtocolIDRO900MI", "Failed to read HST_RFTC_FRQCH_DESC_PLLDIVMULT.");
                }

                setState2(9);

                result = readMacRegister(0x0C02);
                if (result > 0) {
                    startIndyResponseThread(0L);

                    // The entry is enabled only when the reply is exactly "1"; null or any other
                    // text gives false.
                    channels[i].mEnabled = (getResultString() != null && getResultString().equals("1")
                    ? true : false);
                    LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "enabled: " + channels[i].mEnabled);
                } else {
                    LogUtil.log(0, DEBUG_ENABLED, "ProtocolIDRO900MI", "Failed to write HST_RFTC_FRQCH_CFG.");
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
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indySetTxOnTime()");

        if (txOnTime < 0 || txOnTime > 32767)
            return -3;

        int result;

        setState2(10);

        result = indyWriteMacRegister2(0x0306, txOnTime & 0x7fff);

        setState2(0);

        return (result > 0 ? 0 : -1);
    }

    /**
     * Stores the inverse of the argument: 1 clears the power-on antenna detection flag and any
     * other value sets it. getInventoryStatus reports that flag, so setAutoTune(1) makes it return
     * 0.
     */
    public int setAutoTune(int autoTune) {
        channelTable.setPowerOnAntennaDetectionEnabledState2(!(autoTune == 1));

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

        int globalBand = channelTable.getGlobalBand2();

        // Band 1 uses one flag word and every other band the other; the chosen word is written to
        // 0x0C04 for every entry.
        int flags;
        if (globalBand == 1)
            flags = 0x14070300;
        else
            flags = 0x14070100;

        // In band 5, entries below 10 count from the table's start frequency. Later entries count
        // from 3661, with the channel number reduced by 10. The spacing term uses
        // getChannelNumber2() rather than the loop index i.
        if (globalBand == 5) {
            for (int i = 0; i < channelTable.getMaxChannel2(); i++) {

                indyWriteMacRegister2(0x0C01, i);

                int pllDivMultip;

                if (i < 10) {
                    pllDivMultip = channelTable.getStartFreq2() + (channelTable.getChannelSpacing2() * (channelTable.getChannelNumber2()));
                    // The divide ratio sits in bits 16 and up. For example, profile 3 values
                    // (start 7365, spacing 2, ratio 48) with channel number 0 give 7365 | (48 <<
                    // 16) = 3153093.
                    pllDivMultip |= channelTable.getPllDivideRatio2() << 16;
                } else {
                    pllDivMultip = 3661 + (channelTable.getChannelSpacing2() * ((channelTable.getChannelNumber2())-10));
                    pllDivMultip |= channelTable.getPllDivideRatio2() << 16;
                }

                indyWriteMacRegister2(0x0C03, pllDivMultip);
                indyWriteMacRegister2(0x0C04, flags);
                indyWriteMacRegister2(0x0C02, 1);
            }
        } else if (globalBand == 8 || globalBand == 9) {
            // In bands 8 and 9, entries 0, 1 and 2 get the start frequency, 9180 and 9192. Later
            // entries start from 9204 with the channel number reduced by 3. Shift binds tighter
            // than |, so each case ORs the shifted ratio into the low value.
            for (int i = 0; i < channelTable.getMaxChannel2(); i++) {

                indyWriteMacRegister2(0x0C01, i);

                int pllDivMultip;

                switch(i) {
                    case 0:
                        pllDivMultip = channelTable.getStartFreq2() | channelTable.getPllDivideRatio2() << 16;
                        break;
                    case 1:
                        pllDivMultip = 9180 | channelTable.getPllDivideRatio2() << 16;
                        break;
                    case 2:
                        pllDivMultip = 9192 | channelTable.getPllDivideRatio2() << 16;
                        break;
                    default:
                        pllDivMultip = 9204 + (channelTable.getChannelSpacing2() * ((channelTable.getChannelNumber2())-3));
                        pllDivMultip |= channelTable.getPllDivideRatio2() << 16;
                        break;
                }

                indyWriteMacRegister2(0x0C03, pllDivMultip);
                indyWriteMacRegister2(0x0C04, flags);
                indyWriteMacRegister2(0x0C02, 1);
            }
        } else {
            // All other bands use the start frequency plus the spacing times getChannelNumber2()
            // for every entry.
            for (int i = 0; i < channelTable.getMaxChannel2(); i++) {
                indyWriteMacRegister2(0x0C01, i);

                int pllDivMultip = channelTable.getStartFreq2() + (channelTable.getChannelSpacing2() * (channelTable.getChannelNumber2()));
                pllDivMultip |= channelTable.getPllDivideRatio2() << 16;

                indyWriteMacRegister2(0x0C03, pllDivMultip);
                indyWriteMacRegister2(0x0C04, flags);
                indyWriteMacRegister2(0x0C02, 1);
            }
        }

        indyWriteMacRegister2(0x0114, channelTable.getPowerLevel2());

        // nextSelectedAntenna needs a non-zero antenna mask at this point, or configuration stalls
        // here.
        indyWriteMacRegister2(0x0113, nextSelectedAntenna());

        indyWriteMacRegister2(0x010D, 0);
        indyWriteMacRegister2(0x010E, 0);
        indyWriteMacRegister2(0x0100, 12);
        indyWriteMacRegister2(0x0101, 0);

        // Register mode and state 16 are set only after every channel entry is written.
        // stopInventoryCommand turns register mode off and zeroes the same 0x010D and 0x010E
        // registers.
        setRegisterMode(true);
        setState2(16);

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

        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indyStartInventory");

        if (!isConnected())
            return -7;

        setState2(0);
        readThread.resetIgnoreAbort();

        setState2(1);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(1);

        ret = indyWriteMacRegister2(0x0700, (channelTable.getInventoryMode2() != 0 ? true : false) ? 0xFFFF : 0x0001);

        if (ret > 0) {
            ret = indyWriteMacRegister2(0xF000, 15);
        }

        return (ret > 0 ? 0 : ret);
    }

    /**
     * Writes are not checked and 0 is always returned; the method ends in state 0.
     */
    public int stopInventoryCommand() {
        int ret = 0;

        setRegisterMode(false);

        indyWriteMacRegister2(0x010D, 0);
        indyWriteMacRegister2(0x010E, 0);

        setState2(0);
        return ret;
    }

    /**
     * The action depends on getStatus(). Status 1 sets RF command 2 and aborts only when the
     * inventory mode is 1; otherwise it just returns to state 0. Any other non-zero status sets RF
     * command 14 and aborts, and status 0 does nothing. A non-zero indyAbort2 result becomes -17.
     */
    public int stopOperation() {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indyStopOperation");

        if (!isConnected())
            return -7;

        int ret = 0;
        int status = getStatus();
        if (status == 1) {
            command.setDefault2();
            command.setRFCommand2(2);

            if (channelTable.getInventoryMode2() == 1)
                ret = indyAbort2() == 0 ? 0 : -17;
            else
                setState2(0);
        } else if (getStatus() != 0) {
            command.setDefault2();
            command.setRFCommand2(14);

            ret = indyAbort2() == 0 ? 0 : -17;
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
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "loadSettingsFromDevice");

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
     * Resets channelTable's non-persistent values and deviceInfo, then writes them back as
     * register settings. These are 35 (start, minimum and maximum Q), 58 (dwell time and 16), 59
     * (power level and 16), 42 (toggle), and last 40 with 1. The first four are the ids
     * loadSettingsFromDevice reads back.
     */
    public boolean setSettingsDefault() {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "setSettingsDefault");

        if (!isConnected())
            return false;

        if (channelTable == null)
            return false;

        channelTable.setNonPersistentDefault2();
        deviceInfo.resetDefaults();

        setRegSetting(35, 0, Integer.toString(channelTable.getStartQValue2()), Integer.toString(channelTable.getMinQValue2()), Integer.toString(channelTable.getMaxQValue2()), "0");
        SysUtil.delay(20);

        setRegSetting(58, 0, Integer.toString(channelTable.getDwellTime3()), Integer.toString(16), null, "0");
        SysUtil.delay(20);

        setRegSetting(59, 0, Integer.toString(channelTable.getPowerLevel2()), Integer.toString(16), null, "0");
        SysUtil.delay(20);

        setRegSetting(42, 0, Integer.toString(channelTable.getToggle2()), null, null, "0");
        SysUtil.delay(20);
        setRegSetting(40, 0, Integer.toString(1), null, "0", "0");

        return true;
    }

    /**
     * Both threads are stopped before the port is disconnected; the streams and handler are then
     * dropped, so isConnected reports false. Always returns true.
     */
    public boolean stop2() {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "stop()");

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
        return (channelTable.getPowerOnAntennaDetectionEnabledState2() ? 1 : 0);
    }

    /**
     * Returns 0 without writing when DeviceInfo.isHwModelSupported() is true. Otherwise it writes
     * the intermediate authentication state, turned into a bit by FlagBit.toBit, to 0x0E0C. A
     * positive byte count becomes 0 and other results pass through; authenticationMethod is only
     * logged.
     */
    public int configureAuthentication2(int authenticationMethod) {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "configureAuthentication() cmd=" + authenticationMethod);

        if (DeviceInfo.isHwModelSupported())
            return 0;

        int result = indyWriteMacRegister2(
                0x0E0C,
                FlagBit.toBit(channelTable.getAuthenticationIntermediateState2())
        );

        return (result > 0 ? 0 : result);
    }

    /**
     * Takes the same hardware-model shortcut. The flag word comes from CryptoFlags.buildFlags on
     * csi and the prior authentication and challenge states. A negative word returns -101 before
     * anything is sent.
     */
    public int configureChallenge4(int authenticationMethod, int csi) {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "configureChallenge() cmd=" + authenticationMethod + " csi=" + csi);

        if (DeviceInfo.isHwModelSupported())
            return 0;

        boolean enableAuthentication = channelTable.getPriorAuthenticationState3();
        boolean enableChallenge = channelTable.getPriorChallengeState3();
        int flags;

        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "csi=" + csi + " enableAuthentication=" + enableAuthentication);
        flags = CryptoFlags.buildFlags(csi, enableAuthentication, enableChallenge);

        if (flags < 0) {
            return -101;
        }

        int result = indyWriteMacRegister2(0x0E00, flags);

        // A failed 0x0E00 write returns its non-positive count. configureChallenge3 must return
        // exactly 0 for configureAuthentication2 to run, and that result is what is returned. A
        // positive value from configureChallenge3 ends as 0 without the authentication step; a
        // negative one is returned as is.
        if (result > 0 && (
                result = configureChallenge3(authenticationMethod)
        ) == 0) {
            result = configureAuthentication2(authenticationMethod);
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
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI", "indyFujitsuBurstErase");

        int bitmaskWord = 0xE006;

        if (bank < 1 || bank > 3
                || address < 0 || (address % 2) != 0
                || length < 0 || length > 255 || (length % 2) != 0)
            return -3;

        setState2(1105);

        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(115);

        indyWriteMacRegister2(0x0A1A, bitmaskWord);
        indyWriteMacRegister2(0x0A02, bank);
        indyWriteMacRegister2(0x0A03, address);
        indyWriteMacRegister2(0x0A04, length);

        indyWriteMacRegister2(0xF000, 47);

        return 0;
    }

    /**
     * Returns -7 when disconnected and -3 for any method other than TAM1 or TAM2. For TAM2 only, a
     * bank outside 1..3 returns 11, and ptr and length must each be 0 or 1, else -3. TAM1 ignores
     * bank, ptr and length.
     */
    public int nxpAuthenticate(int tam, int bank, int ptr, int length) {
        LogUtil.log(3, DEBUG_ENABLED, "ProtocolIDRO900MI",
                "indyNxpAuthenticate() tam=" + tam + " bank=" + bank + " ptr=" + ptr + " length=" + length);

        if (!isConnected())
            return -7;

        if (tam != RFID.AuthenticationMethod.Tam.TAM1 && tam != RFID.AuthenticationMethod.Tam.TAM2)
            return -3;
        if (tam == RFID.AuthenticationMethod.Tam.TAM2 && bank != 1 && bank != 2 && bank != 3)
            return 11;
        if (tam == RFID.AuthenticationMethod.Tam.TAM2 && ptr != 0 && ptr != 1)
            return -3;
        if (tam == RFID.AuthenticationMethod.Tam.TAM2 && length != 0 && length != 1)
            return -3;

        // State 20 and RF command 140 (TAM1) or 141 (TAM2) are set before any register is written.
        setState2(20);

        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(tam == RFID.AuthenticationMethod.Tam.TAM1 ? 140 : 141);

        int result = 0;
        // TAM2 writes bank, ptr and length in order, stopping at the first non-positive result.
        // TAM1 skips them with result 0, which still passes the >= 0 check below.
        if (tam == RFID.AuthenticationMethod.Tam.TAM2) {
            result = indyWriteMacRegister2(0x0A02, bank);

            if (result > 0) {
                result = indyWriteMacRegister2(0x0A03, ptr);
                if (result > 0)
                    result = indyWriteMacRegister2(0x0A04, length);
            }
        }

        // The trigger to 0xF000 is 48 for TAM1 or 49 for TAM2; a positive count maps to 0,
        // otherwise the last result is returned.
        if (result >= 0)
            result = indyWriteMacRegister2(0xF000, tam == RFID.AuthenticationMethod.Tam.TAM1 ? 48 : 49);

        return (result > 0 ? 0 : result);
    }

}
