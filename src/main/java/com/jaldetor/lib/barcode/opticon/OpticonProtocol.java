/*
 * Runs a command/reply exchange with a barcode scanner over a Transport. Outgoing commands are
 * framed as ESC, the command bytes and CR, and written through the receive thread, while the
 * calling thread blocks in sendPacketAndWait until a reply arrives. A ReceiveThread polls the
 * input stream and splits the bytes into three kinds of frame: STX-led barcode frames passed to
 * the listener, single-byte ACK/NAK replies, and CR-terminated parameter data. Replies go to a
 * shared CommandResponse, whose waiting flag and monitor wake the blocked sender, and a
 * WatchdogThread posts TIME_OUT when a request stays unanswered too long. startProtocol must run
 * before any send method, because it creates the response object and both threads.
 */
package com.jaldetor.lib.barcode.opticon;

import android.os.SystemClock;

import com.jaldetor.lib.barcode.protocol.command.ScannerCommand;
import com.jaldetor.lib.barcode.vendor.opticon.type.OpticonBarcodeType;
import com.jaldetor.lib.transport.Transport;
import com.jaldetor.lib.event.ScanOpticonEventListener;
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

public class OpticonProtocol {
    private static final String TAG = "c";
    private static final boolean DEBUG = true;

    private static final byte STX = 0x02;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final byte CR = '\r';

    private static final String DEFAULT_CHARSET_NAME = "GB18030";

    /**
     * Milliseconds, measured with SystemClock.elapsedRealtime, but only checked by the watchdog
     * every 500 ms, so a timeout is noticed later than this value.
     */
    private static final int DEFAULT_TIMEOUT = 300;

    private final ScanOpticonEventListener listener;
    private final Transport port;

    private InputStream inputStream;
    private OutputStream outputStream;

    private ReceiveThread receiveThread;

    /**
     * Shared by the sending caller, the receive thread and the watchdog; it is null before
     * startProtocol and after stopProtocol.
     */
    private CommandResponse response;
    private WatchdogThread watchdog;
    private int timeout = DEFAULT_TIMEOUT;

    /**
     * Zero means no request is being timed; otherwise it holds the elapsedRealtime value taken
     * just after the last waited-for send.
     */
    private long watchStartTime = 0;
    /**
     * Set by callers through setBusy and cleared by the receive thread whenever a barcode frame
     * arrives.
     */
    private volatile boolean busy;
    /**
     * Used only to decode the payload of STX barcode frames.
     */
    private String charset;

    public OpticonProtocol(Transport port, ScanOpticonEventListener listener) {
        this.listener = listener;
        this.port = port;
        this.receiveThread = null;
        this.response = null;
        this.watchdog = null;
        this.charset = DEFAULT_CHARSET_NAME;
    }

    private boolean isWatching() {
        return watchStartTime > 0;
    }

    private long getElapsed() {
        return SystemClock.elapsedRealtime() - watchStartTime;
    }

    private void resetWatch() {
        LogUtil.log(3, DEBUG, TAG, "Watching Reset!!!");
        watchStartTime = 0;
    }

    private void startWatch() {
        LogUtil.log(3, DEBUG, TAG, "Watching Start!!!");
        watchStartTime = SystemClock.elapsedRealtime();
    }

    public synchronized void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setBusy(boolean busy) {
        synchronized (this) {
            this.busy = busy;
        }
    }

    /**
     * Arms the response for cmd and writes the packet, but never starts the watch or waits, so any
     * ACK that arrives is stored but nobody reads it here.
     */
    public synchronized boolean sendCommand(ScannerCommand cmd) {
        byte[] bytes = cmd.getBytes();
        response.setRequest(cmd);
        // Capacity is the command length plus one byte each for ESC and CR. For example, a 3-byte
        // command becomes [27, b0, b1, b2, 13], so array() returns exactly the filled packet.
        ByteBuffer bb = ByteBuffer.allocate(bytes.length + 2);
        byte escape = 27;
        bb.put(escape);
        if (bytes != null) {
            bb.put(bytes);
        }
        bb.put((byte) 0x0D);
        byte[] sendData = bb.array();
        try {
            receiveThread.writeData(sendData);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The reply data, if any, is copied into responseBuffer by sendPacketAndWait.
     */
    public synchronized boolean sendCommandForResponse(ScannerCommand cmd, ByteArrayOutputStream responseBuffer) {
        byte[] bytes = cmd.getBytes();
        return sendPacketAndWait(cmd, bytes, responseBuffer);
    }

    /**
     * Sends bytes framed by sendBytes, then blocks until the receive thread or watchdog settles
     * the response. Returns false on a write error, NAK or timeout (except the tolerated version
     * request), and true otherwise.
     */
    public synchronized boolean sendPacketAndWait(ScannerCommand cmd, byte[] bytes, ByteArrayOutputStream responseBuffer) {
        // Reading the field once keeps this call on one object even if stopProtocol sets the field
        // to null during the wait.
        final CommandResponse response = this.response;
        // Arming before the write means an ACK arriving at once finds waiting set; otherwise
        // setResponse logs a failure and the reply is dropped.
        response.setRequest(cmd);
        if (!sendBytes(bytes)) {
            return false;
        }
        // The timer starts only after a successful write, and ACK or NAK reset it in the receive
        // thread.
        startWatch();

        LogUtil.log(0, DEBUG, TAG, "+ waitResponse");
        // Returns once a code is posted, cancel is called, or the thread is interrupted.
        response.waitResponse();
        LogUtil.log(0, DEBUG, TAG, "- waitResponse");

        ScannerCommand resCmd = response.getResponseCode();
        // After cancel or an interrupt the code is still UNKNOWN, which falls to the default
        // branch, so the call goes on and returns true.
        switch (resCmd) {
            case RECV_ACK:
                // do nothing
                break;
            case RECV_NAK:
                LogUtil.log(0, DEBUG, TAG
                        , String.format(Locale.US, "failed to send packet (%s,  [%s]) - response NAK", cmd.toString(), ByteUtil.toHexString(bytes)));
                return false;
            case TIME_OUT:
                LogUtil.log(0, DEBUG, TAG
                        , String.format(Locale.US, "failed to send packet (%s,  [%s]) - Timeout", cmd.toString(), ByteUtil.toHexString(bytes)));
                if (bytes == ScannerCommand.TRANSMIT_SW_VERSION.getBytes()) {
                    // A timeout on the software version request is tolerated: the scanner may have ACK disabled.
                    LogUtil.log(0, DEBUG, TAG, "ACK is disabled??");
                } else {
                    return false;
                }
                break;
            default:
                LogUtil.log(0, DEBUG, TAG
                        , "resCmd : " + resCmd.toString());
                break;
        }

        // For an ACK to a normal command the data is the single ACK byte, so the buffer ends up as
        // [0x06]. For PARAM_REQUEST it holds the parameter bytes without their CR. With no data,
        // the buffer is left unchanged.
        if (responseBuffer != null) {
            if (response.hasResponseData()) {
                responseBuffer.reset();

                try {
                    responseBuffer.write(response.getResponseData());
                    responseBuffer.flush();
                } catch (IOException e) {
                    LogUtil.log(0, DEBUG, TAG
                            , String.format(Locale.US, "failed to send packet [%s]", ByteUtil.toHexString(bytes)));
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * A new charset affects only barcode frames parsed after this call.
     */
    public boolean setCharset(String charset) {
        if (Charset.isSupported(charset) == false) {
            LogUtil.log(0, DEBUG, TAG, String.format(Locale.US, "%s is not supported!", charset));
            return false;
        }
        this.charset = charset;
        return true;
    }

    /**
     * Uses the same ESC/CR framing as sendCommand but leaves the response object alone;
     * sendPacketAndWait arms it before calling this.
     */
    public synchronized boolean sendBytes(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.allocate(bytes.length + 2);
        byte escape = 27;
        bb.put(escape);
        if (bytes != null) {
            bb.put(bytes);
        }
        bb.put((byte) 0x0D);
        byte[] sendData = bb.array();

        try {
            receiveThread.writeData(sendData);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public String getCharset() {
        synchronized (this) {
            return charset;
        }
    }

    public synchronized boolean requestCommand(ScannerCommand cmd) {
        return sendPacketAndWait(cmd, cmd.getBytes(), null);
    }

    /**
     * The bytes are sent as given, under PARAM_REQUEST, so the receive thread treats a
     * CR-terminated reply as parameter data; with no buffer passed, only the success flag comes
     * back.
     */
    public synchronized boolean requestParam(byte[] bytes) {
        return sendPacketAndWait(ScannerCommand.PARAM_REQUEST, bytes, null);
    }

    public boolean isBusy() {
        synchronized (this) {
            return busy;
        }
    }

    public synchronized int getTimeout() {
        return timeout;
    }

    /**
     * The response must exist before the receive thread starts, because parseReceived writes to it
     * as soon as ACK, NAK or other data arrives.
     */
    public void startProtocol() {
        LogUtil.log(2, DEBUG, TAG, "Start Opticon Protocol");

        inputStream = port.getInputStream();
        outputStream = port.getOutputStream();

        response = new CommandResponse();

        watchdog = new WatchdogThread();
        watchdog.start();

        receiveThread = new ReceiveThread();
        receiveThread.start();
    }

    /**
     * Both threads are stopped before the response is cancelled and cleared, since both of them
     * use it.
     */
    public void stopProtocol() {
        LogUtil.log(2, DEBUG, TAG, "Stop Opticon Protocol");

        if (watchdog != null) {
            watchdog.stopWatching();
            watchdog = null;
        }

        if (receiveThread != null) {
            receiveThread.stopReceiving();
            receiveThread = null;
        }

        // cancel() wakes a caller still blocked in waitResponse before the response is dropped.
        if (response != null) {
            response.cancel();
            response = null;
        }

        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            outputStream = null;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            inputStream = null;
        }
    }

    /**
     * Holds the state for one outstanding request: the waiting flag, the command it answers, and
     * the reply code and data. Its monitor is the one a sender waits on.
     */
    private static class CommandResponse {
        /**
         * True from setRequest until a non-null code is posted or cancel runs; waitResponse loops
         * on it.
         */
        private boolean waiting;

        private ScannerCommand reqCommand = ScannerCommand.UNKNOWN;
        private ScannerCommand responseCode = ScannerCommand.UNKNOWN;
        private byte[] responseData = null;

        public CommandResponse() {
            setWaitingState(false, "CommandResponse");
        }

        private void setWaitingState(boolean waiting, String tag) {
            LogUtil.log(0, DEBUG, TAG, String.format(Locale.US, "%s, set to %s", tag, waiting));
            this.waiting = waiting;
        }

        /**
         * Does nothing when no request is pending, so a cancel that finds nobody waiting leaves no
         * state behind.
         */
        public void cancel() {
            if (waiting) {
                setWaitingState(false, "cancel");
                synchronized (this) {
                    notifyAll();
                }
            }
        }

        /**
         * Clears the code and data left over from the previous request, so every wait starts from
         * UNKNOWN with no data.
         */
        public void setRequest(ScannerCommand command) {
            reqCommand = command;
            responseCode = ScannerCommand.UNKNOWN;
            responseData = null;

            setWaitingState(true, "setReqCommand");
        }

        /**
         * With a null cmd the data is stored but the waiter stays blocked; a non-null code also
         * releases it.
         */
        public void setResponseWithData(ScannerCommand cmd, byte[] b) {
            if (waiting) {
                responseCode = cmd;
                responseData = b;

                if (cmd != null) {
                    setWaitingState(false, "setResponse 2");
                    synchronized (this) {
                        notifyAll();
                    }
                }
            } else {
                LogUtil.log(0, DEBUG, TAG, "failed to setResponse(" + cmd + ")");
            }
        }

        /**
         * Stores parameter data without waking the sender, so it is kept until the following ACK
         * code releases the waiter.
         */
        public void setResponseData(byte[] b) {
            setResponseWithData(null, b);
        }

        public ScannerCommand getRequest() {
            return reqCommand;
        }

        /**
         * Unlike setResponseWithData, this leaves responseData untouched, so parameter data stored
         * earlier survives the ACK.
         */
        public void setResponseCode(ScannerCommand cmd) {
            if (waiting) {
                responseCode = cmd;

                if (cmd != null) {
                    setWaitingState(false, "setResponse");
                    synchronized (this) {
                        notifyAll();
                    }
                }
            } else {
                LogUtil.log(0, DEBUG, TAG, "failed to setResponse(" + cmd + ")");
            }
        }

        public synchronized ScannerCommand getResponseCode() {
            return responseCode;
        }

        public synchronized byte[] getResponseData() {
            return responseData;
        }

        public synchronized boolean hasResponseData() {
            return responseData != null;
        }

        public synchronized boolean isWaiting() {
            return waiting;
        }

        /**
         * The loop re-checks waiting after each wakeup. An interrupt ends the wait early, and the
         * caller then sees whatever code is set, possibly UNKNOWN.
         */
        public void waitResponse() {
            try {
                LogUtil.log(2, DEBUG, TAG, "waitResponse()");
                synchronized (this) {
                    while (waiting) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                LogUtil.log(0, DEBUG, TAG, "Fialed to wait " + reqCommand + " command response");
            }
        }
    }

    /**
     * Polls the shared watch every CHECK_INTERVAL_MS and converts an overdue request into a
     * TIME_OUT code.
     */
    private class WatchdogThread extends Thread {
        private static final long CHECK_INTERVAL_MS = 500;

        private boolean stopped = false;

        public WatchdogThread() {
        }

        public void stopWatching() {
            // Interrupting cuts the current sleep short, so the loop sees stopped without waiting
            // out the interval.
            stopped = true;
            this.interrupt();

            LogUtil.log(2, DEBUG, TAG, "Stop Watching Thread");
        }

        @Override
        public void run() {
            LogUtil.log(3, DEBUG, TAG, "Start Watching Thread");

            while (!stopped) {
                try {
                    Thread.sleep(CHECK_INTERVAL_MS);
                } catch (InterruptedException e) {
                    // ignore interruption
                }

                if (isWatching()) {
                    long elapsed = getElapsed();
                    LogUtil.log(3, DEBUG, TAG, "Watching [" + elapsed + ", " + timeout + "]");

                    // Example: with timeout 300 and a check coming 200 ms after the send, nothing
                    // happens; the next check, at about 700 ms, posts TIME_OUT. With timeout 0 or
                    // less, the watch is reset but no code is posted, so the caller waits for ACK
                    // or NAK.
                    if (elapsed > timeout) {
                        if (timeout > 0) {
                            response.setResponseCode(ScannerCommand.TIME_OUT);
                        }

                        // Resetting the watch makes each request time out at most once.
                        resetWatch();
                    }
                }
            }
        }
    }

    /**
     * Owns the read loop and the write path, and rebuilds frames from a 4096-byte buffer that can
     * hold several partial or complete frames.
     */
    private class ReceiveThread extends Thread {
        private static final int BUFFER_SIZE = 4096;

        private boolean running = false;

        public ReceiveThread() {
        }

        /**
         * Call it only when hasCompleteFrame is true. It consumes the first frame, moves the
         * leftover bytes to the front of buf, and returns how many remain.
         */
        private int parseReceived(byte[] buf, int size) {
            int offset;
            byte[] dst;

            LogUtil.log(3, DEBUG, TAG, String.format(Locale.US, "RECV. Analyze, [%s] - [%d]", ByteUtil.toHexString(buf, 0, size), size));
            ByteBuffer bb = ByteBuffer.wrap(buf, 0, size);

            byte frontByte = bb.get();
            String data = "";

            switch (frontByte) {
                case STX: {
                    synchronized (this) {
                        busy = false;
                    }

                    // six ASCII digits giving the data length
                    byte[] headerData = new byte[6];
                    bb.get(headerData);

                    // The six header bytes are decoded with the platform default charset and
                    // parsed as a decimal length.
                    int dataSize = Integer.parseInt(new String(headerData));
                    byte[] decodeData = new byte[dataSize];
                    bb.get(decodeData);

                    byte typeNum = bb.get();

                    // Example: a header of "000005" gives 7 + 5 + 1 + 1 = 14. That is STX, the
                    // header, the payload, the type byte and one further byte that is skipped
                    // without being read.
                    offset = 7 + dataSize + 1 + 1;
                    OpticonBarcodeType type = OpticonBarcodeType.valueOf(typeNum);

                    try {
                        // If the charset is rejected, data stays an empty string and the listener
                        // is still called.
                        data = new String(decodeData, charset);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    LogUtil.log(3, DEBUG, TAG, "barcode : " + data);
                    listener.onScannerEvent(type, 'x', data);
                    break;
                }
                case ACK:
                    // Stops the timer before the waiter is released, so the watchdog cannot post
                    // TIME_OUT over the ACK.
                    resetWatch();
                    // For parameter requests only the code is set, so the parameter data already
                    // stored is kept as the reply.
                    if (response.reqCommand == ScannerCommand.PARAM_REQUEST) {
                        response.setResponseCode(ScannerCommand.RECV_ACK);
                    } else {
                        dst = new byte[1];
                        System.arraycopy(buf, 0, dst, 0, dst.length);
                        response.setResponseWithData(ScannerCommand.RECV_ACK, dst);
                    }

                    offset = 1;
                    break;
                case NAK:
                    resetWatch();

                    dst = new byte[1];
                    System.arraycopy(buf, 0, dst, 0, dst.length);
                    response.setResponseWithData(ScannerCommand.RECV_NAK, dst);

                    offset = 1;
                    break;
                default:
                    // offset counts bytes up to and including the first CR. For example, 41 42 0D
                    // gives offset 3 and 2 bytes of parameter data.
                    offset = 0;
                    for (int i = 0; i < size; i++) {
                        offset++;
                        if (buf[i] == CR) {
                            break;
                        }
                    }

                    if (response.reqCommand == ScannerCommand.PARAM_REQUEST) {
                        LogUtil.log(3, DEBUG, TAG, "received param data");
                        byte[] responseData = new byte[offset - 1];
                        System.arraycopy(buf, 0, responseData, 0, responseData.length);
                        LogUtil.log(3, DEBUG, TAG, String.format(Locale.US, "PARAM. [%s]", ByteUtil.toHexString(responseData, 0, responseData.length)));
                        response.setResponseData(responseData);
                    } else {
                        LogUtil.log(0, DEBUG, TAG
                                , String.format(Locale.US, "!!!!! Unknown data received [%s] !!!!!", ByteUtil.toHexString(buf, 0, size)));
                        // Releases any waiter with the code still UNKNOWN.
                        response.cancel();
                    }
                    break;
            }

            // The leftover bytes belong to the next frame and are moved to index 0, so the read
            // loop appends after them.
            int remainBytes = size - offset;
            if (remainBytes > 0) {
                System.arraycopy(buf, offset, buf, 0, remainBytes);
            }

            return remainBytes;
        }

        private void discardBuffer(ByteBuffer bb) {
        }

        private boolean isValidFrame(ByteBuffer bb, short crc) {
            return true;
        }

        private void closeStreams() {
            // Clearing running ends the read loop after its current pass.
            running = false;

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                LogUtil.log(0, DEBUG, TAG, "failed to close input stream.");
            }

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                LogUtil.log(0, DEBUG, TAG, "failed to close output stream.");
            }
        }

        /**
         * Checks whether buffer[0..length) starts with a whole frame, so parseReceived never reads
         * past the received bytes.
         */
        private boolean hasCompleteFrame(byte[] buffer, int length) {
            if (length < 1) {
                return false;
            }

            LogUtil.log(3, DEBUG, TAG, String.format(Locale.US, "%s,  %d", ByteUtil.toHexString(buffer, 0, length), length));

            switch (buffer[0]) {
                case STX: {
                    if (length < 7) {
                        return false;
                    }

                    int receivedDataSize = Integer.parseInt(new String(buffer, 1, 6));
                    // Wait for the whole decode frame, 7 + n + 2 bytes, so parseReceived never
                    // reads past the received data. A non-digit in the length field throws here,
                    // and run() then discards the buffered bytes.
                    if (length < 7 + receivedDataSize + 1 + 1) {
                        return false;
                    }

                    LogUtil.log(3, DEBUG, TAG, "===>>> received decode data");
                    return true;
                }
                // ACK and NAK are complete as single bytes, even when more data follows them.
                case ACK:
                case NAK:
                    LogUtil.log(3, DEBUG, TAG, "===>>> received ACK/NAK");
                    return true;
                default:
                    // A single byte of another kind is never complete, even if it is CR.
                    if (length <= 1) {
                        return false;
                    }

                    for (int i = 0; i < length; i++) {
                        if (buffer[i] == CR) {
                            LogUtil.log(3, DEBUG, TAG, "===>>> received param data");
                            return true;
                        }
                    }
                    break;
            }

            return false;
        }

        /**
         * Shares the thread's monitor with writeData, so streams are not closed halfway through a
         * write.
         */
        public synchronized void stopReceiving() {
            closeStreams();

            if (isAlive() && (inputStream != null || outputStream != null)) {
                try {
                    join();
                } catch (Exception e) {
                    LogUtil.log(0, DEBUG, TAG, "failed to join data receive thread.");
                }
            }

            LogUtil.log(2, DEBUG, TAG, "Cancel data receive thread");
        }

        /**
         * If the stream is null the write is skipped without error. An IOException is rethrown, so
         * the send methods return false.
         */
        public synchronized void writeData(byte[] buffer) throws IOException {
            try {
                if (outputStream != null) {
                    LogUtil.log(3, DEBUG, TAG, String.format(Locale.US, "SEND. [%s]", ByteUtil.toHexString(buffer)));
                    outputStream.write(buffer);
                }
            } catch (IOException e) {
                LogUtil.log(0, DEBUG, TAG, "failed to write send data");
                throw (e);
            }
        }

        @Override
        public void run() {
            LogUtil.log(2, DEBUG, TAG, "Start data receive thread");

            // totalReceiveBytes is the number of buffered bytes not yet consumed by parseReceived,
            // always at the front of buffer.
            byte[] buffer = new byte[BUFFER_SIZE];
            running = true;
            int totalReceiveBytes = 0;

            while (running) {
                try {
                    // Polling available() and sleeping 10 ms keeps the loop out of a blocking
                    // read, so it can check running regularly.
                    int availableCount = inputStream.available();
                    if (availableCount == 0) {
                        SysUtil.sleep(10);
                        continue;
                    }

                    // A full buffer with no complete frame is dropped whole by writing again from
                    // index 0.
                    if (totalReceiveBytes == buffer.length) {
                        totalReceiveBytes = 0;
                    }
                    int receiveBytes = inputStream.read(buffer, totalReceiveBytes, buffer.length - totalReceiveBytes);
                    LogUtil.log(3, DEBUG, TAG, String.format(Locale.US, "RECV. [%s] - [%d, %d]", ByteUtil.toHexString(buffer, totalReceiveBytes, receiveBytes), receiveBytes, totalReceiveBytes));

                    if (receiveBytes > 0) {
                        int receiveSum = totalReceiveBytes + receiveBytes;
                        totalReceiveBytes = receiveSum;
                        // The inner loop handles every complete frame that came in one read, for
                        // example an ACK followed by a barcode frame.
                        while (hasCompleteFrame(buffer, totalReceiveBytes)) {
                            totalReceiveBytes = parseReceived(buffer, totalReceiveBytes);
                            LogUtil.log(3, DEBUG, TAG, "Analyze, totalReceiveBytes :" + totalReceiveBytes);
                        }
                    }

                } catch (NumberFormatException e) {
                    // A non-numeric STX length field cannot be framed, so all buffered bytes are
                    // dropped and reading continues.
                    LogUtil.log(0, DEBUG, TAG, "invalid decode frame length, data discarded");
                    totalReceiveBytes = 0;
                } catch (Exception e) {
                    // Any other error, such as a read on a closed stream, closes the streams; that
                    // clears running and ends the thread.
                    LogUtil.log(0, DEBUG, TAG, "failed to receive data...");
                    closeStreams();
                }
            }

            LogUtil.log(2, DEBUG, TAG, "Stop data receive thread");
        }
    }
}
