/*
 * Reassembles packets from a byte stream into a StreamBuffer, parses them and reports them through
 * an Android Handler or a callback. handlePacket appends each chunk, then parses as many packets
 * as it can, forwarding events and responses and recording heartbeats. Two timers share the
 * instance: the buffer timer discards buffered bytes after heartbeatTimeout plus 5 seconds with no
 * input, and the heartbeat timer posts REMOTE_CONNECTION_TIMEOUT after heartbeatTimeout with no
 * parsed packet or keepAlive call. Both restart on activity, so a steady stream keeps them from
 * firing.
 */
package com.jaldetor.lib.remote.handler;

import android.os.Handler;

import com.jaldetor.lib.remote.type.Msg;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.StreamBuffer;
import com.jaldetor.lib.util.LogUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class PacketHandler {

	private final static String TAG = "PacketHandler";
	private final static boolean DEBUG = true;
	
    public static final int TYPE_HEARTBEAT = 0;
    public static final int TYPE_COMMAND = 1;
    public static final int TYPE_RESPONSE = 2;
    public static final int TYPE_EVENT = 3;
    public static final int TYPE_DATA = 4;
    public static final int TYPE_ERROR = 5;
    public static final int TYPE_CONTROL = 6;    
    
    /**
     * Minimum gap between heartbeat notices from notifyPacketBuffering, also added to
     * heartbeatTimeout for the buffer timer, so the default buffer timeout is 40000 + 5000 = 45000
     * ms.
     */
    private static final int NOTIFY_INTERVAL_MS = 5000;	// 5 seconds    
    
    private final StreamBuffer buffer;
    private Timer bufferTimer;
    
    /**
     * Shared by heartbeat packets and notifyPacketBuffering; zero means no notice has been sent
     * yet, which forces the first one.
     */
    private long lastHeartbeatMillis = 0;
    private Timer heartbeatTimer;
    private int heartbeatTimeout = 40000;	// 40 seconds
    
    private final Handler handler;
    
    /**
     * Receives each packet parsed by handlePacketCallback, called on the thread that passed in the
     * data.
     */
    public interface PacketCallback {
    	void onPacket(Packet packet);
    };
    
    public PacketHandler(Handler messageHandler) {
    	// Default capacity is 320 * 1024 = 327680 bytes.
    	buffer = new StreamBuffer(320 * 1024);
    	handler = messageHandler;
    }

    public PacketHandler(int bufferSize, Handler messageHandler) {
    	buffer = new StreamBuffer(bufferSize);
    	handler = messageHandler;
    }
    
    /**
     * Replaces any pending buffer timer with a fresh one, so buffered bytes are dropped only after
     * a full quiet period since the last reset.
     */
    private void resetBufferTimer() {
        cancelBufferTimer();

        TimerTask task = new TimerTask() {
			@Override
			public void run() {
				LogUtil.log(1, DEBUG, TAG, "Buffering timeout!");
				buffer.discardAll();
			}
        };
        
        bufferTimer = new Timer();
        bufferTimer.schedule(task, heartbeatTimeout + NOTIFY_INTERVAL_MS);
    }
    
    /**
     * Synchronized with the timer task and cancelHeartbeatTimer so the field and the Timer it
     * names change together; a new Timer is built each time because a cancelled Timer cannot
     * schedule again.
     */
    private synchronized void resetHeartbeatTimer() {
    	cancelHeartbeatTimer();
    	final Timer timer = new Timer();
    	
        TimerTask task = new TimerTask() {
			@Override
			public void run() {
		        LogUtil.log(1, DEBUG, TAG, "Heart beat timeout!");
		        // The task cancels only its own Timer and clears the field only while it still
		        // holds that Timer, so a later cancel is a no-op.
		        synchronized (PacketHandler.this) {
		        	timer.cancel();
		        	if (heartbeatTimer == timer) {
		        		heartbeatTimer = null;
		        	}
		        }

                handler.obtainMessage(Msg.REMOTE_CONNECTION_TIMEOUT).sendToTarget();
			}
        };
        
        heartbeatTimer = timer;
        heartbeatTimer.schedule(task, heartbeatTimeout);
    }
    
    private void cancelBufferTimer() {
        if (bufferTimer != null) {
        	bufferTimer.purge();
        	bufferTimer.cancel();
        	bufferTimer = null;
        }    	
    }
    
    private synchronized void cancelHeartbeatTimer() {
        if (heartbeatTimer != null) {
        	heartbeatTimer.purge();
        	heartbeatTimer.cancel();
        	heartbeatTimer = null;
        }    	    	
    }
    
    /**
     * The new value applies to the heartbeat timer at once and to the buffer timer from its next
     * reset.
     */
    public void setHeartbeatTimeout(int ms) {
    	heartbeatTimeout = ms;
    	resetHeartbeatTimer();
    }
    
    /**
     * Appends the chunk, then parses in a loop until Packet.parse reports error 10 or 16; a
     * successful packet never ends the loop on its own.
     */
    public void handlePacket(byte[] data, int size) {
    	if (data == null || data.length == 0) {
            LogUtil.log(1, DEBUG, TAG, "handlePacket() stream has no data!");
            return;
        }
    	
    	buffer.writeBytes(data, size);
    	resetBufferTimer();

        while (true) {
        	Packet packet = Packet.parse(buffer);
        	if (!packet.isOk()) {
            	int err = packet.getError();
            	
            	// Codes 10 and 16 end this call and leave the buffered bytes untouched for the
            	// next chunk.
            	if (err == 10) {
                	break;
            	}
            	else if (err == 16) {
                	break;            		
            	}
            	else {
                	// Any other parse error drops one leading byte and tries again, scanning
                	// forward byte by byte; both timers are reset so the scan itself does not
                	// count as silence.
                	resetBufferTimer();
                	resetHeartbeatTimer();
                	notifyPacketBuffering();
                	buffer.discard(1);
            		continue;
            	}
        	}
        	
        	LogUtil.log(3, DEBUG, TAG, "packet=" + packet.toString());
        	
        	String msg;
        	int packetType = packet.getType();;
        	
        	// Only event and response packets reach the handler, carried as the message object of
        	// REMOTE_PACKET_RECEIVED.
        	if ((packetType == PacketHandler.TYPE_EVENT) || (packetType == PacketHandler.TYPE_RESPONSE)) {
        		if (handler != null) {
                    handler.obtainMessage(Msg.REMOTE_PACKET_RECEIVED, packet).sendToTarget();
                    LogUtil.log(3, DEBUG, TAG, "Sent a packet to remote controller.");
        		}
        		else {
        			msg = "Null handler!";
                    LogUtil.log(1, DEBUG, TAG, msg);
        		}
        	}
        	else if (packetType == PacketHandler.TYPE_HEARTBEAT) {
        		msg = "Received heart beat packet!";
        		
        		// Recording the time here also holds back notifyPacketBuffering for the next 5
        		// seconds.
        		lastHeartbeatMillis = Calendar.getInstance().getTimeInMillis();
        		if (handler != null) {
                    handler.obtainMessage(Msg.REMOTE_HEART_BEAT_RECEIVED).sendToTarget();
        		}
                LogUtil.log(1, DEBUG, TAG, msg);
        	}
        	else {
        		msg = "Invalid or unsupported packet type!";
                LogUtil.log(1, DEBUG, TAG, msg);
        	}
        	
        	// Every parsed packet, of any type, counts as link activity and restarts both timers.
        	resetBufferTimer();
        	resetHeartbeatTimer();
        	notifyPacketBuffering();
        }    	
    }

    /**
     * Unlike handlePacket, any parse error ends the loop without dropping a byte. The heartbeat
     * timer is never reset here.
     */
    public void handlePacketCallback(byte[] data, int size, PacketCallback callback) {
    	if (data == null || data.length == 0) {
            LogUtil.log(1, DEBUG, TAG, "handlePacket() stream has no data!");
            return;
        }
    	
    	if (callback == null) {
            LogUtil.log(1, DEBUG, TAG, "Null packet callback!");
            return;
    	}
    	
    	buffer.writeBytes(data, size);
    	resetBufferTimer();

        while (true) {
        	Packet packet = Packet.parse(buffer);
        	if (!packet.isOk()) {
        		break;
        	}
        	
            LogUtil.log(3, DEBUG, TAG, "packet=" + packet.toString());
            // Called synchronously per packet, so a slow callback delays parsing of the rest of
            // the buffer.
            callback.onPacket(packet);
        }
    }
    
    /**
     * Restarts the heartbeat timer without any data, for callers that see link activity elsewhere.
     */
    public void keepAlive() {
    	resetHeartbeatTimer();
    }
    
    /**
     * Cancels only the timer; bytes already in the buffer stay there.
     */
    public void stopBuffering() {
    	cancelBufferTimer();
    }

    public void stopHeartbeat() {
    	cancelHeartbeatTimer();
    }
    
    /**
     * Throttles heartbeat notices to one per 5 seconds: with the last at t=1000, a call at t=5500
     * (gap 4500) sends nothing, while one at t=7000 (gap 6000) sends and stores 7000.
     */
    private void notifyPacketBuffering() {
        long nowMillis = Calendar.getInstance().getTimeInMillis();
        if (lastHeartbeatMillis == 0 || ((nowMillis - lastHeartbeatMillis) > NOTIFY_INTERVAL_MS)) {
            lastHeartbeatMillis = nowMillis;
            
            if (handler != null) {
                handler.obtainMessage(Msg.REMOTE_HEART_BEAT_RECEIVED).sendToTarget();
            }
        }
    }
    
}
