package com.jaldetor.lib.remote.thread;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jaldetor.lib.event.DeviceEvent;
import com.jaldetor.lib.remote.handler.RemoteDataHandler;
import com.jaldetor.lib.remote.handler.RemoteResponseHandler;
import com.jaldetor.lib.remote.type.ConnectionListener;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.util.LogUtil;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The RemoteController class is to manage a connection between the library and
 * a remote device.
 */
public class RemoteController extends HandlerThread implements ConnectionListener {

    private static final String TAG = "RemoteController";
    private static final boolean DEBUG = true;

    private static final int LOG_ERROR = 0;
    private static final int LOG_WARN = 1;
    private static final int LOG_DEBUG = 3;

    private static final HashMap<RemoteDevice, RemoteController> controllers = new HashMap<>();

    private final HashMap<Integer, ConnectionListener> callbacks = new HashMap<>();
    private final HashMap<Integer, Handler> handlers = new HashMap<>();
    private RemoteResponseHandler callbackRegistry;
    private RemoteDataHandler handlerRegistry;

    private final Context context;
    private final RemoteDevice device;
    private final int timeout;

    private ControllerHandler controlHandler;

    private UsbRemoteClientThread usbThread;
    private PipedOutputStream usbStream;

    private SerialClientThread serialThread;
    private PipedOutputStream serialStream;

    private BleStreamClient bleThread;
    private PipedOutputStream bleStream;

    private BtSppClientThread btSppThread;
    private PipedOutputStream btSppStream;

    private WifiRemoteClientThread wifiThread;
    private PipedOutputStream wifiStream;

    private WifiP2pRemoteClient p2pThread;
    private PipedOutputStream p2pStream;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    private int refCount = 0;
    private boolean connected = false;

    private final Object syncLock = new Object();
    private boolean syncResult = false;
    private Object syncData = null;

    /**
     * Creates a new instance of {@code RemoteController}.
     *
     * @param context The {@code Context} object.
     * @param device The {@code RemoteDevice} object.
     * @param timeout The request timeout value in milliseconds.
     */
    public RemoteController(Context context, RemoteDevice device, int timeout) {
        super(TAG);

        this.context = context;
        this.device = device;
        this.timeout = timeout;

        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Unable to initialize BluetoothManager.");
                return;
            }

            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Unable to obtain a BluetoothAdapter.");
                return;
            }
        }

    }

    /**
     * Returns an instance of {@code RemoteController}. If there is already an instance,
     * it will be returned instead of creating a new instance.
     *
     * @param context The {@code Context} object.
     * @param device The {@code RemoteDevice} object.
     * @param timeout The request timeout value in milliseconds.
     * @return The {@code RemoteController} instance.
     */
    public static RemoteController getInstance(Context context, RemoteDevice device, int timeout) {
        if (controllers.containsKey(device)) {
            return controllers.get(device);
        }

        RemoteController controller = new RemoteController(context, device, timeout);
        controllers.put(device, controller);
        return controller;
    }

    /**
     * Returns an instance of {@code RemoteController}. If there is no instance,
     * null will be returned.
     *
     * @param device The {@code RemoteDevice} object.
     * @return The {@code RemoteController} instance.
     */
    public static RemoteController getExistingInstance(RemoteDevice device) {
        return controllers.get(device);
    }

    /**
     * Write a remote BLE device.
     *
     * @param packet The packet to be written.
     * @return If write is successful, return true. If it fails, return false.
     */
    private boolean writeBleDevice(Packet packet) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "writeBleDevice() packet=" + packet.toString());
        String errLog = null;

        do {
            if (bleThread == null) {
                errLog = "Null client!";
                break;
            }

            if (bleStream == null) {
                errLog = "Null stream writer!";
                break;
            }

            try {
                errLog = "Failed to write stream to client!";
                bleStream.write(packet.toBytes());
                bleStream.flush();
            } catch (IOException e) {
                break;
            }

            return true;
        } while (false);

        LogUtil.log(LOG_ERROR, DEBUG, TAG, errLog);
        return false;
    }

    /**
     * Create a thread to open a connection to a remote BLE device.
     *
     * @param address The address of the BLE device.
     * @return If the connection is successful, return true. If it fails, return false.
     */
    private boolean connectBleDevice(String address) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "connectBleDevice() address=" + address);
        String errLog = null;

        do {
            if (bluetoothAdapter == null) {
                errLog = "BluetoothAdapter not initialized!";
                break;
            }

            if (address == null) {
                errLog = "Invalid device address!";
                break;
            }
        } while (false);

        if (errLog != null) {
            LogUtil.log(LOG_WARN, DEBUG, TAG, errLog);
            return false;
        }

        PipedOutputStream out = new PipedOutputStream();

        try {
            PipedInputStream in = new PipedInputStream(out);

            BleStreamClient client = new BleStreamClient(context, bluetoothAdapter, address, in, controlHandler, timeout);
            client.start();

            bleThread = client;
            bleStream = out;
        } catch (IOException e) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to create stream writer for client!");
            e.printStackTrace();
        }

        return true;
    }

    // Connection listener implementations

    @Override
    public void onConnected() {
        synchronized (syncLock) {
            syncResult = false;
            syncData = null;

            try {
                LogUtil.log(LOG_DEBUG, DEBUG, TAG, "waitSyncEvent() wait.");
                syncLock.wait(timeout);
                LogUtil.log(LOG_DEBUG, DEBUG, TAG, "waitSyncEvent() resumed.");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStateChanged(int state) {
        synchronized (syncLock) {
            syncResult = false;
            syncData = null;

            try {
                LogUtil.log(LOG_DEBUG, DEBUG, TAG, "waitSyncEvent() wait.");
                syncLock.wait(state);
                LogUtil.log(LOG_DEBUG, DEBUG, TAG, "waitSyncEvent() resumed.");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEvent(boolean result, Object resultData) {
        synchronized (syncLock) {
            syncResult = result;
            syncData = resultData;
            LogUtil.log(LOG_DEBUG, DEBUG, TAG, "notifySyncEvent() notify[result=" + result + ", resultData=" + resultData + "]");
            syncLock.notify();
        }
    }

    private void dispatchSyncEvent(boolean result, Object resultData) {
        for (ConnectionListener callback : callbacks.values()) {
            if (callback != null) {
                callback.onEvent(result, resultData);
            } else {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Null event sync callback!");
            }
        }
    }

    private synchronized boolean connectRemoteDevice() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "connectRemoteDevice()");

        int deviceType = device.getType();

        // Device types: 0 Serial, 1 USB, 2 BLE, 3 BT SPP, 4 WiFi, 5 WiFi P2P
        if (deviceType == 0) {
            if (!connectSerialDevice(device.getSerialSpeed())) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to connect Serial remote device!");
                return false;
            }
        } else if (deviceType == 1) {
            if (!connectUsbDevice()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to connect USB remote device!");
                return false;
            }
        } else if (deviceType == 2) {
            if (!connectBleDevice(device.getAddress())) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to connect BLE remote device!");
                return false;
            }
        } else if (deviceType == 3) {
            if (!connectBtSppDevice(device.getBtDevice())) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to connect BT SPP remote device!");
                return false;
            }
        } else if (deviceType == 4) {
            if (!connectWifiDevice(device.getWifiDevice())) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to connect WiFi remote device!");
                return false;
            }
        } else if (deviceType == 5) {
            if (!connectWifiP2pDevice(device.getWifiP2pDevice())) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to connect WiFi P2P remote device!");
                return false;
            }
        } else {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Unsupported remote device type!");
            return false;
        }

        return true;
    }

    /**
     * Create a thread to open a connection to a remote Serial device.
     *
     * @param baudRate The baud rate to the serial device.
     * @return If the connection is successful, return true. If it fails, return false.
     */
    private boolean connectSerialDevice(int baudRate) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "connectSerialDevice() address=" + baudRate);

        PipedOutputStream out = new PipedOutputStream();

        try {
            PipedInputStream in = new PipedInputStream(out);

            SerialClientThread client = new SerialClientThread(context, in, controlHandler, baudRate, timeout);
            client.start();

            serialThread = client;
            serialStream = out;
        } catch (IOException e) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to create stream writer for client!");
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Closes the connection to the Serial remote device and cleans up resources.
     */
    private boolean disconnectSerialDevice() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "disconnectSerialDevice()");

        String errLog = null;

        do {
            if (serialThread == null) {
                errLog = "Null client!";
                break;
            }

            try {
                serialStream.close();
            } catch (IOException e) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to close stream writer!");
            }

            serialStream = null;

            if (serialThread.isAlive()) {
                if (!serialThread.isInterrupted()) {
                    serialThread.interrupt();
                    serialThread.requestStop();
                }

                try {
                    serialThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            serialThread = null;
        } while (false);

        if (errLog != null) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, errLog);
            return false;
        }

        return true;
    }

    /**
     * Write a remote Serial device.
     *
     * @param packet The packet to be written.
     * @return If write is successful, return true. If it fails, return false.
     */
    private boolean writeSerialDevice(Packet packet) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "writeSerialDevice() packet=" + packet.toString());
        String errLog = null;

        do {
            if (serialThread == null) {
                errLog = "Null client!";
                break;
            }

            if (serialStream == null) {
                errLog = "Null stream writer!";
                break;
            }

            try {
                errLog = "Failed to write stream to client!";
                serialStream.write(packet.toBytes());
                serialStream.flush();
            } catch (IOException e) {
                break;
            }

            return true;
        } while (false);

        LogUtil.log(LOG_ERROR, DEBUG, TAG, errLog);
        return false;
    }

    /**
     * Create a thread to open a connection to a remote USB device.
     *
     * @return If the connection is successful, return true. If it fails, return false.
     */
    private boolean connectUsbDevice() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "connectSerialDevice()");

        PipedOutputStream out = new PipedOutputStream();

        try {
            PipedInputStream in = new PipedInputStream(out);

            UsbRemoteClientThread client = new UsbRemoteClientThread(context, in, controlHandler, timeout);
            client.start();

            usbThread = client;
            usbStream = out;
        } catch (IOException e) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to create stream writer for client!");
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Closes the connection to the USB remote device and cleans up resources.
     */
    private boolean disconnectUsbDevice() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "disconnectUsbDevice()");

        String errLog = null;

        do {
            if (usbThread == null) {
                errLog = "Null client!";
                break;
            }

            try {
                usbStream.close();
            } catch (IOException e) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to close stream writer!");
            }

            usbStream = null;

            if (usbThread.isAlive()) {
                if (!usbThread.isInterrupted()) {
                    usbThread.interrupt();
                    usbThread.requestStop();
                }

                try {
                    usbThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            usbThread = null;
        } while (false);

        if (errLog != null) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, errLog);
            return false;
        }

        return true;
    }

    /**
     * Write a remote USB device.
     *
     * @param packet The packet to be written.
     * @return If write is successful, return true. If it fails, return false.
     */
    private boolean writeUsbDevice(Packet packet) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "writeUsbDevice() packet=" + packet.toString());
        String errLog = null;

        do {
            if (usbThread == null) {
                errLog = "Null client!";
                break;
            }

            if (usbStream == null) {
                errLog = "Null stream writer!";
                break;
            }

            try {
                errLog = "Failed to write stream to client!";
                usbStream.write(packet.toBytes());
                usbStream.flush();
            } catch (IOException e) {
                break;
            }

            return true;
        } while (false);

        LogUtil.log(LOG_ERROR, DEBUG, TAG, errLog);
        return false;
    }

    /**
     * Closes the connection to the BLE remote device and cleans up resources.
     */
    private boolean disconnectBleDevice() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "disconnectBleDevice()");

        String errLog = null;

        do {
            if (bleThread == null) {
                errLog = "Null client!";
                break;
            }

            try {
                bleStream.close();
            } catch (IOException e) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to close stream writer!");
            }

            bleStream = null;

            if (bleThread.isAlive()) {
                if (!bleThread.isInterrupted()) {
                    bleThread.interrupt();
                    bleThread.cancel();
                }

                try {
                    bleThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            bleThread = null;
        } while (false);

        if (errLog != null) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, errLog);
            return false;
        }

        return true;
    }

    /**
     * Create a thread to open a connection to a remote Bluetooth SPP device.
     *
     * @return If the connection is successful, return true. If it fails, return false.
     */
    public boolean connectBtSppDevice(BluetoothDevice device) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "connectBtSppDevice() name=" + device.getName() + ", address=" + device.getAddress());

        PipedOutputStream out = new PipedOutputStream();
        try {
            PipedInputStream in = new PipedInputStream(out);

            BtSppClientThread client = new BtSppClientThread(device, in, controlHandler, timeout);
            client.start();

            btSppThread = client;
            btSppStream = out;
        } catch (IOException e) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to create writer stream to client!");
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Write a remote bluetooth SPP device.
     *
     * @param packet The packet to be written.
     * @return If write is successful, return true. If it fails, return false.
     */
    private boolean writeBtSppDevice(Packet packet) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "writeBtSppDevice() packet=" + packet.toString());
        String errLog = null;

        do {
            if (btSppThread == null) {
                errLog = "Null client!";
                break;
            }

            if (btSppStream == null) {
                errLog = "Null stream writer!";
                break;
            }

            try {
                errLog = "Failed to write stream to client!";
                btSppStream.write(packet.toBytes());
                btSppStream.flush();
            } catch (IOException e) {
                break;
            }

            return true;
        } while (false);

        LogUtil.log(LOG_ERROR, DEBUG, TAG, errLog);
        return false;
    }

    /**
     * Closes the connection to the Bluetooth SPP remote device and cleans up resources.
     *
     * @return True if the connection was closed. False otherwise.
     */
    public boolean disconnectBtSppDevice() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "disconnectBtSppDevice()");

        String errLog = null;

        do {
            if (btSppThread == null) {
                errLog = "Null client!";
                break;
            }

            try {
                btSppStream.close();
            } catch (IOException e) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to close stream writer!");
            }

            btSppStream = null;

            if (btSppThread.isAlive()) {
                if (!btSppThread.isInterrupted()) {
                    btSppThread.interrupt();
                    btSppThread.requestStop();
                }

                try {
                    btSppThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            btSppThread = null;
        } while (false);

        if (errLog != null) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, errLog);
            return false;
        }

        return true;
    }

    /**
     * Create a thread to open a connection to a remote WiFi device.
     *
     * @param device {@code RemoteDevice.WifiDevice} object.
     * @return If the connection is successful, return true. If it fails, return false.
     */
    public boolean connectWifiDevice(RemoteDevice.WifiDevice device) {
        if (device == null) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Null device!");
            return false;
        }

        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "connectWifiDevice() address=" + device.mAddress + ", port=" + device.mPort);

        PipedOutputStream out = new PipedOutputStream();
        try {
            PipedInputStream in = new PipedInputStream(out);

            WifiRemoteClientThread client = new WifiRemoteClientThread(device.mAddress, device.mPort, in, controlHandler, timeout);
            client.start();

            wifiThread = client;
            wifiStream = out;
        } catch (IOException e) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to create writer stream to client!");
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Write a remote WiFi device.
     *
     * @param packet The packet to be written.
     * @return If write is successful, return true. If it fails, return false.
     */
    private boolean writeWifiDevice(Packet packet) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "writeWifiDevice() packet=" + packet.toString());
        String errLog = null;

        do {
            if (wifiThread == null) {
                errLog = "Null client!";
                break;
            }

            if (wifiStream == null) {
                errLog = "Null stream writer!";
                break;
            }

            try {
                errLog = "Failed to write stream to client!";
                wifiStream.write(packet.toBytes());
                wifiStream.flush();
            } catch (IOException e) {
                break;
            }

            return true;
        } while (false);

        LogUtil.log(LOG_ERROR, DEBUG, TAG, errLog);
        return false;
    }

    /**
     * Closes the connection to the WiFi remote device and cleans up resources.
     *
     * @return True if the connection was closed. False otherwise.
     */
    public boolean disconnectWifiDevice() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "disconnectWifiDevice()");

        String errLog = null;

        do {
            if (wifiThread == null) {
                errLog = "Null client!";
                break;
            }

            try {
                wifiStream.close();
            } catch (IOException e) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to close stream writer!");
            }

            wifiStream = null;

            if (wifiThread.isAlive()) {
                if (!wifiThread.isInterrupted()) {
                    wifiThread.interrupt();
                    wifiThread.requestStop();
                }

                try {
                    wifiThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            wifiThread = null;
        } while (false);

        if (errLog != null) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, errLog);
            return false;
        }

        return true;
    }

    /**
     * Create a thread to open a connection to a remote WiFi P2P device.
     *
     * @return If the connection is successful, return true. If it fails, return false.
     */
    public boolean connectWifiP2pDevice(WifiP2pDevice device) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "connectWifiP2pDevice() name=" + device.deviceName + ", address=" + device.deviceAddress);

        PipedOutputStream out = new PipedOutputStream();
        try {
            PipedInputStream in = new PipedInputStream(out);

            WifiP2pRemoteClient client = new WifiP2pRemoteClient(context, device, in, controlHandler, timeout);
            client.start();

            p2pThread = client;
            p2pStream = out;
        } catch (IOException e) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to create writer stream to client!");
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Write a remote WiFi P2P device.
     *
     * @param packet The packet to be written.
     * @return If write is successful, return true. If it fails, return false.
     */
    private boolean writeWifiP2pDevice(Packet packet) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "writeWifiP2pDevice() packet=" + packet.toString());
        String errLog = null;

        do {
            if (p2pThread == null) {
                errLog = "Null client!";
                break;
            }

            if (p2pStream == null) {
                errLog = "Null stream writer!";
                break;
            }

            try {
                errLog = "Failed to write stream to client!";
                p2pStream.write(packet.toBytes());
                p2pStream.flush();
            } catch (IOException e) {
                break;
            }

            return true;
        } while (false);

        LogUtil.log(LOG_ERROR, DEBUG, TAG, errLog);
        return false;
    }

    /**
     * Closes the connection to the WiFi P2P remote device and cleans up resources.
     *
     * @return True if the connection was closed. False otherwise.
     */
    public boolean disconnectWifiP2pDevice() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "");

        String errLog = null;

        do {
            if (p2pThread == null) {
                errLog = "Null client!";
                break;
            }

            try {
                p2pStream.close();
            } catch (IOException e) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to close stream writer!");
            }

            p2pStream = null;

            if (p2pThread.isAlive()) {
                if (!p2pThread.isInterrupted()) {
                    p2pThread.interrupt();
                    p2pThread.requestStop();
                }

                try {
                    p2pThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            p2pThread = null;
        } while (false);

        if (errLog != null) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, errLog);
            return false;
        }

        return true;
    }

    public boolean isRemoteDeviceConnectable() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "isRemoteDeviceConnectable()");

        if (!isConnected()) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
            return false;
        }

        Packet packet = Packet.createCommand(1, null);

        if (packet == null) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
            return false;
        }

        writeAndWait(packet);

        if (syncResult && syncData != null) {
            byte[] data = (byte[]) syncData;
            boolean status = (data[0] == 0x01) && (data[1] == 0x01);
            LogUtil.log(LOG_DEBUG, DEBUG, TAG, "Remote device is " + (status ? "connectable." : "not connectable."));
            return status;
        }

        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "Failed to get remote device state!");
        return false;
    }

    /**
     * Sends a request and waits for its reply. The send happens under the lock that the wait
     * uses, so a reply that comes at once is not lost before the wait begins.
     */
    private void writeAndWait(Packet packet) {
        synchronized (syncLock) {
            writeRemoteDevice(packet);
            onConnected();
        }
    }

    private synchronized boolean writeRemoteDevice(Packet packet) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "writeRemoteDevice()");

        int deviceType = device.getType();

        if (deviceType == 0) {
            if (!writeSerialDevice(packet)) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to write a packet to Serial remote device!");
                return false;
            }
        } else if (deviceType == 1) {
            if (!writeUsbDevice(packet)) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to write a packet to USB remote device!");
                return false;
            }
        } else if (deviceType == 2) {
            if (!writeBleDevice(packet)) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to write a packet to BLE remote device!");
                return false;
            }
        } else if (deviceType == 3) {
            if (!writeBtSppDevice(packet)) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to write a packet to BT SPP remote device!");
                return false;
            }
        } else if (deviceType == 4) {
            if (!writeWifiDevice(packet)) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to write a packet to WiFi remote device!");
                return false;
            }
        } else if (deviceType == 5) {
            if (!writeWifiP2pDevice(packet)) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to write a packet to WiFi remote device!");
                return false;
            }
        } else {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Unsupported remote device type!");
            return false;
        }

        return true;
    }

    private synchronized boolean disconnectRemoteDevice() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "disconnectRemoteDevice()");

        int deviceType = device.getType();

        if (deviceType == 0) {
            if (!disconnectSerialDevice()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to disconnect Serial remote device!");
                return false;
            }
        } else if (deviceType == 1) {
            if (!disconnectUsbDevice()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to disconnect BLE remote device!");
                return false;
            }
        } else if (deviceType == 2) {
            if (!disconnectBleDevice()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to disconnect BLE remote device!");
                return false;
            }
        } else if (deviceType == 3) {
            if (!disconnectBtSppDevice()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to disconnect WiFi remote device!");
                return false;
            }
        } else if (deviceType == 4) {
            if (!disconnectWifiDevice()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to disconnect WiFi remote device!");
                return false;
            }
        } else if (deviceType == 5) {
            if (!disconnectWifiP2pDevice()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Failed to disconnect WiFi P2P remote device!");
                return false;
            }
        } else {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Unsupported remote device type!");
        }

        return true;
    }

    public static RemoteController getRemoteControllerIfAvailable() {
        if (controllers.isEmpty()) {
            return null;
        }

        return controllers.values().toArray(new RemoteController[0])[0];
    }

    /**
     * Returns an instance of {@code Handler}.
     *
     * @return The {@code Handler} instance managed by a remote controller.
     */
    public Handler getHandler() {
        return controlHandler;
    }

    /**
     * Returns the instance of {@code RemoteDevice}.
     *
     * @return The {@code RemoteDevice} instance.
     */
    public RemoteDevice getRemoteDevice() {
        return device;
    }

    /**
     * Registers a callback interface for receiving response.
     *
     * @param moduleId The module ID.
     * @param callback The {@code Callback} object.
     * @param handler The handler object for the Callback.
     */
    public void setCallbackHandler(int moduleId, ConnectionListener callback, Handler handler) {
        LogUtil.log(LOG_ERROR, DEBUG, TAG, "setCallbackHandler() moduleId=" + moduleId + ", callback=" + callback + ", handler=" + handler);

        if (!com.jaldetor.lib.remote.type.Module.isValid(moduleId)) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Invalid module ID!");
            return;
        }

        if (callback != null) {
            callbacks.put(moduleId, callback);
        } else {
            callbacks.remove(moduleId);
        }

        if (callbackRegistry == null) {
            callbackRegistry = new RemoteResponseHandler(moduleId, callback);
        } else {
            callbackRegistry.setCallback(moduleId, callback);
        }

        if (handlerRegistry == null) {
            handlerRegistry = new RemoteDataHandler(moduleId, handler);
        } else {
            handlerRegistry.registerHandler(moduleId, handler);
        }

        if (handler != null) {
            handlers.put(moduleId, handler);
        } else {
            handlers.remove(moduleId);
        }
    }

    /**
     * Returns the active module ID held by the response handler.
     *
     * @return The active module ID, or 0 if no response handler is registered.
     */
    public int getActiveModuleId() {
        return callbackRegistry != null ? callbackRegistry.getModuleState() : 0;
    }

    /**
     * Get the boot sound state of a remote device.
     *
     * @return If the boot sound of a remote device is enabled, return true. If it is disabled, return false.
     */
    public boolean getRemoteDeviceBootSoundState() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "getRemoteDeviceBootSoundState()");

        do {
            if (!isConnected()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
                break;
            }

            int moduleId = getActiveModuleId();
            if (moduleId < 5) {
                return false;
            }

            Packet packet = Packet.createCommand(207, null);
            if (packet == null) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
                break;
            }

            writeAndWait(packet);
            return syncResult;
        } while (false);

        return false;
    }

    /**
     * Get the maximum volume level of a remote device.
     *
     * @return Return the maximum volume level of the remote device.
     */
    public int getRemoteDeviceSoundMaxVolume() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "getRemoteDeviceSoundMaxVolume()");

        if (!isConnected()) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
            return 1;
        }

        Packet packet = Packet.createCommand(204, null);
        if (packet == null) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
            return 20;
        }

        writeAndWait(packet);

        if (syncResult && syncData != null) {
            return (int) syncData;
        }

        return -1;
    }

    /**
     * Get the sound state from a remote device.
     *
     * @return If the sound of a remote device is enabled, return true. If it is disabled, return false.
     */
    public boolean getRemoteDeviceSoundState() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "getRemoteDeviceSoundState()");

        do {
            if (!isConnected()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
                break;
            }

            Packet packet = Packet.createCommand(5, null);
            if (packet == null) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
                break;
            }

            writeAndWait(packet);
            return syncResult;
        } while (false);

        return false;
    }

    /**
     * Get the sound volume level from a remote device.
     *
     * @return Return the sound volume level from a remote device.
     */
    public int getRemoteDeviceSoundVolume() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "getRemoteDeviceSoundVolume()");

        if (!isConnected()) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
            return 1;
        }

        Packet packet = Packet.createCommand(205, null);
        if (packet == null) {
            LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
            return 20;
        }

        writeAndWait(packet);

        if (syncResult && syncData != null) {
            return (int) syncData;
        }

        return -1;
    }

    /**
     * Get the vibration state of a remote device.
     *
     * @return If the vibration of a remote device is enabled, return true. If it is disabled, return false.
     */
    public boolean getRemoteDeviceVibratorState() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "getRemoteDeviceVibratorState()");

        do {
            if (!isConnected()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
                break;
            }

            Packet packet = Packet.createCommand(7, null);
            if (packet == null) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
                break;
            }

            writeAndWait(packet);
            return syncResult;
        } while (false);

        return false;
    }

    /**
     * Starts the controller thread and connects to the remote device. If the controller
     * is already running, only the counter is increased.
     *
     * @return If the controller is started successfully, return true. If it fails, return false.
     */
    public boolean startController() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "startController()");

        do {
            if (refCount > 0) {
                LogUtil.log(LOG_DEBUG, DEBUG, TAG, "Controller is already running! Increase counter.");
                break;
            }

            this.start();
            controlHandler = new ControllerHandler(getLooper());

            if (!connectRemoteDevice()) {
                LogUtil.log(LOG_WARN, DEBUG, TAG, "Failed to connect remote device!");
                this.quitSafely();
                // A thread that has quit cannot start again, so the next getInstance makes a new one.
                controllers.remove(device);
                return false;
            }

            if (callbackRegistry == null) {
                callbackRegistry = new RemoteResponseHandler(7, this);
            } else {
                callbackRegistry.setCallback(7, this);
            }
        } while (false);

        refCount++;
        return true;
    }

    /**
     * Stops the controller. If there has been no reference to the controller,
     * {@code disconnectRemoteDevice} will be called to stop the controller
     * and clean up the resources.
     */
    public void stopController() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "stopController()");

        if (--refCount > 0) {
            LogUtil.log(LOG_DEBUG, DEBUG, TAG, "Counter not zero! Return.");
            return;
        }

        if (!disconnectRemoteDevice()) {
            LogUtil.log(LOG_WARN, DEBUG, TAG, "Failed to disconnect remote device!");
        }

        this.quitSafely();
    }

    /**
     * Removes this controller from the instance map if it is not running.
     */
    public void releaseController() {
        if (refCount == 0) {
            controllers.remove(device);
        }
    }

    /**
     * If the controller is started, it returns {@code true}. Otherwise, it returns {@code false}.
     *
     * @return {@code true} if the controller is started, {@code false} otherwise.
     */
    public boolean isStarted() {
        return refCount > 0;
    }

    /**
     * Returns the number of active {@code startController()} calls.
     *
     * @return The number of active {@code startController()} calls.
     */
    public int getRefCount() {
        return refCount;
    }

    /**
     * Returns the connection status. If it is connected, return true. If it is not, return false.
     *
     * @return True if connected. Otherwise, false.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Sets the boot sound state of a remote device.
     *
     * @param isEnabled Set true to enable, or false to disable the boot sound.
     * @return If setting is successful, return true. If it fails, return false.
     */
    public boolean setRemoteDeviceBootSoundState(boolean isEnabled) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "setRemoteDeviceBootSoundState()");

        do {
            if (!isConnected()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
                break;
            }

            if (getActiveModuleId() < 5) {
                return false;
            }

            Packet packet = Packet.createCommand(208, new byte[] {(byte) (isEnabled ? 1 : 0)});
            if (packet == null) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
                break;
            }

            writeAndWait(packet);
            return syncResult;
        } while (false);

        return false;
    }

    /**
     * Sets the sound state to a remote device.
     *
     * @param isEnabled Set true to enable, or false to disable the sound.
     * @return If setting is successful, return true. If it fails, return false.
     */
    public boolean setRemoteDeviceSoundState(boolean isEnabled) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "setRemoteDeviceSoundState()");

        do {
            if (!isConnected()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
                break;
            }

            Packet packet = Packet.createCommand(6, new byte[] {(byte) (isEnabled ? 1 : 0)});
            if (packet == null) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
                break;
            }

            writeAndWait(packet);
            return syncResult;
        } while (false);

        return false;
    }

    /**
     * Sets the sound volume level to a remote device.
     *
     * @param volumeLevel The volume level to be set.
     * @return If setting is successful, return true. If it fails, return false.
     */
    public boolean setRemoteDeviceSoundVolume(int volumeLevel) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "setRemoteDeviceSoundVolume()");

        do {
            if (!isConnected()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
                break;
            }

            Packet packet = Packet.createCommand(206,  new byte[]{(byte) volumeLevel});
            if (packet == null) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
                break;
            }

            writeAndWait(packet);
            return syncResult;
        } while (false);

        return false;
    }

    /**
     * Sets the current time to a remote device.
     *
     * @return If setting is successful, return true. If it fails, return false.
     */
    public boolean setRemoteDeviceTime() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "setRemoteDeviceTime()");

        do {
            if (!isConnected()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
                break;
            }

            ByteBuffer data = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
            data.putLong(Calendar.getInstance().getTimeInMillis());

            Packet packet = Packet.createCommand(202, data.array());
            if (packet == null) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
                break;
            }

            writeAndWait(packet);
            return syncResult;
        } while (false);

        return false;
    }

    /**
     * Sets the current time zone to a remote device.
     *
     * @return If setting is successful, return true. If it fails, return false.
     */
    public boolean setRemoteDeviceTimeZone() {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "setRemoteDeviceTimeZone()");

        do {
            if (!isConnected()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
                break;
            }

            Packet packet = Packet.createCommand(203, TimeZone.getDefault().getID().getBytes());
            if (packet == null) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
                break;
            }

            writeAndWait(packet);
            return syncResult;
        } while (false);

        return false;
    }

    /**
     * Sets the trigger module to a remote device.
     *
     * @param moduleId The ID of the module to set as active. Valid values are 0, 1 and 2.
     * @return If setting is successful, return true. If it fails, return false.
     */
    public boolean setRemoteDeviceTriggerActiveModule(int moduleId) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "setRemoteDeviceTriggerActiveModule() module=" + moduleId);

        if (moduleId != 0 &&
            moduleId != 1 &&
            moduleId != 2) {
            return false;
        }

        do {
            if (!isConnected()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
                break;
            }

            Packet packet = Packet.createCommand(9, new byte[]{(byte) moduleId});
            if (packet == null) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
                break;
            }

            writeAndWait(packet);
            return syncResult;
        } while (false);

        return false;
    }

    /**
     * Sets the vibration state of a remote device.
     *
     * @param isEnabled Set true to enable, or false to disable the vibration.
     * @return If setting is successful, return true. If it fails, return false.
     */
    public boolean setRemoteDeviceVibratorState(boolean isEnabled) {
        LogUtil.log(LOG_DEBUG, DEBUG, TAG, "setRemoteDeviceVibratorState()");

        do {
            if (!isConnected()) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "No remote connection!");
                break;
            }

            Packet packet = Packet.createCommand(8, new byte[] {(byte) (isEnabled ? 1 : 0)});
            if (packet == null) {
                LogUtil.log(LOG_ERROR, DEBUG, TAG, "Packet error!");
                break;
            }

            writeAndWait(packet);
            return syncResult;
        } while (false);

        return false;
    }

    public class ControllerHandler extends Handler {

        private ControllerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.log(LOG_DEBUG, DEBUG, TAG, "handleMessage() msg=" + msg.what);

            switch (msg.what) {
                case Msg.REMOTE_CONNECTED: // connected
                    connected = true;
                    dispatchSyncEvent(true, null);
                    break;

                case Msg.REMOTE_DISCONNECTED: // disconnected
                    connected = false;
                    dispatchSyncEvent(true, null);

                    if (refCount > 0) {
                        Handler handler;

                        handler = handlers.get(0);
                        if (handler != null) {
                            handler.obtainMessage(
                                    Msg.BARCODE_EVENT_DEVICE_STATE,
                                    DeviceEvent.DISCONNECTED
                            ).sendToTarget();
                        }

                        handler = handlers.get(1);
                        if (handler != null) {
                            handler.obtainMessage(
                                    Msg.RFID_EVENT_DEVICE_STATE,
                                    DeviceEvent.DISCONNECTED
                            ).sendToTarget();
                        }
                    }
                    break;

                case Msg.REMOTE_CONNECTION_TIMEOUT: // connection lost
                    connected = false;

                    Handler handler;

                    handler = handlers.get(0);
                    if (handler != null) {
                        handler.obtainMessage(
                                Msg.BARCODE_EVENT_DEVICE_STATE,
                                DeviceEvent.DISCONNECTED
                        ).sendToTarget();
                    }

                    handler = handlers.get(1);
                    if (handler != null) {
                        handler.obtainMessage(
                                Msg.RFID_EVENT_DEVICE_STATE,
                                DeviceEvent.DISCONNECTED
                        ).sendToTarget();
                    }
                    break;

                case Msg.REMOTE_HEART_BEAT_RECEIVED: // heartbeat
                    if (connected) {
                        writeRemoteDevice(Packet.createHeartbeat());
                    }
                    break;

                case Msg.REMOTE_SEND_PACKET: // write packet
                    if (connected) {
                        writeRemoteDevice((Packet) msg.obj);
                        break;
                    }

                    LogUtil.log(LOG_ERROR, DEBUG, TAG, "Remote device not connected!");
                    dispatchSyncEvent(false, null);
                    break;

                case Msg.REMOTE_PACKET_RECEIVED: // packet received
                    String errLog = null;

                    do {
                        Packet packet = (Packet) msg.obj;

                        if (packet == null || !packet.isOk()) {
                            errLog = "Invalid packet!";
                            break;
                        }

                        if (packet.isResponse()) {
                            if (callbackRegistry != null) {
                                callbackRegistry.handleRemoteResponse(packet);
                            }
                            return;
                        }

                        if (packet.isData()) {
                            if (handlerRegistry != null) {
                                handlerRegistry.handleRemoteData(
                                        packet,
                                        callbackRegistry != null ?
                                                callbackRegistry.getModuleState() :
                                                0
                                );
                            }
                            return;
                        }

                        errLog = "Unsupported packet type!";
                    } while (false);

                    LogUtil.log(LOG_DEBUG, DEBUG, TAG, errLog);
                    break;
            }
        }
    }

}
