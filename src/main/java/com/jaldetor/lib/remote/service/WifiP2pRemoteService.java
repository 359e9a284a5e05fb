/*
 * Runs a timed Wi-Fi Direct peer scan as a bound service and reports matching devices to one
 * client Handler. A client binds, hands over its Handler through LocalBinder.getService(Handler)
 * and calls startRemoteDeviceScan, which arms a timeout on that Handler and starts discovery.
 * Peer-change broadcasts lead to requestPeers; each result replaces a shared peer snapshot, and
 * each newly seen supported device is posted to the client and queued as a resolver thread. A
 * separate observer thread starts queued resolvers one at a time. Ending the scan, whether
 * explicitly, by timeout or on a P2P state broadcast, interrupts the observer and resolvers and
 * empties the queue.
 */
package com.jaldetor.lib.remote.service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.core.app.ActivityCompat;

import com.jaldetor.lib.remote.thread.WifiP2pRemoteDeviceResolver;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.util.DeviceUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WifiP2pRemoteService extends Service {
    private static final String TAG = "WifiP2pRemoteService";
    private static final boolean DEBUG = true;

    /**
     * What-codes for messageHandler; the discovery callbacks re-post START and STOP 100 ms later
     * when the framework answers BUSY.
     */
    private static final int MSG_START_DISCOVERY = 0;
    private static final int MSG_STOP_DISCOVERY = 1;
    private static final int MSG_REQUEST_PEERS = 2;

    /**
     * Holds the service only weakly, so queued retry messages do not keep it reachable; a message
     * handled after the service is gone is dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<WifiP2pRemoteService> mService;

        MessageHandler(WifiP2pRemoteService service) {
            mService = new WeakReference<WifiP2pRemoteService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiP2pRemoteService service = mService.get();
            if (service == null) return;

            LogUtil.log(3, DEBUG, TAG, "handleMessage() msg=" + msg.what);
            switch (msg.what) {
                case MSG_START_DISCOVERY:
                    service.startPeerDiscovery();
                    break;

                case MSG_STOP_DISCOVERY:
                    service.stopPeerDiscovery();
                    break;

                case MSG_REQUEST_PEERS:
                    service.requestPeerList();
                    break;
            }
        }
    }

    /**
     * Created during field initialization with no Looper argument, so it uses the Looper of the
     * thread constructing the service, which for a service is the main thread.
     */
    private final MessageHandler messageHandler = new MessageHandler(this);

    private final IBinder binder = new LocalBinder();

    /**
     * Client Handler: it receives the Msg events, is given to each resolver, and hosts the scan
     * timeout. It stays null until a client calls getService(Handler), and while it is null no
     * device is reported and no resolver is queued.
     */
    private Handler handler;

    public Context getContext() {
        return this;
    }

    public WifiManager getWifiManger() {
        return mWifiManager;
    }

    public WifiP2pManager.Channel getWifiP2pChannel() {
        return mP2pChannel;
    }

    public WifiP2pManager getWifiP2pManager() {
        return mP2pManager;
    }

    /**
     * Binder for clients in the same process, which get the service object itself.
     */
    public class LocalBinder extends Binder {
        public WifiP2pRemoteService getService() {
            // Service 객체를 클라이언트에서 사용할 수 있도록 Return합니다.
            return WifiP2pRemoteService.this;
        }

        /**
         * Replaces any earlier client Handler, so from now on events go only to the most recent
         * caller.
         */
        public WifiP2pRemoteService getService(Handler handler) {
            WifiP2pRemoteService.this.handler = handler;
            return WifiP2pRemoteService.this;
        }
    }

    /**
     * peerLock guards peers and resolverLock guards resolvers, because the observer thread reads
     * both while peer callbacks and scan control run on the main thread.
     */
    private final Object peerLock = new Object();
    private final Object resolverLock = new Object();
    private final BroadcastReceiver receiver = new WifiP2pReceiver();

    private WifiManager mWifiManager;
    private WifiP2pManager mP2pManager;
    private WifiP2pManager.Channel mP2pChannel;
    /**
     * Latest snapshot from requestPeers; isPeerExists checks it so a queued resolver starts only
     * while its target is still listed.
     */
    private final List<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
    private final List<Thread> resolvers = new ArrayList<Thread>();
    /**
     * Devices already reported. Only clearFilterList empties it, so a device reported in one scan
     * is skipped in later scans until that method is called.
     */
    private final List<WifiP2pDevice> filteredDevices = new ArrayList<WifiP2pDevice>();

    private Runnable scanTimeoutTask = null;
    /**
     * Set only by the DISCOVERY_CHANGED broadcast; PEERS_CHANGED broadcasts are ignored unless it
     * is STARTED.
     */
    private int discoveryState = WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED;
    private boolean scanning = false;
    private Thread observerThread;

    /**
     * Polls the queue until it is empty or every entry has terminated. On each pass, if no
     * resolver is alive or connected, it starts the first unstarted one whose target is still a
     * peer. Example: A terminated, B new with its target present, C new: B starts; once B ends and
     * is not connected, C starts if its peer is listed.
     */
    private final Runnable resolverObserver = new Runnable() {
        @Override
        public void run() {
            LogUtil.log(1, DEBUG, TAG, "ResolverObserver() Start.");

            boolean completed;
            boolean running;
            int numResolvers;

            try {
                do {
                    synchronized (resolverLock) {
                        numResolvers = resolvers.size();

                        // Check there is a running or connected resolvers.
                        running = false;
                        for (Thread thread: resolvers) {
                            // A finished resolver that still reports connected counts as busy, so
                            // the next one waits until that connection is gone.
                            if (thread.isAlive() || ((WifiP2pRemoteDeviceResolver) thread).isConnected()) {
                                running = true;
                                break;
                            }
                        }

                        if (!running) {
                            LogUtil.log(3, DEBUG, TAG, "ResolverObserver() No running resolver.");

                            // Start the first pending resolver whose target peer is still present.
                            for (Thread thread: resolvers) {
                                LogUtil.log(3, DEBUG, TAG, "Resolver: state=" + thread.getState());
                                // Picks a thread that has not been started yet; calling start()
                                // twice on a Thread throws IllegalThreadStateException.
                                if ((thread.getState() == Thread.State.NEW || thread.getState() == Thread.State.RUNNABLE) && !thread.isAlive()) {
                                    if (isPeerExists(((WifiP2pRemoteDeviceResolver)thread).getTargetDevice())) {
                                        LogUtil.log(3, DEBUG, TAG, "ResolverObserver() Start next resolver.");
                                        SysUtil.sleep(100);
                                        thread.start();
                                    } else {
                                        // A resolver whose target left the snapshot is passed over
                                        // but stays queued, and it keeps the loop going.
                                        continue;
                                    }
                                    break;
                                }
                            }
                        }

                        // Completed only when every queued thread is TERMINATED. When
                        // stopResolvers clears the list, the size becomes zero and the loop ends
                        // on its next pass.
                        completed = true;
                        for (Thread thread: resolvers) {
                            if (thread.getState() != Thread.State.TERMINATED) {
                                completed = false;
                                break;
                            }
                        }
                    }
                } while ((numResolvers > 0) && !completed);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.log(3, DEBUG, TAG, "ResolverObserver() Stop. --> resovers#: " + resolvers.size());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.log(3, DEBUG, TAG, "onBind() intent=" + intent);
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.log(3, DEBUG, TAG, "onConfigurationChanged() newConfig=" + newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        LogUtil.log(3, DEBUG, TAG, "onCreate()");
        super.onCreate();

        // initialize fails only when no Wi-Fi P2P system service is available, and then the
        // service stops itself.
        if (!initialize())
        {
            LogUtil.log(0, DEBUG, TAG, "Failed to intialize a service!");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.log(3, DEBUG, TAG, "onDestroy()");
        release();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        LogUtil.log(3, DEBUG, TAG, "onLowMemory()");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.log(3, DEBUG, TAG, "onRebind() intent=" + intent);
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log(3, DEBUG, TAG, "onStartCommand() intent=" + intent
                + ", flags=0x" + String.format(Locale.US, "%08x", flags)
                + ", startId=" + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtil.log(3, DEBUG, TAG, "onTaskRemoved() rootIntent=" + rootIntent);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtil.log(3, DEBUG, TAG, "onTrimMemory() level=" + level);
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.log(3, DEBUG, TAG, "onUnbind() intent=" + intent);
        return super.onUnbind(intent);
    }

    /**
     * Ends a running scan first, so the timeout is cancelled and the client gets
     * WIFI_P2P_SCAN_STOPPED, then drops pending retries. The receiver is unregistered only when
     * mP2pManager is set, which is exactly when initialize registered it; unregistering a receiver
     * that is not registered throws IllegalArgumentException.
     */
    private void release()
    {
        LogUtil.log(3, DEBUG, TAG, "destroy()");

        stopRemoteDeviceScan();
        messageHandler.removeCallbacksAndMessages(null);

        if (mP2pManager != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Queues the resolver and makes sure one observer runs. A live observer picks up the new entry
     * on its next pass. A new thread is created only when there is none yet or the old one has
     * terminated, because a terminated Thread cannot be restarted.
     */
    private void startResolver(Thread resolver)
    {
        LogUtil.log(3, DEBUG, TAG, "invokeRemoteResolver()");

        synchronized (resolverLock) {
            resolvers.add(resolver);
        }

        Thread observer = observerThread;

        if (observer == null) {
            LogUtil.log(3, DEBUG, TAG, "invokeRemoteResolver() Start new observer!");
            observerThread = new Thread(resolverObserver);
        } else if (observer.isAlive()) {
            return;
        } else {
            if (observer.getState() == Thread.State.TERMINATED) {
                LogUtil.log(3, DEBUG, TAG, "invokeRemoteResolver() Restart observer!");
                observerThread = new Thread(resolverObserver);
            } else {
                return;
            }
        }

        observerThread.start();
    }

    /**
     * A peer matches only when both its name and its address are equal to the device's.
     */
    private boolean isPeerExists(WifiP2pDevice device) {
        if (device == null) return false;

        synchronized (peerLock) {
            for (WifiP2pDevice peer: peers) {
                if (peer.deviceName.equals(device.deviceName)
                        && peer.deviceAddress.equals(device.deviceAddress)) {
                    LogUtil.log(1, DEBUG, TAG, "IsPeerExists() Peer[" + peer.deviceName
                            + "(" + peer.deviceAddress + ")] exists.");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true only the first time a device is seen, matching by WifiP2pDevice.equals, and
     * records it in the same step.
     */
    private boolean filterDevice(WifiP2pDevice device) {
        if (device == null) return false;

        if ((filteredDevices.size() > 0) && filteredDevices.contains(device)) return false;

        filteredDevices.add(device);
        return true;
    }

    /**
     * Replaces the peer snapshot with the framework's list, then reports supported devices not yet
     * filtered. The callback runs on the channel's Looper, which is the main Looper.
     */
    private void requestPeerList() {
        LogUtil.log(3, DEBUG, TAG, "getPeerList()");

        if (mP2pManager == null) {
            LogUtil.log(1, DEBUG, TAG, "getPeerList: mP2pManager is null!");
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.log(0, DEBUG, TAG, "getPeerList: permission ACCESS_FINE_LOCATION is not granted yet!");
            return;
        }

        mP2pManager.requestPeers(mP2pChannel, new WifiP2pManager.PeerListListener() {
            @Override
            public void onPeersAvailable(WifiP2pDeviceList peers) {
                LogUtil.log(1, DEBUG, TAG, "peer list available![" + peers.getDeviceList().size() + "]");

                synchronized (peerLock) {
                    WifiP2pRemoteService.this.peers.clear();
                    WifiP2pRemoteService.this.peers.addAll(peers.getDeviceList());
                }

                List<WifiP2pDevice> checked = new ArrayList<WifiP2pDevice>(peers.getDeviceList());

                    for (WifiP2pDevice device : checked) {
                        LogUtil.log(3, DEBUG, TAG, "peer[" + device.deviceName
                                + ", " + device.deviceAddress + "]");

                        if (!DeviceUtil.remoteSupported(device.deviceName)) continue;
                        // filterDevice is called before the handler and scanning checks. A
                        // supported device seen while no scan runs or no client Handler is set is
                        // therefore marked, and it is not reported later until clearFilterList is
                        // called.
                        if (!filterDevice(device)) continue;

                        // Posts the device to the client, then queues a resolver for it. Both need
                        // a client Handler and a running scan.
                        if ((handler != null) && scanning) {
                            handler.obtainMessage(Msg.WIFI_P2P_ADD_DEVICE, device).sendToTarget();

                            WifiP2pRemoteDeviceResolver resolver =
                                    new WifiP2pRemoteDeviceResolver(
                                            WifiP2pRemoteService.this,
                                            device,
                                            handler,
                                            mP2pManager,
                                            mP2pChannel);
                            startResolver(resolver);
                        }
                    }
            }
        });
    }

    /**
     * Opens the P2P channel on the main Looper, so discovery and peer callbacks are delivered on
     * the main thread. The receiver is registered for the five P2P actions that WifiP2pReceiver
     * handles.
     */
    private boolean initialize() {
        LogUtil.log(3, DEBUG, TAG, "initialize()");

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        mP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        if (mP2pManager != null)
        {
            mP2pChannel = mP2pManager.initialize(this, getMainLooper(), new WifiP2pManager.ChannelListener() {
                @Override
                public void onChannelDisconnected() {
                    LogUtil.log(3, DEBUG, TAG, "P2P channel disconnected!");
                }
            });

            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            registerReceiver(receiver, filter);

            return true;
        }

        return false;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * The timeout is in milliseconds, because it is passed to postDelayed; a value of zero or less
     * is ignored. A call while a scan is running does nothing and does not extend the timeout.
     * Example: startRemoteDeviceScan(10000) stops discovery and resolvers and sends
     * WIFI_P2P_SCAN_STOPPED after 10 s, but only if a client Handler was set to post the task on.
     */
    public void startRemoteDeviceScan(int timeout) {
        LogUtil.log(3, DEBUG, TAG, "startRemoteDeviceScan()");

        if (timeout <= 0) return;

        if (!scanning) {
            // The task resets scanning first, as stopRemoteDeviceScan does, so peer results that
            // arrive later queue nothing. It clears its own reference once it has run.
            scanTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    stopPeerDiscovery();
                    stopResolvers();
                    if (handler != null) handler.sendEmptyMessage(Msg.WIFI_P2P_SCAN_STOPPED);
                    scanTimeoutTask = null;
                }
            };

            if (handler != null) handler.postDelayed(scanTimeoutTask, timeout);

            // scanning is set before discovery starts, so a DISCOVERY_CHANGED stopped broadcast
            // after this point restarts discovery.
            scanning = true;

            startPeerDiscovery();

            if (handler != null) handler.sendEmptyMessage(Msg.WIFI_P2P_SCAN_STARTED);
        }
    }

    /**
     * Does nothing unless a scan is running. It removes the pending timeout before stopping, so
     * the stop sequence and the STOPPED message happen once.
     */
    public void stopRemoteDeviceScan() {
        LogUtil.log(3, DEBUG, TAG, "stopRemoteDeviceScan()");

        if (scanning) {
            scanning = false;

            if (handler != null) handler.removeCallbacks(scanTimeoutTask);

            stopPeerDiscovery();

            stopResolvers();

            if (handler != null) handler.sendEmptyMessage(Msg.WIFI_P2P_SCAN_STOPPED);
        }
    }

    /**
     * Only asks the framework to discover; the outcome arrives in the listener. A BUSY failure
     * retries every 100 ms through messageHandler until the answer is something else, and other
     * failure codes are only logged. A missing location permission is logged here, but the request
     * is still made.
     */
    private void startPeerDiscovery() {
        LogUtil.log(3, DEBUG, TAG, "startPeerDiscovery()");

        if (mP2pManager == null) {
            LogUtil.log(1, DEBUG, TAG, "startPeerDiscovery() mP2pManager is null!");
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.log(0, DEBUG, TAG, "startPeerDiscovery: permission ACCESS_FINE_LOCATION is not granted yet!");
        }

        mP2pManager.discoverPeers(mP2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onFailure(int reasonCode) {
                LogUtil.log(1, DEBUG, TAG, "discoverPeers.onFailure() failed[" + reasonCode + "]!");

                if (reasonCode == WifiP2pManager.BUSY) messageHandler.sendEmptyMessageDelayed(MSG_START_DISCOVERY, 100);
            }

            @Override
            public void onSuccess() {
                LogUtil.log(3, DEBUG, TAG, "discoverPeers.onSuccess() successfully started.");
            }
        });

        LogUtil.log(3, DEBUG, TAG, "peer discovery started!");
    }

    /**
     * Mirrors startPeerDiscovery: a BUSY failure re-posts MSG_STOP_DISCOVERY after 100 ms.
     */
    private void stopPeerDiscovery() {
        LogUtil.log(3, DEBUG, TAG, "stopPeerDiscovery()");

        if (mP2pManager == null) {
            LogUtil.log(1, DEBUG, TAG, "stopPeerDiscovery() mP2pManager is null!");
            return;
        }

        mP2pManager.stopPeerDiscovery(mP2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onFailure(int reasonCode) {
                LogUtil.log(3, DEBUG, TAG, "stopPeerDiscovery.onFailure() failed[" + reasonCode + "]!");
                if (reasonCode == WifiP2pManager.BUSY) messageHandler.sendEmptyMessageDelayed(MSG_STOP_DISCOVERY, 100);
            }

            @Override
            public void onSuccess() {
                LogUtil.log(3, DEBUG, TAG, "stopPeerDiscovery.onSuccess() successfully stopped.");
            }
        });

        LogUtil.log(3, DEBUG, TAG, "peer discovery stopped!");
    }

    /**
     * Interrupts the observer and waits up to 100 ms for it. It then interrupts and cancels each
     * live resolver and waits up to 100 ms for each one, all on the calling thread, so three live
     * resolvers can block it for about 400 ms. Finally the queue and the peer snapshot are
     * emptied.
     */
    private void stopResolvers() {
        LogUtil.log(3, DEBUG, TAG, "stopRemoteDeviceResolvers()");

        int numResolvers;
        synchronized (resolverLock) {
            numResolvers = resolvers.size();
        }

        if (numResolvers == 0) return;

        LogUtil.log(3, DEBUG, TAG, "Stop " + numResolvers + "resolvers.");

        if ((observerThread != null) && observerThread.isAlive() && !observerThread.isInterrupted()) {
            observerThread.interrupt();
            try {
                observerThread.join(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        synchronized (resolverLock) {
            for (Thread thread : resolvers) {
                if (!thread.isAlive()) continue;
                if (thread.isInterrupted()) break;

                thread.interrupt();
                ((WifiP2pRemoteDeviceResolver) thread).cancel();
                try {
                    thread.join(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            resolvers.clear();
            peers.clear();
        }

        LogUtil.log(3, DEBUG, TAG, "All resolvers stopped.");
    }

    /**
     * Lets previously reported devices be reported and resolved again in the next scan.
     */
    public void clearFilterList() {
        filteredDevices.clear();
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread, the same thread as the
     * channel callbacks.
     */
    class WifiP2pReceiver extends BroadcastReceiver {
        private static final String TAG = "WifiP2pReceiver";
        private static final boolean DEBUG = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.log(3, DEBUG, TAG, "onReceive: action=" + action);
            String msg = "";

            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // P2P state changed: end any running scan.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED);
                msg = "wifiP2pState=" + state;
                // The scan flag, the pending timeout, the resolvers and the stop notification are
                // handled here. Discovery is left running.
                if (scanning) {
                    scanning = false;
                    stopResolvers();
                    if (handler != null) {
                        handler.removeCallbacks(scanTimeoutTask);
                        handler.sendEmptyMessage(Msg.WIFI_P2P_SCAN_STOPPED);
                    }
                }
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // Call WifiP2pManager.requestPeers() to get a list of current peers
                if (discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED) {
                    // While discovery is not reported as started, the broadcast is dropped without
                    // logging.
                    requestPeerList();
                    msg = "Peers changed! Start to get peer list.";
                } else {
                    return;
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                msg = "Wifi P2P connection changed.";
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                // A broadcast without a device extra is ignored.
                WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                if (device == null) return;
                msg = "onReceive: WiFiP2P Device: " + device.deviceName + "(" + device.deviceAddress + "), Status=" + device.status;
            } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
                // A missing extra counts as STOPPED, which restarts discovery when a scan is
                // running.
                discoveryState = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
                LogUtil.log(3, DEBUG, TAG, "discoveryState=" + discoveryState);

                // Discovery is restarted when it reports stopped while a scan is running.
                if ((discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) && scanning) {
                    LogUtil.log(3, DEBUG, TAG, "Peer disconvery stopped! Restart!");
                    startPeerDiscovery();
                }

                // Returns early, so the summary log at the end is skipped for this action.
                return;
            } else {
                return;
            }

            LogUtil.log(3, DEBUG, TAG, msg);
        }
    }
}
