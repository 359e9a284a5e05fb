/*
 * Scans the USB bus for two kinds of remote device and reports them through a client's Handler:
 * serial adapters found by UsbSerialProber, and devices matched against two vendor/product ID
 * tables. A scan starts background AsyncTask probes and posts a timeout. Each probe's
 * onPostExecute passes its list to a callback that picks the first match and, once UsbManager
 * permission is held, either starts a resolver thread or switches the device with setupAccessory
 * and lists the bus again. usbReceiver completes permission requests, restarts probes on attach
 * and stops resolvers on detach. Every status goes out as a Msg code to the Handler that
 * LocalBinder.getService stores, so a client should call it before scanning.
 */
package com.jaldetor.lib.remote.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.jaldetor.lib.comm.usbserial.driver.UsbSerialDriver;
import com.jaldetor.lib.comm.usbserial.driver.UsbSerialProber;
import com.jaldetor.lib.remote.thread.SerialDeviceResolver;
import com.jaldetor.lib.remote.thread.UsbRemoteDeviceResolver;
import com.jaldetor.lib.remote.type.AccessorySetup;
import com.jaldetor.lib.remote.type.IntPair;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.remote.type.Setting;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UsbSerialRemoteService extends Service {
	private static final boolean LOG_ENABLED = true;
	private static final String TAG = "UsbSerialRemoteService";

	/**
	 * Action of the PendingIntent given to requestPermission; initialize registers the same
	 * string, so the answer comes back to usbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.jaldetor.USB_PERMISSION";
	/**
	 * Values stored in pendingPermissions to record which probe asked for a device's permission.
	 */
	private final static int TYPE_SERIAL = 0;
	private final static int TYPE_USB_DEVICE = 1;

	/**
	 * Vendor/product pairs (first = vendor ID, second = product ID) that usbProbeCallback treats
	 * as devices to switch with setupAccessory; filled once by initialize.
	 */
	private final List<IntPair> serialDeviceIds = new ArrayList<>();
	/**
	 * Pairs for devices already switched, matched by both usbProbeCallback and aoaProbeCallback to
	 * choose a device for UsbRemoteDeviceResolver.
	 */
	private final List<IntPair> aoaDeviceIds = new ArrayList<>();

	private final IBinder binder = new LocalBinder();
	/**
	 * Set only by LocalBinder.getService; while it is null, startRemoteDeviceScan posts no timeout
	 * and sends no start messages.
	 */
	private Handler handler;

	private Setting setting;

	/**
	 * Drivers from the latest serial probe, replaced as a whole by serialProbeCallback and
	 * searched on detach.
	 */
	private final List<UsbSerialDriver> serialDevices = new ArrayList<>();
	/**
	 * Devices matching serialDeviceIds from the latest general probe; usbReceiver uses membership
	 * here to decide that a granted device must first be switched with setupAccessory.
	 */
	private final List<UsbDevice> usbDevices = new ArrayList<>();
	/**
	 * Devices matching aoaDeviceIds; rewritten by both usbProbeCallback and aoaProbeCallback,
	 * whichever ran last.
	 */
	private final List<UsbDevice> aoaDevices = new ArrayList<>();

	private UsbManager usbManager;

	/**
	 * Device awaiting a permission answer mapped to TYPE_SERIAL or TYPE_USB_DEVICE; an entry is
	 * added just before requestPermission and removed only on denial.
	 */
	private final HashMap<UsbDevice, Integer> pendingPermissions = new HashMap<>();

	/**
	 * Kept so the stop methods can interrupt and join them; set to null after a stop.
	 */
	private Thread serialResolverThread, usbResolverThread;
	private UsbSerialProbeTask serialProbeTask;
	private UsbDeviceProbeTask usbProbeTask;
	private AoaProbeTask aoaProbeTask;

	/**
	 * Timeout posted by startRemoteDeviceScan, kept so stopRemoteDeviceScan can remove it before
	 * it runs.
	 */
	private Runnable scanTimeoutTask = null;

	/**
	 * True from a scan start until either stop path; blocks a second start and gates the probe
	 * restarts on attach.
	 */
	private boolean scanning = false;

	/**
	 * Fills both ID tables, fetches UsbManager, registers usbReceiver and creates Setting; the
	 * shown body returns true on every path.
	 */
	private boolean initialize() {
		LogUtil.log(3, LOG_ENABLED, TAG, "initialize()");

		serialDeviceIds.add(new IntPair(0x1f3a, 0x1000));
		serialDeviceIds.add(new IntPair(0x1f3a, 0x1001));
		serialDeviceIds.add(new IntPair(0x1f3a, 0x1002));
		serialDeviceIds.add(new IntPair(0x1f3a, 0x1006));
		serialDeviceIds.add(new IntPair(0x1f3a, 0x1007));
		serialDeviceIds.add(new IntPair(0x1f3a, 0x1008));
		serialDeviceIds.add(new IntPair(0x1f3a, 0x1009));
		serialDeviceIds.add(new IntPair(0x1f3a, 0x100a));
		serialDeviceIds.add(new IntPair(0x1f3a, 0x100b));
		serialDeviceIds.add(new IntPair(0x1f3a, 0x100c));
		serialDeviceIds.add(new IntPair(0x1f3a, 0x100d));
		serialDeviceIds.add(new IntPair(0x1f3a, 0x100e));
		serialDeviceIds.add(new IntPair(0x1f3a, 0x100f));

		aoaDeviceIds.add(new IntPair(0x18d1, 0x2d00));
		aoaDeviceIds.add(new IntPair(0x18d1, 0x2d01));
		aoaDeviceIds.add(new IntPair(0x18d1, 0x2d02));
		aoaDeviceIds.add(new IntPair(0x18d1, 0x2d03));
		aoaDeviceIds.add(new IntPair(0x18d1, 0x2d04));
		aoaDeviceIds.add(new IntPair(0x18d1, 0x2d05));

		usbManager = (UsbManager) getSystemService(USB_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// Paired with the unregister in release, so the receiver lives exactly from onCreate to
		// onDestroy.
		registerReceiver(usbReceiver, filter);

		setting = new Setting(this);

		return true;
	}

	private void release() {
		LogUtil.log(3, LOG_ENABLED, TAG, "destroy()");

		// Stops the scan first so probes and resolvers end before the receiver that drives them is
		// unregistered.
		stopRemoteDeviceScan();

		unregisterReceiver(usbReceiver);
	}

	/**
	 * Runs on the main thread, as do the AsyncTask onPostExecute callbacks, so these two never
	 * touch the device lists or task fields at the same time.
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (ACTION_USB_PERMISSION.equals(action)) {
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (usbDevice == null) {
					LogUtil.log(1, LOG_ENABLED, TAG, "device is null!");
					return;
				}

				// A grant repeats what a probe callback does when permission is already held:
				// announce the device, then start a resolver or switch the device.
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					LogUtil.log(3, LOG_ENABLED, TAG, "permission granted.");

					// The entry tells which probe asked. Probes check the permission itself, so an
					// entry alone never starts a resolver. A denial removes it.
					if (pendingPermissions.containsKey(usbDevice)) {
						Integer deviceType = pendingPermissions.get(usbDevice);
						if (deviceType != null) {
							// Serial path: SERIAL_ADD_DEVICE first, then a SerialDeviceResolver
							// using the baud rate from Setting.
							if (deviceType == TYPE_SERIAL) {
								RemoteDevice.UsbDevice device = new RemoteDevice.UsbDevice(usbDevice.getDeviceName(),
										usbDevice.getVendorId(), usbDevice.getProductId());
								handler.obtainMessage(Msg.SERIAL_ADD_DEVICE, device).sendToTarget();

								serialResolverThread = new SerialDeviceResolver(context, handler,
										setting.getSerialBaudrate());
								serialResolverThread.start();
							} else if (deviceType == TYPE_USB_DEVICE) {
								RemoteDevice.UsbDevice device = new RemoteDevice.UsbDevice(usbDevice.getDeviceName(),
										usbDevice.getVendorId(), usbDevice.getProductId());
								handler.obtainMessage(Msg.USB_ADD_DEVICE, device).sendToTarget();

								// A device matched by serial ID is first switched over with
								// setupAccessory, then the bus is listed again by AoaProbeTask;
								// only a device matching aoaDeviceIds goes straight to the
								// resolver.
								if (usbDevices.contains(usbDevice)) {
									AccessorySetup.setupAccessory(usbManager, usbDevice);
									aoaProbeTask = new AoaProbeTask(aoaProbeCallback);
									aoaProbeTask.execute(usbManager);
								} else if (aoaDevices.contains(usbDevice)) {
									usbResolverThread = new UsbRemoteDeviceResolver(context, handler);
									usbResolverThread.start();
								}
							} else {
								LogUtil.log(1, LOG_ENABLED, TAG, "Unsupported device type!");
							}
						} else {
							LogUtil.log(1, LOG_ENABLED, TAG, "Null device type!");
						}
					} else {
						LogUtil.log(1, LOG_ENABLED, TAG, "Not requested device!");
					}
				} else {
					// After a denial the device is asked for again only when a later probe finds
					// it and calls requestPermission afresh.
					LogUtil.log(1, LOG_ENABLED, TAG, "permission denied.");
					pendingPermissions.remove(usbDevice);
				}
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				// During a scan a new device restarts each probe that has a task set, so the next
				// listing, taken after the task's 3000 ms sleep, includes it.
				if (serialProbeTask != null) {
					if (scanning) {
						stopUsbSerialProbe();
						startUsbSerialProbe();
					}
				}
				if (usbProbeTask != null) {
					if (scanning) {
						// Cancels only usbProbeTask, not through stopUsbProbe, so a running
						// aoaProbeTask is left to finish.
						usbProbeTask.cancel(true);
						usbProbeTask = null;
						startUsbProbe();
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				// Only serialDevices and aoaDevices are searched; a device listed only in
				// usbDevices sends no delete message. Each list drops at most one match.
				LogUtil.log(3, LOG_ENABLED, TAG, "device unplugged!");
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				for (UsbSerialDriver serialDevice : serialDevices) {
					if (serialDevice.getDevice().equals(usbDevice)) {
						serialDevices.remove(serialDevice);
						stopUsbSerialResolver();

						RemoteDevice.UsbDevice device = new RemoteDevice.UsbDevice(usbDevice.getDeviceName(),
								usbDevice.getVendorId(), usbDevice.getProductId());
						handler.obtainMessage(Msg.SERIAL_DELETE_DEVICE, device).sendToTarget();
						// The list was modified, so the iteration must end here
						break;
					}
				}
				for (UsbDevice device : aoaDevices) {
					if (device.equals(usbDevice)) {
						aoaDevices.remove(device);
						stopUsbDeviceResolver();

						RemoteDevice.UsbDevice usbDevice1 = new RemoteDevice.UsbDevice(usbDevice.getDeviceName(),
								usbDevice.getVendorId(), usbDevice.getProductId());
						handler.obtainMessage(Msg.USB_DELETE_DEVICE, usbDevice1).sendToTarget();
						// The list was modified, so the iteration must end here
						break;
					}
				}
			}
		}
	};

	/**
	 * usbProbeTask is not cleared when the task finishes, so after one probe completes a new start
	 * is refused until stopUsbProbe or the attach path clears the field.
	 */
	private void startUsbProbe() {
		LogUtil.log(3, LOG_ENABLED, TAG, "startUsbDeviceProbe()");

		if (usbProbeTask != null) {
			LogUtil.log(3, LOG_ENABLED, TAG, "USB device probe process is already start!");
			return;
		}

		usbProbeTask = new UsbDeviceProbeTask(usbProbeCallback);
		usbProbeTask.execute(usbManager);
	}

	/**
	 * Same rule as startUsbProbe: serialProbeTask stays set after completion until
	 * stopUsbSerialProbe clears it.
	 */
	private void startUsbSerialProbe() {
		LogUtil.log(3, LOG_ENABLED, TAG, "startUsbSerialDeviceProbe()");

		if (serialProbeTask != null) {
			LogUtil.log(3, LOG_ENABLED, TAG, "USB serial device probe process is already start!");
			return;
		}

		serialProbeTask = new UsbSerialProbeTask(serialProbeCallback);
		serialProbeTask.execute(usbManager);
	}

	/**
	 * Also cancels aoaProbeTask, but only when usbProbeTask is set. A task cancelled with
	 * cancel(true) does not get onPostExecute, so its callback never runs.
	 */
	private void stopUsbProbe() {
		LogUtil.log(3, LOG_ENABLED, TAG, "stopUsbDeviceProbe()");

		if (usbProbeTask == null) {
			LogUtil.log(3, LOG_ENABLED, TAG, "USB device probe process is not started!");
			return;
		}

		if (usbProbeTask != null) {
			usbProbeTask.cancel(true);
			usbProbeTask = null;
		}

		if (aoaProbeTask != null) {
			aoaProbeTask.cancel(true);
			aoaProbeTask = null;
		}
	}

	/**
	 * Cancelling means serialProbeCallback is not called for that task, so serialDevices keeps its
	 * previous contents.
	 */
	private void stopUsbSerialProbe() {
		LogUtil.log(3, LOG_ENABLED, TAG, "stopUsbSerialDeviceProbe()");

		if (serialProbeTask == null) {
			LogUtil.log(3, LOG_ENABLED, TAG, "USB serial device probe process is not started!");
			return;
		}

		serialProbeTask.cancel(true);
		serialProbeTask = null;
	}

	/**
	 * Interrupts the resolver and calls requestStop, then join blocks the calling thread until it
	 * ends. A thread already interrupted is only joined.
	 */
	private void stopUsbDeviceResolver() {
		LogUtil.log(3, LOG_ENABLED, TAG, "stopUsbRemoteDeviceResolver()");

		if (usbResolverThread == null || !usbResolverThread.isAlive()) {
			return;
		}

		if (!usbResolverThread.isInterrupted()) {
			usbResolverThread.interrupt();
			
			((UsbRemoteDeviceResolver) usbResolverThread).requestStop();
		}

		try {
			usbResolverThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		usbResolverThread = null;
	}

	private void stopUsbSerialResolver() {
		LogUtil.log(3, LOG_ENABLED, TAG, "stopUsbSerialRemoteDeviceResolver()");

		// Same order as stopUsbDeviceResolver: interrupt and requestStop, then join on the calling
		// thread.
		if (serialResolverThread == null || !serialResolverThread.isAlive()) {
			return;
		}

		if (!serialResolverThread.isInterrupted()) {
			serialResolverThread.interrupt();

			((SerialDeviceResolver) serialResolverThread).requestStop();
		}

		try {
			serialResolverThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		serialResolverThread = null;
	}

	public boolean isScanning() {
		return scanning;
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.log(3, LOG_ENABLED, TAG, String.format(Locale.US, "onBind() intent=%s", intent));
		return binder;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.log(3, LOG_ENABLED, TAG, String.format(Locale.US, "onConfigurationChanged() newConfig=%s",
				newConfig.toString()));
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		LogUtil.log(3, LOG_ENABLED, TAG, "onCreate()");
		super.onCreate();

		// initialize's result decides whether the service stops itself right after creation.
		if (!initialize()) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Failed to intialize a service!");
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.log(3, LOG_ENABLED, TAG, "onDestroy()");
		// release runs before super so the receiver is unregistered while the service is still
		// whole.
		release();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		LogUtil.log(3, LOG_ENABLED, TAG, "onLowMemory()");
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		LogUtil.log(3, LOG_ENABLED, TAG, String.format(Locale.US, "onRebind() intent=%s", intent));
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Flags are printed as eight hex digits, e.g. flags 1 logs "0x00000001".
		LogUtil.log(3, LOG_ENABLED, TAG, String.format(Locale.US, "onStartCommand() intent=%s, flags=%s, startId=%d",
				intent, String.format(Locale.US, "0x%08x", flags), startId));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		LogUtil.log(3, LOG_ENABLED, TAG, String.format(Locale.US, "onTaskRemoved() rootIntent=%s", rootIntent));
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onTrimMemory(int level) {
		LogUtil.log(3, LOG_ENABLED, TAG, String.format(Locale.US, "onTrimMemory() level=%d", level));
		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.log(3, LOG_ENABLED, TAG, String.format(Locale.US, "onUnbind() intent=%s", intent));
		return super.onUnbind(intent);
	}

	/**
	 * timeout is in milliseconds, as postDelayed takes them; zero or less does nothing, and a call
	 * while scanning is ignored. Example: timeout 10000 posts the runnable, starts both probes,
	 * and about 10 s later the runnable stops probes and resolvers and sends both SCAN_STOPPED
	 * messages.
	 */
	public void startRemoteDeviceScan(int timeout) {
		LogUtil.log(3, LOG_ENABLED, TAG, "startRemoteDeviceScan()");

		if (timeout <= 0) {
			return;
		}

		if (!scanning) {
			scanTimeoutTask = new Runnable() {
				@Override
				public void run() {
					// Same steps as stopRemoteDeviceScan except removing itself, since it is the
					// callback being run.
					stopUsbSerialProbe();
					stopUsbProbe();
					scanning = false;

					stopUsbSerialResolver();
					stopUsbDeviceResolver();

					if (handler != null) {
						handler.sendEmptyMessage(Msg.SERIAL_SCAN_STOPPED);
						handler.sendEmptyMessage(Msg.USB_SCAN_STOPPED);
					}

					scanTimeoutTask = null;
				}
			};
			// With no handler there is no timeout, so the scan lasts until stopRemoteDeviceScan.
			if (handler != null) {
				handler.postDelayed(scanTimeoutTask, timeout);
			}

			startUsbSerialProbe();
			startUsbProbe();
			scanning = true;

			if (handler != null) {
				handler.sendEmptyMessage(Msg.SERIAL_SCAN_STARTED);
				handler.sendEmptyMessage(Msg.USB_SCAN_STARTED);
			}
		}
	}

	/**
	 * The timeout is removed first so it cannot run a second stop. Probes are cancelled before
	 * resolvers are stopped, since a probe callback is what starts a resolver.
	 */
	public void stopRemoteDeviceScan() {
		LogUtil.log(3, LOG_ENABLED, TAG, "stopRemoteDeviceScan()");

		if (!scanning) {
			return;
		}

		if (handler != null) {
			handler.removeCallbacks(scanTimeoutTask);
		}

		stopUsbSerialProbe();
		stopUsbProbe();
		scanning = false;

		stopUsbSerialResolver();
		stopUsbDeviceResolver();

		if (handler != null) {
			handler.sendEmptyMessage(Msg.SERIAL_SCAN_STOPPED);
			handler.sendEmptyMessage(Msg.USB_SCAN_STOPPED);
		}
	}

	/**
	 * Replaces serialDevices with the driver list; a null result leaves it empty. Only the first
	 * driver's device gets permission or a resolver, but all stay listed so detach can find them.
	 */
	private final UsbSerialProbeCallback serialProbeCallback = new UsbSerialProbeCallback() {
		@Override
		public void onCompleteProbe(List<UsbSerialDriver> result) {
			LogUtil.log(3, LOG_ENABLED, TAG, String.format(Locale.US, "mUsbSerialDeviceProbeCallback.onCompleteProbe() result=%s", result));

			serialDevices.clear();

			if (result == null) {
				LogUtil.log(3, LOG_ENABLED, TAG, "No device found!");
				return;
			}

			serialDevices.addAll(result);

			// Request code 0 with the same action each time, so the permission answer carries only
			// the device to tell requests apart.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(UsbSerialRemoteService.this, 0, new Intent(
					ACTION_USB_PERMISSION), 0);

			if (serialDevices.size() == 0) {
				LogUtil.log(3, LOG_ENABLED, TAG, "No USB serial device found!");
			} else {
				// Select first one
				UsbDevice usbDevice = serialDevices.get(0).getDevice();
				if (!usbManager.hasPermission(usbDevice)) {
					LogUtil.log(3, LOG_ENABLED, TAG, "Permission not granted yet! Reqest a permission.");
					pendingPermissions.put(usbDevice, TYPE_SERIAL);
					usbManager.requestPermission(usbDevice, pendingIntent);
				} else {
					RemoteDevice.UsbDevice device = new RemoteDevice.UsbDevice(usbDevice.getDeviceName(),
							usbDevice.getVendorId(), usbDevice.getProductId());
					handler.obtainMessage(Msg.SERIAL_ADD_DEVICE, device).sendToTarget();

					serialResolverThread = new SerialDeviceResolver(UsbSerialRemoteService.this, handler,
							setting.getSerialBaudrate());
					serialResolverThread.start();
				}
			}
		}
	};

	/**
	 * Gets the listing taken after setupAccessory and filters it only by aoaDeviceIds. A
	 * permission request here uses TYPE_USB_DEVICE, and since the switched device is a new entry
	 * in aoaDevices, usbReceiver starts a resolver for it.
	 */
	private final UsbDeviceProbeCallback aoaProbeCallback = new UsbDeviceProbeCallback() {
		@Override
		public void onCompleteProbe(List<UsbDevice> result) {
			LogUtil.log(3, LOG_ENABLED, TAG, String.format(Locale.US, "AoADeviceProbeCallback.onCompleteProbe() result=%s", result));

			aoaDevices.clear();

			if (result == null) {
				LogUtil.log(3, LOG_ENABLED, TAG, "No device found!");
				return;
			}

			for (UsbDevice usbDevice : result) {
				for (IntPair ids : aoaDeviceIds) {
					if (ids.first == usbDevice.getVendorId() && ids.second == usbDevice.getProductId()) {
						aoaDevices.add(usbDevice);
						break;
					}
				}
			}

			PendingIntent pendingIntent = PendingIntent.getBroadcast(UsbSerialRemoteService.this, 0, new Intent(
					ACTION_USB_PERMISSION), 0);

			if (aoaDevices.size() == 0) {
				LogUtil.log(3, LOG_ENABLED, TAG, "No USB AoA device found!");
			} else {
				// Select first one
				UsbDevice usbDevice = aoaDevices.get(0);
				LogUtil.log(3, LOG_ENABLED, TAG, String.format(Locale.US,
						"Connected valid USB device: name=%s vid=%d pid=%d", usbDevice.getDeviceName(),
						usbDevice.getVendorId(), usbDevice.getProductId()));

				if (!usbManager.hasPermission(usbDevice)) {
					LogUtil.log(3, LOG_ENABLED, TAG, "Permission not granted yet! Reqest a permission.");
					pendingPermissions.put(usbDevice, TYPE_USB_DEVICE);
					usbManager.requestPermission(usbDevice, pendingIntent);
				} else {
					RemoteDevice.UsbDevice device = new RemoteDevice.UsbDevice(usbDevice.getDeviceName(),
							usbDevice.getVendorId(), usbDevice.getProductId());
					handler.obtainMessage(Msg.USB_ADD_DEVICE, device).sendToTarget();

					usbResolverThread = new UsbRemoteDeviceResolver(UsbSerialRemoteService.this, handler);
					usbResolverThread.start();
				}
			}
		}
	};

	/**
	 * Clears both lists and fills them from the same listing by the two ID tables. A switched
	 * device wins: with one match in each table the aoaDeviceIds match gets a resolver; with only
	 * a serialDeviceIds match the device is switched and AoaProbeTask lists the bus again.
	 */
	private final UsbDeviceProbeCallback usbProbeCallback = new UsbDeviceProbeCallback() {
		@Override
		public void onCompleteProbe(List<UsbDevice> result) {
			LogUtil.log(3, LOG_ENABLED, TAG, String.format(Locale.US, "UsbDeviceProbeCallback.onCompleteProbe() result=%s", result));

			usbDevices.clear();
			aoaDevices.clear();

			if (result == null) {
				LogUtil.log(3, LOG_ENABLED, TAG, "No device found!");
				return;
			}

			for (UsbDevice usbDevice : result) {
				for (IntPair ids : serialDeviceIds) {
					if (ids.first == usbDevice.getVendorId() && ids.second == usbDevice.getProductId()) {
						usbDevices.add(usbDevice);
						break;
					}
				}
			}

			for (UsbDevice usbDevice : result) {
				for (IntPair ids : aoaDeviceIds) {
					if (ids.first == usbDevice.getVendorId() && ids.second == usbDevice.getProductId()) {
						aoaDevices.add(usbDevice);
						break;
					}
				}
			}

			PendingIntent pendingIntent = PendingIntent.getBroadcast(UsbSerialRemoteService.this, 0, new Intent(
					ACTION_USB_PERMISSION), 0);

			boolean hasUsbDevice = !usbDevices.isEmpty();
			boolean hasAoaDevice = !aoaDevices.isEmpty();

			if (hasUsbDevice || hasAoaDevice) {
				// Select first one
				UsbDevice usbDevice = hasAoaDevice ? aoaDevices.get(0) : usbDevices.get(0);
				LogUtil.log(3, LOG_ENABLED, TAG, String.format(Locale.US,
						"Connected valid USB device: name=%s vid=%d pid=%d", usbDevice.getDeviceName(),
						usbDevice.getVendorId(), usbDevice.getProductId()));

				if (!usbManager.hasPermission(usbDevice)) {
					LogUtil.log(3, LOG_ENABLED, TAG, "Permission not granted yet! Reqest a permission.");
					// Both kinds use TYPE_USB_DEVICE; usbReceiver tells them apart by membership
					// in usbDevices or aoaDevices.
					pendingPermissions.put(usbDevice, TYPE_USB_DEVICE);
					usbManager.requestPermission(usbDevice, pendingIntent);
				} else {
					if (hasAoaDevice) {
						RemoteDevice.UsbDevice device = new RemoteDevice.UsbDevice(usbDevice.getDeviceName(),
								usbDevice.getVendorId(), usbDevice.getProductId());
						handler.obtainMessage(Msg.USB_ADD_DEVICE, device).sendToTarget();

						usbResolverThread = new UsbRemoteDeviceResolver(UsbSerialRemoteService.this, handler);
						usbResolverThread.start();
					} else { // hasUsbDevice
						// Switching needs permission, so it happens only in this branch or after a
						// grant in usbReceiver.
						AccessorySetup.setupAccessory(usbManager, usbDevice);
						aoaProbeTask = new AoaProbeTask(aoaProbeCallback);
						aoaProbeTask.execute(usbManager);
					}
				}
			} else {
				LogUtil.log(3, LOG_ENABLED, TAG, "No USB device found!");
			}
		}
	};

	/**
	 * getService stores the caller's handler, replacing any handler from an earlier client; all
	 * later messages go to the last one set.
	 */
	public class LocalBinder extends Binder {
		public UsbSerialRemoteService getService(Handler handler) {
			UsbSerialRemoteService.this.handler = handler;
			return UsbSerialRemoteService.this;
		}
	}

	private interface UsbSerialProbeCallback {
		void onCompleteProbe(List<UsbSerialDriver> result);
	}

	/**
	 * Calls SysUtil.sleep(3000) then findAllDrivers on a worker thread; params[0] must be the
	 * UsbManager. The result reaches the callback on the main thread through onPostExecute.
	 */
	private static class UsbSerialProbeTask extends AsyncTask<Object, Void, List<UsbSerialDriver>> {
		private final UsbSerialProbeCallback callback;

		UsbSerialProbeTask(UsbSerialProbeCallback callback) {
			this.callback = callback;
		}

		@Override
		protected List<UsbSerialDriver> doInBackground(Object... params) {
			SysUtil.sleep(3000);
			return UsbSerialProber.getDefaultProber().findAllDrivers((UsbManager) params[0]);
		}

		@Override
		protected void onPostExecute(List<UsbSerialDriver> result) {
			if (callback != null) {
				callback.onCompleteProbe(result);
			}
		}
	}

	private interface UsbDeviceProbeCallback {
		void onCompleteProbe(List<UsbDevice> result);
	}

	private static class UsbDeviceProbeTask extends AsyncTask<Object, Void, List<UsbDevice>> {
		private final UsbDeviceProbeCallback callback;

		UsbDeviceProbeTask(UsbDeviceProbeCallback callback) {
			this.callback = callback;
		}

		@Override
		protected List<UsbDevice> doInBackground(Object... params) {
			SysUtil.sleep(3000);

			// Copies the device map's values into a list for the callback; only the first device
			// is logged.
			List<UsbDevice> result = new ArrayList<>(((UsbManager) params[0]).getDeviceList().values());
			if (result.size() > 0) {
				LogUtil.log(3, LOG_ENABLED, TAG,
						String.format(Locale.US, "Connected USB device: name=%s vid=%d pid=%d", result.get(0)
								.getDeviceName(), result.get(0).getVendorId(), result.get(0).getProductId()));
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<UsbDevice> result) {
			if (callback != null) {
				callback.onCompleteProbe(result);
			}
		}
	}

	/**
	 * Lists the bus again after setupAccessory; its result goes only to aoaProbeCallback.
	 */
	private static class AoaProbeTask extends AsyncTask<Object, Void, List<UsbDevice>> {
		private final UsbDeviceProbeCallback callback;

		AoaProbeTask(UsbDeviceProbeCallback callback) {
			this.callback = callback;
		}

		@Override
		protected List<UsbDevice> doInBackground(Object... params) {
			// Same listing as UsbDeviceProbeTask; the two differ only in the callback each is
			// given.
			SysUtil.sleep(3000);

			List<UsbDevice> result = new ArrayList<>(((UsbManager) params[0]).getDeviceList().values());
			if (result.size() > 0) {
				LogUtil.log(3, LOG_ENABLED, TAG,
						String.format(Locale.US, "Connected USB device: name=%s vid=%d pid=%d", result.get(0)
								.getDeviceName(), result.get(0).getVendorId(), result.get(0).getProductId()));
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<UsbDevice> result) {
			if (callback != null) {
				callback.onCompleteProbe(result);
			}
		}
	}
}
