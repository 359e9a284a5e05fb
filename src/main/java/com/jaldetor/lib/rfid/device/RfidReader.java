/*
 * Declares the whole control surface of an RFID reader module as abstract methods, with no fields
 * and no bodies, so every behaviour comes from a concrete subclass. The members cover connection
 * and lifecycle, an Android Handler, region and radio timing, listen-before-talk, hopping
 * channels, sessions and singulation, selection masks, inventory reporting, per-antenna settings,
 * diagnostics, and tag memory, lock, kill and crypto commands. Most members return an int, and the
 * class's own comment makes password arguments hex strings. Several tag operations keep deprecated
 * overloads that pass passwords, masks or a selection flag per call, next to newer forms without
 * those arguments.
 */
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
 * A concrete subclass has to implement every member below, including each deprecated overload,
 * because none has a default body.
 */
public abstract class RfidReader {
    /**
     * Pairs with clearHandler; these two are the only members that take or drop the Android
     * Handler.
     */
    public abstract void setHandler(Handler handler);
    public abstract boolean isConnected();

    public abstract int getRegion();

    /**
     * The three timing setters share the parameter name timeOrPower; getDwellTime, getTxOnTime and
     * getTxOffTime are the matching getters, and per-port dwell time overloads appear further
     * down.
     */
    public abstract int setDwellTime(int timeOrPower);
    public abstract int setTxOnTime(int timeOrPower);
    public abstract int setTxOffTime(int timeOrPower);

    /**
     * Listen-before-talk settings come as one LbtConfiguration object here and also through
     * separate fallback, Tx-on overhead and Tx-off overhead accessors further down.
     */
    public abstract int setLbtConfiguration(LbtConfiguration config);

    /**
     * Prior authentication and prior challenge each have an object form here and a separate int
     * state getter and setter further down.
     */
    public abstract int setPriorAuthentication(PriorAuthentication configuration);
    public abstract PriorAuthentication getPriorAuthentication();
    public abstract int setPriorChallenge(PriorChallenge challenge);
    public abstract PriorChallenge getPriorChallenge();

    public abstract int getInventoryMode();

    public abstract int getSession();

    public abstract int getTxOnTime();

    /**
     * EpcMatch and ProtocolScheduler come from a chip vendor package, so these members expose
     * chip-specific types through the generic reader API.
     */
    public abstract EpcMatch getEpcMatch();
    public abstract int setEpcMatch(EpcMatch epcMatch);

    public abstract LbtConfiguration getLbtConfiguration();

    public abstract int getTxOffTime();

    /**
     * Password arguments in this class are hex strings.
     */
    public abstract int setAccessPassword(String passwordHex);
    public abstract int getDwellTime();

    /**
     * getRegion and getRegulatoryRegion are separate members, and only getRegion has a matching
     * setter.
     */
    public abstract int setRegion(int region);

    /**
     * connect and disconnect report a boolean, unlike most members; isConnected, isReady and
     * isProtocolRunning are the boolean state queries, and destroy returns nothing.
     */
    public abstract boolean connect();
    public abstract boolean disconnect();
    public abstract void destroy();
    public abstract boolean isReady();
    public abstract boolean isProtocolRunning();
    public abstract void clearHandler();
    public abstract String getModuleName();
    public abstract String getModuleSn();
    public abstract String getModuleManufacturer();
    public abstract String getRFIDVersion();
    public abstract int getRegulatoryRegion();
    public abstract int updateRFIDFirmware(String filePath);
    public abstract int enableContinuousCarrier(boolean enabled);
    public abstract int getRfMode();
    public abstract int setRfMode(int mode);
    public abstract int getBaudrate();
    public abstract int setBaudrate(int baudrate);
    public abstract int getDrmModeState();
    public abstract int setDrmModeState(int state);
    /**
     * Keys are addressed by index and passed as strings; RfidUtil.checkEncryptionKey tests a key's
     * hex content and its length against the byte length RFID.CryptoSuite gives for a crypto suite
     * index like the one setCryptoSuite takes.
     */
    public abstract String getEncryptionKey(int index);
    public abstract int setEncryptionKey(int index, String value);
    public abstract int getCryptoSuite();
    public abstract int setCryptoSuite(int csi);
    public abstract int enableCertificationMode(boolean enabled);
    /**
     * The no-argument form takes no mode, selection or PC-report flags; accessors with related
     * names (setInventoryMode, setSelectionMaskState, setInventoryPcReportState) are declared
     * separately.
     */
    public abstract int startInventory();
    public abstract int startCarrierWave();
    public abstract int stopCarrierWave();
    public abstract int stopOperation();
    /**
     * Deprecated, unlike the no-argument overload above; it passes continuous mode, selection and
     * PC reporting as booleans on each call.
     */
    @Deprecated
    public abstract int startInventory(boolean continuousMode, boolean enableSelection, boolean reportTagPc);
    public abstract int setInventoryMode(int mode);
    public abstract int getInventorySessionTarget();
    public abstract int setInventorySessionTarget(int sessionTarget);
    public abstract int getHoppingState();
    public abstract int setHoppingState(int hoppingState);
    public abstract int getHoppingChannel();
    public abstract int setHoppingChannel(int channelNumber);
    public abstract ChannelInfo[] getChannelInfo();
    public abstract int setChannelInfo(ChannelInfo[] chnlEntries);
    public abstract int setLbtFallbackTime(int fallbackTime);
    public abstract int getLbtFallbackTime();
    public abstract int setTxOnOverheadTime(int lbtTxOnOverheadTime);
    public abstract int getTxOnOverheadTime();
    public abstract int setTxOffOverheadTime(int lbtTxOffOverheadTime);
    public abstract int getTxOffOverheadTime();
    public abstract int getToggle();
    public abstract int setToggle(int toggleMode);
    /**
     * This overload has no port, while setRadioPower(int, int) further down takes the port first;
     * dwell time and inventory count have the same split.
     */
    public abstract int setRadioPower(int power);
    public abstract int getRadioPower();
    public abstract int setRemoteInventoryBeepUniqueTagOnlyState(int state);
    public abstract int getRemoteInventoryBeepUniqueTagOnlyState();
    public abstract int setSession(int sessionId);
    /**
     * Singulation has three getters but one setter that takes current, minimum and maximum
     * together, so changing one value means passing the other two as well.
     */
    public abstract int getMaxSingulation();
    public abstract int getMinSingulation();
    public abstract int getSingulation();
    public abstract int setSingulation(int singulation, int minSingulation, int maxSingulation);
    /**
     * The selection mask has a criteria object with getter and setter, a separate int state with
     * its own getter and setter, and this remove method.
     */
    public abstract int removeSelectionMask();
    public abstract SelectionCriterias getSelectionMask();
    public abstract int setSelectionMaskState(int value);
    public abstract int setSelectionMask(SelectionCriterias selCri);
    /**
     * The deprecated kill overloads take the passwords per call; the no-argument kill takes none,
     * and setKillPassword and setAccessPassword are the members that take those values.
     */
    @Deprecated
    public abstract int kill(String killPassword, String accessPassword);
    public abstract int kill();
    @Deprecated
    public abstract int kill(String killPassword, String accessPassword, boolean enableSelection);
    /**
     * authenticate, secureComm, keyUpdate and authComm each take a message string plus a separate
     * length int, so the two must be kept consistent by the caller.
     */
    public abstract int authenticate(String message, int length);
    public abstract int secureComm(String message, int length);
    public abstract int getPriorChallengeState();
    public abstract int setPriorChallengeState(int value);
    public abstract int getPriorAuthenticationState();
    public abstract int setPriorAuthenticationState(int value);
    public abstract int fileList(int fileNum, int addFiles);
    public abstract int fileOpen(int id);
    public abstract int fileSetup(int fileType, int size);
    public abstract int filePrivilege(int target, int action, int keyId, int privilege);
    public abstract int tagPrivilege(int target, int action, int keyId, int privilege);
    public abstract int keyUpdate(int keyId, String message, int length);
    /**
     * All six arguments are plain ints, so callers must keep the order u, epcLength, epc, tid,
     * user, range exactly.
     */
    public abstract int untraceable(int u, int epcLength, int epc, int tid, int user, int range);
    /**
     * readRegister is the only member returning long, while writeRegister takes its value as an
     * int; both address a register by type and address.
     */
    public abstract long readRegister(int type, int address);
    public abstract int writeRegister(int type, int address, int value);
    public abstract int setKillPassword(String value);
    public abstract String getKillPassword();
    public abstract String getAccessPassword();
    public abstract int getAccessRetryInterval();
    public abstract int setAccessRetryInterval(int value);
    public abstract int getAccessTimeout();
    public abstract int setAccessTimeout(int value);
    public abstract int getInventoryCount();
    public abstract int setInventoryCount(int limit);
    /**
     * Power, temperature and current diagnostics come as ADC and measurement pairs; the RF power
     * and antenna sense resistance readings return int arrays instead of single values.
     */
    public abstract int getRfPowerMeasurementOutputPower();
    public abstract int setRfPowerMeasurementOutputPower(int value);
    public abstract int getRfPowerMeasurementFrequency();
    public abstract int setRfPowerMeasurementFrequency(int value);
    public abstract int[] getReverseRfPowerAdcValues();
    public abstract int[] getReverseRfPowerMeasurementValues();
    public abstract int getPaCurrentMeasurementValue();
    public abstract int getPaTemperatureAdcValue();
    public abstract int getPaTemperatureMeasurementValue();
    public abstract int getTransceiverTemperatureAdcValue();
    public abstract int getTransceiverTemperatureMeasurementValue();
    public abstract int getAmbientTemperatureAdcValue();
    public abstract int getAmbientTemperatureMeasurementValue();
    public abstract int getInventorySelectionTarget();
    public abstract int setInventorySelectionTarget(int selectionTarget);
    /**
     * Each inventory report option is its own int state with a getter and a setter, so enabling
     * several means one call per option.
     */
    public abstract int getInventoryRssiReportState();
    public abstract int setInventoryRssiReportState(int state);
    public abstract int getInventoryFastIdReportState();
    public abstract int setInventoryFastIdReportState(int state);
    public abstract int getInventoryPcReportState();
    public abstract int setInventoryPcReportState(int state);
    public abstract int getInventoryPhaseReportState();
    public abstract int setInventoryPhaseReportState(int state);
    public abstract int getInventoryChannelReportState();
    public abstract int setInventoryChannelReportState(int state);
    public abstract int getInventoryAntennaPortReportState();
    public abstract int setInventoryAntennaPortReportState(int state);
    public abstract int getInventoryEpcFilterState();
    public abstract int setInventoryEpcFilterState(int state);
    /**
     * The per-port overloads below take the port as their first argument; getAntennaPortCount is
     * the member that reports how many ports the module has.
     */
    public abstract int getAntennaPortCount();
    public abstract int getAntennaPortState(int port);
    public abstract int setAntennaPortState(int port, int state);
    public abstract int getRadioPower(int port);
    public abstract int setRadioPower(int port, int value);
    public abstract int getDwellTime(int port);
    public abstract int setDwellTime(int port, int value);
    public abstract int getInventoryCount(int port);
    public abstract int setInventoryCount(int port, int limit);
    public abstract int[] getForwardRfPowerAdcValues();
    public abstract int[] getForwardRfPowerMeasurementValues();
    public abstract int loadRemoteInventoryData();
    public abstract int getSelectionMaskState();
    public abstract int[] getAntennaInstalledStates();
    public abstract int[] getAntennaSenseResistanceAdcValues();
    public abstract int[] getAntennaSenseResistanceMeasurementValues();
    public abstract int setAdjustCarrierTime(int time);
    public abstract int getAdjustCarrierTime();
    public abstract int reboot();
    public abstract int resetSettings();
    public abstract int readBuffer(int wordPtr, int bitCount);
    /**
     * This form addresses by offset with a mode and no mask or selection flag; the deprecated
     * forms take a bit pointer, mask length and mask per call. Banks can be checked with
     * RfidUtil.checkBank, which accepts only 0 to 3.
     */
    public abstract int blockWrite(int bank, int offset, String data, int mode);
    @Deprecated
    public abstract int blockWrite(int bank, int bitPointer, String data, int maskLength, String mask, boolean enableSelection);
    @Deprecated
    public abstract int blockWrite(int bank, int bitPointer, String data, int maskLength, String mask);
    /**
     * The current read and write forms use startLocation, while the deprecated ones take
     * bitPointer, wordCount and a mask string.
     */
    public abstract int read(int bank, int startLocation, int length);
    @Deprecated
    public abstract int read(int bank, int bitPointer, int wordCount, String mask);
    @Deprecated
    public abstract int read(int bank, int bitPointer, int wordCount, String mask, boolean enableSelection);
    public abstract int write(int bank, int startLocation, String data);
    @Deprecated
    public abstract int write(int bank, int bitPointer, String data, String mask);
    @Deprecated
    public abstract int write(int bank, int bitPointer, String data, String mask, boolean enableSelection);
    /**
     * lockMask and lockArgument are both strings; the deprecated forms add a mask and a selection
     * flag.
     */
    public abstract int lock(String lockMask, String lockArgument);
    @Deprecated
    public abstract int lock(String lockMask, String lockArgument, String mask);
    @Deprecated
    public abstract int lock(String lockMask, String lockArgument, String mask, boolean enableSelection);
    /**
     * Separate from setAccessPassword and getAccessPassword above; the deprecated forms also pass
     * the current access password per call.
     */
    public abstract int writeAccessPassword(String data);
    @Deprecated
    public abstract int writeAccessPassword(String data, String accessPassword);
    @Deprecated
    public abstract int writeAccessPassword(String data, String accessPassword, boolean enableSelection);
    public abstract int writeKillPassword(String data);
    @Deprecated
    public abstract int writeKillPassword(String data, String accessPassword);
    @Deprecated
    public abstract int writeKillPassword(String data, String accessPassword, boolean enableSelection);
    /**
     * Unlike the other tag commands, the current form still takes a mask; the deprecated forms add
     * data and a selection flag.
     */
    public abstract int blockPermalock(int bank, int blockPtr, int blockRange, int action, String mask);
    @Deprecated
    public abstract int blockPermalock(int bank, int blockPtr, int blockRange, int action, String mask, String data);
    @Deprecated
    public abstract int blockPermalock(int bank, int blockPtr, int blockRange, int action, String mask, String data, boolean enableSelection);
    /**
     * The current blockErase takes no password; the deprecated forms pass an access password and
     * optionally a selection flag.
     */
    public abstract int blockErase(int bank, int offset, int count);
    @Deprecated
    public abstract int blockErase(int bank, int offset, int count, String accessPassword);
    @Deprecated
    public abstract int blockErase(int bank, int offset, int count, String accessPassword, boolean enableSelection);
    public abstract int getEmmicroSensorData();
    @Deprecated
    public abstract int getEmmicroSensorData(boolean enableSelection);
    /**
     * From here through the change-block-lock pair, each command has a plain form and one ending
     * in enableSelection, and neither form is deprecated.
     */
    public abstract int fujitsuAreaWriteLock(int areaGroupPtr, String mask, String action, String password);
    public abstract int fujitsuAreaWriteLock(int areaGroupPtr, String mask, String action, String password, boolean enableSelection);
    public abstract int fujitsuAreaWriteLockWithoutPassword(int areaGroupPtr, String action);
    public abstract int fujitsuAreaWriteLockWithoutPassword(int areaGroupPtr, String action, boolean enableSelection);
    public abstract int fujitsuAreaReadLock(int areaGroupPtr, String mask, String action, String password);
    public abstract int fujitsuAreaReadLock(int areaGroupPtr, String mask, String action, String password, boolean enableSelection);
    public abstract int fujitsuChangeAreaOrBlockGroupPassword(int blockGroupPtr, String newPassword, String password);
    public abstract int fujitsuChangeAreaOrBlockGroupPassword(int blockGroupPtr, String newPassword, String password, boolean enableSelection);
    public abstract int fujitsuBurstWrite(int bank, int wordPtr, String data);
    public abstract int fujitsuBurstWrite(int bank, int wordPtr, String data, boolean enableSelection);
    public abstract int fujitsuBurstErase(int bank, int wordPtr, int count);
    public abstract int fujitsuBurstErase(int bank, int wordPtr, int count, boolean enableSelection);
    public abstract int fujitsuChangeWordLock(int wordPtr, String payload, String password);
    public abstract int fujitsuChangeWordLock(int wordPtr, String payload, String password, boolean enableSelection);
    public abstract int fujitsuReadBlockLock(int blockGroupPtr);
    public abstract int fujitsuReadBlockLock(int blockGroupPtr, boolean enableSelection);
    public abstract int fujitsuChangeBlockLock(int blockGroupPtr, String mask, String action, String password);
    public abstract int fujitsuChangeBlockLock(int blockGroupPtr, String mask, String action, String password, boolean enableSelection);
    /**
     * Only the overload with enableSelection is deprecated, as with the sensor data getter above.
     */
    public abstract int longjingLedTagSelect(int duration);
    @Deprecated
    public abstract int longjingLedTagSelect(int duration, boolean enableSelection);
    /**
     * Has no setter in this class.
     */
    public abstract ProtocolScheduler getProtocolSchedulerConfiguration();
    /**
     * These three take tam as an int, while the two authenticate methods after them carry the
     * number in their names, and only the second takes bank, pointer and length.
     */
    public abstract int nxpReadAuthenticationKey(int tam);
    public abstract int nxpWriteAuthenticationKey(int tam, String key);
    public abstract int nxpActivateAuthenticationKey(int tam);
    public abstract int nxpAuthenticateTam1();
    public abstract int nxpAuthenticateTam2(int bank, int ptr, int length);
    public abstract int authComm(String message, int length);
}
