/*
 * Runs on its own thread to link a local byte pipe with a TCP socket to one chosen Wi-Fi Direct
 * peer. run() works through fixed stages: it discovers peers until the target appears, connects
 * with push-button setup, reads the group info, learns the peer's IP address, opens a socket to
 * port 7777, then copies pipe bytes to the socket while a ReceiverThread feeds incoming bytes to a
 * PacketHandler. The broadcast receiver, the manager callbacks and the timer task report progress
 * by setting volatile flags, and run() polls these every 100 ms. requestStop() or an interrupt
 * ends whichever stage is running, and each exit path quits the channel's HandlerThread and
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
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import androidx.core.app.ActivityCompat;

import com.jaldetor.lib.comm.network.ArpUtil;
import com.jaldetor.lib.remote.handler.PacketHandler;
import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WifiP2pRemoteClient extends Thread implements Runnable {
	private static final String LOG_TAG = "WifiP2pRemoteClient";
	private static final boolean DEBUG_ENABLED = true;

	/**
	 * Limit on failed ARP polls; at one poll per second this allows about a minute.
	 */
	private static final int MAX_RETRY_COUNT = 60;
	private static final int PORT = 7777;

	private final Context context;
	private final Handler handler;
	private final PipedInputStream inputPipe;
	private final int streamId;

	private final WifiP2pDevice targetDevice;
	
	/**
	 * Written by statusReceiver on the channel's HandlerThread and read there to decide whether a
	 * peers-changed broadcast should trigger a peer query.
	 */
	private int discoveryState = WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED;
	private int retryCount = 0;
	
	/**
	 * Each flag is set on a callback or timer thread and polled by run(), so they are volatile; in
	 * the shown code none is ever set back to false.
	 */
	private volatile boolean peerFound = false;
	private volatile boolean connected = false;
	private volatile boolean groupInfoReceived = false;
	private volatile boolean ipResolved = false;
	
	/**
	 * stopRequested is set from outside through requestStop(); cancelled is set by run() itself
	 * once a wait loop sees a stop, and it selects the teardown branch after that loop.
	 */
	private volatile boolean cancelled = false;
	private volatile boolean stopRequested = false;

	private Timer timer;

	private Thread receiverThread;
	private WifiP2pManager p2pManager;
	private WifiP2pManager.Channel channel;
	private WifiP2pGroup p2pGroup;

	private IpPollTask arpTask;
	private OutputStream outputStream;
	private String interfaceName;
	private String peerAddress;
	
	/**
	 * Stores a resolved host name as the peer address and marks the IP stage done, as the
	 * group-owner and client paths also do.
	 */
	private final AddressResolveCallback addressResolveListener = new AddressResolveCallback() {
		@Override
		public void onAddressResolved(final String hostName) {
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG,
					"onIpAddressResolveDone() address=" + hostName);
			peerAddress = hostName;
			ipResolved = true;
		}
	};

	private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "onReceive: action=" + action);

			String statusMessage = "";
			
			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
				int wifiP2pState = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED);
				statusMessage = "wifiP2pState=" + wifiP2pState;
			}

			else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
				// Peer-list changes are ignored unless the last discovery broadcast reported
				// discovery as started.
				if (discoveryState != WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED) {
					return;
				}

				requestPeers();
				statusMessage = "Peers changed! Start to get peer list.";
			}
			
			else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
				discoveryState = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
				statusMessage = "discoveryState=" + discoveryState;
			}

			else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
				// Only the connected state is recorded; a later disconnect broadcast does not
				// clear the flag.
				NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				if (networkInfo != null) {
					LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "connectionState=" + networkInfo.isConnected());
					
					if (networkInfo.isConnected()) {
						connected = true;
					}
				}
				return;
			}

			else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
				WifiP2pDevice wiFiP2pDevice = (WifiP2pDevice)intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
				if (wiFiP2pDevice == null) {
					return;
				}

				statusMessage = "onReceive: WiFiP2P Device: " + wiFiP2pDevice.deviceName
						+ "(" + wiFiP2pDevice.deviceAddress + "), Status=" + wiFiP2pDevice.status;
			}

			else {
				return;
			}
			
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, statusMessage);
		}
	};

	public WifiP2pRemoteClient(Context context, WifiP2pDevice targetDevice, PipedInputStream inputPipe, Handler handler, int streamId) {
		this.context = context;
		this.handler = handler;
		this.targetDevice = targetDevice;
		this.inputPipe = inputPipe;
		this.streamId = streamId;
	}
	
	/**
	 * Used while a connect request may still be pending, before any group exists; both calls run
	 * asynchronously and their results are only logged.
	 */
	private void cancelConnection() {
		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "cacelConnection");

		stopPeerDiscovery();
	
		p2pManager.cancelConnect(channel, new WifiP2pManager.ActionListener() {
			@Override
			public void onFailure(int reason) {
				LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "Faield to cancel p2p device connection! reason: " + reason);
			}
	
			@Override
			public void onSuccess() {
				LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "p2p device connection is canceled!");
			}
		});
	}

	/**
	 * Newlines in the group description become commas so one log entry stays on one line; a null
	 * group logs as "null".
	 */
	private static String groupToString(WifiP2pGroup group) {
		String groupInfo = "null";
		if (group != null) {
			groupInfo = group.toString().replace('\n', ',');
		}
		return groupInfo;
	}
	
	/**
	 * Reads the interrupt flag of whichever thread calls it, so inside ReceiverThread it checks
	 * the receiver's own flag, not the flag of this thread.
	 */
	private boolean isCancelled() {
		return (stopRequested ||Thread.currentThread().isInterrupted());
	}
	
	/**
	 * Removes the formed group, which is needed once connection has succeeded, where cancelConnect
	 * alone would not tear it down.
	 */
	private void disconnect() {
		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "disconnect");

		stopPeerDiscovery();	
		p2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
			@Override
			public void onFailure(int reason) {
				LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "Faield to disconnect p2p device! reason: " + reason);
			}
	
			@Override
			public void onSuccess() {
				LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "p2p device is disconnected!");
			}
		});
	}
	
	public void requestStop() {
		stopRequested = true;
	}

	/**
	 * Returns without querying if the manager is not yet set by run() or location permission is
	 * missing; the peer list arrives later on the channel's looper.
	 */
	public void requestPeers() {
		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "getPeerList()");

		if (p2pManager == null) {
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "getPeerList: mP2pManager is null!");
			return;
		}

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "getPeerList() permission error!");
			return;
		}
		
		p2pManager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
			@Override
			public void onPeersAvailable(WifiP2pDeviceList peerList) {
				LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "peer list available![" + peerList.getDeviceList().size() + "]");
				
				ArrayList<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>(peerList.getDeviceList());
				for (WifiP2pDevice peer: peers) {
					LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "peer[" + peer.deviceName + ", " + peer.deviceAddress + "]");
					// Both the name and the MAC address must match; a peer that has been renamed
					// is not accepted.
					if (targetDevice.deviceName.equals(peer.deviceName) && targetDevice.deviceAddress.equals(peer.deviceAddress)) {
						LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Target device is discovered!");
						peerFound = true;
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Only starts the request; discoveryState changes later when the discovery-changed broadcast
	 * arrives.
	 */
	public void startPeerDiscovery() {
		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "startPeerDiscovery()");
		
		String statusMessage;
		
		if (p2pManager == null) {
			statusMessage = "startPeerDiscovery() mP2pManager is null!";
		}
		else {
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				statusMessage = "startPeerDiscovery() permission error!";
			}
			else {
				p2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
					@Override
					public void onFailure(int reason) {
						LogUtil.log(1, DEBUG_ENABLED, LOG_TAG,
								"discoverPeers.onFailure() failed[" + reason + "]!");
					}
	
					@Override
					public void onSuccess() {
						LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "discoverPeers.onSuccess() successfully started.");
					}
				});
		
				statusMessage = "peer discovery started!";
			}
		}
		
		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, statusMessage);
	}
	
	/**
	 * Safe to call before run() has set the manager; it then only logs.
	 */
	public void stopPeerDiscovery() {
		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "stopPeerDiscovery()");
		
		String statusMessage;
		
		if (p2pManager == null) {
			statusMessage = "stopPeerDiscovery() mP2pManager is null!";
		}
		else {
			p2pManager.stopPeerDiscovery(channel, new WifiP2pManager.ActionListener() {
				@Override
				public void onFailure(int reason) {
					LogUtil.log(1, DEBUG_ENABLED, LOG_TAG,
							"stopPeerDiscovery.onFailure() failed[" + reason + "]!");
				}

				@Override
				public void onSuccess() {
					LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "stopPeerDiscovery.onSuccess() successfully stopped.");
				}
			});
	
			statusMessage = "peer discovery stopped!";
		}
		
		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, statusMessage);
	}

	@Override
	public void run() {
		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Start");

		if (targetDevice == null) {
			LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "WiFi P2P device is null!");
			return;
		}

		if (handler == null) {
			LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "Handler is null!");
			return;
		}

		// Fetched only to check that the Wi-Fi service is available; it is not used later.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "WiFi Manager is null!");
			return;
		}

		p2pManager = (WifiP2pManager)context.getSystemService(Context.WIFI_P2P_SERVICE);
		if (p2pManager == null) {
			LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "WiFi P2P Manager is null!");
			return;
		}

		// A dedicated looper lets channel callbacks and broadcasts run while this thread sleeps in
		// its polling loops.
		final HandlerThread handlerThread = new HandlerThread("p2p_channel");
		handlerThread.start();

		channel = p2pManager.initialize(context, handlerThread.getLooper(), new WifiP2pManager.ChannelListener() {
			@Override
			public void onChannelDisconnected() {
				LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "P2P channel disconnected!");
			}
		});

		// The receiver is not registered yet, so quitting the looper is the only cleanup needed
		// here.
		if (channel == null) {
			LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "WiFi P2P Channel is null!");
			handlerThread.quitSafely();
			return;
		}

		final Handler p2pHandler = new Handler(handlerThread.getLooper());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		// Passing p2pHandler delivers broadcasts on the HandlerThread, the same thread as the
		// manager callbacks.
		context.registerReceiver(statusReceiver, intentFilter, null, p2pHandler);
		
		// Discover peer devices

		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Start discover target p2p device...");
		
		startPeerDiscovery();
		// Polls every 100 ms; peerFound is set from requestPeers() once a peers-changed broadcast
		// arrives during active discovery.
		while (!peerFound) {
			if (isCancelled()) {
				cancelled = true;
				break;
			}
			else {
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The connection has not been requested yet, so only the looper and receiver need
		// releasing.
		if (cancelled) {
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Stop by cancel.");
			handlerThread.quitSafely();
			context.unregisterReceiver(statusReceiver);
			return;
		}

		// Start connection with p2p device

		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Start making p2p connection...");
		
		WifiP2pConfig p2pConfig = new WifiP2pConfig();
		p2pConfig.deviceAddress = targetDevice.deviceAddress;
		// Push-button configuration, so no PIN has to be exchanged.
		p2pConfig.wps.setup = WpsInfo.PBC;

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "Stop by permission error.");
			handlerThread.quitSafely();
			context.unregisterReceiver(statusReceiver);
			return;
		}
		
		p2pManager.connect(channel, p2pConfig, new WifiP2pManager.ActionListener() {
			@Override
			public void onFailure(int reason) {
				LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "Failed to request p2p connection! reason: " + reason);
			}

			@Override
			public void onSuccess() {
				LogUtil.log(3, DEBUG_ENABLED, LOG_TAG, "Requesting of p2p connection success.");
			}
		});

		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Wait for p2p connection establishment...");

		// Setting cancelled inside the loop ends it right after one cancelConnection() call
		// instead of repeating that call.
		while (!connected && !cancelled) {
			if (isCancelled()) {
				cancelled = true;
				cancelConnection();
			}
			else {
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		if (cancelled) {
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Stop by cancel.");
			handlerThread.quitSafely();
			context.unregisterReceiver(statusReceiver);
			return;
		}

		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Requesting group information...");

		p2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
			@Override
			public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
				LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Received group info: " + groupToString(wifiP2pGroup));
				p2pGroup = wifiP2pGroup;
				groupInfoReceived = true;
			}
		});
		
		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Wait for group information...");
		
		// From here on a group may exist, so cancellation removes it with disconnect() rather than
		// cancelConnect.
		while (!groupInfoReceived && !cancelled) {
			if (isCancelled()) {
				cancelled = true;
				disconnect();
			}
			else {
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}

		if (cancelled) {
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Stop by cancel.");
			handlerThread.quitSafely();
			context.unregisterReceiver(statusReceiver);
			return;
		}

		// requestGroupInfo may report a null group; without the group neither role nor interface
		// name is known.
		if (p2pGroup == null) {
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Stop by null p2p group.");
			handlerThread.quitSafely();
			context.unregisterReceiver(statusReceiver);
			return;
		}

		// A group owner learns no client address from the connection info, so it polls the
		// neighbour table of the group interface; a client uses the owner address from
		// WifiP2pInfo.
		if (p2pGroup.isGroupOwner()) {
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "We are group owner... Start ARP process...");

			interfaceName = p2pGroup.getInterface();
			timer = new Timer();
			arpTask = new IpPollTask();
			// First poll after 10 ms, then every 1000 ms on the timer's own thread.
			timer.scheduleAtFixedRate(arpTask, 10, 1000);
		}
		else {
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG,
					"We are client... Requesting connection information...");
			p2pManager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
				@Override
				public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
					if (wifiP2pInfo == null) {
						LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "info is null!");
						return;
					}
	
					if (!wifiP2pInfo.groupFormed) {
						LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Group is not formed yet!");
						return;
					}
	
					// Only logged; the owner address is still used as the peer address.
					if (wifiP2pInfo.isGroupOwner) {
						LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Group owner?");

					}
	
					LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Group owner adress: " + wifiP2pInfo.groupOwnerAddress);
					peerAddress = wifiP2pInfo.groupOwnerAddress.getHostAddress();
					ipResolved = true;
				}
			});
		}

		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Waiting for p2p device ip address");
		
		while (!ipResolved && !cancelled) {
			if (isCancelled()) {
				cancelled = true;
				disconnect();
			}
			else {
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}

		// The ARP timer may still be running here, so it and its task are cancelled as well.
		if (cancelled) {
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Stop by cancel.");

			handlerThread.quitSafely();

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
	
			if (arpTask != null) {
				arpTask.cancel();
				arpTask = null;
			}
	
			context.unregisterReceiver(statusReceiver);
			return;
		}
		
		// The peer's address is known, so discovery is no longer needed.
		stopPeerDiscovery();
		
		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Making a socket...");
		
		Socket socket = null;
		try {
			// The peer is expected to listen on PORT; the socket constructor blocks until it
			// connects or fails.
			socket = new Socket(peerAddress, PORT);
		} catch (IOException ex) {
			ex.printStackTrace();
			LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "Socket I/O error!");
		}

		// Only reached when the constructor threw, since it otherwise returns a socket.
		if (socket == null) {
			LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "Failed to create a socket!");

			disconnect();
			handlerThread.quitSafely();
			context.unregisterReceiver(statusReceiver);
			return;
		}

		try {
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG,
					"Connecting to server[" + peerAddress + ", " + PORT + "]...");
			InputStream socketInput = socket.getInputStream();
			outputStream = socket.getOutputStream();

			// Incoming socket bytes are handled on a separate thread, while this thread keeps
			// copying outgoing bytes.
			receiverThread = new ReceiverThread(this, socketInput, handler);
			receiverThread.start();

			byte[] revData = new byte[16384];

			// Sent only after the receiver has started, so a listener never sees the connected
			// message without a reader.
			handler.sendEmptyMessage(Msg.REMOTE_CONNECTED);

			while (!isCancelled()) {
				// Blocks until pipe data is available; -1 means the writing end has closed the
				// pipe.
				int rxCount = inputPipe.read(revData);

				if (rxCount == -1) {
					LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Stream pipe closed!");
					break;
				}

				// Zero-length reads are skipped; only the bytes read are written, never the whole
				// 16384-byte buffer.
				if (rxCount > 0) {
					outputStream.write(revData, 0, rxCount);
					LogUtil.log(1, DEBUG_ENABLED, LOG_TAG,
							"read " + rxCount + " bytes from " + peerAddress + "(" + targetDevice.deviceAddress + ")(port:" + PORT + ")");
				}
			}
		} catch (IOException e) {
			LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "Socket I/O error!");
		}

		try {
			inputPipe.close();
			// Closing the socket's output stream also closes the socket, which ends the receiver's
			// blocking read.
			outputStream.close();
		} catch (IOException e) {
			LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "Failed to close streams!");
			e.printStackTrace();
		}

		handler.sendEmptyMessage(Msg.REMOTE_DISCONNECTED);

		// The receiver is interrupted and joined before the group is removed, so it cannot still
		// be reading when the connection goes away.
		if (receiverThread.isAlive()) {
			if (!receiverThread.isInterrupted()) {
				receiverThread.interrupt();
			}

			try {
				receiverThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		disconnect();
		handlerThread.quitSafely();
		
		context.unregisterReceiver(statusReceiver);

		LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Stop");
	}

	/**
	 * Runs on the Timer thread and writes peerAddress before ipResolved, so run() sees the address
	 * once it sees the flag.
	 */
	class IpPollTask extends TimerTask {
		@Override
		public void run() {
			String hostAddress;
			ArpUtil hostResolver = new ArpUtil();
			// On Q and above getPeerAddress is used; below it, getPeerAddressLegacy. Both return null while
			// the peer is unknown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				hostAddress = hostResolver.getPeerAddress(interfaceName);
			}
			else {
				hostAddress = hostResolver.getPeerAddressLegacy(interfaceName);
			}

			if (hostAddress == null) {
				LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "retry:" + retryCount);

				// The count rises before the check, so the 61st null result stops polling;
				// ipResolved stays false, and run() then waits until a stop is requested.
				retryCount++;

				if (retryCount > MAX_RETRY_COUNT) {
					timer.cancel();
				}
			}
			else {
				// Cancelling the timer from inside its own task is allowed and prevents any later
				// runs.
				timer.cancel();
				peerAddress = hostAddress;
				ipResolved = true;
			}
		}
	}

	/**
	 * Reads socket bytes until end of stream, a stop or an I/O error, then wakes the main thread
	 * so both directions shut down together.
	 */
	private class ReceiverThread extends Thread {
		private final Thread parentThread;
		private final InputStream input;
		private final PacketHandler dataHandler;

		public ReceiverThread(Thread parentThread, InputStream input, Handler handler) {
			this.parentThread = parentThread;
			this.input = input;
			this.dataHandler = new PacketHandler(handler);
		}

		public void run() {
			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Start receiver thread.");

			if (input == null) {
				LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "Input Stream is null!");
				return;
			}

			// Refers to the outer class's handler field, which the constructor also passed to
			// PacketHandler.
			if (handler == null) {
				LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "Handler is null!");
				return;
			}

			// streamId comes from the outer class's constructor argument.
			dataHandler.setHeartbeatTimeout(streamId);

			byte[] bytePacket = new byte[16384];

			try {
				// isCancelled() here checks this receiver thread's interrupt flag, which run()
				// sets during shutdown.
				while (!isCancelled()) {
					int rxCount = input.read(bytePacket);
					if (rxCount == -1) {
						LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Socket closed!");
						break;
					} else if (rxCount > 0) {
						dataHandler.handlePacket(bytePacket, rxCount);
					}
				}

				input.close();
			} catch (IOException e) {
				LogUtil.log(0, DEBUG_ENABLED, LOG_TAG, "Socket I/O error!");
			}

			// Heartbeat and buffering are stopped on every exit path, including after an I/O
			// error.
			dataHandler.stopHeartbeat();
			dataHandler.stopBuffering();

			// Interrupting the parent wakes its blocked pipe read or its isCancelled() check, so
			// the send loop ends when the socket closes.
			if (!parentThread.isInterrupted()) {
				parentThread.interrupt();
			}

			LogUtil.log(1, DEBUG_ENABLED, LOG_TAG, "Stop receiver thread.");
		}
	}

	/**
	 * Looks up the host name of the first address passed in on a background thread and hands the
	 * result to the callback in onPostExecute.
	 */
	private static class AddressResolveTask extends AsyncTask<InetAddress, Void, String> {
		private final AddressResolveCallback callback;

		AddressResolveTask(AddressResolveCallback callback) {
			this.callback = callback;
		}

		@Override
		protected String doInBackground(InetAddress... addr) {
			return addr[0].getHostName();
		}

		@Override
		protected void onPostExecute(String result) {
			if (callback != null) {
				callback.onAddressResolved(result);
			}
		}
	}

	public interface AddressResolveCallback {
		void onAddressResolved(String address);
	}
}
