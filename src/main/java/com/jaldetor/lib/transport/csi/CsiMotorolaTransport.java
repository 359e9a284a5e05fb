/*
 * Implements Transport with no real link: connect, isAvailable and isConnected always return true,
 * disconnect only logs, both stream getters return null, and getType returns 1.
 */
package com.jaldetor.lib.transport.csi;

import com.jaldetor.lib.transport.Transport;
import com.jaldetor.lib.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;

public class CsiMotorolaTransport implements Transport {
	
	private static final String TAG = "CSIMotorola";
	private static final boolean DEBUG = true;	
	
	public CsiMotorolaTransport() {
	}

	@Override
	public boolean connect() {
        LogUtil.log(3, DEBUG, TAG, "connect()");
		return true;
	}

	@Override
	public void disconnect() {
        LogUtil.log(3, DEBUG, TAG, "disconnect()");
	}

	@Override
	public InputStream getInputStream() {
        LogUtil.log(3, DEBUG, TAG, "getInputStream()");
		// No stream is ever opened, so callers get null here on every call.
		return null;
	}

	@Override
	public OutputStream getOutputStream() {
        LogUtil.log(3, DEBUG, TAG, "getOutputStream()");
		return null;
	}

	@Override
	public int getType() {
        LogUtil.log(3, DEBUG, TAG, "getType()");
		return 1;
	}

	@Override
	public boolean isAvailable() {
        LogUtil.log(3, DEBUG, TAG, "isAvailable()");
		return true;
	}

	@Override
	public boolean isConnected() {
        LogUtil.log(3, DEBUG, TAG, "isConnected()");
		return true;
	}
	
}
