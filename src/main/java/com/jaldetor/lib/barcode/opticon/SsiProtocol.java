/*
 * Frames commands to a barcode decoder over a byte transport and parses the decoder's frames on a
 * background thread. start opens the transport streams and launches a timeout watcher and a
 * receive thread. sendAndReceive writes a checksummed packet, starts the watch clock and blocks on
 * the shared ResponseHolder until the receive thread stores a reply or the watcher posts TIMEOUT;
 * for the four failure replies it resends once. Decode-data frames are acknowledged, reassembled
 * across intermediate packets and passed to the listener as strings in the current charset, and
 * event frames go to the listener as well. start must run before any send, and stop ends both
 * threads.
 */
package com.jaldetor.lib.barcode.opticon;

import android.os.SystemClock;

import com.jaldetor.lib.barcode.protocol.Endpoint;
import com.jaldetor.lib.barcode.protocol.ErrorCode;
import com.jaldetor.lib.barcode.protocol.MessageType;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSIBarcodeType;
import com.jaldetor.lib.barcode.vendor.motorola.type.SSIEventType;
import com.jaldetor.lib.transport.Transport;
import com.jaldetor.lib.event.ScanSSIEventListener;
import com.jaldetor.lib.bytes.ByteUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

/* Default Timeout time : 3 sec */
public class SsiProtocol {

	private static final String TAG = "b";

	/**
	 * Both appendChecksum on send and verifyChecksum on receive run only while this is true.
	 */
	private static final boolean CHECKSUM_ENABLED = true;

	/**
	 * The four header bytes are length, message type, source endpoint and status; the length byte
	 * counts these plus data but never the checksum.
	 */
	private static final int HEADER_SIZE = 4;

	/**
	 * The two-byte checksum follows the message, so a whole frame is the length byte's value plus
	 * 2.
	 */
	private static final int TRAILER_SIZE = 2;

	/**
	 * retransmit loops this many times, so a failed exchange gets exactly one resend.
	 */
	private static final int MAX_RETRIES = 1;

	private static final int DEFAULT_STATUS = 0x08;

	/**
	 * Seeds success in sendAndReceive, so any reply that is not one of the four failure types
	 * counts as success.
	 */
	private static final boolean RETRY_ENABLED = true;

	/**
	 * The watcher checks every 500 ms, so with 3000 ms a TIMEOUT is posted once more than 3000 ms
	 * have passed, at the first check after that.
	 */
	private static final int DEFAULT_TIMEOUT_MS = 3000;

	private final ScanSSIEventListener listener;
	/**
	 * receiver and watcher are created by start and set to null by stop; responseHolder is
	 * replaced on each start.
	 */
	private ReceiveThread receiver;
	private TimeoutWatcher watcher;
	private ResponseHolder responseHolder;
	private final Transport connection;
	/**
	 * Taken from the transport in start; the receive thread reads and writes them, and
	 * closeStreams closes them.
	 */
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Names the encoding used for decoded barcode strings; it starts as the platform default and
	 * returns to it whenever PARAM_DEFAULTS is sent.
	 */
	private String charset;
	private volatile boolean paused;
	/**
	 * elapsedRealtime in ms when the current wait began; zero means no wait is being timed.
	 */
	private long watchStart = 0;
	/**
	 * With zero or less the watcher resets the watch at its first check without posting TIMEOUT,
	 * so the sender waits until a reply arrives.
	 */
	private int timeout = DEFAULT_TIMEOUT_MS;

	/**
	 * Only stores collaborators; no stream is opened and no thread started until start.
	 */
	public SsiProtocol(final Transport connection, final ScanSSIEventListener listener) {
		this.listener = listener;
		this.receiver = null;
		this.watcher = null;
		this.responseHolder = null;
		this.connection = connection;
		this.inputStream = null;
		this.outputStream = null;
		this.paused = false;
		this.charset = Charset.defaultCharset().name();
	}

	/**
	 * Sends the error code's single byte as the NAK payload; a write failure returns false instead
	 * of throwing.
	 */
	private boolean sendNak(ErrorCode code) {

		try {
			final byte[] bs = new byte[] {code.getCode()};
			sendCommandWithData(MessageType.NAK, bs);
		} catch (IOException e) {
			LogUtil.log(0, true, TAG, "cmdNak(" + code.toString() + ") - failed to send NAK");
			return false;
		}

		return true;
	}

	/**
	 * Called from the receive thread for each decode-data frame; a write failure is only logged.
	 */
	private void sendAck() {

		try {
			sendCommand(MessageType.ACK);
		} catch (IOException e) {
			LogUtil.log(0, true, TAG, "failed to send ACK");
		}
	}

	/**
	 * Resends the same type and data up to MAX_RETRIES times, waiting after each send; it returns
	 * true at the first reply that is not TIMEOUT, INVALID_CHECKSUM, INVALID_SOURCE_MESSAGE or
	 * NAK, and false when every try fails or a send throws.
	 */
	private synchronized boolean retransmit(MessageType messageType, int status, byte[] data) {

		boolean retry = false;

		for (int i = 0; i < MAX_RETRIES; i++) {
			try {
				LogUtil.log(3, true, TAG, String.format(Locale.US, "Try to retransmit... : %d/%d", (i + 1), MAX_RETRIES));

				// waiting must be true before the packet leaves, or setResponse would drop a fast
				// reply and awaitResponse would return at once; the previous response stays in
				// place until a new one is stored.
				responseHolder.waiting = true;
				sendPacket(messageType, status, data);
				// The clock starts after the write returns, so the timeout covers only the wait
				// for the reply.
				startWatch();
			} catch (IOException e) {
				LogUtil.log(0, true, TAG, "sendPacket(" + messageType.toString() + ", " + status + ", [" + ByteUtil.toHexString(data) + "])" + " - failed to send packet");
				return false;
			}

			responseHolder.awaitResponse();

			MessageType response = responseHolder.getResponse();
			if (response == MessageType.TIMEOUT ||
				response == MessageType.INVALID_CHECKSUM ||
				response == MessageType.INVALID_SOURCE_MESSAGE ||
				response == MessageType.NAK) {
				LogUtil.log(0, true, TAG, "sendPacket(" + messageType.toString() + ", " + status + ", [" + ByteUtil.toHexString(data) + "])" + " - failed to response");
			} else {
				LogUtil.log(3, true, TAG, "Retransmit success");
				retry = true;
				break;
			}
		}

		return retry;
	}

	private boolean isWatching() {
		return (watchStart > 0);
	}

	/**
	 * Each packet is preceded by a single zero byte and a 35 ms pause; a failed write is only
	 * logged and the packet is still sent.
	 */
	private synchronized void wakeUp() {
        if (!writeData(new byte[] { 0 })) {  // wake up
        	LogUtil.log(0, true, TAG, "WakeUp failed!");
        }
        SysUtil.sleep(35);
	}

	/**
	 * Only meaningful while isWatching is true; at zero it returns the whole elapsedRealtime.
	 */
	private long getElapsedTime() {
		return SystemClock.elapsedRealtime() - watchStart;
	}

	private void resetWatch() {
		LogUtil.log(3, true, TAG, "Watching Reset!!!");
		watchStart = 0;
	}

	private void startWatch() {
		LogUtil.log(3, true, TAG, "Watching Start!!!");
		watchStart = SystemClock.elapsedRealtime();
	}

	/****************************************************************************************
	 * Send
	 ****************************************************************************************/

	public synchronized void setTimeout(int timeoutMs) {
		// The watcher reads this on each 500 ms check, so a new value applies from its next check.
		timeout = timeoutMs;
	}

	/**
	 * Fire-and-forget: no reply is awaited and the holder is not touched.
	 */
	public synchronized void sendCommand(MessageType messageType) throws IOException {
		sendPacket(messageType, DEFAULT_STATUS, null);
	}

	public synchronized void sendCommandWithStatus(MessageType messageType, int status) throws IOException {
		sendPacket(messageType, status, null);
	}

	/**
	 * Compared with the status byte of incoming decode-data frames: 0 completes a barcode, 1 is
	 * logged as a subsequent transmission and skipped, 2 is an intermediate piece to buffer.
	 */
	private final static int PACKET_OK = 0;
	private final static int PACKET_SUBSEQUENT = 1;
	private final static int PACKET_INTERMEDIATE = 2;

	public synchronized void sendPacket(MessageType messageType, int status, byte[] data) throws IOException {
		// Example: 3 data bytes give messageLength 7 and packetLength 9, and 7 is the first byte
		// sent; the cast to byte holds the value only while data has at most 251 bytes.
		int messageLength = HEADER_SIZE + ((data == null) ? 0 : data.length);
		int packetLength = messageLength + TRAILER_SIZE;

		// The buffer is sized for the full frame, so when appendChecksum sums the whole backing
		// array the two trailer slots are still zero and add nothing.
		ByteBuffer bb = ByteBuffer.allocate(packetLength);
		bb.put((byte)messageLength);
		bb.put(messageType.getCode());
		bb.put(Endpoint.Host.getCode());
		bb.put((byte)status);
		if (data != null) {
			bb.put(data);
		}

		if (CHECKSUM_ENABLED) {
			// Requires start to have created the receiver; before that, or after stop, this
			// throws NullPointerException.
			receiver.appendChecksum(bb);
		}
		byte[] packetData = bb.array();

		// wakeUp writes through writeData, which takes this same lock; Java monitors are
		// reentrant, so the nested call does not block.
		wakeUp();

		LogUtil.log(3, true, TAG, "postPacket(): cmd=" + messageType.toString() + " [" + messageLength + "]");
		try {
			// The write goes through the receive thread's writeData, which serializes writes on
			// that thread's monitor.
			receiver.writeData(packetData);
		} catch (IOException e) {
			LogUtil.log(0, true, TAG, "postPacket(): cmd=" + messageType.toString() + "[status: " + status + ", length: " + (data != null ? data.length : 0) + "] - failed to post packet");
			throw e;
		}
	}

	public synchronized void sendCommandWithData(MessageType messageType, byte[] data) throws IOException {
		sendPacket(messageType, DEFAULT_STATUS, data);
	}

	public void setPaused(boolean flag) {
		synchronized (this) {
			paused = flag;
		}
	}

	 public synchronized boolean sendAndReceive(MessageType messageType, int status, ByteArrayOutputStream os) {
		 return sendAndReceive(messageType, status, null, os);
	 }

	 public synchronized boolean sendAndReceive(MessageType messageType, int status, byte[] data, ByteArrayOutputStream os) {
		// Sending PARAM_DEFAULTS also resets the charset for decoded strings to the platform
		// default.
		if (messageType == MessageType.PARAM_DEFAULTS) {
			charset = Charset.defaultCharset().name();
		}

		boolean success = RETRY_ENABLED;
		// Must come before sendPacket: it clears the last response and data and marks the holder
		// waiting, so a reply parsed before this thread blocks is still recorded.
		responseHolder.setRequest(messageType);

		try {
			sendPacket(messageType, status, data);
			startWatch();
		} catch (IOException e) {
			LogUtil.log(0, true, TAG, "sendPacket(" + messageType.toString() + ", " + status + ", [" + ByteUtil.toHexString(data) + "])" + " - failed to send packet");
			return false;
		}

		// Returns when the receive thread calls setResponse or cancelWait, or the watcher posts
		// TIMEOUT; this thread keeps the protocol lock while blocked, so other senders wait their
		// turn.
		responseHolder.awaitResponse();

		// If a decode-data frame released the wait through cancelWait, response is still the
		// UNKNOWN set by setRequest and the default branch leaves success true.
		MessageType response = responseHolder.getResponse();
		switch (response) {
		case NAK:
			LogUtil.log(0, true, TAG, "sendPacket(" + messageType.toString() + ", " + status + ", [" + ByteUtil.toHexString(data) + "])" + " - failed to response NAK");
			// After a NAK the resend uses DEFAULT_STATUS + 1 (0x09); the other failure cases
			// resend with DEFAULT_STATUS, so neither keeps the caller's status.
			success = retransmit(messageType, DEFAULT_STATUS + 1, data);
			break;

		case TIMEOUT:
			LogUtil.log(0, true, TAG, "sendPacket(" + messageType.toString() + ", " + status + ", [" + ByteUtil.toHexString(data) + "])" + " - failed to timeout");
			success = retransmit(messageType, DEFAULT_STATUS, data);
			break;

		case INVALID_CHECKSUM:
			LogUtil.log(0, true, TAG, "sendPacket(" + messageType.toString() + ", " + status + ", [" + ByteUtil.toHexString(data) + "])" + " - failed to response invalid checksum");
			success = retransmit(messageType, DEFAULT_STATUS, data);
			break;

		case INVALID_SOURCE_MESSAGE:
			LogUtil.log(0, true, TAG, "sendPacket(" + messageType.toString() + ", " + status + ", [" + ByteUtil.toHexString(data) + "])" + " - failed to response invalid source message");
			success = retransmit(messageType, DEFAULT_STATUS, data);
			break;

		case UNKNOWN :
		default :
			break;
		}

		// The reply payload is copied only on success and only if the reply carried data; os is
		// reset first so it then holds just this reply, and otherwise it is left as it was.
		if (success && (os != null) && responseHolder.hasResponseData()) {
			os.reset();
			try {
				os.write(responseHolder.getResponseData());
				os.flush();
			} catch (IOException e) {
				LogUtil.log(0, true, TAG, "sendPacket(" + messageType.toString() + ", " + status + ", [" + ByteUtil.toHexString(data) + "])" + " - failed to invalid response data");
				return false;
			}
		}

		return success;
	 }

	 public synchronized boolean sendAndReceive(MessageType messageType, ByteArrayOutputStream os) {
		 return sendAndReceive(messageType, DEFAULT_STATUS, null, os);
	 }

	 public synchronized boolean sendAndReceive(MessageType messageType, byte[] data, ByteArrayOutputStream os) {
		 return sendAndReceive(messageType, DEFAULT_STATUS, data, os);
	 }

	/**
	 * An unsupported name keeps the current charset and returns false; an illegal or null name
	 * makes Charset.isSupported throw instead.
	 */
	public boolean setCharset(String charset) {
		if (!Charset.isSupported(charset)) {
			LogUtil.log(0, true, TAG, "setCharacterSet(" + charset + ") - failed to not supported");
			return false;
		}

		this.charset = charset;

		return true;
	}

	/**
	 * Writes raw bytes with no framing or checksum; a write failure gives false instead of an
	 * exception.
	 */
	public synchronized boolean writeData(byte[] data) {
		try {
			receiver.writeData(data);
		} catch (IOException e) {
			LogUtil.log(0, true, TAG, "failed to write data");
			return false;
		}

		return true;
	}

	/**
	 * Still waits for a reply and resends on failure like sendAndReceive; only the payload is
	 * discarded because no stream is passed.
	 */
	public synchronized boolean sendNoReply(MessageType messageType) {
		return sendAndReceive(messageType, DEFAULT_STATUS, null, null);
	}

	public synchronized boolean sendNoReply(MessageType messageType, int status) {
		return sendAndReceive(messageType, status, null, null);
	}

	public synchronized boolean sendNoReply(MessageType messageType, byte[] data) {
		 return sendAndReceive(messageType, DEFAULT_STATUS, data, null);
	 }

	public String getCharset() {
		synchronized (this) {
			return this.charset;
		}
	}

	public boolean isPaused() {
		synchronized (this) {
			return this.paused;
		}
	}

	public synchronized int getTimeout() {
		return (timeout);
	}

	/****************************************************************************************
	 * start/stop
	 ****************************************************************************************/

	public void start() {
		LogUtil.log(2, true, TAG, "Start SSI Protocol");

		synchronized (this) {
			this.paused = false;
		}

		// Streams are fetched once per start; the receive thread uses these fields directly.
		inputStream = connection.getInputStream();
		outputStream = connection.getOutputStream();

		// A fresh holder per start, so no response or waiting flag from an earlier run carries
		// over.
		responseHolder = new ResponseHolder();

		watcher = new TimeoutWatcher();
		watcher.start();

		// Created as an inner instance so it works on this object's streams, holder and listener;
		// a send made before this assignment throws, since sendPacket calls into receiver.
		receiver = this.new ReceiveThread();
		receiver.start();
	}

	public void stop() {
		LogUtil.log(2, true, TAG, "Stop SSI Protocol");

		if (watcher != null) {
			// The interrupt cuts the watcher's sleep short, so it sees stopped without waiting out
			// the rest of its 500 ms interval.
			watcher.cancel();
			watcher = null;
		}

		if (receiver != null) {
			// shutdown closes both streams, which clears running so the read loop exits, then
			// joins the thread.
			receiver.shutdown();
			receiver = null;
		}
	}

	/****************************************************************************************
	 * Inner Classes
	 ****************************************************************************************/

	private static class ResponseHolder {
		/**
		 * Recorded by setRequest and shown in the log when a wait is interrupted.
		 */
		private MessageType request;
		private MessageType response;
		private byte[] responseData;
		/**
		 * True from setRequest or retransmit until setResponse or cancelWait clears it;
		 * awaitResponse loops on it under the holder's monitor.
		 */
		private boolean waiting;

		public ResponseHolder() {
			this.request = this.response = MessageType.UNKNOWN;
			this.responseData = null;
			this.waiting = false;
		}

		/**
		 * Releases a waiting sender without storing anything, so getResponse keeps whatever value
		 * it had before.
		 */
		public void cancelWait() {
			if(waiting){
				waiting = false;

				synchronized (this) {
					notifyAll();
				}
			}
		}

		public void setRequest(MessageType request) {
			this.request = request;
			this.response = MessageType.UNKNOWN;
			this.responseData = null;
			this.waiting = true;
		}

		/**
		 * A reply that arrives while nobody waits is logged and dropped, so a late reply cannot
		 * overwrite a TIMEOUT already delivered.
		 */
		public void setResponse(MessageType response, byte[] data) {
			if (waiting) {
				this.response = response;
				this.responseData = data;
				this.waiting = false;

				synchronized (this) {
					notifyAll();
				}
			} else {
				LogUtil.log(0, true, TAG, "failed to setResponse(" + response + ")");
			}
		}

		public MessageType getRequest() {
			return request;
		}

		/**
		 * The watcher uses this to post TIMEOUT with no payload.
		 */
		public void setResponseStatus(MessageType response) {
			setResponse(response, null);
		}

		public synchronized MessageType getResponse() {
			return response;
		}

		public synchronized byte[] getResponseData() {
			return responseData;
		}

		public synchronized boolean hasResponseData() {
			return (responseData != null);
		}

		public synchronized boolean isWaiting() {
			return waiting;
		}

		/**
		 * The loop re-checks waiting after every wakeup; an interrupt ends the wait early and
		 * leaves response unchanged.
		 */
		public void awaitResponse() {
			try {
				LogUtil.log(2, true, TAG, "waitResponse()");

				synchronized (this) {
					while (waiting) {
						wait();
					}
				}
			} catch (InterruptedException e) {
				LogUtil.log(0, true, TAG, "Fialed to wait " + request + " command response");
			}
		}
	}

	private class TimeoutWatcher extends Thread {
		
		private static final long WATCH_INTERVAL_MS = 500;

		private boolean stopped = false;

		public TimeoutWatcher() {
		}

		public void cancel() {
			stopped = true;

			// If Running when to stop, Shut down now.
			interrupt();
			
			LogUtil.log(3, true, TAG, "Stop Watching Thread");
		}

		@Override
		public void run() {
			LogUtil.log(3, true, TAG, "Start Watching Thread");

			// Example: startWatch at 1000 ms with timeout 3000; at the check where elapsedRealtime
			// reads 4200, elapsed is 3200, TIMEOUT is posted and the watch is reset, so each wait
			// times out at most once.
			while (!stopped) {
				try {
					Thread.sleep(WATCH_INTERVAL_MS);
				} catch (InterruptedException e) {
				}

				if (isWatching()) {
					long elapsed = getElapsedTime();
					LogUtil.log(3, true, TAG, "Watching [" + elapsed + ", " + timeout + "]");
					if (elapsed > timeout) {
						if (timeout > 0) {
							responseHolder.setResponseStatus(MessageType.TIMEOUT);
						}
						// The reset also runs when timeout is zero or less, so the watcher stops
						// timing that wait.
						resetWatch();
					}
				}
			}
		}
	}

	private class ReceiveThread extends Thread {
		/**
		 * Size of both the read buffer in run and the field buffer that reassembles intermediate
		 * packets.
		 */
		private static final int BUFFER_SIZE = 4096;

		/**
		 * Status byte of the previous decode-data frame; PACKET_INTERMEDIATE means buffer holds
		 * receivedLength bytes of a barcode in progress.
		 */
		private byte lastPacketType = 0;
		private byte[] buffer = new byte[BUFFER_SIZE];
		private int receivedLength = 0;

		private boolean running = false;

		public ReceiveThread() {
		}

		/**
		 * Handles the one frame at the start of data, then moves the rest to index 0 and returns
		 * how many bytes remain. Example: 12 bytes with a first length byte of 7 make a 9-byte
		 * frame, so 3 bytes move down and 3 is returned.
		 */
		private int parseFrames(byte[] data, int length) {

			ByteBuffer bb = ByteBuffer.wrap(data, 0, length);

			int messageLength = bb.get() & 0xff;
			// The & 0xff gives 0..255, so only a zero byte lands here; it is dropped and the loop
			// in run looks at the next byte.
			if (messageLength <= 0) {
				// drop the empty length byte
				int remaining = length - 1;
				if (remaining > 0) {
					System.arraycopy(data, 1, data, 0, remaining);
				}
				return remaining;
			}

			MessageType messageType = MessageType.fromCode(bb.get());
			Endpoint messageSource = Endpoint.fromCode(bb.get());
			byte packetType = bb.get();
			byte[] messageData = null;

			// A length byte below 5 leaves messageData null.
			int dataLength = messageLength - HEADER_SIZE;
			if (dataLength > 0) {
				messageData = new byte[dataLength];
				bb.get(messageData);
			}

			// bb now sits just past the checksum, which verifyChecksum uses to find where the
			// summed bytes end.
			int checksum = bb.getShort();
			if (CHECKSUM_ENABLED) {
				if (!verifyChecksum(bb, (short)checksum)) {
					LogUtil.log(0, true, TAG, "failed to invalidate checksum");
					messageType = MessageType.INVALID_CHECKSUM;
					messageData = null;
				}
			}

			// A bad checksum or a source other than the decoder replaces the type and drops the
			// payload; this check runs second, so its type wins when both fail.
			if (messageSource != Endpoint.Decoder) {
				LogUtil.log(0, true, TAG, "failed to invalidate messagge source");
				messageType = MessageType.INVALID_SOURCE_MESSAGE;
				messageData = null;
			}

			// Any complete frame stops the timeout clock before dispatch, events and decode data
			// included.
			resetWatch();

			// The switch is on the enum ordinal, so these case numbers depend on the order of
			// MessageType's constants.
			switch (messageType.ordinal()) {
			case 9 : // DECODE_DATA

				// The ACK goes out before the payload is checked, so malformed decode data is
				// acknowledged too.
				sendAck();

				synchronized (this) {
					paused = false;
				}

				// Releases a sender blocked in awaitResponse without storing a reply.
				responseHolder.cancelWait();

				// The do-while(false) lets each malformed-input check leave with break, skipping
				// delivery and the final lastPacketType update.
				do {
					if ((messageData == null) || messageData.length <= 1) break;

					byte bt = messageData[0];
					LogUtil.log(3, true, TAG, "BarcodeType: " + bt);
					SSIBarcodeType barcodeType = SSIBarcodeType.valueOf(bt);
					if (barcodeType == null) barcodeType = SSIBarcodeType.UNKNOWN;

					char codeId;
					byte[] decodeData;

					// For these types codeId is 'P' and the first four payload bytes are skipped,
					// or only the first byte when this frame continues an intermediate packet.
					if ((barcodeType == SSIBarcodeType.QR_CODE) || (barcodeType == SSIBarcodeType.MICRO_QR) ||
						(barcodeType == SSIBarcodeType.MAXI_CODE) || (barcodeType == SSIBarcodeType.POSTNET) ||
						(barcodeType == SSIBarcodeType.PLANET) || (barcodeType == SSIBarcodeType.POSTAL_JAPAN) ||
						(barcodeType == SSIBarcodeType.POSTAL_UK) || (barcodeType == SSIBarcodeType.POSTAL_DUTCH) ||
						(barcodeType == SSIBarcodeType.POSTAL_AUSTRALIA) || (barcodeType == SSIBarcodeType.USPS_4CB_ONE_CODE_INTELIGENT_MAIL) ||
						(barcodeType == SSIBarcodeType.UPUFICS_POSTAL) || (barcodeType == SSIBarcodeType.DATA_MATRIX) ||
						(barcodeType == SSIBarcodeType.HANXIN)) {

						codeId = 'P';

						if (lastPacketType == PACKET_INTERMEDIATE) {
							decodeData = new byte[messageData.length - 1];
							System.arraycopy(messageData, 1, decodeData, 0, messageData.length - 1);
						} else {
							if (messageData.length < 4) break;
							decodeData = new byte[messageData.length - 4];
							System.arraycopy(messageData, 4, decodeData, 0, messageData.length - 4);
						}
					} else if (barcodeType == SSIBarcodeType.MULTI_PACKET_FORMAT) {

						codeId = 'P';

						// temp is the payload without its first byte: temp[0] is the real type,
						// temp[1] the sub-packet count, then each sub-packet has two skipped
						// bytes, a length byte L, one skipped byte and L-1 data bytes.
						if (messageData.length < 3) break;

						byte[] multiPacketData = new byte[messageData.length];
						byte[] temp = new byte[messageData.length - 1];
						System.arraycopy(messageData, 1, temp, 0, messageData.length - 1);

						barcodeType = SSIBarcodeType.valueOf(temp[0]);
						int packetCount = temp[1];

						int srcPos = 2;
						int dstPos = 0;
						boolean malformed = false;

						// A signed count of zero or less runs no iterations.
						for (int i = 0; i < packetCount; i++) {
							srcPos += 2;
							if (srcPos >= temp.length) {
								malformed = true;
								break;
							}
							int packetLength = temp[srcPos++];

							srcPos += 1;
							// Output advances by L but only L-1 bytes are copied, so each
							// sub-packet is followed by a zero byte; with L=3 two bytes land at
							// 0..1 and dstPos becomes 3. An L of zero or less is rejected.
							int leng = packetLength - 1;
							if ((leng < 0) || (srcPos > temp.length - leng) ||
								(packetLength >= multiPacketData.length - dstPos)) {
								malformed = true;
								break;
							}
							System.arraycopy(temp, srcPos, multiPacketData, dstPos, leng);
							srcPos += leng;
							dstPos += packetLength;
						}

						if (malformed) {
							LogUtil.log(0, true, TAG, "failed to parse multi packet data");
							break;
						}

						// The size check in the loop keeps dstPos inside the array for this final
						// zero.
						multiPacketData[dstPos] = 0;
						decodeData = multiPacketData;
					} else {
						// Other types carry the code id character in the second byte and data from
						// the third; a payload of type, id, '1', '2' yields the data "12".
						codeId = (char)messageData[1];
						decodeData = new byte[messageData.length - 2];
						System.arraycopy(messageData, 2, decodeData, 0, messageData.length - 2);
					}

					// Only logs; the branches below act on packetType.
					switch (packetType) {
					case PACKET_OK :
						LogUtil.log(2, true, TAG, "DECODE_DATA, OK.");
						break;

					case PACKET_SUBSEQUENT :
						LogUtil.log(2, true, TAG, "DECODE_DATA, Subsequent transmission. Skip it.");
						break;

					case PACKET_INTERMEDIATE :
						LogUtil.log(2, true, TAG, "DECODE_DATA, Intermediate packet.");
						break;
					}

					// Checks that the piece fits before copying; on overflow the partial barcode
					// is discarded and lastPacketType stays PACKET_OK. Example: receivedLength
					// 4000 with a 200-byte piece leaves room for only 96.
					if ((packetType == PACKET_OK || packetType == PACKET_INTERMEDIATE) &&
						(lastPacketType == PACKET_INTERMEDIATE || packetType == PACKET_INTERMEDIATE) &&
						(decodeData.length > buffer.length - receivedLength)) {
						LogUtil.log(0, true, TAG, "failed to assemble decode data");
						receivedLength = 0;
						buffer = new byte[BUFFER_SIZE];
						lastPacketType = PACKET_OK;
						break;
					}

					// A final packet completes the barcode, joined to the buffered pieces when the
					// previous frame was intermediate.
					if (packetType == PACKET_OK) {
						String decodeString = "";

						try {
							if (lastPacketType == PACKET_INTERMEDIATE) {
								System.arraycopy(decodeData, 0, buffer, receivedLength, decodeData.length);
								decodeString = new String(buffer, 0, buffer.length, charset);
							} else {
								decodeString = new String(decodeData, 0, decodeData.length, charset);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// The listener runs on the receive thread, so no further frame is parsed
						// until it returns.
						listener.onScannerEvent(barcodeType, codeId, decodeString);

						receivedLength = 0;

						buffer = null;
						buffer = new byte[BUFFER_SIZE];

						lastPacketType = PACKET_OK;
					} else if (packetType == PACKET_INTERMEDIATE) {
						System.arraycopy(decodeData, 0, buffer, receivedLength, decodeData.length);
						receivedLength += decodeData.length;
					}

					// Kept so the next frame knows whether it continues a partial barcode and how
					// many leading bytes to skip.
					lastPacketType = packetType;
				} while(false);

				break;

			case 10 : // SSI_EVENT

				do {
					if ((messageData == null) || (messageData.length <= 0)) break;

					// The first payload byte selects the event passed to the listener.
					SSIEventType event = SSIEventType.valueOf(messageData[0]);
					LogUtil.log(3, true, TAG, "RECV. " + messageType.toString() + " [" + messageLength + "] {" + event.toString() + "}");
					listener.onScannerEvent(event);
				} while (false);

				break;

			// replies handed over to the waiting request
			case 7 :
			case 8 :
			case 15 :
			case 16 :

				// setRequest marks the holder waiting before the packet goes out, so a reply that
				// lands before the sender reaches wait() is still picked up. The short pause is kept.
				if (responseHolder.isWaiting()) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
					}
				}

				// The payload is stored for sendAndReceive to copy out.
				responseHolder.setResponse(messageType, messageData);
				LogUtil.log(3, true, TAG, "RECV. " + messageType.toString() + " [" + messageLength + "] - [" + ((messageData == null) ? 0 : messageData.length) + "]");
				break;

			// Frames of other types have already stopped the watch and are otherwise ignored.
			default :
				break;
			}

			// Frame size is messageLength plus the two checksum bytes; leftover bytes move to the
			// front for the next pass.
			int remaining = length - (messageLength + TRAILER_SIZE);
			if (remaining > 0) {
				System.arraycopy(data, messageLength + TRAILER_SIZE, data, 0, remaining);
			}

			return remaining;
		}

		/**
		 * Sums every byte of the backing array as unsigned and appends its negative as a
		 * big-endian 16-bit value. Example: a sum of 0x0120 gives -0x0120, written as 0xFE 0xE0.
		 */
		private void appendChecksum(ByteBuffer bb) {
			byte[] data = bb.array();

			int checksum = 0;
			for (byte item : data) {
				checksum += (item & 0xff);
			}

			bb.putShort((short)(~checksum + 1));
		}

		/**
		 * Sums bytes 0 to messageLength-1 and compares the 16-bit negative with the received
		 * value; the frame must start at index 0, which parseFrames keeps by moving leftovers
		 * down. Example: a sum of 0x0120 matches 0xFEE0.
		 */
		private boolean verifyChecksum(ByteBuffer bb, short checksum) {
			byte[] data = bb.array();

			int checksumIndex = bb.position() - TRAILER_SIZE;
			int calcChecksum = 0;
			for (int idx = 0; idx < checksumIndex; idx++) {
				calcChecksum += data[idx] & 0xff;
			}

			calcChecksum = ~calcChecksum + 1;

			return ((short)calcChecksum == checksum);
		}

		private void closeStreams() {

			// Clearing running first makes the read loop exit at its next test; close errors are
			// only logged.
			running = false;

			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				LogUtil.log(0, true, TAG, "failed to close input stream.");
			}

			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {
				LogUtil.log(0, true, TAG, "failed to close output stream.");
			}
		}

		/**
		 * True once the buffer holds the first byte's value plus two. Example: first byte 7 with 8
		 * bytes held needs 9, so run waits for more.
		 */
		private boolean isAnalyzable(byte[] data, int size) {

			boolean result = false;

			if (size > 0) {
				int recvLen = (data[0] & 0xff) + TRAILER_SIZE;
				LogUtil.log(3, true, TAG, "isAnalyzable():  recvLen=" + recvLen + ", size=" + size + ", buf[0]=" + data[0]);
				result = ( recvLen <= size );
			}

			return (result);
		}

		public synchronized void shutdown() {

			closeStreams();

			// closeStreams does not null the stream fields, so this joins whenever start had set
			// them.
			if (this.isAlive() && ((inputStream != null) || (outputStream != null))) {
				try {
					this.join();
				} catch (Exception e) {
					LogUtil.log(0, true, TAG, "failed to join data receive thread.");
				}
			}

			LogUtil.log(2, true, TAG, "Cancel data receive thread");
		}

		/**
		 * Writes are serialized on this thread object's monitor; with a null outputStream nothing
		 * is written and no error is raised.
		 */
		public void writeData(byte[] data) throws IOException {

			synchronized (this) {
				try {
					if (outputStream != null) {

						LogUtil.log(3, true, TAG, "SEND. [" + ByteUtil.toHexString(data) + "]");

						outputStream.write(data);
					}
				} catch (IOException e) {
					LogUtil.log(0, true, TAG, "failed to write send data");
					throw e;
				}
			}
		}

		@Override
		public void run() {

			LogUtil.log(2, true, TAG, "Start data receive thread");

			// This local read buffer shadows the field buffer that holds reassembled barcode
			// pieces.
			byte[] buffer = new byte[BUFFER_SIZE];

			int totalReceiveBytes = 0;
			int receiveBytes = 0;
			// While true, a single-byte read into an empty buffer is dropped; the first read of
			// two or more bytes turns it off for the rest of the run.
			boolean doSkip = true;

			running = true;

			while (running) {
				try {
					// Polling available keeps read from blocking, so the loop notices running turn
					// false within about 10 ms.
					if (inputStream.available() == 0) {
						SysUtil.sleep(10);
						continue;
					}

					// Reads into the free tail after any partial frame left by parseFrames.
					receiveBytes = inputStream.read(buffer, totalReceiveBytes, BUFFER_SIZE - totalReceiveBytes);

					LogUtil.log(3, true, TAG, "RECV. [" + ByteUtil.toHexString(buffer, totalReceiveBytes, receiveBytes) + "] - [" + receiveBytes + ", " + totalReceiveBytes + "]");

					LogUtil.log(3, true, TAG, "receiveBytes : " + receiveBytes + ", totalReceiveBytes : " + totalReceiveBytes);

					if (totalReceiveBytes == 0 && receiveBytes == 1 && doSkip ) {
						SysUtil.sleep(10);

						LogUtil.log(0, true, TAG, String.format("unknown byte. recvBuffer[0]: 0x%02X", buffer[0]));

						totalReceiveBytes = 0;

						continue;
					} else if (receiveBytes > 0 && doSkip) {
						doSkip = false;

						LogUtil.log(0, true, TAG, "set to false doSkip");
					}

					totalReceiveBytes += receiveBytes;

					if (receiveBytes > 0) {
						// One read can bring several frames, so parsing repeats until only a
						// partial frame remains.
						while (isAnalyzable(buffer, totalReceiveBytes)) {
							LogUtil.log(3, true, TAG, "+ Analyze");
							totalReceiveBytes = parseFrames(buffer, totalReceiveBytes);
							LogUtil.log(3, true, TAG, "- Analyze, totalReceiveBytes :" + totalReceiveBytes);
						}
					}
				} catch (Exception e) {
					LogUtil.log(0, true, TAG, "failed to receive data...");
					// Any exception, including one from parsing or the listener, closes both
					// streams and ends the loop.
					closeStreams();
				}
			}

			LogUtil.log(2, true, TAG, "Stop data receive thread");
		}
	}
}
