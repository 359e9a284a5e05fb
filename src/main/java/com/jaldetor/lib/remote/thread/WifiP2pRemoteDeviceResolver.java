/*
 * Runs on its own thread to connect to one Wi-Fi Direct peer, find its IP address, and fetch its
 * device detail and status over a TCP socket. run() registers a broadcast receiver and asks the
 * framework to connect. It then waits in 100 ms polling loops on volatile flags that the receiver,
 * framework callbacks, a timer task and an AsyncTask set from other threads. Once connected it
 * requests group info; as group owner it polls the ARP table for the peer, and as client it takes
 * the group owner address from the connection info. It then sends command 0, answers the reply
 * with command 1, posts the combined result to the caller's Handler, removes the group and
 * unregisters the receiver.
 */
package com.jaldetor.lib.remote.thread;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.core.app.ActivityCompat;

import com.jaldetor.lib.comm.network.ArpUtil;
import com.jaldetor.lib.remote.handler.PacketHandler;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

public class WifiP2pRemoteDeviceResolver extends Thread implements PacketHandler.PacketCallback {

    private static final String TAG = "WifiP2pRemoteDeviceResolver";
    private static final boolean DEBUG = true;

    /**
     * Fixed TCP port the peer is expected to listen on; run() opens its socket to the resolved
     * address at this port.
     */
    private static final int SOCKET_PORT = 7777;
    /**
     * Upper bound on failed ARP lookups; at one lookup per second the poll gives up after roughly
     * a minute.
     */
    private static final int MAX_RETRIES = 60;
    private static final int DEFAULT_FLAGS = 0;

    private final Context context;
    private final Handler handler;
    /**
     * Delivers delayed connect retries (message 0) back to connectPeer(); it is built in the
     * constructor, so it runs on the looper of the thread that constructs the resolver.
     */
    private final ResolverHandler messageHandler;
    private final WifiP2pManager p2pManager;
    /**
     * Not final because the first constructor sets it only when the system P2P service exists;
     * run() stops early if it is still null.
     */
    private WifiP2pManager.Channel p2pChannel;

    private final WifiP2pDevice targetDevice;
    /**
     * Is given each raw socket read and this object as the callback for complete packets.
     */
    private final PacketHandler streamParser;

    /**
     * Built in run() before the first connectPeer(); connectPeer() reads its device address, so it
     * must not be called earlier.
     */
    private WifiP2pConfig p2pConfig;
    private WifiP2pGroup groupInfo;
    private WifiP2pDevice groupOwner;

    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * These flags are written by the receiver, framework callbacks, the ARP timer and the
     * host-name task on other threads, and read by the polling loops in run(), hence volatile.
     * cancelled ends every wait loop; cancelRequested is set only by cancel().
     */
    private volatile boolean connected = false;
    private volatile boolean groupInfoReceived = false;
    private volatile boolean ipResolved = false;
    private volatile boolean localIsGroupOwner = false;
    private volatile boolean cancelled = false;
    private volatile boolean cancelRequested = false;
    /**
     * Kept in a field so cancel() can close it from another thread and unblock a read in run().
     */
    private volatile Socket activeSocket;

    /**
     * Group interface name, set before the ARP timer starts and read by ArpPollTask on the timer
     * thread.
     */
    private String interfaceName;
    private String ipAddress;
    private RemoteDevice.Detail remoteDetail;

    private int arpRetryCount = 0;
    /**
     * Counts connect retries after ERROR or BUSY; reset to zero when retrying is given up.
     */
    private int connectRetryCount = 0;

    private Timer timer;
    private ArpPollTask arpTask;

    public interface IpAddressListener {
        void onIpAddressResolved(String ipAddress);
    }

    /**
     * Used on the client path: HostNameResolveTask passes the looked-up name here on the main
     * thread, which releases the address wait loop in run().
     */
    private final IpAddressListener ipResolveListener = new IpAddressListener() {
        @Override
        public void onIpAddressResolved(String address) {
            LogUtil.log(1, DEBUG, TAG, "onIpAddressResolveDone() address=" + address);
            ipAddress = address;
            ipResolved = true;
        }
    };

    private final BroadcastReceiver p2pReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.log(3, DEBUG, TAG, "onReceive: action=" + action);

            // A disabled P2P radio ends any wait; the default extra value also counts as disabled,
            // so a missing extra stops the resolver too.
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED);
                LogUtil.log(3, DEBUG, TAG, "wifiP2pState=" + state);

                if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
                    cancelled = true;
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                String logMsg = "";
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                WifiP2pGroup groupInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                WifiP2pInfo connectionInfo = (WifiP2pInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);

                boolean isGroupOwnerPeer = false;

                // With this device as group owner, the target counts as reached only if it appears
                // in the client list with status CONNECTED.
                if (groupInfo != null) {
                    // Stored in the field rather than a local, so the check below sees the latest
                    // owner.
                    groupOwner = groupInfo.getOwner();

                    String ownerAddr = (groupOwner != null) ? groupOwner.deviceAddress : "N/A";
                    LogUtil.log(3, DEBUG, TAG, "Group owner: " + groupOwner + "(" + ownerAddr + ")");
                    Collection<WifiP2pDevice> clients = groupInfo.getClientList();

                    if (clients != null) {
                        for (WifiP2pDevice client : clients) {
                            LogUtil.log(3, DEBUG, TAG, "Client: " + client.deviceName + "(" + client.deviceAddress + ", " + client.status + ")");

                            if (targetDevice.deviceAddress.equals(client.deviceAddress) && client.status == WifiP2pDevice.CONNECTED) {
                                isGroupOwnerPeer = true;
                            }
                        }
                    }
                }

                if (connectionInfo != null) {
                    LogUtil.log(3, DEBUG, TAG, "Group owner address: " + connectionInfo.groupOwnerAddress);
                }

                if (networkInfo != null) {
                    LogUtil.log(3, DEBUG, TAG, "type= " + networkInfo.getTypeName() + "(" + networkInfo.getSubtypeName() + ") isConnected=" + networkInfo.isConnected()
                            + " detailed state=" + networkInfo.getDetailedState());

                    // Example: as client, with an owner address equal to the target's, the first
                    // term is true; as owner, only a CONNECTED target client counts.
                    // localIsGroupOwner comes from the last THIS_DEVICE_CHANGED broadcast
                    // received.
                    boolean isCorrectPeerConnected = (!localIsGroupOwner && groupOwner != null && targetDevice.deviceAddress.equals(groupOwner.deviceAddress)) || isGroupOwnerPeer;

                    if (networkInfo.isConnected()) {
                        if (isCorrectPeerConnected) {
                            logMsg = "Remote connected as ";
                            logMsg += localIsGroupOwner ? "client" : "group owner";
                            LogUtil.log(3, DEBUG, TAG, logMsg);
                            connected = true;
                        } else {
                            logMsg = "Connected to other remote device!";
                            logMsg += " Disconnect current connection!";
                            LogUtil.log(3, DEBUG, TAG, logMsg);
                        }
                    } else if (connected) {
                        logMsg = "Disconnected from the remote device.";
                        LogUtil.log(3, DEBUG, TAG, logMsg);
                        connected = false;
                        cancelled = true;
                    } else {
                        // A not-connected broadcast before any connection is only logged, so the
                        // connect wait goes on.
                        LogUtil.log(0, DEBUG, TAG, "Failed to connect the peer!");
                    }
                }
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pDevice myself = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

                if (myself == null) {
                    return;
                }

                localIsGroupOwner = myself.isGroupOwner();

                String logMsg = "onReceive: This Device: " + myself.deviceName + "(" + myself.deviceAddress + ") Group Owner=" + myself.isGroupOwner() + " Status="
                        + myself.status;
                LogUtil.log(3, DEBUG, TAG, logMsg);
            }
        }
    };

    /**
     * Holds the resolver weakly, so once the resolver is collected any pending retry message does
     * nothing.
     */
    private static class ResolverHandler extends Handler {

        private final WeakReference<WifiP2pRemoteDeviceResolver> outerRef;

        ResolverHandler(WifiP2pRemoteDeviceResolver resolver) {
            outerRef = new WeakReference<>(resolver);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiP2pRemoteDeviceResolver resolver = outerRef.get();

            if (resolver == null) {
                return;
            }

            LogUtil.log(3, DEBUG, TAG, "handleMessage() msg=" + msg.what);

            switch (msg.what) {
                // Message 0 is the delayed connect retry posted by connectPeer().
                case 0:
                    resolver.connectPeer();
                    break;
            }
        }
    }

    /**
     * Gets the P2P service from the context and opens a channel whose callbacks run on the main
     * looper; without the service, the manager and channel stay null and run() returns at once.
     */
    public WifiP2pRemoteDeviceResolver(Context context, WifiP2pDevice targetDevice, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.messageHandler = new ResolverHandler(this);
        this.targetDevice = targetDevice;
        this.streamParser = new PacketHandler(handler);
        this.p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);

        if (p2pManager != null) {
            p2pChannel = p2pManager.initialize(context, Looper.getMainLooper(), new WifiP2pManager.ChannelListener() {
                @Override
                public void onChannelDisconnected() {
                    LogUtil.log(3, DEBUG, TAG, "P2P channel disconnected!");
                }
            });
        }
    }

    /**
     * Uses a caller-supplied manager and channel instead of creating them; nulls here are caught
     * by the checks at the start of run().
     */
    public WifiP2pRemoteDeviceResolver(Context context, WifiP2pDevice targetDevice, Handler handler, WifiP2pManager manager, WifiP2pManager.Channel channel) {
        this.context = context;
        this.handler = handler;
        this.messageHandler = new ResolverHandler(this);
        this.targetDevice = targetDevice;
        this.streamParser = new PacketHandler(handler);
        this.p2pManager = manager;
        this.p2pChannel = channel;
    }

    /**
     * Asks the framework to abandon a pending connect attempt; the result is only logged.
     */
    private void cancelConnection() {
        LogUtil.log(1, DEBUG, TAG, "cacelConnection");

        p2pManager.cancelConnect(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onFailure(int reason) {
                LogUtil.log(0, DEBUG, TAG, "Faield to cancel p2p device connection! reason: " + reason);
            }

            @Override
            public void onSuccess() {
                LogUtil.log(1, DEBUG, TAG, "p2p device connection is canceled!");
            }
        });
    }

    /**
     * Flattens the multi-line group string to one line for the log.
     */
    private static String groupToString(WifiP2pGroup group) {
        return group != null ? group.toString().replace('\n', ',') : "null";
    }

    /**
     * Called only from run(), so currentThread() is this resolver thread, and an interrupt of it
     * also counts as a stop request.
     */
    private boolean shouldStop() {
        return cancelRequested || Thread.currentThread().isInterrupted();
    }

    /**
     * Needs p2pConfig, which run() sets; ResolverHandler also calls it again for retries.
     */
    private void connectPeer() {
        LogUtil.log(1, DEBUG, TAG, "connect() device[" + targetDevice.deviceName + ", " + targetDevice.deviceAddress + "(" + p2pConfig.deviceAddress + ")]");

        // Without the location permission the request is skipped and no flag is set, so run()
        // keeps waiting until a stop request or a disabled radio.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.log(0, DEBUG, TAG, "WifiP2pRemoteDeviceResolver: permission ACCESS_FINE_LOCATION is not granted yet!");
            return;
        }

        p2pManager.connect(p2pChannel, p2pConfig, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                LogUtil.log(3, DEBUG, TAG, "Requesting of p2p connection success.");
            }

            @Override
            public void onFailure(int reason) {
                LogUtil.log(0, DEBUG, TAG, "Failed to request p2p connection! reason: " + reason);
                int maxConnectRetryCount = 5;

                // Example: an ERROR with connectRetryCount 4 schedules a fifth retry after 3 s;
                // the next ERROR finds 5, resets the count and cancels. Any other reason cancels
                // at once, so at most six requests are made in all.
                if ((reason == WifiP2pManager.ERROR || reason == WifiP2pManager.BUSY) && connectRetryCount < maxConnectRetryCount) {
                    connectRetryCount++;

                    int delayTimeMs = 3000;
                    // Message 0 returns to connectPeer() through ResolverHandler.
                    messageHandler.sendEmptyMessageDelayed(0, (long) delayTimeMs);
                } else {
                    connectRetryCount = 0;
                    cancelled = true;
                }
            }
        });
    }

    /**
     * Tears down the P2P group, which should bring a disconnect broadcast; the result is only
     * logged.
     */
    private void removeGroup() {
        LogUtil.log(1, DEBUG, TAG, "disconnect()");

        p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                LogUtil.log(1, DEBUG, TAG, "p2p device is disconnected!");
            }

            @Override
            public void onFailure(int reason) {
                LogUtil.log(0, DEBUG, TAG, "Faield to disconnect p2p device! reason: " + reason);
            }
        });
    }

    /**
     * Stops the ARP timer, drops pending retry messages and unregisters the receiver. Each exit
     * from run() after registration calls this or unregisters directly, exactly once, because a
     * second unregisterReceiver call throws.
     */
    private void cleanup() {
        LogUtil.log(1, DEBUG, TAG, "quitByCancel()");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (arpTask != null) {
            arpTask.cancel();
            arpTask = null;
        }

        messageHandler.removeMessages(0);
        context.unregisterReceiver(p2pReceiver);
        connected = false;
    }

    @Override
    public void onPacket(Packet packet) {
        if (!packet.isResponse()) {
            return;
        }

        int previousCommand = packet.getPreviousCmd();

        switch (previousCommand) {
            case 0:
                LogUtil.log(1, DEBUG, TAG, "Received device information.");
                remoteDetail = RemoteDevice.parseFrom(packet.getData());

                Packet commandPacket = Packet.createCommand(1, null);
                if (commandPacket != null) {
                    try {
                        // If this write fails, setting cancelled ends the read loop in run().
                        outputStream.write(commandPacket.toBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        cancelled = true;
                    }
                }
                break;

            case 1:
                LogUtil.log(1, DEBUG, TAG, "Received device status --> address: " + ipAddress + " macAddress: " + targetDevice.deviceAddress);
                byte[] data = packet.getData();
                // Status needs a detail from the earlier step and at least two bytes; otherwise
                // the reply is dropped and the read loop keeps waiting.
                if (remoteDetail == null || data == null || data.length < 2) {
                    LogUtil.log(0, DEBUG, TAG, "Invalid device status response!");
                    break;
                }
                remoteDetail.mAddress = ipAddress;
                remoteDetail.mMacAddress = targetDevice.deviceAddress;
                remoteDetail.mBarcodeStatus = data[0];
                remoteDetail.mRfidStatus = data[1];
                // Example: data {1, 0} gives barcode 1, RFID 0 and force-connect 0; a third byte,
                // when present, becomes force-connect.
                remoteDetail.mForceConnect = (data.length >= 3) ? data[2] : 0;
                // The caller receives the filled detail as the message object.
                handler.obtainMessage(Msg.WIFI_P2P_DEVICE_INFO_RECEIVED, remoteDetail).sendToTarget();
                // Setting this makes the read loop in run() exit at its next check and go on to
                // remove the group.
                cancelled = true;
                break;
        }
    }

    /**
     * Sets a flag that the current wait loop notices within about 100 ms, and closes the open
     * socket, if any, so a blocked read returns.
     */
    public void cancel() {
        cancelRequested = true;
        // Read into a local once, so the same reference is checked and closed.
        Socket s = activeSocket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reflects the receiver's view; it turns false again after a disconnect broadcast or
     * cleanup().
     */
    public boolean isConnected() {
        return connected;
    }

    public WifiP2pDevice getTargetDevice() {
        return this.targetDevice;
    }

    /**
     * Null until resolved; on the client path it holds the name returned by getHostName().
     */
    public String getResolvedAddress() {
        return this.ipAddress;
    }

    /**
     * Each stage starts an async request and then polls its flag every 100 ms. A stop request or
     * cancelled ends the stage, undoes the connection made so far and calls cleanup().
     */
    @Override
    public void run() {
        LogUtil.log(1, DEBUG, TAG, "Start");

        // These checks return before the receiver is registered, so there is nothing to
        // unregister.
        if (targetDevice == null) {
            LogUtil.log(0, DEBUG, TAG, "WiFi P2P device is null!");
            return;
        }

        if (p2pManager == null) {
            LogUtil.log(0, DEBUG, TAG, "WiFi P2P Manager is null!");
            return;
        }

        if (p2pChannel == null) {
            LogUtil.log(0, DEBUG, TAG, "WiFi P2P Channel is null!");
            return;
        }

        if (handler == null) {
            LogUtil.log(0, DEBUG, TAG, "Handler is null!");
            return;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.log(1, DEBUG, TAG, "Permission error!");
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // The receiver only logs PEERS_CHANGED; it acts on the other three actions.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        // From here on, every exit path must unregister p2pReceiver.
        context.registerReceiver(p2pReceiver, intentFilter);
        LogUtil.log(1, DEBUG, TAG, "Start making p2p connection...");

        p2pConfig = new WifiP2pConfig();
        p2pConfig.deviceAddress = targetDevice.deviceAddress;
        // Push-button WPS; groupOwnerIntent 0 is the lowest preference to become group owner, so
        // this device asks to be the client, though the framework may still make it owner.
        p2pConfig.wps.setup = WpsInfo.PBC;
        p2pConfig.groupOwnerIntent = 0;

        connectPeer();
        LogUtil.log(1, DEBUG, TAG, "Wait for p2p connection establishment...");

        // connected is set by the receiver; cancelled can come from the receiver, a failed connect
        // or this loop itself.
        while (!connected && !cancelled) {
            if (shouldStop()) {
                cancelled = true;
                // No connection exists yet, so the pending connect is withdrawn rather than a
                // group removed.
                cancelConnection();
                break;
            } else {
                SysUtil.sleep(100L);
            }
        }

        if (cancelled) {
            LogUtil.log(1, DEBUG, TAG, "Stop by cancel.");
            cleanup();

        } else {
            LogUtil.log(1, DEBUG, TAG, "Requesting group information...");

            // The listener sets groupInfoReceived even when group is null, and the check below
            // handles that case.
            p2pManager.requestGroupInfo(p2pChannel, new WifiP2pManager.GroupInfoListener() {
                @Override
                public void onGroupInfoAvailable(WifiP2pGroup group) {
                    LogUtil.log(1, DEBUG, TAG, "Received group info: " + groupToString(group));
                    groupInfo = group;
                    groupInfoReceived = true;
                }
            });

            LogUtil.log(1, DEBUG, TAG, "Wait for group information...");

            while (!groupInfoReceived && !cancelled) {
                if (shouldStop()) {
                    cancelled = true;
                    // Connected by now, so stopping removes the group.
                    removeGroup();
                    break;
                } else {
                    SysUtil.sleep(100L);
                }
            }

            if (cancelled) {
                LogUtil.log(1, DEBUG, TAG, "Stop by cancel.");
                cleanup();
            } else if (groupInfo == null) {
                LogUtil.log(1, DEBUG, TAG, "Stop by null p2p group.");
                cleanup();
            } else {
                LogUtil.log(1, DEBUG, TAG, "Resolving p2p device ip address.");

                // As group owner, the peer's address is looked up in the ARP table of the group
                // interface, polled once a second after a 10 ms delay.
                if (groupInfo.isGroupOwner()) {
                    LogUtil.log(1, DEBUG, TAG, "We are group owner... Start ARP process...");

                    interfaceName = groupInfo.getInterface();
                    timer = new Timer();
                    ArpPollTask pollTask = new ArpPollTask();

                    int initialDelayMs = 10;
                    int periodMs = 1000;
                    // The local pollTask is not stored in arpTask; cleanup() stops it by
                    // cancelling the timer.
                    timer.scheduleAtFixedRate(pollTask, (long) initialDelayMs, (long) periodMs);

                } else {
                    LogUtil.log(1, DEBUG, TAG, "We are client... Requesting connection information...");

                    // The early returns below leave ipResolved false, so the wait that follows
                    // continues until a stop or cancel.
                    p2pManager.requestConnectionInfo(p2pChannel, new WifiP2pManager.ConnectionInfoListener() {
                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            if (info == null) {
                                LogUtil.log(1, DEBUG, TAG, "info is null!");
                                return;
                            }

                            if (!info.groupFormed) {
                                LogUtil.log(1, DEBUG, TAG, "Group is not formed yet!");
                                return;
                            }

                            if (info.isGroupOwner) {
                                LogUtil.log(1, DEBUG, TAG, "Group owner?");
                            }

                            LogUtil.log(1, DEBUG, TAG, "Group owner adress: " + info.groupOwnerAddress);
                            InetAddress address = info.groupOwnerAddress;
                            // The host-name lookup may block on the network, so it runs off the
                            // main thread; its result arrives through ipResolveListener.
                            HostNameResolveTask resolveTask = new HostNameResolveTask(ipResolveListener);
                            resolveTask.execute(address);
                        }
                    });
                }
                LogUtil.log(1, DEBUG, TAG, "Waiting for p2p device ip address");

                // ipResolved is set by ArpPollTask on the timer thread or by ipResolveListener on
                // the main thread.
                while (!ipResolved && !cancelled) {
                    if (shouldStop()) {
                        cancelled = true;
                        removeGroup();
                        break;
                    } else {
                        SysUtil.sleep(100L);
                    }
                }

                if (cancelled) {
                    LogUtil.log(1, DEBUG, TAG, "Stop by cancel.");
                    cleanup();
                } else {
                    LogUtil.log(1, DEBUG, TAG, "Making a socket...");
                    Object socket = null;

                    try {
                        // A connect failure leaves socket null, which is handled below.
                        socket = new Socket(ipAddress, SOCKET_PORT);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.log(0, DEBUG, TAG, "Socket I/O error!");
                    }

                    if (socket == null) {
                        LogUtil.log(0, DEBUG, TAG, "Failed to create a socket!");
                        removeGroup();
                        cleanup();
                    } else {
                        try {
                            LogUtil.log(1, DEBUG, TAG, "Connecting to server[" + ipAddress + ", " + SOCKET_PORT + "]...");
                            // Published before reading, so cancel() can close it and end a blocked
                            // read with an exception.
                            activeSocket = (Socket) socket;
                            inputStream = ((Socket) socket).getInputStream();
                            outputStream = ((Socket) socket).getOutputStream();

                            // Each read of up to 16 KB is passed to the packet parser together
                            // with the number of bytes actually read.
                            byte[] buffer = new byte[16384];
                            // Command 0 starts the exchange that onPacket() continues.
                            Packet detailPacket = Packet.createCommand(0, null);

                            if (detailPacket != null) {
                                outputStream.write(detailPacket.toBytes());

                                // Responses are handed to onPacket() until the device status arrives or the socket closes.
                                while (!cancelled && !shouldStop()) {
                                    int readBytes = inputStream.read(buffer);

                                    // -1 means the peer closed its end of the connection.
                                    if (readBytes == -1) {
                                        LogUtil.log(1, DEBUG, TAG, "Socket closed!");
                                        break;
                                    }

                                    if (readBytes > 0) {
                                        LogUtil.log(1, DEBUG, TAG,
                                                "read " + readBytes + " bytes from " + ipAddress + "(" + targetDevice.deviceAddress + ")(port:" + SOCKET_PORT + ")");

                                        streamParser.handlePacketCallback(buffer, readBytes, this);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // Also reached when cancel() closes the socket during a blocked read.
                            LogUtil.log(0, DEBUG, TAG, "Socket error!");
                        }

                        try {
                            inputStream.close();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The receiver clears connected when the disconnect broadcast arrives,
                        // which ends the wait below.
                        removeGroup();

                        while (connected && !shouldStop()) {
                            SysUtil.sleep(100L);
                        }

                        // Unregisters directly instead of calling cleanup(). Any ARP timer was
                        // already cancelled by ArpPollTask when it found the address.
                        context.unregisterReceiver(p2pReceiver);
                        LogUtil.log(1, DEBUG, TAG, "Stop");
                    }
                }
            }
        }
    }

    /**
     * Resolves on a background thread and reports on the main thread; only the first address
     * argument is used.
     */
    private static class HostNameResolveTask extends AsyncTask<InetAddress, Void, String> {
        private final IpAddressListener listener;

        HostNameResolveTask(IpAddressListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(InetAddress... addresses) {
            // getHostName() may do a reverse lookup. The name it returns, or the textual address
            // if none is found, is what run() later connects to.
            return addresses[0].getHostName();
        }

        @Override
        protected void onPostExecute(String hostName) {
            if (listener != null) {
                listener.onIpAddressResolved(hostName);
            }
        }
    }

    // Looks up the peer's IP address on the group interface, giving up after MAX_RETRIES attempts.
    class ArpPollTask extends TimerTask {
        ArpPollTask() {
        }

        @Override
        public void run() {
            // A fresh ArpUtil is made on each tick; Android Q and later use getPeerAddress, and
            // older releases use the legacy lookup.
            ArpUtil arpUtil = new ArpUtil();
            String hostAddress;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                hostAddress = arpUtil.getPeerAddress(interfaceName);
            } else {
                hostAddress = arpUtil.getPeerAddressLegacy(interfaceName);
            }

            // Example: with MAX_RETRIES 60, the 61st empty lookup makes the count 61 and stops the
            // timer about 60 s after the first tick; ipResolved stays false, so run() keeps
            // waiting for a stop or cancel.
            if (hostAddress == null) {
                LogUtil.log(1, DEBUG, TAG, "retry:" + arpRetryCount);
                if (++arpRetryCount > MAX_RETRIES) {
                    timer.cancel();
                    return;
                }
            } else {
                // The timer is cancelled before the address is published, so no further ticks run.
                // ipAddress is written before the volatile ipResolved, which makes it visible to
                // run().
                timer.cancel();
                ipAddress = hostAddress;
                ipResolved = true;
            }
        }
    }
}
