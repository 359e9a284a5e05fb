/*
 * Routes each response packet from a remote device to a listener registered per module id (0, 1 or
 * 7), based on the command the packet answers. handleRemoteResponse first handles a result code of
 * 30 for commands that RemoteCmd accepts and groups into its two ranges. Otherwise it picks a
 * module, success flag and result object per command, then calls notifyCallback. It also keeps
 * state between packets: deviceDetail is replaced by command 0 and patched by command 1, and
 * moduleState is set only by command 2.
 */
package com.jaldetor.lib.remote.handler;

import com.jaldetor.lib.bytes.ByteUtil;
import com.jaldetor.lib.remote.type.ConnectionListener;
import com.jaldetor.lib.remote.type.Packet;
import com.jaldetor.lib.remote.type.RemoteCmd;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.util.LogUtil;

import java.util.HashMap;

public class RemoteResponseHandler {
	private static final String TAG = "RemoteResponseHandler";
	private static final boolean LOG_ENABLED = true;

	// module ids: 0 = barcode, 1 = rfid, 7 = device
	private final HashMap<Integer, ConnectionListener> callbacks = new HashMap<>();

	/**
	 * Stays null until a command 0 response arrives, so command 1 status bytes received before
	 * that are dropped.
	 */
	private RemoteDevice.Detail deviceDetail = null;

	/**
	 * Holds the upper nibble of command 2's data byte, so it ranges 0 to 15; getModuleState
	 * returns the last such value.
	 */
	private int moduleState = 0;
	
	/**
	 * Registers one listener up front; listeners for other module ids come only through
	 * setCallback.
	 */
	public RemoteResponseHandler(int moduleType, ConnectionListener callback) {
		this.callbacks.put(moduleType, callback);
	}

	/**
	 * When no listener is registered for the module id, the event is logged and discarded.
	 */
	private void notifyCallback(int type, boolean success, Object result) {
		ConnectionListener callback = callbacks.get(type);
		if (callback != null) {
			callback.onEvent(success, result);
		} else {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null event sync callback!");
		}
		
	}

	public int getModuleState() {
		return moduleState;
	}

	/**
	 * Passing null unregisters the module id, and a non-null listener replaces any earlier one for
	 * the same id.
	 */
	public void setCallback(int type, ConnectionListener callback) {
		if (callback == null) {
			callbacks.remove(type);
		} else {
			callbacks.put(type, callback);
		}
	}

	public void handleRemoteResponse(Packet packet) {
		LogUtil.log(3, LOG_ENABLED, TAG, "handleRemoteResponse() packet="+ packet.toString());

		int previousCommand = packet.getPreviousCmd();
		// For these failures the listener gets a failure value by command: 0 for status commands,
		// null for data commands, and -1 for the rest of the second range.
		if (RemoteCmd.isValidCmd(previousCommand) && packet.getResult() == 30) {
			if (RemoteCmd.isInRange10(previousCommand)) {
				if (previousCommand == 10 || previousCommand == 13) {
					notifyCallback(0, false, 0);
				} else {
					notifyCallback(0, false, null);
				}
				return;
			} else if (RemoteCmd.isInRange20(previousCommand)) {
				// For example, command 23 answered with code 30 gives the rfid listener (false,
				// 0).
				switch (previousCommand) {
					case 20:
					case 23:
						notifyCallback(1, false, 0);
						break;
					case 48:
					case 52:
					case 69:
					case 77:
					case 79:
					case 81:
					case 96:
					case 100:
						notifyCallback(1, false, null);
						break;
					default:
						notifyCallback(1, false, -1);
						break;
				}
				return;
			}
		}

		// Each case below sets these three values, and the single notifyCallback at the end
		// delivers them; cases that return early notify on their own or not at all.
		boolean success = false;
		Object result = null;
		int resultCode = packet.getResult();
		byte[] data = packet.getData();
		int module = 0;
		byte status = 0;
		
		
		switch (previousCommand) {
			case 0:
				// The detail is reparsed before the result code is checked, so a failed answer
				// still replaces it.
				deviceDetail = RemoteDevice.parseFrom(data);
				success = resultCode == 0;
				result = data;
				module = 7;
				break;

			case 1:
				// A failure or fewer than two bytes resets all three status fields; a third byte
				// for force connect is optional.
				if (resultCode != 0 || data.length < 2) {
					if (deviceDetail != null) {
						deviceDetail.mBarcodeStatus = 0;
						deviceDetail.mRfidStatus = 0;
						deviceDetail.mForceConnect = 0;
					}
				} else {
					if (deviceDetail != null) {
						deviceDetail.mBarcodeStatus = data[0];
						deviceDetail.mRfidStatus = data[1];
						
						if (data.length >= 3) {
							deviceDetail.mForceConnect = data[2];
						}
					}
				}

				success = resultCode == 0;
				result = data;
				module = 7;
				break;
				
			case 2:
			case 3:
				// Without exactly one byte the module cannot be told, so both the barcode and rfid
				// listeners are notified, getting the packet params as the result only when the
				// code is 21.
				if (data.length != 1) {
					LogUtil.log(0, LOG_ENABLED, TAG, "Data size mismatch! Try notify available modules.");
					
					success = resultCode == 0;
					result = resultCode == 21 ? packet.getParams() : null;
					notifyCallback(0, success, result);

					success = resultCode == 0;
					result = resultCode == 21 ? packet.getParams() : null;
					notifyCallback(1, success, result);
					return;
				}

				// the upper nibble carries the module state, the lower one the module id
				if (previousCommand == 2) {
					// Example: byte 0x31 sets moduleState to 3 and selects module 1 (rfid);
					// command 3 reads only the module id.
					moduleState = (data[0] >> 4) & 0xf;
				}

				switch (data[0] & 0xf) {
					case 0:
						module = 0;
						success = resultCode == 0;
						result = null;
						break;
					case 1:
						module = 1;
						success = resultCode == 0;
						result = null;
						break;
					default:
						// Unknown module ids notify nobody.
						LogUtil.log(0, LOG_ENABLED, TAG, "Invalid or not supporeted module ID!");
						return;
				}
				break;

			case 5:
			case 7:
			case 207:
				// succeeds only when the first data byte is set
				module = 7;
				// Example: result 0 with data {0} reports false.
				success = resultCode == 0 && data.length >= 1 && data[0] != 0;
				result = null;
				break;

			case 6:
			case 8:
			case 9:
			case 202:
			case 203:
			case 206:
			case 208:
				module = 7;
				success = resultCode == 0;
				result = null;
				break;

			case 10:
			case 13:
			case 14:
				// Only a successful answer must carry exactly one byte; a failed one reports
				// status 0.
				if (resultCode == 0 && data.length != 1) {
					LogUtil.log(0, LOG_ENABLED, TAG, "Data size mismatch!  Try notify barcode module.");
					notifyCallback(0, false, null);
					return;
				}

				// The byte is sign-extended when boxed, so 0xFF reaches the listener as -1.
				status = (resultCode == 0) ? data[0] : 0;
				
				success = resultCode == 0;
				module = 0;
				result = Integer.valueOf(status);
				break;

			case 204:
			case 205:
				if (resultCode == 0 && data.length != 1) {
					LogUtil.log(0, LOG_ENABLED, TAG, "Data size mismatch!  Try notify device module.");
					notifyCallback(7, false, null);
					return;
				}

				status = (resultCode == 0) ? data[0] : 0;

				success = resultCode == 0;
				module = 7;
				result = Integer.valueOf(status);
				break;

			case 20:
			case 23:
			case 102:
			case 131:
				if (resultCode == 0 && data.length != 1) {
					LogUtil.log(0, LOG_ENABLED, TAG, "Data size mismatch!  Try notify rfid module.");
					notifyCallback(1, false, null);
					return;
				}

				status = (resultCode == 0) ? data[0] : 0;

				success = resultCode == 0;
				module = 1;
				result = Integer.valueOf(status);
				break;

			case 11:
			case 12:
			case 17:
			case 19:
			case 1101:
				module = 0;
				success = resultCode == 0;
				result = null;
				break;

			case 15:
			case 16:
			case 1100:
				// data is delivered as text
				module = 0;
				success = resultCode == 0;
				// Decoded with the platform default charset.
				result = data != null ? new String(data) : null;
				break;

			case 18:
				module = 0;
				success = resultCode == 0;
				result = data;
				break;

			case 132:
				module = 1;
				success = resultCode == 0;
				result = null;
				break;

			case 48:
			case 52:
			case 69:
			case 77:
			case 79:
			case 81:
			case 96:
			case 100:
			case 136:
			case 138:
			case 140:
			case 144:
			case 168:
			case 169:
			case 174:
				success = resultCode == 0;
				result = data;

				module = 1;

				break;

			// commands answered with a mandatory 4-byte value
			case 24:
			case 26:
			case 28:
			case 30:
			case 32:
			case 33:
			case 34:
			case 37:
			case 38:
			case 40:
			case 42:
			case 44:
			case 50:
			case 54:
			case 56:
			case 67:
			case 71:
			case 73:
			case 82:
			case 84:
			case 86:
			case 88:
			case 90:
			case 92:
			case 94:
			case 98:
			case 106:
			case 113:
			case 115:
			case 117:
			case 119:
			case 124:
			case 127:
			case 129:
			case 142:
			case 146:
			case 163:
			case 166:
			case 170:
			case 172: {
				// The length must be exactly four whatever the result code; if reading the int
				// throws, 0 is reported.
				if (data.length != 4) {
					LogUtil.log(0, LOG_ENABLED, TAG, "Data size mismatch! Try notify rfid module.");
					notifyCallback(1, false, null);
					return;
				}

				int value = 0;
				try {
					value = ByteUtil.readInt(data, 0);
				} catch (Exception e) {
					// value stays 0
				}

				success = resultCode == 0;
				module = 1;
				result = Integer.valueOf(value);
			}
			break;

			// commands answered with an optional 4-byte value
			case 21:
			case 22:
			case 25:
			case 27:
			case 29:
			case 31:
			case 35:
			case 36:
			case 39:
			case 41:
			case 43:
			case 45:
			case 46:
			case 47:
			case 49:
			case 51:
			case 53:
			case 55:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 68:
			case 70:
			case 72:
			case 74:
			case 75:
			case 76:
			case 78:
			case 80:
			case 83:
			case 85:
			case 87:
			case 89:
			case 91:
			case 93:
			case 95:
			case 97:
			case 99:
			case 101:
			case 103:
			case 104:
			case 105:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 114:
			case 116:
			case 118:
			case 120:
			case 121:
			case 122:
			case 123:
			case 125:
			case 126:
			case 128:
			case 130:
			case 133:
			case 134:
			case 135:
			case 137:
			case 139:
			case 141:
			case 143:
			case 145:
			case 147:
			case 148:
			case 149:
			case 150:
			case 151:
			case 152:
			case 153:
			case 154:
			case 155:
			case 156:
			case 157:
			case 158:
			case 159:
			case 160:
			case 161:
			case 162:
			case 164:
			case 167:
			case 171:
			case 173: {
				// A failed answer must still carry four bytes to pass; a successful one of any
				// other length reports 0, so result 0 with empty data gives (true, 0).
				int length = data != null ? data.length : 0;
				if (resultCode != 0 && length != 4) {
					LogUtil.log(0, LOG_ENABLED, TAG, "Data size mismatch! Try notify rfid module.");
					notifyCallback(1, false, null);
					return;
				}
				
				int result2 = 0;
				if (length == 4) {
					try {
						result2 = ByteUtil.readInt(data, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				success = resultCode == 0;
				module = 1;
				result = Integer.valueOf( result2);
			}
			break;

			default: {
				// Commands not listed here reach no listener.
				LogUtil.log(0, LOG_ENABLED, TAG, "Unspecified command has been not handled!");
				return;
			}
		}

		notifyCallback(module, success, result);
	}
}
