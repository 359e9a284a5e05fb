package com.jaldetor.lib.barcode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaldetor.lib.device.DeviceInfo;
import com.jaldetor.lib.error.ConnectionException;
import com.jaldetor.lib.error.HandlerException;
import com.jaldetor.lib.error.LibraryException;
import com.jaldetor.lib.barcode.device.ScannerDevice;
import com.jaldetor.lib.barcode.device.ScannerIT5x80Device;
import com.jaldetor.lib.barcode.device.ScannerMDI3x00Device;
import com.jaldetor.lib.barcode.device.ScannerRemoteDevice;
import com.jaldetor.lib.barcode.device.ScannerSE4710Device;
import com.jaldetor.lib.barcode.device.ScannerSE955Device;
import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.barcode.type.ConfigurationCode;
import com.jaldetor.lib.barcode.type.ScannerModuleType;
import com.jaldetor.lib.event.DeviceEvent;
import com.jaldetor.lib.event.ScannerEventListener;
import com.jaldetor.lib.provider.LocalStateDBHelper;
import com.jaldetor.lib.remote.thread.RemoteController;
import com.jaldetor.lib.remote.type.RemoteDevice;
import com.jaldetor.lib.util.DeviceUtil;
import com.jaldetor.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>스캐너를 제어하기 위한 관리자 클래스</p>
 * <p>(참고)</p>
 * <p>모든 코드는 스레드 안전 또는 스레드 지속가능(thread-safety)이 보장되지 않는다.</p>
 * <p>클라이언트 코드가 스레드 문제를 고려해야 할 수도 있다.</p>
 * <p>예를 들어, 한번에 1개 스레드가 아닌 목록에서 인스턴스를 생산하고 소모하는 스레드로 여기에 접근하는 것</p>
 */
public class Scanner implements Handler.Callback {
	/** 디버깅 태그 */
	private static final String TAG = "Scanner";

	/** 디버깅용 */
	private static final boolean LOG_ENABLED = true;
	
	/**
	 * One Scanner per RemoteDevice, created on first request and returned unchanged on later
	 * calls until it is destroyed, so later isHidMode and timeout arguments are ignored for that
	 * device.
	 */
	private static final HashMap<RemoteDevice, Scanner> remoteScanners = new HashMap<RemoteDevice, Scanner>();
	private final LocalStateDBHelper stateDbHelper;
	private final boolean hidMode;
	/**
	 * Static, so every registered listener receives events from every Scanner instance, local or
	 * remote, not only from the one it was added through.
	 */
	private static final List<ScannerEventListener> eventListeners = new ArrayList<ScannerEventListener>();
	
	/** 스캐너 모듈 유형 */
	private final ScannerModuleType moduleType;
	/** 스캐너 모듈 값 */
	private ScannerDevice device = null;

	protected static class BarcodeEvent {
		private final BarcodeType type;
		private final String data;

		protected BarcodeEvent(BarcodeType type, String data) {
			this.type = type;
			this.data = data;
		}

		protected String getData() {
			return data;
		}

		protected BarcodeType getType() {
			return type;
		}
	}

	/** 스캐너 상태 */
	private DeviceEvent deviceState;
	private Handler handler;
	private RemoteDevice remoteDevice;
	protected Scanner(final Context context, final ScannerModuleType type, final boolean isHidMode) throws LibraryException, HandlerException, ConnectionException {
		this(context, type, null, isHidMode, 0);
		LogUtil.log(3, LOG_ENABLED, TAG, "Scanner()" + " context=" + context + " type=" + type + " isHidMode=" + isHidMode);
	}

	protected Scanner(final Context context, final ScannerModuleType type, final RemoteController remoteController, final boolean isHidMode, final int timeout) throws NullPointerException, LibraryException, HandlerException, ConnectionException {
		LogUtil.log(3, LOG_ENABLED, TAG, "scanner()" + " context=" + context + " type=" + type + " controller=" + remoteController
				+ " isHidMode=" + isHidMode + " timeout=" + timeout);

		moduleType = type;
		hidMode = isHidMode;
		stateDbHelper = new LocalStateDBHelper(context);

		try {
			// Handler(Callback) binds to the calling thread's Looper and throws if that thread has
			// none. That failure becomes HandlerException, and all events are then delivered on
			// the creating thread.
			handler = new Handler(this);
		} catch (Exception e) {
			handler = null;
			throw new HandlerException();
		}

		deviceState = DeviceEvent.UNKNOWN;

		// Device callbacks may run on another thread, so each one posts a message and listeners
		// are only called from handleMessage. The what codes 1, 2 and 3 must match the cases in
		// handleMessage.
		final ScannerEventListener listener = new ScannerEventListener() {
			@Override
			public void onScannerDeviceStateChanged(final DeviceEvent event) {
				// Written directly on the callback thread, before the message is posted, so
				// getState() can report a state that listeners have not been told about yet.
				deviceState = event;
				handler.sendMessage(handler.obtainMessage(2/*MSG_SCANNER_DEVICE_STATE_CHANGED*/, event));
			}

			@Override
			public void onScannerEvent(final BarcodeType barcodeType, final String barcode) {
				handler.sendMessage(handler.obtainMessage(1/*MSG_SCANNER_BARCODE_READ*/, new BarcodeEvent(barcodeType, barcode)));
			}

			@Override
            public void onScannerRemoteKeyEvent(final int keyCode, final int keyAction) {
                handler.sendMessage(handler.obtainMessage(3/*MSG_REMOTE_KEY_EVENT*/, keyCode, keyAction));
            }
		};

		switch (type) {
			case BC2D4710M:
				device = new ScannerSE4710Device(context, 0, listener);
				break;

			case BC2D4710S:
				device = new ScannerSE4710Device(context, 1, listener);
				break;

			case BC2D5X80I:
				device = new ScannerIT5x80Device(listener);
				break;

			case BC1D955M:
				device = new ScannerSE955Device(listener);
				break;

			case BC2DMDI3x00:
			    device = new ScannerMDI3x00Device(listener);
				break;

			case REMOTE:
				// REMOTE is the only type that needs a controller; the other types ignore it.
				if (remoteController == null) {
					throw new NullPointerException();
				}

				final ScannerRemoteDevice remoteDevice = new ScannerRemoteDevice(remoteController, isHidMode, listener, timeout);
				device = remoteDevice;
				// An unreachable remote device fails construction with ConnectionException instead
				// of leaving an unusable instance.
				if (!remoteDevice.isRemoteAvailable()) {
					device = null;
					throw new ConnectionException();
				}
				break;

			// Types without a device class, such as NONE, raise LibraryException. createScanner
			// treats this as a cue to probe for hardware.
			default:
				LogUtil.log(0, LOG_ENABLED, TAG, "Unsupported scanner type: " + type);
				throw new LibraryException();
		}
	}

	/**
	 * <p>사용 가능한 스캐너 모듈을 찾아 스캐너 모듈 객체를 생성한다.</p>
	 *
	 * @param context 애플리케이션 컨텍스트 객체
	 *
	 * @return 스캐너 모듈 객체, 찾지 못하면 null
	 */
	private static Scanner findScanner(final Context context) {
		// Probe order sets priority: 4710S, 4710M, MDI3x00, 5X80I, then 955M. The first type that
		// connects wins. Each probe creates, connects and destroys a throwaway Scanner.
		ScannerModuleType type = ScannerModuleType.NONE;
		if (detectDevice(context, ScannerModuleType.BC2D4710S)) {
			type = ScannerModuleType.BC2D4710S;
		} else if (detectDevice(context, ScannerModuleType.BC2D4710M)) {
			type = ScannerModuleType.BC2D4710M;
		} else if (detectDevice(context, ScannerModuleType.BC2DMDI3x00)) {
		    type = ScannerModuleType.BC2DMDI3x00;
		} else if (detectDevice(context, ScannerModuleType.BC2D5X80I)) {
			type = ScannerModuleType.BC2D5X80I;
		} else if (detectDevice(context, ScannerModuleType.BC1D955M)) {
			type = ScannerModuleType.BC1D955M;
		}

		Scanner scanner = null;
		String errorLogMessage;
		if (type != ScannerModuleType.NONE) {
			errorLogMessage = "failed to get scanner instance due to handler error!";
			try {
				scanner = new Scanner(context, type, null, false, 0);
				LogUtil.log(0, true, TAG, "found scanner with type: " + type);
				return scanner;
			} catch (LibraryException e) {
				errorLogMessage = "failed to get scanner instance with type: " + type;
			} catch (HandlerException e) {
			} catch (ConnectionException e) {
			    return null;
			}
		} else {
			errorLogMessage = "failed to search scanner type!";
		}

		LogUtil.log(0, true, TAG, errorLogMessage);

		return scanner;
	}

	/**
	 * <p>스캐너 모듈 객체를 생성한다.</p>
	 *
	 * @param context 애플리케이션 컨텍스트 객체
	 * @param remoteController 원격 컨트롤러 객체
	 * @param isHidMode HID 모드 적용 여부
	 *
	 * @return 스캐너 모듈 객체
	 */
	private static Scanner createScanner(final Context context, final ScannerModuleType type, final RemoteController remoteController, final boolean isHidMode, final int timeout) {
		LogUtil.log(3, LOG_ENABLED, TAG, "getScanner()" + " context=" + context + " type=" + type + " remoteController=" + remoteController
				+ " isHidMode=" + isHidMode + " timeout=" + timeout);
		String errorLogMessage;
		// Builds only when no singleton exists. Otherwise it returns the existing instance,
		// whatever type is asked for.
		if (instance == null) {
			try {
				instance = new Scanner(context, type, remoteController, isHidMode, timeout);
			}
			catch(LibraryException e) {
				LogUtil.log(0, true, TAG, "failed to get Scanner instance with type: " + type);
				// The requested type is unsupported, so fall back to probing every local module
				// type.
				instance = findScanner(context);
				if (instance == null) {
					return null;
				}
			} catch (HandlerException e) {
				errorLogMessage = "failed to create handler for scanner!";
				LogUtil.log(0, true, TAG, errorLogMessage);
				instance = null;
				return null;
			}
			catch(ConnectionException e) {
			    errorLogMessage = "failed to create remote scanner device!";
                LogUtil.log(0, true, TAG, errorLogMessage);
                instance = null;
                return null;
			}

			// Remote devices are not connected here; their reachability was already checked in the
			// constructor.
			if (type != ScannerModuleType.REMOTE && !instance.connectDevice()) {
				LogUtil.log(0, true, TAG, "failed to connect device!");
				// findScanner probes via detectDevice, whose destroy() clears the static instance,
				// so the result must be assigned afterwards.
				instance = findScanner(context);
				if (instance == null) {
					return null;
				}
			}

			LogUtil.log(2, true, TAG, "Scanner instance is successfully created!");
		}
		return instance;
	}

	/**
	 *
	 * @param context 애플리케이션 컨텍스트 객체
	 * @param type 스캐너 모듈 유형
	 * @param isHidMode HID 모드 적용 여부
	 *
	 * @return 스캐너 모듈 객체
	 */
	private static Scanner obtainScanner(final Context context, final ScannerModuleType type, final boolean isHidMode) {
		LogUtil.log(3, LOG_ENABLED, TAG, "getScanner()" + " context=" + context + " type=" + type + " isHidMode=" + isHidMode);
		return createScanner(context, type, null, isHidMode, 0);
	}

	/** 단일 객체 사용을 위한 스캐너 모듈 객체 */
	private static Scanner instance = null;

	/**
	 *
	 * @return TRUE, 연결 성공
	 */
	private boolean connectDevice() {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			return false;
		}

		return device.connect();
	}

	/**
	 *
	 * @param context 애플리케이션 컨텍스트 객체
	 * @param type 스캐너 모듈 유형
	 *
	 * @return TRUE, 지원되는 스캐너 모듈
	 */
	private static boolean detectDevice(final Context context, final ScannerModuleType type) {
		LogUtil.log(2, LOG_ENABLED, TAG, "detect()" + ": type=" + type);

		Scanner scanner = null;
		String errorLogMessage;
		try {
			scanner = new Scanner(context, type, null, false, 0);
		} catch (LibraryException e) {
			errorLogMessage = "No device found for " + type + ".";
			LogUtil.log(0, true, TAG, errorLogMessage);
			return false;
		} catch (HandlerException e) {
			errorLogMessage = "failed to detect scanner due to handler error!";
			LogUtil.log(0, true, TAG, errorLogMessage);
			return false;
		} catch (ConnectionException e) {
		    return false;
		}

		// destroy() on the probe also sets the static instance to null.
		if (scanner.connectDevice()) {
			scanner.destroy();
			return true;
		}

		errorLogMessage = "unable to connect " + type + " device.";

		LogUtil.log(0, true, TAG, errorLogMessage);

		return false;
	}

	private void disconnectDevice() {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");
			return;
		}

		device.disconnect();
	}

	/**
	 * <p>스캐너 모듈 객체를 얻는다.</p>
	 *
	 * @param context 애플리케이션 컨텍스트 객체
	 *
	 * @return 스캐너 모듈 객체
	 */
	public static synchronized Scanner getScanner(final Context context) {
		LogUtil.log(3, LOG_ENABLED, TAG, "getScanner()" + " context=" + context);
		return getScanner(context, false);
	}

	public static synchronized Scanner getScanner(final Context context, final RemoteDevice remoteDevice, final boolean isHidMode,
			final int timeout) {
		// remoteDevice is dereferenced here, so a null device throws NullPointerException.
		LogUtil.log(2, true, TAG, "getScanner()" + " context=" + context + " device=" + remoteDevice.toString()
				+ " isHidMode=" + isHidMode + " timeout=" + timeout);

		// Local alias of the static map; it shadows the field of the same name.
		HashMap<RemoteDevice, Scanner> remoteScanners = Scanner.remoteScanners;
		if (!remoteScanners.containsKey(remoteDevice) || remoteScanners.get(remoteDevice).device == null) {
			LogUtil.log(2, true, TAG, "The scanner instance for the device is not exists. Create new one.");

			int receiveTimeout = timeout;
			// Enforces a 5000 ms minimum. For example, 3000 becomes 5000, while 8000 is kept.
			if (receiveTimeout < 5000) {
				LogUtil.log(2, true, TAG, "The timeout value is smaller than 5000ms! Changing to 5000ms.");

				receiveTimeout = 5000;
			}

			final RemoteController remoteController = RemoteController.getInstance(context, remoteDevice, receiveTimeout);
			// Built apart from the shared singleton so an existing scanner is not reused for this device.
			final Scanner previousInstance = instance;
			instance = null;
			final Scanner scanner = createScanner(context, ScannerModuleType.REMOTE, remoteController, isHidMode, receiveTimeout);
			if (previousInstance != null) {
				instance = previousInstance;
			}
			// Only successful creations are cached, so a null result is retried on the next call.
			if (scanner != null) {
				scanner.remoteDevice = remoteDevice;
				remoteScanners.put(remoteDevice, scanner);
			}
			return scanner;
		}

		LogUtil.log(2, true, TAG, "The scanner instance for the device is already created!");
		return remoteScanners.get(remoteDevice);
	}

	/**
	 * <p>스캐너 모듈 객체를 얻는다.</p>
	 *
	 * @param context 애플리케이션 컨텍스트 객체
	 * @param isHidMode HID 모드 적용 여부
	 *
	 * @return 스캐너 모듈 객체
	 */
	public static synchronized Scanner getScanner(final Context context, final boolean isHidMode) {
		LogUtil.log(3, LOG_ENABLED, TAG, "getScanner()" + " context=" + context + " isHidMode=" + isHidMode);

		// Auto-detection runs only while no singleton exists. Once one exists, isHidMode is
		// ignored and the existing instance is returned. valueOf throws IllegalArgumentException
		// if the reported name matches no constant.
		if (instance == null && DeviceUtil.supported()) {
			final ScannerModuleType type = ScannerModuleType.valueOf(DeviceInfo.getScannerModuleType());
			LogUtil.log(3, true, TAG, "module type=" + type + " isHidMode=" + isHidMode);
			if (type != ScannerModuleType.NONE) {
				return obtainScanner(context, type, isHidMode);
			} else {
				LogUtil.log(0, true, TAG, "Failed to get a scanner instance!");
				return null;
			}
		}

		// On an unsupported device this only logs. It returns the singleton as is, which is null
		// unless one was created earlier.
		if (!DeviceUtil.supported()) {
			LogUtil.log(1, true, TAG, "Scanner is not supported on this device!");
		}

		return instance;
	}

	/**
	 * <p>스캐너 객체를 해제한다.</p>
	 */
	public void destroy() {
		// Decoding is stopped before disconnecting, and disconnecting happens before the device is
		// released. Any call on a Scanner clears the shared singleton, including probe and remote
		// instances.
		LogUtil.log(0, LOG_ENABLED, TAG, "destroy()");
		if (device != null) {
			if (device.isConnected()) {
				if (device.isDecoding()) {
					device.stopDecode();
				}

				device.disconnect();
			}

			device.destroy();
			device = null;
		}

		instance = null;
	}

	/**
	 *
	 * @return 인코딩 캐릭터셋
	 */
	public String getCharacterSet() {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			// An empty string, not null, stands for "no device" here and in getVersion().
			return "";
		}

		return device.getCharacterSet();
	}

	/**
	 *
	 * @param code 설정 바코드 코드
	 *
	 * @return 설정 바코드
	 */
	public String getConfigurationBarcode(final ConfigurationCode code) {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			return null;
		}

		return device.getConfigurationBarcode(code);
	}

	/**
	 *
	 * @return 스캐너 디바이스 객체
	 */
	public ScannerDevice getDevice() {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			return null;
		}

		return device;
	}

    public RemoteDevice getRemoteDevice() {
        return remoteDevice;
    }

	/**
	 *
	 * @return 스캐너 모듈 유형
	 */
	public ScannerModuleType getScannerType() {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");
			return ScannerModuleType.NONE;
		}

		// The cast holds because the constructor only ever pairs REMOTE with ScannerRemoteDevice.
		// Remote scanners report the module type of the far-end hardware.
		return moduleType == ScannerModuleType.REMOTE ? ((ScannerRemoteDevice) device).getModuleType() : moduleType;
	}

	/**
	 *
	 * @return 스캐너 상태
	 */
	public DeviceEvent getState() {
	    // UNKNOWN until the first state callback arrives.
	    return deviceState;
	}

	/**
	 *
	 * @return 버전
	 */
	public String getVersion() {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			return "";
		}

		return device.getVersion();
	}

	@Override
	public boolean handleMessage(final Message msg) {
		// With no listeners registered, messages are dropped, so a DISCONNECTED event does not
		// call destroy() in that case.
		if (eventListeners.size() == 0) return false;

		switch (msg.what) {
		case 1/*MSG_SCANNER_BARCODE_READ*/:
			final BarcodeEvent event = (BarcodeEvent) msg.obj;
			for (final ScannerEventListener listener : new ArrayList<ScannerEventListener>(eventListeners)) {
				if (listener != null) {
					listener.onScannerEvent(event.getType(), event.getData());
				}
			}
			break;

		case 2/*MSG_SCANNER_DEVICE_STATE_CHANGED*/:
			final DeviceEvent deviceEvent = (DeviceEvent) msg.obj;
			// The device is released before listeners are notified, so a listener reacting to
			// DISCONNECTED already sees isConnected() as false.
			if (deviceEvent == DeviceEvent.DISCONNECTED) {
				destroy();
			}

			for (final ScannerEventListener listener : new ArrayList<ScannerEventListener>(eventListeners)) {
				if (listener != null) {
					listener.onScannerDeviceStateChanged(deviceEvent);
				}
			}
			break;

		case 3/*MSG_REMOTE_KEY_EVENT*/:
			for (final ScannerEventListener listener : new ArrayList<ScannerEventListener>(eventListeners)) {
				if (listener != null) {
					listener.onScannerRemoteKeyEvent(msg.arg1, msg.arg2);
				}
			}
			break;

		default:
			break;
		}

		// Always false, so the Handler's own handleMessage is also invoked after this.
		return false;
	}

	/**
	 *
	 * @return TRUE, 스캐너 모듈 연결됨
	 */
	public boolean isConnected() {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			return false;
		}

		return device.isConnected();
	}

	/**
	 *
	 * @return TRUE, 디코딩중
	 */
	public boolean isDecoding() {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			return false;
		}

		return device.isDecoding();
	}

	/**
	 *
	 * @return True if the scanner is remote device.
	 */
	public boolean isRemoteDevice() {
		return moduleType == ScannerModuleType.REMOTE;
	}

	/**
	 * <p>이벤트 리스너를 제거한다.</p>
	 * <p>(참고)</p>
	 * <p>스캐너 이벤트 리스너 객체가 제거되었을 경우, 이벤트를 수신할 수 없다.</p>
	 *
	 * @param listener 스캐너 이벤트 리스너 객체
	 */
	public void removeEventListener(final ScannerEventListener listener) {
		eventListeners.remove(listener);
	}

	/**
	 *
	 * @return TRUE, 스캐너 모듈 적용 성공
	 */
	public boolean setAllParams(final boolean resetToDefaults) {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			return false;
		}

		return device.setAllParams(resetToDefaults);
	}

	/**
	 *
	 * @param characterSet 인코딩 캐릭터셋
	 * @return TRUE, 스캐너 모듈 값 설정 성공
	 */
	public boolean setCharacterSet(final String characterSet) {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			return false;
		}

		return device.setCharacterSet(characterSet);
	}

	/**
	 * <p>설정 바코드 코드를 설정한다.</p>
	 * <p>(참고)</p>
	 * <p>설정 바코드 코드는 바코드 설정을 하기 위한 값이다.</p>
	 *
	 * @param code 설정 바코드 코드
	 * @param barcode 설정 바코드
	 *
	 * @return TRUE, 스캐너 모듈 값 설정 성공
	 */
	public boolean setConfigurationBarcode(final ConfigurationCode code, final String barcode) {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			return false;
		}

		return device.setConfigurationBarcode(code, barcode);
	}

	/**
	 * <p>스캐너 모듈 기본값을 설정한다.</p>
	 *
	 * @return TRUE, 스캐너 모듈 기본값 설정 성공
	 */
	public boolean setDefaultParams() {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			return false;
		}

		return device.setDefaultParams();
	}

	/**
	 * <p>이벤트 리스너를 설정한다.</p>
	 * <p>(참고)</p>
	 * <p>스캐너 이벤트 리스너 객체를 설정하지 않으면, 이벤트를 수신할 수 없다.</p>
	 * <p>사용하지 않는 경우, removeEventListener 메소드를 이용해 메소드를 제거해야 한다.</p>
	 *
	 * @param listener 스캐너 이벤트 리스너 객체
	 */
	public void setEventListener(final ScannerEventListener listener) {
		// Duplicates are ignored. A null listener can be added once and is skipped during
		// dispatch.
		if(!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	/**
	 * <p>스캐너 모듈을 시작한다.</p>
	 * <p>(참고)</p>
	 * <p>반드시 stop() 메소드와 쌍이 메소드임을 유의한다.</p>
	 *
	 * @return TRUE, 스캐너 모듈이 시작되었다.
	 */
	public boolean start() {
		LogUtil.log(0, LOG_ENABLED, TAG, "start()");
		String errorLogMessage;
		if (device != null) {
			// Connects even if already connected through getScanner. The run state is recorded
			// only after a successful connect, in the HID or the normal column depending on
			// hidMode.
			if (device.connect()) {
				if (stateDbHelper != null) {
					if (hidMode) {
						stateDbHelper.updateBarcodeHidRunState(1);
					}
					else {
						stateDbHelper.updateBarcodeRunState(1);
					}
				}
				return true;
			} else {
				errorLogMessage = "failed to connect scanner device!";
			}
		}
		else {
			errorLogMessage = "Null scanner device object!";
		}

		LogUtil.log(0, LOG_ENABLED, TAG, errorLogMessage);

		return false;
	}

	/**
	 * <p>스캔 동작을 시작한다.</p>
	 *
	 * @param isAim 빔 ON/OFF
	 * @return TRUE, 스캐너 스캔 동작 시작
	 */
	public boolean startDecode(final boolean isAim) {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			return false;
		}

		return device.startDecode(isAim);
	}

	/**
	 * <p>스캐너 모듈을 종료한다.</p>
	 *
	 * @return TRUE, 스캐너 모듈이 해제되었다.
	 */
	public boolean stop() {
		String errorLogMessage;

		LogUtil.log(0, LOG_ENABLED, TAG, "stop()");
		if (device != null) {
			// Returns true whenever a device object exists, even if it was never connected. The
			// run state is reset to 0 in the same column that start() set.
			if (device.isConnected()) {
				if (device.isDecoding()) {
					device.stopDecode();
				}

				device.disconnect();
			}

			if (stateDbHelper != null) {
				if (hidMode) {
					stateDbHelper.updateBarcodeHidRunState(0);
				}
				else {
					stateDbHelper.updateBarcodeRunState(0);
				}
			}

			return true;
		}
		else {
			errorLogMessage = "Null scanner device object!";
		}

		LogUtil.log(0, LOG_ENABLED, TAG, errorLogMessage);
		return false;
	}

	/**
	 * <p>스캔 동작을 종료한다.</p>
	 */
	public void stopDecode() {
		if (device == null) {
			LogUtil.log(0, LOG_ENABLED, TAG, "Null scanner device object!");

			return;
		}

		device.stopDecode();
	}
}
