/*
 * Base for the app's screens that forwards RFID inventory and barcode decode commands to the
 * hosting MainActivity. Any failure is caught and logged, so callers never see an exception. The
 * public on... hooks here only log or do nothing, and subclasses may override them. Query methods
 * report false when the activity cannot answer. onPause stops any running decode and inventory
 * before the fragment pauses, and a parser pulls the tag code out of reader data strings.
 */
package com.jaldetor.app.rfid.corner.logis.fragments;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.jaldetor.app.rfid.corner.logis.MainActivity;
import com.jaldetor.app.rfid.corner.logis.types.Const;
import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.event.DeviceEvent;

public abstract class BaseFragment extends Fragment {

	/**
	 * Log tag. The no-argument constructor uses the base class name, so subclasses pass their own
	 * name through the protected constructor to tell their logs apart.
	 */
	protected final String TAG;
	/**
	 * Each ALog call in this class takes one of these two constant flags as its enable switch.
	 */
	private static final boolean infoLogEnabled = true;
	private static final boolean errorLogEnabled = true;
	public abstract void enableWidgets(boolean enabled);

	public BaseFragment() {
		TAG = BaseFragment.class.getSimpleName();
	}

	protected BaseFragment(String tag) {
		TAG = tag;
	}

	/**
	 * Casts the hosting activity. This gives null when the fragment is detached, so callers wrap
	 * its use in try/catch.
	 */
	protected MainActivity getParent() {
		return (MainActivity) getActivity();
	}

	/**
	 * Success is logged only after showView returns. On failure the early return skips that log;
	 * the start and stop methods below follow the same pattern.
	 */
	protected void setView(int viewId) {
		try {
			getParent().showView(viewId);
		} catch (Exception e) {
			ALog.e(TAG, errorLogEnabled, e, "ERROR. setView(%s) - Failed to set view [%s]", Const.getView(viewId), e.getMessage());
			return;
		}

		ALog.i(TAG, infoLogEnabled, "INFO. setView(%s)", Const.getView(viewId));
	}

	protected void startInventory() {
		try {
			getParent().startInventory();
		} catch (Exception e) {
			ALog.e(TAG, errorLogEnabled, e, "ERROR. startInventory() - Failed to start inventory [%s]", e.getMessage());
			return;
		}

		ALog.i(TAG, infoLogEnabled, "INFO. startInventory()");
	}

	protected void stopInventory() {
		try {
			getParent().stopInventory();
		} catch (Exception e) {
			ALog.e(TAG, errorLogEnabled, e, "ERROR. stopInventory() - Failed to stop inventory [%s]", e.getMessage());
			return;
		}

		ALog.i(TAG, infoLogEnabled, "INFO. stopInventory()");
	}

	public void onStartInventory() {
		ALog.i(TAG, infoLogEnabled, "INFO. onStartInventory()");
	}

	public void onStopInventory() {
		ALog.i(TAG, infoLogEnabled, "INFO. onStopInventory()");
	}

	/**
	 * Returns false on any failure, for example when detached, so an unreachable activity counts
	 * as not running.
	 */
	public boolean isInventory() {
		try {
			return getParent().isInventory();
		} catch (Exception e) {
			ALog.e(TAG, errorLogEnabled, e, "isInventory() - Failed to retrieve inventory state [%s]", e.getMessage());
			return false;
		}
	}
	protected void startDecode() {
		try {
			getParent().startDecode();
		} catch (Exception e) {
			ALog.e(TAG, errorLogEnabled, e, "ERROR. startDecode() - Failed to start decode [%s]", e.getMessage());
			return;
		}

		ALog.i(TAG, infoLogEnabled, "INFO. startDecode()");
	}

	protected void stopDecode() {
		try {
			getParent().stopDecode();
		} catch (Exception e) {
			ALog.e(TAG, errorLogEnabled, e, "ERROR. startDecode() - Failed to stop decode [%s]", e.getMessage());
			return;
		}

		ALog.i(TAG, infoLogEnabled, "INFO. startDecode()");
	}

	public void onStartDecode() {
		ALog.i(TAG, infoLogEnabled, "INFO. onStartDecode()");
	}

	public void onStopDecode() {
		ALog.i(TAG, infoLogEnabled, "INFO. onStopDecode()");
	}

	public boolean isDecoding() {
		try {
			return getParent().isDecoding();
		} catch (Exception e) {
			ALog.e(TAG, errorLogEnabled, e, "ERROR. isDecoding() - Failed to retrieve barcode state [%s]", e.getMessage());
			return false;
		}
	}

	public void onReaderEvent(int reason, int status, String message) {
	}

	/**
	 * A failure here is swallowed without a log.
	 */
	public void playSuccess() {
		try {
			getParent().playSuccess();
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing when no activity is attached, so late callbacks drop their work instead of
	 * crashing.
	 */
	protected void runOnUiThread(Runnable runnable) {
		try {
			getActivity().runOnUiThread(runnable);
		} catch (Exception e) {}
	}

	/**
	 * By default the key is reported as unhandled by returning false and is logged at error level.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ALog.e(TAG, errorLogEnabled, "ERROR. onKeyDown(%d)", keyCode);
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		ALog.e(TAG, errorLogEnabled, "ERROR. onKeyUp(%d)", keyCode);
		return false;
	}

	public void onReaderDeviceStateChanged(DeviceEvent state) {}
	public void onScannerDeviceStateChanged(DeviceEvent state) {}
	public void onScannerEvent(BarcodeType type, String data) {}

	/**
	 * Stops decode and then inventory, each only if reported running. This happens before
	 * super.onPause while the activity is still reachable.
	 */
	@Override
	public void onPause() {
		if (isDecoding()) stopDecode();
		if (isInventory()) stopInventory();

		super.onPause();
		ALog.i(TAG, infoLogEnabled, "INFO. onPause()");
	}
	
	// Extracts the EPC from a ';'-separated reader data string, skipping the
	// "key:value" items and trimming the leading 4 characters and to 20 characters.
	protected String parseData(String data)
	{
		String epc = null;

		// Each item is matched by substring on its key name. Values of keyed items are read but
		// not kept.
		String[] items = data.split(";");
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].contains("rssi"))
			{
				int offset = items[i].indexOf(':') + 1;
				String rssi = items[i].substring(offset);
			}
			else if (items[i].contains("phase"))
			{
				int offset = items[i].indexOf(':') + 1;
				String phase = items[i].substring(offset);
			}
			else if (items[i].contains("fastID"))
			{
				int offset = items[i].indexOf(':') + 1;
				String fastID = items[i].substring(offset);
			}
			else if (items[i].contains("channel"))
			{
				int offset = items[i].indexOf(':') + 1;
				String channel = items[i].substring(offset);
			}
			else if (items[i].contains("antenna"))
			{
				int offset = items[i].indexOf(':') + 1;
				String antenna = items[i].substring(offset);
			}
			else
			{
				// An item with no known key is taken as the EPC; if there are several, the last
				// one wins.
				epc = items[i];
			}
		}

		// For example, "3000E2001234567890ABCDEF12345678" (32 chars) loses "3000" to become 28
		// chars, then is cut to "E2001234567890ABCDEF".
		if (epc.length() > 4)
		{
			epc = epc.substring(4);
		}

		if (epc.length() > 20)
		{
			epc = epc.substring(0, 20);
		}
		ALog.i(TAG, infoLogEnabled, "INFO. parseData([%s]) - [%s]", data, epc);
		return epc;
	}
}
