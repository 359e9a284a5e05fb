/*
 * Controls a barcode scanner that sits on a remote device by sending numbered command packets
 * through a RemoteController and blocking until the reply arrives. Each request goes through
 * sendPacket, which posts the packet to the controller's handler and then waits on syncLock.
 * onEvent, the listener callback registered with the controller, stores the success flag and data
 * in syncResult and syncResultData and wakes the waiter, so every public call reads those two
 * fields right after sendPacket returns. Scans, setting changes, key presses and state changes
 * arrive as Android messages in handleMessage and go to the listener. The constructor needs the
 * link up, connect then opens a scanner session, and destroy releases the controller for good.
 */
package com.jaldetor.lib.barcode.device;

import android.os.Handler;
import android.os.Message;

import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.barcode.type.ConfigurationCode;
import com.jaldetor.lib.barcode.type.ScannerModuleType;
import com.jaldetor.lib.barcode.vendor.honeywell.param.HoneywellParamName;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamName;
import com.jaldetor.lib.barcode.vendor.motorola.param.SSIParamValueList;
import com.jaldetor.lib.barcode.vendor.opticon.param.OpticonParamName;
import com.jaldetor.lib.barcode.vendor.opticon.param.OpticonParamValueList;
import com.jaldetor.lib.event.DeviceEvent;
import com.jaldetor.lib.event.ScannerEventListener;
import com.jaldetor.lib.remote.thread.RemoteController;
import com.jaldetor.lib.remote.type.ConnectionListener;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.util.LogUtil;

public class ScannerRemoteDevice extends ScannerDevice implements Handler.Callback, ConnectionListener {

    private static final boolean DEBUG_LOG = true;
    private static final String TAG = "ScannerRemoteDevice";

    /**
     * Set to null by destroy; isRemoteAvailable treats null as no link, which keeps later calls
     * away from a released controller.
     */
    private RemoteController remoteController;
    /**
     * Fetched only after the link check succeeds, so it stays null when the constructor gives up.
     */
    private RemoteDevice remoteDevice;

    /**
     * Filled by connect from the reply to command 14; getParams and setParams choose the parameter
     * encoding from it.
     */
    private ScannerModuleType moduleType = ScannerModuleType.NONE;
    /**
     * True only between a successful connect and the next disconnect or destroy; isSessionActive
     * requires it.
     */
    private boolean connected = false;

    /**
     * Guards the reply slot shared by the waiting caller and onEvent. Both fields are written and
     * read under this lock and reset to false and null before each wait, so a timeout leaves a
     * failure in the slot.
     */
    private final Object syncLock = new Object();
    private boolean syncResult = false;
    private Object syncResultData = null;

    private final int syncTimeout;
    private final boolean extendedProtocol;
    private final Handler handler;

    public ScannerRemoteDevice(RemoteController remoteController, boolean extendedProtocol, ScannerEventListener eventListener, int syncTimeout) {
        super(eventListener);

        if (remoteController == null) {
            throw new NullPointerException("remoteController must not be null");
        }

        this.remoteController = remoteController;
        this.extendedProtocol = extendedProtocol;
        this.syncTimeout = syncTimeout;

        // The Handler created here is bound to the constructing thread's Looper, so handleMessage
        // runs on that thread and the constructor needs a thread that has a Looper.
        this.remoteController.setCallbackHandler(0, this, new Handler(this));
        boolean outcome = true;
        // The lock is held from starting the controller until the wait begins, so a connection
        // event cannot be signalled before this thread is waiting for it.
        synchronized (syncLock) {
            this.remoteController.startController();
            this.handler = this.remoteController.getHandler();

            if (!this.remoteController.isConnected()) {
                // Waits up to syncTimeout milliseconds for onEvent; the link counts as up only
                // when that event reported success and the controller also reports the remote
                // device as connectable.
                onStateChanged(syncTimeout);
                outcome = this.syncResult && this.remoteController.isRemoteDeviceConnectable();
            }
        }
        if (!outcome) {
            // On failure the controller is released at once; the object still exists, but every
            // later call finds no remote link and fails.
            destroy();
            return;
        }

        this.remoteDevice = this.remoteController.getRemoteDevice();
    }

    private void sendPacket(Packet packet) {
        LogUtil.log(3, DEBUG_LOG, TAG, "sendPacket() packet=" + packet.toString());

        // Without a link nothing is posted and no wait happens.
        if (!isRemoteAvailable()) {
            return;
        }

        if (handler != null) {
            // The packet is posted and the wait begins without releasing syncLock in between;
            // because onEvent needs the same lock, a reply cannot land before the wait starts.
            synchronized (syncLock) {
                Message msg = handler.obtainMessage(Msg.REMOTE_SEND_PACKET, 0, 0, packet);
                msg.sendToTarget();
                // onConnected serves here as the timed wait for this packet's reply.
                onConnected();
            }
        }
    }

    @Override
    public void onConnected() {
        synchronized (syncLock) {
            syncResult = false;
            syncResultData = null;

            try {
                LogUtil.log(3, DEBUG_LOG, TAG, "waitSyncEvent() wait.");
                syncLock.wait(syncTimeout);
                LogUtil.log(3, DEBUG_LOG, TAG, "waitSyncEvent() resumed.");
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onStateChanged(int state) {
        synchronized (syncLock) {
            syncResult = false;
            syncResultData = null;

            try {
                LogUtil.log(3, DEBUG_LOG, TAG, "waitSyncEvent() wait.");
                syncLock.wait(state);
                LogUtil.log(3, DEBUG_LOG, TAG, "waitSyncEvent() resumed.");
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

    public ScannerModuleType getModuleType() {
        return moduleType;
    }

    public boolean isRemoteAvailable() {
        if (remoteController != null) {
            return remoteController.isConnected();
        }

        return false;
    }

    @Override
    public boolean connect() {
        LogUtil.log(3, DEBUG_LOG, TAG, "connect()");

        // This check also covers a failed constructor, where remoteDevice was never set.
        if (!isRemoteAvailable()) {
            return false;
        }

        // The extended protocol adds a second byte set to 1.
        byte[] buffer = new byte[extendedProtocol ? 2 : 1];
        // Default version when the remote reports no detail; with 5 the first byte becomes 0x50,
        // with the version in the high four bits and 0 in the low four.
        int packetVersion = 5;

        if (remoteDevice.getDetail() != null) {
            packetVersion = remoteDevice.getDetail().mPacketVersion;
        }

        // buffer[0], packet version, barcode scanner device
        buffer[0] = (byte) (packetVersion << 4 | 0);
        if (extendedProtocol) {
            buffer[1] = 1;
        }

        Packet packet = Packet.createCommand(2, buffer);
        if (packet == null) {
            return false;
        }

        sendPacket(packet);

        // on rejection, retry once with the next lower packet version
        if (!syncResult && syncResultData != null) {
            // Takes the high four bits of the reply's first byte and subtracts one: a reply byte
            // of 0x40 gives 4 - 1 = 3 and a retry byte of 0x30. A result below zero skips the
            // retry and leaves syncResult false.
            packetVersion = (((byte[]) syncResultData)[0] >> 4) - 1;
            if (packetVersion >= 0) {
                buffer[0] = (byte) (packetVersion << 4 | 0);

                packet = Packet.createCommand(2, buffer);
                if (packet == null) {
                    return false;
                }

                sendPacket(packet);
            }
        }

        if (syncResult) {
            // get scanner module type
            packet = Packet.createCommand(14, null);
            if (packet == null) {
                return false;
            }

            sendPacket(packet);
            if (syncResult) {
                // The reply data for command 14 is an int code, mapped to a module type by
                // ScannerModuleType.valueOf.
                moduleType = ScannerModuleType.valueOf((int) syncResultData);
            }

            // Time zone and time are pushed to the remote once the session is accepted, whether or
            // not the module type came back.
            remoteController.setRemoteDeviceTimeZone();
            remoteController.setRemoteDeviceTime();
        }

        // syncResult now holds the module-type reply, so a session whose type query failed is
        // reported as not connected.
        if (syncResult) {
            connected = true;
        }

        return syncResult;
    }

    public boolean isSessionActive() {
        return isRemoteAvailable() && connected;
    }

    @Override
    public void destroy() {
        LogUtil.log(3, DEBUG_LOG, TAG, "destroy()");

        // remoteController is cleared here, so a second call does nothing.
        if (remoteController == null) {
            return;
        }
        // Stops the controller, unregisters both callbacks, then releases it.
        remoteController.stopController();
        remoteController.setCallbackHandler(0, null, null);
        remoteController.releaseController();
        remoteController = null;
        connected = false;
    }

    @Override
    public void disconnect() {
        LogUtil.log(3, DEBUG_LOG, TAG, "disconnect()");

        if (!isSessionActive()) {
            return;
        }

        Packet packet = null;
        // Command 3 carries a single zero byte.
        packet = Packet.createCommand(3, new byte[1]);
        if (packet == null) {
            return;
        }

        sendPacket(packet);
        if (!syncResult) {
            LogUtil.log(3, DEBUG_LOG, TAG, "Failed to discconect module!");
        }

        // The session is marked closed even when the remote rejected the request.
        connected = false;
    }

    @Override
    public String getCharacterSet() {
        LogUtil.log(3, DEBUG_LOG, TAG, "getCharacterSet()");

        // An empty string stands both for no session and for a failed reply.
        if (!isSessionActive()) {
            return "";
        }

        Packet packet = null;

        // get charset.
        packet = Packet.createCommand(16, null);
        if (packet == null) {
            return "";
        }

        sendPacket(packet);

        if (syncResult) {
            return (String) syncResultData;
        }

        return "";
    }

    @Override
    public String getConfigurationBarcode(ConfigurationCode code) {
        LogUtil.log(3, DEBUG_LOG, TAG, "getConfigurationBarcode() code=" + code);

        if (!isSessionActive()) {
            return "";
        }

        // Modules whose active id is below 2 do not support configuration barcodes.
        if (remoteController.getActiveModuleId() < 2) {
            // not supported by module
            return "";
        }

        byte[] data = new byte[1];
        // The enum ordinal is the wire code, so reordering ConfigurationCode changes what the
        // remote receives.
        data[0] = (byte) code.ordinal();

        Packet packet = null;
        packet = Packet.createCommand(1100, data);
        if (packet == null) {
            return "";
        }

        sendPacket(packet);

        byte[] response;
        if (syncResult) {
            response = (byte[]) syncResultData;
            // The reply bytes are decoded with the platform default charset. A failed reply gives
            // null, while no session or no support gives an empty string.
            return new String(response);
        }
        return null;
    }

    public Object getParams(Object params) {
        LogUtil.log(3, DEBUG_LOG, TAG, "getParams()");

        if (!isSessionActive()) {
            return null;
        }

        SSIParamValueList paramValues = null;
        Packet packet = null;
        byte[] paramData = null;

        // params must be the array type that matches the module, or the cast throws
        // ClassCastException; a module type without a case leaves paramData null.
        switch (moduleType) {
            case BC1D955M:
            case BC2D5X80I:
            case BC2DN3600:
                paramData = HoneywellParamName.toBytes((HoneywellParamName[]) params);
                break;

            case BC2D4710M:
            case BC2D4710S:
                paramData = SSIParamName.toBytes((SSIParamName[]) params);
                break;

            case BC2DMDI3x00:
                paramData = OpticonParamName.toBytes((OpticonParamName[]) params);
                break;
        }

        packet = Packet.createCommand(18, paramData);
        if (packet == null) {
            return null;
        }

        sendPacket(packet);

        if (syncResult) {
            // Only SSI replies are parsed, so for the other module types the method returns null
            // even when the reply succeeded.
            switch(moduleType) {
                case BC2D4710M:
                case BC2D4710S:
                    paramValues = SSIParamValueList.parseParams((byte[]) syncResultData);
                    break;

            }
        }

        return syncResult ? paramValues : null;
    }

    @Override
    public String getVersion() {
        LogUtil.log(3, DEBUG_LOG, TAG, "getVersion()");

        if (!isSessionActive()) {
            return "";
        }

        Packet packet = null;

        // get version
        packet = Packet.createCommand(15, null);
        if (packet == null) {
            return "";
        }

        sendPacket(packet);

        if (syncResult) {
            return (String) syncResultData;
        }

        return "";
    }

    @Override
    public boolean handleMessage(Message msg) {
        LogUtil.log(3, DEBUG_LOG, TAG, "handleMessage() msg=" + msg.what + ", arg1=" + msg.arg1 + ", arg2=" + msg.arg2 + ", obj=" + msg.obj);

        switch(msg.what) {
            // arg1 carries the numeric barcode type, decoded by BarcodeType.from, and obj carries
            // the barcode text.
            case Msg.BARCODE_EVENT_DEVICE_DATA:
                if (eventListener != null) {
                    eventListener.onScannerEvent(BarcodeType.from(msg.arg1), (String) msg.obj);
                }
                break;

            case Msg.BARCODE_EVENT_DEVICE_SETTING:
                if (eventListener != null) {
                    eventListener.onScannerRemoteSettingChanged(msg.arg1, msg.obj);
                }
                break;

            case Msg.BARCODE_EVENT_DEVICE_KEY_EVENT:
                if (eventListener != null) {
                    eventListener.onScannerRemoteKeyEvent(msg.arg1, msg.arg2);
                }
                break;

            case Msg.BARCODE_EVENT_DEVICE_STATE:
                if (eventListener != null) {
                    eventListener.onScannerDeviceStateChanged((DeviceEvent) msg.obj);
                }
                break;
        }

        // Every message counts as handled, including unknown ones.
        return true;
    }

    @Override
    public boolean isConnected() {
        LogUtil.log(3, DEBUG_LOG, TAG, "isConnected()");

        if (!isSessionActive()) {
            return false;
        }

        Packet packet = null;
        packet = Packet.createCommand(10, null);
        if (packet == null) {
            return false;
        }

        sendPacket(packet);

        // A reply without data is treated as not connected before the result flag is checked.
        if (syncResultData == null) {
            return false;
        }

        if (syncResult) {
            // A reply of 1 means the scanner reports itself connected; any other value means it
            // does not.
            return ((int) syncResultData == 1);
        }

        return false;
    }

    @Override
    public boolean isDecoding() {
        LogUtil.log(3, DEBUG_LOG, TAG, "isDecoding()");

        if (!isSessionActive()) {
            return false;
        }

        Packet packet = null;

        byte[] data = new byte[1];
        data[0] = 0x00;

        // Command 13 is sent with a zero byte; a reply of 1 means decoding is running.
        packet = Packet.createCommand(13, data);
        if (packet == null) {
            return false;
        }

        sendPacket(packet);

        if (syncResult) {
            return ((int) syncResultData == 1);
        }

        return false;
    }

    @Override
    public boolean setAllParams(boolean enabled) {
        LogUtil.log(3, DEBUG_LOG, TAG, "setAllParams()");

        // Not supported remotely, so it always fails; setDefaultParams does the same.
        return false;
    }

    @Override
    public boolean setCharacterSet(String charset) {
        LogUtil.log(3, DEBUG_LOG, TAG, "setCharacterSet()");

        if (!isSessionActive()) {
            return false;
        }

        Packet packet = null;
        // Encoded with the platform default charset.
        byte[] buffer = charset.getBytes();

        // set charset
        packet = Packet.createCommand(17, buffer);
        if (packet == null) {
            return false;
        }

        sendPacket(packet);

        return syncResult;
    }

    @Override
    public boolean setConfigurationBarcode(ConfigurationCode code, String barcode) {
        LogUtil.log(3, DEBUG_LOG, TAG, "setConfigurationBarcode() code=" + code + " barcode=" + barcode);

        if (!isSessionActive()) {
            return false;
        }

        if (remoteController.getActiveModuleId() < 2) {
            // not supported by module
            return false;
        }

        byte[] buffer = barcode.getBytes();
        // The layout is the code ordinal followed by the barcode bytes; for ordinal 3 and barcode
        // "AB" the data is 3, 'A', 'B'.
        byte[] data = new byte[buffer.length + 1];

        data[0] = (byte) code.ordinal();
        System.arraycopy(buffer, 0, data, 1, buffer.length);

        Packet packet = null;
        packet = Packet.createCommand(1101, data);
        if (packet == null) {
            return false;
        }

        sendPacket(packet);
        return syncResult;
    }

    @Override
    public boolean setDefaultParams() {
        LogUtil.log(3, DEBUG_LOG, TAG, "setDefaultParams()");
        return false;
    }

    public boolean setParams(Object params) {
        LogUtil.log(3, DEBUG_LOG, TAG, "setParams()");

        if (!isSessionActive()) {
            return false;
        }

        byte[] pv = null;

        // params must match the module type or the cast throws; for any other module type pv stays
        // null.
        switch (moduleType) {
            case BC2D4710M:
            case BC2D4710S:
                pv = ((SSIParamValueList) params).toBytes();
                break;

            case BC2DMDI3x00:
                pv = ((OpticonParamValueList)params).toBytes();
                break;
        }

        Packet packet = Packet.createCommand(19, pv);
        if (packet == null) {
            return false;
        }

        sendPacket(packet);
        return syncResult;
    }

    @Override
    public boolean startDecode(boolean handsfree) {
        LogUtil.log(3, DEBUG_LOG, TAG, "startDecode() handsfree=" + handsfree);

        if (!isSessionActive()) {
            return false;
        }

        byte[] data = new byte[1];
        // 1 when handsfree is requested, otherwise 0.
        data[0] = handsfree ? (byte) 0x01 : (byte) 0x00;

        Packet packet = Packet.createCommand(11, data);
        if (packet == null) {
            return false;
        }

        sendPacket(packet);
        return syncResult;
    }

    @Override
    public void stopDecode() {
        LogUtil.log(3, DEBUG_LOG, TAG, "stopDecode()");

        if (!isSessionActive()) {
            return;
        }

        Packet packet = Packet.createCommand(12, null);
        if (packet == null) {
            return ;
        }

        sendPacket(packet);

        // A rejected stop is only logged; the caller gets no result.
        if (!syncResult) {
            LogUtil.log(3, DEBUG_LOG, TAG, "Failed to stop decoding!");
        }
    }
}
