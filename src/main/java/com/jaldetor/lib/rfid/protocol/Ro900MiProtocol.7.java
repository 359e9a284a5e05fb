/*
 * Drives an RFID reader module by writing numbered registers with indyWriteMacRegister2 and
 * starting each operation by writing a command code to register 61440. Results come back through
 * startIndyResponseThread followed by getResultString or readRegister. A typical operation runs in
 * a fixed order: choose a state with setState2, reset commManager, reset mem with setDefault2 and
 * tag it with setRFCommand2, write the parameter registers, then write the trigger. mSettings is
 * the shared cached configuration: it is read to build register words and updated by the setting
 * methods. Most methods return 0 on success, -3 for rejected arguments and -7 when not connected.
 */
package com.jaldetor.lib.rfid.protocol;

import com.jaldetor.lib.rfid.codec.ParamCodec;
import com.jaldetor.lib.rfid.support.BitField;
import com.jaldetor.lib.rfid.support.RfidUtil;
import com.jaldetor.lib.rfid.type.ChannelInfo;
import com.jaldetor.lib.rfid.type.MemValues;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.type.Settings;
import com.jaldetor.lib.util.ConfigUtil;
import com.jaldetor.lib.util.DeviceInfo;
import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;
import java.util.HashSet;

public class Ro900MiProtocol {

    /**
     * Distinct single-bit values, so both can be held in one int and tested with a bitwise and.
     */
    public static final int MODE_ONE = 0x00000001;
    public static final int MODE_TWO = 0x00000002;

    private boolean isEnabled;
    /**
     * Reset before each triggered command in this class, after the state is chosen and before mem
     * is prepared.
     */
    private final CommandSequencer commManager;
    /**
     * Cached reader configuration: inventory and measurement code reads it to compose register
     * words, and setOemSetting and setSetting write new values into it.
     */
    private final Settings mSettings;

    /**
     * getStatus reads this while holding lock, so code that changes it should synchronize on the
     * same lock for readers to see a consistent value.
     */
    private int mode;
    private final Object lock = new Object();

    /**
     * Reset with setDefault2 and tagged with setRFCommand2 before most commands here, so the
     * response handling sees the command that was issued last.
     */
    private final MemValues mem;

    private SelectionCriterias selectionCriterias;

    // Cleared when setting 94 is switched off.
    private final HashSet<String> mPendingKeys = new HashSet<String>();

    /**
     * ret adds up the results of the three writes, and the method reports failure only when that
     * total is zero or below; cmd appears only in the log line.
     */
    public boolean configureInventory2(int cmd) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "configureInventory() cmd=" + cmd);

        int ret = 0;
        int nInventorySelectFlags;

        {
            // With the mask state on, the select field is the configured selection target plus
            // one, so target 0 gives select(1), the same value the else branch always uses.
            if (mSettings.getSelectionMaskState3()) {
                ret += indyWriteMacRegister2(2304,
                        BitField.configBase(0)
                        | BitField.sessionTarget(mSettings.getInventorySessionTarget2())
                        | BitField.session(mSettings.getSession3())
                        | BitField.select(mSettings.getInventorySelectionTarget2()+1)
                        | BitField.enable(0));

                nInventorySelectFlags = 16385;
                BitField.selectMask(16385);
            }
            else {
                ret += indyWriteMacRegister2(2304,
                        BitField.configBase(0)
                        | BitField.sessionTarget(mSettings.getInventorySessionTarget2())
                        | BitField.session(mSettings.getSession3())
                        | BitField.select(1)
                        | BitField.enable(0));

                BitField.inventoryMask(1);
                nInventorySelectFlags = 1;
            }
        }

        // Register 2305 is written after 2304 and takes the flag word chosen above: 16385 with the
        // mask state on, 1 otherwise.
        ret += indyWriteMacRegister2(2305,
                nInventorySelectFlags);

        // The control flags include bit 0x20, which setSetting keeps in step with setting 90, so a
        // change there takes effect on the next call here.
        ret += indyWriteMacRegister2(515, mSettings.getControlFlags());

        if (ret <= 0) {
            return false;
        }

        // Read channel table also for initial state.
        if (mSettings.getChannelInfos() == null) {
            // The channel table is read only while none is cached, so later calls reuse the first
            // table without another device read.
            ChannelInfo[] chInfos = readChannelTable();
            mSettings.setChannelInfos(chInfos);
        }

        return true;
    }

    /**
     * Packs fileNum and addFiles into one word with QuintPacker, writes it to 3666 and then
     * triggers command 67; this matches openFile, which packs addFiles as 0 and triggers 66.
     */
    public int createFileList(int fileNum, int addFiles) {

        int ret;

        LogUtil.log(3, true, "ProtocolIDRO900MI",
                "indyFileList() fileNum=" + fileNum
                        + " addFiles=" + addFiles);

        if (!isConnected()) {
            ret = -7;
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
        setState2(28);

        commManager.reset();

        mem.setDefault2();
        mem.setRFCommand2(23);
        ret = indyWriteMacRegister2(3666, n);
        if (ret > 0) {
            // The trigger is written only after the parameter write succeeded; a failed write
            // returns its own non-positive result.
            ret  = indyWriteMacRegister2(61440, 67);

        }
        return (ret > 0) ? 0 : ret;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    private String lastMessage;

    /**
     * Returns -3 for a type other than 0, 1 or 2; otherwise it composes a command word, runs
     * trigger 4, waits for the response and reads the value from the register tied to the type
     * (2899, 2900 or 2901).
     */
    public int getRfAdcValue(int type, int readingTimes) {

        LogUtil.log(3, true, "ProtocolIDRO900MI",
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
                LogUtil.log(0, true, "ProtocolIDRO900MI",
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
        indyWriteMacRegister2(257, val);

        indyWriteMacRegister2(256, 11);

        setState2(18);

        mem.setDefault2();

        commManager.reset();

        indyWriteMacRegister2(61440, 4);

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

        LogUtil.log(3, true, "ProtocolIDRO900MI",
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
                LogUtil.log(0, true, "ProtocolIDRO900MI",
                        "Not supported adc type(" + valuesType + ")!");
                return -3;
        }

        int val = typeFlag
                | readingTimes << 1;

        indyWriteMacRegister2(257, val);

        indyWriteMacRegister2(256, 11);

        setState2(18);

        mem.setDefault2();

        commManager.reset();

        indyWriteMacRegister2(61440, 4);

        startIndyResponseThread(0L);

        return (int)readRegister(0, addr);
    }

    /**
     * Measures each antenna port in turn and returns one value per port, or null when the type,
     * reading count or port count is rejected.
     */
    public int[] getAntennaAdcValues(int adcType, int times, int numberOfAntennaPorts) {

        LogUtil.log(3, true, "ProtocolIDRO900MI",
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
                LogUtil.log(0, true, "ProtocolIDRO900MI",
                        "Not supported adc type(" + adcType + ")!");
                return null;
        }

        //Check if times value are valid
        if (times <= 0) {
            LogUtil.log(0, true, "ProtocolIDRO900MI", "Invalid readingTimes(" + times + ")!");
            return null;
        }

        // Masking keeps the low seven bits after the positive check, so 200 becomes 72 and 128
        // becomes 0.
        times = times & 0x7f;

        //Check if antenna ports value are valid
        if (numberOfAntennaPorts <= 0 || numberOfAntennaPorts > 8) {
            LogUtil.log(0, true, "ProtocolIDRO900MI",
                    "Invalid number of antenna ports(" + numberOfAntennaPorts + ")!");
            return null;
        }

        int[] resultArray = new int[numberOfAntennaPorts];
        for (int i = 0; i < numberOfAntennaPorts; i++) {

            // Register 275 takes the port index, so resultArray[i] holds the value for port i.
            indyWriteMacRegister2(275, i);

            // The configured output power is scaled by ten before it is written, so a setting of
            // 30 writes 300.
            indyWriteMacRegister2(
                    276,
                    mSettings.getRfPowerMeasurementOutputPower3() * 10);

            setState2(18);

            mem.setDefault2();

            commManager.reset();

            // Every port runs three triggered commands in a fixed order: 23, then the measurement
            // trigger 4, then 24, each with its own state, commManager reset, mem reset and
            // response wait.
            indyWriteMacRegister2(61440, 23);

            startIndyResponseThread(0L);

            // The word is built the same way as in getRfAdcValue, but with the seven-bit count:
            // typeFlag 65536 and times 5 give 65546.
            int val = typeFlag | times << 1;

            indyWriteMacRegister2(257, val);

            indyWriteMacRegister2(256, 11);

            setState2(18);

            mem.setDefault2();

            commManager.reset();

            indyWriteMacRegister2(61440, 4);

            startIndyResponseThread(0L);

            setState2(18);

            mem.setDefault2();

            commManager.reset();

            indyWriteMacRegister2(61440, 24);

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

        LogUtil.log(3, true, "ProtocolIDRO900MI",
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
                LogUtil.log(0, true, "ProtocolIDRO900MI",
                        "Not supported adc type(" + valuesType + ")!");
                return null;
        }

        //Check if times value are valid
        if (readingTimes <= 0) {
            LogUtil.log(0, true, "ProtocolIDRO900MI", "Invalid readingTimes(" + readingTimes + ")!");
            return null;
        }

        // Same seven-bit masking as the ADC variant, applied after the positive check, so 256
        // becomes 0.
        readingTimes = readingTimes & 0x7f;

        //Check if antenna ports value are valid
        if (numberOfAntennaPorts <= 0 || numberOfAntennaPorts > 8) {
            LogUtil.log(0, true, "ProtocolIDRO900MI",
                    "Invalid number of antenna ports(" + numberOfAntennaPorts + ")!");
            return null;
        }

        int[] resultArray = new int[numberOfAntennaPorts];
        for (int i = 0; i < numberOfAntennaPorts; i++) {

            indyWriteMacRegister2(275, i);

            indyWriteMacRegister2(
                    276,
                    mSettings.getRfPowerMeasurementOutputPower3() * 10);

            setState2(18);

            mem.setDefault2();

            commManager.reset();

            indyWriteMacRegister2(61440, 23);

            startIndyResponseThread(0L);

            int val = typeFlag | readingTimes << 1;

            indyWriteMacRegister2(257, val);

            indyWriteMacRegister2(256, 11);

            setState2(18);

            mem.setDefault2();

            commManager.reset();

            indyWriteMacRegister2(61440, 4);

            startIndyResponseThread(0L);

            setState2(18);

            mem.setDefault2();

            commManager.reset();

            indyWriteMacRegister2(61440, 24);

            startIndyResponseThread(0L);

            int output = (int)readRegister(0, addr);
            resultArray[i] = Math.max(output, 0);
        }
        return resultArray;
    }

    /**
     * Returns 0 without writing anything when DeviceInfo reports the hardware model as supported;
     * otherwise it writes the crypto flags to 3584 and then runs configureChallenge3 and
     * configureAuthentication2 with the same cmd.
     */
    public int configureChallenge2(int cmd) {

        LogUtil.log(3, true, "ProtocolIDRO900MI",
                "configureChallenge() cmd=" + cmd);

        if (DeviceInfo.isHwModelSupported()){
            return 0;
        }

        int ret;

        int nCryptoSuiteIndex = mSettings.getCryptoSuiteIndex2();
        boolean bAuthentication = mSettings.getPriorAuthenticationState3();
        boolean bChallenge = mSettings.getPriorChallengeState3();

        LogUtil.log(3, true, "ProtocolIDRO900MI",
                "csi=" + nCryptoSuiteIndex
                        + " enableAuthentication=" + bAuthentication
                        + " enableChallenge=" + bChallenge);

        // The flags combine the crypto suite index with the two enable states; a negative result
        // makes the method return -101 before any write.
        int n = ParamCodec.CryptoFlags.buildFlags(nCryptoSuiteIndex, bAuthentication, bChallenge);

        if (n < 0) {
            return -101;
        }

        ret = indyWriteMacRegister2(3584, n);
        if (ret > 0) {
            // configureAuthentication2 runs only when configureChallenge3 returns exactly 0, so a
            // non-zero challenge result is returned as is.
            ret = configureChallenge3(cmd);
            if (ret == 0) {
                ret = configureAuthentication2(cmd);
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

        LogUtil.log(3, true, "ProtocolIDRO900MI", "indySetOemSetting");

        if (!isConnected()) {
            return -7;
        }

        mem.setDefault2();
        mem.setRFCommand2(settingId);

        // The same converted number is used by every case, with 0 given to HexUtil as the default.
        int nValue = HexUtil.parseIntOrDefault(value, 0);
        int ret;

        switch (settingId) {
            case 70:
                mSettings.setLinkProfile(nValue);
                LogUtil.log(3, true, "ProtocolIDRO900MI", "mSettings.setLinkProfile = " + nValue);
                ret = setLinkProfile();
                break;
            case 71:
                mSettings.setGlobalBand(nValue);
                LogUtil.log(3, true, "ProtocolIDRO900MI", "mSettings.nGlobalBand = " + nValue);
                ret = writeOemChannelEntry();
                break;
            case 72:
                mSettings.setBaudrate(nValue);
                LogUtil.log(3, true, "ProtocolIDRO900MI", "mSettings.setBaudrate = " + nValue);
                ret = setBaudrate();
                break;
            case 74:
                // DRM mode can only be changed when the DRM capability equals 1; otherwise -101 is
                // returned and mSettings is left as it was.
                if (mSettings.getDrmCapability() != 1) {
                    return -101;
                }
                // Any non-zero value enables DRM mode and 0 disables it.
                mSettings.setDrmModeEnabled(nValue != 0);
                LogUtil.log(1, true, "ProtocolIDRO900MI", "mSettings.setDrmModeEnabled = " + nValue);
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

        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyFujitsuChangeBlockLock");

        if (blockPtr < 0 || blockPtr > 15
                || highWord == null || highWord.length() != 4
                || lowWord == null || lowWord.length() != 4) {
            return -3;
        }

        if (!RfidUtil.isValid(option)) {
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

        setState2(1101);

        commManager.reset();

        mem.setDefault2();
        mem.setRFCommand2(111);

        int n = RfidUtil.toInt(option);

        // Block pointer, payload and option are all written before trigger 47, the last write. The
        // cast to int keeps the low 32 bits, so "FFFF0000" is written as -65536.
        indyWriteMacRegister2(2586, 57346);
        indyWriteMacRegister2(2563, blockPtr);
        indyWriteMacRegister2(2569, (int) payload);
        indyWriteMacRegister2(2570, n);
        indyWriteMacRegister2(61440, 47);

        return 0;
    }

    /**
     * Issues a register read or a reset for the setting, waits for the response and returns the
     * response string parsed as an int; -7 covers both a missing connection and an ID or index
     * that was not handled.
     */
    public int getRegSetting(int settingId, int index) {

        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyGetRegSetting");

        if (!isConnected()) {
            return -7;
        }

        int ret = 0;

        // State 0 is set before mem is prepared and state 9 after, so the switch below runs in
        // state 9.
        setState2(0);

        mem.setDefault2();
        mem.setRFCommand2(settingId);

        setState2(9);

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
                indyWriteMacRegister2(2306, 1);
                ret = readMacRegister(2309);
                break;
            case 34:
                ret = readMacRegister(0);
                break;
            case 35:
            case 36:
            case 37:
                indyWriteMacRegister2(2306, 1);
                ret = readMacRegister(2307);
                break;
            case 55:
                // Settings 55 to 60 select an entry 0 to 15 through 1793 and read the register
                // equal to the setting ID plus 1739, so 58 reads 1797; an index out of range
                // leaves ret at 0 and gives -7.
                if (index >= 0 && index < 16) {
                    indyWriteMacRegister2(1793, index);
                    ret = readMacRegister(1794);
                }
                break;
            case 56:
                if (index >= 0 && index < 16) {
                    indyWriteMacRegister2(1793, index);
                    ret = readMacRegister(1795);
                }
                break;
            case 57:
                if (index >= 0 && index < 16) {
                    indyWriteMacRegister2(1793, index);
                    ret = readMacRegister(1796);
                }
                break;
            case 58:
                if (index >= 0 && index < 16) {
                    indyWriteMacRegister2(1793, index);
                    ret = readMacRegister(1797);
                }
                break;
            case 59:
                if (index >= 0 && index < 16) {
                    indyWriteMacRegister2(1793, index);
                    ret = readMacRegister(1798);
                }
                break;
            case 60:
                if (index >= 0 && index < 16) {
                    indyWriteMacRegister2(1793, index);
                    ret = readMacRegister(1799);
                }
                break;
            default:
                break;
        }

        // ret only decides whether to wait for a response; the value returned comes from the
        // response string, not from ret.
        if (ret <= 0) {
            return -7;
        }

        startIndyResponseThread(0L);

        LogUtil.log(3, true, "ProtocolIDRO900MI", "end indyGetRegSetting");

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

        LogUtil.log(3, true, "ProtocolIDRO900MI", "indySetSetting");

        if (!isConnected()) {
            return -7;
        }

        mem.setDefault2();
        mem.setRFCommand2(settingId);

        int ret = 0;
        // The converted value is computed for every ID, though 80, 81 and 88 use the raw string
        // instead.
        int nValue = HexUtil.parseIntOrDefault(value, 0);

        switch (settingId) {
            case 80:
                // Settings 80 and 81 accept only eight-character values; any other length leaves
                // the switch and returns 4, and nothing is stored.
                if (value.length() == 8) {
                    mSettings.setOption80(value);
                    return ret;
                }
                break;
            case 81:
                if (value.length() == 8) {
                    mSettings.setOption81(value);
                    return ret;
                }
                break;
            case 82:
                mSettings.setOption82(nValue);
                return ret;
            case 83:
                mSettings.setOption83(nValue);
                return ret;
            case 84:
                mSettings.setOption84(nValue);
                return ret;
            case 85:
                mSettings.setOption85(nValue);
                return ret;
            case 86:
                mSettings.setOption86(nValue);
                return ret;
            case 87:
                mSettings.setOption87(nValue);
                return ret;
            case 88:
                // Only "1" and "0" change option 88; any other string leaves it as it was and
                // still returns 0.
                if (value.equals("1")) {
                    mSettings.setOption88(true);
                } else if (value.equals("0")) {
                    mSettings.setOption88(false);
                }
                return ret;
            case 89:
                mSettings.setOption89(nValue);
                return ret;
            case 90: {
                mSettings.setOption90(nValue);
                // Bit 0x20 of the control flags follows this setting.
                int flags = mSettings.getControlFlags();
                // With flags 0x01, a non-zero value gives 0x21 and 0 gives back 0x01;
                // configureInventory2 writes the updated flags on its next run.
                mSettings.setControlFlags(nValue != 0 ? flags | 0x20 : flags & ~0x20);
                return ret;
            }
            case 91:
                mSettings.setOption91(nValue);
                return ret;
            case 92:
                mSettings.setOption92(nValue);
                return ret;
            case 93:
                mSettings.setOption93(nValue);
                return ret;
            case 94:
                if (nValue == 0) {
                    mPendingKeys.clear();
                }
                mSettings.setOption94(nValue);
                return ret;
            case 95:
                mSettings.setOption95(nValue);
                setState2(10);
                // State 10 is set around the write to 1792 and set back to 0 afterwards; a
                // non-zero value writes 65535, zero writes 1, and a failed write returns -7.
                ret = (indyWriteMacRegister2(1792, nValue != 0 ? 65535 : 1) > 0) ? 0 : -7;
                setState2(0);
                return ret;
            default:
                return ret;
        }

        // Reached only by settings 80 and 81 when the value is not eight characters long.
        return 4;
    }

    /**
     * Sends an authentication message as hex text: the bit count goes to 3597 and the packed words
     * go to consecutive registers starting at 3599.
     */
    public int setPriorAuthentication(String message, int bitCount) {
        LogUtil.log(3, true, "ProtocolIDRO900MI",
                "indySetPriorAuthentication() message=" + message
                        + " length=" + bitCount);

        if (!isConnected()) {
            return -7;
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

        setState2(10);

        int[] dataWords = new int[100];
        HexUtil.packHexNibbles(dataWords, message.toCharArray());

        int ret = indyWriteMacRegister2(3597, bitCount);
        // The loop stops at the first failed write, and that write's result is returned; state 0
        // is still set back after the loop.
        for (int i = 0; i < wordCount; i++) {
            ret = indyWriteMacRegister2((short) (i + 3599), dataWords[i]);
            if (ret <= 0) {
                break;
            }
        }

        setState2(0);

        return (ret > 0) ? 0 : ret;
    }

    /**
     * The logged labels name the arguments wordPtr and bitCount; index must pass the 12-bit check
     * and length the count check before any write.
     */
    public int readBuffer(int index, int length) {

        LogUtil.log(3, true, "ProtocolIDRO900MI",
                "indyReadBuffer() wordPtr=" + index
                        + " bitCount=" + length);

        int ret;

        if (!isConnected()) {
            ret = -7;
            return ret;
        }

        if (!ParamCodec.WordLimits.isValid12Bit(index)) {
            return -3;
        }

        if (!ParamCodec.WordLimits.isValidCount(length)) {
            return -3;
        }

        // Each write depends on the one before it, so trigger 71 is sent only when both parameter
        // registers were written.
        ret = indyWriteMacRegister2(3618, index);
        if (ret > 0) {
            ret = indyWriteMacRegister2(3617, length);
            if (ret > 0) {
                ret  = indyWriteMacRegister2(61440, 71);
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
        LogUtil.log(3, true, "ProtocolIDRO900MI",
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

        setState2(22);

        commManager.reset();

        mem.setDefault2();
        mem.setRFCommand2(20);

        int[] dataWords = new int[100];
        char[] hexChars = payload.toCharArray();
        HexUtil.packHexNibbles(dataWords, hexChars);

        // Only the bit count is written to 3607 before trigger 61.
        ret = indyWriteMacRegister2(3607, bitCount);
        if (ret > 0) {
            ret = indyWriteMacRegister2(61440, 61);
        }

        return (ret > 0) ? 0 : ret;
    }

    /**
     * Waits 20 ms, sends the raw packet in state 14 and waits for the response with 400 passed to
     * the response thread; failed sends and missing results both give -1.
     */
    public int writeBytes(byte[] data) {

        SysUtil.delay(20L);

        setState2(14);

        int ret = writePacket4(data);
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

        setState2(15);

        int ret = writePacket4(data);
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

        setState2(13);

        int ret = writePacket4(data);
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

        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyFileOpen() fileNum=" + fileNum);

        if (!isConnected()) {
            return -7;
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

        setState2(27);

        commManager.reset();

        mem.setDefault2();
        mem.setRFCommand2(17);
        ret = indyWriteMacRegister2(3666, n);
        if (ret > 0) {
            ret = indyWriteMacRegister2(61440, 66);

        }
        return (ret > 0) ? 0 : ret;
    }

    /**
     * Type 0 writes a MAC register in state 10 and type 1 an OEM register in state 12; the raw
     * write result is returned, not turned into 0, and the state is set back to 0 afterwards.
     */
    public int writeRegister(int regType, int address, int value) {

        LogUtil.log(3, true, "ProtocolIDRO900MI",
                "indyWriteRegister()"
                        + " type=" + regType
                        + " address=" + Integer.toHexString(address)
                        + " value=" + value);

        if (regType != 0 && regType != 1) {
            return -3;
        }

        int ret;

        setState2(0);

        mem.setDefault2();
        mem.setRFCommand2(1001);

        if (regType == 0) {//mac register
            setState2(10);
            ret = indyWriteMacRegister2(address,value);
        }
        else {//oem register
            setState2(12);
            ret = indyWriteOemRegister2(address,value);
        }
        setState2(0);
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
}
