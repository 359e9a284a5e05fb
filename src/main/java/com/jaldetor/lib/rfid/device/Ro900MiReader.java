/*
 * Controls a serial RFID reader module through one protocol object, turning the reader API into
 * OEM settings, register settings, named settings and tag commands. connect() creates or reuses
 * the protocol with the stored handler and powers the module. It then probes the port and baudrate
 * in tryConnect(), and applies region power limits and per-antenna setup. Most public methods run
 * the same guards before touching the protocol: a blocked check, a connection check and often a
 * busy check, each mapped to an RfidResult code, ERROR_STR or null. Tag operations also prepare
 * the protocol with a configure step and a challenge step under the same opcode. disconnect()
 * stops the protocol and cuts power but keeps the object, while destroy() also drops it, so the
 * next connect() builds a fresh one.
 */
package com.jaldetor.lib.rfid.device;

import android.content.Context;
import android.os.Handler;

import com.jaldetor.lib.control.HWControl;
import com.jaldetor.lib.rfid.auth.AuthCodec.Nonce;
import com.jaldetor.lib.rfid.auth.AuthCodec.PacketBuilder;
import com.jaldetor.lib.rfid.protocol.Ro900MiProtocol;
import com.jaldetor.lib.rfid.support.RfidUtil;
import com.jaldetor.lib.rfid.type.ChannelInfo;
import com.jaldetor.lib.rfid.type.LbtConfiguration;
import com.jaldetor.lib.rfid.type.PriorAuthentication;
import com.jaldetor.lib.rfid.type.PriorChallenge;
import com.jaldetor.lib.rfid.type.RFID;
import com.jaldetor.lib.rfid.type.RfidResult;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.type.VirtualOemSettings;
import com.jaldetor.lib.rfid.vendor.chip.impinj.EpcMatch;
import com.jaldetor.lib.rfid.vendor.chip.impinj.ProtocolScheduler;
import com.jaldetor.lib.util.ConfigUtil;
import com.jaldetor.lib.util.DeviceInfo;
import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;
import com.jaldetor.lib.util.SysUtil;

import java.util.Locale;

public class Ro900MiReader extends RfidReader {

	private final static String TAG = "ReaderIDRO900MI";

	/**
	 * Passed as the enable flag to each LogUtil.log call in this class; the calls use level 3 for
	 * call traces and level 0 for rejections.
	 */
	private final static boolean DEBUG_ENABLED = true;

	/**
	 * Protocol object that the commands go through. It stays null until connect() runs with a
	 * handler set, survives disconnect(), and is set back to null only by destroy();
	 * isReaderConnected() tests it for null before any use.
	 */
	private Ro900MiProtocol protocol;

	/**
	 * Handler stored by setHandler() and handed to the protocol in connect() and again after each
	 * failed attempt in tryConnect(). disconnect(), destroy() and clearHandler() set this field to
	 * null, but none of them calls protocol.setHandler.
	 */
	private Handler handler;

	/**
	 * Built from the Context given to the constructor; being final, it is the same object for the
	 * whole life of the reader.
	 */
	private final VirtualOemSettings oemSettings;

	/**
	 * Serial device path from the constructor. tryConnect() opens it directly only when it is
	 * /dev/ttyS followed by an integer and the baudrate is supported; otherwise the default-port
	 * scan runs instead.
	 */
	private final String portPath;
	/**
	 * The constructor always overwrites this initial value. The scan loop in tryConnect() uses its
	 * own local variable, and setBaudrate() writes only the module setting, so neither ever
	 * changes this field.
	 */
	private int baudrate = 921600;
	/**
	 * Antenna port count used by connect(), by the dwell, radio power and Tx time writes, and by
	 * the per-antenna measurement reads. It is fixed in the constructor and never read back from
	 * the module.
	 */
	private int antPortNum = 1;

	/**
	 * A non-positive antCount falls back to DeviceInfo.getVcomModeOrdinal(): 4 keeps 4, while 0 or
	 * -1 uses the ordinal. Nothing is opened here; setHandler() and then connect() must follow
	 * before any command can reach the module.
	 */
	public Ro900MiReader(Context context, String portPath, int baudrate, int antCount) {
		super();

		oemSettings = new VirtualOemSettings(context);

		this.portPath = portPath;
		this.baudrate = baudrate;
		this.antPortNum = ((antCount <= 0) ? DeviceInfo.getVcomModeOrdinal() : antCount);
	}

	// True when there is no protocol or another command is still running.
	private boolean isCommandBusy() {
		// Status 0 is the only idle value; any other status, whatever it means, counts as busy and
		// is logged.
		if (protocol != null) {
			int status = protocol.getStatus();
			if (status != 0) {
				LogUtil.log(0, DEBUG_ENABLED, TAG, "Can't process command. Other command is processing.");
				return true;
			}
		} else {
			// With no protocol the reader also reports busy, so isReady() stays false before the
			// first connect() and after destroy().
			return true;
		}

		return false;
	} // private boolean isCommandBusy() {

	/**
	 * True only while a protocol exists and reports isEnabled(). Unlike isCommandBusy(), a null
	 * protocol gives false here, so methods that test this first still reach the connection check
	 * and return READER_OR_SERIAL_STATUS_ERROR rather than OTHER_CMD_RUNNING_ERROR.
	 */
	private boolean isCommandBlocked() {
		if ((protocol != null) && (protocol.isEnabled())) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Can't process command. blocked. Other command is processing.");
			return true;
		}

		return false;
	}

	/**
	 * Methods run this before any protocol call; once it returns true the protocol field is known
	 * to be non-null for the rest of that method.
	 */
	private boolean isReaderConnected() {
		return ((protocol != null) && (protocol.isConnected()));
	}

	/**
	 * Opens the serial port and confirms the module answers a version read, in one of two modes. A
	 * valid /dev/ttyS path with a supported baudrate gets exactly one attempt on that port. Any
	 * other configuration first tries the default open, then each other supported baudrate in list
	 * order, with RFID power cycled off for 100 ms between attempts. It returns true on the first
	 * attempt whose version read succeeds or whose result string is FFFFFFFF.
	 */
	private boolean tryConnect() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "tryConnect()");

		// No protocol means connect() ran without a handler; in that case power is never switched
		// on.
		if (protocol == null)
			return false;

		// Example: "/dev/ttyS1" contains the prefix and its rest "1" parses, so the flag stays
		// true; "/dev/ttyUSB0" never sets it; "/dev/ttyS1a" sets it here but the parse below
		// clears it again.
		boolean useSpecificPort = false;
		if ((portPath != null) && (portPath.contains("/dev/ttyS"))) {
			useSpecificPort = true;
		}

		// replace() strips the prefix and parseInt() must accept what is left. A null portPath
		// also throws inside this try and is caught, so the flag ends up false.
		try {
			Integer.parseInt(portPath.replace("/dev/ttyS", ""));
		} catch (Exception ignored) {
			useSpecificPort = false;
		}

		// Only an exact match with a supported baudrate selects the specific-port path; an
		// unsupported value sends even a valid path to the default scan.
		boolean isDesiredBaudrate = false;
		for (int b : ConfigUtil.getRfidSerialPortSupportedBaudrateList()) {
			if (this.baudrate == b) {
				isDesiredBaudrate = true;
				break;
			}
		}

		// This branch switches RFID power on before opening but never off. Only the scan branch
		// turns it off between attempts.
		if (useSpecificPort && isDesiredBaudrate) {
			LogUtil.log(3, DEBUG_ENABLED, TAG, "Try to connect with specific port and baudrate["
					+ portPath + ", " + baudrate + "].");
			HWControl.enableRfidPower(true);
			boolean result = protocol.openPort(portPath, false, baudrate);
			if (result) {
				// The 500 ms pause separates opening the port from the first command sent to the
				// module; each attempt in this method uses the same pause before its version read.
				SysUtil.sleep(500L);

				String version = getRFIDVersion();
				// Only the strings "-1" and "-32" count as a failed version read. Any other result
				// is accepted as a live module. A version of FFFFFFFF reads back as "-1"; the result
				// string tells it apart as invalid firmware.
				if (!version.equals(String.valueOf(-1))
						&& !version.equals(String.valueOf(RfidResult.ACCESS_TIMEOUT))) {
					LogUtil.log(3, DEBUG_ENABLED, TAG, "Successfully connected!");
					return true;
				} else if ("FFFFFFFF".equals(protocol.getResultString())) {
					protocol.postMessage(18, 0, null);
					return true;
				} else {
					// The failed session is stopped, and since the same protocol object is reused,
					// the handler is attached again. This path does not fall back to the scan;
					// control goes on to the final return false.
					protocol.stop();
					protocol.setHandler(handler);
				}
			} else {
				// An open failure on the given port returns at once, without trying the default
				// port or any other baudrate.
				LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to connect module with "
						+ "the given port and baudrate[" + portPath + ", " + baudrate + "].");
				return false;
			}
		} else {
			// The default baudrate read here is used for logging and to skip that entry in the
			// scan; the open call itself passes a null path, the true flag and baudrate 0 rather
			// than this value.
			int defaultBaudrate = ConfigUtil.getRfidSerialPortBaudrateDefualt();
			LogUtil.log(3, DEBUG_ENABLED, TAG, "Try to connect with default baudrate["
					+ defaultBaudrate + "].");
			HWControl.enableRfidPower(true);
			boolean result = protocol.openPort(null, true, 0);
			if (result) {
				SysUtil.sleep(500L);

				String version = getRFIDVersion();
				if (!version.equals(String.valueOf(-1))
						&& !version.equals(String.valueOf(RfidResult.ACCESS_TIMEOUT))) {
					LogUtil.log(3, DEBUG_ENABLED, TAG, "Successfully connected!");
					return true;
				} else if ("FFFFFFFF".equals(protocol.getResultString())) {
					protocol.postMessage(18, 0, null);
					return true;
				} else {
					protocol.stop();
					protocol.setHandler(handler);
				}
			} else {
				LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to connect module with "
						+ "default baudrate[" + defaultBaudrate + "]!");
			}

			// Power is switched off with a 100 ms pause before the scan, so each scan attempt
			// begins with its own power-on.
			HWControl.enableRfidPower(false);
			SysUtil.sleep(100L);

			int[] baudrateList = ConfigUtil.getRfidSerialPortSupportedBaudrateList();
			// A null or empty list ends the attempt here, with power left off.
			if ((baudrateList == null) || (baudrateList.length == 0)) {
				return false;
			}

			LogUtil.log(3, DEBUG_ENABLED, TAG, "Supported baudrate list is available.");

			// The loop variable shadows the field, so a baudrate found here is not stored in
			// this.baudrate. The entry equal to the default is skipped: with a list of 115200 and
			// 921600 and a default of 921600, only 115200 is tried.
			for (int baudrate : baudrateList) {
				if (baudrate != defaultBaudrate) {
					LogUtil.log(3, DEBUG_ENABLED, TAG, "Try to connect with " + baudrate);
					HWControl.enableRfidPower(true);
					result = protocol.openPort(null, false, baudrate);
					if (result) {
						SysUtil.sleep(500L);

						String version = getRFIDVersion();
						if (!version.equals(String.valueOf(-1))
								&& !version.equals(String.valueOf(RfidResult.ACCESS_TIMEOUT))) {
							LogUtil.log(3, DEBUG_ENABLED, TAG, "Successfully connected!");
							return true;
						} else if ("FFFFFFFF".equals(protocol.getResultString())) {
							protocol.postMessage(18, 0, null);
							return true;
						} else {
							protocol.stop();
							protocol.setHandler(handler);
						}
					} else {
						LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to connect module with "
								+ "the baudrate[" + baudrate + "]!");
					}

					// Each failed scan attempt, whether the open or the version read failed, ends
					// with power off and a 100 ms pause before the next baudrate.
					HWControl.enableRfidPower(false);
					SysUtil.sleep(100L);
				}
			}
		}

		// Reached after a failed version read on the specific port, or after every scan entry has
		// failed.
		return false;
	} // private boolean tryConnect() {

	/**
	 * Creates the protocol on first use, or rebinds the current handler, then runs tryConnect().
	 * After a working link it reads the region and applies the region rules and the antenna setup.
	 * A region below 0 makes it return false without closing the port or cutting power. It returns
	 * true once setup has run, since the results of the setting writes inside it are not checked.
	 */
	@Override
	public boolean connect() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "connect()");

		// With no handler set, an existing protocol keeps its old handler and a missing one is not
		// created, so tryConnect() then returns false at once.
		if (handler != null) {
			if (protocol == null) {
				protocol = new Ro900MiProtocol(handler);
			} else {
				protocol.setHandler(handler);
			}
		}

		if (tryConnect()) {
			int region = getRegion();
			// getRegion() returns an RfidResult code when its guards fail; only results of 0 or
			// more are treated as a real region.
			if (region >= 0) {
				// Region 0 disables the first entry of the channel table and writes the table
				// back. A null table skips this step without any error.
				if (region == 0) {
					ChannelInfo[] chnlEntries = getChannelInfo();
					if (chnlEntries != null) {
						chnlEntries[0].mEnabled = false;
						setChannelInfo(chnlEntries);
					}
				}

				// Region 9 limits the maximum radio power.
				if (region == 9) {
					// MAX_POWER is static, so every reader instance shares it. It bounds the range
					// checks in setRadioPower() and setRfPowerMeasurementOutputPower(), which
					// therefore depend on the region seen at the last connect().
					RFID.Power.MAX_POWER = 24;
					// Only a stored power above the new cap is lowered: a reading of 27 is
					// rewritten as 24, while 20 is left alone. Any result of 24 or less, including
					// a negative error code from getRadioPower(), writes nothing.
					int power = this.getRadioPower();
					if (power > RFID.Power.MAX_POWER) {
						this.setRadioPower(RFID.Power.MAX_POWER);
					}
				} else {
					RFID.Power.MAX_POWER = 30;
				}

				// The count comes from the constructor, not from the module.
				int antennaCount = antPortNum;
				LogUtil.log(3, DEBUG_ENABLED, TAG, "antPortNum=" + antennaCount);

				// Detection counts as on only when getInventoryStatus() returns exactly 1; only
				// then are the installed states read, and otherwise the array stays null.
				boolean antennaDetectEnabled = (protocol.getInventoryStatus() == 1);
				final int[] antennaInstalled = (antennaDetectEnabled)
						? protocol.getAntennaInstalledStates(antennaCount) : null;

				if (antennaCount > 1) {
					// Sets one bit per antenna, starting at bit 6. Example: 4 antennas set bits 6
					// to 9, giving 0x000003C0. Java masks int shift distances to five bits, so the
					// mask is correct only while the count is at most 26.
					int antInfo = 0;
					for (int i = 0; i < antennaCount; i++) {
						antInfo |= 0x00000001 << (6 + i);
					}

					// OEM setting 75 is written only when it differs from the computed mask, so
					// reconnecting with an unchanged setup writes nothing.
					int oemAntAvailable = protocol.getOemSetting(75);
					if (antInfo != oemAntAvailable) {
						protocol.setOemSetting(75, Integer.toString(antInfo));
					}

					// gpioCount is the number of bits needed to index the ports: 2 ports give 32 -
					// numberOfLeadingZeros(1) = 1, 4 ports give 2, and 5 to 8 ports give 3. The
					// mask then sets that many bits from bit 6, so 4 ports give 0x000000C0.
					int gpioCount = 32 - Integer.numberOfLeadingZeros(antennaCount - 1);

					int gpioInfo = 0;
					for (int i = 0; i < gpioCount; i++) {
						gpioInfo |= 0x00000001 << (6 + i);
					}

					// Setting 76 follows the same compare-then-write rule as setting 75.
					int oemGpioAvailable = protocol.getOemSetting(76);
					if (gpioInfo != oemGpioAvailable) {
						protocol.setOemSetting(76, Integer.toString(gpioInfo));
					}

					LogUtil.log(3, DEBUG_ENABLED, TAG, "oemAntAvailable: "
							+ String.format(Locale.US, "0x%08X", oemAntAvailable)
							+ "antAvailable: " + String.format(Locale.US, "0x%08X", antInfo));

					LogUtil.log(3, DEBUG_ENABLED, TAG, "oemGpioAvailable: "
							+ String.format(Locale.US, "0x%08X", oemGpioAvailable)
							+ "gpioAvailable: " + String.format(Locale.US, "0x%08X", gpioInfo));

					// With detection off, every port is enabled. With it on, a port is enabled
					// only if its entry in the installed array is 1, and a null array disables all
					// ports. The array needs at least antennaCount entries.
					for (int i = 0; i < antennaCount; i++) {
						boolean portState = (!antennaDetectEnabled)
								|| ((antennaInstalled != null) && (antennaInstalled[i] == 1));

						// Setting 55 is the same one getAntennaPortState() reads. 57 gets the
						// port's own index. 58 is the dwell that getDwellTime() reads, reset to
						// 50. 60 is the inventory count, reset to 0. These resets happen on each
						// connect with more than one antenna.
						protocol.setRegSetting(55,
									i, portState ? "1" : "0", "1", null, null);
						protocol.setRegSetting(57,
									i, Integer.toString(i), "1", null, null);
						protocol.setRegSetting(58,
									i, "50",
									"1", null, null);
						protocol.setRegSetting(60,
									i, "0",
									"1", null, null);
					}
				} else {
					// With one antenna, or a count of 0 or less, settings 75 and 76 are forced to
					// 0, again written only when not already 0.
					if (protocol.getOemSetting(75) != 0) {
						protocol.setOemSetting(75, Integer.toString(0));
					}

					if (protocol.getOemSetting(76) != 0) {
						protocol.setOemSetting(76, Integer.toString(0));
					}
				}

				return true;
			}
		}

		return false;
	} // public boolean connect() {

	/**
	 * Stops the protocol, clears the handler field and switches RFID power off, but keeps the
	 * protocol object for connect() to reuse. When not connected it returns false and leaves power
	 * as it is.
	 */
	@Override
	public boolean disconnect() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "disconnect()");

		if (isReaderConnected()) {
			if (protocol != null) {
				protocol.stop();
			}

			if (handler != null) {
				handler = null;
			}

			HWControl.enableRfidPower(false);

			return true;
		} else {
			return false;
		}
	} // public boolean disconnect() {

	/**
	 * Unconditional teardown: stops any protocol whatever its connection state, clears both fields
	 * and switches power off. A later connect() needs setHandler() first, because a protocol is
	 * only created when a handler is set.
	 */
	@Override
	public void destroy() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "destroy()");

		if (protocol != null) {
			LogUtil.log(3, DEBUG_ENABLED, TAG, "Protocol is still running! Stop protocol.");
			protocol.stop();
		}

		if (handler != null) {
			LogUtil.log(3, DEBUG_ENABLED, TAG, "Handler is still valid! Delete handler.");
			handler = null;
		}

		protocol = null;

		HWControl.enableRfidPower(false);
	} // public void destroy() {

	/**
	 * True only when not blocked, connected and idle. The busy check runs last, and although it
	 * reports true for a null protocol, the connection check before it has already excluded that
	 * case.
	 */
	@Override
	public boolean isReady() {
		return ((!isCommandBlocked()) && (isReaderConnected()) && (!isCommandBusy()));
	} // public boolean isReady() {

	/**
	 * Same status test as isCommandBusy() without the log line, and false rather than true when
	 * there is no protocol.
	 */
	@Override
	public boolean isProtocolRunning() {
		return (protocol != null) && (protocol.getStatus() != 0);
	} // public boolean isProtocolRunning() {

	@Override
	public boolean isConnected() {
		return isReaderConnected();
	} // public boolean isConnected() {

	/**
	 * Only stores the handler; an existing protocol receives it at the next connect().
	 */
	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	} // public void setHandler(Handler handler) {

	/**
	 * Clears the stored reference only; a protocol that already holds the handler keeps it.
	 */
	@Override
	public void clearHandler() {
		this.handler = null;
	} // public void clearHandler() {

	/**
	 * Skips the blocked check that most getters run, so only a lost connection or a busy protocol
	 * gives ERROR_STR.
	 */
	@Override
	public String getModuleName() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getModuleName()");

		if (!isReaderConnected()) {
			return RfidResult.ERROR_STR;
		}

		if (isCommandBusy()) {
			return RfidResult.ERROR_STR;
		}

		return protocol.getProductName();
	} // public String getModuleName() {

	/**
	 * Same guards as getModuleName(): connection and busy only, ERROR_STR on either, then the
	 * product serial from the protocol.
	 */
	@Override
	public String getModuleSn() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getModuleSn()");

		if (!isReaderConnected()) {
			return RfidResult.ERROR_STR;
		}

		if (isCommandBusy()) {
			return RfidResult.ERROR_STR;
		}

		return protocol.getProductSn();
	} // public String getModuleSn() {

	/**
	 * Same two guards and ERROR_STR result as getModuleName(); the text comes from
	 * protocol.getManufacturerName().
	 */
	@Override
	public String getModuleManufacturer() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getModuleManufacturer()");

		if (!isReaderConnected()) {
			return RfidResult.ERROR_STR;
		}

		if (isCommandBusy()) {
			return RfidResult.ERROR_STR;
		}

		return protocol.getManufacturerName();
	} // public String getModuleManufacturer() {

	/**
	 * Reads register setting 34 at index 0 and returns it as decimal text, so an int result such
	 * as -1 comes back as "-1". tryConnect() compares this text with string forms of numbers,
	 * which only works because of that conversion.
	 */
	@Override
	public String getRFIDVersion() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getRFIDVersion()");

		if (isCommandBlocked()) {
			return RfidResult.ERROR_STR;
		}

		if (!isReaderConnected()) {
			return RfidResult.ERROR_STR;
		}

		if (isCommandBusy()) {
			return RfidResult.ERROR_STR;
		}

		return Integer.toString(protocol.getRegSetting(34, 0));
	} // public String getRFIDVersion() {

	/**
	 * OEM setting 71 holds the region; setRegion() and getRegulatoryRegion() use the same setting
	 * number.
	 */
	@Override
	public int getRegion() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getRegion()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getOemSetting(71);
	} // public int getRegion() {

	/**
	 * Accepts 0 to 30 inclusive, checked before any connection test, so 31 returns ARGUMENT_ERROR
	 * even when disconnected.
	 */
	@Override
	public int setRegion(int region) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setRegion() region=" + region);

		if (region > 30 || region < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.Region.KOREA ~ RFID.Region.ALGERIA");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		// When the stored region already matches, nothing is written: messages 13 and 14 are
		// posted through the protocol and 0 is returned. Otherwise the result of the OEM write is
		// returned.
		if (protocol.getOemSetting(71) == region) {
			protocol.postMessage(13, 0, null);
			protocol.postMessage(14, 0, null);
			return 0;
		}

		return protocol.setOemSetting(71, Integer.toString(region));
	} // public int setRegion(int region) {

	/**
	 * Reads the region from OEM setting 71 and passes it to getRegisterGroup(), returning that
	 * group value.
	 */
	@Override
	public int getRegulatoryRegion() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getRegulatoryRegion()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		int region = protocol.getOemSetting(71);

		return protocol.getRegisterGroup(region);
	} // public int getRegulatoryRegion() {

	/**
	 * A null path is rejected before the guards; any other string goes to upgradeFirmware()
	 * unchecked and its result is returned.
	 */
	@Override
	public int updateRFIDFirmware(String filePath) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "updateRFIDFirmware() filePath=" + filePath);

		if (filePath == null) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.upgradeFirmware(filePath);
	} // public int updateRFIDFirmware(String filePath) {

	/**
	 * Runs the full guard chain, then forwards the flag to the protocol and returns its result.
	 */
	@Override
	public int enableContinuousCarrier(boolean enabled) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Rfmicron_enableContinuousCarrier() enabled=" + enabled);

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.enableContinuousCarrier(enabled);
	} // public int enableContinuousCarrier(boolean enabled) {

	/**
	 * OEM setting 70 backs both getRfMode() and setRfMode().
	 */
	@Override
	public int getRfMode() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getRfMode()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getOemSetting(70);
	} // public int getRfMode() {

	/**
	 * Modes 0 to 3 are accepted. As in setRegion(), an unchanged value skips the write and returns
	 * 0, but no messages are posted here.
	 */
	@Override
	public int setRfMode(int mode) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setRfMode() mode=" + mode);

		if (mode > 3 || mode < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.Mode.DSB_ASK_1 ~ RFID.Mode.DSB_ASK_2");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (protocol.getOemSetting(70) == mode) {
			return 0;
		}

		return protocol.setOemSetting(70, Integer.toString(mode));
	} // public int setRfMode(int mode) {

	/**
	 * Reads the module's stored baudrate from OEM setting 72; it is separate from the baudrate
	 * field used to open the port.
	 */
	@Override
	public int getBaudrate() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getBaudrate()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getOemSetting(72);
	} // public int getBaudrate() {

	/**
	 * The value must exactly match a supported baudrate, checked before the guards. Only OEM
	 * setting 72 is written; the open port and the baudrate field stay unchanged.
	 */
	@Override
	public int setBaudrate(int baudrate) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setBaudrate()");

		boolean isValidBaudrate = false;
		for (int b : ConfigUtil.getRfidSerialPortSupportedBaudrateList()) {
			if (b == baudrate) {
				isValidBaudrate = true;
				break;
			}
		}

		if (!isValidBaudrate) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setOemSetting(72, Integer.toString(baudrate));
	} // public int setBaudrate(int baudrate) {

	/**
	 * OEM setting 74 backs both getDrmModeState() and setDrmModeState().
	 */
	@Override
	public int getDrmModeState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getDrmModeState()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getOemSetting(74);
	} // public int getDrmModeState() {

	/**
	 * Only 0 and 1 pass. The value is written to OEM setting 74 each time, with no
	 * compare-before-write as in setRfMode().
	 */
	@Override
	public int setDrmModeState(int state) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setDrmModeState() state=" + state);

		if (state < 0 || state > 1) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.ON or RFID.OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setOemSetting(74, Integer.toString(state));
	} // public int setDrmModeState(int state) {

	/**
	 * No busy check runs, so the call is not refused while another command is in progress; null is
	 * returned when blocked or disconnected.
	 */
	@Override
	public String getEncryptionKey(int index) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getEncryptionKey() index=" + index);

		if (isCommandBlocked()) {
			return null;
		}

		if (!isReaderConnected()) {
			return null;
		}

		return protocol.getEncryptionKey(index);
	} // public String getEncryptionKey(int index) {

	/**
	 * Same two guards as getEncryptionKey(); index and value are not checked here and go straight
	 * to the protocol. The log line masks the key.
	 */
	@Override
	public int setEncryptionKey(int index, String value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setEncryptionKey() index=" + index + " key=****");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setEncryptionKey(index, value);
	} // public int setEncryptionKey(int index, String value) {

	/**
	 * Returns NOT_SUPPORTED when DeviceInfo.isBtOnlyMode() is true, before any protocol check;
	 * otherwise only the blocked and connection checks run.
	 */
	@Override
	public int getCryptoSuite() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getCryptoSuite()");

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.getCryptoSuite();
	} // public int getCryptoSuite() {

	/**
	 * Same gating as getCryptoSuite(); the suite index is passed to the protocol unchecked.
	 */
	@Override
	public int setCryptoSuite(int csi) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setCryptoSuite() csi=" + csi);

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setCryptoSuite(csi);
	} // public int setCryptoSuite(int csi) {

	@Override
	public int enableCertificationMode(boolean enabled) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "enableCertificationMode() enabled=" + enabled);

		// There is no connection or busy check. The flag is passed straight to the protocol when
		// one exists, and 0 is always returned.
		if (protocol != null) {
			protocol.setInventoryEnabled(enabled);
		}

		return 0;
	} // public int enableCertificationMode(boolean enabled) {

	/**
	 * Uses the plain configureInventory first step and the start call with no arguments; the
	 * deprecated overload further down differs in both.
	 */
	@Override
	public int startInventory() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "startInventory()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		// Each tag command prepares the protocol in two steps with the same opcode: an inventory
		// configure, then configureChallenge. A false from the first step maps to -1. A non-zero
		// result from the second is returned as is, and the command itself is not sent.
		if (!protocol.configureInventory(RFID.Cmd.INVENTORY)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.INVENTORY);

		if (result != 0) {
			return result;
		}

		return protocol.startInventory();
	}

	/**
	 * Only the connection and busy checks run, not the blocked check. It calls configureChannels()
	 * and returns 0 without looking at any result.
	 */
	@Override
	public int startCarrierWave() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "startCarrierWave()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		protocol.configureChannels();

		return 0;
	} // public int startCarrierWave()

	/**
	 * No busy check, so the stop can be sent while a command runs. Status 16 returns -1 and sends
	 * nothing; any other status, 0 included, sends stopInventoryCommand() and returns 0.
	 */
	@Override
	public int stopCarrierWave() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "stopCarrierWave()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (protocol.getStatus() == 16) {
			return -1;
		}

		protocol.stopInventoryCommand();

		return 0;
	} // public int stopCarrierWave()

	/**
	 * Only the connection is checked, so the stop reaches the protocol even while it is blocked or
	 * busy; its result is returned as is.
	 */
	@Override
	public int stopOperation() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "stopOperation()");

		if (isReaderConnected()) {
			return protocol.stopOperation();
		} else {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}
	} // public int stopOperation() {

	/**
	 * Differs from startInventory() in its first step, configureInventorySelection with the
	 * enableSelection flag, and in passing continuousMode and reportTagPc to the start call.
	 */
	@Override
	@Deprecated
	public int startInventory(boolean continuousMode, boolean enableSelection, boolean reportTagPc) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "startInventory() continuousMode=" + continuousMode
				+ " enableSelection=" + enableSelection + " includePc=" + reportTagPc);

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.INVENTORY, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.INVENTORY);

		if (result != 0) {
			return result;
		}

		return protocol.startInventory(continuousMode, reportTagPc);
	} // public int startInventory(boolean continuousMode, boolean enableSelection, boolean reportTagPc) {

	/**
	 * Reads named setting 95 as a string; null or empty gives -1, and any other string is parsed
	 * with HexUtil.parseInt(). No busy check runs.
	 */
	@Override
	public int getInventoryMode() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getInventoryMode()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(95);
		if ((value == null) || ("".equals(value))) {
			return -1;
		}

		return HexUtil.parseInt(value);
	} // public int getInventoryMode() {

	/**
	 * Accepts 0 or 1, written in decimal; since both are single digits, the hex parse in
	 * getInventoryMode() reads them back as the same numbers.
	 */
	@Override
	public int setInventoryMode(int mode) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setInventoryMode() mode=" + mode);

		if (mode > 1 || mode < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.InventoryMode.MULTI or RFID.InventoryMode.SINGLE");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(95, Integer.toString(mode));
	} // public int setInventoryMode(int mode) {

	/**
	 * Named setting 84 read as a string; only the empty string maps to -1 before the HexUtil
	 * parse.
	 */
	@Override
	public int getInventorySessionTarget() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getInventorySessionTarget()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(84);
		if ("".equals(value)) {
			return -1;
		}

		return HexUtil.parseInt(value);
	} // public int getInventorySessionTarget() {

	/**
	 * 0 or 1 only, written to named setting 84 with the blocked and connection checks but no busy
	 * check.
	 */
	@Override
	public int setInventorySessionTarget(int sessionTarget) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setInventorySessionTarget() invSessionTarget="
				+ sessionTarget);

		if (sessionTarget > 1 || sessionTarget < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Invalid inventory session target value.");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(84, Integer.toString(sessionTarget));
	} // public int setInventorySessionTarget(int sessionTarget) {

	/**
	 * Only the connection is checked here. Setting 43 is read as a named setting, while
	 * setHoppingState() writes it through setRegSetting().
	 */
	@Override
	public int getHoppingState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getHoppingState()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(43);
		if ("".equals(value)) {
			return -1;
		}

		return HexUtil.parseInt(value);
	} // public int getHoppingState() {

	/**
	 * 0 or 1 only. Writes register setting 43 at index 0 with the value first, two nulls and "0"
	 * last; connection and busy are checked, but not the blocked state.
	 */
	@Override
	public int setHoppingState(int hoppingState) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setHoppingState()");

		if (hoppingState > 1 || hoppingState < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "toggle range = ON or OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setRegSetting(43, 0, Integer.toString(hoppingState), null, null, "0");
	} // public int setHoppingState(int hoppingState) {

	/**
	 * Connection check only; named setting 44, with an empty string mapped to -1.
	 */
	@Override
	public int getHoppingChannel() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getHoppingChannel()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(44);
		if ("".equals(value)) {
			return -1;
		}

		return HexUtil.parseInt(value);
	} // public int getHoppingChannel() {

	/**
	 * Channels 0 to 49 inclusive; 50 returns ARGUMENT_ERROR. Written to register setting 44 at
	 * index 0 in the same layout as setHoppingState().
	 */
	@Override
	public int setHoppingChannel(int channelNumber) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setHoppingChannel()");

		if (channelNumber > 49 || channelNumber < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "HoppingChannel range = 0 ~ 49");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setRegSetting(44, 0, Integer.toString(channelNumber), null, null, "0");
	} // public int setHoppingChannel(int channelNumber) {

	/**
	 * Any guard failure returns null; connect() handles a null table by skipping its region 0
	 * adjustment.
	 */
	@Override
	public ChannelInfo[] getChannelInfo() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getChanneInfo()");

		if (isCommandBlocked()) {
			return null;
		}

		if (!isReaderConnected()) {
			return null;
		}

		if (isCommandBusy()) {
			return null;
		}

		return protocol.readChannelTable();
	} // public ChannelInfo[] getChannelInfo() {

	/**
	 * A null array is rejected before the guards; the entries are passed to writeChannelEntries()
	 * as given.
	 */
	@Override
	public int setChannelInfo(ChannelInfo[] chnlEntries) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setChannelInfo()");

		if (chnlEntries == null) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.writeChannelEntries(chnlEntries);
	} // public int setChannelInfo(ChannelInfo[] chnlEntries) {

	/**
	 * A null configuration is rejected before the guards; otherwise the full chain runs and
	 * setLbtInfo()'s result is returned.
	 */
	@Override
	public int setLbtConfiguration(LbtConfiguration lbtCfg) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setLbtConfiguration() lbtConfiguration="
				+ lbtCfg);

		if (lbtCfg == null) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setLbtInfo(lbtCfg);
	} // public int setLbtConfiguration(LbtConfiguration lbtCfg) {

	/**
	 * Returns null on any guard failure, otherwise the protocol's LBT information.
	 */
	@Override
	public LbtConfiguration getLbtConfiguration() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getLbtConfiguration()");

		if (isCommandBlocked()) {
			return null;
		}

		if (!isReaderConnected()) {
			return null;
		}

		if (isCommandBusy()) {
			return null;
		}

		return protocol.getLbtInfo();
	} // public LbtConfiguration getLbtConfiguration() {

	/**
	 * The value is not range checked here; it goes to the protocol after the full guard chain.
	 */
	@Override
	public int setLbtFallbackTime(int fallbackTime) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setLbtFallbackTime()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setLbtFallbackTime(fallbackTime);
	} // public int setLbtFallbackTime(int fallbackTime) {

	/**
	 * Full guard chain, then the protocol's stored fallback time.
	 */
	@Override
	public int getLbtFallbackTime() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getLbtFallbackTime()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getLbtFallbackTime();
	} // public int getLbtFallbackTime() {

	/**
	 * No range check; the value is handed to the protocol after the full guard chain.
	 */
	@Override
	public int setTxOnOverheadTime(int lbtTxOnOverheadTime) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setTxOnOverheadTime()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setTxOnOverheadTime(lbtTxOnOverheadTime);
	} // public int setTxOnOverheadTime(int lbtTxOnOverheadTime) {

	/**
	 * Full guard chain, then the protocol's stored value.
	 */
	@Override
	public int getTxOnOverheadTime() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getTxOnOverheadTime()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getTxOnOverheadTime();
	} // public int getTxOnOverheadTime() {

	/**
	 * After a successful write, the dwell in register setting 58 at index 0 is rewritten as
	 * on-time plus the current off-time. A negative off-time read skips that update, and the dwell
	 * write's own result is not returned. The sum does not pass through setDwellTime()'s 0 to 400
	 * check.
	 */
	@Override
	public int setTxOnTime(int lbtTxOnTime) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setTxOnTime()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		int result = protocol.setTxOnTime(lbtTxOnTime);

		if (result == 0) {
			int lbtTxOffTime = protocol.getTxOffTime();

			if (lbtTxOffTime >= 0) {
				// Example: on-time 200 and off-time 50 write "250", with antPortNum as the second
				// value.
				protocol.setRegSetting(58, 0,
						Integer.toString(lbtTxOnTime + lbtTxOffTime),
						Integer.toString(antPortNum), null, null);
			}
		}

		return result;
	} // public int setTxOnTime(int lbtTxOnTime) {

	/**
	 * Full guard chain, then the protocol's stored on-time, which setTxOffTime() also reads.
	 */
	@Override
	public int getTxOnTime() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getTxOnTime()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getTxOnTime();
	} // public int getTxOnTime() {

	/**
	 * No range check; the value goes to the protocol after the full guard chain.
	 */
	@Override
	public int setTxOffOverheadTime(int lbtTxOffOverheadTime) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setTxOffOverheadTime()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setTxOffOverheadTime(lbtTxOffOverheadTime);
	} // public int setTxOffOverheadTime(int lbtTxOffOverheadTime) {

	/**
	 * Full guard chain, then the protocol's stored value.
	 */
	@Override
	public int getTxOffOverheadTime() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getTxOffOverheadTime()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getTxOffOverheadTime();
	} // public int getTxOffOverheadTime() {

	/**
	 * Mirror of setTxOnTime(): a successful off-time write is followed by reading the on-time and
	 * writing their sum to register setting 58 at index 0.
	 */
	@Override
	public int setTxOffTime(int lbtTxOffTime) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setTxOffTime()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		int result = protocol.setTxOffTime(lbtTxOffTime);

		if (result == 0) {
			int lbtTxOnTime = protocol.getTxOnTime();

			if (lbtTxOnTime >= 0) {
				// Example: a stored on-time of 400 and a new off-time of 100 write "500". The
				// result of this write is ignored, as in setTxOnTime().
				protocol.setRegSetting(58, 0,
						Integer.toString(lbtTxOnTime + lbtTxOffTime),
						Integer.toString(antPortNum), null, null);
			}
		}

		return result;
	} // public int setTxOffTime(int lbtTxOffTime) {

	/**
	 * Full guard chain, then the protocol's stored off-time, which setTxOnTime() also reads.
	 */
	@Override
	public int getTxOffTime() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getTxOffTime()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getTxOffTime();
	} // public int getTxOffTime() {

	/**
	 * Register setting 42 at index 0, returned as is.
	 */
	@Override
	public int getToggle() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getToggle()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRegSetting(42, 0);
	} // public int getToggle() {

	/**
	 * 0 or 1 only, written to register setting 42 at index 0 in the same argument layout as the
	 * hopping writes.
	 */
	@Override
	public int setToggle(int toggleMode) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setToggle() toggle=" + toggleMode);

		if (toggleMode > 1 || toggleMode < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.ON or RFID.OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setRegSetting(42, 0, Integer.toString(toggleMode), null, null, "0");
	} // public int setToggle(int toggleMode) {

	/**
	 * Applies to port 0 only, through the per-port overload and its checks.
	 */
	@Override
	public int setRadioPower(int power) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setRadioPower()");

		return setRadioPower(0, power);
	} // public int setRadioPower(int power) {

	/**
	 * Reads port 0 through the per-port overload.
	 */
	@Override
	public int getRadioPower() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getRadioPower()");

		return getRadioPower(0);
	} // public int getRadioPower() {

	/**
	 * Applies to port 0 only; the 0 to 400 range check lives in the per-port overload.
	 */
	@Override
	public int setDwellTime(int time) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setDwellTime() dwell=" + time);

		return setDwellTime(0, time);
	} // public int setDwellTime(int time) {

	/**
	 * Reads port 0 through the per-port overload.
	 */
	@Override
	public int getDwellTime() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getDwellTime()");

		return getDwellTime(0);
	} // public int getDwellTime() {

	/**
	 * Not offered here; it returns NOT_SUPPORTED without touching the protocol.
	 */
	@Override
	public int setRemoteInventoryBeepUniqueTagOnlyState(int state) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setRemoteInventoryBeepUniqueTagOnlyState() state="
				+ state);

		return RfidResult.NOT_SUPPORTED;
	} // public int setRemoteInventoryBeepUniqueTagOnlyState(int state) {

	/**
	 * Not offered here; it returns NOT_SUPPORTED without touching the protocol.
	 */
	@Override
	public int getRemoteInventoryBeepUniqueTagOnlyState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getRemoteInventoryBeepUniqueTagOnlyState()");

		return RfidResult.NOT_SUPPORTED;
	} // public int getRemoteInventoryBeepUniqueTagOnlyState() {

	/**
	 * Named setting 85, with no busy check; an empty string gives -1.
	 */
	@Override
	public int getSession() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getSession()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(85);
		if ("".equals(value)) {
			return -1;
		}

		return HexUtil.parseInt(value);
	} // public int getSession() {

	/**
	 * Sessions 0 to 3 are accepted and written to named setting 85 in decimal.
	 */
	@Override
	public int setSession(int sessionId) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setSession() session=" + sessionId);

		if (sessionId > 3 || sessionId < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.Session.SESSION_S0 ~ RFID.Session.SESSION_S3");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(85, Integer.toString(sessionId));
	} // public int setSession(int sessionId) {

	/**
	 * Register setting 37 at index 0, returned as is.
	 */
	@Override
	public int getMaxSingulation() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getMaxSingulation()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRegSetting(37, 0);
	} // public int getMaxSingulation() {

	/**
	 * Register setting 36 at index 0, returned as is.
	 */
	@Override
	public int getMinSingulation() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getMinSingulation()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRegSetting(36, 0);
	} // public int getMinSingulation() {

	/**
	 * Register setting 35 at index 0; setSingulation() writes this same setting with the minimum
	 * and maximum alongside.
	 */
	@Override
	public int getSingulation() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getSingulation()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRegSetting(35, 0);
	} // public int getSingulation() {

	@Override
	public int setSingulation(int singulation, int minSingulation, int maxSingulation) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setSingulation() singulation=" + singulation
				+ " minSingulation=" + minSingulation + " maxSingulation=" + maxSingulation);

		// A maximum of 0 means the full range: (4, 0, 0) becomes (4, 0, 15) and passes.
		if (maxSingulation == 0) {
			maxSingulation = 15;
		}

		// Rejected unless 0 <= min <= singulation <= max <= 15. A negative maximum always fails
		// because singulation must also be at least 0, and a minimum above the maximum fails
		// because no singulation can meet both bounds.
		if (singulation < minSingulation || singulation > maxSingulation || singulation < 0
				|| singulation > 15 || minSingulation > 15 || minSingulation < 0 || maxSingulation > 15) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.Singulation.MIN_SINGULATION ~ RFID.Singulation.MAX_SINGULATION");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		// All three values go together to register setting 35 at index 0.
		return protocol.setRegSetting(35, 0,
				Integer.toString(singulation), Integer.toString(minSingulation),
				Integer.toString(maxSingulation), "0");
	} // public int setSingulation(int singulation, int minSingulation, int maxSingulation) {

	/**
	 * Clears the mask by writing "0" values to register setting 40 at index 0, with null as the
	 * second value.
	 */
	@Override
	public int removeSelectionMask() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "removeSelectionMask()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setRegSetting(40, 0, "0", null, "0", "0");
	} // public int removeSelectionMask() {

	/**
	 * Reads through getRegSelSetting(38), while setSelectionMask() writes through
	 * setRegSelSetting(39); null on any guard failure.
	 */
	@Override
	public SelectionCriterias getSelectionMask() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getSelectionMask()");

		if (isCommandBlocked()) {
			return null;
		}

		if (!isReaderConnected()) {
			return null;
		}

		if (isCommandBusy()) {
			return null;
		}

		return protocol.getRegSelSetting(38);
	} // public SelectionCriterias getSelectionMask() {

	/**
	 * 0 or 1 only, written to named setting 88. Unlike most setters here, the blocked check is
	 * skipped but the busy check runs.
	 */
	@Override
	public int setSelectionMaskState(int value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setSelectionMaskState() selection=" + value);

		if (value > 1 || value < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "selection range = ON or OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setSetting(88, Integer.toString(value));
	} // public int setSelectionMaskState(int value) {

	/**
	 * Between 1 and 8 criteria are accepted; null or any other count returns ARGUMENT_ERROR before
	 * the guards run.
	 */
	@Override
	public int setSelectionMask(SelectionCriterias selCri) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setSelectionMask() selectionCriteria=" + selCri);

		if (selCri == null || selCri.getCriteria().size() < 1 || selCri.getCriteria().size() > 8) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "selectionCriteria is null or selectionCriteria's size < SelectionCriterias.CRITERIA_MIN_COUNT or" +
					"size > SelectionCriterias.CRITERIA_MAX_COUNT");

			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setRegSelSetting(39, selCri);
	} // public int setSelectionMask(SelectionCriterias selCri) {

	/**
	 * Null on any guard failure, otherwise the protocol's current match.
	 */
	@Override
	public EpcMatch getEpcMatch() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getEpcMatch()");

		if (isCommandBlocked()) {
			return null;
		}

		if (!isReaderConnected()) {
			return null;
		}

		if (isCommandBusy()) {
			return null;
		}

		return protocol.getEpcMatch();
	} // public EpcMatch getEpcMatch() {

	/**
	 * A null argument is not an error: it clears the current match through clearEpcMatch() instead
	 * of setting one.
	 */
	@Override
	public int setEpcMatch(EpcMatch epcMatch) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setEpcMatch() epcMatch=" + (epcMatch != null ? epcMatch.toString() : "null"));

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return (epcMatch != null) ? protocol.setEpcMatch(epcMatch) : protocol.clearEpcMatch();
	} // public int setEpcMatch(EpcMatch epcMatch) {

	/**
	 * Both passwords must pass RfidUtil.checkPassword() before any guard runs; the tag command is
	 * prepared with the plain configureInventory step under the KILL opcode.
	 */
	@Override
	@Deprecated
	public int kill(String killPassword, String accessPassword) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "kill() killPassword=****"
				+ " accessPassword=****");

		if (!RfidUtil.checkPassword(killPassword)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(accessPassword)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.KILL)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.KILL);

		if (result != 0) {
			return result;
		}

		return protocol.kill(killPassword, accessPassword);
	} // public int kill(String killPassword, String accessPassword) {

	/**
	 * Passes null for both passwords, so no password check applies.
	 */
	@Override
	public int kill() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "kill()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.KILL)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.KILL);

		if (result != 0) {
			return result;
		}

		return protocol.kill(null, null);
	} // public int kill() {

	/**
	 * Like kill(String, String), but its first step is configureInventorySelection with the
	 * selection flag.
	 */
	@Override
	@Deprecated
	public int kill(String killPassword, String accessPassword, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "kill() killPassword=****"
				+ " accessPassword=****");

		if (!RfidUtil.checkPassword(killPassword)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(accessPassword)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.KILL, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.KILL);

		if (result != 0) {
			return result;
		}

		return protocol.kill(killPassword, accessPassword);
	} // public int kill(String killPassword, String accessPassword, boolean enableSelection) {

	/**
	 * Returns NOT_SUPPORTED when DeviceInfo.isBtOnlyMode() is true and skips the busy check.
	 * message and length go to the protocol unchecked.
	 */
	@Override
	public int authenticate(String message, int length) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "authenticate() message=" + message + " length="
				+ length);

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.V2_AUTHENTICATE)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.V2_AUTHENTICATE);

		if (result != 0) {
			return result;
		}

		return protocol.authenticate(message, length);
	} // public int authenticate(String message, int length) {

	/**
	 * Same gating and missing busy check as authenticate(), with the V2_SECURECOMM opcode and
	 * secureComm() as the final call.
	 */
	@Override
	public int secureComm(String message, int length) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "secureComm() message=" + message + " length="
				+ length);

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.V2_SECURECOMM)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.V2_SECURECOMM);

		if (result != 0) {
			return result;
		}

		return protocol.secureComm(message, length);
	} // public int secureComm(String message, int length) {

	/**
	 * The null test comes after the mode, blocked and connection checks, so a null challenge on a
	 * disconnected reader returns READER_OR_SERIAL_STATUS_ERROR, not ARGUMENT_ERROR. No tag
	 * command is configured; the three fields go straight to the protocol.
	 */
	@Override
	public int setPriorChallenge(PriorChallenge priorChallenge) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setPriorChallenge() challenge=" +
				((priorChallenge != null) ? priorChallenge.toString() : null));

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (priorChallenge == null) {
			return RfidResult.ARGUMENT_ERROR;
		}

		return protocol.setPriorChallenge(priorChallenge.getMessage(),
				priorChallenge.getLength(), priorChallenge.getImmediate());
	} // public int setPriorChallenge(PriorChallenge priorChallenge) {

	/**
	 * NOT_SUPPORTED when DeviceInfo.isBtOnlyMode() is true; otherwise blocked and connection
	 * checks, then the protocol's state.
	 */
	@Override
	public int getPriorChallengeState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getPriorChallengeState()");

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.getPriorChallengeState();
	} // public int getPriorChallengeState() {

	/**
	 * The range check comes before the mode gate, so 2 returns ARGUMENT_ERROR even where the call
	 * would be NOT_SUPPORTED.
	 */
	@Override
	public int setPriorChallengeState(int value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setPriorChallengeState() state=" + value);

		if (value > 1 || value < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.ON or RFID.OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setPriorChallengeState(value);
	} // public int setPriorChallengeState(int value) {

	/**
	 * Returns null in BT-only mode, when blocked or when disconnected, so null alone does not say
	 * which case occurred.
	 */
	@Override
	public PriorChallenge getPriorChallenge() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getPriorChallenge()");

		if (DeviceInfo.isBtOnlyMode()) {
			return null;
		}

		if (isCommandBlocked()) {
			return null;
		}

		if (!isReaderConnected()) {
			return null;
		}

		return protocol.readPriorChallenge();
	} // public PriorChallenge getPriorChallenge() {

	/**
	 * Same check order as setPriorChallenge(), so a null argument while disconnected gives
	 * READER_OR_SERIAL_STATUS_ERROR. Only message and length are passed.
	 */
	@Override
	public int setPriorAuthentication(PriorAuthentication priorAuth) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setPriorAuthentication() authentication=" +
				((priorAuth != null) ? priorAuth.toString() : null));

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (priorAuth == null) {
			return RfidResult.ARGUMENT_ERROR;
		}

		return protocol.setPriorAuthentication(priorAuth.getMessage(), priorAuth.getLength());
	} // public int setPriorAuthentication(PriorAuthentication priorAuth) {

	/**
	 * NOT_SUPPORTED when DeviceInfo.isBtOnlyMode() is true; otherwise blocked and connection
	 * checks, then the protocol's state.
	 */
	@Override
	public int getPriorAuthenticationState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getPriorAuthenticationState()");

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.getPriorAuthenticationState();
	} // public int getPriorAuthenticationState() {

	/**
	 * Range check first, then the mode gate, as in setPriorChallengeState().
	 */
	@Override
	public int setPriorAuthenticationState(int value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setPriorAuthenticationState()");

		if (value > 1 || value < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.ON or RFID.OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setPriorAuthenticationState(value);
	} // public int setPriorAuthenticationState(int value) {

	/**
	 * Null in BT-only mode, when blocked or when disconnected.
	 */
	@Override
	public PriorAuthentication getPriorAuthentication() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getPriorAuthentication()");

		if (DeviceInfo.isBtOnlyMode()) {
			return null;
		}

		if (isCommandBlocked()) {
			return null;
		}

		if (!isReaderConnected()) {
			return null;
		}

		return protocol.getPriorAuthentication();
	} // public PriorAuthentication getPriorAuthentication() {

	/**
	 * Refused in BT-only mode and runs without a busy check; prepared under V2_FILELIST, then
	 * createFileList() receives both numbers unchecked.
	 */
	@Override
	public int fileList(int fileNum, int addFiles) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "fileList() fileNum=" + fileNum + " addFiles=" + addFiles);

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.V2_FILELIST)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.V2_FILELIST);

		if (result != 0) {
			return result;
		}

		return protocol.createFileList(fileNum, addFiles);
	} // public int fileList(int fileNum, int addFiles) {

	/**
	 * Same gating as fileList(); V2_FILEOPEN opcode, then openFile() with the id unchecked.
	 */
	@Override
	public int fileOpen(int id) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "fileOpen() fileNum=" + id);

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.V2_FILEOPEN)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.V2_FILEOPEN);

		if (result != 0) {
			return result;
		}

		return protocol.openFile(id);
	} // public int fileOpen(int id) {

	/**
	 * V2_FILESETUP opcode; setupFile() receives the type, the size and a null last argument.
	 */
	@Override
	public int fileSetup(int fileType, int size) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "fileSetup() type=" + fileType + " size="
				+ size);

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.V2_FILESETUP)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.V2_FILESETUP);

		if (result != 0) {
			return result;
		}

		return protocol.setupFile(fileType, size, null);
	} // public int fileSetup(int fileType, int size) {

	/**
	 * action 0 selects the privilege read opcode and any other value the write opcode; action is
	 * also passed on to setFilePrivilege() with a null last argument.
	 */
	@Override
	public int filePrivilege(int target, int action, int keyId, int privilege) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "filePrivilege() target=" + target
				+ " action=" + action + " keyId=" + keyId + " privilege=" + privilege);

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		int opCode = (action == 0) ? RFID.Cmd.V2_FILEPRIVILEGE_READ : RFID.Cmd.V2_FILEPRIVILEGE_WRITE;

		if (!protocol.configureInventory(opCode)) {
			return -1;
		}

		int result = protocol.configureChallenge(opCode);

		if (result != 0) {
			return result;
		}

		return protocol.setFilePrivilege(target, action, keyId, privilege, null);
	} // public int filePrivilege(int target, int action, int keyId, int privilege) {

	/**
	 * Same opcode choice as filePrivilege(): action 0 reads, any other value writes, with the tag
	 * privilege opcodes.
	 */
	@Override
	public int tagPrivilege(int target, int action, int keyId, int privilege) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "tagPrivilege() target=" + target
				+ " action=" + action + " keyId=" + keyId + " privilege=" + privilege);

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		int opCode = (action == 0) ? RFID.Cmd.V2_TAGPRIVILEGE_READ : RFID.Cmd.V2_TAGPRIVILEGE_WRITE;

		if (!protocol.configureInventory(opCode)) {
			return -1;
		}

		int result = protocol.configureChallenge(opCode);

		if (result != 0) {
			return result;
		}

		return protocol.setTagPrivilege(target, action, keyId, privilege, null);
	} // public int tagPrivilege(int target, int action, int keyId, int privilege) {

	/**
	 * V2_KEYUPDATE opcode; keyId, message and length go to updateKey() unchecked.
	 */
	@Override
	public int keyUpdate(int keyId, String message, int length) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "keyUpdate() keyId=" + keyId + " message=" + message + " length");

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.V2_KEYUPDATE)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.V2_KEYUPDATE);

		if (result != 0) {
			return result;
		}

		return protocol.updateKey(keyId, message, length);
	} // public int keyUpdate(int keyId, String message, int length) {

	/**
	 * All six values go to setUntraceable() unchecked, with a null last argument, after the
	 * V2_UNTRACEABLE preparation.
	 */
	@Override
	public int untraceable(int u, int epcLength, int epc, int tid, int user, int range) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "untraceable() u=" + u + " epcLength="
				+ epcLength + " epc=" + epc + " tid=" + tid + " user=" +
				user + " range=" + range);

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.V2_UNTRACEABLE)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.V2_UNTRACEABLE);

		if (result != 0) {
			return result;
		}

		return protocol.setUntraceable(u, epcLength, epc, tid, user, range, null);
	} // public int untraceable(int u, int epcLength, int epc, int tid, int user, int range) {

	/**
	 * Returns a long, so failures are the literals -4 when blocked or busy and -7 when
	 * disconnected, not RfidResult constants. type and address are not checked.
	 */
	@Override
	public long readRegister(int type, int address) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "readRegister() type=" + type + ", address="
				+ String.format("0x%08x", address));

		if (isCommandBlocked()) {
			return -4L;
		}

		if (!isReaderConnected()) {
			return -7L;
		}

		if (isCommandBusy()) {
			return -4L;
		}

		return protocol.readRegister(type, address);
	}

	/**
	 * Full guard chain; type, address and value go to the protocol unchecked.
	 */
	@Override
	public int writeRegister(int type, int address, int value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "writeRegister() type=" + type + ", address="
				+ String.format("0x%08x", address) + ", value=" + String.format("0x%08x", value));

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.writeRegister(type, address, value);
	}

	/**
	 * Only the connection is checked; the value is written to named setting 81 without the
	 * checkPassword() test used by the tag commands.
	 */
	@Override
	public int setKillPassword(String value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setKillPassword()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(81, value);
	}

	/**
	 * An empty string from setting 81 becomes ERROR_STR; any other value, null included, is
	 * returned as is.
	 */
	@Override
	public String getKillPassword() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getKillPassword()");

		if (!isReaderConnected()) {
			return RfidResult.ERROR_STR;
		}

		String value = protocol.getSetting(81);

		return ("".equals(value)) ? RfidResult.ERROR_STR : value;
	}

	/**
	 * Connection check only; the value goes to named setting 80 unchecked.
	 */
	@Override
	public int setAccessPassword(String value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setAccessPassword()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(80, value);
	}

	/**
	 * Same mapping as getKillPassword(), for named setting 80.
	 */
	@Override
	public String getAccessPassword() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getAccessPassword()");

		if (!isReaderConnected()) {
			return RfidResult.ERROR_STR;
		}

		String value = protocol.getSetting(80);

		return ("".equals(value)) ? RfidResult.ERROR_STR : value;
	}

	/**
	 * Named setting 87 with blocked and connection checks; an empty string gives -1.
	 */
	@Override
	public int getAccessRetryInterval() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getAccessRetryInterval()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(87);
		if (("".equals(value))) {
			return -1;
		}

		return HexUtil.parseInt(value);
	}

	/**
	 * No range check; written to named setting 87 in decimal.
	 */
	@Override
	public int setAccessRetryInterval(int value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setAccessRetryInterval() retryInterval=" + value);

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(87, Integer.toString(value));
	}

	/**
	 * Named setting 86; an empty string gives -1.
	 */
	@Override
	public int getAccessTimeout() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getAccessTimeout()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(86);
		if (("".equals(value))) {
			return -1;
		}

		return HexUtil.parseInt(value);
	}

	/**
	 * No range check; written to named setting 86 in decimal.
	 */
	@Override
	public int setAccessTimeout(int value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setAccessRetryInterval() accessTimeout=" + value);

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(86, Integer.toString(value));
	}

	/**
	 * Reads port 0 through the per-port overload.
	 */
	@Override
	public int getInventoryCount() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getInventoryCount()");

		return getInventoryCount(0);
	} // public int getInventoryCount() {

	/**
	 * Applies to port 0 only, through the per-port overload.
	 */
	@Override
	public int setInventoryCount(int limit) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setInventoryCount()");

		return setInventoryCount(0, limit);
	} // public int setInventoryCount(int limit) {

	/**
	 * Connection and busy checks only, no blocked check; the value comes from
	 * protocol.getAuthMode().
	 */
	@Override
	public int getRfPowerMeasurementOutputPower() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getRfPowerMeasurementOutputPower()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getAuthMode();
	} // public int getRfPowerMeasurementOutputPower() {

	/**
	 * Unlike setRadioPower(), the guards run before the range check, so a bad value on a
	 * disconnected reader returns READER_OR_SERIAL_STATUS_ERROR. The range is 5 to
	 * RFID.Power.MAX_POWER, which connect() sets to 24 or 30.
	 */
	@Override
	public int setRfPowerMeasurementOutputPower(int value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setRfPowerMeasurementOutputPower() power=" + value);

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if ((value > RFID.Power.MAX_POWER) || (value < 5)) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Invalid power value!");
			return RfidResult.ARGUMENT_ERROR;
		}

		// setAuthMode returns no result. A return of 0 only means the value passed the
		// range check.
		protocol.setAuthMode(value);

		return 0;
	} // public int setRfPowerMeasurementOutputPower(int value) {

	/**
	 * Connection and busy checks only; the value comes from protocol.getAuthState().
	 */
	@Override
	public int getRfPowerMeasurementFrequency() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getRfPowerMeasurementFrequency()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getAuthState();
	} // public int getRfPowerMeasurementFrequency() {

	@Override
	public int setRfPowerMeasurementFrequency(int value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setRfPowerMeasurementFrequency() frequency=" + value);

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		// Accepts 800000 to 1000000 inclusive: 920000 passes, 799999 and 1000001 fail.
		if (value > 1000000 || value < 800000) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Invalid power value!");
			return RfidResult.ARGUMENT_ERROR;
		}

		return protocol.setAuthFlag(value);
	} // public int setRfPowerMeasurementFrequency(int value) {

	/**
	 * Uses selector 1 with 10 as the second argument and antPortNum as the count; forward power
	 * uses selector 0 and sense resistance selector 2.
	 */
	@Override
	public int[] getReverseRfPowerAdcValues() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getReverseRfPowerAdcValues()");

		if (!isReaderConnected()) {
			return null;
		}

		if (isCommandBusy()) {
			return null;
		}

		return protocol.getAntennaAdcValues(1, 10, antPortNum);
	} // public int[] getReverseRfPowerAdcValues() {

	/**
	 * Same selector 1, 10 and antPortNum as the reverse ADC read, but for measurement values.
	 */
	@Override
	public int[] getReverseRfPowerMeasurementValues() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getReverseRfPowerMeasurementValues()");

		if (!isReaderConnected()) {
			return null;
		}

		if (isCommandBusy()) {
			return null;
		}

		return protocol.getAntennaMeasurementValues(1, 10, antPortNum);
	} // public int[] getReverseRfPowerMeasurementValues() {

	/**
	 * getRfMeasurementValue with selector 3; the temperature reads use 0 to 2.
	 */
	@Override
	public int getPaCurrentMeasurementValue() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getPaCurrentMeasurementValue()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRfMeasurementValue(3, 10);
	} // public int getPaCurrentMeasurementValue() {

	/**
	 * Selector 1 of getRfAdcValue, matching the PA temperature measurement read below.
	 */
	@Override
	public int getPaTemperatureAdcValue() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getPaTemperatureAdcValue()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRfAdcValue(1, 10);
	} // public int getPaTemperatureAdcValue() {

	/**
	 * Selector 1 of getRfMeasurementValue, the same selector as the PA temperature ADC read.
	 */
	@Override
	public int getPaTemperatureMeasurementValue() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getPaTemperatureMeasurementValue()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRfMeasurementValue(1, 10);
	} // public int getPaTemperatureMeasurementValue() {

	/**
	 * Selector 2 of getRfAdcValue.
	 */
	@Override
	public int getTransceiverTemperatureAdcValue() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getTransceiverTemperatureAdcValue()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRfAdcValue(2, 10);
	} // public int getTransceiverTemperatureAdcValue() {

	/**
	 * Selector 2 of getRfMeasurementValue.
	 */
	@Override
	public int getTransceiverTemperatureMeasurementValue() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getTransceiverTemperatureMeasurementValue()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRfMeasurementValue(2, 10);
	} // public int getTransceiverTemperatureMeasurementValue() {

	/**
	 * Selector 0 of getRfAdcValue.
	 */
	@Override
	public int getAmbientTemperatureAdcValue() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getAmbientTemperatureAdcValue()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRfAdcValue(0, 10);
	} // public int getAmbientTemperatureAdcValue() {

	/**
	 * Selector 0 of getRfMeasurementValue.
	 */
	@Override
	public int getAmbientTemperatureMeasurementValue() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getAmbientTemperatureMeasurementValue()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRfMeasurementValue(0, 10);
	} // public int getAmbientTemperatureMeasurementValue() {

	/**
	 * Named setting 83 with no busy check; an empty string gives -1.
	 */
	@Override
	public int getInventorySelectionTarget() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getInventorySelectionTarget()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(83);
		if ("".equals(value)) {
			return -1;
		}

		return HexUtil.parseInt(value);
	} // public int getInventorySelectionTarget() {

	/**
	 * Accepts 0, 1 or 2, the only setter of this group whose range goes up to 2.
	 */
	@Override
	public int setInventorySelectionTarget(int selectionTarget) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setInventorySelectionTarget() invSelectionTarget="
				+ selectionTarget);

		if (selectionTarget > 2 || selectionTarget < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Invalid inventory selection target value.");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(83, Integer.toString(selectionTarget));
	} // public int setInventorySelectionTarget(int selectionTarget) {

	/**
	 * Named setting 82; null or empty gives -1, anything else is parsed with HexUtil.parseInt().
	 */
	@Override
	public int getInventoryRssiReportState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getInventoryRssiReportState()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(82);
		if ((value != null) && (!"".equals(value))) {
			return HexUtil.parseInt(value);
		}

		return -1;
	} // public int getInventoryRssiReportState() {

	/**
	 * 0 or 1 only, written to named setting 82.
	 */
	@Override
	public int setInventoryRssiReportState(int state) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setInventoryRssiReportState() state=" + state);

		if (state > 1 || state < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.ON or RFID.OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(82, Integer.toString(state));
	} // public int setInventoryRssiReportState(int state) {

	/**
	 * Named setting 90, read with the same null-or-empty rule as the RSSI state.
	 */
	@Override
	public int getInventoryFastIdReportState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getInventoryFastIdReportState()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(90);
		if ((value != null) && (!"".equals(value))) {
			return HexUtil.parseInt(value);
		}

		return -1;
	} // public int getInventoryFastIdReportState() {

	/**
	 * 0 or 1 only, written to named setting 90.
	 */
	@Override
	public int setInventoryFastIdReportState(int state) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setInventoryFastIdReportState() state=" + state);

		if (state > 1 || state < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.ON or RFID.OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(90, Integer.toString(state));
	} // public int setInventoryFastIdReportState(int state) {

	/**
	 * Named setting 92, read with the same null-or-empty rule.
	 */
	@Override
	public int getInventoryPcReportState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getInventoryPcReportState()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(92);
		if ((value != null) && (!"".equals(value))) {
			return HexUtil.parseInt(value);
		}

		return -1;
	} // public int getInventoryPcReportState() {

	/**
	 * 0 or 1 only, written to named setting 92.
	 */
	@Override
	public int setInventoryPcReportState(int state) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setInventoryPcReportState() state=" + state);

		if (state > 1 || state < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.ON or RFID.OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(92, Integer.toString(state));
	} // public int setInventoryPcReportState(int state) {

	/**
	 * Named setting 89, read with the same null-or-empty rule.
	 */
	@Override
	public int getInventoryPhaseReportState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getInventoryPhaseReportState()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(89);
		if ((value != null) && (!"".equals(value))) {
			return HexUtil.parseInt(value);
		}

		return -1;
	} // public int getInventoryPhaseReportState() {

	/**
	 * 0 or 1 only, written to named setting 89.
	 */
	@Override
	public int setInventoryPhaseReportState(int state) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setInventoryPhaseReportState() state=" + state);

		if (state > 1 || state < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.ON or RFID.OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(89, Integer.toString(state));
	} // public int setInventoryPhaseReportState(int state) {

	/**
	 * Named setting 91, read with the same null-or-empty rule.
	 */
	@Override
	public int getInventoryChannelReportState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getInventoryChannelReportState()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(91);
		if ((value != null) && (!"".equals(value))) {
			return HexUtil.parseInt(value);
		}

		return -1;
	} // public int getInventoryChannelReportState() {

	/**
	 * 0 or 1 only, written to named setting 91.
	 */
	@Override
	public int setInventoryChannelReportState(int state) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setInventoryChannelReportState() state=" + state);

		if (state > 1 || state < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.ON or RFID.OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(91, Integer.toString(state));
	} // public int setInventoryChannelReportState(int state) {

	/**
	 * Named setting 93, read with the same null-or-empty rule.
	 */
	@Override
	public int getInventoryAntennaPortReportState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getInventoryAntennaPortReportState()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(93);
		if ((value != null) && (!"".equals(value))) {
			return HexUtil.parseInt(value);
		}

		return -1;
	} // public int getInventoryAntennaPortReportState() {

	/**
	 * 0 or 1 only, written to named setting 93.
	 */
	@Override
	public int setInventoryAntennaPortReportState(int state) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setInventoryAntennaPortReportState() state=" + state);

		if (state > 1 || state < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.ON or RFID.OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(93, Integer.toString(state));
	} // public int setInventoryAntennaPortReportState(int state) {

	/**
	 * Named setting 94, read with the same null-or-empty rule.
	 */
	@Override
	public int getInventoryEpcFilterState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getInventoryEpcFilterState()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(94);
		if ((value != null) && (!"".equals(value))) {
			return HexUtil.parseInt(value);
		}

		return -1;
	} // public int getInventoryEpcFilterState() {

	/**
	 * 0 or 1 only, written to named setting 94.
	 */
	@Override
	public int setInventoryEpcFilterState(int state) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setInventoryEpcFilterState() state=" + state);

		if (state > 1 || state < 0) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.ON or RFID.OFF");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		return protocol.setSetting(94, Integer.toString(state));
	} // public int setInventoryEpcFilterState(int state) {

	/**
	 * Returns the constructor's count with no guard and no protocol call, so it also works before
	 * connect().
	 */
	@Override
	public int getAntennaPortCount() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getAntennaPortCount()");

		return antPortNum;
	} // public int getAntennaPortCount() {

	/**
	 * Ports 0 to 7 pass whatever antPortNum is; port 6 on a 4-port reader is accepted and goes to
	 * the protocol. Reads register setting 55, the one connect() and setAntennaPortState() write.
	 */
	@Override
	public int getAntennaPortState(int port) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getAntennaPortState() port=" + port);

		String errMsg = null;

		if ((port < 0) || (port > 7)) {
			errMsg = "Invalid antenna port number!";
		}

		if (errMsg != null) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, errMsg);
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRegSetting(55, port);
	} // public int getAntennaPortState(int port) {

	/**
	 * The port is checked before the state, so only the first error found is logged.
	 */
	@Override
	public int setAntennaPortState(int port, int state) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setAntennaPortState() port=" + port + " state=" + state);

		String errMsg = null;

		if ((port < 0) || (port > 7)) {
			errMsg = "Invalid antenna port number!";
		} else if ((state < 0) || (state > 1)) {
			errMsg = "Range: RFID.ON or RFID.OFF";
		}

		if (errMsg != null) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, errMsg);
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		// The state is written as "1" or "0" with "1" as the second value, the same form connect()
		// uses.
		int result = protocol.setRegSetting(55,
				port, state == 1 ? "1" : "0",
				"1", null, null);

		return result;
	} // public int setAntennaPortState(int port, int state) {

	/**
	 * Register setting 59 for the given port, returned as is; port range 0 to 7 as in
	 * getAntennaPortState().
	 */
	@Override
	public int getRadioPower(int port) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getRadioPower() port=" + port);

		String errMsg = null;

		if ((port < 0) || (port > 7)) {
			errMsg = "Invalid antenna port number!";
		}

		if (errMsg != null) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, errMsg);
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRegSetting(59, port);
	} // public int getRadioPower(int port) {

	@Override
	public int setRadioPower(int port, int value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setRadioPower() port=" + port + " power=" + value);

		String errMsg = null;

		if ((port < 0) || (port > 7)) {
			errMsg = "Invalid antenna port number!";
		} else if ((value > RFID.Power.MAX_POWER) || (value < 5)) {
			errMsg = "Invalid power value!";
		}

		if (errMsg != null) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, errMsg);
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		// The stored value is ten times the argument: 30 becomes "300". antPortNum is passed as
		// the second value.
		int result = protocol.setRegSetting(59, port,
				Integer.toString(value * 10),
				Integer.toString(antPortNum), null, null);

		return result;
	} // public int setRadioPower(int port, int value) {

	/**
	 * Register setting 58 for the given port, the dwell that connect() and the Tx time setters
	 * also write.
	 */
	@Override
	public int getDwellTime(int port) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getDwellTime() port=" + port);

		String errMsg = null;

		if ((port < 0) || (port > 7)) {
			errMsg = "Invalid antenna port number!";
		}

		if (errMsg != null) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, errMsg);
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRegSetting(58, port);
	} // public int getDwellTime(int port) {

	/**
	 * Dwell 0 to 400 inclusive on ports 0 to 7; antPortNum goes as the second value and "0" last.
	 */
	@Override
	public int setDwellTime(int port, int value) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setDwellTime() port=" + port + " dwell=" + value);

		String errMsg = null;

		if ((port < 0) || (port > 7)) {
			errMsg = "Invalid antenna port number!";
		} else if ((value > 400) || (value < 0)) {
			errMsg = "Range = RFID.Dwell.MIN_DWELL ~ RFID.Dwell.MAX_DWELL";
		}

		if (errMsg != null) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, errMsg);
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setRegSetting(58, port,
				Integer.toString(value),
				Integer.toString(antPortNum), null, "0");
	} // public int setDwellTime(int port, int value) {

	/**
	 * Register setting 60 for the given port, which connect() resets to 0 on multi-antenna
	 * readers.
	 */
	@Override
	public int getInventoryCount(int port) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getInventoryCount() port=" + port);

		String errMsg = null;

		if ((port < 0) || (port > 7)) {
			errMsg = "Invalid antenna port number!";
		}

		if (errMsg != null) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, errMsg);
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRegSetting(60, port);
	} // public int getInventoryCount(int port) {

	/**
	 * Only the port is checked; the limit is written unchecked to register setting 60 with "1" as
	 * the second value.
	 */
	@Override
	public int setInventoryCount(int port, int limit) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setInventoryCount() port=" + port);

		String errMsg = null;

		if ((port < 0) || (port > 7)) {
			errMsg = "Invalid antenna port number!";
		}

		if (errMsg != null) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, errMsg);
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setRegSetting(60, port, Integer.toString(limit),
				"1", null, null);
	} // public int setInventoryCount(int port, int limit) {

	/**
	 * Selector 0 with 10 and antPortNum, the forward counterpart of getReverseRfPowerAdcValues().
	 */
	@Override
	public int[] getForwardRfPowerAdcValues() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getForwardRfPowerAdcValues()");

		if (!isReaderConnected()) {
			return null;
		}

		if (isCommandBusy()) {
			return null;
		}

		return protocol.getAntennaAdcValues(0, 10, antPortNum);
	} // public int[] getForwardRfPowerAdcValues() {

	/**
	 * Selector 0 measurement values with 10 and antPortNum.
	 */
	@Override
	public int[] getForwardRfPowerMeasurementValues() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getForwardRfPowerMeasurementValues()");

		if (!isReaderConnected()) {
			return null;
		}

		if (isCommandBusy()) {
			return null;
		}

		return protocol.getAntennaMeasurementValues(0, 10, antPortNum);
	} // public int[] getForwardRfPowerMeasurementValues() {

	/**
	 * Not offered here; returns NOT_SUPPORTED without touching the protocol.
	 */
	@Override
	public int loadRemoteInventoryData() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "loadRemoteInventoryData()");

		return RfidResult.NOT_SUPPORTED;
	} // public int loadRemoteInventoryData() {

	/**
	 * Connection check only; named setting 88, which setSelectionMaskState() writes.
	 */
	@Override
	public int getSelectionMaskState() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getSelectionMaskState()");

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		final String value = protocol.getSetting(88);
		if ("".equals(value)) {
			return -1;
		}

		return HexUtil.parseInt(value);
	} // public int getSelectionMaskState() {

	/**
	 * The same protocol call connect() uses to decide which ports to enable, here with antPortNum.
	 */
	@Override
	public int[] getAntennaInstalledStates() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getAntennaInstalledStates()");

		if (!isReaderConnected()) {
			return null;
		}

		if (isCommandBusy()) {
			return null;
		}

		return protocol.getAntennaInstalledStates(antPortNum);
	}

	/**
	 * Selector 2 ADC values with 10 and antPortNum.
	 */
	@Override
	public int[] getAntennaSenseResistanceAdcValues() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getAntennaSenseResistanceAdcValues()");

		if (!isReaderConnected()) {
			return null;
		}

		if (isCommandBusy()) {
			return null;
		}

		return protocol.getAntennaAdcValues(2, 10, antPortNum);
	} // public int[] getAntennaSenseResistanceAdcValues() {

	/**
	 * Selector 2 measurement values with 10 and antPortNum.
	 */
	@Override
	public int[] getAntennaSenseResistanceMeasurementValues() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getAntennaSenseResistanceMeasurementValues()");

		if (!isReaderConnected()) {
			return null;
		}

		if (isCommandBusy()) {
			return null;
		}

		return protocol.getAntennaMeasurementValues(2, 10, antPortNum);
	} // public int[] getAntennaSenseResistanceMeasurementValues() {

	/**
	 * Full guard chain; the time goes to the protocol unchecked.
	 */
	@Override
	public int setAdjustCarrierTime(int time) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "setAdjustCarrierTime()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.setAdjustCarrierTime(time);
	} // public int setAdjustCarrierTime(int time) {

	/**
	 * Full guard chain, then the protocol's stored value.
	 */
	@Override
	public int getAdjustCarrierTime() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getAdjustCarrierTime()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getAdjustCarrierTime();
	} // public int getAdjustCarrierTime() {

	/**
	 * Runs the full guard chain, then issues getRegSetting with setting 41 at index 0 and returns
	 * its int result directly.
	 */
	@Override
	public int reboot() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "reboot()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		return protocol.getRegSetting(41, 0);
	} // public int reboot() {

	/**
	 * Turns the protocol's boolean into 0 for true and -1 for false.
	 */
	@Override
	public int resetSettings() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "resetSettings()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (protocol.setSettingsDefault()) {
			return 0;
		}

		return -1;
	} // public int resetSettings() {

	/**
	 * Refused in BT-only mode and runs without a busy check; wordPtr and bitCount go to
	 * readBuffer() unchecked after the V2_READBUFFER preparation.
	 */
	@Override
	public int readBuffer(int wordPtr, int bitCount) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "readBuffer() wordPtr=" + wordPtr + " bitCount=" + bitCount);

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.V2_READBUFFER)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.V2_READBUFFER);

		if (result != 0) {
			return result;
		}

		return protocol.readBuffer(wordPtr, bitCount);
	} // public int readBuffer(int wordPtr, int bitCount) {

	/**
	 * Only the bank, through RfidUtil.checkBank(), and the mode are validated; offset and data go
	 * through unchecked and the mask argument to the protocol is null.
	 */
	@Override
	public int blockWrite(int bank, int offset, String data, int mode) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "blockWrite() bank=" + bank + " offset=" + offset +
				" data=" + data + " mode=" + mode);

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		// Modes 0 to 2 inclusive are accepted. The mode goes to configureInventoryBlock, which
		// replaces the plain configureInventory step.
		if ((mode < 0) || (mode > 2)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventoryBlock(RFID.Cmd.BLOCK_WRITE, mode)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.BLOCK_WRITE);

		if (result != 0) {
			return result;
		}

		return protocol.blockWrite(bank, offset, data, null);
	} // public int blockWrite(int bank, int offset, String data, int mode) {

	/**
	 * The mask string is tested with checkPassword() and maskLength takes the 0 to 2 range that
	 * the newer overload applies to its mode. This is the only overload whose first step is
	 * configureInventoryFull, given both maskLength and the selection flag.
	 */
	@Override
	@Deprecated
	public int blockWrite(int bank, int bitPointer, String data, int maskLength, String mask, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "blockWrite() bank=" + bank + " offset="
				+ bitPointer + " data=" + data + " mode=" + maskLength + " accessPassword=****"
				+ " enableSelection=" + enableSelection);

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(mask)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if ((maskLength < 0) || (maskLength > 2)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventoryFull(RFID.Cmd.BLOCK_WRITE, maskLength, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.BLOCK_WRITE);

		if (result != 0) {
			return result;
		}

		return protocol.blockWrite(bank, bitPointer, data, mask);
	} // public int blockWrite(int bank, int bitPointer, String data, int maskLength, String mask, boolean enableSelection) {

	/**
	 * Same checks as the selection overload, but its first step is configureInventoryBlock with
	 * maskLength, like the non-deprecated overload.
	 */
	@Override
	@Deprecated
	public int blockWrite(int bank, int bitPointer, String data, int maskLength, String mask) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "blockWrite() bank=" + bank + " offset=" + bitPointer +
				" data=" + data + " mode=" + maskLength + " accessPassword=****");

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(mask)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if ((maskLength < 0) || (maskLength > 2)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventoryBlock(RFID.Cmd.BLOCK_WRITE, maskLength)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.BLOCK_WRITE);

		if (result != 0) {
			return result;
		}

		return protocol.blockWrite(bank, bitPointer, data, mask);
	} // public int blockWrite(int bank, int bitPointer, String data, int maskLength, String mask) {

	/**
	 * Bank checked by RfidUtil.checkBank(); start and length go unchecked to readTag() with a null
	 * mask.
	 */
	@Override
	public int read(int bank, int startLocation, int length) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "read() bank=" + bank +
				" startLocation=" + startLocation + " length=" + length);

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.READ)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.READ);

		if (result != 0) {
			return result;
		}

		return protocol.readTag(bank, startLocation, length, null);
	} // public int read(int bank, int startLocation, int length) {

	/**
	 * Adds a checkPassword() test on mask, which is passed as readTag()'s last argument.
	 */
	@Override
	@Deprecated
	public int read(int bank, int bitPointer, int wordCount, String mask) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "read() bank=" + bank +
				" startLocation=" + bitPointer + " length=" + wordCount + " accessPassword=****");

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(mask)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.READ)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.READ);

		if (result != 0) {
			return result;
		}

		return protocol.readTag(bank, bitPointer, wordCount, mask);
	} // public int read(int bank, int bitPointer, int wordCount, String mask) {

	/**
	 * Same checks as the mask overload; its first step is configureInventorySelection with the
	 * selection flag.
	 */
	@Override
	@Deprecated
	public int read(int bank, int bitPointer, int wordCount, String mask, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "read() bank=" + bank +
				" startLocation=" + bitPointer + " length=" + wordCount + " accessPassword=****" +
				" enableSelection=" + enableSelection);

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(mask)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.READ, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.READ);

		if (result != 0) {
			return result;
		}

		return protocol.readTag(bank, bitPointer, wordCount, mask);
	} // public int read(int bank, int bitPointer, int wordCount, String mask, boolean enableSelection) {

	/**
	 * Writes with a null mask and final argument 4, the value every general write overload uses;
	 * the password writes below use 11 and 12.
	 */
	@Override
	public int write(int bank, int startLocation, String data) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "write() bank=" + bank + " startLocation="
				+ startLocation + " data=" + data);

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.WRITE)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.WRITE);

		if (result != 0) {
			return result;
		}

		return protocol.write(bank, startLocation, data, null, 4);
	} // public int write(int bank, int startLocation, String data) {

	/**
	 * Adds a checkPassword() test on mask, then writes with final argument 4.
	 */
	@Override
	@Deprecated
	public int write(int bank, int bitPointer, String data, String mask) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "write() bank=" + bank + " startLocation="
				+ bitPointer + " data=" + data + " accessPassword=****");

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(mask)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.WRITE)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.WRITE);

		if (result != 0) {
			return result;
		}

		return protocol.write(bank, bitPointer, data, mask, 4);
	} // public int write(int bank, int bitPointer, String data, String mask) {

	/**
	 * Same checks as the mask overload, prepared with configureInventorySelection.
	 */
	@Override
	@Deprecated
	public int write(int bank, int bitPointer, String data, String mask, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "write() bank=" + bank + " startLocation="
				+ bitPointer + " data=" + data + " accessPassword=****");

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(mask)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.WRITE, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.WRITE);

		if (result != 0) {
			return result;
		}

		return protocol.write(bank, bitPointer, data, mask, 4);
	} // public int write(int bank, int bitPointer, String data, String mask, boolean enableSelection) {

	/**
	 * Both strings must be exactly 4 characters: null or a 5-character string returns
	 * ARGUMENT_ERROR. The mask is tested first, so a bad mask hides a bad argument in the log.
	 */
	@Override
	public int lock(String lockMask, String lockArgument) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "lock() lockMask=" + lockMask + " action=" + lockArgument);

		String errMsg = null;

		if ((lockMask == null) || (lockMask.length() != 4)) {
			errMsg = "Mask error. Correct length = RFID.LOCK_MASK_LENGTH";
		} else if ((lockArgument == null) || (lockArgument.length() != 4)) {
			errMsg = "Action error. Correct length = RFID.LOCK_ACTION_LENGTH";
		}

		if (errMsg != null) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, errMsg);
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.LOCK)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.lockTag(lockMask, lockArgument, null);
	} // public int lock(String lockMask, String lockArgument) {

	/**
	 * After the length checks, mask is tested with checkPassword() before the guards.
	 */
	@Override
	@Deprecated
	public int lock(String lockMask, String lockArgument, String mask) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "lock() lockMask=" + lockMask + " action=" + lockArgument +
				" accessPassword=****");

		String errMsg = null;

		if ((lockMask == null) || (lockMask.length() != 4)) {
			errMsg = "Mask error. Correct length = RFID.LOCK_MASK_LENGTH";
		} else if ((lockArgument == null) || (lockArgument.length() != 4)) {
			errMsg = "Action error. Correct length = RFID.LOCK_ACTION_LENGTH";
		}

		if (errMsg != null) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, errMsg);
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(mask)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.LOCK)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.lockTag(lockMask, lockArgument, mask);
	} // public int lock(String lockMask, String lockArgument, String mask) {

	/**
	 * Same checks as the mask overload, prepared with configureInventorySelection.
	 */
	@Override
	@Deprecated
	public int lock(String lockMask, String lockArgument, String mask, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "lock() lockMask=" + lockMask + " action=" + lockArgument +
				" accessPassword=****" + " enableSelection=" + enableSelection);

		String errMsg = null;

		if ((lockMask == null) || (lockMask.length() != 4)) {
			errMsg = "Mask error. Correct length = RFID.LOCK_MASK_LENGTH";
		} else if ((lockArgument == null) || (lockArgument.length() != 4)) {
			errMsg = "Action error. Correct length = RFID.LOCK_ACTION_LENGTH";
		}

		if (errMsg != null) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, errMsg);
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(mask)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.LOCK, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.lockTag(lockMask, lockArgument, mask);
	} // public int lock(String lockMask, String lockArgument, String mask, boolean enableSelection) {

	/**
	 * Writes data through protocol.write() to bank 0 at pointer 2 with final argument 11. data
	 * itself is not checked; only the deprecated overloads test an access password.
	 */
	@Override
	public int writeAccessPassword(String data) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "writeAccessPassword() data=****");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.WRITE_ACCESS_PASSWORD)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.WRITE_ACCESS_PASSWORD);

		if (result != 0) {
			return result;
		}

		return protocol.write(0, 2, data, null, 11);
	} // public int writeAccessPassword(String data) {

	/**
	 * Checks accessPassword with checkPassword() and passes it where the base overload passes
	 * null.
	 */
	@Override
	@Deprecated
	public int writeAccessPassword(String data, String accessPassword) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "writeAccessPassword() data=**** accessPassword=****");

		if (!RfidUtil.checkPassword(accessPassword)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.WRITE_ACCESS_PASSWORD)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.WRITE_ACCESS_PASSWORD);

		if (result != 0) {
			return result;
		}

		return protocol.write(0, 2, data, accessPassword, 11);
	} // public int writeAccessPassword(String data, String accessPassword) {

	/**
	 * Same as the password overload, prepared with configureInventorySelection.
	 */
	@Override
	@Deprecated
	public int writeAccessPassword(String data, String accessPassword, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "writeAccessPassword() data=**** accessPassword=****"
				+ " enableSelection=" + enableSelection);

		if (!RfidUtil.checkPassword(accessPassword)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.WRITE_ACCESS_PASSWORD, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.WRITE_ACCESS_PASSWORD);

		if (result != 0) {
			return result;
		}

		return protocol.write(0, 2, data, accessPassword, 11);
	} // public int writeAccessPassword(String data, String accessPassword, boolean enableSelection) {

	/**
	 * Bank 0 at pointer 0 with final argument 12, the kill counterpart of writeAccessPassword().
	 */
	@Override
	public int writeKillPassword(String data) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "writeKillPassword() data=****");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.WRITE_KILL_PASSWORD)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.WRITE_KILL_PASSWORD);

		if (result != 0) {
			return result;
		}

		return protocol.write(0, 0, data, null, 12);
	} // public int writeKillPassword(String data) {

	/**
	 * Checks accessPassword and passes it in place of null.
	 */
	@Override
	@Deprecated
	public int writeKillPassword(String data, String accessPassword) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "writeKillPassword() data=**** accessPassword=****");

		if (!RfidUtil.checkPassword(accessPassword)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.WRITE_KILL_PASSWORD)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.WRITE_KILL_PASSWORD);

		if (result != 0) {
			return result;
		}

		return protocol.write(0, 0, data, accessPassword, 12);
	} // public int writeKillPassword(String data, String accessPassword) {

	/**
	 * Same as the password overload, prepared with configureInventorySelection.
	 */
	@Override
	@Deprecated
	public int writeKillPassword(String data, String accessPassword, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "writeKillPassword() data=**** accessPassword=****"
				+ " enableSelection=" + enableSelection);

		if (!RfidUtil.checkPassword(accessPassword)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.WRITE_KILL_PASSWORD, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.WRITE_KILL_PASSWORD);

		if (result != 0) {
			return result;
		}

		return protocol.write(0, 0, data, accessPassword, 12);
	} // public int writeKillPassword(String data, String accessPassword, boolean enableSelection) {

	/**
	 * Only the bank is checked; blockPtr, blockRange, action and mask go unchecked to
	 * blockPermaLock() with a null last argument.
	 */
	@Override
	public int blockPermalock(int bank, int blockPtr, int blockRange, int action, String mask) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "blockPermalock() bank=" + bank + " blockPtr="
				+ blockPtr + " blockRange=" + blockRange + " action=" + action + " mask=" + mask);

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		// A action of 0 uses opcode 9, and any other value uses 10.
		int opCode = (action == 0) ? RFID.Cmd.BLOCK_PERMALOCK_READ : RFID.Cmd.BLOCK_PERMALOCK_WRITE;

		if (!protocol.configureInventory(opCode)) {
			return -1;
		}

		int result = protocol.configureChallenge(opCode);

		if (result != 0) {
			return result;
		}

		return protocol.blockPermaLock(bank, blockPtr, blockRange, action, mask, null);
	} // public int blockPermalock(int bank, int blockPtr, int blockRange, int action, String mask) {

	/**
	 * The last string, named data here, is tested with checkPassword() and fills the slot that the
	 * base overload leaves null.
	 */
	@Override
	@Deprecated
	public int blockPermalock(int bank, int blockPtr, int blockRange, int action, String mask, String data) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "blockPermalock() bank=" + bank + " blockPtr="
				+ blockPtr + " blockRange=" + blockRange + " action=" + action + " mask=" + mask +
				" accessPassword=****");

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(data)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		int opCode = (action == 0) ? RFID.Cmd.BLOCK_PERMALOCK_READ : RFID.Cmd.BLOCK_PERMALOCK_WRITE;

		if (!protocol.configureInventory(opCode)) {
			return -1;
		}

		int result = protocol.configureChallenge(opCode);

		if (result != 0) {
			return result;
		}

		return protocol.blockPermaLock(bank, blockPtr, blockRange, action, mask, data);
	} // public int blockPermalock(int bank, int blockPtr, int blockRange, int action, String mask, String data) {

	/**
	 * Same checks as the data overload, prepared with configureInventorySelection.
	 */
	@Override
	@Deprecated
	public int blockPermalock(int bank, int blockPtr, int blockRange, int action, String mask, String data, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "blockPermalock() bank=" + bank + " blockPtr="
				+ blockPtr + " blockRange=" + blockRange + " action=" + action + " mask=" +
				mask + " accessPassword=****" + " enableSelection=" + enableSelection);

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(data)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		int opCode = (action == 0) ? RFID.Cmd.BLOCK_PERMALOCK_READ : RFID.Cmd.BLOCK_PERMALOCK_WRITE;

		if (!protocol.configureInventorySelection(opCode, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(opCode);

		if (result != 0) {
			return result;
		}

		return protocol.blockPermaLock(bank, blockPtr, blockRange, action, mask, data);
	} // public int blockPermalock(int bank, int blockPtr, int blockRange, int action, String mask, String data, boolean enableSelection) {

	/**
	 * Bank checked; offset and count go unchecked to blockErase() with a null password.
	 */
	@Override
	public int blockErase(int bank, int offset, int count) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "blockErase() bank=" + bank + " offset=" + offset + " count=" +
				count);

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.BLOCK_ERASE)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.BLOCK_ERASE);

		if (result != 0) {
			return result;
		}

		return protocol.blockErase(bank, offset, count, null);
	} // public int blockErase(int bank, int offset, int count) {

	/**
	 * Adds a checkPassword() test and passes the password instead of null.
	 */
	@Override
	@Deprecated
	public int blockErase(int bank, int offset, int count, String accessPassword) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "blockErase() bank=" + bank + " offset=" + offset + " count=" +
				count + "accessPassword=****");

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(accessPassword)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.BLOCK_ERASE)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.BLOCK_ERASE);

		if (result != 0) {
			return result;
		}

		return protocol.blockErase(bank, offset, count, accessPassword);
	} // public int blockErase(int bank, int offset, int count, String accessPassword) {

	/**
	 * Same as the password overload, prepared with configureInventorySelection.
	 */
	@Override
	@Deprecated
	public int blockErase(int bank, int offset, int count, String accessPassword, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "blockErase() bank=" + bank + " offset=" + offset +
				" count=" + count + " accessPassword=****" + " enableSelection=" + enableSelection);

		if (!RfidUtil.checkBank(bank)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (!RfidUtil.checkPassword(accessPassword)) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.BLOCK_ERASE, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.BLOCK_ERASE);

		if (result != 0) {
			return result;
		}

		return protocol.blockErase(bank, offset, count, accessPassword);
	} // public int blockErase(int bank, int offset, int count, String accessPassword, boolean enableSelection) {

	/**
	 * Unlike the V2 commands, which refuse BT-only mode, this returns NOT_SUPPORTED unless
	 * DeviceInfo.isBtOnlyMode() is true. It then runs the full guard chain, busy check included.
	 */
	@Override
	public int getEmmicroSensorData() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Emmicron_getSensorData()");

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_EMMICRO_GET_SENSOR_DATA)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_EMMICRO_GET_SENSOR_DATA);

		if (result != 0) {
			return result;
		}

		return protocol.getEmmicroSensorData();
	} // public int getEmmicroSensorData() {

	/**
	 * Same mode rule as getEmmicroSensorData(), prepared with configureInventorySelection.
	 */
	@Override
	@Deprecated
	public int getEmmicroSensorData(boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Emmicron_getSensorData() enableSelection="
				+ enableSelection);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.EXT_VENDOR_EMMICRO_GET_SENSOR_DATA, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_EMMICRO_GET_SENSOR_DATA);

		if (result != 0) {
			return result;
		}

		return protocol.getEmmicroSensorData();
	} // public int getEmmicroSensorData(boolean enableSelection) {

	/**
	 * Runs only when DeviceInfo.isBtOnlyMode() is true, like the other vendor commands below. All
	 * four arguments go to the protocol unchecked.
	 */
	@Override
	public int fujitsuAreaWriteLock(int areaGroupPtr, String mask, String action, String password) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_areaWriteLock() areaGroupPtr=" + areaGroupPtr + ", mask=" + mask + ", action=" + action +
				", password=****");

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuAreaWriteLock(areaGroupPtr, mask, action, password);
	} // public int fujitsuAreaWriteLock(int areaGroupPtr, String mask, String action, String password) {

	/**
	 * Same as the four-argument form, but prepared with configureInventorySelection.
	 */
	@Override
	public int fujitsuAreaWriteLock(int areaGroupPtr, String mask, String action, String password, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_areaWriteLock() areaGroupPtr=" + areaGroupPtr + ", mask=" + mask + ", action=" + action +
				", password=****" + ", enableSelection=" + enableSelection);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuAreaWriteLock(areaGroupPtr, mask, action, password);
	} // public int fujitsuAreaWriteLock(int areaGroupPtr, String mask, String action, String password, boolean enableSelection) {

	/**
	 * Its own opcode, then the two-argument protocol overload with no mask or password.
	 */
	@Override
	public int fujitsuAreaWriteLockWithoutPassword(int areaGroupPtr, String action) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_areaWriteLockWithoutPassword() areaGroupPtr=" + areaGroupPtr + ", action=" + action);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK_WO_PWD)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK_WO_PWD);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuAreaWriteLock(areaGroupPtr, action);
	} // public int fujitsuAreaWriteLockWithoutPassword(int areaGroupPtr, String action) {

	/**
	 * Same as the form without selection, prepared with configureInventorySelection.
	 */
	@Override
	public int fujitsuAreaWriteLockWithoutPassword(int areaGroupPtr, String action, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_areaWriteLockWithoutPassword() areaGroupPtr=" + areaGroupPtr + ", action=" + action +
				", enableSelection=" + enableSelection);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK_WO_PWD, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_WRITE_LOCK_WO_PWD);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuAreaWriteLock(areaGroupPtr, action);
	} // public int fujitsuAreaWriteLockWithoutPassword(int areaGroupPtr, String action, boolean enableSelection) {

	/**
	 * Runs only in BT-only mode; the read-lock opcode, then the four arguments unchecked.
	 */
	@Override
	public int fujitsuAreaReadLock(int areaGroupPtr, String mask, String action, String password) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_areaReadLock() areaGroupPtr=" + areaGroupPtr + ", mask=" + mask + ", action=" + action +
				", password=****");

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_READ_LOCK)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_READ_LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuAreaReadLock(areaGroupPtr, mask, action, password);
	}

	/**
	 * Same as the four-argument read lock, prepared with configureInventorySelection.
	 */
	@Override
	public int fujitsuAreaReadLock(int areaGroupPtr, String mask, String action, String password, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_areaReadLock() areaGroupPtr=" + areaGroupPtr + ", mask=" + mask + ", action=" + action +
				", password=****" + ", enableSelection=" + enableSelection);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_READ_LOCK, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_AREA_READ_LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuAreaReadLock(areaGroupPtr, mask, action, password);
	} // public int fujitsuAreaReadLock(int areaGroupPtr, String mask, String action, String password, boolean enableSelection) {

	/**
	 * Runs only in BT-only mode; the pointer and both passwords go unchecked to the protocol.
	 */
	@Override
	public int fujitsuChangeAreaOrBlockGroupPassword(int blockGroupPtr, String newPassword, String password) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_changeAreaOrBlockGroupPassword() blockGroupPtr=" + blockGroupPtr + ", newPassword=****" +
				", password=****");

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_AREA_GROUP_PWD)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_AREA_GROUP_PWD);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuChangeAreaGroupPassword(blockGroupPtr, newPassword, password);
	} // public int fujitsuChangeAreaOrBlockGroupPassword(int blockGroupPtr, String newPassword, String password) {

	/**
	 * Same as the three-argument form, prepared with configureInventorySelection.
	 */
	@Override
	public int fujitsuChangeAreaOrBlockGroupPassword(int blockGroupPtr, String newPassword, String password, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_changeAreaOrBlockGroupPassword() blockGroupPtr=" + blockGroupPtr + ", newPassword=****" +
				", password=****" + ", enableSelection=" + enableSelection);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_AREA_GROUP_PWD, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_AREA_GROUP_PWD);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuChangeAreaGroupPassword(blockGroupPtr, newPassword, password);
	} // public int fujitsuChangeAreaOrBlockGroupPassword(int blockGroupPtr, String newPassword, String password, boolean enableSelection) {

	/**
	 * Runs only in BT-only mode; bank, word pointer and data go unchecked, with no checkBank()
	 * test.
	 */
	@Override
	public int fujitsuBurstWrite(int bank, int wordPtr, String data) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_burstWrite() bank=" + bank +
				", wordPtr=" + wordPtr + ", data=" + data);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_FUJITSU_BURST_WRITE)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_BURST_WRITE);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuBurstWrite(bank, wordPtr, data);
	}

	/**
	 * Same as the three-argument burst write, prepared with configureInventorySelection.
	 */
	@Override
	public int fujitsuBurstWrite(int bank, int wordPtr, String data, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_burstWrite() bank=" + bank +
				", wordPtr=" + wordPtr + ", data=" + data + ", enableSelection=" + enableSelection);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.EXT_VENDOR_FUJITSU_BURST_WRITE, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_BURST_WRITE);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuBurstWrite(bank, wordPtr, data);
	} // public int fujitsuBurstWrite(int bank, int wordPtr, String data, boolean enableSelection) {

	/**
	 * Runs only in BT-only mode; bank, word pointer and count go unchecked.
	 */
	@Override
	public int fujitsuBurstErase(int bank, int wordPtr, int count) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_burstErase() bank=" + bank +
				", wordPtr=" + wordPtr + ", count=" + count);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_FUJITSU_BURST_ERASE)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_BURST_ERASE);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuBurstErase(bank, wordPtr, count);
	}

	/**
	 * Same as the three-argument burst erase, prepared with configureInventorySelection.
	 */
	@Override
	public int fujitsuBurstErase(int bank, int wordPtr, int count, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_burstErase() bank=" + bank +
				", wordPtr=" + wordPtr + ", count=" + count + ", enableSelection=" + enableSelection);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.EXT_VENDOR_FUJITSU_BURST_ERASE, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_BURST_ERASE);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuBurstErase(bank, wordPtr, count);
	} // public int fujitsuBurstErase(int bank, int wordPtr, int count, boolean enableSelection) {

	/**
	 * Runs only in BT-only mode; the word pointer, payload and password go unchecked.
	 */
	@Override
	public int fujitsuChangeWordLock(int wordPtr, String payload, String password) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_changeWordLock() wordPtr=" + wordPtr + ", payload=" + payload +
				", password=****");

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_WORD_LOCK)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_WORD_LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuChangeWordLock(wordPtr, payload, password);
	} // public int fujitsuChangeWordLock(int wordPtr, String payload, String password) {

	/**
	 * Same as the three-argument form, prepared with configureInventorySelection.
	 */
	@Override
	public int fujitsuChangeWordLock(int wordPtr, String payload, String password, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_changeWordLock() wordPtr=" + wordPtr + ", payload=" + payload +
				", password=****" + ", enableSelection=" + enableSelection);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_WORD_LOCK, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_WORD_LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuChangeWordLock(wordPtr, payload, password);
	} // public int fujitsuChangeWordLock(int wordPtr, String payload, String password, boolean enableSelection) {

	/**
	 * Runs only in BT-only mode; the block group pointer goes unchecked.
	 */
	@Override
	public int fujitsuReadBlockLock(int blockGroupPtr) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_readBlockLock() blockGroupPtr=" + blockGroupPtr);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_FUJITSU_READ_BLOCK_LOCK)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_READ_BLOCK_LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuReadBlockLock(blockGroupPtr);
	} // public int fujitsuReadBlockLock(int blockGroupPtr) {

	/**
	 * Same as the one-argument form, prepared with configureInventorySelection.
	 */
	@Override
	public int fujitsuReadBlockLock(int blockGroupPtr, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_readBlockLock() blockGroupPtr=" + blockGroupPtr + ", enableSelection=" + enableSelection);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.EXT_VENDOR_FUJITSU_READ_BLOCK_LOCK, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_READ_BLOCK_LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuReadBlockLock(blockGroupPtr);
	} // public int fujitsuReadBlockLock(int blockGroupPtr, boolean enableSelection) {

	/**
	 * Runs only in BT-only mode; the four arguments go unchecked.
	 */
	@Override
	public int fujitsuChangeBlockLock(int blockGroupPtr, String mask, String action, String password) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_changeBlockLock() blockGroupPtr=" + blockGroupPtr + ", mask=" + mask +
				", action=" + action + ", password=****");

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_BLOCK_LOCK)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_BLOCK_LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuChangeBlockLock(blockGroupPtr, mask, action, password);
	} // public int fujitsuChangeBlockLock(int blockGroupPtr, String mask, String action, String password) {

	/**
	 * Same as the four-argument form, prepared with configureInventorySelection.
	 */
	@Override
	public int fujitsuChangeBlockLock(int blockGroupPtr, String mask, String action, String password, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Fujitsu_changeBlockLock() blockGroupPtr=" + blockGroupPtr + ", mask=" + mask +
				", action=" + action + ", password=****" + ", enableSelection=" + enableSelection);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_BLOCK_LOCK, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_FUJITSU_CHG_BLOCK_LOCK);

		if (result != 0) {
			return result;
		}

		return protocol.fujitsuChangeBlockLock(blockGroupPtr, mask, action, password);
	} // public int fujitsuChangeBlockLock(int blockGroupPtr, String mask, String action, String password, boolean enableSelection) {

	/**
	 * The mode gate comes first, then a duration of 1 to 50 inclusive; 0 or 51 returns
	 * ARGUMENT_ERROR.
	 */
	@Override
	public int longjingLedTagSelect(int duration) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Longjing_ledTagSelect() period=" + duration);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if ((duration > 50) || (duration < 1)) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.LedTriggerPeriod.MIN_PERIOD(1) or RFID.LedTriggerPeriod.MAX_PERIOD(50)");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_LONGJING_LED_TAG_SELECT)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_LONGJING_LED_TAG_SELECT);

		if (result != 0) {
			return result;
		}

		return protocol.selectLedTag(duration);
	} // public int longjingLedTagSelect(int duration) {

	/**
	 * Same checks as the non-deprecated form, prepared with configureInventorySelection.
	 */
	@Override
	@Deprecated
	public int longjingLedTagSelect(int duration, boolean enableSelection) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Longjing_ledTagSelect() period=" + duration +
				", enableSelection=" + enableSelection);

		if (!DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if ((duration > 50) || (duration < 1)) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.LedTriggerPeriod.MIN_PERIOD(1) or RFID.LedTriggerPeriod.MAX_PERIOD(50)");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (isCommandBusy()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!protocol.configureInventorySelection(RFID.Cmd.EXT_VENDOR_LONGJING_LED_TAG_SELECT, enableSelection)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_LONGJING_LED_TAG_SELECT);

		if (result != 0) {
			return result;
		}

		return protocol.selectLedTag(duration);
	} // public int longjingLedTagSelect(int duration, boolean enableSelection) {

	/**
	 * Null on any guard failure, otherwise the protocol's scheduler information.
	 */
	@Override
	public ProtocolScheduler getProtocolSchedulerConfiguration() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "getProtocolSchedulerConfiguration()");

		if (isCommandBlocked()) {
			return null;
		}

		if (!isReaderConnected()) {
			return null;
		}

		if (isCommandBusy()) {
			return null;
		}

		return protocol.getProtocolSchedulerInfo();
	} // public ProtocolScheduler getProtocolSchedulerConfiguration() {

	/**
	 * Only TAM1 and TAM2 pass; there is no mode gate and no busy check. Reads bank 3 at 192 for
	 * TAM1 or 208 for TAM2, with length 8, through the normal READ opcode.
	 */
	@Override
	public int nxpReadAuthenticationKey(int tam) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Nxp_readAuthenticationKey() tam=" + tam);

		if ((tam != RFID.AuthenticationMethod.Tam.TAM1)
				&& (tam != RFID.AuthenticationMethod.Tam.TAM2)) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.AuthenticationMethod.Tam.TAM1 or RFID.AuthenticationMethod.Tam.TAM2");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.READ)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.READ);

		if (result != 0) {
			return result;
		}

		return protocol.readTag(3,
				(tam == RFID.AuthenticationMethod.Tam.TAM1) ? 192 : 208,
				8,
				null);
	}

	/**
	 * Same TAM check plus a null key test; the key is written to the same pointers as the read,
	 * 192 or 208, with final argument 4.
	 */
	@Override
	public int nxpWriteAuthenticationKey(int tam, String key) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Nxp_writeAuthenticationKey() tam=" + tam
				+ " key=****");

		if ((tam != RFID.AuthenticationMethod.Tam.TAM1)
				&& (tam != RFID.AuthenticationMethod.Tam.TAM2)) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.AuthenticationMethod.Tam.TAM1 or RFID.AuthenticationMethod.Tam.TAM2");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (key == null) {
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.WRITE)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.WRITE);

		if (result != 0) {
			return result;
		}

		return protocol.write(3,
				(tam == RFID.AuthenticationMethod.Tam.TAM1) ? 192 : 208,
				key,
				null,
				4);
	}

	/**
	 * Writes the fixed value at 200 for TAM1 or 216 for TAM2, each 8 past the start pointer used
	 * to read and write that key.
	 */
	@Override
	public int nxpActivateAuthenticationKey(int tam) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Nxp_activateAuthenticationKey() tam=" + tam);

		if ((tam != RFID.AuthenticationMethod.Tam.TAM1)
				&& (tam != RFID.AuthenticationMethod.Tam.TAM2)) {
			LogUtil.log(0, DEBUG_ENABLED, TAG, "Range: RFID.AuthenticationMethod.Tam.TAM1 or RFID.AuthenticationMethod.Tam.TAM2");
			return RfidResult.ARGUMENT_ERROR;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.WRITE)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.WRITE);

		if (result != 0) {
			return result;
		}

		return protocol.write(3,
				(tam == RFID.AuthenticationMethod.Tam.TAM1) ? 200 : 216,
				"e200",
				null,
				4);
	}

	/**
	 * Runs without a busy check. In BT-only mode the protocol receives zeros for bank, pointer and
	 * length; otherwise a fresh hex nonce is sent with its bit length.
	 */
	@Override
	public int nxpAuthenticateTam1() {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Nxp_authenticateTam1()");

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_IDRO_NXP_V2_AUTH_TAM1)) {
			return -1;
		}

		// The NXP authenticate commands use configureChallenge with 0 as the second step, instead
		// of configureChallenge.
		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_IDRO_NXP_V2_AUTH_TAM1, 0);

		if (result != 0) {
			return result;
		}

		if (DeviceInfo.isBtOnlyMode()) {
			return protocol.nxpAuthenticate(RFID.AuthenticationMethod.Tam.TAM1, 0, 0, 0);
		} else {
			// Each hex character carries 4 bits, so a 20-character nonce is sent with a length of
			// 80.
			String nonce = Nonce.generateNonceHex();
			return protocol.nxpAuthenticate(RFID.AuthenticationMethod.Tam.TAM1,
					nonce, nonce.length() * 4);
		}
	}

	/**
	 * In BT-only mode, bank, ptr and length go straight to the protocol. Otherwise they are packed
	 * into a hex packet, and an empty packet falls through to ARGUMENT_ERROR, the only way to
	 * reach the final return.
	 */
	@Override
	public int nxpAuthenticateTam2(int bank, int ptr, int length) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "Nxp_authenticateTam2() bank=" + bank +
				" ptr=" + ptr + " length=" + length);

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.EXT_VENDOR_IDRO_NXP_V2_AUTH_TAM2)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.EXT_VENDOR_IDRO_NXP_V2_AUTH_TAM2, 0);

		if (result != 0) {
			return result;
		}

		if (DeviceInfo.isBtOnlyMode()) {
			return protocol.nxpAuthenticate(RFID.AuthenticationMethod.Tam.TAM2, bank, ptr, length);
		} else {
			// The length is again in bits: a 16-character packet is sent with 64.
			String packetHex = PacketBuilder.buildPacketHex(bank, ptr, length);
			if (packetHex.length() > 0) {
				return protocol.nxpAuthenticate(RFID.AuthenticationMethod.Tam.TAM2,
						packetHex, packetHex.length() * 4);
			}
		}

		return RfidResult.ARGUMENT_ERROR;
	}

	/**
	 * Refused in BT-only mode and runs without a busy check; message and length go to
	 * sendAuthMessage() after the V2_AUTHCOMM preparation.
	 */
	@Override
	public int authComm(String message, int length) {
		LogUtil.log(3, DEBUG_ENABLED, TAG, "authComm() message=" + message + " length=" + length);

		if (DeviceInfo.isBtOnlyMode()) {
			return RfidResult.NOT_SUPPORTED;
		}

		if (isCommandBlocked()) {
			return RfidResult.OTHER_CMD_RUNNING_ERROR;
		}

		if (!isReaderConnected()) {
			return RfidResult.READER_OR_SERIAL_STATUS_ERROR;
		}

		if (!protocol.configureInventory(RFID.Cmd.V2_AUTHCOMM)) {
			return -1;
		}

		int result = protocol.configureChallenge(RFID.Cmd.V2_AUTHCOMM);

		if (result != 0) {
			return result;
		}

		return protocol.sendAuthMessage(message, length);
	} // public int authComm(String message, int length) {
} // public class Ro900MiReader extends RfidReader {
