/*
 * Opens a serial device node through two native functions and exposes it as a Transport whose
 * streams wrap the open file descriptor. The descriptor field is the only connection state:
 * connect() sets it, disconnect() closes and clears it, and isConnected() tests it. isAvailable()
 * runs the same permission and open steps but closes its own local descriptor at once, so it
 * probes the port without changing that state. Both paths start a root shell to chmod the node
 * when it is not both readable and writable.
 */
package com.jaldetor.lib.io.serial;

import com.jaldetor.lib.transport.Transport;
import com.jaldetor.lib.util.DeviceUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort implements Transport {

    private static final String TAG = "SerialPort";
    private static final boolean DEBUG = true;

    static {
        if (DeviceUtil.supported()) {
            System.loadLibrary("serial_port");
        }
    }

    private final String portName;
    private final int baudRate;

    /**
     * Null while disconnected; set by connect(), cleared by disconnect(), and read by
     * isConnected() and both stream getters.
     */
    private FileDescriptor descriptor;

    public SerialPort(final String portName, final int baudRate) {
        this.portName = portName;
        this.baudRate = baudRate;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isConnected() {
        return descriptor != null;
    }

    @Override
    public boolean isAvailable() {
        // A null path or a zero baud rate is rejected before the file system is touched.
        if (this.portName == null || this.baudRate == 0) {
            LogUtil.log(0, DEBUG, TAG, "isAvailable() - failed to invalid arguments [[" +
                    (portName != null ? portName : "null") + "], " + baudRate + "]");
            return false;
        }

        final File device = new File(this.portName);
        // Without read or write access, a root shell is fed chmod 666 on the node followed by
        // exit, so waitFor() returns once the shell ends.
        if (!device.canRead() || !device.canWrite()) {
            /* Missing read/write permission, trying to chmod the file */
            Process su = null;
            try {
                su = Runtime.getRuntime().exec("su");
                final String cmd = "chmod 666 " + device.getAbsolutePath() + "\n" + "exit\n";
                su.getOutputStream().write(cmd.getBytes());
                su.getOutputStream().flush();
                // Success needs both a zero shell exit status and a fresh check showing the node
                // is now readable and writable.
                if ((su.waitFor() != 0) || !device.canRead() || !device.canWrite()) {
                    LogUtil.log(0, DEBUG, TAG, "isAvailable() - failed to obtain permission for serial port [[" + this.portName + "], " + this.baudRate + "]");
                    return false;
                }
            } catch (final Exception e) {
                LogUtil.log(0, DEBUG, TAG, "isAvailable() - failed to obtain permission for serial port [[" + this.portName + "], " + this.baudRate + "]");
                return false;
            } finally {
                // The finally block destroys the shell process on every outcome, including the
                // early returns above.
                if (su != null) {
                    su.destroy();
                }
            }
        }

        final FileDescriptor descriptor;
        try {
            // Opens a local descriptor only to prove the port opens at this baud rate; the
            // descriptor field is left untouched.
            descriptor = openSerialPort(device.getAbsolutePath(), this.baudRate);
            if (descriptor == null) {
                LogUtil.log(0, DEBUG, TAG, "isAvailable() - failed to open serial port [[" + this.portName + "], " + this.baudRate + "]");
                return false;
            }
        } catch (final Exception e) {
            LogUtil.log(0, DEBUG, TAG, "isAvailable() - failed to open serial port [[" + this.portName + "], " + this.baudRate + "]");
            return false;
        }

        // Pauses through SysUtil.sleep(50) and then closes the probe descriptor, so a true result
        // leaves no port open.
        SysUtil.sleep(50);
        closeSerialPort(descriptor);
        return true;
    }

    @Override
    public boolean connect() {
        // portName must be non-null here, since new File(null) throws and no argument check runs
        // first.
        final File device = new File(this.portName);

        LogUtil.log(2, DEBUG, TAG, "connect SerialPort ('" + this.portName + "', " + this.baudRate + ")");

        if (!device.canRead() || !device.canWrite()) {
            /* Missing read/write permission, trying to chmod the file */
            Process su = null;
            try {
                // Same chmod step as isAvailable(), but the shell is started through its absolute
                // path.
                su = Runtime.getRuntime().exec("/system/bin/su");
                final String cmd = "chmod 666 " + device.getAbsolutePath() + "\n" + "exit\n";
                su.getOutputStream().write(cmd.getBytes());
                su.getOutputStream().flush();
                if ((su.waitFor() != 0) || !device.canRead() || !device.canWrite()) {
                    LogUtil.log(0, DEBUG, TAG, "failed to obtain permission for serial port ('" + this.portName + "', " + this.baudRate + ")");
                    return false;
                }
            } catch (final Exception e) {
                LogUtil.log(0, DEBUG, TAG, "failed to obtain permission for serial port ('" + this.portName + "', " + this.baudRate + ")");
                return false;
            } finally {
                if (su != null) {
                    su.destroy();
                }
            }
        }

        try {
            // On success the descriptor is kept in the field, making isConnected() true until
            // disconnect().
            this.descriptor = openSerialPort(device.getAbsolutePath(), this.baudRate);
            if (this.descriptor == null) {
                LogUtil.log(0, DEBUG, TAG, "failed to open serial port ('" + this.portName + "', " + this.baudRate + ")");
                return false;
            }
        } catch (final Exception e) {
            LogUtil.log(0, DEBUG, TAG, "failed to open serial port ('" + this.portName + "', " + this.baudRate + ")");
            return false;
        }

        return true;
    }

    @Override
    public void disconnect() {
        // Returning early when nothing is open means a second call never closes the same
        // descriptor again.
        if (this.descriptor == null) {
            return;
        }

        closeSerialPort(this.descriptor);
        // Clearing the field keeps isConnected() false and makes later stream getters fail until
        // connect() succeeds again.
        this.descriptor = null;
    }

    @Override
    public InputStream getInputStream() {
        // Each call wraps the current descriptor in a new stream; with a null descriptor the
        // FileInputStream constructor throws NullPointerException, so call only after connect()
        // succeeds.
        return new FileInputStream(this.descriptor);
    }

    @Override
    public OutputStream getOutputStream() {
        return new FileOutputStream(this.descriptor);
    }

    private static native void closeSerialPort(FileDescriptor fd);

    /**
     * Both callers treat a null return, or any Exception thrown, as a failure to open the port.
     */
    private static native FileDescriptor openSerialPort(String path, int baudRate);
}
