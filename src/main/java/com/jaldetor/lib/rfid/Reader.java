/*
 * Wraps one RFID reader driver behind a process-wide singleton. The getReader overloads build that
 * single instance for a built-in module, a serial port or a remote device, and most public methods
 * then forward to the driver, returning a fixed fallback (-100, null or RfidResult.ERROR_STR) once
 * the driver has been cleared. Driver events arrive as Android Messages on a Handler bound to the
 * constructing thread. handleMessage passes them to the registered listeners and translates driver
 * event codes into the public READER_CALLBACK_EVENT codes. The usual order is getReader,
 * setEventListener, start (attach the Handler and connect), tag operations, then stop or destroy.
 * start and stop also record a run flag through LocalStateDBHelper, kept separately for HID and
 * normal mode.
 */
package com.jaldetor.lib.rfid;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaldetor.lib.device.DeviceInfo;
import com.jaldetor.lib.error.ConnectionException;
import com.jaldetor.lib.error.HandlerException;
import com.jaldetor.lib.error.UnsupportedReaderException;
import com.jaldetor.lib.event.DeviceEvent;
import com.jaldetor.lib.event.ReaderEventListener;
import com.jaldetor.lib.provider.LocalStateDBHelper;
import com.jaldetor.lib.remote.thread.RemoteController;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.rfid.device.ReaderRemoteDevice;
import com.jaldetor.lib.rfid.device.RfidReader;
import com.jaldetor.lib.rfid.device.Ro900MiReader;
import com.jaldetor.lib.rfid.type.ChannelInfo;
import com.jaldetor.lib.rfid.type.LbtConfiguration;
import com.jaldetor.lib.rfid.type.PriorAuthentication;
import com.jaldetor.lib.rfid.type.PriorChallenge;
import com.jaldetor.lib.rfid.type.ReaderModuleType;
import com.jaldetor.lib.rfid.type.RfidResult;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.vendor.chip.impinj.EpcMatch;
import com.jaldetor.lib.rfid.vendor.chip.impinj.ProtocolScheduler;
import com.jaldetor.lib.util.DeviceUtil;
import com.jaldetor.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Handler.Callback so that the Handler created in the constructor delivers driver
 * messages to handleMessage on the thread whose Looper it bound to. Both constructors are
 * protected, so code outside the package and outside subclasses gets instances only through the
 * static getReader overloads.
 */
public class Reader implements Handler.Callback {
    /**
     * Passed as the enable flag to every LogUtil.log call in this class, together with a level (0,
     * 1 or 3) and logTag.
     */
    private static final boolean logEnabled = true;
    private static final String logTag = "Reader";

    /** Unknown or no error information */
    public static final int READER_CALLBACK_EVENT_UNKNOWN = 0;

    /** Inventory event */
    public static final int READER_CALLBACK_EVENT_INVENTORY = 1;

    /** Stop inventory event */
    public static final int READER_CALLBACK_EVENT_STOP_INVENTORY = 2;

    /** Read event */
    public static final int READER_CALLBACK_EVENT_READ = 3;

    /** Write event */
    public static final int READER_CALLBACK_EVENT_WRITE = 4;

    /** WriteAccessPassword event */
    public static final int READER_CALLBACK_EVENT_WRITE_ACCESS_PASSWORD = 5;

    /** WriteKillPassword event */
    public static final int READER_CALLBACK_EVENT_WRITE_KILL_PASSWORD = 6;

    /** blockWrite event */
    public static final int READER_CALLBACK_EVENT_BLOCK_WRITE = 7;

    /** blockPermalock event */
    public static final int READER_CALLBACK_EVENT_BLOCK_PERMALOCK = 8;

    /** blockErase event */
    public static final int READER_CALLBACK_EVENT_BLOCK_ERASE = 9;

    /** lock event */
    public static final int READER_CALLBACK_EVENT_LOCK = 10;

    /** kill event */
    public static final int READER_CALLBACK_EVENT_KILL = 11;

    /** Change Region for hopping start event */
    public static final int READER_CALLBACK_EVENT_REGION_CHANGE_START = 12;

    /** Change Region for hopping  finish event */
    public static final int READER_CALLBACK_EVENT_REGION_CHANGE_END = 13;

    /** RF Firmare update start event */
    public static final int READER_CALLBACK_EVENT_UPDATE_RF_FW_START = 14;

    /** RF Firmare send firmware event */
    public static final int READER_CALLBACK_EVENT_UPDATE_RF_FW = 15;

    /** RF Firmare update finish event */
    public static final int READER_CALLBACK_EVENT_UPDATE_RF_FW_END = 16;

    /** Error response of invalid command event */
    public static final int READER_CALLBACK_EVENT_INVALID_FW = 17;

    /** Start inventory event */
    public static final int READER_CALLBACK_EVENT_START_INVENTORY = 18;

    /** readBuffer event */
    public static final int READER_CALLBACK_EVENT_READBUFFER = 19;

    /** File open Event */
    public static final int READER_CALLBACK_EVENT_FILEOPEN = 20;

    /** Challenge event */
    public static final int READER_CALLBACK_EVENT_CHALLENGE = 21;

    /** Authenticate response event */
    public static final int READER_CALLBACK_EVENT_AUTHENTICATE = 22;

    /** Secure Communication response event */
    public static final int READER_CALLBACK_EVENT_SECURECOMM = 23;

    /** Authenticated Communication response event */
    public static final int READER_CALLBACK_EVENT_AUTHCOMM = 24;

    /** Set Untraceable response event */
    public static final int READER_CALLBACK_EVENT_UNTRACEABLE = 25;

    /** File List response event */
    public static final int READER_CALLBACK_EVENT_FILELIST = 26;

    /** Key Update response event */
    public static final int READER_CALLBACK_EVENT_KEYUPDATE = 27;

    /** Tag access privilege status response event*/
    public static final int READER_CALLBACK_EVENT_TAGPRIVILEGE = 28;

    /** File access privilege status response event*/
    public static final int READER_CALLBACK_EVENT_FILEPRIVILEGE = 29;

    /** File Setup response event*/
    public static final int READER_CALLBACK_EVENT_FILESETUP = 30;

    /** Fujitsu change word lock event */
    public static final int READER_CALLBACK_EVENT_FUJITSU_CHANGE_WORD_LOCK = 100;

    /** Fujitsu change block lock event */
    public static final int READER_CALLBACK_EVENT_FUJITSU_CHANGE_BLOCK_LOCK = 101;

    /** Fujitsu read block lock event */
    public static final int READER_CALLBACK_EVENT_FUJITSU_READ_BLOCK_LOCK = 102;

    /** Fujitsu change area or block group password event */
    public static final int READER_CALLBACK_EVENT_FUJITSU_CHANGE_AREA_OR_BLOCK_GROUP_PASSWROD = 103;

    /** Fujitsu burst write event */
    public static final int READER_CALLBACK_EVENT_FUJITSU_BURST_WRITE = 104;

    /** Fujitsu burst erase event */
    public static final int READER_CALLBACK_EVENT_FUJITSU_BURST_ERASE = 105;

    /** Fujitsu area read lock event */
    public static final int READER_CALLBACK_EVENT_FUJITSU_AREA_READ_LOCK = 106;

    /** Fujitsu area write lock event */
    public static final int READER_CALLBACK_EVENT_FUJITSU_AREA_WRITE_LOCK = 107;

    /** Fujitsu area write lock without password event */
    public static final int READER_CALLBACK_EVENT_FUJITSU_AREA_WRITE_LOCK_WO_PASSWORD = 108;

    /** refresh the overall device state */
    public static final int READER_CALLBACK_EVENT_DEVICE_STATE = 1000;

    /** occured key event from device */
    public static final int  READER_CALLBACK_EVENT_REMOTE_KEY_EVENT = 1001;

    /** notify setting event to handler from device */
    public static final int READER_CALLBACK_EVENT_REMOTE_SETTING_EVENT = 1002;

    /** notify tag data to handler from device */
    public static final int READER_CALLBACK_EVENT_REMOTE_INVENTORY_DATA_NOTIFY = 200;

    /** notify start event of inventory to handler from device */
    public static final int READER_CALLBACK_EVENT_REMOTE_INVENTORY_DATA_START = 201;

    /** notify end event of inventory to handler from device */
    public static final int READER_CALLBACK_EVENT_REMOTE_INVENTORY_DATA_END = 202;

    /**
     * The single shared reader. A getReader overload sets it only while it is null and resets it
     * to null when construction throws. destroy clears it only while it still refers to the object
     * being destroyed.
     */
    private static Reader instance = null;

    /**
     * Listeners kept in registration order. setEventListener keeps out null and anything already
     * present by equals. handleMessage calls every entry in this order for each message it
     * receives.
     */
    private final List<ReaderEventListener> eventListeners = new ArrayList<>();

    /**
     * The hardware or remote driver that every wrapper forwards to. It is assigned only in the
     * constructor and set to null only by destroy, so each public call checks it and returns its
     * fallback once destroy has run.
     */
    private RfidReader driver;
    /**
     * The type requested at construction. For REMOTE it only marks the reader as remote, and
     * getReaderType asks the remote driver for the actual module type instead.
     */
    private final ReaderModuleType moduleType;
    /**
     * Decides which run-state flag start and stop update, and is handed to the remote driver when
     * one is built.
     */
    private final boolean hidMode;
    /**
     * Bound to the constructing thread's Looper. start passes it to the driver, and stop and
     * destroy detach it again through clearHandler.
     */
    private Handler handler;
    /**
     * Receives the run flag: 1 after a successful start and 0 on stop. destroy never writes it.
     */
    private final LocalStateDBHelper stateDbHelper;

    /**
     * Static, not per instance. Every call to the remote getReader overload sets it, including
     * calls that return an existing instance or fail. destroy does not clear it, and
     * getRemoteDevice returns whatever it holds.
     */
    private static RemoteDevice remoteDevice;

    /**
     * Builds the driver for the given module type. The state helper and the Handler are created
     * before the type switch, so a HandlerException is thrown before any driver is opened.
     * IDRO900MI, A211 and A212 share the serial driver, and REMOTE wraps the controller and needs
     * a link that is already connected. Every other type, NONE included, throws
     * UnsupportedReaderException.
     */
    protected Reader(final Context context,
                     final ReaderModuleType type,
                     final RemoteController controller,
                     final boolean isHidMode,
                     final String comPort,
                     final int baudrate,
                     final int numberOfAntennaPorts,
                     final int timeout) throws UnsupportedReaderException,
                                                HandlerException,
                                                ConnectionException,
                                                IllegalArgumentException,
                                                NullPointerException {
        LogUtil.log(3, logEnabled, logTag, "Reader()"
                + " context=" + context
                + " type=" + type
                + " controller=" + controller
                + " isHidMode=" + isHidMode
                + " comPort=" + comPort
                + " baudrate=" + baudrate
                + " numberOfAntennaPorts=" + numberOfAntennaPorts
                + " timeout=" + timeout
        );

        moduleType = type;
        hidMode = isHidMode;
        // Created for every module type, remote included, because start and stop write the run
        // state through it regardless of which driver is behind the reader.
        stateDbHelper = new LocalStateDBHelper(context);
        try {
            // new Handler(Callback) binds to the current thread's Looper and throws a
            // RuntimeException on a thread that has none, such as a worker thread that never
            // called Looper.prepare. That failure is turned into HandlerException, so construction
            // has to happen on the main thread or another Looper thread, and callbacks later
            // arrive on that same thread.
            handler = new Handler(this);
        } catch (final Exception e) {
            // Left null before throwing. The object never escapes in this case, because the
            // constructor exits with HandlerException.
            handler = null;

            throw new HandlerException();
        }

        switch (type) {
            case IDRO900MI:
            case A211:
            case A212:
                // The serial driver needs a Context. A null one ends construction with
                // NullPointerException here, and every getReader overload catches it and returns
                // null instead.
                if (context == null) {
                    throw new NullPointerException();
                }

                // Receives comPort, baudrate and antenna count exactly as given. The built-in path
                // through the three-argument constructor passes null, -1 and -1 for them.
                driver = new Ro900MiReader(context, comPort, baudrate, numberOfAntennaPorts);
                break;

            case REMOTE:
                // A remote reader cannot be built without a controller. Because the three-argument
                // constructor passes null here, it always fails with IllegalArgumentException for
                // REMOTE.
                if (controller == null) {
                    throw new IllegalArgumentException();
                }

                driver = new ReaderRemoteDevice(controller, hidMode, timeout);
                // The remote link must already be up when the reader is created. Otherwise the
                // driver reference is dropped and ConnectionException is thrown, which getReader
                // turns into a null result. The timeout used here is the value already clamped by
                // getReader.
                if (!((ReaderRemoteDevice) driver).isRemoteConnected()) {
                    driver = null;
                    throw new ConnectionException();
                }
                break;

            default:
                // Logged at level 0 just before throwing. This branch handles NONE and any type
                // that has no driver case above.
                LogUtil.log(0, logEnabled, logTag, "Unsupported reader type: " + type);

                throw new UnsupportedReaderException();
        }
    }

    /**
     * Used by the built-in getReader path. It passes no controller, no serial settings (null port,
     * baudrate -1, antenna ports -1) and timeout 0. It logs a second line only after the main
     * constructor has returned, so that line appears only for a completed construction.
     */
    protected Reader(final Context context,
                     final ReaderModuleType type,
                     final boolean isHidMode) throws UnsupportedReaderException,
                                                     HandlerException,
                                                     ConnectionException,
                                                     NullPointerException {
        this(context, type, null, isHidMode, null, -1, -1, 0);

        LogUtil.log(3, logEnabled, logTag, "Reader()"
                + " context=" + context
                + " type=" + type
                + " isHidMode=" + isHidMode
        );
    }

    // Maps the driver's event codes to the public callback event codes.
    private int toReaderEventCode(final int what) {
        // Driver codes 1 to 7 keep their value, and 8 and 9 both become BLOCK_PERMALOCK. From 10
        // to 28 each code drops by one, so driver 19 becomes START_INVENTORY (18) and driver 28
        // becomes KEYUPDATE (27). Codes 29/30 and 31/32 collapse into TAGPRIVILEGE (28) and
        // FILEPRIVILEGE (29), 33 becomes FILESETUP (30), and 100 to 108 and 200 to 202 keep their
        // values. Any other code returns UNKNOWN (0).
        switch (what) {
            case 1:
                return Reader.READER_CALLBACK_EVENT_INVENTORY;

            case 2:
                return Reader.READER_CALLBACK_EVENT_STOP_INVENTORY;

            case 3:
            // Code 120 is a second driver code that is reported as READ, alongside 3.
            case 120:
                return Reader.READER_CALLBACK_EVENT_READ;

            case 4:
                return Reader.READER_CALLBACK_EVENT_WRITE;

            case 5:
                return Reader.READER_CALLBACK_EVENT_WRITE_ACCESS_PASSWORD;

            case 6:
                return Reader.READER_CALLBACK_EVENT_WRITE_KILL_PASSWORD;

            case 7:
                return Reader.READER_CALLBACK_EVENT_BLOCK_WRITE;

            case 8:
            // Both driver codes end up as the single public BLOCK_PERMALOCK value, so a listener
            // cannot tell them apart from the event code alone.
            case 9:
                return Reader.READER_CALLBACK_EVENT_BLOCK_PERMALOCK;

            // The shift by one starts here: the public BLOCK_ERASE value is 9, but the driver
            // sends 10.
            case 10:
                return Reader.READER_CALLBACK_EVENT_BLOCK_ERASE;

            case 11:
                return Reader.READER_CALLBACK_EVENT_LOCK;

            case 12:
                return Reader.READER_CALLBACK_EVENT_KILL;

            case 13:
                return Reader.READER_CALLBACK_EVENT_REGION_CHANGE_START;

            case 14:
                return Reader.READER_CALLBACK_EVENT_REGION_CHANGE_END;

            case 15:
                return Reader.READER_CALLBACK_EVENT_UPDATE_RF_FW_START;

            case 16:
                return Reader.READER_CALLBACK_EVENT_UPDATE_RF_FW;

            case 17:
                return Reader.READER_CALLBACK_EVENT_UPDATE_RF_FW_END;

            case 18:
                return Reader.READER_CALLBACK_EVENT_INVALID_FW;

            case 19:
                return Reader.READER_CALLBACK_EVENT_START_INVENTORY;

            case 20:
                return Reader.READER_CALLBACK_EVENT_READBUFFER;

            case 21:
                return Reader.READER_CALLBACK_EVENT_FILEOPEN;

            case 22:
                return Reader.READER_CALLBACK_EVENT_CHALLENGE;

            case 23:
                return Reader.READER_CALLBACK_EVENT_AUTHENTICATE;

            case 24:
                return Reader.READER_CALLBACK_EVENT_SECURECOMM;

            case 25:
                return Reader.READER_CALLBACK_EVENT_AUTHCOMM;

            case 26:
                return Reader.READER_CALLBACK_EVENT_UNTRACEABLE;

            case 27:
                return Reader.READER_CALLBACK_EVENT_FILELIST;

            case 28:
                return Reader.READER_CALLBACK_EVENT_KEYUPDATE;

            case 29:
            // Two driver codes share one public value here, and the same happens for 31 and 32
            // just below.
            case 30:
                return Reader.READER_CALLBACK_EVENT_TAGPRIVILEGE;

            case 31:
            case 32:
                return Reader.READER_CALLBACK_EVENT_FILEPRIVILEGE;

            case 33:
                return Reader.READER_CALLBACK_EVENT_FILESETUP;

            // The vendor-specific lock and burst codes keep their numeric values, so the public
            // constants 100 to 108 equal the driver codes.
            case 100:
                return Reader.READER_CALLBACK_EVENT_FUJITSU_CHANGE_WORD_LOCK;

            case 101:
                return Reader.READER_CALLBACK_EVENT_FUJITSU_CHANGE_BLOCK_LOCK;

            case 102:
                return Reader.READER_CALLBACK_EVENT_FUJITSU_READ_BLOCK_LOCK;

            case 103:
                return Reader.READER_CALLBACK_EVENT_FUJITSU_CHANGE_AREA_OR_BLOCK_GROUP_PASSWROD;

            case 104:
                return Reader.READER_CALLBACK_EVENT_FUJITSU_BURST_WRITE;

            case 105:
                return Reader.READER_CALLBACK_EVENT_FUJITSU_BURST_ERASE;

            case 106:
                return Reader.READER_CALLBACK_EVENT_FUJITSU_AREA_READ_LOCK;

            case 107:
                return Reader.READER_CALLBACK_EVENT_FUJITSU_AREA_WRITE_LOCK;

            case 108:
                return Reader.READER_CALLBACK_EVENT_FUJITSU_AREA_WRITE_LOCK_WO_PASSWORD;

            // The remote inventory codes keep their values too. The device state, key and setting
            // codes (1000 to 1002) are handled in handleMessage before this method is called, so
            // they never reach this switch.
            case 200:
                return Reader.READER_CALLBACK_EVENT_REMOTE_INVENTORY_DATA_NOTIFY;

            case 201:
                return Reader.READER_CALLBACK_EVENT_REMOTE_INVENTORY_DATA_START;

            case 202:
                return Reader.READER_CALLBACK_EVENT_REMOTE_INVENTORY_DATA_END;

            // Unmapped codes are not dropped. handleMessage still calls onReaderEvent with UNKNOWN
            // (0), together with the message's original arg1 and obj.
            default:
                return Reader.READER_CALLBACK_EVENT_UNKNOWN;
        }
    }

    /**
     * Same as getReader(context, false): the built-in module, not in HID mode.
     */
    public static synchronized Reader getReader(final Context context) {
        LogUtil.log(3, logEnabled, logTag, "getReader()"
                + " context=" + context
        );

        return Reader.getReader(context, false);
    }

    /**
     * Remote path. If an instance already exists it is returned unchanged, and this call's
     * context, timeout and HID flag are ignored. Only the static remoteDevice is replaced.
     */
    public static synchronized Reader getReader(final Context context, final RemoteDevice device, final boolean isHidMode, final int timeout) {
        LogUtil.log(3, logEnabled, logTag, "getReader()"
                + " context=" + context
                + " device=" + device
                + " isHidMode=" + isHidMode
                + " timeout=" + timeout
        );

        // Stored before any check. getRemoteDevice therefore reports this device even when the
        // call returns an instance built for an earlier device, or returns null after a failure.
        Reader.remoteDevice = device;

        if (Reader.instance == null) {
            int customTimeout = timeout;

            // Timeouts below 5000 ms are raised to 5000, so a request of 3000 becomes 5000 while
            // 8000 stays 8000. The clamped value goes to both the controller and the constructor.
            if (customTimeout < 5000) {
                LogUtil.log(1, logEnabled, logTag, "The timeout value is smaller than 5000ms! Changing to 5000ms.");

                customTimeout = 5000;
            }

            // The controller is obtained before the reader is built. A null controller is rejected
            // by the constructor with IllegalArgumentException, which then ends as a null return
            // below.
            RemoteController controller = RemoteController.getInstance(context, device, customTimeout);

            try {
                // The HID flag comes from the caller. The serial settings are null and -1 because
                // they are not used for a remote link.
                Reader.instance = new Reader(context, ReaderModuleType.REMOTE, controller, isHidMode, null, -1, -1, customTimeout);
            } catch (final Exception e) {
                // Any failure during construction gives null: a missing controller, a link that is
                // not connected, or a thread with no Looper. The slot stays empty, so a later call
                // can try again.
                Reader.instance = null;

                return null;
            }
        } else {
            LogUtil.log(3, logEnabled, logTag, "The reader instance for the device is already created!");
        }

        return Reader.instance;
    }

    /**
     * Serial path. The module type is always A211, whatever the arguments, HID mode is off and the
     * timeout is 0. As on the remote path, an existing instance is returned without looking at the
     * new port, baudrate or antenna count.
     */
    public static synchronized Reader getReader(final Context context, final String comPort, final int baudrate, final int numberOfAntennaPorts) {
        LogUtil.log(3, logEnabled, logTag, "getReader()"
                + " comPort=" + comPort
                + " baudrate=" + baudrate
                + " numberOfAntennaPorts=" + numberOfAntennaPorts
        );

        if (Reader.instance == null) {
            try {
                // A null context throws NullPointerException in the constructor's serial branch.
                // It is caught just below and turned into a null return.
                Reader.instance = new Reader(context, ReaderModuleType.A211, null, false, comPort, baudrate, numberOfAntennaPorts, 0);
            } catch (final Exception e) {
                Reader.instance = null;

                return null;
            }
        } else {
            LogUtil.log(3, logEnabled, logTag, "The reader instance for the device is already created!");
        }

        return Reader.instance;
    }

    /**
     * Built-in path. The module type is read from DeviceInfo instead of being chosen by the
     * caller, and only the HID flag comes from the arguments.
     */
    public static synchronized Reader getReader(final Context context, final boolean isHidMode) {
        LogUtil.log(3, logEnabled, logTag, "getReader()"
                + " context=" + context
                + " isHidMode=" + isHidMode
        );

        // A new instance is built only when none exists and DeviceUtil reports support. When an
        // instance exists, the support check is repeated in the else-if below, and only to log a
        // warning.
        if (Reader.instance == null && DeviceUtil.supported()) {
            final String moduleTypeString = DeviceInfo.getRfidModuleType();
            // The type name is the text before the first dash, so a value such as A212-2 becomes
            // A212, and a value without a dash is used whole. valueOf runs outside the try block,
            // so a name that matches no ReaderModuleType constant throws IllegalArgumentException
            // out of this method rather than returning null.
            final ReaderModuleType moduleType = ReaderModuleType.valueOf(
                    (moduleTypeString.contains("-"))
                            ? moduleTypeString.substring(0, moduleTypeString.indexOf("-"))
                            : moduleTypeString
            );

            LogUtil.log(3, logEnabled, logTag, "module type=" + moduleType + " isHidMode=" + isHidMode);

            // NONE is rejected here with a log line. The constructor would also reject it, but
            // this check returns before any Handler or database helper is created.
            if (moduleType == ReaderModuleType.NONE) {
                LogUtil.log(0, logEnabled, logTag, "Failed get a reader instance!");

                return null;
            }

            try {
                // Goes through the three-argument constructor. A REMOTE name read from the device
                // would therefore fail for lack of a controller and give null.
                Reader.instance = new Reader(context, moduleType, isHidMode);
            } catch (final Exception e) {
                Reader.instance = null;

                return null;
            }
        } else if (!DeviceUtil.supported()) {
            // Reached both when no instance exists, in which case the result below is null, and
            // when an instance from another overload exists, which is still returned after this
            // warning.
            LogUtil.log(1, logEnabled, logTag, "Reader is not supported on this device!");
        }

        return Reader.instance;
    }

    /**
     * Forwards without a selection flag. Like every int wrapper in this class, it logs at level 0
     * and returns -100 without touching the hardware once destroy has cleared the driver.
     */
    public int Emmicron_getSensorData() {
        LogUtil.log(0, logEnabled, logTag, "Emmicron_getSensorData()");

        return (driver != null) ? driver.getEmmicroSensorData() : -100;
    }

    /** @deprecated {@link #Emmicron_getSensorData()} should be used. */
    @Deprecated
    public int Emmicron_getSensorData(final boolean selection) {
        LogUtil.log(0, logEnabled, logTag, "Emmicron_getSensorData()"
                + " enableSelection=" + selection
        );

        // The deprecated form passes the caller's selection flag to the driver's overload that
        // takes one. The current form above has no such argument.
        return (driver != null) ? driver.getEmmicroSensorData(selection) : -100;
    }

    /**
     * The password is written as *** in the log, while mask and action are logged in plain text.
     * All four values are forwarded unchanged.
     */
    public int Fujitsu_areaReadLock(final int areaGroupPtr,
                                    final String mask,
                                    final String action,
                                    final String password) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_areaReadLock()"
                + " areaGroupPtr=" + areaGroupPtr
                + " mask=" + mask
                + " action=" + action
                + " password=***"
        );

        return (driver != null)
                ? driver.fujitsuAreaReadLock(areaGroupPtr, mask, action, password)
                : -100;
    }

    /** @deprecated {@link #Fujitsu_areaReadLock(int, String, String, String)} should be used. */
    @Deprecated
    public int Fujitsu_areaReadLock(final int areaGroupPtr,
                                    final String mask,
                                    final String action,
                                    final String password,
                                    final boolean useSelect) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_areaReadLock()"
                + " areaGroupPtr=" + areaGroupPtr
                + " mask=" + mask
                + " action=" + action
                + " password=***"
                + " enableSelection=" + useSelect
        );

        // Forwards the same four values plus useSelect to the five-argument driver overload. It
        // returns -100 without a driver, like the current form.
        return (driver != null)
                ? driver.fujitsuAreaReadLock(areaGroupPtr, mask, action, password, useSelect)
                : -100;
    }

    /**
     * Same shape as the read lock: the password is masked in the log, the arguments are forwarded
     * unchanged, and -100 is returned without a driver.
     */
    public int Fujitsu_areaWriteLock(final int areaGroupPtr,
                                     final String mask,
                                     final String action,
                                     final String password) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_areaWriteLock()"
                + " areaGroupPtr=" + areaGroupPtr
                + " mask=" + mask
                + " action=" + action
                + " password=***"
        );

        return (driver != null)
                ? driver.fujitsuAreaWriteLock(areaGroupPtr, mask, action, password)
                : -100;
    }

    /** @deprecated {@link #Fujitsu_areaWriteLock(int, String, String, String)} should be used. */
    @Deprecated
    public int Fujitsu_areaWriteLock(final int areaGroupPtr,
                                     final String mask,
                                     final String action,
                                     final String password,
                                     final boolean useSelect) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_areaWriteLock()"
                + " areaGroupPtr=" + areaGroupPtr
                + " mask=" + mask
                + " action=" + action
                + " password=***"
                + " enableSelection=" + useSelect
        );

        return (driver != null)
                ? driver.fujitsuAreaWriteLock(areaGroupPtr, mask, action, password, useSelect)
                : -100;
    }

    /**
     * Takes no password, so nothing is masked in its log line. areaGroupPtr and action go to the
     * driver as given.
     */
    public int Fujitsu_areaWriteLockWithoutPassword(final int areaGroupPtr,
                                                    final String action) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_areaWriteLockWithoutPassword()"
                + " areaGroupPtr=" + areaGroupPtr
                + " action=" + action
        );

        return (driver != null)
                ? driver.fujitsuAreaWriteLockWithoutPassword(areaGroupPtr, action)
                : -100;
    }

    /** @deprecated {@link #Fujitsu_areaWriteLockWithoutPassword(int, String)} should be used. */
    @Deprecated
    public int Fujitsu_areaWriteLockWithoutPassword(final int areaGroupPtr,
                                                    final String action,
                                                    final boolean useSelect) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_areaWriteLockWithoutPassword()"
                + " areaGroupPtr=" + areaGroupPtr
                + " action=" + action
                + " enableSelection=" + useSelect
        );

        return (driver != null)
                ? driver.fujitsuAreaWriteLockWithoutPassword(areaGroupPtr, action, useSelect)
                : -100;
    }

    /**
     * Passes bank, wordPtr and count to the driver without any range check. Whether negative or
     * oversized values are accepted is left to the driver.
     */
    public int Fujitsu_burstErase(final int bank, final int wordPtr, final int count) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_burstErase()"
                + " bank=" + bank
                + " wordPtr=" + wordPtr
                + " count=" + count
        );

        return (driver != null)
                ? driver.fujitsuBurstErase(bank, wordPtr, count)
                : -100;
    }

    /** @deprecated {@link #Fujitsu_burstErase(int, int, int)} should be used. */
    @Deprecated
    public int Fujitsu_burstErase(final int bank,
                                  final int wordPtr,
                                  final int count,
                                  final boolean selection) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_burstErase()"
                + " bank=" + bank
                + " wordPtr=" + wordPtr
                + " count=" + count
                + " enableSelection=" + selection
        );

        return (driver != null)
                ? driver.fujitsuBurstErase(bank, wordPtr, count, selection)
                : -100;
    }

    /**
     * The data string is logged in full at level 0, unlike the passwords elsewhere in this class,
     * so whatever is burst-written shows up in the log.
     */
    public int Fujitsu_burstWrite(final int bank,
                                  final int wordPtr,
                                  final String data) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_burstWrite()"
                + " bank=" + bank
                + " wordPtr=" + wordPtr
                + " data=" + data
        );

        return (driver != null)
                ? driver.fujitsuBurstWrite(bank, wordPtr, data)
                : -100;
    }

    /** @deprecated {@link #Fujitsu_burstWrite(int, int, String)} should be used. */
    @Deprecated
    public int Fujitsu_burstWrite(final int bank,
                                  final int wordPtr,
                                  final String data,
                                  final boolean selection) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_burstWrite()"
                + " bank=" + bank
                + " wordPtr=" + wordPtr
                + " data=" + data
                + " enableSelection=" + selection
        );

        return (driver != null)
                ? driver.fujitsuBurstWrite(bank, wordPtr, data, selection)
                : -100;
    }

    /**
     * Both the old and the new password are masked in the log. They reach the driver in the order
     * old, then new.
     */
    public int Fujitsu_changeAreaOrBlockGroupPassword(final int blockGroupPtr,
                                                      final String oldPassword,
                                                      final String newPassword) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_changeAreaOrBlockGroupPassword()"
                + " blockGroupPtr=" + blockGroupPtr
                + " newPassword=***"
                + " password=***"
        );

        return (driver != null)
                ? driver.fujitsuChangeAreaOrBlockGroupPassword(blockGroupPtr, oldPassword, newPassword)
                : -100;
    }

    /** @deprecated {@link #Fujitsu_changeAreaOrBlockGroupPassword(int, String, String)} should be used. */
    @Deprecated
    public int Fujitsu_changeAreaOrBlockGroupPassword(final int blockGroupPtr,
                                                      final String oldPassword,
                                                      final String newPassword,
                                                      final boolean useSelect) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_changeAreaOrBlockGroupPassword()"
                + " blockGroupPtr=" + blockGroupPtr
                + " newPassword=***"
                + " password=***"
                + " enableSelection=" + useSelect
        );

        return (driver != null)
                ? driver.fujitsuChangeAreaOrBlockGroupPassword(blockGroupPtr, oldPassword, newPassword, useSelect)
                : -100;
    }

    /**
     * mask and action are logged in plain text and the password is masked. The block group pointer
     * is forwarded unchecked.
     */
    public int Fujitsu_changeBlockLock(final int blockGroupPtr,
                                       final String mask,
                                       final String action,
                                       final String password) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_changeBlockLock()"
                + " blockGroupPtr=" + blockGroupPtr
                + " mask=" + mask
                + " action=" + action
                + " password=***"
        );

        return (driver != null)
                ? driver.fujitsuChangeBlockLock(blockGroupPtr, mask, action, password)
                : -100;
    }

    /** @deprecated {@link #Fujitsu_changeBlockLock(int, String, String, String)} should be used. */
    @Deprecated
    public int Fujitsu_changeBlockLock(final int blockGroupPtr,
                                       final String mask,
                                       final String action,
                                       final String password,
                                       final boolean useSelect) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_changeBlockLock()"
                + " blockGroupPtr=" + blockGroupPtr
                + " mask=" + mask
                + " action=" + action
                + " password=***"
                + " enableSelection=" + useSelect
        );

        return (driver != null)
                ? driver.fujitsuChangeBlockLock(blockGroupPtr, mask, action, password, useSelect)
                : -100;
    }

    /**
     * payload is logged in plain text and the password is masked. The three values are forwarded
     * in the order wordPtr, payload, password.
     */
    public int Fujitsu_changeWordLock(final int wordPtr,
                                      final String payload,
                                      final String password) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_changeWordLock()"
                + " wordPtr=" + wordPtr
                + " payload=" + payload
                + " password=***"
        );

        return (driver != null)
                ? driver.fujitsuChangeWordLock(wordPtr, payload, password)
                : -100;
    }

    /** @deprecated {@link #Fujitsu_changeWordLock(int, String, String)} should be used. */
    @Deprecated
    public int Fujitsu_changeWordLock(final int wordPtr,
                                      final String payload,
                                      final String password,
                                      final boolean useSelect) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_changeWordLock()"
                + " wordPtr=" + wordPtr
                + " payload=" + payload
                + " password=***"
                + " enableSelection=" + useSelect
        );

        return (driver != null)
                ? driver.fujitsuChangeWordLock(wordPtr, payload, password, useSelect)
                : -100;
    }

    /**
     * The block group pointer is the only argument, and it is forwarded without validation. The
     * result is the driver's int, or -100 without a driver.
     */
    public int Fujitsu_readBlockLock(final int blockGroupPtr) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_readBlockLock()"
                + " blockGroupPtr=" + blockGroupPtr
        );

        return (driver != null)
                ? driver.fujitsuReadBlockLock(blockGroupPtr)
                : -100;
    }

    /** @deprecated {@link #Fujitsu_readBlockLock(int)} should be used. */
    @Deprecated
    public int Fujitsu_readBlockLock(final int blockGroupPtr, final boolean useSelect) {
        LogUtil.log(0, logEnabled, logTag, "Fujitsu_readBlockLock()"
                + " blockGroupPtr=" + blockGroupPtr
                + " enableSelection=" + useSelect
        );

        return (driver != null)
                ? driver.fujitsuReadBlockLock(blockGroupPtr, useSelect)
                : -100;
    }

    /**
     * duration appears in the log under the label period and is forwarded unchanged.
     */
    public int Longjing_ledTagSelect(final int duration) {
        LogUtil.log(0, logEnabled, logTag, "Longjing_ledTagSelect()"
                + " period=" + duration
        );

        return (driver != null) ? driver.longjingLedTagSelect(duration) : -100;
    }

    /** @deprecated {@link #Longjing_ledTagSelect(int)} should be used. */
    @Deprecated
    public int Longjing_ledTagSelect(final int duration, final boolean selection) {
        LogUtil.log(0, logEnabled, logTag, "Longjing_ledTagSelect()"
                + " period=" + duration
                + " enableSelection=" + selection
        );

        return (driver != null) ? driver.longjingLedTagSelect(duration, selection) : -100;
    }

    /**
     * The tam index is forwarded as given. None of the NXP wrappers in this class check their
     * arguments before calling the driver.
     */
    public int Nxp_activateAuthenticationKey(final int tam) {
        LogUtil.log(0, logEnabled, logTag, "Nxp_activateAuthenticationKey()"
                + " tam=" + tam
        );

        return (driver != null) ? driver.nxpActivateAuthenticationKey(tam) : -100;
    }

    public int Nxp_authenticateTam1() {
        LogUtil.log(0, logEnabled, logTag, "Nxp_authenticateTam1()");

        return (driver != null) ? driver.nxpAuthenticateTam1() : -100;
    }

    /**
     * startAddress appears in the log under the label ptr. bank, start address and length go to
     * the driver in that order.
     */
    public int Nxp_authenticateTam2(final int bank, final int startAddress, final int length) {
        LogUtil.log(0, logEnabled, logTag, "Nxp_authenticateTam2()"
                + " bank=" + bank
                + " ptr=" + startAddress
                + " length=" + length
        );

        return (driver != null) ? driver.nxpAuthenticateTam2(bank, startAddress, length) : -100;
    }

    public int Nxp_readAuthenticationKey(final int tam) {
        LogUtil.log(0, logEnabled, logTag, "Nxp_readAuthenticationKey()"
                + " tam=" + tam
        );

        return (driver != null) ? driver.nxpReadAuthenticationKey(tam) : -100;
    }

    /**
     * The key is masked in the log, unlike the message strings that authComm and authenticate log
     * in full.
     */
    public int Nxp_writeAuthenticationKey(final int tam, final String key) {
        LogUtil.log(0, logEnabled, logTag, "Nxp_writeAuthenticationKey()"
                + " tam=" + tam
                + " key=***"
        );

        return (driver != null) ? driver.nxpWriteAuthenticationKey(tam, key) : -100;
    }

    /**
     * Calls the same driver method as the deprecated enableRfmicronCountiuousCarrier, so both
     * names have the same effect.
     */
    public int Rfmicron_enableContinuousCarrier(final boolean enable) {
        LogUtil.log(0, logEnabled, logTag, "Rfmicron_enableContinuousCarrier()"
                + " enabled=" + enable
        );

        return (driver != null) ? driver.enableContinuousCarrier(enable) : -100;
    }

    /**
     * message is logged in full at level 0 along with length. The two are forwarded as separate
     * values and are not checked against each other here.
     */
    public int authComm(final String message, final int length) {
        LogUtil.log(0, logEnabled, logTag, "authComm()"
                + " message=" + message
                + " length=" + length
        );

        return (driver != null) ? driver.authComm(message, length) : -100;
    }

    /**
     * Same handling as authComm: the message is logged in full and the length is forwarded
     * unchecked.
     */
    public int authenticate(final String message, final int length) {
        LogUtil.log(0, logEnabled, logTag, "authenticate()"
                + " message=" + message
                + " length=" + length
        );

        return (driver != null) ? driver.authenticate(message, length) : -100;
    }

    /**
     * The current form takes no password. The deprecated overloads below add an access password,
     * and the last one also a selection flag, each forwarded to the driver overload with the same
     * arguments.
     */
    public int blockErase(final int bank,
                          final int startAddress,
                          final int length) {
        LogUtil.log(0, logEnabled, logTag, "blockErase()"
                + " bank=" + bank
                + " offset=" + startAddress
                + " count=" + length
        );

        return (driver != null) ? driver.blockErase(bank, startAddress, length) : -100;
    }

    /** @deprecated {@link #blockErase(int, int, int)} should be used. */
    @Deprecated
    public int blockErase(final int bank,
                          final int startAddress,
                          final int length,
                          final String password) {
        LogUtil.log(0, logEnabled, logTag, "blockErase()"
                + " bank=" + bank
                + " offset=" + startAddress
                + " count=" + length
                + " accessPassword=***"
        );

        // The password is masked in the log but forwarded to the driver unchanged.
        return (driver != null) ? driver.blockErase(bank, startAddress, length, password) : -100;
    }

    /** @deprecated {@link #blockErase(int, int, int)} should be used. */
    @Deprecated
    public int blockErase(final int bank,
                          final int offset,
                          final int count,
                          final String accessPassword,
                          final boolean useSelect) {
        LogUtil.log(0, logEnabled, logTag, "blockErase()"
                + " bank=" + bank
                + " offset=" + offset
                + " count=" + count
                + " accessPassword=***"
                + " enableSelection=" + useSelect
        );

        return (driver != null) ? driver.blockErase(bank, offset, count, accessPassword, useSelect) : -100;
    }

    /**
     * action is an int and mask a String, both forwarded without conversion. mask is logged in
     * plain text.
     */
    public int blockPermalock(final int bank,
                              final int blockPtr,
                              final int blockRange,
                              final int action,
                              final String mask) {
        LogUtil.log(0, logEnabled, logTag, "blockPermalock()"
                + " bank=" + bank
                + " blockPtr=" + blockPtr
                + " blockRange=" + blockRange
                + " action=" + action
                + " mask=" + mask
        );

        return (driver != null) ? driver.blockPermalock(bank, blockPtr, blockRange, action, mask) : -100;
    }

    /** @deprecated {@link #blockPermalock(int, int, int, int, String)} should be used. */
    @Deprecated
    public int blockPermalock(final int bank,
                              final int blockPtr,
                              final int blockRange,
                              final int action,
                              final String mask,
                              final String accessPassword) {
        LogUtil.log(0, logEnabled, logTag, "blockPermalock()"
                + " bank=" + bank
                + " blockPtr=" + blockPtr
                + " blockRange=" + blockRange
                + " action=" + action
                + " mask=" + mask
                + " accessPassword=***"
        );

        // Adds an access password to the current form's arguments. It is masked in the log and
        // forwarded unchanged.
        return (driver != null) ? driver.blockPermalock(bank, blockPtr, blockRange, action, mask, accessPassword) : -100;
    }

    /** @deprecated {@link #blockPermalock(int, int, int, int, String)} should be used. */
    @Deprecated
    public int blockPermalock(final int bank,
                              final int blockPtr,
                              final int blockRange,
                              final int action,
                              final String mask,
                              final String accessPassword,
                              final boolean useSelect) {
        LogUtil.log(0, logEnabled, logTag, "blockPermalock()"
                + " bank=" + bank
                + " blockPtr=" + blockPtr
                + " blockRange=" + blockRange
                + " action=" + action
                + " mask=" + mask
                + " accessPassword=***"
                + " enableSelection=" + useSelect
        );

        return (driver != null) ? driver.blockPermalock(bank, blockPtr, blockRange, action, mask, accessPassword, useSelect) : -100;
    }

    /**
     * mode and dataWords are forwarded unchanged, and dataWords is logged in full at level 0.
     */
    public int blockWrite(final int bank,
                          final int wordPtr,
                          final String dataWords,
                          final int mode) {
        LogUtil.log(0, logEnabled, logTag, "blockWrite()"
                + " bank=" + bank
                + " offset=" + wordPtr
                + " data=" + dataWords
                + " mode=" + mode
        );

        return (driver != null) ? driver.blockWrite(bank, wordPtr, dataWords, mode) : -100;
    }

    /** @deprecated {@link #blockWrite(int, int, String, int)} should be used. */
    @Deprecated
    public int blockWrite(final int bank,
                          final int wordPtr,
                          final String dataWords,
                          final int mode,
                          final String password) {
        LogUtil.log(0, logEnabled, logTag, "blockWrite()"
                + " bank=" + bank
                + " offset=" + wordPtr
                + " data=" + dataWords
                + " mode=" + mode
                + " accessPassword=***"
        );

        // The password is masked in the log but forwarded unchanged.
        return (driver != null) ? driver.blockWrite(bank, wordPtr, dataWords, mode, password) : -100;
    }

    /** @deprecated {@link #blockWrite(int, int, String, int)} should be used. */
    @Deprecated
    public int blockWrite(final int bank,
                          final int wordPtr,
                          final String dataWords,
                          final int mode,
                          final String password,
                          final boolean selection) {
        LogUtil.log(0, logEnabled, logTag, "blockWrite()"
                + " bank=" + bank
                + " offset=" + wordPtr
                + " data=" + dataWords
                + " mode=" + mode
                + " accessPassword=***"
                + " enableSelection=" + selection
        );

        return (driver != null) ? driver.blockWrite(bank, wordPtr, dataWords, mode, password, selection) : -100;
    }

    /**
     * Unlike stop, it also calls driver.destroy, drops the driver reference and may clear the
     * singleton, but it writes no run state. Afterwards every wrapper on this object returns its
     * fallback. Calling it again only repeats the instance check.
     */
    public void destroy() {
        LogUtil.log(0, logEnabled, logTag, "destroy()");

        if (driver != null) {
            // A running operation is stopped before disconnecting, and only while connected. A
            // driver that is not connected is still destroyed and its handler cleared.
            if (driver.isConnected()) {
                if (driver.isProtocolRunning()) {
                    driver.stopOperation();
                }

                driver.disconnect();
            }

            driver.destroy();
            // The Handler stays attached throughout driver.destroy and is detached only
            // afterwards.
            driver.clearHandler();

            // From here on isConnected and isOperationRunning return false, getReaderType returns
            // NONE, and the int wrappers return -100.
            driver = null;
        }

        // Cleared even when the driver was already null, as long as it still refers to this
        // object, so the next getReader builds a new instance. Registered listeners, the static
        // remote device and the run state kept by LocalStateDBHelper are left untouched.
        if (Reader.instance == this) {
            Reader.instance = null;
        }
    }

    /**
     * The enable flag is forwarded unchanged, and -100 is returned without a driver.
     */
    public int enableCertificationMode(final boolean enable) {
        LogUtil.log(0, logEnabled, logTag, "enableCertificationMode()"
                + " enabled=" + enable
        );

        return (driver != null) ? driver.enableCertificationMode(enable) : -100;
    }

    /** @deprecated {@link #Rfmicron_enableContinuousCarrier(boolean)} should be used. */
    @Deprecated
    public int enableRfmicronCountiuousCarrier(final boolean enable) {
        LogUtil.log(0, logEnabled, logTag, "enableRfmicronCountiuousCarrier()"
                + " enabled=" + enable
        );

        // Deprecated alias that calls the same driver method as Rfmicron_enableContinuousCarrier.
        return (driver != null) ? driver.enableContinuousCarrier(enable) : -100;
    }

    public int fileList(final int fileNum, final int addFiles){
        LogUtil.log(0, logEnabled, logTag, "fileList()"
                + " fileNum=" + fileNum
                + " addFiles=" + addFiles
        );

        // fileNum and addFiles are forwarded in that order without checks.
        return (driver != null) ? driver.fileList(fileNum, addFiles) : -100;
    }

    /**
     * Forwards to the driver's fileOpen with the same index.
     */
    public int fileOpen(final int index) {
        LogUtil.log(0, logEnabled, logTag, "fileOpen()"
                + " fileNum=" + index
        );

        // Returns -100 once destroy has cleared the driver.
        return (driver != null) ? driver.fileOpen(index) : -100;
    }

    /**
     * The four ints are forwarded in the order target, action, keyId, privilege. tagPrivilege
     * takes the same four values for its own driver call.
     */
    public int filePrivilege(final int target,
                             final int action,
                             final int keyId,
                             final int privilege) {
        LogUtil.log(0, logEnabled, logTag, "filePrivilege()"
                + " target=" + target
                + " action=" + action
                + " keyId=" + keyId
                + " privilege=" + privilege
        );

        return (driver != null) ? driver.filePrivilege(target, action, keyId, privilege) : -100;
    }

    public int fileSetup(final int type, final int size) {
        LogUtil.log(0, logEnabled, logTag, "fileSetup()"
                + " type=" + type
                + " size=" + size
        );

        // type and size are forwarded without checks.
        return (driver != null) ? driver.fileSetup(type, size) : -100;
    }

    /**
     * String getters return RfidResult.ERROR_STR rather than null when there is no driver, so
     * callers compare the result against that constant.
     */
    public String getAccessPassword() {
        LogUtil.log(0, logEnabled, logTag, "getAccessPassword()");

        return (driver != null) ? driver.getAccessPassword() : RfidResult.ERROR_STR;
    }

    public int getAccessRetryInterval() {
        LogUtil.log(0, logEnabled, logTag, "getAccessRetryInterval()");

        // Int getters return -100 without a driver, so a caller cannot tell that case from a
        // driver that itself reports -100.
        return (driver != null) ? driver.getAccessRetryInterval() : -100;
    }

    public int getAccessTimeout() {
        LogUtil.log(0, logEnabled, logTag, "getAccessTimeout()");

        // Same fallback rule as the other int getters.
        return (driver != null) ? driver.getAccessTimeout() : -100;
    }

    public int getAdjustCarrierTime() {
        LogUtil.log(0, logEnabled, logTag, "getAdjustCarrierTime()");

        return (driver != null) ? driver.getAdjustCarrierTime() : -100;
    }

    /**
     * The temperature, power and measurement diagnostics log at level 3, while the configuration
     * calls log at level 0.
     */
    public int getAmbientTemperatureAdcValue() {
        LogUtil.log(3, logEnabled, logTag, "getAmbientTemperatureAdcValue()");

        return (driver != null) ? driver.getAmbientTemperatureAdcValue() : -100;
    }

    public int getAmbientTemperatureMeasurementValue() {
        LogUtil.log(3, logEnabled, logTag, "getAmbientTemperatureMeasurementValue()");

        return (driver != null) ? driver.getAmbientTemperatureMeasurementValue() : -100;
    }

    /**
     * Array getters return null without a driver, so callers must check for null before indexing.
     */
    public int[] getAntennaInstalledStates() {
        LogUtil.log(3, logEnabled, logTag, "getAntennaInstalledStates()");

        return (driver != null) ? driver.getAntennaInstalledStates() : null;
    }

    public int getAntennaPortCount() {
        LogUtil.log(0, logEnabled, logTag, "getAntennaPortCount()");

        // Returns the driver's port count, or -100 without a driver. The antenna count given at
        // construction is not stored in this class.
        return (driver != null) ? driver.getAntennaPortCount() : -100;
    }

    public int getAntennaPortState(final int port) {
        LogUtil.log(0, logEnabled, logTag, "setAntennaPortState()"
                + " port=" + port
        );

        // port is forwarded unchecked, so range checking is left to the driver.
        return (driver != null) ? driver.getAntennaPortState(port) : -100;
    }

    public int[] getAntennaSenseResistanceAdcValues() {
        LogUtil.log(3, logEnabled, logTag, "getAntennaSenseResistanceAdcValues()");

        // Returns null without a driver, like the other array diagnostics.
        return (driver != null) ? driver.getAntennaSenseResistanceAdcValues() : null;
    }

    public int[] getAntennaSenseResistanceMeasurementValues() {
        LogUtil.log(3, logEnabled, logTag, "getAntennaSenseResistanceMeasurementValues()");

        return (driver != null) ? driver.getAntennaSenseResistanceMeasurementValues() : null;
    }

    public int getBaudrate() {
        LogUtil.log(0, logEnabled, logTag, "getBaudrate()");

        // Reads the driver's current baudrate. The construction-time value is not kept in this
        // class.
        return (driver != null) ? driver.getBaudrate() : -100;
    }

    public ChannelInfo[] getChannelInfo() {
        LogUtil.log(0, logEnabled, logTag, "getChannelInfo()");

        // Returns null without a driver.
        return (driver != null) ? driver.getChannelInfo() : null;
    }

    public int getCryptoSuite() {
        LogUtil.log(3, logEnabled, logTag, "getCryptoSuite()");

        return (driver != null) ? driver.getCryptoSuite() : -100;
    }

    public int getDrmModeState() {
        LogUtil.log(0, logEnabled, logTag, "getDrmModeState()");

        // Returns -100 without a driver.
        return (driver != null) ? driver.getDrmModeState() : -100;
    }

    public int getDwellTime() {
        LogUtil.log(0, logEnabled, logTag, "getDwellTime()");

        // The no-argument form and the per-port form below call different driver overloads.
        return (driver != null) ? driver.getDwellTime() : -100;
    }

    public int getDwellTime(final int port) {
        LogUtil.log(0, logEnabled, logTag, "getDwellTime()"
                + " port=" + port
        );

        // port is forwarded unchecked.
        return (driver != null) ? driver.getDwellTime(port) : -100;
    }

    public String getEncryptionKey(final int keyId) {
        LogUtil.log(3, logEnabled, logTag, "getEncryptionKey()"
                + " index=" + keyId
        );

        // Returns null without a driver, unlike the other String getters, which return ERROR_STR.
        return (driver != null) ? driver.getEncryptionKey(keyId) : null;
    }

    public EpcMatch getEpcMatch() {
        LogUtil.log(0, logEnabled, logTag, "getEpcMatch()");

        // Returns null without a driver.
        return (driver != null) ? driver.getEpcMatch() : null;
    }

    public int[] getForwardRfPowerAdcValues() {
        LogUtil.log(3, logEnabled, logTag, "getForwardRfPowerAdcValues()");

        return (driver != null) ? driver.getForwardRfPowerAdcValues() : null;
    }

    public int[] getForwardRfPowerMeasurementValues() {
        LogUtil.log(3, logEnabled, logTag, "getForwardRfPowerMeasurementValues()");

        // Returns null without a driver.
        return (driver != null) ? driver.getForwardRfPowerMeasurementValues() : null;
    }

    public int getHoppingChannel() {
        LogUtil.log(0, logEnabled, logTag, "getHoppingChannel()");

        return (driver != null) ? driver.getHoppingChannel() : -100;
    }

    public int getHoppingState() {
        LogUtil.log(0, logEnabled, logTag, "getHoppingState()");

        // Returns -100 without a driver.
        return (driver != null) ? driver.getHoppingState() : -100;
    }

    public int getInventoryAntennaPortReportState() {
        LogUtil.log(0, logEnabled, logTag, "getInventoryAntennaPortReportState()");

        return (driver != null) ? driver.getInventoryAntennaPortReportState() : -100;
    }

    public int getInventoryChannelReportState() {
        LogUtil.log(0, logEnabled, logTag, "getInventoryChannelReportState()");

        return (driver != null) ? driver.getInventoryChannelReportState() : -100;
    }

    public int getInventoryCount() {
        LogUtil.log(0, logEnabled, logTag, "getInventoryCount()");

        // Without a port it calls the driver's global overload, and with a port the per-port
        // overload just below.
        return (driver != null) ? driver.getInventoryCount() : -100;
    }

    public int getInventoryCount(final int port) {
        LogUtil.log(0, logEnabled, logTag, "getInventoryCount()"
                + " port=" + port
        );

        return (driver != null) ? driver.getInventoryCount(port) : -100;
    }

    public int getInventoryEpcFilterState() {
        LogUtil.log(0, logEnabled, logTag, "getInventoryEpcFilterState()");

        return (driver != null) ? driver.getInventoryEpcFilterState() : -100;
    }

    public int getInventoryFastIdReportState() {
        LogUtil.log(0, logEnabled, logTag, "getInventoryFastIdReportState()");

        return (driver != null) ? driver.getInventoryFastIdReportState() : -100;
    }

    public int getInventoryMode() {
        LogUtil.log(0, logEnabled, logTag, "getInventoryMode()");

        // Returns -100 without a driver.
        return (driver != null) ? driver.getInventoryMode() : -100;
    }

    public int getInventoryPcReportState() {
        LogUtil.log(0, logEnabled, logTag, "getInventoryPcReportState()");

        return (driver != null) ? driver.getInventoryPcReportState() : -100;
    }

    public int getInventoryPhaseReportState() {
        LogUtil.log(0, logEnabled, logTag, "getInventoryPhaseReportState()");

        return (driver != null) ? driver.getInventoryPhaseReportState() : -100;
    }

    public int getInventoryRssiReportState() {
        LogUtil.log(0, logEnabled, logTag, "getInventoryRssiReportState()");

        // getRssiTracking calls the same driver method.
        return (driver != null) ? driver.getInventoryRssiReportState() : -100;
    }

    public int getInventorySelectionTarget() {
        LogUtil.log(0, logEnabled, logTag, "getInventorySelectionTarget()");

        return (driver != null) ? driver.getInventorySelectionTarget() : -100;
    }

    public int getInventorySessionTarget() {
        LogUtil.log(0, logEnabled, logTag, "getInventorySessionTarget()");

        // Returns -100 without a driver.
        return (driver != null) ? driver.getInventorySessionTarget() : -100;
    }

    public String getKillPassword() {
        LogUtil.log(0, logEnabled, logTag, "getKillPassword()");

        // Returns ERROR_STR without a driver, and logs no value.
        return (driver != null) ? driver.getKillPassword() : RfidResult.ERROR_STR;
    }

    public LbtConfiguration getLbtConfiguration() {
        LogUtil.log(0, logEnabled, logTag, "getLbtConfiguration()");

        // Returns null without a driver.
        return (driver != null) ? driver.getLbtConfiguration() : null;
    }

    public int getLbtFallbackTime() {
        LogUtil.log(0, logEnabled, logTag, "getLbtFallbackTime()");

        return (driver != null) ? driver.getLbtFallbackTime() : -100;
    }

    public int getMaxSingulation() {
        LogUtil.log(0, logEnabled, logTag, "getMaxSingulation()");

        // This getter and getMinSingulation and getSingulation each read separately what
        // setSingulation writes in one call.
        return (driver != null) ? driver.getMaxSingulation() : -100;
    }

    public int getMinSingulation() {
        LogUtil.log(0, logEnabled, logTag, "getMinSingulation()");

        return (driver != null) ? driver.getMinSingulation() : -100;
    }

    public String getModuleManufacturer() {
        LogUtil.log(3, logEnabled, logTag, "getModuleManufacturer()");

        // The module name and serial number getters below also fall back to ERROR_STR.
        return (driver != null) ? driver.getModuleManufacturer() : RfidResult.ERROR_STR;
    }

    public String getModuleName() {
        LogUtil.log(3, logEnabled, logTag, "getModuleName()");

        return (driver != null) ? driver.getModuleName() : RfidResult.ERROR_STR;
    }

    public String getModuleSn() {
        LogUtil.log(3, logEnabled, logTag, "getModuleSn()");

        return (driver != null) ? driver.getModuleSn() : RfidResult.ERROR_STR;
    }

    public int getPaCurrentMeasurementValue() {
        LogUtil.log(3, logEnabled, logTag, "getPaCurrentMeasurementValue()");

        // Logged at level 3 like the other measurement getters.
        return (driver != null) ? driver.getPaCurrentMeasurementValue() : -100;
    }

    public int getPaTemperatureAdcValue() {
        LogUtil.log(3, logEnabled, logTag, "getPaTemperatureAdcValue()");

        return (driver != null) ? driver.getPaTemperatureAdcValue() : -100;
    }

    public int getPaTemperatureMeasurementValue() {
        LogUtil.log(3, logEnabled, logTag, "getPaTemperatureMeasurementValue()");

        return (driver != null) ? driver.getPaTemperatureMeasurementValue() : -100;
    }

    public PriorAuthentication getPriorAuthentication() {
        LogUtil.log(3, logEnabled, logTag, "getPriorAuthentication()");

        // Returns null without a driver.
        return (driver != null) ? driver.getPriorAuthentication() : null;
    }

    public int getPriorAuthenticationState() {
        LogUtil.log(3, logEnabled, logTag, "getPriorAuthenticationState()");

        return (driver != null) ? driver.getPriorAuthenticationState() : -100;
    }

    public PriorChallenge getPriorChallenge() {
        LogUtil.log(3, logEnabled, logTag, "getPriorChallenge()");

        // Returns null without a driver, and the state getter beside it returns -100.
        return (driver != null) ? driver.getPriorChallenge() : null;
    }

    public int getPriorChallengeState() {
        LogUtil.log(3, logEnabled, logTag, "getPriorChallengeState()");

        return (driver != null) ? driver.getPriorChallengeState() : -100;
    }

    public ProtocolScheduler getProtocolSchedulerConfiguration() {
        LogUtil.log(0, logEnabled, logTag, "getProtocolSchedulerConfiguration()");

        // Returns null without a driver.
        return (driver != null) ? driver.getProtocolSchedulerConfiguration() : null;
    }

    public String getRFIDVersion() {
        LogUtil.log(0, logEnabled, logTag, "getRFIDVersion()");

        // Returns ERROR_STR without a driver.
        return (driver != null) ? driver.getRFIDVersion() : RfidResult.ERROR_STR;
    }

    public int getRadioPower() {
        LogUtil.log(0, logEnabled, logTag, "getRadioPower()");

        return (driver != null) ? driver.getRadioPower() : -100;
    }

    public int getRadioPower(final int port) {
        LogUtil.log(0, logEnabled, logTag, "getRadioPower()"
                + " port=" + port
        );

        // port is forwarded unchecked, and the no-argument form above calls the driver's global
        // overload.
        return (driver != null) ? driver.getRadioPower(port) : -100;
    }

    /**
     * Logs nothing. A cleared driver reports NONE, even for a reader that was built as a specific
     * module type.
     */
    public ReaderModuleType getReaderType() {
        if (driver == null) {
            return ReaderModuleType.NONE;
        }

        if (moduleType == ReaderModuleType.REMOTE) {
            // The cast holds because the constructor assigns a ReaderRemoteDevice for REMOTE, and
            // driver is otherwise only ever set to null, which returns above.
            return ((ReaderRemoteDevice) driver).getReaderModuleType();
        }

        return moduleType;
    }

    public int getRegion() {
        LogUtil.log(0, logEnabled, logTag, "getRegion()");

        return (driver != null) ? driver.getRegion() : -100;
    }

    public int getRegulatoryRegion() {
        LogUtil.log(0, logEnabled, logTag, "getRegulatoryRegion()");

        return (driver != null) ? driver.getRegulatoryRegion() : -100;
    }

    /**
     * Returns the static device from the last remote getReader call, even after destroy or when
     * this reader is not remote.
     */
    public RemoteDevice getRemoteDevice() {
        return Reader.remoteDevice;
    }

    public int getRemoteInventoryBeepUniqueTagOnlyState() {
        LogUtil.log(0, logEnabled, logTag, "getRemoteInventoryBeepUniqueTagOnlyState()");

        // Returns -100 without a driver.
        return (driver != null) ? driver.getRemoteInventoryBeepUniqueTagOnlyState() : -100;
    }

    public int[] getReverseRfPowerAdcValues() {
        LogUtil.log(3, logEnabled, logTag, "getReverseRfPowerAdcValues()");

        // Returns null without a driver.
        return (driver != null) ? driver.getReverseRfPowerAdcValues() : null;
    }

    public int[] getReverseRfPowerMeasurementValues() {
        LogUtil.log(3, logEnabled, logTag, "getReverseRfPowerMeasurementValues()");

        return (driver != null) ? driver.getReverseRfPowerMeasurementValues() : null;
    }

    public int getRfMode() {
        LogUtil.log(0, logEnabled, logTag, "getRfMode()");

        // Returns -100 without a driver.
        return (driver != null) ? driver.getRfMode() : -100;
    }

    public int getRfPowerMeasurementFrequency() {
        LogUtil.log(3, logEnabled, logTag, "getRfPowerMeasurementFrequency()");

        // Paired with setRfPowerMeasurementFrequency, and -100 without a driver.
        return (driver != null) ? driver.getRfPowerMeasurementFrequency() : -100;
    }

    public int getRfPowerMeasurementOutputPower() {
        LogUtil.log(3, logEnabled, logTag, "getRfPowerMeasurementOutputPower()");

        return (driver != null) ? driver.getRfPowerMeasurementOutputPower() : -100;
    }

    /** @deprecated {@link #getInventoryRssiReportState()} should be used. */
    @Deprecated
    public int getRssiTracking() {
        LogUtil.log(0, logEnabled, logTag, "getRssiTracking()");

        // Deprecated alias that reads the same driver value as getInventoryRssiReportState.
        return (driver != null) ? driver.getInventoryRssiReportState() : -100;
    }

    public SelectionCriterias getSelectionMask() {
        LogUtil.log(0, logEnabled, logTag, "getSelectionMask()");

        // Returns null without a driver, and the state getter below returns -100.
        return (driver != null) ? driver.getSelectionMask() : null;
    }

    public int getSelectionMaskState() {
        LogUtil.log(0, logEnabled, logTag, "getSelectionMaskState()");

        return (driver != null) ? driver.getSelectionMaskState() : -100;
    }

    public int getSession() {
        LogUtil.log(0, logEnabled, logTag, "getSession()");

        // Returns -100 without a driver.
        return (driver != null) ? driver.getSession() : -100;
    }

    public int getSingulation() {
        LogUtil.log(0, logEnabled, logTag, "getSingulation()");

        return (driver != null) ? driver.getSingulation() : -100;
    }

    public int getToggle() {
        LogUtil.log(0, logEnabled, logTag, "getToggle()");

        // Returns -100 without a driver.
        return (driver != null) ? driver.getToggle() : -100;
    }

    public int getTransceiverTemperatureAdcValue() {
        LogUtil.log(3, logEnabled, logTag, "getTransceiverTemperatureAdcValue()");

        // Logged at level 3 like the other diagnostics.
        return (driver != null) ? driver.getTransceiverTemperatureAdcValue() : -100;
    }

    public int getTransceiverTemperatureMeasurementValue() {
        LogUtil.log(3, logEnabled, logTag, "getTransceiverTemperatureMeasurementValue()");

        return (driver != null) ? driver.getTransceiverTemperatureMeasurementValue() : -100;
    }

    public int getTxOffOverheadTime() {
        LogUtil.log(0, logEnabled, logTag, "getTxOffOverheadTime()");

        // The four Tx timing getters each fall back to -100.
        return (driver != null) ? driver.getTxOffOverheadTime() : -100;
    }

    public int getTxOffTime() {
        LogUtil.log(0, logEnabled, logTag, "getTxOffTime()");

        return (driver != null) ? driver.getTxOffTime() : -100;
    }

    public int getTxOnOverheadTime() {
        LogUtil.log(0, logEnabled, logTag, "getTxOnOverheadTime()");

        return (driver != null) ? driver.getTxOnOverheadTime() : -100;
    }

    public int getTxOnTime() {
        LogUtil.log(0, logEnabled, logTag, "getTxOnTime()");

        return (driver != null) ? driver.getTxOnTime() : -100;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Every message is logged with what, arg1, arg2 and obj before any listener is called.
        LogUtil.log(3, logEnabled, logTag, "handleMessage()"
                + " msg=" + msg.what
                + ", arg1=" + msg.arg1
                + ", arg2=" + msg.arg2
                + ", obj=" + msg.obj
        );

        // With no listener registered, a message is only logged. Even DISCONNECTED then does not
        // call destroy, because that call sits inside the listener loop.
        if (eventListeners.size() > 0) {
            for (final ReaderEventListener listener : eventListeners) {
                if (listener != null) {
                    // The switch runs once per listener, so each listener gets its own decode of
                    // the same message.
                    switch (msg.what) {
                        case READER_CALLBACK_EVENT_DEVICE_STATE:
                            // Messages with this code must carry a DeviceEvent in obj.
                            final DeviceEvent event = (DeviceEvent) msg.obj;
                            // On DISCONNECTED the reader is destroyed before the listener is told.
                            // Inside onReaderDeviceStateChanged the driver is therefore already
                            // null, and every call on this object returns its fallback. A later
                            // getReader builds a fresh instance. With several listeners, destroy()
                            // runs once per listener. After the first run the driver is null, so
                            // each later run clears the static instance only if it is still this object.
                            if (event == DeviceEvent.DISCONNECTED) {
                                destroy();
                            }
                            listener.onReaderDeviceStateChanged(event);
                            break;

                        case READER_CALLBACK_EVENT_REMOTE_KEY_EVENT:
                            // arg1 and arg2 are passed through raw, without any translation in
                            // this class.
                            listener.onReaderRemoteKeyEvent(msg.arg1, msg.arg2);
                            break;

                        case READER_CALLBACK_EVENT_REMOTE_SETTING_EVENT:
                            // obj is passed on as a plain Object here, while the default branch
                            // casts it to String.
                            listener.onReaderRemoteSettingChanged(msg.arg1, msg.obj);
                            break;

                        default:
                            // The driver's code is translated by toReaderEventCode before any
                            // listener sees it. arg1 is passed through unchanged.
                            final int what = toReaderEventCode(msg.what);
                            final int arg1 = msg.arg1;
                            // obj is cast to String, so every message on this path must carry a
                            // String or null. A null obj reaches the listener as null info.
                            final String info = (String) msg.obj;

                            listener.onReaderEvent(what, arg1, info);
                            break;
                    }
                }
            }
        }

        // Returning false lets the Handler run its own handleMessage next, as Handler.Callback
        // defines, and a plain Handler's handleMessage does nothing.
        return false;
    }

    public boolean isConnected() {
        // Returns false once the driver is gone, without logging.
        return (driver != null) ? driver.isConnected() : false;
    }

    public boolean isOperationRunning() {
        // Reports the same driver flag that stop and destroy check before calling stopOperation.
        return (driver != null) ? driver.isProtocolRunning() : false;
    }

    public boolean isRemoteDevice() {
        // Based on the requested type, so it stays true after destroy even though getReaderType
        // then returns NONE.
        return moduleType == ReaderModuleType.REMOTE;
    }

    public int keyUpdate(final int keyId, final String message, final int length) {
        LogUtil.log(0, logEnabled, logTag, "keyUpdate()"
                + " keyId=" + keyId
                + " message=" + message
                + " length=" + length
        );

        // message is logged in full along with keyId and length, and all three are forwarded
        // unchanged.
        return (driver != null) ? driver.keyUpdate(keyId, message, length) : -100;
    }

    /**
     * The current form passes no passwords. The deprecated overloads below pass kill and access
     * passwords, and both are masked in the log.
     */
    public int kill() {
        LogUtil.log(0, logEnabled, logTag, "kill()");

        return (driver != null) ? driver.kill() : -100;
    }

    /** @deprecated {@link #kill()} should be used. */
    @Deprecated
    public int kill(final String killPassword, final String accessPassword) {
        LogUtil.log(0, logEnabled, logTag, "kill()"
                + " killPassword=***"
                + " accessPassword=***"
        );

        return (driver != null) ? driver.kill(killPassword, accessPassword) : -100;
    }

    /** @deprecated {@link #kill()} should be used. */
    @Deprecated
    public int kill(final String password, final String password2, final boolean selection) {
        LogUtil.log(0, logEnabled, logTag, "kill()"
                + " killPassword=***"
                + " accessPassword=***"
                + " enableSelection=" + selection
        );

        // The second password is logged under the label accessPassword, and the selection flag
        // goes to the driver's three-argument overload.
        return (driver != null) ? driver.kill(password, password2, selection) : -100;
    }

    /**
     * mask and action are Strings, logged in plain text and forwarded unchanged.
     */
    public int lock(final String mask, final String action) {
        LogUtil.log(0, logEnabled, logTag, "lock()"
                + " lockMask=" + mask
                + " action=" + action
        );

        return (driver != null) ? driver.lock(mask, action) : -100;
    }

    /** @deprecated {@link #lock(String, String)} should be used. */
    @Deprecated
    public int lock(final String mask, final String action, final String accessPassword) {
        LogUtil.log(0, logEnabled, logTag, "lock()"
                + " lockMask=" + mask
                + " action=" + action
                + " accessPassword=***"
        );

        // The access password is masked in the log and forwarded as the third argument.
        return (driver != null) ? driver.lock(mask, action, accessPassword) : -100;
    }

    /** @deprecated {@link #lock(String, String)} should be used. */
    @Deprecated
    public int lock(final String mask,
                    final String action,
                    final String accessPassword,
                    final boolean selection) {
        LogUtil.log(0, logEnabled, logTag, "lock()"
                + " lockMask=" + mask
                + " action=" + action
                + " accessPassword=***"
                + " enableSelection=" + selection
        );

        return (driver != null) ? driver.lock(mask, action, accessPassword, selection) : -100;
    }

    /**
     * startAddress appears in the log under the label startLocation. The driver's int result is
     * returned as is.
     */
    public int read(final int bank,
                    final int startAddress,
                    final int length) {
        LogUtil.log(0, logEnabled, logTag, "read()"
                + " bank=" + bank
                + " startLocation=" + startAddress
                + " length=" + length
        );

        return (driver != null) ? driver.read(bank, startAddress, length) : -100;
    }

    /** @deprecated {@link #read(int, int, int)} should be used. */
    @Deprecated
    public int read(final int bank,
                    final int startAddress,
                    final int length,
                    final String accessPassword) {
        LogUtil.log(0, logEnabled, logTag, "read()"
                + " bank=" + bank
                + " startLocation=" + startAddress
                + " length=" + length
                + " accessPassword=***"
        );

        // The access password is masked in the log and forwarded unchanged.
        return (driver != null) ? driver.read(bank, startAddress, length, accessPassword) : -100;
    }

    /** @deprecated {@link #read(int, int, int)} should be used. */
    @Deprecated
    public int read(final int bank,
                    final int startAddress,
                    final int length,
                    final String accessPassword,
                    final boolean selection) {
        LogUtil.log(0, logEnabled, logTag, "read()"
                + " bank=" + bank
                + " startLocation=" + startAddress
                + " length=" + length
                + " accessPassword=***"
                + " enableSelection=" + selection
        );

        return (driver != null) ? driver.read(bank, startAddress, length, accessPassword, selection) : -100;
    }

    /**
     * wordPtr and bitCount are forwarded without checks.
     */
    public int readBuffer(final int wordPtr, final int bitCount) {
        LogUtil.log(0, logEnabled, logTag, "readBuffer()"
                + " wordPtr=" + wordPtr
                + " bitCount=" + bitCount
        );

        return (driver != null) ? driver.readBuffer(wordPtr, bitCount) : -100;
    }

    /**
     * Returns a long. The fallback is -100L, the same number the int wrappers use.
     */
    public long readRegister(final int type, final int address) {
        LogUtil.log(0, logEnabled, logTag, "readRegister()"
                + " type=" + type
                + " address=" + address
        );

        return (driver != null) ? driver.readRegister(type, address) : -100L;
    }

    /**
     * Does not touch the run state or the Handler, unlike start, stop and destroy.
     */
    public int reboot() {
        LogUtil.log(0, logEnabled, logTag, "reboot()");

        return (driver != null) ? driver.reboot() : -100;
    }

    /**
     * null is ignored. An unregistered listener leaves the list unchanged, because
     * ArrayList.remove simply returns false.
     */
    public void removeEventListener(final ReaderEventListener listener) {
        LogUtil.log(0, logEnabled, logTag, "removeEventListener()"
                + " listener=" + listener
        );

        if (listener == null) {
            return;
        }

        eventListeners.remove(listener);
    }

    public int removeSelectionMask() {
        LogUtil.log(0, logEnabled, logTag, "removeSelectionMask()");

        // Returns -100 without a driver.
        return (driver != null) ? driver.removeSelectionMask() : -100;
    }

    public int resetSettings() {
        LogUtil.log(0, logEnabled, logTag, "resetSettings()");

        // Returns -100 without a driver.
        return (driver != null) ? driver.resetSettings() : -100;
    }

    public int secureComm(final String message, final int length) {
        LogUtil.log(0, logEnabled, logTag, "secureComm()"
                + " message=" + message
                + " length=" + length
        );

        // message is logged in full and forwarded with length unchanged.
        return (driver != null) ? driver.secureComm(message, length) : -100;
    }

    /**
     * The password is masked in the log and forwarded unchanged.
     */
    public int setAccessPassword(final String password) {
        LogUtil.log(0, logEnabled, logTag, "setAccessPassword()"
                + " password=***"
        );

        return (driver != null) ? driver.setAccessPassword(password) : -100;
    }

    public int setAccessRetryInterval(final int repeatTime) {
        LogUtil.log(0, logEnabled, logTag, "setAccessRetryInterval()");

        // repeatTime is not written to the log line, but it is forwarded unchanged.
        return (driver != null) ? driver.setAccessRetryInterval(repeatTime) : -100;
    }

    public int setAccessTimeout(final int timeout) {
        LogUtil.log(0, logEnabled, logTag, "setAccessTimeout()"
                + " accessTimeout=" + timeout
        );

        // The timeout is forwarded without any lower bound, unlike the connection timeout that
        // getReader raises to 5000 ms.
        return (driver != null) ? driver.setAccessTimeout(timeout) : -100;
    }

    public int setAdjustCarrierTime(final int time) {
        LogUtil.log(0, logEnabled, logTag, "setAdjustCarrierTime()"
                + " adjustTime=" + time
        );

        return (driver != null) ? driver.setAdjustCarrierTime(time) : -100;
    }

    public int setAntennaPortState(final int port, final int state) {
        LogUtil.log(0, logEnabled, logTag, "setAntennaPortState()"
                + " port=" + port
                + " state=" + state
        );

        // port and state are forwarded unchecked.
        return (driver != null) ? driver.setAntennaPortState(port, state) : -100;
    }

    public int setBaudrate(final int baudrate) {
        LogUtil.log(0, logEnabled, logTag, "setBaudrate()"
                + " baudrate=" + baudrate
        );

        // Changes only the driver's setting. The baudrate given to getReader is not stored in this
        // class.
        return (driver != null) ? driver.setBaudrate(baudrate) : -100;
    }

    public int setChannelInfo(final ChannelInfo[] info) {
        // The array is logged through its default toString, so the log shows a type and hash
        // rather than the channels.
        LogUtil.log(0, logEnabled, logTag, "setChannelInfo()"
                + " channelInfo=" + info
        );

        return (driver != null) ? driver.setChannelInfo(info) : -100;
    }

    public int setCryptoSuite(final int index) {
        LogUtil.log(3, logEnabled, logTag, "setCryptoSuite()"
                + " csi=" + index
        );

        // index is logged as csi at level 3 and forwarded unchanged.
        return (driver != null) ? driver.setCryptoSuite(index) : -100;
    }

    public int setDrmModeState(final int state) {
        LogUtil.log(0, logEnabled, logTag, "setDrmModeState()"
                + " state=" + state
        );

        // state is forwarded without checks.
        return (driver != null) ? driver.setDrmModeState(state) : -100;
    }

    public int setDwellTime(final int time) {
        LogUtil.log(0, logEnabled, logTag, "setDwellTime()"
                + " time=" + time
        );

        return (driver != null) ? driver.setDwellTime(time) : -100;
    }

    public int setDwellTime(final int port, final int time) {
        LogUtil.log(0, logEnabled, logTag, "setDwellTime()"
                + " port=" + port
                + " time=" + time
        );

        // The per-port form. port and time are forwarded unchecked.
        return (driver != null) ? driver.setDwellTime(port, time) : -100;
    }

    /**
     * The key is masked in the log, and keyId is logged under the label index.
     */
    public int setEncryptionKey(final int keyId, final String key) {
        LogUtil.log(3, logEnabled, logTag, "setEncryptionKey()"
                + " index=" + keyId
                + " key=***"
        );

        return (driver != null) ? driver.setEncryptionKey(keyId, key) : -100;
    }

    public int setEpcMatch(final EpcMatch match) {
        LogUtil.log(0, logEnabled, logTag, "setEpcMatch()"
                + " epcMatch=" + match
        );

        // match is logged through its toString and forwarded unchanged.
        return (driver != null) ? driver.setEpcMatch(match) : -100;
    }

    /**
     * Registration works before start and after stop. Listeners belong to this object, so a new
     * instance built by getReader after destroy starts with none.
     */
    public void setEventListener(final ReaderEventListener listener) {
        LogUtil.log(0, logEnabled, logTag, "setEventListener()"
                + " listener=" + listener
        );

        if (listener == null) {
            return;
        }

        // contains uses equals, so registering the same listener twice keeps one entry, and it is
        // called once per message.
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public int setHoppingChannel(final int index) {
        LogUtil.log(0, logEnabled, logTag, "setHoppingChannel()"
                + " hoppingChannel=" + index
        );

        // index is forwarded unchecked.
        return (driver != null) ? driver.setHoppingChannel(index) : -100;
    }

    public int setHoppingState(final int state) {
        LogUtil.log(0, logEnabled, logTag, "setHoppingState()"
                + " hopping=" + state
        );

        // Returns -100 without a driver.
        return (driver != null) ? driver.setHoppingState(state) : -100;
    }

    public int setInventoryAntennaPortReportState(final int state) {
        LogUtil.log(0, logEnabled, logTag, "setInventoryAntennaPortReportState()"
                + " state=" + state
        );

        // Returns -100 without a driver.
        return (driver != null) ? driver.setInventoryAntennaPortReportState(state) : -100;
    }

    public int setInventoryChannelReportState(final int state) {
        LogUtil.log(0, logEnabled, logTag, "setInventoryChannelReportState()"
                + " state=" + state
        );

        return (driver != null) ? driver.setInventoryChannelReportState(state) : -100;
    }

    public int setInventoryCount(final int count) {
        LogUtil.log(0, logEnabled, logTag, "setInventoryCount()"
                + " inventoryCount=" + count
        );

        // The global form. The per-port form below calls the driver's two-argument overload.
        return (driver != null) ? driver.setInventoryCount(count) : -100;
    }

    public int setInventoryCount(final int port, final int count) {
        LogUtil.log(0, logEnabled, logTag, "setInventoryCount()"
                + " port=" + port
                + " inventoryCount=" + count
        );

        return (driver != null) ? driver.setInventoryCount(port, count) : -100;
    }

    public int setInventoryEpcFilterState(final int state) {
        LogUtil.log(0, logEnabled, logTag, "setInventoryEpcFilterState()"
                + " state=" + state
        );

        // Returns -100 without a driver.
        return (driver != null) ? driver.setInventoryEpcFilterState(state) : -100;
    }

    public int setInventoryFastIdReportState(final int state) {
        LogUtil.log(0, logEnabled, logTag, "setInventoryFastIdReportState()"
                + " state=" + state
        );

        return (driver != null) ? driver.setInventoryFastIdReportState(state) : -100;
    }

    public int setInventoryMode(final int mode) {
        LogUtil.log(0, logEnabled, logTag, "setInventoryMode()"
                + " mode=" + mode
        );

        // mode is forwarded unchanged.
        return (driver != null) ? driver.setInventoryMode(mode) : -100;
    }

    public int setInventoryPcReportState(final int state) {
        LogUtil.log(0, logEnabled, logTag, "setInventoryPcReportState()"
                + " state=" + state
        );

        return (driver != null) ? driver.setInventoryPcReportState(state) : -100;
    }

    public int setInventoryPhaseReportState(final int state) {
        LogUtil.log(0, logEnabled, logTag, "setInventoryPhaseReportState()"
                + " state=" + state
        );

        return (driver != null) ? driver.setInventoryPhaseReportState(state) : -100;
    }

    public int setInventoryRssiReportState(final int state) {
        LogUtil.log(0, logEnabled, logTag, "setInventoryRssiReportState()"
                + " state=" + state
        );

        // setRssiTracking calls the same driver method.
        return (driver != null) ? driver.setInventoryRssiReportState(state) : -100;
    }

    public int setInventorySelectionTarget(final int mode) {
        LogUtil.log(0, logEnabled, logTag, "setInventorySelectionTarget()"
                + " invSelectionTarget=" + mode
        );

        // mode is logged as invSelectionTarget and forwarded unchanged.
        return (driver != null) ? driver.setInventorySelectionTarget(mode) : -100;
    }

    public int setInventorySessionTarget(final int target) {
        LogUtil.log(0, logEnabled, logTag, "setInventorySessionTarget()"
                + " target=" + target
        );

        return (driver != null) ? driver.setInventorySessionTarget(target) : -100;
    }

    /**
     * The password is masked in the log and forwarded unchanged.
     */
    public int setKillPassword(final String password) {
        LogUtil.log(0, logEnabled, logTag, "setKillPassword()"
                + " password=***"
        );

        return (driver != null) ? driver.setKillPassword(password) : -100;
    }

    public int setLbtConfiguration(final LbtConfiguration configuration) {
        LogUtil.log(0, logEnabled, logTag, "setLbtConfiguration()"
                + " lbtConfiguration=" + configuration
        );

        // configuration is logged through its toString and forwarded unchanged.
        return (driver != null) ? driver.setLbtConfiguration(configuration) : -100;
    }

    public int setLbtFallbackTime(final int time) {
        LogUtil.log(0, logEnabled, logTag, "setLbtFallbackTime()"
                + " fallbackTime=" + time
        );

        // Returns -100 without a driver.
        return (driver != null) ? driver.setLbtFallbackTime(time) : -100;
    }

    /**
     * Logs the settings' toString at level 3, writing null when settings is null, and forwards
     * null unchanged.
     */
    public int setPriorAuthentication(final PriorAuthentication settings) {
        LogUtil.log(3, logEnabled, logTag, "setPriorAuthentication()"
                + " authentication=" + ((settings != null) ? settings.toString() : null)
        );

        return (driver != null) ? driver.setPriorAuthentication(settings) : -100;
    }

    public int setPriorAuthenticationState(final int state) {
        LogUtil.log(3, logEnabled, logTag, "setPriorAuthenticationState()");

        // The state is not included in the log line.
        return (driver != null) ? driver.setPriorAuthenticationState(state) : -100;
    }

    /**
     * Logs the challenge's toString, or null, at level 3.
     */
    public int setPriorChallenge(final PriorChallenge challenge) {
        LogUtil.log(3, logEnabled, logTag, "setPriorChallenge()"
                + " challenge=" + ((challenge != null) ? challenge.toString() : null)
        );

        return (driver != null) ? driver.setPriorChallenge(challenge) : -100;
    }

    public int setPriorChallengeState(final int state) {
        LogUtil.log(3, logEnabled, logTag, "setPriorChallengeState()"
                + " state=" + state
        );

        return (driver != null) ? driver.setPriorChallengeState(state) : -100;
    }

    public int setRadioPower(final int power) {
        LogUtil.log(0, logEnabled, logTag, "setRadioPower()"
                + " power=" + power
        );

        // The global form. setRadioPower(port, power) below calls the per-port driver overload.
        return (driver != null) ? driver.setRadioPower(power) : -100;
    }

    public int setRadioPower(final int port, final int power) {
        LogUtil.log(0, logEnabled, logTag, "setRadioPower()"
                + " port=" + port
                + " power=" + power
        );

        return (driver != null) ? driver.setRadioPower(port, power) : -100;
    }

    public int setRegion(final int region) {
        LogUtil.log(0, logEnabled, logTag, "setRegion()"
                + " region=" + region
        );

        // region is forwarded unchanged.
        return (driver != null) ? driver.setRegion(region) : -100;
    }

    public int setRemoteInventoryBeepUniqueTagOnlyState(final int state) {
        LogUtil.log(0, logEnabled, logTag, "setRemoteInventoryBeepUniqueTagOnlyState()"
                + " state=" + state
        );

        // Returns -100 without a driver.
        return (driver != null) ? driver.setRemoteInventoryBeepUniqueTagOnlyState(state) : -100;
    }

    public int setRfMode(final int mode) {
        LogUtil.log(0, logEnabled, logTag, "setRfMode()"
                + " mode=" + mode
        );

        // mode is forwarded unchanged.
        return (driver != null) ? driver.setRfMode(mode) : -100;
    }

    public int setRfPowerMeasurementFrequency(final int frequency) {
        LogUtil.log(3, logEnabled, logTag, "setRfPowerMeasurementFrequency()"
                + " frequency=" + frequency
        );

        // Logged at level 3 with the other measurement calls.
        return (driver != null) ? driver.setRfPowerMeasurementFrequency(frequency) : -100;
    }

    public int setRfPowerMeasurementOutputPower(final int power) {
        LogUtil.log(3, logEnabled, logTag, "setRfPowerMeasurementOutputPower()"
                + " power=" + power
        );

        return (driver != null) ? driver.setRfPowerMeasurementOutputPower(power) : -100;
    }

    /** @deprecated {@link #setInventoryRssiReportState(int)} should be used. */
    @Deprecated
    public int setRssiTracking(final int state) {
        LogUtil.log(0, logEnabled, logTag, "setRssiTracking()"
                + " rssi=" + state
        );

        // Deprecated alias that writes the same driver value as setInventoryRssiReportState.
        return (driver != null) ? driver.setInventoryRssiReportState(state) : -100;
    }

    public int setSelectionMask(final SelectionCriterias criterias) {
        LogUtil.log(0, logEnabled, logTag, "setSelectionMask()"
                + " criteria=" + criterias
        );

        // Null criteria are refused with -3 before the driver check, so this returns -3 even after
        // destroy.
        if (criterias == null) {
            return -3;
        }

        return (driver != null) ? driver.setSelectionMask(criterias) : -100;
    }

    public int setSelectionMaskState(final int state) {
        LogUtil.log(0, logEnabled, logTag, "setSelectionMaskState()"
                + " selection=" + state
        );

        // Returns -100 without a driver.
        return (driver != null) ? driver.setSelectionMaskState(state) : -100;
    }

    public int setSession(final int session) {
        LogUtil.log(0, logEnabled, logTag, "setSession()"
                + " session=" + session
        );

        // session is forwarded unchanged.
        return (driver != null) ? driver.setSession(session) : -100;
    }

    public int setSingulation(final int singulation, final int min, final int max) {
        LogUtil.log(0, logEnabled, logTag, "setSingulation()"
                + " singulation=" + singulation
                + " minSingulation=" + min
                + " maxSingulation=" + max
        );

        // singulation, min and max are written in one driver call, and no order between min and
        // max is checked here.
        return (driver != null) ? driver.setSingulation(singulation, min, max) : -100;
    }

    public int setToggle(final int toggle) {
        LogUtil.log(0, logEnabled, logTag, "setToggle()"
                + " toggle=" + toggle
        );

        // toggle is forwarded unchanged.
        return (driver != null) ? driver.setToggle(toggle) : -100;
    }

    public int setTxOffOverheadTime(final int time) {
        LogUtil.log(0, logEnabled, logTag, "setTxOffOverheadTime()"
                + " txOffOverheadTime=" + time
        );

        // The four Tx timing setters forward their time without any range check.
        return (driver != null) ? driver.setTxOffOverheadTime(time) : -100;
    }

    public int setTxOffTime(final int time) {
        LogUtil.log(0, logEnabled, logTag, "setTxOffTime()"
                + " txOffTime=" + time
        );

        return (driver != null) ? driver.setTxOffTime(time) : -100;
    }

    public int setTxOnOverheadTime(final int time) {
        LogUtil.log(0, logEnabled, logTag, "setTxOnOverheadTime()"
                + " txOnOverheadTime=" + time
        );

        return (driver != null) ? driver.setTxOnOverheadTime(time) : -100;
    }

    public int setTxOnTime(final int time) {
        LogUtil.log(0, logEnabled, logTag, "setTxOnTime()"
                + " txOnTime=" + time
        );

        return (driver != null) ? driver.setTxOnTime(time) : -100;
    }

    /**
     * Call after getReader and before any tag operation. It attaches the Handler and connects, and
     * returns false when there is no driver.
     */
    public boolean start() {
        LogUtil.log(0, logEnabled, logTag, "start()");

        boolean result = false;

        if (driver != null) {
            // The Handler is attached before connect, so it is already in place while the driver
            // connects.
            driver.setHandler(handler);

            result = driver.connect();
            // The run flag is written only on success. A failed connect leaves the stored value as
            // it was.
            if (result) {
                final LocalStateDBHelper helper = stateDbHelper;
                if (helper != null) {
                    // HID and normal modes keep separate flags, chosen by the hidMode fixed at
                    // construction.
                    if (hidMode) {
                        helper.updateRfidHidRunState(1);
                    } else {
                        helper.updateRfidRunState(1);
                    }
                }
            }
        }

        return result;
    }

    public int startCarrierWave() {
        LogUtil.log(0, logEnabled, logTag, "startCarrierWave()");

        // Returns -100 without a driver.
        return (driver != null) ? driver.startCarrierWave() : -100;
    }

    public int startInventory() {
        LogUtil.log(0, logEnabled, logTag, "startInventory()");

        // The current form takes no arguments. The deprecated form below passes the
        // continuous-mode, selection and PC flags to the driver's matching overload.
        return (driver != null) ? driver.startInventory() : -100;
    }

    /** @deprecated {@link #startInventory()} should be used. */
    @Deprecated
    public int startInventory(final boolean continuousMode,
                              final boolean enableSelection,
                              final boolean includePc) {
        LogUtil.log(0, logEnabled, logTag, "startInventory()"
                + " continuousMode=" + continuousMode
                + " enableSelection=" + enableSelection
                + " includePc=" + includePc
        );

        return (driver != null) ? driver.startInventory(continuousMode, enableSelection, includePc) : -100;
    }

    /**
     * Keeps the driver so that start can connect again later. It returns true only when a
     * connection existed and disconnect reported success.
     */
    public boolean stop() {
        LogUtil.log(0, logEnabled, logTag, "stop()");

        boolean result = false;

        if (driver != null) {
            // A running operation is stopped first, and only when connected.
            if (driver.isConnected()) {
                if (driver.isProtocolRunning()) {
                    driver.stopOperation();
                }

                result = driver.disconnect();
            }

            // The Handler is detached even when the driver was not connected, so driver messages
            // reach no listener until start attaches it again.
            driver.clearHandler();

            final LocalStateDBHelper helper = stateDbHelper;
            if (helper != null) {
                // Writes 0 whenever a driver exists, even when disconnect failed or no connection
                // existed, so the stored flag does not follow the result.
                if (hidMode) {
                    helper.updateRfidHidRunState(0);
                } else {
                    helper.updateRfidRunState(0);
                }
            }
        }

        return result;
    }

    public int stopCarrierWave() {
        LogUtil.log(0, logEnabled, logTag, "stopCarrierWave()");

        // Returns -100 without a driver.
        return (driver != null) ? driver.stopCarrierWave() : -100;
    }

    public int stopOperation() {
        LogUtil.log(0, logEnabled, logTag, "stopOperation()");

        // Stops the current operation without disconnecting or touching the Handler, unlike stop.
        return (driver != null) ? driver.stopOperation() : -100;
    }

    public int tagPrivilege(final int target,
                            final int action,
                            final int keyId,
                            final int privilege) {
        LogUtil.log(0, logEnabled, logTag, "tagPrivilege()"
                + " target=" + target
                + " action=" + action
                + " keyId=" + keyId
                + " privilege=" + privilege
        );

        // Forwards the same four ints as filePrivilege, in the same order.
        return (driver != null) ? driver.tagPrivilege(target, action, keyId, privilege) : -100;
    }

    public int untraceable(final int u,
                           final int epcLength,
                           final int epc,
                           final int tid,
                           final int user,
                           final int range) {
        // All six values are logged and forwarded unchecked.
        LogUtil.log(0, logEnabled, logTag, "untraceable()"
                + " u=" + u
                + " epcLength=" + epcLength
                + " epc=" + epc
                + " tid=" + tid
                + " user=" + user
                + " range=" + range
        );

        return (driver != null) ? driver.untraceable(u, epcLength, epc, tid, user, range) : -100;
    }

    public int updateRFIDFirmware(final String pathToImage) {
        LogUtil.log(0, logEnabled, logTag, "updateRFIDFirmware()"
                + " path=" + pathToImage
        );

        // The path is logged and handed to the driver unchanged. This class neither opens nor
        // checks the file.
        return (driver != null) ? driver.updateRFIDFirmware(pathToImage) : -100;
    }

    /**
     * payload is logged in full at level 0 and forwarded unchanged.
     */
    public int write(final int bank, final int startAddress, final String payload) {
        LogUtil.log(0, logEnabled, logTag, "write()"
                + " bank=" + bank
                + " startLocation=" + startAddress
                + " data=" + payload
        );

        return (driver != null) ? driver.write(bank, startAddress, payload) : -100;
    }

    /** @deprecated {@link #write(int, int, String)} should be used. */
    @Deprecated
    public int write(final int bank,
                     final int startAddress,
                     final String payload,
                     final String password) {
        LogUtil.log(0, logEnabled, logTag, "write()"
                + " bank=" + bank
                + " startLocation=" + startAddress
                + " data=" + payload
                + " accessPassword=***"
        );

        // The access password is masked in the log and forwarded unchanged.
        return (driver != null) ? driver.write(bank, startAddress, payload, password) : -100;
    }

    /** @deprecated {@link #write(int, int, String)} should be used. */
    @Deprecated
    public int write(final int bank,
                     final int startAddress,
                     final String payload,
                     final String password,
                     final boolean selection) {
        LogUtil.log(0, logEnabled, logTag, "write()"
                + " bank=" + bank
                + " startLocation=" + startAddress
                + " data=" + payload
                + " accessPassword=***"
                + " enableSelection=" + selection
        );

        return (driver != null) ? driver.write(bank, startAddress, payload, password, selection) : -100;
    }

    /**
     * The new password is masked in the log under the label data.
     */
    public int writeAccessPassword(final String password) {
        LogUtil.log(0, logEnabled, logTag, "writeAccessPassword()"
                + " data=***"
        );

        return (driver != null) ? driver.writeAccessPassword(password) : -100;
    }

    /** @deprecated {@link #writeAccessPassword(String)} should be used. */
    @Deprecated
    public int writeAccessPassword(final String password, final String currentRecord) {
        LogUtil.log(0, logEnabled, logTag, "writeAccessPassword()"
                + " data=***"
                + " accessPassword=***"
        );

        // currentRecord is masked in the log under the label accessPassword and forwarded as the
        // second argument.
        return (driver != null) ? driver.writeAccessPassword(password, currentRecord) : -100;
    }

    /** @deprecated {@link #writeAccessPassword(String)} should be used. */
    @Deprecated
    public int writeAccessPassword(final String password,
                                   final String currentRecord,
                                   final boolean selection) {
        LogUtil.log(0, logEnabled, logTag, "writeAccessPassword()"
                + " data=***"
                + " accessPassword=***"
                + " enableSelection=" + selection
        );

        return (driver != null) ? driver.writeAccessPassword(password, currentRecord, selection) : -100;
    }

    public int writeKillPassword(final String password) {
        LogUtil.log(0, logEnabled, logTag, "writeKillPassword()"
                + " data=***"
        );

        // The new kill password is masked in the log under the label data.
        return (driver != null) ? driver.writeKillPassword(password) : -100;
    }

    /** @deprecated {@link #writeKillPassword(String)} should be used. */
    @Deprecated
    public int writeKillPassword(final String password, final String currentRecord) {
        LogUtil.log(0, logEnabled, logTag, "writeKillPassword()"
                + " data=***"
                + " accessPassword=***"
        );

        // currentRecord is masked under the label accessPassword and forwarded as the second
        // argument.
        return (driver != null) ? driver.writeKillPassword(password, currentRecord) : -100;
    }

    /** @deprecated {@link #writeKillPassword(String)} should be used. */
    @Deprecated
    public int writeKillPassword(final String password,
                                 final String currentRecord,
                                 final boolean selection) {
        LogUtil.log(0, logEnabled, logTag, "writeKillPassword()"
                + " data=***"
                + " accessPassword=***"
                + " enableSelection=" + selection
        );

        return (driver != null) ? driver.writeKillPassword(password, currentRecord, selection) : -100;
    }

    /**
     * Paired with readRegister. The value written is an int, while readRegister returns a long.
     */
    public int writeRegister(final int type, final int address, final int value) {
        LogUtil.log(0, logEnabled, logTag, "writeRegister()"
                + " type=" + type
                + " address=" + address
                + " value=" + value
        );

        return (driver != null) ? driver.writeRegister(type, address, value) : -100;
    }
}
