/*
 * Discovers devices on the local network that advertise a DNS-SD service through NsdManager,
 * resolves them, and keeps one client thread per connected host that is fed by a piped stream.
 * Discovery callbacks resolve each found service of the matching type. A resolved service must
 * pass a name check and a per-host filter before it is reported to the bound Handler and given a
 * resolver thread. That Handler arrives through LocalBinder.getService and carries every result
 * and scan message. Writes follow host address to thread to output stream, and teardown stops
 * discovery and resolvers before joining each client.
 */
package com.jaldetor.lib.remote.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.jaldetor.lib.remote.thread.WifiRemoteClientThread;
import com.jaldetor.lib.remote.thread.WifiRemoteDeviceResolver;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.util.DeviceUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.bytes.ByteUtil;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WifiRemoteService extends Service {
    private final static String TAG = "WifiRemoteService";
    private final static boolean LOG_ENABLED = true;
    /**
     * Passed to discoverServices and compared with equals against each found service's type, so
     * the trailing dot is part of the match.
     */
    private final String serviceType = "_wifiserial._tcp.";

    //******************************************************************************
    // LocalBinder
    //******************************************************************************
    public class LocalBinder extends Binder {
        /**
         * Replaces any earlier Handler with the caller's. Until this is called mHandler stays
         * null, so no device or scan messages are sent and no scan timeout is posted.
         */
        public WifiRemoteService getService(Handler handler) {
            mHandler = handler;
            return WifiRemoteService.this;
        }
    }

    //******************************************************************************
    // Variables
    //******************************************************************************
    private final IBinder mBinder = new LocalBinder();

    /**
     * clientThreads maps host to client thread and pipes maps that thread to its write end.
     * writePacket needs both lookups, so entries are added and removed together.
     */
    private final HashMap<InetAddress, Thread> clientThreads = new HashMap<>();
    private final HashMap<Thread, PipedOutputStream> pipes = new HashMap<>();
    private final List<Thread> resolverThreads = new ArrayList<>();
    /**
     * Hosts already reported in this binding. The list is synchronized because resolve callbacks
     * add to it while public methods clear it.
     */
    private final List<InetAddress> filteredHosts = Collections.synchronizedList(new ArrayList<>());

    private NsdManager nsdManager;
    private Handler mHandler;
    private Runnable stopRunnable = null;
    /**
     * True from startRemoteDeviceScan until the timeout runnable or stopRemoteDeviceScan runs.
     * handleResolvedService drops results while it is false.
     */
    private boolean scanning = false;

    private final NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {

        @Override
        public void onDiscoveryStarted(String serviceType) {
            LogUtil.log(3, LOG_ENABLED, TAG, "Discovery started.");
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            LogUtil.log(3, LOG_ENABLED, TAG, "Device(service) found.(" + serviceInfo + ")");
            // Only services of exactly serviceType are resolved; any other type is logged and
            // ignored.
            if (serviceInfo.getServiceType().equals(serviceType)) {
                resolveService(serviceInfo);
            } else {
                LogUtil.log(3, LOG_ENABLED, TAG, "Unsupported Device(service).(" + serviceInfo.getServiceType() + ")");
            }
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            LogUtil.log(3, LOG_ENABLED, TAG, "Device(service) lost.(" + serviceInfo + ")");
            // A lost service is reported only if its name passes the same check used before
            // adding, so removals match devices that could have been added.
            if (DeviceUtil.remoteSupported(serviceInfo.getServiceName())) {
                if (mHandler != null) {
                    mHandler.obtainMessage(Msg.WIFI_DELETE_DEVICE, serviceInfo.getHost()).sendToTarget();
                }
            }
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            LogUtil.log(3, LOG_ENABLED, TAG, "Discovery stopped." + "(" + serviceType + ")");
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            LogUtil.log(0, LOG_ENABLED, TAG, "Failed to start discovery!" + "(" + errorCode + ")");
            nsdManager.stopServiceDiscovery(this);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            LogUtil.log(0, LOG_ENABLED, TAG, "Failed to stop discovery!" + "(" + errorCode + ")");
            nsdManager.stopServiceDiscovery(this);
        }

    };

    //******************************************************************************
    // Private (Methods)
    //******************************************************************************
    private void destroy2() {
        LogUtil.log(3, LOG_ENABLED, TAG, "destroy()");

        // Discovery and resolvers are stopped before clients are joined, so no new device message
        // is produced during teardown.
        stopRemoteDeviceScan();
        disconnectAllDevices();
    }

    private boolean filterHost(NsdServiceInfo info) {
        if (info == null) {
            return false;
        }

        // Returns true only the first time a host is seen and records it; null info or a repeated
        // host gives false. For example, host A resolved twice: the first call adds A and returns
        // true, and the second finds A and returns false, so WIFI_ADD_DEVICE goes out once.
        if (filteredHosts.size() > 0) {
            InetAddress host = info.getHost();
            if (filteredHosts.contains(host)) {
                return false;
            }
        }
        filteredHosts.add(info.getHost());

        return true;
    }

    private boolean writePacket(String deviceAddress, Packet packet) {
        if (packet == null) {
            LogUtil.log(1, LOG_ENABLED, TAG, "Null packet!");
            return false;
        }

        LogUtil.log(3, LOG_ENABLED, TAG, "writePacket() address=" + deviceAddress + ", packet=" + packet.toString());
        return writePacket(deviceAddress, packet.toBytes());
    }

    private boolean writePacket(String deviceAddress, byte[] packet) {
        if (packet == null) {
            LogUtil.log(1, LOG_ENABLED, TAG, "Null packet!");
            return false;
        }

        LogUtil.log(3, LOG_ENABLED, TAG, "writePacket() address=" + deviceAddress + ", packet=" + ByteUtil.toHexString(packet));
        PipedOutputStream pipe;
        try {
            // The string is turned into an InetAddress and then both maps are looked up. An
            // unknown host yields a null thread and then a null pipe, while an exception from the
            // name lookup returns false at once.
            pipe = pipes.get(clientThreads.get(InetAddress.getByName(deviceAddress)));
        } catch (Exception e) {
            return false;
        }

        if (pipe == null) {
            LogUtil.log(1, LOG_ENABLED, TAG, "No stream pipe for device[" + deviceAddress + "]");
            return false;
        }

        try {
            // The bytes go to the pipe whose read end the client thread was given.
            // PipedOutputStream.write can block while the pipe buffer is full until that thread
            // reads.
            pipe.write(packet);
        } catch (IOException e) {
            LogUtil.log(1, LOG_ENABLED, TAG, "Failed to write packet to remote controller!");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean disconnectDevice(InetAddress inetAddress) {
        LogUtil.log(3, LOG_ENABLED, TAG, "disconnectDevice() address=" + inetAddress);

        if (inetAddress == null) {
            LogUtil.log(0, LOG_ENABLED, TAG, "Null address!");
            return false;
        }

        Thread thread = clientThreads.get(inetAddress);
        if (thread == null) {
            LogUtil.log(1, LOG_ENABLED, TAG, "No matched client found!");
            return false;
        }

        if (thread.isAlive()) {
            if (!thread.isInterrupted()) {
                thread.interrupt();
                ((WifiRemoteClientThread)thread).requestStop();
            }

            try {
                // Joins with no timeout, so the caller blocks until the client thread ends. The
                // map entries are removed only afterward.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        pipes.remove(thread);
        clientThreads.remove(inetAddress);

        return true;
    }

    private boolean connectDevice(InetAddress inetAddress, int port, int timeout) {
        LogUtil.log(3, LOG_ENABLED, TAG, "connectDevice() address=" + inetAddress + ", port=" + port);

        if (inetAddress == null) {
            LogUtil.log(0, LOG_ENABLED, TAG, "Null address!");
            return false;
        }

        // The write end is connected to its read end before the thread starts, so the client has a
        // working source from its first read.
        PipedOutputStream pipe = new PipedOutputStream();
        try {
            PipedInputStream source = new PipedInputStream(pipe);
            Thread thread = new Thread(new WifiRemoteClientThread(inetAddress, port, source, mHandler, timeout));
            thread.start();

            // The thread is registered only after it has started. writePacket cannot reach it
            // until both puts are done.
            clientThreads.put(inetAddress, thread);
            pipes.put(thread, pipe);
        } catch (IOException e) {
            LogUtil.log(0, LOG_ENABLED, TAG, "Failed to create writer stream to client!");
            e.printStackTrace();
        }

        return true;
    }

    private void disconnectAllDevices() {
        LogUtil.log(3, LOG_ENABLED, TAG, "disconnectAllDevices()");

        int count = clientThreads.size();
        if (count > 0) {
            LogUtil.log(3, LOG_ENABLED, TAG, "Closing " + count + " clients.");

        }

        // Runs the same stop sequence as disconnectDevice for each client in turn, with untimed
        // joins. The total wait is therefore the sum of every client's shutdown time.
        for (Thread thread : clientThreads.values()) {
            if (thread.isAlive()) {
                if (!thread.isInterrupted()) {
                    thread.interrupt();
                    ((WifiRemoteClientThread) thread).requestStop();
                }

                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        pipes.clear();
        clientThreads.clear();
    }

    /**
     * Synchronized with stopRemoteDeviceResolvers so resolverThreads is not added to while it is
     * being stopped and cleared. filterHost runs before the scanning check, so a host resolved
     * after a stop is still recorded and is not reported again until the filter is cleared.
     */
    private synchronized void handleResolvedService(NsdServiceInfo info) {
        if (DeviceUtil.remoteSupported(info.getServiceName())) {
            if (filterHost(info)) {
                if (mHandler != null && scanning) {
                    mHandler.obtainMessage(Msg.WIFI_ADD_DEVICE, info).sendToTarget();

                    // The resolver is started only after WIFI_ADD_DEVICE is queued, and it is
                    // tracked so that a scan stop can end it.
                    Thread thread = new WifiRemoteDeviceResolver(info.getHost(), info.getPort(), mHandler);
                    resolverThreads.add(thread);
                    thread.start();
                }
            }
        }
    }

    private void resolveService(NsdServiceInfo serviceInfo) {
        nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo failedServiceInfo, int errorCode) {
                LogUtil.log(0, LOG_ENABLED, TAG, "Resolve failed!(" + errorCode + ")");
                // On FAILURE_ALREADY_ACTIVE the original service info is resolved again right
                // away. Every other error code is only logged.
                switch (errorCode) {
                    case NsdManager.FAILURE_ALREADY_ACTIVE:
                        resolveService(serviceInfo);
                        break;
                }
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                LogUtil.log(3, LOG_ENABLED, TAG, "Resolve Succeeded.(" + serviceInfo + ")");
                handleResolvedService(serviceInfo);
            }
        });
    }

    private boolean initialize() {
        LogUtil.log(3, LOG_ENABLED, TAG, "initialize()");

        // Fetched once here and used by every discovery and resolve call, so scans rely on
        // onCreate having run.
        nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);

        return true;
    }

    private synchronized void stopRemoteDeviceResolvers() {
        LogUtil.log(3, LOG_ENABLED, TAG, "stopRemoteDeviceResolvers()");

        int size = resolverThreads.size();
        if (size == 0) {
            return;
        }

        LogUtil.log(3, LOG_ENABLED, TAG, "Stop " + size + "resolvers.");
        for (Thread thread : resolverThreads) {
            if (thread.isAlive()) {
                if (!thread.isInterrupted()) {
                    thread.interrupt();
                    ((WifiRemoteDeviceResolver) thread).requestStop();
                }

                try {
                    // Each live resolver is waited on for at most 100 ms. For example, three slow
                    // resolvers delay the stop by about 300 ms, and the list is cleared whether or
                    // not they finished.
                    thread.join(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        resolverThreads.clear();
    }

    //******************************************************************************
    // Public (Methods)
    //******************************************************************************
    public void clearFilterList() {
        // Lets the caller have hosts that were already reported reported again in the next scan.
        filteredHosts.clear();
    }

    public boolean isScanning() {
        return scanning;
    }

    //******************************************************************************
    // Overrides (Service)
    //******************************************************************************
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.log(3, LOG_ENABLED, TAG, "onBind() intent=" + intent);
        return mBinder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.log(3, LOG_ENABLED, TAG, "onConfigurationChanged() newConfig=" + newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        LogUtil.log(3, LOG_ENABLED, TAG, "onCreate()");
        super.onCreate();

        // initialize returns true in every path shown, so stopSelf is not reached here.
        if (!initialize()) {
            LogUtil.log(0, LOG_ENABLED, TAG, "Failed to intialize a service!");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.log(3, LOG_ENABLED, TAG, "onDestroy()");
        destroy2();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        LogUtil.log(3, LOG_ENABLED, TAG, "onLowMemory()");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.log(3, LOG_ENABLED, TAG, "onRebind() intent=" + intent);
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log(3, LOG_ENABLED, TAG, "onStartCommand() intent=" + intent + ", flags=" + String.format(Locale.US, "0x%08x", flags) + ", startId=" + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtil.log(3, LOG_ENABLED, TAG, "onTaskRemoved() rootIntent=" + rootIntent);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtil.log(3, LOG_ENABLED, TAG, "onTrimMemory() level=" + level);
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.log(3, LOG_ENABLED, TAG, "onUnbind() intent=" + intent);
        // Unbinding forgets reported hosts, so the next binding reports every host again.
        filteredHosts.clear();
        return super.onUnbind(intent);
    }

    //******************************************************************************
    // Public (Methods)
    //******************************************************************************
    public void startRemoteDeviceScan(int timeout/* ms */) {
        LogUtil.log(3, LOG_ENABLED, TAG, "startRemoteDeviceScan()");

        // A timeout of zero or below starts no scan and sends no message.
        if (timeout <= 0) {
            return;
        }

        // A start call made while already scanning is ignored, and the first timeout stays in
        // force.
        if (!scanning) {
            // Runs on the Handler's thread when the timeout expires. It does what
            // stopRemoteDeviceScan does, except that it clears its own reference instead of
            // removing a callback.
            stopRunnable =new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    nsdManager.stopServiceDiscovery(discoveryListener);
                    stopRemoteDeviceResolvers();
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(Msg.WIFI_SCAN_STOPPED);
                    }
                    stopRunnable = null;
                }
            };

            // Without a Handler no timeout is posted, and the scan runs until stopRemoteDeviceScan
            // is called.
            if (mHandler != null) {
                mHandler.postDelayed(stopRunnable, timeout);
            }

            // Set before discovery starts so that results arriving right away are not dropped by
            // handleResolvedService.
            scanning = true;
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
            if (mHandler != null) {
                mHandler.sendEmptyMessage(Msg.WIFI_SCAN_STARTED);
            }
        }
    }

    public void stopRemoteDeviceScan() {
        LogUtil.log(3, LOG_ENABLED, TAG, "stopRemoteDeviceScan()");

        if (scanning) {
            scanning = false;
            if (mHandler != null) {
                // Cancels the pending timeout so only one WIFI_SCAN_STOPPED is sent. For example,
                // if a scan started with 5000 ms is stopped at 2000 ms, the runnable is removed
                // and never fires.
                mHandler.removeCallbacks(stopRunnable);
            }

            nsdManager.stopServiceDiscovery(discoveryListener);

            // Resolvers are stopped after discovery so that no new resolves feed resolverThreads
            // while it is being cleared.
            stopRemoteDeviceResolvers();

            if (mHandler != null) {
                mHandler.sendEmptyMessage(Msg.WIFI_SCAN_STOPPED);
            }
        }
    }
}
