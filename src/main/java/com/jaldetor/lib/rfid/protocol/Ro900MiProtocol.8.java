package com.jaldetor.lib.rfid.protocol;

import com.jaldetor.lib.rfid.type.LbtConfiguration;
import com.jaldetor.lib.rfid.type.MemValues;
import com.jaldetor.lib.rfid.type.PriorAuthentication;
import com.jaldetor.lib.rfid.type.ReaderConfig;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.type.Settings;
import com.jaldetor.lib.rfid.vendor.chip.impinj.EpcMatch;
import com.jaldetor.lib.util.DeviceUtil;
import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Locale;

/**
 * <h1>Class to implement RO900MI protocol.</h1>
 */
public class Ro900MiProtocol {
    private static final String TAG = "ProtocolIDRO900MI";

    private final CommandChannel channel;

    /**
     * <h2>Command managed for the channel.</h2>
     */
    private final MemValues command;

    private final HashSet<String> pendingKeys = new HashSet<>();

    /**
     * <h2>Current settings of the RFID reader.</h2>
     */
    private final Settings channelTable;
    private final ReaderConfig deviceInfo;

    /**
     * <h2>Current selection criterias of the RFID reader.</h2>
     */
    private SelectionCriterias selectionCriterias;

    private String lastMessage;

    private boolean connected = false;

    private IndyResponseThread indyThread;

    private final Object lock = new Object();

    private ReaderThread readThread;

    public int clearEpcMatch() {
        int result;
        LogUtil.log(3, true, TAG, "indyClearEpcMatch()");
        setState2(10);
        result = indyWriteMacRegister2(2321, 0);
        if (result > 0) {
            for (int i = 0; i < 16; i++) {
                result = indyWriteMacRegister2(2322 + i, 0);
                if (result <= 0) {
                    break;
                }
            }
        }
        setState2(0);
        if (result > 0) {
            EpcMatch epcMatch = new EpcMatch();
            channelTable.setEpcMatch2(epcMatch);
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
        setState2(1102);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(112);
        indyWriteMacRegister2(2586, 0xE003);
        indyWriteMacRegister2(2563, block);
        indyWriteMacRegister2(0xf000, 47);
        return 0;
    }

    public long readRegister(int type, int address) {
        LogUtil.log(3, true, TAG, "indyReadRegister() type=" + type + " address=" + Integer.toHexString(address));

        if (type != 0 && type != 1) {
            return -3; // Invalid type, Supported value is 0 or 1 only.
        }
        long readValue = 0L;
        setState2(0);
        command.setDefault2();
        command.setRFCommand2(1000);

        int result = -1;
        if (type == 0) {
            setState2(9);
            result = readMacRegister(address);
        } else {
            setState2(11);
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
            return -7;
        }
        setState2(1300);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(130);
        int result = indyWriteMacRegister2(61440, 51);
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
        setState2(9);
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
        return channelTable.getEncryptionKey3(keyId);
    }

    public int getCryptoSuite() {
        LogUtil.log(3, true, TAG, "indyGetCryptoSuite()");
        return channelTable.getCryptoSuiteIndex2();
    }

    public int getOemSetting(int bank) {
        LogUtil.log(3, true, TAG, "indyGetOemSetting");
        if (!isConnected()) {
            return -7;
        }
        setState2(11);
        command.setDefault2();
        command.setRFCommand2(bank);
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
                return -1;
        }
        if (readOemRegister(address) <= 0) {
            return -1;
        }

        startIndyResponseThread(0L);
        LogUtil.log(3, true, TAG, "end indyGetOemSetting");
        if (getResultString() == null) {
            return -1;
        }
        if (bank == 74) {
            LogUtil.log(3, true, TAG, "DRM mode: " + channelTable.getIgnoreDuplicates() + "(0x" + String.format(Locale.US, "%08x", HexUtil.parseInt(getResultString())) + ")");
            int bankValue = channelTable.getIgnoreDuplicates() ? 1 : 0;
            return bankValue;
        }
        int bankValue = HexUtil.parseInt(getResultString());
        return bankValue;
    }

    public SelectionCriterias getRegSelSetting(int bank) {
        LogUtil.log(3, true, TAG, "indyGetRegSelSetting");
        if (!isConnected()) {
            return null;
        }
        SelectionCriterias Tri_Flag_Reg2;
        command.setDefault2();
        command.setRFCommand2(bank);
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
        setState2(9);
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
            setState2(9);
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
        channelTable.setEpcMatch2(epcMatch);
        return epcMatch;
    }

    public int getLbtFallbackTime() {
        LogUtil.log(3, true, TAG, "indyGetLbtFallbackTime()");
        setState2(9);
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
        setState2(9);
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
        setState2(9);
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
        setState2(9);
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
        command.setDefault2();
        command.setRFCommand2(bank);
        switch (bank) {
            case 43:
                bankValue = String.format(Locale.US, "%d", (channelTable.getHoppingState2() ? 1 : 0));
                break;
            case 44:
                bankValue = String.format(Locale.US, "%d", channelTable.getChannelNumber2());
                break;
            case 80:
                bankValue = channelTable.getAccessPassword3();
                break;
            case 81:
                bankValue = channelTable.getKillPassword();
                break;
            case 82:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryRssiReportState2());
                break;
            case 83:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventorySelectionTarget2());
                break;
            case 84:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventorySessionTarget2());
                break;
            case 85:
                bankValue = String.format(Locale.US, "%d", channelTable.getSession3());
                break;
            case 86:
                bankValue = String.format(Locale.US, "%d", channelTable.getAccessTimeout3());
                break;
            case 87:
                bankValue = String.format(Locale.US, "%d", channelTable.getAccessRetryInterval3());
                break;
            case 88:
                bankValue = String.format(Locale.US, "%d", (channelTable.getSelectionMaskState3() ? 1 : 0));
                break;
            case 89:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryPhaseReportState2());
                break;
            case 90:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryFastIdReportState2());
                break;
            case 91:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryChannelReportState2());
                break;
            case 92:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryPcReportState2());
                break;
            case 93:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryAntennaPortReportState2());
                break;
            case 94:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryEpcFilterState2());
                break;
            case 95:
                bankValue = String.format(Locale.US, "%d", channelTable.getInventoryMode2());
                break;
        }
        return bankValue;
    }

    public int selectLedTag(int tagNumber) {
        LogUtil.log(3, true, TAG, "indyLedTagSelect");
        if (!isConnected()) {
            return -7;
        }
        if ((tagNumber < 1) || (tagNumber > 50)) {
            return -3;
        }
        setState2(1200);
        channel.resetCounters();
        command.setDefault2();
        command.setRFCommand2(120);
        int result = indyWriteMacRegister2(2564, tagNumber);
        if (result > 0) {
            result = indyWriteMacRegister2(0xf000, 50);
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
        setState2(9);

        int result = readMacRegister(3597);
        if (result <= 0) {
            LogUtil.log(3, true, TAG, "Failed to write read register command for authentication message length!");
            setState2(0);
            return null;
        }

        startIndyResponseThread(0L);
        int length = getResultString() != null ? Integer.parseInt(getResultString()) : -32;
        if (length == -32) {
            LogUtil.log(3, true, TAG, "Failed to get the length of authentication message! result=" + length);
            setState2(0);
            return null;
        }

        PriorAuthentication auth = new PriorAuthentication();
        auth.setLength(length);
        if (length == 0) {
            setState2(0);
            return auth;
        }

        int numberOfDoubleWords = (length + 31) / 32;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numberOfDoubleWords; i++) {
            setState2(9);
            result = readMacRegister((short) (i + 3599));
            if (result <= 0) {
                LogUtil.log(3, true, TAG, "Failed to write read register command for authentication message!");
                setState2(0);
                return null;
            }
            startIndyResponseThread(0L);
            int code = getResultString() != null ? Integer.parseInt(getResultString()) : -32;
            if (code == -32) {
                LogUtil.log(3, true, TAG, "Failed to get the double words of authentication message! result=" + code);
                setState2(0);
                return priorAuthentication;
            }
            sb.append(String.format(Locale.US, "%08X", code));
        }

        setState2(0);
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
        return channelTable.getPriorAuthenticationState3() ? 1 : 0;
    }

    public int setAdjustCarrierTime(int adjustCarrierTime) {
        LogUtil.log(3, true, TAG, "indySetAdjustCarrierTime()");
        setState2(10);
        int result = indyWriteMacRegister2(770 + 8, adjustCarrierTime & 0xFF);
        setState2(0);
        if (result <= 0) {
            return -1;
        }
        return 0;
    }
}
