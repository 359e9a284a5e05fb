/*
 * Keeps one RFID reader's configuration in three holder objects, a link group, a radio group and a
 * reader group, which Settings creates once in its constructor and owns for its whole life. The
 * holders have no accessors of their own: the outer getters and setters read and write their
 * private fields directly, which Java allows inside one top-level class. Each group's defaults
 * live as constants or literals inside that group's reset method, and the outer default methods
 * only choose which resets to call. Two outer getters return class constants instead of stored
 * state, so no setter can change what they report.
 */
package com.jaldetor.lib.rfid.type;

import android.util.Log;

import com.jaldetor.lib.rfid.vendor.chip.impinj.EpcMatch;
import com.jaldetor.lib.util.LogUtil;

import java.util.HashMap;

/**
 * Holds the link, radio and reader settings in memory as plain fields. Setters store values as
 * given, with no range checks. Most getters and setters also write a debug line through LogUtil.
 * The reset methods split the data into two groups: the link group is reset by setDefault and
 * setPersistentDefault, and the radio and reader groups by setDefault and
 * setNonPersistentDefault.
 */
public class Settings {

    /**
     * Used as the tag of every LogUtil.log call in this class. getSimpleName yields the bare class
     * name, so it follows a rename of the class.
     */
    private static final String TAG = Settings.class.getSimpleName();
    /**
     * Passed as the enable flag to every LogUtil.log call here. It is a compile-time constant, so
     * changing it means rebuilding.
     */
    private static final boolean DEBUG_ENABLED = true;

    /**
     * A fixed value reported by getMaxAntenna. It stays the same whatever
     * setNumberOfAntennaPorts stores in numberOfAntennaPorts.
     */
    private static final int MAX_ANTENNA = 1;

    /**
     * A fixed value returned by getAntennaSwitch. No setter exists, so it never changes at run
     * time.
     */
    private static final int ANTENNA_SWITCH = 0xFF;

    /**
     * Link settings. Only the setPersistentDefault and setDefault paths reset them.
     */
    public static class LinkConfig {

        /**
         * Applied only inside reset. Neither value is checked against anything when setGlobalBand
         * or setLinkProfile later store a different number.
         */
        private static final int DEFAULT_GLOBAL_BAND = 0x01;
        private static final int DEFAULT_LINK_PROFILE = 0x01;

        /**
         * No reset assigns baudrate. It starts at 0 and then keeps the last value given to
         * setBaudrate across every reset path.
         */
        private int baudrate;

        /**
         * Both fields go back to their defaults on each LinkConfig reset, unlike baudrate beside
         * them.
         */
        private int globalBand;
        private int linkProfile;

        /**
         * Calling reset here means a fresh LinkConfig holds the default band and profile instead
         * of Java's zero, while baudrate keeps its zero.
         */
        public LinkConfig() {
            reset();
        }

        /**
         * Called by the constructor, by setDefault and by setPersistentDefault; never by
         * setNonPersistentDefault.
         */
        public void reset() {
            globalBand = DEFAULT_GLOBAL_BAND;
            linkProfile = DEFAULT_LINK_PROFILE;
        }
    }

    /**
     * Only a container for the radio and reader holder classes. It declares no fields or methods,
     * and Settings never creates an instance of it.
     */
    public static class Configs {

        /**
         * Reader-level settings. Only setDefault and setNonPersistentDefault reset them.
         */
        public static class ReaderConfig {
            /**
             * The access password and the kill password both reset to this same string. The value
             * is kept as text and never parsed or checked in this class.
             */
            private static final String DEFAULT_PASSWORD = "00000000";
            private static final int DEFAULT_ACCESS_RETRY_INTERVAL = 100;
            private static final int DEFAULT_ACCESS_TIMEOUT = 3000;

            /**
             * The inventory defaults are plain ints. Two of them start at 1 and the rest at 0, and
             * every one is stored by its setter exactly as passed.
             */
            private static final int DEFAULT_INVENTORY_SELECTION_TARGET = 0;
            private static final int DEFAULT_INVENTORY_SESSION_TARGET = 0;
            private static final int DEFAULT_INVENTORY_RSSI_REPORT_STATE = 1;
            private static final int DEFAULT_INVENTORY_PHASE_REPORT_STATE = 0;
            private static final int DEFAULT_INVENTORY_FAST_ID_REPORT_STATE = 0;
            private static final int DEFAULT_INVENTORY_CHANNEL_REPORT_STATE = 0;
            private static final int DEFAULT_INVENTORY_PC_REPORT_STATE = 1;
            private static final int DEFAULT_INVENTORY_EPC_FILTER_STATE = 0;
            private static final int DEFAULT_INVENTORY_MODE = 1;
            private static final int DEFAULT_INVENTORY_ANTENNA_PORT_REPORT_STATE = 0;

            private static final int DEFAULT_SESSION = 0;

            /**
             * Reset to 100 and 3000. No code here relates the two values or uses them in any
             * computation; they are only stored and returned.
             */
            private int accessRetryInterval;
            private int accessTimeout;

            /**
             * Their getters and setters log the method name only and never the password text,
             * unlike most other fields, which log their value.
             */
            private String accessPassword;
            private String killPassword;

            private int inventorySelectionTarget;
            private int inventorySessionTarget;
            private int inventoryRssiReportState;
            private int inventoryPhaseReportState;
            private int inventoryFastIdReportState;
            private int inventoryChannelReportState;
            private int inventoryPcReportState;
            private int inventoryEpcFilterState;
            private int inventoryMode;
            private int inventoryAntennaPortReportState;

            /**
             * Kept apart from inventorySessionTarget; each has its own getter, setter and default,
             * and no code here links the two.
             */
            private int session;

            /**
             * reset sets this to null, so getChannelInfos returns null until setChannelInfos runs.
             * The setter stores the caller's array reference itself, so later changes to that
             * array show through the getter.
             */
            private ChannelInfo[] channelInfos;

            /**
             * Read and written by accessors that write no log line, unlike most fields. Both
             * return to false on each reader reset.
             */
            private boolean retryEnabled;
            private boolean ignoreDuplicates;

            /**
             * Final, so reset empties it with clear instead of replacing it. Keys are integer
             * positions; a second setEncryptionKey at the same position replaces the earlier key,
             * and a position never set reads back as null.
             */
            private final HashMap<Integer, String> encryptionKeys = new HashMap<Integer, String>();

            /**
             * Reset to empty strings, not null, so right after a reset these getters return "". A
             * setter can still store null, and the getter's log line then shows the text null.
             */
            private String productName;
            private String manufacturerName;
            private String productSn;

            /**
             * The defaults for these three fields are written as literals in reset rather than as
             * named constants like the other fields.
             */
            private int rfPowerMeasurementFrequency;
            private int rfPowerMeasurementOutputPower;
            private boolean powerOnAntennaDetectionEnabled;

            private int numberOfAntennaPorts;

            /**
             * Running reset here gives the map, strings and numbers their defaults before the
             * object is handed out.
             */
            public ReaderConfig() {
                reset();
            }

            /**
             * Every field is reassigned here, so this is the single place that defines the reader
             * defaults. A field added later must be reset here too, or it will survive
             * setDefault.
             */
            public void reset() {
                accessRetryInterval = DEFAULT_ACCESS_RETRY_INTERVAL;
                accessTimeout = DEFAULT_ACCESS_TIMEOUT;

                accessPassword = DEFAULT_PASSWORD;
                killPassword = DEFAULT_PASSWORD;

                inventorySelectionTarget = DEFAULT_INVENTORY_SELECTION_TARGET;
                inventorySessionTarget = DEFAULT_INVENTORY_SESSION_TARGET;
                inventoryRssiReportState = DEFAULT_INVENTORY_RSSI_REPORT_STATE;
                inventoryPhaseReportState = DEFAULT_INVENTORY_PHASE_REPORT_STATE;
                inventoryFastIdReportState = DEFAULT_INVENTORY_FAST_ID_REPORT_STATE;
                inventoryChannelReportState = DEFAULT_INVENTORY_CHANNEL_REPORT_STATE;
                inventoryPcReportState = DEFAULT_INVENTORY_PC_REPORT_STATE;
                inventoryEpcFilterState = DEFAULT_INVENTORY_EPC_FILTER_STATE;
                inventoryMode = DEFAULT_INVENTORY_MODE;
                inventoryAntennaPortReportState = DEFAULT_INVENTORY_ANTENNA_PORT_REPORT_STATE;

                session = DEFAULT_SESSION;

                channelInfos = null;

                retryEnabled = false;
                ignoreDuplicates = false;

                encryptionKeys.clear();

                productName = "";
                manufacturerName = "";
                productSn = "";
                rfPowerMeasurementFrequency = 91525;
                rfPowerMeasurementOutputPower = 10;
                powerOnAntennaDetectionEnabled = false;

                // The only default for the port count, which this class keeps apart from
                // MAX_ANTENNA.
                numberOfAntennaPorts = 1;
            }
        }

        /**
         * Radio settings. Both setDefault and setNonPersistentDefault reset them, while
         * setPersistentDefault leaves them alone.
         */
        public static class RadioConfig {
            private static final int DEFAULT_TOGGLE = 0x01;
            /**
             * The default channel number 3 is an ordinary index-like value; setChannelNumber is
             * never checked against CHANNEL_ARRAY_SIZE.
             */
            private static final int DEFAULT_CHANNEL_NUMBER = 0x03;

            /**
             * Bounds channelArray. Valid channel indexes are 0 to 49, and other indexes throw
             * ArrayIndexOutOfBoundsException in the channel array accessors. It is protected so
             * that clearChannelArray can loop over the full length.
             */
            protected static final int CHANNEL_ARRAY_SIZE = 50;

            /**
             * At defaults minQValue, startQValue and maxQValue hold 0, 4 and 15, so min is at most
             * start and start at most max. The three setters are independent, so keeping that
             * order after a change is left to the caller.
             */
            private static final int DEFAULT_POWER_LEVEL = 300;
            private static final int DEFAULT_DWELL_TIME = 200;
            private static final int DEFAULT_START_Q_VALUE = 4;
            private static final int DEFAULT_MIN_Q_VALUE = 0;
            private static final int DEFAULT_MAX_Q_VALUE = 15;

            /**
             * Always non-null after reset. Only setEpcMatch can store null here.
             */
            private EpcMatch epcMatch;

            private int powerLevel;

            private int dwellTime;

            /**
             * Reset to their defaults by either radio reset; they keep set values across
             * setPersistentDefault.
             */
            private int startQValue;
            private int minQValue;
            private int maxQValue;

            private int toggle;
            private boolean hoppingState;
            private boolean selectionMaskState;
            private boolean priorChallengeState;
            private boolean priorAuthenticationState;
            private boolean challengeImmediateState;
            private boolean authenticationIntermediateState;

            /**
             * Only channelNumber has a non-zero default; the other four reset to 0. Each is stored
             * on its own, and no code here derives one of them from another.
             */
            private int channelNumber;
            private int maxChannel;
            private int startFreq;
            private int channelSpacing;
            private int pllDivideRatio;

            /**
             * Both return to 0 on each radio reset.
             */
            private int cryptoSuiteIndex;
            private int impinjExtensions;

            /**
             * reset does not touch this array. Its contents survive setDefault and
             * setNonPersistentDefault, and only clearChannelArray zeroes it.
             */
            private final int[] channelArray = new int[CHANNEL_ARRAY_SIZE];

            /**
             * The first EpcMatch made by this reset is replaced again by the outer constructor's
             * setDefault call.
             */
            public RadioConfig() {
                reset();
            }

            /**
             * Builds a new EpcMatch instead of clearing the old one. An instance handed out
             * earlier by getEpcMatch, or stored by setEpcMatch, is no longer linked to these
             * settings after a reset.
             */
            public void reset() {
                epcMatch = new EpcMatch();

                powerLevel = DEFAULT_POWER_LEVEL;

                dwellTime = DEFAULT_DWELL_TIME;

                startQValue = DEFAULT_START_Q_VALUE;
                minQValue = DEFAULT_MIN_Q_VALUE;
                maxQValue = DEFAULT_MAX_Q_VALUE;

                toggle = DEFAULT_TOGGLE;
                channelNumber = DEFAULT_CHANNEL_NUMBER;
                maxChannel = 0;
                startFreq = 0;
                channelSpacing = 0;
                pllDivideRatio = 0;

                cryptoSuiteIndex = 0;
                impinjExtensions = 0;

                hoppingState = true; // Enabled
                selectionMaskState = false; // Disabled
                priorChallengeState = false; // Disabled
                priorAuthenticationState = false; // Disabled
                challengeImmediateState = false; // Disabled
                authenticationIntermediateState = false; // Disabled
            }
        }
    }

    /**
     * Final, so no reset ever swaps a holder object; the resets only change the fields inside the
     * existing holders.
     */
    private final LinkConfig linkConfig;
    private final Configs.RadioConfig radioConfig;
    private final Configs.ReaderConfig readerConfig;

    /**
     * The nested constructors have already reset each group. The setDefault call below resets
     * them a second time, so the EpcMatch built during construction is replaced once before the
     * constructor returns.
     */
    public Settings() {
        // Logged before any holder exists, so it appears even if a holder constructor then fails.
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "Settings()");

        /*
         * init data
         */
        linkConfig = new LinkConfig();
        radioConfig = new Configs.RadioConfig();
        readerConfig = new Configs.ReaderConfig();

        // Must stay after all three assignments: setDefault calls reset on each holder, and
        // running it earlier would dereference a null field and throw.
        setDefault();
    }

    /**
     * Like most getters here, it writes the current value to the log first and then returns it
     * unchanged.
     */
    public int getAccessRetryInterval() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getAccessRetryInterval() interval=" + readerConfig.accessRetryInterval);
        return readerConfig.accessRetryInterval;
    }

    public int getAccessTimeout() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getAccessTimeout() timeout=" + readerConfig.accessTimeout);
        return readerConfig.accessTimeout;
    }

    /**
     * Returns the class constant, whatever else has been set or reset.
     */
    public int getAntennaSwitch() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getAntennaSwitch() " + ANTENNA_SWITCH);
        return ANTENNA_SWITCH;
    }

    /**
     * Returns the stored text, which after any reader reset is DEFAULT_PASSWORD.
     */
    public String getAccessPassword() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getAccessPassword()");
        return readerConfig.accessPassword;
    }

    /**
     * Returns 0 until setBaudrate is called, then the last value given, even after setDefault.
     */
    public int getBaudrate() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getBaudrate() baudRate=" + linkConfig.baudrate);
        return linkConfig.baudrate;
    }

    public int getRfPowerMeasurementOutputPower() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getRfPowerMeasurementOutputPower() power=" + readerConfig.rfPowerMeasurementOutputPower);
        return readerConfig.rfPowerMeasurementOutputPower;
    }

    public boolean getSelectionMaskState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getSelectionMaskState() state=" + radioConfig.selectionMaskState);
        return radioConfig.selectionMaskState;
    }

    public int getSession() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getSession() session=" + readerConfig.session);
        return readerConfig.session;
    }

    public String getKillPassword() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getAccessPassword()");
        return readerConfig.killPassword;
    }

    public int getCryptoSuiteIndex() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getCryptoSuiteIndex() csi=" + radioConfig.cryptoSuiteIndex);
        return radioConfig.cryptoSuiteIndex;
    }

    public int getDwellTime() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getDwellTime() dwell=" + radioConfig.dwellTime);
        return radioConfig.dwellTime;
    }

    /**
     * The int position is boxed to an Integer key for the HashMap lookup. The result is null for a
     * position never set, and also when null was stored there; the log line shows the position but
     * never the key.
     */
    public String getEncryptionKey(int position) {
        String value = readerConfig.encryptionKeys.get(position);
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getEncryptionKey() index=" + position);
        return value;
    }

    /**
     * The log line calls toString() on epcMatch, so this throws NullPointerException if
     * setEpcMatch stored null. It returns the stored instance itself, so changes made by the
     * caller change these settings.
     */
    public EpcMatch getEpcMatch() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getEpcMatch() epcMatch=" + radioConfig.epcMatch.toString());
        return radioConfig.epcMatch;
    }

    public boolean getAuthenticationIntermediateState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getAuthenticationIntermediateState() state="
                + radioConfig.authenticationIntermediateState);
        return radioConfig.authenticationIntermediateState;
    }

    public int getGlobalBand() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getGlobalBand() band=" + linkConfig.globalBand);
        return linkConfig.globalBand;
    }

    public boolean getHoppingState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getHoppingState() state=" + radioConfig.hoppingState);
        return radioConfig.hoppingState;
    }

    public int getImpinjExtensions() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getImpinjExtensions() extensions=" + radioConfig.impinjExtensions);
        return radioConfig.impinjExtensions;
    }

    public int getInventoryAntennaPortReportState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getInventoryAntennaPortReportState() state=" + readerConfig.inventoryAntennaPortReportState);
        return readerConfig.inventoryAntennaPortReportState;
    }

    public int getInventoryChannelReportState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getInventoryChannelReportState() state=" + readerConfig.inventoryChannelReportState);
        return readerConfig.inventoryChannelReportState;
    }

    public int getInventoryEpcFilterState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getInventoryEpcFilterState() state=" + readerConfig.inventoryEpcFilterState);
        return readerConfig.inventoryEpcFilterState;
    }

    public int getInventoryFastIdReportState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getInventoryFastIdReportState() state=" + readerConfig.inventoryFastIdReportState);
        return readerConfig.inventoryFastIdReportState;
    }

    public int getInventoryMode() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getInventoryMode() mode=" + readerConfig.inventoryMode);
        return readerConfig.inventoryMode;
    }

    public int getInventoryPcReportState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getInventoryPcReportState() state=" + readerConfig.inventoryPcReportState);
        return readerConfig.inventoryPcReportState;
    }

    public int getInventoryPhaseReportState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getInventoryPhaseReportState(): state=" + readerConfig.inventoryPhaseReportState);
        return readerConfig.inventoryPhaseReportState;
    }

    public int getInventoryRssiReportState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getInventoryRssiReportState() state=" + readerConfig.inventoryRssiReportState);
        return readerConfig.inventoryRssiReportState;
    }

    public int getInventorySelectionTarget() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getInventorySelectionTarget() target=" + readerConfig.inventorySelectionTarget);
        return readerConfig.inventorySelectionTarget;
    }

    public int getInventorySessionTarget() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getInventorySessionTarget() target=" + readerConfig.inventorySessionTarget);
        return readerConfig.inventorySessionTarget;
    }

    public int getLinkProfile() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getLinkProfile() profile=" + linkConfig.linkProfile);
        return linkConfig.linkProfile;
    }

    public String getManufacturerName() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getManufacturerName() manufacturer=" + readerConfig.manufacturerName);
        return readerConfig.manufacturerName;
    }

    public int getMaxChannel() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getMaxChannel() channel=" + radioConfig.maxChannel);
        return radioConfig.maxChannel;
    }

    public int getMaxQValue() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getMaxQValue() value=" + radioConfig.maxQValue);
        return radioConfig.maxQValue;
    }

    public int getMaxAntenna() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getMaxAntenna() " + MAX_ANTENNA);
        return MAX_ANTENNA;
    }

    public int getMinQValue() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getMinQValue() value=" + radioConfig.minQValue);
        return radioConfig.minQValue;
    }

    /**
     * Returns the stored count, 1 after a reader reset, not the value getMaxAntenna reports.
     */
    public int getNumberOfAntennaPorts() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getNumberOfAntennaPorts() numberOfAntennaPorts=" + readerConfig.numberOfAntennaPorts);
        return readerConfig.numberOfAntennaPorts;
    }

    public int getPllDivideRatio() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getPllDivideRatio() ratio=" + radioConfig.pllDivideRatio);
        return radioConfig.pllDivideRatio;
    }

    public int getPowerLevel() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getPowerLevel() level=" + radioConfig.powerLevel);
        return radioConfig.powerLevel;
    }

    public boolean getPowerOnAntennaDetectionEnabledState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getPowerOnAntennaDetectionEnabledState() enabled=" + readerConfig.powerOnAntennaDetectionEnabled);
        return readerConfig.powerOnAntennaDetectionEnabled;
    }

    public boolean getPriorAuthenticationState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getPriorAuthenticationState() state=" + radioConfig.priorAuthenticationState);
        return radioConfig.priorAuthenticationState;
    }

    public boolean getPriorChallengeState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getPriorChallengeState() state=" + radioConfig.priorChallengeState);
        return radioConfig.priorChallengeState;
    }

    public String getProductName() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getProductName() product=" + readerConfig.productName);
        return readerConfig.productName;
    }

    public String getProductSn() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getProductSn() sn=" + readerConfig.productSn);
        return readerConfig.productSn;
    }

    public int getRfPowerMeasurementFrequency() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getRfPowerMeasurementFrequency() frequency=" + readerConfig.rfPowerMeasurementFrequency);
        return readerConfig.rfPowerMeasurementFrequency;
    }

    /**
     * Returns 0 after a radio reset until setStartFreq stores a value.
     */
    public int getStartFreq() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getStartFreq() frequency=" + radioConfig.startFreq);
        return radioConfig.startFreq;
    }

    public int getStartQValue() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getStartQValue() value=" + radioConfig.startQValue);
        return radioConfig.startQValue;
    }

    public int getToggle() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getToggle() toggle=" + radioConfig.toggle);
        return radioConfig.toggle;
    }

    /**
     * The three resets touch separate fields, so their order does not change the result. The
     * effect equals calling setPersistentDefault and setNonPersistentDefault together; baudrate
     * and channelArray survive it all the same.
     */
    public void setDefault() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setDefault()");

        /* Link */
        linkConfig.reset();

        /* Radio */
        radioConfig.reset();

        /* Reader */
        readerConfig.reset();
    }

    /**
     * The index is used first in the log line, so an index outside 0 to 49 throws there, before
     * the return is reached.
     */
    public int getChannelArrayValue(final int channel) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getChannelArrayValue() channel[" + channel + "]=" + radioConfig.channelArray[channel]);
        return radioConfig.channelArray[channel];
    }

    /**
     * Writes zero into each of the 50 slots of the existing array in place; it is the only method
     * that clears the array.
     */
    public void clearChannelArray() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "clearChannelArray()");
        for (int i = 0; i < Configs.RadioConfig.CHANNEL_ARRAY_SIZE; i++) {
            radioConfig.channelArray[i] = 0;
        }
    }

    /**
     * The log line is written before the store, so a bad index still leaves a log entry and then
     * throws ArrayIndexOutOfBoundsException.
     */
    public void setChannelArrayValue(final int channel, final int value) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setChannelArrayValue() channel[" + channel + "]=" + value);
        radioConfig.channelArray[channel] = value;
    }

    /**
     * HashMap.put replaces any key already at this position. A null key text is stored as well,
     * after which getEncryptionKey gives the same null as for an empty slot.
     */
    public void setEncryptionKey(final int position, final String encryptionKey) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setEncryptionKey() index=" + position);
        readerConfig.encryptionKeys.put(position, encryptionKey);
    }

    /**
     * Stores the caller's instance, so later changes to it show through getEpcMatch. Storing null
     * makes getEpcMatch throw, and the next radio reset replaces the instance either way.
     */
    public void setEpcMatch(final EpcMatch epcMatch) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setEpcMatch() epcMatch=" + epcMatch);
        radioConfig.epcMatch = epcMatch;
    }

    public void setAccessPassword(final String accessPassword) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setAccessPassword()");
        readerConfig.accessPassword = accessPassword;
    }

    public void setAuthenticationIntermediateState(final boolean enabled) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setAuthenticationIntermediateState() state=" + enabled);
        radioConfig.authenticationIntermediateState = enabled;
    }

    /**
     * No log line is written, and the array reference is kept as given.
     */
    public void setChannelInfos(final ChannelInfo[] channelInfos) {
        readerConfig.channelInfos = channelInfos;
    }

    /**
     * Resets radio and reader groups only. Link fields, baudrate and channelArray keep their
     * current contents.
     */
    public void setNonPersistentDefault() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setNonPersistentDefault()");
        radioConfig.reset();
        readerConfig.reset();
    }

    /**
     * Writes no log line, like its getter getRetryEnabled.
     */
    public void setRetryEnabled(final boolean enabled) {
        readerConfig.retryEnabled = enabled;
    }

    /**
     * Resets only globalBand and linkProfile. All radio and reader settings, and baudrate, keep
     * their current values.
     */
    public void setPersistentDefault() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setPersistentDefault()");
        linkConfig.reset();
    }

    /**
     * Stored without any relation to the access timeout value.
     */
    public void setAccessRetryInterval(final int retryInterval) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setAccessRetryInterval() interval=" + retryInterval);
        readerConfig.accessRetryInterval = retryInterval;
    }

    public void setManufacturerName(final String manufacturerName) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setManufacturerName() manufacturer=" + manufacturerName);
        readerConfig.manufacturerName = manufacturerName;
    }

    public void setChallengeImmediateState(final boolean enabled) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setChallengeImmediateState() state=" + enabled);
        radioConfig.challengeImmediateState = enabled;
    }

    public void setAccessTimeout(final int accessTimeout) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setAccessTimeout() timeout=" + accessTimeout);
        readerConfig.accessTimeout = accessTimeout;
    }

    public void setProductName(final String productName) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setProductName() name=" + productName);
        readerConfig.productName = productName;
    }

    /**
     * Writes no log line; getIgnoreDuplicates returns the stored flag as is.
     */
    public void setIgnoreDuplicates(final boolean enabled) {
        readerConfig.ignoreDuplicates = enabled;
    }

    public void setProductSn(final String productSn) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setProductSn() sn=" + productSn);
        readerConfig.productSn = productSn;
    }

    /**
     * Overrides the default of true set by each radio reset.
     */
    public void setHoppingState(final boolean enabled) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setHoppingState(): state=" + enabled);
        radioConfig.hoppingState = enabled;
    }

    /**
     * No reset path assigns baudrate, so the value given here stays until the next call.
     */
    public void setBaudrate(final int baudrate) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setBaudrate() baudrate=" + baudrate);
        linkConfig.baudrate = baudrate;
    }

    /**
     * Stored without any bounds check against the channel array, so a later getChannelArrayValue
     * with this number is not guaranteed to be in range.
     */
    public void setChannelNumber(final int channelNumber) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setChannelNumber() number=" + channelNumber);
        radioConfig.channelNumber = channelNumber;
    }

    public void setChannelSpacing(final int channelSpacing) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setChannelSpacing() spacing=" + channelSpacing);
        radioConfig.channelSpacing = channelSpacing;
    }

    public void setRfPowerMeasurementOutputPower(final int outputPower) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setRfPowerMeasurementOutputPower() power=" + outputPower);
        readerConfig.rfPowerMeasurementOutputPower = outputPower;
    }

    /**
     * Returns to false on each radio reset.
     */
    public void setSelectionMaskState(final boolean enabled) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setSelectionMaskState() state=" + enabled);
        radioConfig.selectionMaskState = enabled;
    }

    public void setSession(final int session) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setSession() session=" + session);
        readerConfig.session = session;
    }

    public void setKillPassword(final String killPassword) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setAccessPassword()");
        readerConfig.killPassword = killPassword;
    }

    public void setPowerOnAntennaDetectionEnabledState(final boolean enabled) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setPowerOnAntennaDetectionEnabledState() enabled=" + enabled);
        readerConfig.powerOnAntennaDetectionEnabled = enabled;
    }

    public void setPriorAuthenticationState(final boolean state) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setPriorAuthenticationState() state=" + state);
        radioConfig.priorAuthenticationState = state;
    }

    public void setCryptoSuiteIndex(final int cryptoSuiteIndex) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setCryptoSuiteIndex() csi=" + cryptoSuiteIndex);
        radioConfig.cryptoSuiteIndex = cryptoSuiteIndex;
    }

    public void setPriorChallengeState(final boolean state) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setPriorChallengeState() state=" + state);
        radioConfig.priorChallengeState = state;
    }

    /**
     * The only accessor pair for this flag; neither side writes a log line.
     */
    public boolean getRetryEnabled() {
        return readerConfig.retryEnabled;
    }

    public void setDwellTime(final int dwellTime) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setDwellTime() dwell=" + dwellTime);
        radioConfig.dwellTime = dwellTime;
    }

    public boolean getChallengeImmediateState() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getChallengeImmediateState() state=" + radioConfig.challengeImmediateState);
        return radioConfig.challengeImmediateState;
    }

    public void setGlobalBand(final int globalBand) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setGlobalBand() band=" + globalBand);
        linkConfig.globalBand = globalBand;
    }

    /**
     * Can return null, which is the value right after a reader reset.
     */
    public ChannelInfo[] getChannelInfos() {
        return readerConfig.channelInfos;
    }

    public int getChannelNumber() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getChannelNumber() number=" + radioConfig.channelNumber);
        return radioConfig.channelNumber;
    }

    public void setImpinjExtensions(final int impinjExtensions) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setCryptoSuiteIndex() extensions=" + impinjExtensions);
        radioConfig.impinjExtensions = impinjExtensions;
    }

    public int getChannelSpacing() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "getChannelSpacing() spacing=" + radioConfig.channelSpacing);
        return radioConfig.channelSpacing;
    }

    /**
     * The inventory report setters all store the int as given; only their defaults differ.
     */
    public void setInventoryAntennaPortReportState(final int state) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setInventoryAntennaPortReportState() state=" + state);
        readerConfig.inventoryAntennaPortReportState = state;
    }

    public void setInventoryChannelReportState(final int state) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setInventoryChannelReportState() state=" + state);
        readerConfig.inventoryChannelReportState = state;
    }

    public void setInventoryEpcFilterState(final int state) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setInventoryEpcFilterState() state=" + state);
        readerConfig.inventoryEpcFilterState = state;
    }

    public boolean getIgnoreDuplicates() {
        return readerConfig.ignoreDuplicates;
    }

    public void setInventoryFastIdReportState(final int state) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setInventoryFastIdReportState() state=" + state);
        readerConfig.inventoryFastIdReportState = state;
    }

    /**
     * Overrides the default mode of 1 until the next reader reset.
     */
    public void setInventoryMode(final int mode) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setInventoryMode() mode=" + mode);
        readerConfig.inventoryMode = mode;
    }

    public void setInventoryPcReportState(final int state) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setInventoryPcReportState() state=" + state);
        readerConfig.inventoryPcReportState = state;
    }

    public void setInventoryPhaseReportState(final int state) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setInventoryPhaseReportState() state=" + state);
        readerConfig.inventoryPhaseReportState = state;
    }

    public void setInventoryRssiReportState(final int state) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setInventoryRssiReportState() state=" + state);
        readerConfig.inventoryRssiReportState = state;
    }

    public void setInventorySelectionTarget(final int target) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setInventorySelectionTarget() target=" + target);
        readerConfig.inventorySelectionTarget = target;
    }

    public void setInventorySessionTarget(final int target) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setInventorySessionTarget() target=" + target);
        readerConfig.inventorySessionTarget = target;
    }

    /**
     * Returns to DEFAULT_LINK_PROFILE on setDefault or setPersistentDefault, but not on
     * setNonPersistentDefault.
     */
    public void setLinkProfile(final int linkProfile) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setLinkProfile() profile=" + linkProfile);
        linkConfig.linkProfile = linkProfile;
    }

    public void setMaxChannel(final int maxChannel) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setMaxChannel() channel=" + maxChannel);
        radioConfig.maxChannel = maxChannel;
    }

    /**
     * minQValue and startQValue are not adjusted when this changes.
     */
    public void setMaxQValue(final int maxQValue) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setMaxQValue() value=" + maxQValue);
        radioConfig.maxQValue = maxQValue;
    }

    public void setMinQValue(final int minQValue) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setMinQValue() value=" + minQValue);
        radioConfig.minQValue = minQValue;
    }

    public void setNumberOfAntennaPorts(final int numberOfAntennaPorts) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setNumberOfAntennaPorts() numberOfAntennaPorts=" + numberOfAntennaPorts);
        readerConfig.numberOfAntennaPorts = numberOfAntennaPorts;
    }

    public void setPllDivideRatio(final int pllDivideRatio) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setPllDivideRatio() ratio=" + pllDivideRatio);
        radioConfig.pllDivideRatio = pllDivideRatio;
    }

    /**
     * Overrides the default of 300 until the next radio reset.
     */
    public void setPowerLevel(final int powerLevel) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setPowerLevel() level=" + powerLevel);
        radioConfig.powerLevel = powerLevel;
    }

    /**
     * Restored to the literal 91525 by each reader reset.
     */
    public void setRfPowerMeasurementFrequency(final int frequency) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setRfPowerMeasurementFrequency() frequency=" + frequency);
        readerConfig.rfPowerMeasurementFrequency = frequency;
    }

    public void setStartFreq(final int startFreq) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setStartFreq() frequency=" + startFreq);
        radioConfig.startFreq = startFreq;
    }

    public void setStartQValue(final int startQValue) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setStartQValue() value=" + startQValue);
        radioConfig.startQValue = startQValue;
    }

    /**
     * Returns to DEFAULT_TOGGLE on each radio reset.
     */
    public void setToggle(final int toggle) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setToggle() toggle=" + toggle);
        radioConfig.toggle = toggle;
    }
}
