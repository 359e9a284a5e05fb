/*
 * Adapts the RFID reader interface to a module reached over a remote link, so Reader can drive it
 * like a built-in reader. Construction registers callbacks and waits for the link to come up.
 * connect() then opens the session that the remote commands need, and destroy() releases the
 * controller, after which no command reaches the link. Round trips share one reply slot,
 * syncResult and syncResultData, guarded by syncLock: the sender clears it and waits, onEvent
 * fills it and wakes the sender, and the caller reads it after the wait. Events pushed by the
 * remote side travel separately, through handleMessage to the Reader's handler.
 */
package com.jaldetor.lib.rfid.device;

import android.os.Handler;
import android.os.Message;

import com.jaldetor.lib.remote.thread.RemoteController;
import com.jaldetor.lib.remote.type.ConnectionListener;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.rfid.Reader;
import com.jaldetor.lib.rfid.type.ChannelInfo;
import com.jaldetor.lib.rfid.type.LbtConfiguration;
import com.jaldetor.lib.rfid.type.PriorAuthentication;
import com.jaldetor.lib.rfid.type.PriorChallenge;
import com.jaldetor.lib.rfid.type.ReaderModuleType;
import com.jaldetor.lib.rfid.type.RfidResult;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.vendor.chip.impinj.EpcMatch;
import com.jaldetor.lib.rfid.vendor.chip.impinj.ProtocolScheduler;
import com.jaldetor.lib.util.LogUtil;

/**
 * Sends reader commands to a remote device through RemoteController, in the same way as
 * ScannerRemoteDevice does for the scanner: each command is one round trip that blocks on syncLock
 * until onEvent delivers the reply or syncTimeout milliseconds pass. The RFID module is module 1 of
 * the remote link. Commands 20 to 23 mirror the scanner's 10 to 13 (RemoteResponseHandler answers
 * 20 and 23 as it answers 10 and 13): 20 connection state, 21 start inventory, 22 stop, 23 running
 * state. Every other operation has no remote command and answers -101 (not available in this
 * mode), or ERROR_STR / null for String and object results.
 */
public class ReaderRemoteDevice extends RfidReader implements Handler.Callback, ConnectionListener {

    private static final boolean DEBUG_LOG = true;
    private static final String TAG = "ReaderRemoteDevice";

    /**
     * Set to null by destroy(). isRemoteConnected() checks for that, so every command after
     * destroy(), or after a failed constructor, returns early instead of using it.
     */
    private RemoteController remoteController;
    /**
     * Taken from the controller only when the constructor's link check passes. It stays null
     * otherwise, and getReaderModuleType() then answers NONE.
     */
    private RemoteDevice remoteDevice;

    /**
     * Session flag. It is set only when connect() gets a successful reply and is cleared by
     * disconnect() and destroy(). isSessionActive() requires it as well as a live link.
     */
    private boolean connected = false;

    /**
     * Guards the reply slot below and is the monitor each round trip waits on and onEvent
     * notifies. The sender holds it while posting, so a reply cannot arrive before the wait
     * starts.
     */
    private final Object syncLock = new Object();
    /**
     * Success flag of the latest reply. onConnected and onStateChanged reset it to false before
     * waiting, so a timeout leaves it false.
     */
    private boolean syncResult = false;
    /**
     * Payload of the latest reply. connect() reads it as a byte[], and queryState() unboxes it as
     * an int. It is reset to null before each wait.
     */
    private Object syncResultData = null;

    /**
     * Passed to Object.wait, so 0 waits with no limit.
     */
    private final int syncTimeout;
    /**
     * When true, connect() adds a second payload byte set to 1.
     */
    private final boolean hidMode;
    /**
     * Handler obtained from the controller after startController(). Outgoing packets are posted to
     * it as REMOTE_SEND_PACKET messages.
     */
    private final Handler controllerHandler;
    /**
     * The Reader's handler; remote events are passed on to it with the Reader's event codes.
     */
    private Handler handler;

    /**
     * Registers this object for module 1, starts the controller and, if the link is not up yet,
     * waits up to syncTimeout ms for an event reporting it. On failure it destroys itself and
     * returns with remoteDevice still null.
     */
    public ReaderRemoteDevice(RemoteController remoteController, boolean hidMode, int syncTimeout) {
        super();

        // Fails before anything is registered with the controller.
        if (remoteController == null) {
            throw new NullPointerException("remoteController must not be null");
        }

        this.remoteController = remoteController;
        this.hidMode = hidMode;
        this.syncTimeout = syncTimeout;

        // new Handler(this) binds to the constructing thread's Looper, as in ScannerRemoteDevice.
        this.remoteController.setCallbackHandler(1, this, new Handler(this));
        boolean outcome = true;
        // startController() runs under syncLock so that a reply posted by the controller thread
        // has to wait for the lock, which is released only inside onStateChanged's wait(). Without
        // this, an early onEvent could be overwritten by the reset that precedes the wait.
        synchronized (syncLock) {
            this.remoteController.startController();
            this.controllerHandler = this.remoteController.getHandler();

            // A link that is already up skips the wait, and outcome stays true. Otherwise success
            // needs an onEvent(true, ...) within the wait and the controller reporting the device
            // as connectable; a timeout leaves syncResult false.
            if (!this.remoteController.isConnected()) {
                onStateChanged(syncTimeout);
                outcome = this.syncResult && this.remoteController.isRemoteDeviceConnectable();
            }
        }
        if (!outcome) {
            // isRemoteConnected() then reports false and Reader drops this driver.
            destroy();
            return;
        }

        // Reached only on success, so remoteDevice is set whenever the controller reference is
        // kept.
        this.remoteDevice = this.remoteController.getRemoteDevice();
    }

    /**
     * Posts the packet to the controller thread and blocks until the reply comes or syncTimeout
     * passes, leaving the outcome in syncResult and syncResultData for the caller. When the link
     * is down or there is no controller handler, nothing is sent and the reply slot is left as it
     * was.
     */
    private void sendPacket(Packet packet) {
        LogUtil.log(3, DEBUG_LOG, TAG, "sendPacket() packet=" + packet.toString());

        if (!isRemoteConnected()) {
            return;
        }

        if (controllerHandler != null) {
            // The post and the wait share one hold of syncLock, because onConnected re-enters it.
            // The controller's onEvent therefore cannot run until wait() releases the lock.
            synchronized (syncLock) {
                controllerHandler.obtainMessage(Msg.REMOTE_SEND_PACKET, 0, 0, packet).sendToTarget();
                onConnected();
            }
        }
    }

    /**
     * Sends an RFID command whose reply is a result: 0 on success, -7 without a session, -1 when
     * the packet cannot be built or the reply is a failure or does not come.
     */
    private int sendCommand(int command, byte[] data) {
        // The session check comes first, so after disconnect() or destroy() no packet is built or
        // posted.
        if (!isSessionActive()) {
            return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
        }

        Packet packet = Packet.createCommand(command, data);
        if (packet == null) {
            return RfidResult.OTHER_ERROR;
        }

        sendPacket(packet);
        // syncResult here belongs to this packet: sendPacket cleared it before waiting, so a
        // timeout reads as false and gives -1.
        return syncResult ? 0 : RfidResult.OTHER_ERROR;
    }

    /**
     * Sends an RFID command whose reply is a status byte and tells whether it is 1.
     */
    private boolean queryState(int command) {
        // Without a session the answer is false without asking the device.
        if (!isSessionActive()) {
            return false;
        }

        Packet packet = Packet.createCommand(command, null);
        if (packet == null) {
            return false;
        }

        sendPacket(packet);
        // The payload is unboxed as an int, so it must be an Integer. Example: a successful reply
        // carrying 1 gives true; 0, any other value, a null payload or a failed or missing reply
        // gives false.
        return syncResult && (syncResultData != null) && ((int) syncResultData == 1);
    }

    /**
     * Touches neither the link nor the session, so every operation routed here answers the same
     * way before connect(), during a session and after destroy().
     */
    private int notAvailable(String method) {
        LogUtil.log(3, DEBUG_LOG, TAG, method + " not available in remote mode");
        return RfidResult.NOT_SUPPORTED;
    }

    /**
     * Second half of each round trip, called by sendPacket while syncLock is already held. It
     * clears the reply slot and waits up to syncTimeout ms for onEvent. An interrupt is only
     * logged, so the caller then reads the slot as it stands, normally the cleared false.
     */
    @Override
    public void onConnected() {
        synchronized (syncLock) {
            syncResult = false;
            syncResultData = null;

            try {
                syncLock.wait(syncTimeout);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same wait as onConnected, but the limit comes from the argument. The constructor passes
     * syncTimeout here while waiting for the link to come up.
     */
    @Override
    public void onStateChanged(int state) {
        synchronized (syncLock) {
            syncResult = false;
            syncResultData = null;

            try {
                // state is used as the wait limit in milliseconds.
                syncLock.wait(state);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onEvent(boolean success, Object data) {
        synchronized (syncLock) {
            syncResult = success;
            syncResultData = data;
            LogUtil.log(3, DEBUG_LOG, TAG, "notifySyncEvent() notify[result=" + success + ", resultData=" + data + "]");
            syncLock.notify();
        }
    }

    /**
     * Runs on the Looper of the Handler created in the constructor. Returning true in every case
     * marks each message as handled, so that Handler never falls back to its own handleMessage.
     * With no Reader handler set, events are dropped.
     */
    @Override
    public boolean handleMessage(Message msg) {
        LogUtil.log(3, DEBUG_LOG, TAG, "handleMessage() msg=" + msg.what + ", arg1=" + msg.arg1 + ", arg2=" + msg.arg2 + ", obj=" + msg.obj);

        Handler target = handler;
        if (target == null) {
            return true;
        }

        // RemoteDataHandler posts 121 device state, 122 event data (arg1 event id, arg2 result),
        // 123 key event and 124 setting change; they reach the Reader under its own codes.
        switch (msg.what) {
            case Msg.RFID_EVENT_DEVICE_STATE:
                target.obtainMessage(Reader.READER_CALLBACK_EVENT_DEVICE_STATE, msg.obj).sendToTarget();
                break;

            case Msg.RFID_EVENT_DEVICE_DATA:
                // Example: a message with arg1 = E and arg2 = R reaches the Reader as what = E,
                // arg1 = R, so the event id chosen by the remote side becomes the Reader's message
                // code directly.
                target.obtainMessage(msg.arg1, msg.arg2, 0, msg.obj).sendToTarget();
                break;

            case Msg.RFID_EVENT_DEVICE_KEY_EVENT:
                // Key events carry only the two arguments; no object is forwarded.
                target.obtainMessage(Reader.READER_CALLBACK_EVENT_REMOTE_KEY_EVENT, msg.arg1, msg.arg2).sendToTarget();
                break;

            case Msg.RFID_EVENT_DEVICE_SETTING:
                target.obtainMessage(Reader.READER_CALLBACK_EVENT_REMOTE_SETTING_EVENT, msg.arg1, 0, msg.obj).sendToTarget();
                break;
        }

        // Messages with any other code fall through the switch and are dropped.
        return true;
    }

    public boolean isRemoteConnected() {
        // False after destroy() because the controller reference is nulled there, which includes
        // the case where the constructor failed.
        return (remoteController != null) && remoteController.isConnected();
    }

    public boolean isSessionActive() {
        // Gate for the remote commands other than connect(). The link must be up, and connect()
        // must have succeeded since the last disconnect() or destroy().
        return isRemoteConnected() && connected;
    }

    /**
     * The remote device names its RFID module in its detail record. As with the built-in module
     * type string, the part before the first '-' is the type name; an unknown name gives NONE.
     */
    public ReaderModuleType getReaderModuleType() {
        String module = (remoteDevice != null) ? remoteDevice.getRfidModule() : null;
        if (module != null) {
            // indexOf finds the first '-', so a module string "ABC-2-X" gives "ABC"; a string
            // without '-' is used whole.
            String name = module.contains("-") ? module.substring(0, module.indexOf("-")) : module;
            for (ReaderModuleType type : ReaderModuleType.values()) {
                // The match is exact and case-sensitive against the enum constant names.
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }

        return ReaderModuleType.NONE;
    }

    @Override
    public void setHandler(Handler handler) {
        // Events reaching handleMessage are forwarded to this handler from now on.
        this.handler = handler;
    }

    @Override
    public void clearHandler() {
        // After this, handleMessage drops incoming events.
        this.handler = null;
    }

    /**
     * Opens the RFID session with command 2 and negotiates the packet version. It offers the
     * version from the device detail, and if the device rejects it with data, it retries once with
     * one version below what the device sent back. On success it calls setRemoteDeviceTimeZone()
     * and setRemoteDeviceTime() on the controller, then marks the session open.
     */
    @Override
    public boolean connect() {
        LogUtil.log(3, DEBUG_LOG, TAG, "connect()");

        // Only the link is checked, not the session, so calling connect() again during a session
        // sends command 2 again.
        if (!isRemoteConnected()) {
            return false;
        }

        byte[] buffer = new byte[hidMode ? 2 : 1];
        // Used when the device offers no detail record.
        int packetVersion = 5;

        if (remoteDevice.getDetail() != null) {
            // The detail's version is used as it is. Only values 0 to 15 fit the high nibble,
            // because the byte cast keeps the low 8 bits of (version << 4 | 1): version 5 gives
            // 0x51, while version 16 would give 0x01.
            packetVersion = remoteDevice.getDetail().mPacketVersion;
        }

        // buffer[0], packet version, rfid reader module (1)
        buffer[0] = (byte) (packetVersion << 4 | 1);
        if (hidMode) {
            buffer[1] = 1;
        }

        Packet packet = Packet.createCommand(2, buffer);
        if (packet == null) {
            return false;
        }

        sendPacket(packet);

        // on rejection, retry once with the next lower packet version
        if (!syncResult && syncResultData != null) {
            // Example: a rejection whose first data byte is 0x51 gives 5 - 1 = 4, and the retry
            // sends 0x41. The byte is sign-extended before the shift, so a first byte of 0x80 or
            // more, like a reported version 0, gives a negative version and no retry. A timeout
            // leaves the data null and is never retried, and the data must be a byte[].
            packetVersion = (((byte[]) syncResultData)[0] >> 4) - 1;
            if (packetVersion >= 0) {
                buffer[0] = (byte) (packetVersion << 4 | 1);

                packet = Packet.createCommand(2, buffer);
                if (packet == null) {
                    return false;
                }

                // After the retry, syncResult and the returned value come from this second
                // attempt.
                sendPacket(packet);
            }
        }

        // Both time calls happen before the session flag is set, and only after a confirmed
        // connect.
        if (syncResult) {
            remoteController.setRemoteDeviceTimeZone();
            remoteController.setRemoteDeviceTime();
            connected = true;
        }

        return syncResult;
    }

    /**
     * Sends command 3 with the payload {1} and returns whether the device confirmed it. Without an
     * active session nothing is sent, the flag is left as it is, and the result is false.
     */
    @Override
    public boolean disconnect() {
        LogUtil.log(3, DEBUG_LOG, TAG, "disconnect()");

        if (!isSessionActive()) {
            return false;
        }

        Packet packet = Packet.createCommand(3, new byte[] {1});
        if (packet == null) {
            return false;
        }

        sendPacket(packet);
        // The session is marked closed even when the module did not confirm.
        connected = false;
        return syncResult;
    }

    /**
     * Stops the controller, unregisters the module 1 callbacks, releases the controller and then
     * drops the reference, so isRemoteConnected() turns false. The constructor also calls it on
     * failure. remoteDevice and the Reader handler stay as they were.
     */
    @Override
    public void destroy() {
        LogUtil.log(3, DEBUG_LOG, TAG, "destroy()");

        remoteController.stopController();
        remoteController.setCallbackHandler(1, null, null);
        remoteController.releaseController();
        remoteController = null;
        connected = false;
    }

    /**
     * Asks the device rather than reading the local flag. The result is false without a session,
     * on timeout, or when the device reports anything other than 1.
     */
    @Override
    public boolean isConnected() {
        LogUtil.log(3, DEBUG_LOG, TAG, "isConnected()");

        return queryState(20);
    }

    /**
     * A failed or timed-out query also reads as not running.
     */
    @Override
    public boolean isProtocolRunning() {
        LogUtil.log(3, DEBUG_LOG, TAG, "isProtocolRunning()");

        return queryState(23);
    }

    /**
     * Costs one round trip. Example: with the session active and the state query timing out,
     * isProtocolRunning() is false, so isReady() reports true.
     */
    @Override
    public boolean isReady() {
        return isSessionActive() && !isProtocolRunning();
    }

    /**
     * Sends no payload. The result is 0 only when the device confirms within syncTimeout,
     * otherwise -7 or -1 as described for sendCommand.
     */
    @Override
    public int startInventory() {
        LogUtil.log(3, DEBUG_LOG, TAG, "startInventory()");

        return sendCommand(21, null);
    }

    /**
     * Command 22 carries no payload. startInventory() is the only operation here that starts
     * anything on the device.
     */
    @Override
    public int stopOperation() {
        LogUtil.log(3, DEBUG_LOG, TAG, "stopOperation()");

        return sendCommand(22, null);
    }

    // Operations with no remote command.
    @Override
    public int getRegion() { return notAvailable("getRegion()"); }
    /**
     * Setters in this group ignore their arguments, so no value is checked or range-limited in
     * this mode.
     */
    @Override
    public int setDwellTime(int timeOrPower) { return notAvailable("setDwellTime()"); }
    @Override
    public int setTxOnTime(int timeOrPower) { return notAvailable("setTxOnTime()"); }
    @Override
    public int setTxOffTime(int timeOrPower) { return notAvailable("setTxOffTime()"); }
    @Override
    public int setLbtConfiguration(LbtConfiguration config) { return notAvailable("setLbtConfiguration()"); }
    @Override
    public int setPriorAuthentication(PriorAuthentication configuration) { return notAvailable("setPriorAuthentication()"); }
    /**
     * Object getters log the same message but return null, so the -101 code never reaches the
     * caller; null means not available here.
     */
    @Override
    public PriorAuthentication getPriorAuthentication() { notAvailable("getPriorAuthentication()"); return null; }
    @Override
    public int setPriorChallenge(PriorChallenge challenge) { return notAvailable("setPriorChallenge()"); }
    @Override
    public PriorChallenge getPriorChallenge() { notAvailable("getPriorChallenge()"); return null; }
    @Override
    public int getInventoryMode() { return notAvailable("getInventoryMode()"); }
    @Override
    public int getSession() { return notAvailable("getSession()"); }
    @Override
    public int getTxOnTime() { return notAvailable("getTxOnTime()"); }
    @Override
    public EpcMatch getEpcMatch() { notAvailable("getEpcMatch()"); return null; }
    @Override
    public int setEpcMatch(EpcMatch epcMatch) { return notAvailable("setEpcMatch()"); }
    @Override
    public LbtConfiguration getLbtConfiguration() { notAvailable("getLbtConfiguration()"); return null; }
    @Override
    public int getTxOffTime() { return notAvailable("getTxOffTime()"); }
    @Override
    public int setAccessPassword(String passwordHex) { return notAvailable("setAccessPassword()"); }
    @Override
    public int getDwellTime() { return notAvailable("getDwellTime()"); }
    @Override
    public int setRegion(int region) { return notAvailable("setRegion()"); }
    /**
     * String getters return ERROR_STR instead of null, unlike the object getters.
     */
    @Override
    public String getModuleName() { notAvailable("getModuleName()"); return RfidResult.ERROR_STR; }
    @Override
    public String getModuleSn() { notAvailable("getModuleSn()"); return RfidResult.ERROR_STR; }
    @Override
    public String getModuleManufacturer() { notAvailable("getModuleManufacturer()"); return RfidResult.ERROR_STR; }
    @Override
    public String getRFIDVersion() { notAvailable("getRFIDVersion()"); return RfidResult.ERROR_STR; }
    @Override
    public int getRegulatoryRegion() { return notAvailable("getRegulatoryRegion()"); }
    @Override
    public int updateRFIDFirmware(String filePath) { return notAvailable("updateRFIDFirmware()"); }
    @Override
    public int enableContinuousCarrier(boolean enabled) { return notAvailable("enableContinuousCarrier()"); }
    @Override
    public int getRfMode() { return notAvailable("getRfMode()"); }
    @Override
    public int setRfMode(int mode) { return notAvailable("setRfMode()"); }
    @Override
    public int getBaudrate() { return notAvailable("getBaudrate()"); }
    @Override
    public int setBaudrate(int baudrate) { return notAvailable("setBaudrate()"); }
    @Override
    public int getDrmModeState() { return notAvailable("getDrmModeState()"); }
    @Override
    public int setDrmModeState(int state) { return notAvailable("setDrmModeState()"); }
    /**
     * Returns null rather than ERROR_STR, unlike the other String getters in this class.
     */
    @Override
    public String getEncryptionKey(int index) { notAvailable("getEncryptionKey()"); return null; }
    @Override
    public int setEncryptionKey(int index, String value) { return notAvailable("setEncryptionKey()"); }
    @Override
    public int getCryptoSuite() { return notAvailable("getCryptoSuite()"); }
    @Override
    public int setCryptoSuite(int csi) { return notAvailable("setCryptoSuite()"); }
    @Override
    public int enableCertificationMode(boolean enabled) { return notAvailable("enableCertificationMode()"); }
    @Override
    public int startCarrierWave() { return notAvailable("startCarrierWave()"); }
    @Override
    public int stopCarrierWave() { return notAvailable("stopCarrierWave()"); }
    /**
     * This overload with flags is not routed to command 21, so it answers -101 even though the
     * plain startInventory() sends a command.
     */
    @Override
    @Deprecated
    public int startInventory(boolean continuousMode, boolean enableSelection, boolean reportTagPc) { return notAvailable("startInventory()"); }
    @Override
    public int setInventoryMode(int mode) { return notAvailable("setInventoryMode()"); }
    @Override
    public int getInventorySessionTarget() { return notAvailable("getInventorySessionTarget()"); }
    @Override
    public int setInventorySessionTarget(int sessionTarget) { return notAvailable("setInventorySessionTarget()"); }
    @Override
    public int getHoppingState() { return notAvailable("getHoppingState()"); }
    @Override
    public int setHoppingState(int hoppingState) { return notAvailable("setHoppingState()"); }
    @Override
    public int getHoppingChannel() { return notAvailable("getHoppingChannel()"); }
    @Override
    public int setHoppingChannel(int channelNumber) { return notAvailable("setHoppingChannel()"); }
    /**
     * The array getter returns null, so callers must check for null before reading any channel
     * entries.
     */
    @Override
    public ChannelInfo[] getChannelInfo() { notAvailable("getChannelInfo()"); return null; }
    @Override
    public int setChannelInfo(ChannelInfo[] chnlEntries) { return notAvailable("setChannelInfo()"); }
    @Override
    public int setLbtFallbackTime(int fallbackTime) { return notAvailable("setLbtFallbackTime()"); }
    @Override
    public int getLbtFallbackTime() { return notAvailable("getLbtFallbackTime()"); }
    @Override
    public int setTxOnOverheadTime(int lbtTxOnOverheadTime) { return notAvailable("setTxOnOverheadTime()"); }
    @Override
    public int getTxOnOverheadTime() { return notAvailable("getTxOnOverheadTime()"); }
    @Override
    public int setTxOffOverheadTime(int lbtTxOffOverheadTime) { return notAvailable("setTxOffOverheadTime()"); }
    @Override
    public int getTxOffOverheadTime() { return notAvailable("getTxOffOverheadTime()"); }
    @Override
    public int getToggle() { return notAvailable("getToggle()"); }
    @Override
    public int setToggle(int toggleMode) { return notAvailable("setToggle()"); }
    @Override
    public int setRadioPower(int power) { return notAvailable("setRadioPower()"); }
    @Override
    public int getRadioPower() { return notAvailable("getRadioPower()"); }
    /**
     * Settings named for remote inventory are not sent over the link either.
     */
    @Override
    public int setRemoteInventoryBeepUniqueTagOnlyState(int state) { return notAvailable("setRemoteInventoryBeepUniqueTagOnlyState()"); }
    @Override
    public int getRemoteInventoryBeepUniqueTagOnlyState() { return notAvailable("getRemoteInventoryBeepUniqueTagOnlyState()"); }
    @Override
    public int setSession(int sessionId) { return notAvailable("setSession()"); }
    @Override
    public int getMaxSingulation() { return notAvailable("getMaxSingulation()"); }
    @Override
    public int getMinSingulation() { return notAvailable("getMinSingulation()"); }
    @Override
    public int getSingulation() { return notAvailable("getSingulation()"); }
    @Override
    public int setSingulation(int singulation, int minSingulation, int maxSingulation) { return notAvailable("setSingulation()"); }
    @Override
    public int removeSelectionMask() { return notAvailable("removeSelectionMask()"); }
    @Override
    public SelectionCriterias getSelectionMask() { notAvailable("getSelectionMask()"); return null; }
    @Override
    public int setSelectionMaskState(int value) { return notAvailable("setSelectionMaskState()"); }
    @Override
    public int setSelectionMask(SelectionCriterias selCri) { return notAvailable("setSelectionMask()"); }
    @Override
    @Deprecated
    public int kill(String killPassword, String accessPassword) { return notAvailable("kill()"); }
    /**
     * Every kill overload, deprecated or not, answers -101 without reading its passwords.
     */
    @Override
    public int kill() { return notAvailable("kill()"); }
    @Override
    @Deprecated
    public int kill(String killPassword, String accessPassword, boolean enableSelection) { return notAvailable("kill()"); }
    @Override
    public int authenticate(String message, int length) { return notAvailable("authenticate()"); }
    @Override
    public int secureComm(String message, int length) { return notAvailable("secureComm()"); }
    @Override
    public int getPriorChallengeState() { return notAvailable("getPriorChallengeState()"); }
    @Override
    public int setPriorChallengeState(int value) { return notAvailable("setPriorChallengeState()"); }
    @Override
    public int getPriorAuthenticationState() { return notAvailable("getPriorAuthenticationState()"); }
    @Override
    public int setPriorAuthenticationState(int value) { return notAvailable("setPriorAuthenticationState()"); }
    @Override
    public int fileList(int fileNum, int addFiles) { return notAvailable("fileList()"); }
    @Override
    public int fileOpen(int id) { return notAvailable("fileOpen()"); }
    @Override
    public int fileSetup(int fileType, int size) { return notAvailable("fileSetup()"); }
    @Override
    public int filePrivilege(int target, int action, int keyId, int privilege) { return notAvailable("filePrivilege()"); }
    @Override
    public int tagPrivilege(int target, int action, int keyId, int privilege) { return notAvailable("tagPrivilege()"); }
    @Override
    public int keyUpdate(int keyId, String message, int length) { return notAvailable("keyUpdate()"); }
    @Override
    public int untraceable(int u, int epcLength, int epc, int tid, int user, int range) { return notAvailable("untraceable()"); }
    /**
     * The int -101 is widened to long, so the caller gets -101L and not a register value.
     */
    @Override
    public long readRegister(int type, int address) { return notAvailable("readRegister()"); }
    @Override
    public int writeRegister(int type, int address, int value) { return notAvailable("writeRegister()"); }
    @Override
    public int setKillPassword(String value) { return notAvailable("setKillPassword()"); }
    /**
     * The password getters return ERROR_STR and never reveal a stored value in this mode.
     */
    @Override
    public String getKillPassword() { notAvailable("getKillPassword()"); return RfidResult.ERROR_STR; }
    @Override
    public String getAccessPassword() { notAvailable("getAccessPassword()"); return RfidResult.ERROR_STR; }
    @Override
    public int getAccessRetryInterval() { return notAvailable("getAccessRetryInterval()"); }
    @Override
    public int setAccessRetryInterval(int value) { return notAvailable("setAccessRetryInterval()"); }
    @Override
    public int getAccessTimeout() { return notAvailable("getAccessTimeout()"); }
    @Override
    public int setAccessTimeout(int value) { return notAvailable("setAccessTimeout()"); }
    @Override
    public int getInventoryCount() { return notAvailable("getInventoryCount()"); }
    @Override
    public int setInventoryCount(int limit) { return notAvailable("setInventoryCount()"); }
    @Override
    public int getRfPowerMeasurementOutputPower() { return notAvailable("getRfPowerMeasurementOutputPower()"); }
    @Override
    public int setRfPowerMeasurementOutputPower(int value) { return notAvailable("setRfPowerMeasurementOutputPower()"); }
    @Override
    public int getRfPowerMeasurementFrequency() { return notAvailable("getRfPowerMeasurementFrequency()"); }
    @Override
    public int setRfPowerMeasurementFrequency(int value) { return notAvailable("setRfPowerMeasurementFrequency()"); }
    /**
     * Measurement array getters return null, not an empty array.
     */
    @Override
    public int[] getReverseRfPowerAdcValues() { notAvailable("getReverseRfPowerAdcValues()"); return null; }
    @Override
    public int[] getReverseRfPowerMeasurementValues() { notAvailable("getReverseRfPowerMeasurementValues()"); return null; }
    @Override
    public int getPaCurrentMeasurementValue() { return notAvailable("getPaCurrentMeasurementValue()"); }
    @Override
    public int getPaTemperatureAdcValue() { return notAvailable("getPaTemperatureAdcValue()"); }
    @Override
    public int getPaTemperatureMeasurementValue() { return notAvailable("getPaTemperatureMeasurementValue()"); }
    @Override
    public int getTransceiverTemperatureAdcValue() { return notAvailable("getTransceiverTemperatureAdcValue()"); }
    @Override
    public int getTransceiverTemperatureMeasurementValue() { return notAvailable("getTransceiverTemperatureMeasurementValue()"); }
    @Override
    public int getAmbientTemperatureAdcValue() { return notAvailable("getAmbientTemperatureAdcValue()"); }
    @Override
    public int getAmbientTemperatureMeasurementValue() { return notAvailable("getAmbientTemperatureMeasurementValue()"); }
    @Override
    public int getInventorySelectionTarget() { return notAvailable("getInventorySelectionTarget()"); }
    @Override
    public int setInventorySelectionTarget(int selectionTarget) { return notAvailable("setInventorySelectionTarget()"); }
    @Override
    public int getInventoryRssiReportState() { return notAvailable("getInventoryRssiReportState()"); }
    @Override
    public int setInventoryRssiReportState(int state) { return notAvailable("setInventoryRssiReportState()"); }
    @Override
    public int getInventoryFastIdReportState() { return notAvailable("getInventoryFastIdReportState()"); }
    @Override
    public int setInventoryFastIdReportState(int state) { return notAvailable("setInventoryFastIdReportState()"); }
    @Override
    public int getInventoryPcReportState() { return notAvailable("getInventoryPcReportState()"); }
    @Override
    public int setInventoryPcReportState(int state) { return notAvailable("setInventoryPcReportState()"); }
    @Override
    public int getInventoryPhaseReportState() { return notAvailable("getInventoryPhaseReportState()"); }
    @Override
    public int setInventoryPhaseReportState(int state) { return notAvailable("setInventoryPhaseReportState()"); }
    @Override
    public int getInventoryChannelReportState() { return notAvailable("getInventoryChannelReportState()"); }
    @Override
    public int setInventoryChannelReportState(int state) { return notAvailable("setInventoryChannelReportState()"); }
    @Override
    public int getInventoryAntennaPortReportState() { return notAvailable("getInventoryAntennaPortReportState()"); }
    @Override
    public int setInventoryAntennaPortReportState(int state) { return notAvailable("setInventoryAntennaPortReportState()"); }
    @Override
    public int getInventoryEpcFilterState() { return notAvailable("getInventoryEpcFilterState()"); }
    @Override
    public int setInventoryEpcFilterState(int state) { return notAvailable("setInventoryEpcFilterState()"); }
    @Override
    public int getAntennaPortCount() { return notAvailable("getAntennaPortCount()"); }
    @Override
    public int getAntennaPortState(int port) { return notAvailable("getAntennaPortState()"); }
    @Override
    public int setAntennaPortState(int port, int state) { return notAvailable("setAntennaPortState()"); }
    /**
     * Per-port overloads log the same name as their single-value counterparts, so the log alone
     * does not tell which one was called.
     */
    @Override
    public int getRadioPower(int port) { return notAvailable("getRadioPower()"); }
    @Override
    public int setRadioPower(int port, int value) { return notAvailable("setRadioPower()"); }
    @Override
    public int getDwellTime(int port) { return notAvailable("getDwellTime()"); }
    @Override
    public int setDwellTime(int port, int value) { return notAvailable("setDwellTime()"); }
    @Override
    public int getInventoryCount(int port) { return notAvailable("getInventoryCount()"); }
    @Override
    public int setInventoryCount(int port, int limit) { return notAvailable("setInventoryCount()"); }
    @Override
    public int[] getForwardRfPowerAdcValues() { notAvailable("getForwardRfPowerAdcValues()"); return null; }
    @Override
    public int[] getForwardRfPowerMeasurementValues() { notAvailable("getForwardRfPowerMeasurementValues()"); return null; }
    /**
     * This operation is not sent over the link either and answers -101 like the rest.
     */
    @Override
    public int loadRemoteInventoryData() { return notAvailable("loadRemoteInventoryData()"); }
    @Override
    public int getSelectionMaskState() { return notAvailable("getSelectionMaskState()"); }
    @Override
    public int[] getAntennaInstalledStates() { notAvailable("getAntennaInstalledStates()"); return null; }
    @Override
    public int[] getAntennaSenseResistanceAdcValues() { notAvailable("getAntennaSenseResistanceAdcValues()"); return null; }
    @Override
    public int[] getAntennaSenseResistanceMeasurementValues() { notAvailable("getAntennaSenseResistanceMeasurementValues()"); return null; }
    @Override
    public int setAdjustCarrierTime(int time) { return notAvailable("setAdjustCarrierTime()"); }
    @Override
    public int getAdjustCarrierTime() { return notAvailable("getAdjustCarrierTime()"); }
    /**
     * Neither reboot() nor resetSettings() reaches the remote device.
     */
    @Override
    public int reboot() { return notAvailable("reboot()"); }
    @Override
    public int resetSettings() { return notAvailable("resetSettings()"); }
    @Override
    public int readBuffer(int wordPtr, int bitCount) { return notAvailable("readBuffer()"); }
    @Override
    public int blockWrite(int bank, int offset, String data, int mode) { return notAvailable("blockWrite()"); }
    @Override
    @Deprecated
    public int blockWrite(int bank, int bitPointer, String data, int maskLength, String mask, boolean enableSelection) { return notAvailable("blockWrite()"); }
    @Override
    @Deprecated
    public int blockWrite(int bank, int bitPointer, String data, int maskLength, String mask) { return notAvailable("blockWrite()"); }
    /**
     * Tag memory access (read, write, lock, erase, permalock) has no remote command; every
     * overload, deprecated or not, answers -101.
     */
    @Override
    public int read(int bank, int startLocation, int length) { return notAvailable("read()"); }
    @Override
    @Deprecated
    public int read(int bank, int bitPointer, int wordCount, String mask) { return notAvailable("read()"); }
    @Override
    @Deprecated
    public int read(int bank, int bitPointer, int wordCount, String mask, boolean enableSelection) { return notAvailable("read()"); }
    @Override
    public int write(int bank, int startLocation, String data) { return notAvailable("write()"); }
    @Override
    @Deprecated
    public int write(int bank, int bitPointer, String data, String mask) { return notAvailable("write()"); }
    @Override
    @Deprecated
    public int write(int bank, int bitPointer, String data, String mask, boolean enableSelection) { return notAvailable("write()"); }
    @Override
    public int lock(String lockMask, String lockArgument) { return notAvailable("lock()"); }
    @Override
    @Deprecated
    public int lock(String lockMask, String lockArgument, String mask) { return notAvailable("lock()"); }
    @Override
    @Deprecated
    public int lock(String lockMask, String lockArgument, String mask, boolean enableSelection) { return notAvailable("lock()"); }
    @Override
    public int writeAccessPassword(String data) { return notAvailable("writeAccessPassword()"); }
    @Override
    @Deprecated
    public int writeAccessPassword(String data, String accessPassword) { return notAvailable("writeAccessPassword()"); }
    @Override
    @Deprecated
    public int writeAccessPassword(String data, String accessPassword, boolean enableSelection) { return notAvailable("writeAccessPassword()"); }
    @Override
    public int writeKillPassword(String data) { return notAvailable("writeKillPassword()"); }
    @Override
    @Deprecated
    public int writeKillPassword(String data, String accessPassword) { return notAvailable("writeKillPassword()"); }
    @Override
    @Deprecated
    public int writeKillPassword(String data, String accessPassword, boolean enableSelection) { return notAvailable("writeKillPassword()"); }
    @Override
    public int blockPermalock(int bank, int blockPtr, int blockRange, int action, String mask) { return notAvailable("blockPermalock()"); }
    @Override
    @Deprecated
    public int blockPermalock(int bank, int blockPtr, int blockRange, int action, String mask, String data) { return notAvailable("blockPermalock()"); }
    @Override
    @Deprecated
    public int blockPermalock(int bank, int blockPtr, int blockRange, int action, String mask, String data, boolean enableSelection) { return notAvailable("blockPermalock()"); }
    @Override
    public int blockErase(int bank, int offset, int count) { return notAvailable("blockErase()"); }
    @Override
    @Deprecated
    public int blockErase(int bank, int offset, int count, String accessPassword) { return notAvailable("blockErase()"); }
    @Override
    @Deprecated
    public int blockErase(int bank, int offset, int count, String accessPassword, boolean enableSelection) { return notAvailable("blockErase()"); }
    @Override
    public int getEmmicroSensorData() { return notAvailable("getEmmicroSensorData()"); }
    @Override
    @Deprecated
    public int getEmmicroSensorData(boolean enableSelection) { return notAvailable("getEmmicroSensorData()"); }
    /**
     * The vendor chip commands below all answer -101. Their enableSelection overloads are not
     * marked deprecated, unlike the tag access overloads above.
     */
    @Override
    public int fujitsuAreaWriteLock(int areaGroupPtr, String mask, String action, String password) { return notAvailable("fujitsuAreaWriteLock()"); }
    @Override
    public int fujitsuAreaWriteLock(int areaGroupPtr, String mask, String action, String password, boolean enableSelection) { return notAvailable("fujitsuAreaWriteLock()"); }
    @Override
    public int fujitsuAreaWriteLockWithoutPassword(int areaGroupPtr, String action) { return notAvailable("fujitsuAreaWriteLockWithoutPassword()"); }
    @Override
    public int fujitsuAreaWriteLockWithoutPassword(int areaGroupPtr, String action, boolean enableSelection) { return notAvailable("fujitsuAreaWriteLockWithoutPassword()"); }
    @Override
    public int fujitsuAreaReadLock(int areaGroupPtr, String mask, String action, String password) { return notAvailable("fujitsuAreaReadLock()"); }
    @Override
    public int fujitsuAreaReadLock(int areaGroupPtr, String mask, String action, String password, boolean enableSelection) { return notAvailable("fujitsuAreaReadLock()"); }
    @Override
    public int fujitsuChangeAreaOrBlockGroupPassword(int blockGroupPtr, String newPassword, String password) { return notAvailable("fujitsuChangeAreaOrBlockGroupPassword()"); }
    @Override
    public int fujitsuChangeAreaOrBlockGroupPassword(int blockGroupPtr, String newPassword, String password, boolean enableSelection) { return notAvailable("fujitsuChangeAreaOrBlockGroupPassword()"); }
    @Override
    public int fujitsuBurstWrite(int bank, int wordPtr, String data) { return notAvailable("fujitsuBurstWrite()"); }
    @Override
    public int fujitsuBurstWrite(int bank, int wordPtr, String data, boolean enableSelection) { return notAvailable("fujitsuBurstWrite()"); }
    @Override
    public int fujitsuBurstErase(int bank, int wordPtr, int count) { return notAvailable("fujitsuBurstErase()"); }
    @Override
    public int fujitsuBurstErase(int bank, int wordPtr, int count, boolean enableSelection) { return notAvailable("fujitsuBurstErase()"); }
    @Override
    public int fujitsuChangeWordLock(int wordPtr, String payload, String password) { return notAvailable("fujitsuChangeWordLock()"); }
    @Override
    public int fujitsuChangeWordLock(int wordPtr, String payload, String password, boolean enableSelection) { return notAvailable("fujitsuChangeWordLock()"); }
    @Override
    public int fujitsuReadBlockLock(int blockGroupPtr) { return notAvailable("fujitsuReadBlockLock()"); }
    @Override
    public int fujitsuReadBlockLock(int blockGroupPtr, boolean enableSelection) { return notAvailable("fujitsuReadBlockLock()"); }
    @Override
    public int fujitsuChangeBlockLock(int blockGroupPtr, String mask, String action, String password) { return notAvailable("fujitsuChangeBlockLock()"); }
    @Override
    public int fujitsuChangeBlockLock(int blockGroupPtr, String mask, String action, String password, boolean enableSelection) { return notAvailable("fujitsuChangeBlockLock()"); }
    @Override
    public int longjingLedTagSelect(int duration) { return notAvailable("longjingLedTagSelect()"); }
    @Override
    @Deprecated
    public int longjingLedTagSelect(int duration, boolean enableSelection) { return notAvailable("longjingLedTagSelect()"); }
    /**
     * Returns null, not ERROR_STR or -101.
     */
    @Override
    public ProtocolScheduler getProtocolSchedulerConfiguration() { notAvailable("getProtocolSchedulerConfiguration()"); return null; }
    @Override
    public int nxpReadAuthenticationKey(int tam) { return notAvailable("nxpReadAuthenticationKey()"); }
    @Override
    public int nxpWriteAuthenticationKey(int tam, String key) { return notAvailable("nxpWriteAuthenticationKey()"); }
    @Override
    public int nxpActivateAuthenticationKey(int tam) { return notAvailable("nxpActivateAuthenticationKey()"); }
    @Override
    public int nxpAuthenticateTam1() { return notAvailable("nxpAuthenticateTam1()"); }
    @Override
    public int nxpAuthenticateTam2(int bank, int ptr, int length) { return notAvailable("nxpAuthenticateTam2()"); }
    /**
     * Like authenticate() and secureComm(), answers -101 without sending the message.
     */
    @Override
    public int authComm(String message, int length) { return notAvailable("authComm()"); }
}
