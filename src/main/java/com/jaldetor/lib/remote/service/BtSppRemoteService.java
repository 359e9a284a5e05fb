/*
 * Runs a bound Android service that discovers nearby Bluetooth devices, keeps those whose names
 * pass DeviceUtil.remoteSupported, and relays packets to per-device client threads. A client
 * binds, calls getService with a Handler, and that handler then receives scan-started,
 * scan-stopped and add-device messages. A scan is a timed loop: startRemoteDeviceScan starts
 * discovery and posts a stop task, the broadcast receiver restarts discovery whenever it finishes
 * while the scanning flag is set, and accepted devices get resolver threads. Outgoing bytes go
 * from writePacket into a PipedOutputStream whose paired input stream belongs to that device's
 * client thread. The receiver is registered in initialize, called from onCreate, and unregistered
 * in destroy.
 */
package com.jaldetor.lib.remote.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.jaldetor.lib.remote.thread.BtSppClientThread;
import com.jaldetor.lib.remote.thread.BtSppDeviceResolver;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.RemoteUuids;
import com.jaldetor.lib.util.DeviceUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.bytes.ByteUtil;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BtSppRemoteService extends Service {
	private static final boolean DEBUG_ENABLED = false;
	/**
	 * Passed to every LogUtil.log call here; the first argument of those calls is a level, with 0
	 * used for failures, 1 for rejected input and 3 for tracing.
	 */
	private static final boolean LOGGING_ENABLED = true;

	private static final String TAG = "BtSppRemoteService";

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Null until a client calls LocalBinder.getService, and every call on it here is guarded, so
	 * with no handler a scan posts no stop timer and reports nothing.
	 */
	private Handler handler;
	private final IBinder binder = new LocalBinder();
	
	/**
	 * Together with threadStreams this forms the chain device to client thread to pipe write end
	 * that writePacket follows; connectDevice and disconnectDevice add and remove entries in both
	 * maps.
	 */
	private final HashMap<BluetoothDevice, Thread> deviceThreads = new HashMap<BluetoothDevice, Thread>();
	private final HashMap<Thread, PipedOutputStream> threadStreams = new HashMap<Thread, PipedOutputStream>();
	/**
	 * Holds the resolver threads started during the current scan; emptied whenever a scan stops.
	 */
	private final List<Thread> resolverThreads = new ArrayList<Thread>();

	/**
	 * Devices accepted during discovery, without duplicates; writePacket resolves addresses only
	 * against this list, so a device must have been found before it can be written to, and the
	 * list survives between scans until clearFilterList.
	 */
	private final List<BluetoothDevice> filterList = new ArrayList<BluetoothDevice>();
	/**
	 * Kept so stopRemoteDeviceScan can cancel the pending timeout before it fires.
	 */
	private Runnable scanStopTask = null;
	/**
	 * Gates both the discovery restarts in the receiver and whether found devices are reported and
	 * resolved.
	 */
	private boolean scanning = false;

	/**
	 * Linear search by exact address string; returns null for an unknown or null address.
	 */
	private BluetoothDevice findDeviceByAddress(String address) {
		for (BluetoothDevice device : filterList) {
			if (device.getAddress().equals(address)) {
				return device;
			}
		}
		
		return null;
	}
	
	/**
	 * Used only for log text; any value outside the three bond states, such as the ERROR default
	 * from an intent, yields "Unknown".
	 */
	private String bondStateName(int bondState) {
		String stateName = "Unknown";
		
		switch (bondState) {
		case BluetoothDevice.BOND_BONDING:
			stateName = "Bonding";
			break;
		case BluetoothDevice.BOND_BONDED:
			stateName = "Bonded";
			break;
		case BluetoothDevice.BOND_NONE:
			stateName = "None";
			break;
		}
		
		return stateName;
	}

	/**
	 * Each live thread is interrupted and asked to stop, then joined with no timeout, so this
	 * blocks until every client thread has ended.
	 */
	private void disconnectAllDevices() {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "disconnectAllDevices()");
		
		int nClients = deviceThreads.size();
		if (nClients > 0) {
			LogUtil.log(3, LOGGING_ENABLED, TAG, "Closing " + nClients + " clients.");
		}
		
		for (Thread t : deviceThreads.values()) {
			if (t.isAlive()) {
				if (!t.isInterrupted()) {
					t.interrupt();
					((BtSppClientThread)t).requestStop();
				}
				try {
					t.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// With both maps empty, writePacket finds no stream for any device until connectDevice
		// runs again.
		threadStreams.clear();
		deviceThreads.clear();
	}
	
	/**
	 * Returns false for a null device or one with no client thread; otherwise stops and waits for
	 * the thread, drops its entries and returns true, even if the thread had already ended.
	 */
	private boolean disconnectDevice(BluetoothDevice device) {
		if (device == null) {
			LogUtil.log(0, LOGGING_ENABLED, TAG, "Null device!");
			return false;
		}
		
		LogUtil.log(3, LOGGING_ENABLED, TAG, "disconnectDevice() name=" + device.getName() + ", address=" + device.getAddress());
		
		Thread t = deviceThreads.get(device);
		if (t == null) {
			LogUtil.log(3, LOGGING_ENABLED, TAG, "No matched client found!");
			return false;
		}
		
		if (t.isAlive()) {
			if (!t.isInterrupted()) {
				t.interrupt();
				((BtSppClientThread)t).requestStop();
			}
			
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// After removal, writePacket looks up a null thread, gets no stream and reports "No stream
		// pipe" for this device.
		threadStreams.remove(t);
		deviceThreads.remove(device);
		
		return true;
	}

    /**
     * Builds a pipe whose read end goes to a new BtSppClientThread along with the handler and
     * retry count; the service keeps the write end. Returns true for any non-null device,
     * including when the pipe could not be connected.
     */
    private boolean connectDevice(BluetoothDevice device, int numberOfRetries) {
        if (device == null) {
            LogUtil.log(0, LOGGING_ENABLED, TAG, "Null device!");
            return false;
        }

        LogUtil.log(3, LOGGING_ENABLED, TAG, "connectDevice() name=" + device.getName() + ", address=" + device.getAddress());

        // Create writer stream to client
        PipedOutputStream output = new PipedOutputStream();
        try {
            // Connecting the read end to the write end here is what lets writes in writePacket
            // reach the client thread.
            PipedInputStream input = new PipedInputStream(output);

            Thread t = new Thread(new BtSppClientThread(device, input, handler, numberOfRetries));
            t.start();

            // Map entries are stored only after the thread has started and only when the pipe was
            // created.
            deviceThreads.put(device, t);
            threadStreams.put(t, output);
        } catch (IOException e) {
            LogUtil.log(0, LOGGING_ENABLED, TAG, "Failed to create writer stream to client!");
            e.printStackTrace();
        }

        return true;
    }

	private int getFilterCount() {
		return filterList.size();
	}

	/**
	 * Uses the state value as an array index, so 0 to 3 give Disconnected, Connecting, Connected
	 * and Disconnecting; for example 2 gives "Connected", while the ERROR default
	 * (Integer.MIN_VALUE) falls to index 4, "Unknown".
	 */
	private String connectionStateName(int connectionState) {
		final String[] states = {
				"Disconnected",
				"Connecting",
				"Connected",
				"Disconnecting",
				"Unknown"
		};

		int index = connectionState;
		// Clamps any negative value or any value above 3 to the last entry.
		if ((index < 0) || (index > states.length-1)) index = states.length-1;

		return states[index];
	}

	/**
	 * Returns false for null or for a device already present; contains relies on
	 * BluetoothDevice.equals, which compares hardware addresses.
	 */
	private boolean addToFilterList(BluetoothDevice device) {
		if (device == null) {
			return false;
		}
		
		if (filterList.size() > 0) {
			boolean duplicated = filterList.contains(device);
			if (duplicated) {
				return false;
			}
		}
		
		filterList.add(device);
		return true;
	}

	/**
	 * Each live resolver is interrupted, asked to stop and joined for at most 100 ms, so a slow
	 * resolver may still be running after the list is cleared.
	 */
	private void stopRemoteDeviceResolvers() {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "stopRemoteDeviceResolvers()");

		int nCount = resolverThreads.size();
		if (nCount == 0) {
			return;
		}

		LogUtil.log(3, LOGGING_ENABLED, TAG, "Stop " + nCount + "resolvers.");

		for (Thread thread : resolverThreads) {
			if (thread.isAlive()) {
				if (!thread.isInterrupted()) {
					thread.interrupt();
					((BtSppDeviceResolver)thread).requestStop();
				}

				try {
					thread.join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		resolverThreads.clear();
	}

	/**
	 * Rejects a device with no name or address, then accepts it only if DeviceUtil.remoteSupported
	 * passes and it is new to filterList. A device found while not scanning, or with no handler,
	 * is still added to the list but is neither reported nor resolved.
	 */
	private void onFoundDevice(BluetoothDevice device) {
		if (device == null) {
			LogUtil.log(1, LOGGING_ENABLED, TAG, "onFoundDevice(): device is null!");
			return;
		} else if (device.getName() == null) {
			LogUtil.log(1, LOGGING_ENABLED, TAG, "onFoundDevice(): device name is null!");
			// Only logs the address as returned by the adapter for the same device; the device is
			// still dropped.
			LogUtil.log(1, LOGGING_ENABLED, TAG, "remoteDevice=" + bluetoothAdapter.getRemoteDevice(device.getAddress()).getAddress());
			return;
		} else if (device.getAddress() == null) {
			LogUtil.log(1, LOGGING_ENABLED, TAG, "onFoundDevice(): device address is null!");
			return;
		}
		
		LogUtil.log(3, LOGGING_ENABLED, TAG, "onFoundDevice(): device=" + device.getName() + "[" + device.getAddress() + "]");
		
		if (DeviceUtil.remoteSupported(device.getName())) {
			boolean valid = addToFilterList(device);
			if (valid) {
				// The add-device message goes out before the resolver starts, so the handler
				// learns of a device before any resolver result for it.
				if ((handler != null) && scanning) {
					handler.obtainMessage(Msg.BT_SPP_ADD_DEVICE, device).sendToTarget();

					Thread t = new BtSppDeviceResolver(device, handler);
					resolverThreads.add(t);

					t.start();
				}
			}			
		}
		
		LogUtil.log(3, LOGGING_ENABLED, TAG, "onFoundDevice(): valid devices: " + getFilterCount() + " device(s)");
	}


	
	/**
	 * Most branches only log; the ones with effects restart discovery when Bluetooth turns back on
	 * or discovery finishes during a scan, pass found devices to onFoundDevice, and check service
	 * UUIDs.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: action=" + action); 

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				int oldState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR);
				LogUtil.log(3, LOGGING_ENABLED,
						TAG,
						"onReceive: Bluetooth state changed " + oldState + " -> " + newState); 
				
				// Only a TURNING_ON to ON transition restarts discovery, so a scan that was
				// running while Bluetooth was off resumes once it is back.
				if ((newState == BluetoothAdapter.STATE_ON) && (oldState == BluetoothAdapter.STATE_TURNING_ON)) {
					LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth turned on.");
					
					if (scanning) {
						// Start discovering devices
						bluetoothAdapter.startDiscovery();
					}
				} else if ((newState == BluetoothAdapter.STATE_OFF) && (oldState == BluetoothAdapter.STATE_TURNING_OFF)) {
					LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth turned off.");
				}
			} else if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(action)) {
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth discoverable request.");
			} else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(action)) {
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth enable request.");
			} else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth scan mode changed.");
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth discovery started.");
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth discovery finished.");
				
				// Discovery ends on its own after a short inquiry period; restarting it here keeps
				// devices coming in for the whole scan timeout.
				if (scanning) {
					// Restart discovering devices.
					bluetoothAdapter.startDiscovery();
				}
			} else if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(action)) {
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth local name changed.");
			} else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				int newConnectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
				int oldConnectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, BluetoothAdapter.ERROR);
				
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
				LogUtil.log(3, LOGGING_ENABLED,
						TAG,
						"onReceive: connection state of device[" + (device != null ? device.getName() : "N/A") + ", " +
								(device != null ? device.getAddress() : "N/A") + "] changed " +
								connectionStateName(oldConnectionState) + " -> " + connectionStateName(newConnectionState));
				if ((newConnectionState == BluetoothAdapter.STATE_CONNECTED) && (oldConnectionState == BluetoothAdapter.STATE_CONNECTING)) {
					LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth connected.");
				} else if ((newConnectionState == BluetoothAdapter.STATE_DISCONNECTED) && (oldConnectionState == BluetoothAdapter.STATE_DISCONNECTING)) {
					LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth disconnected.");
				}
				
				if (newConnectionState != BluetoothAdapter.STATE_CONNECTED) {
					LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth not connected.");				
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive(): found device=" + (device != null ? device.getName() : "N/A"));
				
				onFoundDevice(device);
			} else if (BluetoothDevice.ACTION_CLASS_CHANGED.equals(action)) {
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth class changed.");
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth acl changed.");
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth disconnect requested.");
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth acl disconnected.");
			} else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth name changed.");
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// ERROR defaults make a missing extra show up as "Unknown" in bondStateName.
				int newBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				int oldBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
				LogUtil.log(3, LOGGING_ENABLED,
						TAG,
						"onReceive(): bond state of device[" + (device != null ? device.getName() : "N/A") + ", " +
								(device != null ? device.getAddress() : "N/A") + "] changed " +
								bondStateName(oldBondState) + " -> " + bondStateName(newBondState));
				
				if (device != null) {
					if ((newBondState == BluetoothDevice.BOND_BONDED) && (oldBondState == BluetoothDevice.BOND_BONDING)) {
						LogUtil.log(3, LOGGING_ENABLED,
								TAG,
								"onReceive(): device[" + (device.getName()) + ", " + device.getAddress() + "] bonded.");
					} else if ((newBondState == BluetoothDevice.BOND_NONE) && ((oldBondState == BluetoothDevice.BOND_BONDING) || (oldBondState == BluetoothDevice.BOND_BONDED))) {
						LogUtil.log(3, LOGGING_ENABLED,
								TAG,
								"onReceive(): device[" + (device.getName()) + ", " + device.getAddress() + "] unbonded.");					
					}
				}
			}

			// Handled by a separate if after the chain; since the chain has no ACTION_UUID branch,
			// at most one of the two matches.
			if (BluetoothDevice.ACTION_UUID.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Parcelable[] supportedUuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
				if (device != null) {
					LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive(): UUID retrieved for device[" + device.getName() + ", " + device.getAddress() + "]");
					boolean valid = false;
					// valid becomes true only if one of the returned UUIDs equals
					// RemoteUuids.COMMAND_CHARACTERISTIC_UUID.
					if (supportedUuids != null) {
						for (Parcelable p : supportedUuids) {
							LogUtil.log(3, LOGGING_ENABLED, TAG, "uuid: " + p.toString());
							if (RemoteUuids.COMMAND_CHARACTERISTIC_UUID.equals(((ParcelUuid) p).getUuid())) {
								valid = true;
							}
						}
					} else {
						// With no UUIDs in this broadcast, a fresh SDP query is started; its
						// result comes back as another ACTION_UUID broadcast, while this one is
						// left with valid false.
						device.fetchUuidsWithSdp();
					}

					// Resolve only supported devices that expose the remote UUID while scanning
					if (DeviceUtil.remoteSupported(device.getName()) && valid
							&& (handler != null) && scanning) {
						// Unlike onFoundDevice, this path neither checks nor adds to filterList,
						// so writePacket can only reach such a device if discovery also accepted
						// it.
						handler.obtainMessage(Msg.BT_SPP_ADD_DEVICE, device).sendToTarget();

						Thread t = new BtSppDeviceResolver(device, handler);
						resolverThreads.add(t);

						t.start();
					}
				}
			} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
				LogUtil.log(3, LOGGING_ENABLED, TAG, "onReceive: Bluetooth pairing requested.");
			}
		}
		
	};

	
	/**
	 * getService stores the caller's handler on the service, replacing any earlier one, so the
	 * latest caller receives all messages.
	 */
	public class LocalBinder extends Binder {
		public BtSppRemoteService getService(Handler handler) {
			BtSppRemoteService.this.handler = handler;
			return BtSppRemoteService.this;
		}
	}


	/**
	 * Afterwards writePacket fails for every address until devices are found again; client threads
	 * and their pipes remain.
	 */
	public void clearFilterList() {
		filterList.clear();
	}

	/**
	 * Stops any scan first, then unregisters the receiver only when an adapter exists, which is
	 * exactly when initialize reached registerReceiver. Client threads are not stopped here.
	 */
	public void destroy() {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "destroy()");

		stopRemoteDeviceScan();
		if (bluetoothAdapter != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Asks the default adapter to turn on if it is off, without waiting for that, then takes the
	 * adapter from BluetoothManager. Returns false, leaving the receiver unregistered, when no
	 * adapter is available.
	 */
	public boolean initialize() {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "initialize()");

		BluetoothAdapter bluetoothAdapter2 = BluetoothAdapter.getDefaultAdapter();
		if ((bluetoothAdapter2 != null) && !bluetoothAdapter2.isEnabled()) {
			bluetoothAdapter2.enable();
		}

		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			this.bluetoothAdapter = bluetoothManager.getAdapter();
		}

		if (this.bluetoothAdapter == null) {
			LogUtil.log(0, LOGGING_ENABLED, TAG, "start(): failed to get Bluetooth Adapter!");
			return false;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		filter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_UUID);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		registerReceiver(receiver, filter);

		return true;
	}

	/**
	 * Follows address to filterList device, then to client thread, then to pipe write end. Returns
	 * false for a null packet, an unknown address, a device with no client thread, or a failed
	 * write.
	 */
	public boolean writePacket(String address, byte[] packet) {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "writePacket() address=" + address + ", packet=" + ByteUtil.toHexString(packet));
		
		if (packet == null) {
			LogUtil.log(1, LOGGING_ENABLED, TAG, "Null packet!");
			return false;
		}
		
		BluetoothDevice device = findDeviceByAddress(address);
		if (device == null) {
			LogUtil.log(1, LOGGING_ENABLED, TAG, "Device not found!");
			return false;
		}
		
		Thread t = deviceThreads.get(device);
		// When the device has no thread, get(null) also returns null, so the one null check covers
		// a missing thread and a missing stream.
		PipedOutputStream output = threadStreams.get(t);
		
		if (output == null) {
			LogUtil.log(1, LOGGING_ENABLED, TAG, "No stream pipe for device[" + address + "]");
			return false;
		}
		
		try {
			// A piped write can block while the pipe buffer is full and can fail with IOException
			// once the reading thread has ended.
			output.write(packet);
		} catch (IOException e) {
			LogUtil.log(1, LOGGING_ENABLED, TAG, "Failed to write packet to remote controller!");
			e.printStackTrace();
			
			return false;
		}
		
		return true;
	}

	/**
	 * Serializes with Packet.toBytes and delegates to the byte-array overload, which repeats the
	 * address checks.
	 */
	public boolean writePacket(String address, Packet packet) {
		if (packet == null) {
			LogUtil.log(3, LOGGING_ENABLED, TAG, "Null packet!");
			return false;
		}
		
		LogUtil.log(3, LOGGING_ENABLED, TAG, "writePacket() address=" + address + ", packet=" + packet.toString());
		
		return writePacket(address, packet.toBytes());
	}
	
	public boolean isScanning() {
		return scanning;
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "onBind() intent=" + intent);

		return binder;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "onConfigurationChanged() newConfig=" + newConfig.toString());

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "onCreate()");
		super.onCreate();

		// Stops the service right away when no adapter is found, so no receiver is left
		// registered.
		if (!initialize()) {
			LogUtil.log(0, LOGGING_ENABLED, TAG, "Failed to intialize a service!");
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "onDestroy()");

		// Runs before super.onDestroy so the scan is stopped and the receiver unregistered while
		// the service is still alive.
		destroy();

		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "onLowMemory()");

		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "onRebind() intent=" + intent);

		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.log(3, LOGGING_ENABLED,
				TAG,
				"onStartCommand() intent=" + intent + ", flags=" + String.format(Locale.US, "0x%08x", flags) + ", startId=" + startId);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "onTaskRemoved() rootIntent=" + rootIntent);
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onTrimMemory(int level) {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "onTrimMemory() level=" + level);

		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "onUnbind() intent=" + intent);

		return super.onUnbind(intent);
	}

	/**
	 * timeout is in milliseconds, because it goes to Handler.postDelayed;
	 * startRemoteDeviceScan(10000) stops the scan 10 s later. Zero or negative values are ignored,
	 * and a call during a running scan does not extend it. Without a handler no stop task is
	 * posted, so the scan lasts until stopRemoteDeviceScan.
	 */
	public void startRemoteDeviceScan(int timeout) {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "startRemoteDeviceScan()");

		if (timeout <= 0) {
			return;
		}

		if (!scanning) {
			scanStopTask = new Runnable() {

				@Override
				public void run() {
				    // Clearing the flag before cancelDiscovery keeps the resulting
				    // DISCOVERY_FINISHED broadcast from restarting discovery.
				    scanning = false;
					bluetoothAdapter.cancelDiscovery();

					stopRemoteDeviceResolvers();
					if (handler != null) {
					    handler.sendEmptyMessage(Msg.BT_SPP_SCAN_STOPPED);
					}

					// Null marks that no timeout is pending.
					scanStopTask = null;
				}
			};

			if (handler != null) {
				handler.postDelayed(scanStopTask, timeout);
			}

			// Set before startDiscovery so finished or found broadcasts of this discovery already
			// see the scan as active.
			scanning = true;

			bluetoothAdapter.startDiscovery();
			if (handler != null) {
				handler.sendEmptyMessage(Msg.BT_SPP_SCAN_STARTED);
			}
		}
	}
	
	/**
	 * Does nothing when no scan is running. Besides repeating the timeout task's steps, it removes
	 * the pending task so the task cannot fire later and send a second scan-stopped message.
	 */
	public void stopRemoteDeviceScan() {
		LogUtil.log(3, LOGGING_ENABLED, TAG, "stopRemoteDeviceScan()");
		
		if (scanning) {
		    // Cleared first for the same reason as in the timeout task: cancelling discovery must
		    // not trigger a restart in the receiver.
		    scanning = false;
			if (handler != null) {
				handler.removeCallbacks(scanStopTask);
			}
			
			bluetoothAdapter.cancelDiscovery();
			
			stopRemoteDeviceResolvers();
			if (handler != null) {
				handler.sendEmptyMessage(Msg.BT_SPP_SCAN_STOPPED);
			}
		}
	}
}
