/*
 * Exchanges text commands and replies with a 2D scan engine over a transport, and turns received
 * scan packets into listener events. start opens the streams and launches two threads: a receiver
 * that reads the input stream and parses it, and a watcher that ends a pending command wait once
 * the timeout passes. sendCommandAndWait arms the ResponseSlot, sends the packet and blocks. The
 * receiver fills the slot when an ACK or NAK reply arrives, or the watcher marks a timeout. In raw
 * mode the receiver instead collects bytes up to a CR LF ETX terminator and reports the barcode
 * type and text.
 */
package com.jaldetor.lib.barcode.opticon;

import android.os.SystemClock;

import com.jaldetor.lib.barcode.settings.TriggerAction;
import com.jaldetor.lib.barcode.vendor.honeywell.type.Barcode2dType;
import com.jaldetor.lib.event.Scan2dEventListener;
import com.jaldetor.lib.transport.Transport;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;
import com.jaldetor.lib.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * start must run before any send, because the receiver thread and the response slot are created
 * there and stay null until then.
 */
public class ProtocolIT5X80 {
    private static final int DEFAULT_TIMEOUT = 3000;
    private static final String TAG = "ProtocolIT5X80";
    private static final boolean DEBUG = true;
    private ReceiveThread receiver;
    private WatchThread watcher;
    private final Scan2dEventListener listener;
    private final Transport port;
    private ResponseSlot responseSlot;
    private InputStream input;
    private OutputStream output;
    private String charsetName;
    /**
     * Timeout in milliseconds for a command reply, read by the watcher thread; zero or less
     * disables timeout marking.
     */
    private int timeout = DEFAULT_TIMEOUT;
    /**
     * When set, incoming bytes are parsed as scan packets rather than command replies; the
     * receiver clears it after each delivered packet.
     */
    private volatile boolean rawMode;
    /**
     * Elapsed-realtime mark from which the watcher measures the reply timeout; startWatching and
     * stopWatching both reset it.
     */
    private long lastActivity = 0;
    /**
     * True while a command reply is being timed; the watcher ignores the clock when it is false.
     */
    private boolean watching = false;
    private boolean isWatching() {
        return watching;
    }
    private long elapsedSinceActivity() {
        return SystemClock.elapsedRealtime() - lastActivity;
    }
    private void stopWatching() {
        LogUtil.log(3, DEBUG, TAG, "Watching Reset!!!");
        lastActivity = SystemClock.elapsedRealtime();
        watching = false;
    }
    private void startWatching() {
        LogUtil.log(3, DEBUG, TAG, "Watching Start!!!");
        lastActivity = SystemClock.elapsedRealtime();
        watching = true;
    }

    public ProtocolIT5X80(Transport port, Scan2dEventListener listener) {
        this.listener = listener;
        this.receiver = null;
        this.watcher = null;
        this.responseSlot = null;
        this.port = port;
        this.input = null;
        this.output = null;
        this.rawMode = false;
        // Incoming bytes are decoded with this charset until setCharacterSet changes it.
        this.charsetName = Charset.defaultCharset().name();
    }

    public String getCharsetName() {
        synchronized (this) {
            return this.charsetName;
        }
    }

    public synchronized void setTimeout(int timeoutInMs) {
        this.timeout = timeoutInMs;
    }

    public void setRawMode(boolean isRawMode) {
        synchronized (this) {
            this.rawMode = isRawMode;
        }
    }

    public synchronized boolean sendCommand(TriggerAction cmd) {
        return sendCommandData(cmd, null);
    }

    /**
     * The packet is the command text with data appended. No terminator is added. start must have
     * run, because this goes through the receiver thread.
     */
    public synchronized boolean sendCommandData(TriggerAction cmd, String data) {
        boolean result = false;

        // The command text comes first and data is appended unchanged.
        String pkt = cmd.getText();
        if (data != null) {
            pkt += data;
        }

        try {
            this.receiver.sendData(pkt);
            result = true;
        } catch (IOException e) {
            LogUtil.log(0, true, TAG, "failed to post packet");
        }

        return result;
    }

    /**
     * The slot is armed before sending, so a reply that arrives quickly still finds it waiting.
     * The lock on this object is held for the whole wait, so the other synchronized methods, such
     * as setTimeout and writeData, block until the wait ends. stop is not synchronized, so it can
     * release the waiter. On success the reply, without its trailing period, is appended to
     * response.
     */
    public synchronized boolean sendCommandAndWait(TriggerAction command, String data, StringBuilder response) {
        // the DEFALT. menu command resets the character set to the platform default
        if (command == TriggerAction.Menu && data.equals("DEFALT.")) {
            this.charsetName = Charset.defaultCharset().name();
        }

        this.responseSlot.prepare(data);

        if (!sendCommandData(command, data)) {
            LogUtil.log(0, true, TAG, "failed to send pakcet(" + command.toString() + ", " + data + TextUtil.toPrintable(data) + ")");
            return false;
        } else {
            // The timeout clock starts only after the packet has been written.
            startWatching();
            this.responseSlot.awaitResponse();
            if (this.responseSlot.isTimedOut()) {
                LogUtil.log(0, true, TAG, "failed to send packet(" + command.toString() + ", " + data + TextUtil.toPrintable(data) + ") - Timeout");
                return false;
            } else {
                String responseData = this.responseSlot.getResponse();
                // An empty reply also results when the wait was released by stop or interrupted.
                if (responseData.isEmpty()) {
                    LogUtil.log(0, true, TAG, "failed to send packet(" + command.toString() + ", " + data + TextUtil.toPrintable(data) + ") - No Reponse");
                    return false;
                }

                response.append(responseData);
            }
        }

        return true;
    }

    /**
     * Only charset names the platform supports are accepted; otherwise the current charset stays
     * and false is returned.
     */
    public boolean setCharacterSet(String charset) {
        boolean result = false;

        if (!Charset.isSupported(charset)) {
            LogUtil.log(0, true, TAG, "setCharacterSet(" + charset + ") failed to not supported");
        } else {
            this.charsetName = charset;
            result = true;
        }

        return result;
    }

    public boolean isRawMode() {
        boolean result = false;

        synchronized (this) {
            result = this.rawMode;
        }

        return result;
    }

    public synchronized boolean writeData(String data) {
        boolean result = false;

        try {
            this.receiver.sendData(data);
            result = true;
        } catch (IOException e) {
            LogUtil.log(0, true, TAG, "failed to write data");
        }

        return result;
    }

    public synchronized int getTimeout() {
        return this.timeout;
    }

    /**
     * The slot is created before the threads start, because the receiver checks it for every chunk
     * it parses. The transport must already be connected for its streams to be usable.
     */
    public void start() {
        synchronized (this) {
            rawMode = false;
        }

        this.input = this.port.getInputStream();
        this.output = this.port.getOutputStream();

        this.responseSlot = new ResponseSlot();

        this.watcher = new WatchThread();
        this.watcher.start();

        this.receiver = new ReceiveThread();
        this.receiver.start();
    }

    /**
     * Releasing the slot first wakes any caller blocked in sendCommandAndWait before the threads
     * are stopped.
     */
    public void stop() {
        if (this.responseSlot != null) {
            this.responseSlot.release();
        }

        if (this.watcher != null) {
            this.watcher.cancel();
            this.watcher = null;
        }

        if (this.receiver != null) {
            this.receiver.shutdown();
            this.receiver = null;
        }
    }

    /**
     * Reads the input stream, keeps the undecoded remainder between reads, and passes text to
     * analyzeData, which returns how many characters it consumed.
     */
    private class ReceiveThread extends Thread {
        private static final int BUFFER_SIZE = 8192;

        // CR LF ETX
        private final String PACKET_END = new String(new byte[] {13, 10, 3});

        /**
         * The prefixes are the ASCII control bytes ACK and NAK, each followed by a period.
         */
        private final String ACK_PREFIX = new String(new byte[] {6, 46});
        private final String NAK_PREFIX = new String(new byte[] {21, 46});

        private boolean running = false;

        public ReceiveThread() {
        }

        /**
         * In raw mode, the text up to the last terminator becomes one event. If the text ends
         * exactly with a terminator, the segments between terminators are joined and marked as a
         * compound code. For example, "Aabc" followed by CR LF ETX is seven characters: the type
         * comes from 'A' and the message is "abc". With a pending command, every ACK or NAK reply
         * is consumed and handed to the slot. Otherwise all input is discarded.
         */
        private int analyzeData(String data) {
            int processed = 0;

            StringBuilder sb = new StringBuilder();
            boolean isCompoundCode = false;

            LogUtil.log(3, DEBUG, TAG, "Analyze [" + TextUtil.toPrintable(data) + "]");

            if (rawMode) {
                // Each pass leaves data with no complete terminator, so at most one event is
                // delivered per call.
                while (true) {
                    int li = data.lastIndexOf(PACKET_END);
                    if (li < 0) {
                        break;
                    }

                    if (data.length() <= li + PACKET_END.length()) {
                        processed = data.length();

                        while (true) {
                            int offset = data.indexOf(PACKET_END);
                            if (offset < 0) {
                                LogUtil.log(0, true, TAG, "offset is null  ");
                                data = "";
                                break;
                            }

                            if (data.length() > (offset + PACKET_END.length())) {
                                sb.append(data.substring(0, offset));
                                // One extra character after each inner terminator is skipped as
                                // well as the terminator itself.
                                data = data.substring(offset + PACKET_END.length() + 1);
                                isCompoundCode = true;
                            } else {
                                sb.append(data);
                                data = "";
                                break;
                            }
                        }
                    } else {
                        // The text after the last terminator is kept for the next read.
                        sb = new StringBuilder(data.substring(0, li + PACKET_END.length()));
                        data = data.substring(li + PACKET_END.length());

                        processed = sb.length();
                    }

                    synchronized (this) {
                        ProtocolIT5X80.this.rawMode = false;
                    }

                    Barcode2dType type = null;
                    if (isCompoundCode){
                        type = Barcode2dType.COM_CODE;
                    }else{
                        type = Barcode2dType.valueOf(sb.charAt(0));
                    }

                    // Drops the leading type character and the three terminator characters.
                    String msg = sb.substring(1, sb.length() - PACKET_END.length());
                    listener.onScannerEvent(type, msg);
                }
            } else if (ProtocolIT5X80.this.responseSlot.isWaiting()) {
                int scanOffset = 0;
                while (true) {
                    // A reply runs from the start of the buffer through the prefix. For example,
                    // "DEFALT" followed by ACK and a period gives the response "DEFALT" plus the
                    // ACK character, because the last period is cut off.
                    int ackOffset = data.indexOf(ACK_PREFIX);
                    if (ackOffset >= 0) {
                        if (data.length() < ackOffset + ACK_PREFIX.length()) {
                            sb = new StringBuilder(data);
                            data = "";
                        } else {
                            sb = new StringBuilder(data.substring(0, ackOffset + ACK_PREFIX.length()));
                            data = data.substring(sb.length());
                        }

                        processed += sb.length();

                        // The reply is handed on only after this short pause.
                        SysUtil.sleep(50);

                        stopWatching();

                        String response;
                        scanOffset = sb.lastIndexOf(".");
                        if (scanOffset >= 0) {
                            response = sb.substring(0, scanOffset);
                        } else {
                            response = sb.toString();
                        }

                        ProtocolIT5X80.this.responseSlot.setResponse(response);
                    } else {
                        // A negative start index is treated as zero, so the NAK search covers the
                        // whole text.
                        ackOffset = data.indexOf(NAK_PREFIX, ackOffset);
                        if (ackOffset < 0) {
                            // Leaves the unmatched text unconsumed, so it is kept and rescanned
                            // together with the next read.
                            break;
                        }

                        if (data.length() < ackOffset + NAK_PREFIX.length()) {
                            sb = new StringBuilder(data);
                            data = "";
                        } else {
                            sb = new StringBuilder(data.substring(0, ackOffset + NAK_PREFIX.length()));
                            data = data.substring(sb.length());
                        }

                        processed += sb.length();

                        SysUtil.sleep(50);

                        stopWatching();

                        String response;
                        scanOffset = sb.lastIndexOf(".");
                        if (scanOffset >= 0) {
                            response = sb.substring(0, scanOffset);
                        } else {
                            response = sb.toString();
                        }

                        ProtocolIT5X80.this.responseSlot.setResponse(response);
                    }
                }
            } else {
                // Text that arrives while no command is pending and raw mode is off is dropped.
                processed = data.length();
            }

            return processed;
        }

        private void closeStreams() {
            // Clearing the flag ends the run loop at its next check, and closing the input makes
            // any blocked read fail so the loop exits.
            running = false;
            
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                LogUtil.log(0, true, TAG, "failed to close input stream.");
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                LogUtil.log(0, true, TAG, "failed to close output stream.");
            }
        }

        public synchronized void shutdown() {
            closeStreams();

            // The stream fields are never set back to null, so after start this joins whenever the
            // thread is still running.
            if (this.isAlive() && (input != null || output != null)) {
                try {
                    this.join();
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG, TAG, "failed to join data receive thread.");
                }
            }

            LogUtil.log(2, DEBUG, TAG, "Cancel data receive thread");
        }

        public synchronized void sendData(String data) throws IOException {
            try {
                if (ProtocolIT5X80.this.output != null) {
                    LogUtil.log(3, DEBUG, TAG, "SEND. " + TextUtil.toPrintable(data));
                    ProtocolIT5X80.this.output.write(data.getBytes());
                }
            } catch (IOException e) {
                LogUtil.log(0, true, TAG, "failed to write send data");
                throw e;
            }
        }

        @Override
        public void run() {
            LogUtil.log(2, DEBUG, TAG, "Start data receive thread");
            
            int length = 0;
            int rawLength = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            byte[] rawBuffer = new byte[BUFFER_SIZE];
            String data = "";

            running = true;

            try {
                while (running) {
                    // Polls with a 10 ms sleep while nothing is available, so the running flag is
                    // rechecked between reads.
                    if ((length = input.available()) == 0) {
                        SysUtil.sleep(10);
                        continue;
                    }

                    length = input.read(buffer, 0, BUFFER_SIZE);

                    if (rawMode) {
                        // Raw bytes are collected and the whole buffer is decoded again after each
                        // read, so a multi-byte character split across two reads decodes as one.
                        System.arraycopy(buffer, 0, rawBuffer, rawLength, length);
                        rawLength += length;
                        data = new String(rawBuffer, 0, rawLength, charsetName);
                    } else {
                        data += new String(buffer, 0, length, charsetName);
                    }
                    
                    if (length > 0) {
                        LogUtil.log(3, DEBUG, TAG, "+ Analyze");
                        int processed = analyzeData(data);
                        LogUtil.log(3, DEBUG, TAG, "- Analyze");
                        
                        // Nothing was consumed, so the text is kept and grows with the next read.
                        if (processed <= 0) {
                            continue;
                        } else if (processed < data.length()) {
                            data = data.substring(processed);
                            rawLength = 0;
                        } else {
                            data = "";
                            // The raw buffer is reset once any accumulated character has been
                            // consumed.
                            rawLength = 0;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.log(0, true, TAG, "failed to receive data...");
                closeStreams();
            }

            LogUtil.log(2, DEBUG, TAG, "Stop data receive thread");
        }
    }

    /**
     * Checks every 500 ms whether a pending reply is overdue, so a timeout fires between timeout
     * and about timeout plus 500 ms after sending. With the default 3000, the slot is marked after
     * roughly 3 to 3.5 seconds.
     */
    private class WatchThread extends Thread {
        private static final long POLL_INTERVAL_MS = 500;
        
        private boolean stopRequested = false;

        public void cancel() {
            this.stopRequested = true;
            // The interrupt cuts the current sleep short so the loop sees the stop request right
            // away.
            this.interrupt();

            LogUtil.log(3, DEBUG, TAG, "Stop Watching Thread");
        }

        @Override
        public void run() {
            LogUtil.log(3, DEBUG, TAG, "Start Watching Thread");

            while (!stopRequested) {
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException e) {
                }

                if (isWatching()) {
                    long elapsed = elapsedSinceActivity();
                    LogUtil.log(3, DEBUG, TAG, "Watching [" + elapsed + ", " + timeout + "]");
                    if (elapsed > timeout) {
                        // With a timeout of zero or less, the watching flag is reset but the slot
                        // is never marked, so the caller waits until a reply arrives or stop
                        // releases it.
                        if (timeout > 0) {
                            responseSlot.markTimeout();
                        }
                        stopWatching();
                    }
                }
            }
        }
    }

    /**
     * Hand-off for one outstanding reply. A wait is armed by prepare, and ended by setResponse,
     * markTimeout or release, each of which notifies the waiter.
     */
    private static class ResponseSlot {
        /**
         * The command text kept only for the failure log messages.
         */
        private String command;
        private String response;
        private boolean waiting;
        private boolean timedOut;

        public ResponseSlot() {
            this.command = "";
            this.response = "";
            this.waiting = false;
            this.timedOut = false;
        }

        public synchronized void release() {
            if (this.waiting) {
                // Leaves timedOut false and the response empty, which the waiter reports as no
                // response.
                this.waiting = false;
                this.notifyAll();
            }
        }

        public void prepare(String cmd) {
            this.command = cmd;
            this.response = "";
            this.waiting = true;
            this.timedOut = false;
        }

        public synchronized String getResponse() {
            return this.response;
        }

        public void setResponse(String response) {
            LogUtil.log(2, DEBUG, TAG, "setResponse()");

            // A reply that arrives when no wait is armed, for example after a timeout, is logged
            // and dropped.
            if (this.waiting) {
                this.response = response;
                this.timedOut = false;
                this.waiting = false;
                synchronized (this) {
                    this.notifyAll();
                }
            } else {
                LogUtil.log(0, true, TAG, "failed to setResponse(" + this.command + ")");
            }
        }

        public synchronized String getCommand() {
            return this.command;
        }

        public synchronized boolean isTimedOut() {
            return this.timedOut;
        }

        public synchronized boolean isWaiting() {
            return this.waiting;
        }

        public void markTimeout() {
            if (this.waiting) {
                this.response = "";
                this.timedOut = true;
                this.waiting = false;
                synchronized (this) {
                    this.notifyAll();
                }
            } else {
                LogUtil.log(0, true, TAG, "failed to setTimeout(" + this.command + ")");
            }
        }

        /**
         * Returns once the wait has ended. An interrupt returns with timedOut false and an empty
         * response, which sendCommandAndWait then reports as no response.
         */
        public void awaitResponse() {
            try {
                LogUtil.log(2, DEBUG, TAG, "waitResponse()");
                synchronized (this) {
                    // The loop guards against a wake-up that occurs while waiting is still true.
                    while (this.waiting) {
                        this.wait();
                    }
                }
            } catch (InterruptedException e) {
                LogUtil.log(0, true, TAG, "Fialed to wait " + command + " command response");
            }
        }
    }
}
