package com.jaldetor.lib.rfid.device;

import android.os.Handler;

import com.jaldetor.lib.rfid.type.ChannelInfo;
import com.jaldetor.lib.rfid.type.LbtConfiguration;
import com.jaldetor.lib.rfid.type.PriorAuthentication;
import com.jaldetor.lib.rfid.type.PriorChallenge;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.vendor.chip.impinj.EpcMatch;
import com.jaldetor.lib.rfid.vendor.chip.impinj.ProtocolScheduler;

/**
 * Abstract contract for one reader. Subclasses supply connecting, radio and inventory settings,
 * and tag memory access. Almost every setter and tag operation returns an int rather than void, so
 * each call hands back a result for the caller to check.
 */
public abstract class RfidReader {
    public abstract void setHandler(Handler handler);
    public abstract boolean isConnected();
    public abstract boolean isOpened();

    /**
     * Three ways to open a link: a device name with a baud rate, a serial port name alone, or a
     * port name plus a connection parameter string.
     */
    public abstract int open(String deviceName, int baudRate);
    public abstract int openPort(String serialPortName);
    public abstract int connectPort(String serialPortName, String connectionParams);
    /**
     * The host-based connection calls and setSecureMode are marked deprecated, so the compiler
     * warns wherever they are used.
     */
    @Deprecated
    public abstract int connectHost(String hostname, String connectionParams, boolean secure);

    @Deprecated
    public abstract int connectRemoteHost(String hostname, String connectionParams, boolean secure);
    @Deprecated
    public abstract int openHost(String hostname, String connectionParams, boolean secure);

    @Deprecated
    public abstract int setSecureMode(boolean secure);
    public abstract String getFirmwareVersion();
    public abstract String getModelName();
    public abstract String getSerialNumber();

    public abstract int getFastId();
    public abstract int setProduct(int product);
    public abstract int getInventoryRound();
    public abstract int setMonza(int monza);

    public abstract int setModulation(int parameter);
    public abstract int[] getAntennaPorts();
    public abstract ChannelInfo[] getChannelInfos();
    public abstract int setHopping(int hopping);
    public abstract int[] getChannelTable();
    public abstract int setAlgorithm(int parameter);
    public abstract int setOperationMode(int parameter);
    public abstract int[] getFrequencyTable();

    public abstract int getQValue();
    public abstract int setChannelInfos(ChannelInfo[] channels);
    public abstract int setCwMode(int parameter);
    public abstract int setChannelMask(int parameter);
    public abstract int[] getAntennaPowers();
    public abstract int setTestMode(int parameter);

    public abstract int getLinkProfile();
    public abstract int setLinkProfile(int value);
    public abstract int getRegion();
    public abstract int getPower();
    public abstract int[] getPowerLevels();
    public abstract int getToggleTarget();
    public abstract int getInventoryTime();
    public abstract int getAlgorithm();
    public abstract int getIdleTime();
    public abstract int getTriggerMode();

    public abstract int setFrequencyHopping(int frequencyHopping);
    public abstract int[] getSupportedRegions();
    public abstract int[] getSupportedPowers();
    public abstract void stop();
    public abstract void release();
    public abstract int setHoppingSequence(int frequencyHopping);
    public abstract int setChannel(int parameter);
    public abstract int setSignalThreshold(int parameter);
    public abstract int setDwellTime(int timeOrPower);
    public abstract int setIdleTime(int timeOrPower);
    public abstract int setTxOnTime(int timeOrPower);
    public abstract int setTxOffTime(int timeOrPower);

    public abstract int setLbtConfiguration(LbtConfiguration config);
    public abstract int getReportMode();
    public abstract int getTemperatureLimit();
    public abstract int getLastError();
    public abstract int getChannel();
    public abstract int getTari();
    public abstract int getChipType();

    public abstract int getBatteryLevel();
    public abstract int setPriorAuthentication(PriorAuthentication configuration);
    public abstract PriorAuthentication getPriorAuthentication();
    public abstract int getTagFocus();
    public abstract int getScanTime();
    public abstract int getTagCount();
    public abstract int setPriorChallenge(PriorChallenge challenge);
    public abstract PriorChallenge getPriorChallenge();

    public abstract int setMaxQ(int value);
    /**
     * Sets both values in one call. The separate setters are setFrequencyHopping and setDwellTime.
     */
    public abstract int setHoppingDwellTime(int frequencyHopping, int timeOrPower);

    /**
     * The selection criteria object is passed whole and read back whole through
     * getSelectionCriterias.
     */
    public abstract int setSelectionCriterias(SelectionCriterias selectionCriterias);
    public abstract SelectionCriterias getSelectionCriterias();

    public abstract int getBeepMode();

    public abstract String getDeviceName();
    public abstract int getPacketMode();
    public abstract String getModuleType();

    public abstract int getLbtMode();
    public abstract int getReadCount();
    public abstract int setFastId(int value);
    public abstract int setTagFocus(int value);

    public abstract int getErrorCount();
    public abstract int getAntenna();
    public abstract int getTemperature();
    public abstract ProtocolScheduler getProtocolScheduler();
    public abstract int setTari(int value);
    public abstract int getInventoryMode();

    public abstract int setIpAddress(String ipAddress);
    public abstract int setReportInterval(int interval);
    public abstract int setBeepInterval(int interval);
    public abstract int setKeyMode(int value);
    public abstract int setConnectionType(int connectionType);
    public abstract int setDnsAddress(int dnsAddress);
    public abstract int setRandomizeFactor(int randomizeFactor);
    public abstract int setIdleTimeout(int timeout);
    public abstract boolean isRunning();
    public abstract int setInventoryInterval(int interval);
    public abstract int getCarrierSense();
    public abstract int setTxCycle(int interval, int duration);
    public abstract int setConnectTimeout(int timeout);
    public abstract int getTarget();
    public abstract int setUsername(String username);
    public abstract int getBufferSize();
    public abstract int getFrequencyOffset();
    public abstract int setDomain(String domain);
    public abstract int setDuplicateFilter(int value);
    public abstract int getSearchMode();
    public abstract int getModuleState();
    public abstract int getFrequencyHopping();
    public abstract int getMaskMode();
    public abstract int setSleepCycle(int interval, int duration);
    public abstract int setConverterInterface(int converterInterface);
    public abstract int getSession();
    public abstract int getContinuousMode();
    public abstract int getHoppingInterval();

    @Deprecated
    public abstract int setDomainPrefix(String domain, String prefix);
    public abstract int setHeartbeatInterval(int interval);
    public abstract int setResponseTimeout(int timeout);
    public abstract int setWriteTimeout(int timeout);
    public abstract int setReadTimeout(int timeout);
    public abstract String getHardwareVersion();
    public abstract boolean isBusy();
    @Deprecated
    public abstract int setDomainPrefixRegion(String domain, String prefix, String region);
    public abstract int getTxOnTime();

    public abstract int getRssiFilter();
    public abstract String getInfo(int interval);
    public abstract int setPollCycle(int interval, int duration);
    public abstract int getFilterMode();
    public abstract int getMaxPower();

    public abstract EpcMatch getEpcMatch();
    public abstract int setEpcMatch(EpcMatch epcMatch);

    public abstract LbtConfiguration getLbtConfiguration();

    public abstract int sendCommand(int command);

    /**
     * Password arguments in this class are hex strings. kill is the one exception: its password is
     * an int.
     */
    @Deprecated
    public abstract int writeEpc(String password, String epc);
    public abstract int setBeeper(int level, int duration, int interval);

    public abstract int getTxOffTime();

    public abstract int setRetryPolicy(int timeout, int duration, int retries);
    public abstract int getSelectAction();

    public abstract int getSelectTarget();
    public abstract int getWriteCount();

    public abstract int getBlf();

    public abstract int getMillerMode();

    public abstract int setVibration(int id, int duration, int interval);

    public abstract long readCounter(int start, int count);

    public abstract int setTriggerRange(int triggerOn, int triggerOff);

    @Deprecated
    public abstract int writeHalfwords(int bank, int offset, int length, String halfwordHex);
    public abstract int writeWord(int offset, int length, int wordValue);
    @Deprecated
    public abstract int eraseMemory(int bank, int offset, int length, String value);
    public abstract int setAccessPassword(String passwordHex);
    public abstract int getDwellTime();
    public abstract int enableBeep(boolean enable);

    @Deprecated
    public abstract int lockMemory(int bank, int offset, String lockState, String passwordHex);

    public abstract int kill(int killPassword, String sensitivity);

    public abstract int setEnableFlags(int enableFlags);
    public abstract int setOffset(int value);

    public abstract int setSelectResponse(int enableFlags, int select, int response);

    public abstract int setSelectMode(int mode);
    @Deprecated
    public abstract int setGain(int gain, boolean param);

    public abstract int setRssiRange(int low, int high);

    public abstract int setRssiAdjustment(int originalRssi, int adjustedRssi);
    @Deprecated
    public abstract int setRssiLimit(int rssiLimit, boolean saveToFlash);
    public abstract int setQueryRelative(boolean queryRelative);

    public abstract int setToggleTarget(int value);
    public abstract int setVolume(int value);

    public abstract int getChannelCount();
    public abstract int setRegion(int region);
    public abstract int getSensitivity();

    /**
     * Sets session, target, Q value and algorithm in one call. Each also has its own getter.
     */
    public abstract int setInventoryParameters(int session, int target, int qValue, int algorithm);
    public abstract int setAlgorithmParameters(int algorithm, int startQ, int minQ, int maxQ, int threshold, int retryCount);
    public abstract int readMemory(int bank, int offset, int length, int timeout, String password);
    @Deprecated
    public abstract int readMemoryOfTag(int bank, int offset, int length, int timeout, String password, String epc);
    /**
     * Each deprecated ...Continuously method takes the same parameters as its base method plus a
     * trailing boolean continuous flag.
     */
    @Deprecated
    public abstract int readMemoryOfTagContinuously(int bank, int offset, int length, int timeout, String password, String epc, boolean continuous);
    @Deprecated
    public abstract int writeHalfwordsContinuously(int bank, int offset, int length, String halfwordHex, boolean continuous);
    @Deprecated
    public abstract int readMemoryContinuously(int bank, int offset, int length, boolean continuous);
    public abstract int writeMemory(int bank, int offset, String data);
    public abstract int writeMemoryWithTimeout(int bank, int offset, String data, int timeout);
    @Deprecated
    public abstract int writeMemoryWithPassword(int bank, int offset, String data, int timeout, String password);
    @Deprecated
    public abstract int writeMemoryWithPasswordContinuously(int bank, int offset, String data, int timeout, String password, boolean continuous);
    @Deprecated
    public abstract int lockMemoryContinuously(int bank, int offset, String lockState, String passwordHex, boolean continuous);
    @Deprecated
    public abstract int writeMemoryContinuously(int bank, int offset, String data, boolean continuous);
    /**
     * lockTag, lockTagWithEpc and lockTagWithSelection progressively narrow the target: any tag,
     * then one EPC, then one EPC under a select mask.
     */
    public abstract int lockTag(int mask, String password, int timeout);
    public abstract int lockTagWithEpc(int mask, String password, String epc);
    public abstract int lockTagWithSelection(int mask, String password, String epc, String selectMask);
    @Deprecated
    public abstract int lockTagWithSelectionContinuously(int mask, String password, String epc, String selectMask, boolean continuous);
    @Deprecated
    public abstract int lockTagWithEpcContinuously(int mask, String password, String epc, boolean continuous);
    @Deprecated
    public abstract int lockTagContinuously(int mask, String password, boolean continuous);
    @Deprecated
    public abstract int setDomainSettings(String domain, String prefix, String region, boolean save);
    @Deprecated
    public abstract int setReportOptions(boolean includeRssi, boolean includePhase, boolean includeAntenna);

    public abstract int setSelectParameters(int action, int target, int truncate);
    public abstract int setChannelParameters(int region, int start, int end, int step);
    @Deprecated
    public abstract int eraseMemoryContinuously(int bank, int offset, int length, String value, boolean continuous);
    public abstract int blockWrite(int bank, int offset, String data);
    public abstract int authenticate(int cryptoSuite, String message);
    public abstract int authenticateWithKey(int cryptoSuite, String message, String key);
    public abstract int authenticateTag(int cryptoSuite, String message, String key, String epc);
    @Deprecated
    public abstract int authenticateTagContinuously(int cryptoSuite, String message, String key, String epc, boolean continuous);
    @Deprecated
    public abstract int authenticateWithKeyContinuously(int cryptoSuite, String message, String key, boolean continuous);
    public abstract int setAccessPasswordWithTimeout(String password, int timeout);

    public abstract int setUntraceable(int flags, String password);
    public abstract int setUntraceableForTag(int flags, String password, String epc, String selectMask);
    @Deprecated
    public abstract int setUntraceableForTagContinuously(int flags, String password, String epc, String selectMask, boolean continuous);
    public abstract int setDomainWithTimeout(String domain, int timeout);
    @Deprecated
    public abstract int connectRemote(String hostname, String connectionParams);

    public abstract int getAntennaCount();
    public abstract int getConnectionType();
    public abstract int getMinPower();
    public abstract int getPowerStep();
    public abstract int getRandomizeFactor();
    public abstract int getVolume();
    public abstract int setReportMode(int mode);
}
