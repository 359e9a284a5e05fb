/*
 * Wraps one UsbDevice and exposes a single port, created in the constructor and handed out by
 * getPorts. open must come first: it finds the first communication-class and CDC data interfaces,
 * claims them, picks the bulk IN and OUT endpoints, keeps the connection and raises DTR and RTS.
 * setParameters, read and write all pass through checkOpen (setParameters via sendAcmControl), so
 * they throw until open has succeeded. close releases the interfaces and closes the connection,
 * after which open can be called again with a new connection.
 */
package com.jaldetor.lib.comm.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * USB CDC ACM (communications device class, abstract control model) serial device with one port:
 * bulk endpoints of the data interface carry the bytes, class requests on the control interface set
 * the line coding and the DTR/RTS lines.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {

    /**
     * bmRequestType 0x21 is host-to-device, class request, interface recipient; 0x20 and 0x22 are
     * the CDC SET_LINE_CODING and SET_CONTROL_LINE_STATE codes, and 0x03 sets bit 0 (DTR) and bit
     * 1 (RTS).
     */
    private static final int REQUEST_TYPE_CLASS_INTERFACE_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int CONTROL_LINE_DTR_RTS = 0x03;
    private static final int CONTROL_TIMEOUT_MS = 5000;

    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        // The list is immutable and every getPorts call returns the same port object, so all
        // callers share its open state.
        this.ports = Collections.<UsbSerialPort>singletonList(new CdcAcmSerialPort());
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return ports;
    }

    private class CdcAcmSerialPort implements UsbSerialPort {
        private UsbDeviceConnection connection;
        private UsbInterface controlInterface;
        private UsbInterface dataInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) {
                throw new IOException("Already open");
            }
            if (connection == null) {
                throw new IOException("No connection");
            }

            // Cleared so that a reopen after close searches the device again rather than keeping
            // the interfaces found before.
            controlInterface = null;
            dataInterface = null;
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (controlInterface == null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                    controlInterface = usbInterface;
                } else if (dataInterface == null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                    dataInterface = usbInterface;
                }
            }
            if (dataInterface == null) {
                throw new IOException("No CDC data interface");
            }
            // The control interface is optional; without it sendAcmControl sends its requests with
            // index 0.
            if (controlInterface != null && !connection.claimInterface(controlInterface, true)) {
                throw new IOException("Could not claim control interface");
            }
            if (!connection.claimInterface(dataInterface, true)) {
                throw new IOException("Could not claim data interface");
            }

            // When one direction has several bulk endpoints, the last one in the list is used.
            readEndpoint = null;
            writeEndpoint = null;
            for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = dataInterface.getEndpoint(i);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    readEndpoint = endpoint;
                } else {
                    writeEndpoint = endpoint;
                }
            }
            if (readEndpoint == null || writeEndpoint == null) {
                throw new IOException("No bulk endpoints");
            }

            // Stored only after every check has passed, so a failed open leaves the port closed
            // and open can be retried; it must be set before sendAcmControl, whose checkOpen would
            // otherwise throw.
            this.connection = connection;
            sendAcmControl(SET_CONTROL_LINE_STATE, CONTROL_LINE_DTR_RTS, null);
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // bCharFormat: 0 is 1 stop bit, 1 is 1.5 and 2 is 2.
            byte charFormat = (byte) (stopBits == 2 ? 2 : (stopBits == 3 ? 1 : 0));
            // Seven-byte line coding: the rate as four little-endian bytes, then stop bits, parity
            // and data bits; 9600 (0x2580) gives 0x80, 0x25, 0x00, 0x00, and stopBits 3 gives
            // format 1 (1.5 stop bits).
            byte[] lineCoding = {
                    (byte) (baudRate & 0xff),
                    (byte) ((baudRate >> 8) & 0xff),
                    (byte) ((baudRate >> 16) & 0xff),
                    (byte) ((baudRate >> 24) & 0xff),
                    charFormat,
                    (byte) parity,
                    (byte) dataBits
            };
            // wValue is 0 because the settings travel in the data stage; called before open, this
            // throws "Port not open".
            sendAcmControl(SET_LINE_CODING, 0, lineCoding);
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            checkOpen();
            long start = System.nanoTime();
            int count = connection.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis);
            // With a 1000 ms timeout, -1 after 20 ms throws while -1 after 1000 ms returns 0; with
            // timeout 0 the wait has no limit, so any -1 counts as a lost device.
            if (count < 0) {
                // -1 both on timeout and on a lost device; returning early means the device is gone.
                if (timeoutMillis == 0 || (System.nanoTime() - start) / 1000000L < timeoutMillis) {
                    throw new IOException("Connection lost");
                }
                return 0;
            }
            return count;
        }

        @Override
        public void write(byte[] src, int timeoutMillis) throws IOException {
            checkOpen();
            int offset = 0;
            while (offset < src.length) {
                // Uses the offset overload so each pass sends only the remaining bytes; a short
                // transfer loops again, and 0 or a negative count throws after the earlier bytes
                // have already gone out.
                int count = connection.bulkTransfer(writeEndpoint, src, offset, src.length - offset, timeoutMillis);
                if (count <= 0) {
                    throw new IOException("Error writing " + (src.length - offset) + " bytes at offset " + offset);
                }
                offset += count;
            }
        }

        @Override
        public void close() throws IOException {
            if (connection == null) {
                return;
            }
            // The finally block closes and clears the connection even when a release throws, so
            // the port always reads as closed afterwards.
            try {
                connection.releaseInterface(dataInterface);
                if (controlInterface != null) {
                    connection.releaseInterface(controlInterface);
                }
            } finally {
                connection.close();
                connection = null;
            }
        }

        @Override
        public String getName() {
            return device.getDeviceName();
        }

        @Override
        public String getDisplayName() {
            String product = device.getProductName();
            return (product != null ? product : "CDC ACM") + " (" + device.getDeviceName() + ")";
        }

        private void checkOpen() throws IOException {
            if (connection == null) {
                throw new IOException("Port not open");
            }
        }

        private void sendAcmControl(int request, int value, byte[] buf) throws IOException {
            checkOpen();
            // wIndex carries the control interface number that the class request is addressed to.
            int index = controlInterface != null ? controlInterface.getId() : 0;
            int length = buf != null ? buf.length : 0;
            int result = connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE_OUT, request, value, index,
                    buf, length, CONTROL_TIMEOUT_MS);
            if (result < 0) {
                throw new IOException("Control request 0x" + Integer.toHexString(request) + " failed: " + result);
            }
        }
    }
}
