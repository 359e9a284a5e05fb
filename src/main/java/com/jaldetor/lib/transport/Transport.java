package com.jaldetor.lib.transport;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte stream to a scanner module: the serial port (type 0) or the CSI transport (type 1).
 */
public interface Transport {

    int getType();

    boolean isAvailable();

    boolean isConnected();

    boolean connect();

    void disconnect();

    InputStream getInputStream();

    OutputStream getOutputStream();
}
