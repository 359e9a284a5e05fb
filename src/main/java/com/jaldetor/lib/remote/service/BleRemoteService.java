/*
 * Runs a bound Android service that scans for BLE remotes, connects to them over GATT, sends them
 * data and passes what they notify to a packet handler. A client binds, then calls
 * LocalBinder.getService with its Handler; every event (device found, scan started or stopped)
 * goes to that Handler as a Msg code. Scan results pass through DeviceUtil.remoteSupported and
 * acceptNewDevice, so each supported address is reported once, and a BleDeviceResolver thread is
 * started for it. Connection state is kept per Bluetooth address in gattConnections and
 * gattServices, and a connection's service must be discovered before writes can reach it. Outgoing
 * bytes are cut into 20-byte chunks in writeQueue and sent one per completed characteristic write.
 */
package com.jaldetor.lib.remote.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.jaldetor.lib.remote.handler.PacketHandler;
import com.jaldetor.lib.bytes.AdvDataParser;
import com.jaldetor.lib.remote.thread.BleDeviceResolver;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.BleAdvertisedData;
import com.jaldetor.lib.remote.type.RemoteUuids;
import com.jaldetor.lib.util.DeviceUtil;
import com.jaldetor.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * BLE 리모트를 지원하는 서비스입니다.
 *
 * @see Service
 */
public class BleRemoteService extends Service {
    private final static String LOG_TAG = "BleRemoteService";
    private final static boolean DEBUG = true;

    /**
     * Largest number of bytes per characteristic write. writePacket cuts data into pieces of this
     * size, for example 45 bytes become pieces of 20, 20 and 5.
     */
    private final static int CHUNK_SIZE = 20;

    /**
     * Handed to every client by onBind; the client must call getService on it to register its
     * Handler.
     */
    private final IBinder binder = new LocalBinder();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Receives the raw value of each notification from the SETTINGS characteristic; built once in
     * initialize.
     */
    private PacketHandler packetReceiver;
    /**
     * Target of every message this service sends; set only by LocalBinder.getService and null
     * until a client has called it, which is why each send is guarded.
     */
    private Handler eventHandler;
    /**
     * Set in initialize only on Lollipop or later when the adapter provides a scanner;
     * startRemoteDeviceScan returns early while it is null.
     */
    private BluetoothLeScanner leScanner;
    private ScanSettings scanSettings;
    private ScanCallback scanCallback;

    /**
     * Open GATT objects keyed by Bluetooth address. connectDevice adds an entry, disconnectDevice
     * keeps it for reconnecting, closeDevice removes it and closeAllDevices clears them all.
     */
    private final HashMap<String, BluetoothGatt> gattConnections = new HashMap<>();
    /**
     * Service found under SERIAL_PORT_PROFILE_UUID for each address, stored by
     * onServicesDiscovered; each write path takes its transmit characteristic from here and logs
     * "Service not found!" when the entry is absent or null.
     */
    private final HashMap<String, BluetoothGattService> gattServices = new HashMap<>();
    /**
     * Holds the single service UUID filter added in initialize, so the Lollipop scan only reports
     * devices advertising that service.
     */
    private final List<ScanFilter> scanFilters = new ArrayList<>();
    /**
     * True between starting and stopping a scan; scan callbacks report a device only while it is
     * true.
     */
    private boolean scanning;
    /**
     * Pending timeout task of the current scan, kept so stopRemoteDeviceScan can remove it from
     * eventHandler; the task sets it back to null when it runs.
     */
    private Runnable stopScanRunnable = null;

    /**
     * One BleDeviceResolver per reported device, stopped and dropped together in
     * stopResolverThreads.
     */
    private final List<Thread> resolverThreads = new ArrayList<>();
    /**
     * Addresses already reported to the client. It survives the end of a scan, so a device
     * reported once is not reported again until onUnbind or clearFilterList empties it.
     */
    private final List<String> seenAddresses = new ArrayList<>();
    /**
     * Chunks still to be written, with the head being the chunk currently in flight. It is one
     * list shared by all addresses, and onCharacteristicWrite removes the head only when a write
     * completes.
     */
    private final List<byte[]> writeQueue = new ArrayList<>();

    /**
     * Scan callback for the pre-Lollipop API, passed to BluetoothAdapter.startLeScan and
     * stopLeScan.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] advScanRecord) {

            // The system may not know the name yet; in that case it is parsed from the raw
            // advertisement bytes by AdvDataParser.
            String deviceName = device.getName();
            if (deviceName == null) {
                BleAdvertisedData advDataParser = AdvDataParser.parse(advScanRecord);
                deviceName = advDataParser.getName();
            }

            LogUtil.log(3, DEBUG, LOG_TAG, "onLeScan() device="
                        + deviceName + "[" + device.getAddress() + "]"
                        + ", rssi=" + rssi);

            // acceptNewDevice records the address as soon as it is called, even if the handler or
            // scanning check below then fails, so such a device is not offered again until the
            // list is cleared.
            if (deviceName != null && DeviceUtil.remoteSupported(deviceName)) {
                if (acceptNewDevice(device)) {
                    if (eventHandler != null && scanning) {
                        // The BluetoothDevice travels as the message object and is handled on the
                        // Handler's thread.
                        eventHandler.obtainMessage(Msg.BLE_ADD_DEVICE, device).sendToTarget();

                        // The resolver works on the address alone and is started at once; it is
                        // kept in resolverThreads so a stopped scan can cancel it.
                        Thread thread = new BleDeviceResolver(BleRemoteService.this, eventHandler, bluetoothAdapter, device.getAddress());
                        resolverThreads.add(thread);
                        thread.start();
                    }
                }
            }
        }
    };

    /**
     * Single callback shared by every connection made in connectDevice; each method finds
     * per-device state through gatt.getDevice().getAddress().
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BluetoothDevice device = gatt.getDevice();

            LogUtil.log(3, DEBUG, LOG_TAG, "onCharacteristicChanged()"
                        + " device=" + device.getAddress()
                        + ", characteristic=" + characteristic.getUuid().toString());

            // Only the SETTINGS characteristic feeds incoming data to packetReceiver, with the
            // full value length; notifications from any other characteristic are only logged.
            UUID uuid = characteristic.getUuid();
            if (uuid.equals(RemoteUuids.SETTINGS_CHARACTERISTIC_UUID)) {
                byte[] value = characteristic.getValue();
                packetReceiver.handlePacket(value, value.length);
            } else {
                LogUtil.log(1, DEBUG, LOG_TAG, "Unsupported characteristic read: " + uuid.toString());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.log(3, DEBUG, LOG_TAG, "onCharacteristicRead()"
                    + " device=" + gatt.getDevice().getAddress()
                    + ", characteristic=" + characteristic.getUuid().toString()
                    + ", status=" + status);

            // Read results are only logged. Each value is turned into text with the platform
            // default charset and labelled by the characteristic it came from; nothing is stored
            // or forwarded.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] value = characteristic.getValue();
                String desc = null;
                UUID uuid = characteristic.getUuid();
                if (uuid.equals(RemoteUuids.STREAM_CHARACTERISTIC_UUID)) {
                    desc = "device: " + (new String(value));
                } else if (uuid.equals(RemoteUuids.CONFIG_CHARACTERISTIC_UUID)) {
                    desc = "vendor: " + (new String(value));
                } else if (uuid.equals(RemoteUuids.STATUS_CHARACTERISTIC_UUID)) {
                    desc = "model: " + (new String(value));
                } else if (uuid.equals(RemoteUuids.EVENT_CHARACTERISTIC_UUID)) {
                    desc = "h/w: " + (new String(value));
                } else if (uuid.equals(RemoteUuids.DATA_CHARACTERISTIC_UUID)) {
                    desc = "s/w: " + (new String(value));
                } else if (uuid.equals(RemoteUuids.FIRMWARE_CHARACTERISTIC_UUID)) {
                    desc = "barcode: " + (new String(value));
                } else if (uuid.equals(RemoteUuids.DEVICE_INFO_CHARACTERISTIC_UUID)) {
                    desc = "rfid: " + (new String(value));
                } else if (uuid.equals(RemoteUuids.SETTINGS_CHARACTERISTIC_UUID)) {
                    // Reading the SETTINGS characteristic directly is refused in the log because
                    // its data is meant to arrive as notifications.
                    desc = "Direct read from rx is not allowed!";
                } else {
                    desc = "Unsupported characteristic read: " + uuid.toString();
                }

                LogUtil.log(1, DEBUG, LOG_TAG, desc);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BluetoothDevice device = gatt.getDevice();
            LogUtil.log(3, DEBUG, LOG_TAG, "onCharacteristicWrite()"
                    + " device=" + device.getAddress()
                    + ", characteristic=" + characteristic.getUuid().toString()
                    + ", status=" + status);

            // A successful write on the transmit characteristic means the head chunk has been
            // delivered, so it is removed and the new head, if any, is written. A failed status
            // leaves the queue untouched and sends nothing more from here.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID uuid = characteristic.getUuid();
                if (uuid.equals(RemoteUuids.BATTERY_CHARACTERISTIC_UUID)) {
                    if (writeQueue.size() > 0) {
                        writeQueue.remove(0);

                        // Nothing left to send
                        if (writeQueue.isEmpty()) {
                            return;
                        }

                        // The service is looked up by device address. A device whose services were
                        // never discovered, or were dropped by disconnectDevice, cannot continue
                        // the queue.
                        BluetoothGattService service = gattServices.get(device.getAddress());
                        // The next chunk is written through the same gatt that reported
                        // completion, using its discovered service.
                        if (service != null) {
                            BluetoothGattCharacteristic tx = service.getCharacteristic(RemoteUuids.BATTERY_CHARACTERISTIC_UUID);
                            tx.setValue(writeQueue.get(0));

                            if (!gatt.writeCharacteristic(tx)) {
                                LogUtil.log(1, DEBUG, LOG_TAG, "Failed to write TX charactersict!");
                            }
                        } else {
                            LogUtil.log(1, DEBUG, LOG_TAG, "Service not found!");
                        }
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            LogUtil.log(3, DEBUG, LOG_TAG, "onConnectionStateChange()"
                        + " device=" + device.getAddress()
                        + ", status=" + status
                        + ", newState=" + newState);

            String desc;
            // Discovery is requested on each connect, and its boolean result is only logged. Until
            // onServicesDiscovered succeeds there is no gattServices entry, so writes in that
            // window log "Service not found!".
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtil.log(3, DEBUG, LOG_TAG, "Connected.");
                // Service discovery starts on every connect, including reconnects through
                // connectDevice. gattServices is filled only when onServicesDiscovered succeeds,
                // so writes before that log "Service not found!".
                desc = "Attempting to start service discovery: " +
                        gatt.discoverServices();
                LogUtil.log(3, DEBUG, LOG_TAG, desc);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.log(3, DEBUG, LOG_TAG, "Disconnected.");
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.log(3, DEBUG, LOG_TAG, "onDescriptorRead()"
                    + " device=" + gatt.getDevice().getAddress()
                    + ", descriptor=" + descriptor.getUuid().toString()
                    + ", status=" + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothDevice device = gatt.getDevice();
            LogUtil.log(3, DEBUG, LOG_TAG, "onDescriptorWrite()"
                    + " device=" + device.getAddress()
                    + ", descriptor=" + descriptor.getUuid().toString()
                    + ", status=" + status);

            // Once the client config descriptor has been written successfully, a command built by
            // Packet.createCommand(0, null) is written straight to the transmit characteristic,
            // bypassing writeQueue.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (descriptor.getUuid().equals(RemoteUuids.CLIENT_CONFIG_DESCRIPTOR_UUID)) {
                    Packet packet = Packet.createCommand(0, null);
                    if (packet != null) {
                        BluetoothGattService service = gattServices.get(device.getAddress());
                        if (service != null) {
                            BluetoothGattCharacteristic tx = service.getCharacteristic(RemoteUuids.BATTERY_CHARACTERISTIC_UUID);
                            tx.setValue(packet.toBytes());

                            if (!gatt.writeCharacteristic(tx)) {
                                LogUtil.log(1, DEBUG, LOG_TAG, "Failed to request device info!");
                            }
                        } else {
                            LogUtil.log(1, DEBUG, LOG_TAG, "Service not found!");
                        }
                    }
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            LogUtil.log(3, DEBUG, LOG_TAG, "onReadRemoteRssi()"
                    + " device=" + gatt.getDevice().getAddress()
                    + ", rssi=" + rssi
                    + ", status=" + status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            LogUtil.log(3, DEBUG, LOG_TAG, "onReliableWriteCompleted()"
                    + " device=" + gatt.getDevice().getAddress()
                    + ", status=" + status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothDevice device = gatt.getDevice();
            LogUtil.log(3, DEBUG, LOG_TAG, "onServicesDiscovered()"
                        + " device=" + device.getAddress()
                        + ", status=" + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.log(3, DEBUG, LOG_TAG, "Discovered.");

                // Stores whatever getService returns for SERIAL_PORT_PROFILE_UUID; when the device
                // lacks that service the stored value is null and later writes log "Service not
                // found!".
                gattServices.put(device.getAddress(), gatt.getService(RemoteUuids.SERIAL_PORT_PROFILE_UUID));
            } else {
                LogUtil.log(1, DEBUG, LOG_TAG, "Failed to discover services: status=" + status);
            }
        }
    };

    /**
     * Binder that gives the client this service instance; getService also records the client's
     * Handler, replacing any earlier one.
     */
    public class LocalBinder extends Binder {
        public BleRemoteService getService(Handler mainLooperHandler) {
            eventHandler = mainLooperHandler;
            return BleRemoteService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.log(3, DEBUG, LOG_TAG, "onBind() intent=" + intent);
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.log(3, DEBUG, LOG_TAG, "onConfigurationChanged() newConfig=" +newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        LogUtil.log(3, DEBUG, LOG_TAG, "onCreate()");
        super.onCreate();

        // Without a Bluetooth manager or adapter the service stops itself; a missing LE scanner
        // does not count as failure.
        if (!initialize()) {
            LogUtil.log(0, DEBUG, LOG_TAG, "Failed to intialize a service!");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.log(3, DEBUG, LOG_TAG, "onDestroy()");
        // Stops any running scan and its resolvers, then closes all GATT connections, before the
        // framework tears the service down.
        destroy2();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        LogUtil.log(3, DEBUG, LOG_TAG, "onLowMemory()");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.log(3, DEBUG, LOG_TAG, "onRebind() intent=" + intent);
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Flags are shown as eight hexadecimal digits with Locale.US so the log text does not
        // depend on the device locale.
        LogUtil.log(3, DEBUG, LOG_TAG, "onStartCommand()"
                + " intent=" + intent
                + ", flags=" + String.format(Locale.US, "0x%08x", flags)
                + ", startId=" + startId);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtil.log(3, DEBUG, LOG_TAG, "onTaskRemoved() rootIntent=" + rootIntent);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtil.log(3, DEBUG, LOG_TAG, "onTrimMemory() level=" + level);
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.log(3, DEBUG, LOG_TAG, "onUnbind() intent=" + intent);

        // Clears the report list so a client that binds later is told about every device again.
        seenAddresses.clear();

        return super.onUnbind(intent);
    }

    private boolean initialize() {
        LogUtil.log(3, DEBUG, LOG_TAG, "initialize()");

        // Built with the value eventHandler holds at this moment; a Handler registered later
        // through getService is not passed to it here.
        packetReceiver = new PacketHandler(eventHandler);

        // The manager is fetched only once; if it cannot be obtained initialize returns false and
        // onCreate stops the service.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogUtil.log(0, DEBUG, LOG_TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            LogUtil.log(0, DEBUG, LOG_TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        // The filtered, low-latency scanner is set up only on Lollipop or later and only when the
        // adapter returns a scanner; otherwise initialize still succeeds with leScanner null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (leScanner != null) {
                scanFilters.add(new ScanFilter.Builder().setServiceUuid(
                        new ParcelUuid(RemoteUuids.SERIAL_PORT_PROFILE_UUID)
                ).build());

                scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();

                scanCallback = new ScanCallback() {
                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        // Batch results go through the same name check, acceptNewDevice and
                        // resolver start as single results, but without the scan record name
                        // fallback.
                        for (ScanResult result : results) {
                            BluetoothDevice device = result.getDevice();
                            String deviceName = device.getName();
                            int rssi = result.getRssi();

                            LogUtil.log(3, DEBUG, LOG_TAG, "onBatchScanResults() device="
                                    + device.getName() + "[" + device.getAddress() + "]"
                                    + ", rssi=" + rssi);

                            if (deviceName != null && DeviceUtil.remoteSupported(deviceName)) {
                                if (acceptNewDevice(device)) {
                                    if (eventHandler != null && scanning) {
                                        eventHandler.obtainMessage(Msg.BLE_ADD_DEVICE, device).sendToTarget();

                                        Thread thread = new BleDeviceResolver(BleRemoteService.this, eventHandler, bluetoothAdapter, device.getAddress());
                                        resolverThreads.add(thread);
                                        thread.start();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        // A failed scan is only logged; scanning stays true until the timeout or
                        // stopRemoteDeviceScan clears it.
                        LogUtil.log(3, DEBUG, LOG_TAG, "onScanFailed() onScanFailed=" + errorCode);
                    }

                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        BluetoothDevice device = result.getDevice();
                        String deviceName = device.getName();

                        int rssi = result.getRssi();

                        ScanRecord record = result.getScanRecord();
                        // When the device object has no name, the advertised name from the scan
                        // record is used instead.
                        if (deviceName == null && record != null) {
                            deviceName = result.getScanRecord().getDeviceName();
                        }

                        LogUtil.log(3, DEBUG, LOG_TAG, "onScanResult() device="
                                + deviceName + "[" + device.getAddress() + "]"
                                + ", rssi=" + rssi
                                + ", callbackType=" + callbackType
                                + ", scanRecord=" + result.getScanRecord());

                        if (deviceName != null && DeviceUtil.remoteSupported(deviceName)) {
                            if (acceptNewDevice(device)) {
                                if (eventHandler != null && scanning) {
                                    eventHandler.obtainMessage(Msg.BLE_ADD_DEVICE, device).sendToTarget();

                                    Thread thread = new BleDeviceResolver(BleRemoteService.this, eventHandler, bluetoothAdapter, device.getAddress());
                                    resolverThreads.add(thread);
                                    thread.start();
                                }
                            }
                        }
                    }
                };
            } else {
                LogUtil.log(0, DEBUG, LOG_TAG, "Failed to obtain a BLE scanner.");
            }
        }

        // Returns true whenever a manager and an adapter were obtained, with or without an LE
        // scanner.
        return true;
    }

    private void destroy2() {
        LogUtil.log(3, DEBUG, LOG_TAG, "destroy()");
        stopRemoteDeviceScan();
        closeAllDevices();
    }

    /**
     * GATT 서비스와 연결을 시도합니다.
     *
     * @param address 연결할 BLE 장치의 Bluetooth 주소
     * @return true 시작에 성공했음을 나타냄
     */
    private boolean connectDevice(final String address) {
        // Returns true once a connection attempt has been started, not when the link is up; the
        // real outcome arrives in onConnectionStateChange.
        LogUtil.log(3, DEBUG, LOG_TAG, "connectDevice() address=" + address);

        if (bluetoothAdapter == null) {
            LogUtil.log(1, DEBUG, LOG_TAG, "BluetoothAdapter not initialized!");
            return false;
        }

        if (address == null) {
            LogUtil.log(1, DEBUG, LOG_TAG, "Invalid device address!");
            return false;
        }

        // Previously connected device.
        // Try to reconnect.
        BluetoothGatt gatt = gattConnections.get(address);
        // A gatt kept from an earlier connect, including one left by disconnectDevice, is reused
        // and its connect() result is returned.
        if (gatt != null) {
            LogUtil.log(3, DEBUG, LOG_TAG, "Trying to use an existing mBluetoothGatt for connection.");
            return gatt.connect();
        }

        // getRemoteDevice works from the address string alone; the device does not need to have
        // been seen in a scan.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtil.log(1, DEBUG, LOG_TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // autoConnect boolean parameter to be set to false: to directly connect to the device.
        gatt = device.connectGatt(this, false, gattCallback);
        // The gatt is stored at once so later calls for this address find it even before the
        // connection completes.
        gattConnections.put(address, gatt);
        LogUtil.log(3, DEBUG, LOG_TAG, "Trying to create a new connection.");

        return true;
    }

    /**
     * GATT 서비스와의 연결을 종료합니다.
     *
     * @param address 종료할 BLE 장치의 Bluetooth 주소
     */
    private boolean disconnectDevice(String address) {
        LogUtil.log(3, DEBUG, LOG_TAG, "disconnectDevice() address=" + address);

        if (bluetoothAdapter == null) {
            LogUtil.log(1, DEBUG, LOG_TAG, "BluetoothAdapter not initialized!");
            return false;
        }

        // Only addresses with an entry in gattConnections can be disconnected; otherwise false is
        // returned.
        BluetoothGatt gatt = gattConnections.get(address);
        if (gatt != null) {
            // disconnect keeps the BluetoothGatt in gattConnections so connectDevice can
            // reconnect it. The cached service is dropped and is filled again by discovery after
            // the reconnect.
            gatt.disconnect();

            gattServices.remove(address);
            return true;
        } else {
            LogUtil.log(1, DEBUG, LOG_TAG, "No GATT connection found!");

            return false;
        }
    }

    /**
     * GATT 서비스와의 연결을 해제합니다.
     */
    private void closeAllDevices() {
        LogUtil.log(3, DEBUG, LOG_TAG, "closeAllDevice()");
        if (bluetoothAdapter == null) {
            LogUtil.log(1, DEBUG, LOG_TAG, "BluetoothAdapter not initialized!");
            return;
        }

        // Every stored gatt is closed and the map emptied, so a later connectDevice builds a new
        // connection for any address.
        Collection<BluetoothGatt> gattConnectionSet = gattConnections.values();
        for (BluetoothGatt gatt : gattConnectionSet) {
            gatt.close();
        }

        gattConnections.clear();
    }

    /**
     * GATT 서비스와의 연결을 해제합니다.
     *
     * @param address 해제할 GATT 서비스가 있는 BLE 장치의 Bluetooth 주소
     */
    private void closeDevice(String address) {
        LogUtil.log(3, DEBUG, LOG_TAG, "closeDevice() address=" + address);
        if (bluetoothAdapter == null) {
            LogUtil.log(1, DEBUG, LOG_TAG, "BluetoothAdapter not initialized!");
            return;
        }

        // An unknown address only logs and returns.
        BluetoothGatt gatt = gattConnections.get(address);
        if (gatt == null) {
            LogUtil.log(1, DEBUG, LOG_TAG, "No GATT connection found!");
            return;
        }

        // close releases the object, so it is also removed from the map. A later connectDevice
        // then creates a new one.
        gatt.close();
        gattConnections.remove(address);
    }

    /**
     * 제공된 {@code BluetoothGattCharacteristic}에 대한 
     * {@code BluetoothGattCallback#onCharacteristicRead} 콜백을 트리거하면서 결과를 읽습니다.
     *
     * @param characteristic 이 연결에 대한 읽기에 사용할 수 있는 {@code BluetoothGattCharacteristic}
     */
    private void readCharacteristic(final String address, BluetoothGattCharacteristic characteristic) {
        LogUtil.log(3, DEBUG, LOG_TAG, "readCharacteristic()"
                + " address=" + address
                + ", characteristic=" + characteristic.getUuid());
        if (bluetoothAdapter == null) {
            LogUtil.log(1, DEBUG, LOG_TAG, "BluetoothAdapter not initialized!");
            return;
        }

        // The read only starts here; its value arrives in onCharacteristicRead, which logs it.
        BluetoothGatt gatt = gattConnections.get(address);
        if (gatt != null) {
            gatt.readCharacteristic(characteristic);
        } else {
            LogUtil.log(1, DEBUG, LOG_TAG, "No GATT connection found!");
        }
    }

    /**
     * 제공된 {@code BluetoothGattCharacteristic}에 기록합니다.
     *
     * @param characteristic 쓰기에 사용할 수 있는 {@code BluetoothGattCharacteristic}
     */
    private void writeCharacteristic(String address, BluetoothGattCharacteristic characteristic) {
        LogUtil.log(3, DEBUG, LOG_TAG, "writeCharacteristic()"
                + " address=" + address
                + ", characteristic=" + characteristic.getUuid());
        if (bluetoothAdapter == null) {
            LogUtil.log(1, DEBUG, LOG_TAG, "BluetoothAdapter not initialized!");
            return;
        }

        BluetoothGatt gatt = gattConnections.get(address);
        if (gatt != null) {
            // Writes the given characteristic directly, outside writeQueue and its chunking.
            gatt.writeCharacteristic(characteristic);
        } else {
            LogUtil.log(1, DEBUG, LOG_TAG, "No GATT connection found!");
        }
    }

    /**
     * 연결된 GATT 서비스 목록을 요청합니다.
     *
     * @return GATT 서비스의 리스트, 없으면 {@code null}
     */
    public List<BluetoothGattService> getSupportedGattServices(String address) {
        LogUtil.log(3, DEBUG, LOG_TAG, "getSupportedGattServices() address=" + address);
        if (bluetoothAdapter == null) {
            LogUtil.log(1, DEBUG, LOG_TAG, "BluetoothAdapter not initialized!");
            return null;
        }

        // Returns the services the gatt currently knows, so the list depends on discovery having
        // completed; null means no adapter or no connection for the address.
        BluetoothGatt gatt = gattConnections.get(address);
        if (gatt != null) {
            return gatt.getServices();
        } else {
            LogUtil.log(1, DEBUG, LOG_TAG, "No GATT connection found!");
            return null;
        }
    }

    /**
     * @param address 작업을 수행할 BLE 장치의 Bluetooth 주소 
     * @param characteristic 알림을 설정할 {@code BluetoothGattCharacteristic}
     * @param enabled 알림 또는 표시를 사용 설정하면 true
     */
    public void setCharacteristicNotification(final String address, BluetoothGattCharacteristic characteristic, boolean enabled) {
        LogUtil.log(3, DEBUG, LOG_TAG, "setCharacteristicNotification()"
                + " address=" + address
                + ", characteristic=" + characteristic.getUuid()
                + ", enabled=" + enabled);
        if (bluetoothAdapter == null) {
            LogUtil.log(1, DEBUG, LOG_TAG, "BluetoothAdapter not initialized!");
            return;
        }

        BluetoothGatt gatt = gattConnections.get(address);
        if (gatt != null) {
            // Changes only the local notification setting for this characteristic; no descriptor
            // is written here.
            gatt.setCharacteristicNotification(characteristic, enabled);
        } else {
            LogUtil.log(1, DEBUG, LOG_TAG, "No GATT connection found!");
        }
    }

    /**
     * 패킷을 바이트로 변환하여 피어에게 전송합니다.
     *
     * @param address 작업을 수행할 BLE 장치의 Bluetooth 주소
     * @param packet 전송할 패킷
     * @return 패킷이 {@code null}이거나 GATT 연결이 없으면 false
     */
    private boolean writePacket(String address, Packet packet) {
        LogUtil.log(3, DEBUG, LOG_TAG, "writePacket() address=" + address);

        // A null packet is refused before conversion; otherwise its bytes take the chunked path
        // below.
        if (packet == null) {
            LogUtil.log(1, DEBUG, LOG_TAG, "Null packet!");
            return false;
        }

        return writePacket(address, packet.toBytes());
    }

    /**
     * 데이터를 분할하여 큐에 넣고 피어에게 전송합니다.
     * 이 메소드는 연결이 설정되고 SPP 특성을 찾은 후에 호출되어야 합니다.
     *
     * @param address 작업을 수행할 BLE 장치의 Bluetooth 주소
     * @param data 전송할 데이터 바이트
     * @return GATT 연결이 없으면 false
     */
    private boolean writePacket(String address, byte[] data) {
        LogUtil.log(3, DEBUG, LOG_TAG, "writePacket() address=" + address);

        // Captured before the new chunks are added: only a call that finds the queue empty starts
        // sending, since a pending write will continue the queue from onCharacteristicWrite.
        boolean emptyQueue = writeQueue.size() == 0;

        // Ceiling division and the size of the last chunk. For 45 bytes: (45+19)/20 = 3 chunks,
        // last one 45 % 20 = 5 bytes. For 40 bytes: 2 chunks, and the remainder 0 becomes 20. For
        // empty data both are 0.
        int chunkCount = (data.length + CHUNK_SIZE - 1) / CHUNK_SIZE;
        int remainderSize = data.length % CHUNK_SIZE;
        if (remainderSize == 0 && data.length > 0) {
            remainderSize = CHUNK_SIZE;
        }

        int i;
        // Adds every chunk except the last at full size; for 45 bytes, i runs 0 and 1, copying
        // offsets 0 and 20, and ends at 2.
        for (i = 0; i < chunkCount - 1; i++) {
            byte[] chunk = new byte[CHUNK_SIZE];
            System.arraycopy(data, i * CHUNK_SIZE, chunk, 0, CHUNK_SIZE);
            writeQueue.add(chunk);
        }

        // The last chunk starts at i * CHUNK_SIZE, 40 in the 45-byte case, and holds remainderSize
        // bytes; for empty data i is 0 and one zero-length chunk is queued.
        byte[] chunk = new byte[remainderSize];
        System.arraycopy(data, i * CHUNK_SIZE, chunk, 0, remainderSize);
        writeQueue.add(chunk);

        // Only start writing when nothing was pending; otherwise onCharacteristicWrite continues the queue
        if (emptyQueue) {
            // Returns false only when the address has no connection; the chunks added above stay
            // in writeQueue in that case, and a missing service still returns true.
            BluetoothGatt gatt = gattConnections.get(address);
            if (gatt != null) {
                BluetoothGattService service = gattServices.get(address);
                if (service != null) {
                    BluetoothGattCharacteristic tx = service.getCharacteristic(RemoteUuids.BATTERY_CHARACTERISTIC_UUID);
                    tx.setValue(writeQueue.get(0));
                    if (!gatt.writeCharacteristic(tx)) {
                        LogUtil.log(1, DEBUG, LOG_TAG, "Failed to request device info!");
                    }
                } else {
                    LogUtil.log(1, DEBUG, LOG_TAG, "Service not found!");
                }
            } else {
                LogUtil.log(1, DEBUG, LOG_TAG, "No GATT connection found!");
                return false;
            }
        }

        return true;
    }

    /**
     * 수신한 패킷의 유형을 확인합니다.
     *
     * @param packet Remote 장치와 의사소통을 위한 Protocol 구조체
     */
    private void handleRemoteData(Packet packet) {
        LogUtil.log(3, DEBUG, LOG_TAG, "handleRemoteData()"
                + " packet: " + (packet != null ? packet.getLength() : 0) + " bytes");

        // A null or empty packet is refused before its checksum or format is checked with isOk.
        if (packet == null || packet.getLength() <= 0) {
            LogUtil.log(1, DEBUG, LOG_TAG, "Null packet!");
            return;
        }

        if (!packet.isOk()) {
            LogUtil.log(1, DEBUG, LOG_TAG, "Invalid packet!");
            return;
        }

        // Valid packets are only classified in the log as response, data or neither; nothing is
        // forwarded.
        LogUtil.log(1, DEBUG, LOG_TAG, packet.isResponse() ? "Rsp packet type!" :
                                                packet.isData() ? "Data packet type!" :
                                                        "Invalid packet type!");
    }

    private void stopResolverThreads() {
        LogUtil.log(3, DEBUG, LOG_TAG, "stopRemoteDeviceResolvers()");

        // With no resolvers there is nothing to stop.
        int threadCount = resolverThreads.size();
        if (threadCount == 0) {
            return;
        }

        LogUtil.log(3, DEBUG, LOG_TAG, "Stop " + threadCount + " resolvers.");
        // Each live thread is interrupted and cancelled once, then waited on for at most 100 ms,
        // so n live threads can block the caller for up to n × 100 ms.
        for (Thread r : resolverThreads) {
            if (r.isAlive()) {
                if (!r.isInterrupted()) {
                    r.interrupt();
                    ((BleDeviceResolver)r).cancel();
                }

                try {
                    r.join(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // All references are dropped whether or not the threads have ended.
        resolverThreads.clear();
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startRemoteDeviceScan(int timeout) {
        LogUtil.log(1, DEBUG, LOG_TAG, "startRemoteDeviceScan()");

        // The timeout is in milliseconds for postDelayed; zero or less starts no scan.
        if (timeout <= 0) {
            return;
        }

        // Without a Lollipop scanner no scan is started at all.
        if (leScanner == null) {
            LogUtil.log(3, DEBUG, LOG_TAG, "BLE scanner is null!");
            return;
        }

        // A call while already scanning is ignored, so the first timeout stays in force.
        if (!scanning) {
            stopScanRunnable = new Runnable() {
                @Override
                public void run() {
                    // Timeout path, run on the Handler's thread: it mirrors stopRemoteDeviceScan
                    // but has no pending callback to remove, and it clears stopScanRunnable
                    // itself.
                    scanning = false;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && leScanner != null) {
                        leScanner.stopScan(scanCallback);
                    } else {
                        bluetoothAdapter.stopLeScan(leScanCallback);
                    }

                    stopResolverThreads();

                    eventHandler.sendEmptyMessage(Msg.BLE_SCAN_STOPPED);

                    stopScanRunnable = null;
                }
            };
            // The timeout is scheduled only when a Handler is registered; without one the scan
            // runs until stopRemoteDeviceScan is called.
            if (eventHandler != null) {
                eventHandler.postDelayed(stopScanRunnable, timeout);
            }

            // Set before the scan starts so results delivered right away pass the scanning check
            // in the callbacks.
            scanning = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && leScanner != null) {
                leScanner.startScan(scanFilters, scanSettings, scanCallback);
            } else {
                bluetoothAdapter.startLeScan(leScanCallback);
            }

            if (eventHandler != null) {
                eventHandler.sendEmptyMessage(Msg.BLE_SCAN_STARTED);
            }
        }
    }

    public void stopRemoteDeviceScan() {
        LogUtil.log(1, DEBUG, LOG_TAG, "stopRemoteDeviceScan()");

        // Only a running scan is stopped. Clearing the flag first makes callbacks arriving during
        // the stop ignore their devices.
        if (scanning) {
            scanning = false;

            // Removing the pending timeout keeps it from firing later and stopping a scan started
            // afterwards.
            if (eventHandler != null) {
                eventHandler.removeCallbacks(stopScanRunnable);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && leScanner != null) {
                leScanner.stopScan(scanCallback);
            } else {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }

            // Resolvers started during this scan are cancelled along with it.
            stopResolverThreads();

            if (eventHandler != null) {
                eventHandler.sendEmptyMessage(Msg.BLE_SCAN_STOPPED);
            }
        }
    }

    /**
     * Lets addresses already reported be reported again on the next scan result.
     */
    public void clearFilterList() {
        seenAddresses.clear();
    }

    /**
     * Returns true the first time an address is offered and records it, so each address passes at
     * most once until the list is cleared; a null device is refused.
     */
    private boolean acceptNewDevice(BluetoothDevice device) {
        if (device == null) {
            return false;
        }

        if (seenAddresses.size() > 0) {
            if (seenAddresses.contains(device.getAddress())) {
                return false;
            }
        }

        seenAddresses.add(device.getAddress());
        return true;
    }
}
