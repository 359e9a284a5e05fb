/*
 * Hosts a fixed set of fragment screens and passes RFID reader events, barcode scanner events and
 * trigger keys to whichever screen is currently shown. The reader and scanner are obtained on a
 * background HandlerThread in onResume. In onPause their listeners are detached, and finishApp
 * stops and destroys them and ends the thread. Fragments call back into the public start/stop
 * methods, which drive the devices and notify the current fragment only when the device call
 * succeeds. The index currentView is the shared state that ties routing, key handling and back
 * navigation to the displayed fragment.
 */
package com.jaldetor.app.rfid.corner.logis;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.data.TriggerMode;
import com.jaldetor.app.rfid.corner.logis.dialogs.ReaderConfigDialog;
import com.jaldetor.app.rfid.corner.logis.fragments.BaseFragment;
import com.jaldetor.app.rfid.corner.logis.fragments.CheckFragment;
import com.jaldetor.app.rfid.corner.logis.fragments.CheckTagFragment;
import com.jaldetor.app.rfid.corner.logis.fragments.ClassifiedFragment;
import com.jaldetor.app.rfid.corner.logis.fragments.Load2Fragment;
import com.jaldetor.app.rfid.corner.logis.fragments.LoadFragment;
import com.jaldetor.app.rfid.corner.logis.fragments.MenuMainFragment;
import com.jaldetor.app.rfid.corner.logis.fragments.MenuSubFragment;
import com.jaldetor.app.rfid.corner.logis.fragments.PickingBatchFragment;
import com.jaldetor.app.rfid.corner.logis.fragments.PickingIndividualFragment;
import com.jaldetor.app.rfid.corner.logis.types.PickingType;
import com.jaldetor.app.rfid.corner.logis.util.Beeper;
import com.jaldetor.app.rfid.corner.logis.util.SoundUtil;
import com.jaldetor.lib.barcode.Scanner;
import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.dialogs.WaitDialog;
import com.jaldetor.lib.event.DeviceEvent;
import com.jaldetor.lib.event.ReaderEventListener;
import com.jaldetor.lib.event.ScannerEventListener;
import com.jaldetor.lib.rfid.Reader;
import com.jaldetor.lib.rfid.type.RfidResult;
import com.jaldetor.lib.util.StrUtil;

public class MainActivity extends AppCompatActivity
        implements ReaderEventListener, ScannerEventListener, View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private static final boolean D = true;
    private static final boolean I = true;
    private static final boolean E = true;

    private SoundUtil mSoundUtil;
    private Beeper mBeeper;

    private Reader mReader;
    private Scanner mScanner;

    private HandlerThread threadReader;
    private Handler handlerReader;

    private FragmentManager fragmentManager;
    private int currentView;
    /**
     * Each fragment is created once and reused by showView. The array positions are the screen
     * indices used in onBackPressed, where 1 and 4–8 return to 0 and 2, 3 and 9–12 return to 1, so
     * reordering or adding entries means updating that switch too.
     */
    private BaseFragment[] views = {
            new MenuMainFragment(), new MenuSubFragment(),
            PickingBatchFragment.newInstance(PickingType.CustomList),
            new PickingIndividualFragment(),
            new CheckFragment(),
            new Load2Fragment(),
            new LoadFragment(),
            new ClassifiedFragment(),
            new CheckTagFragment(),
            PickingBatchFragment.newInstance(PickingType.WithDAS),
            PickingBatchFragment.newInstance(PickingType.WithoutDAS),
            PickingBatchFragment.newInstance(PickingType.B2B_OUTBOUND_LIST),
            PickingBatchFragment.newInstance(PickingType.REMOVAL_LIST)
    };

    private ImageButton ibtConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ibtConfig = (ImageButton) findViewById(R.id.action_config);
        ibtConfig.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();

        // Shows the main menu before the reader thread or devices exist, so the first fragment
        // must cope with no reader or scanner yet.
        showView(0);

        threadReader = new HandlerThread("ReaderThread");
        threadReader.start();

        // Tasks posted here run one at a time, in posting order, on ReaderThread; getHandlerReader
        // exposes the same queue to fragments.
        handlerReader = new Handler(threadReader.getLooper());

        mSoundUtil = new SoundUtil(this);
        mBeeper = new Beeper(mSoundUtil, new Handler(getMainLooper()));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);

        int w = size.x;
        int h = size.y;

        ALog.d(TAG, D, "DEBUG. Window size [%d, %d]", w, h);

        // The posted task does no device work itself; it only hops back to the UI thread. The wait
        // dialog therefore stays up until the reader thread reaches this task. enableWidgets(true)
        // then checks mReader as it is at that moment, and the config button is set again at the
        // end of the onResume task.
        enableWidgets(false);
        WaitDialog.show(this, R.string.msg_init_device);
        handlerReader.post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.hide();
                        enableWidgets(true);
                    }
                });
            }
        });

        ALog.i(TAG, I, "INFO. onCreate()");
    }

    @Override
    protected void onResume() {
        super.onResume();

        handlerReader.post(new Runnable() {
            @Override
            public void run() {
                // Runs on ReaderThread. The activity registers itself as listener so device events
                // reach the current fragment, and start is skipped when the reader is already
                // connected, for example after a pause and resume.
                mReader = Reader.getReader(MainActivity.this);
                if (mReader != null) {
                    mReader.setEventListener(MainActivity.this);
                    if (!mReader.isConnected()) {
                        mReader.start();
                    }
                }

                mScanner = Scanner.getScanner(MainActivity.this);
                if (mScanner != null) {
                    mScanner.setEventListener(MainActivity.this);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The config button is usable only when a reader was obtained, because
                        // openConfigDialog pushes its settings to mReader.
                        ibtConfig.setEnabled(mReader != null);
                    }
                });
            }
        });

        // The sound pool is rebuilt on every resume to pair with deleteSoundPool in onPause.
        mSoundUtil.createSoundPool(R.raw.success, R.raw.fail);

        ALog.i(TAG, I, "INFO. onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A running operation is stopped before the listener is removed, so nothing keeps reading
        // while paused. onResume registers the listener again.
        if (mReader != null) {
            if (mReader.isOperationRunning()) {
                mReader.stopOperation();
            }
            mReader.removeEventListener(MainActivity.this);
        }

        if (mScanner != null) {
            if (mScanner.isDecoding()) {
                mScanner.stopDecode();
            }
            mScanner.removeEventListener(MainActivity.this);
        }

        if (mSoundUtil != null) {
            mSoundUtil.deleteSoundPool();
        }

        if (mBeeper != null) {
            mBeeper.release();
        }

        ALog.i(TAG, I, "INFO. onPause()");
    }

    @Override
    protected void onStart() {
        super.onStart();

        ALog.i(TAG, I, "INFO. onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();

        ALog.i(TAG, I, "INFO. onStop()");
    }

    @Override
    protected void onDestroy() {
        // Devices and the reader thread are torn down before the base class destroys the activity.
        finishApp();

        super.onDestroy();

        ALog.i(TAG, I, "INFO. onDestroy()");
    }

    @Override
    public void onBackPressed() {
        switch (currentView) {
            case 0:
                // On the main menu, back releases everything before the default back behaviour
                // closes the activity. Indices not listed in the switch only log.
                finishApp();
                super.onBackPressed();
                break;
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                showView(0);
                break;
            case 2:
            case 3:
            case 9:
            case 10:
            case 11:
            case 12:
                showView(1);
                break;
        }

        ALog.i(TAG, I, "INFO. onBackPressed()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left shift is consumed here and never reaches the fragment or the base class.
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT || keyCode == KeyEvent.KEYCODE_F7) {
            // Only the first press is forwarded. Holding F7 produces repeats with counts 1, 2, …
            // which are skipped, so a fragment sees one down per physical press. The base class
            // still receives every event.
            if (event.getRepeatCount() <= 0) {
                views[currentView].onKeyDown(keyCode, event);
            }
        }

        ALog.d(TAG, D, "DEBUG. onKeyDown(%d)", keyCode);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown, so the fragment gets exactly one up for each forwarded down.
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT || keyCode == KeyEvent.KEYCODE_F7) {
            if (event.getRepeatCount() <= 0) {
                views[currentView].onKeyUp(keyCode, event);
            }
        }

        ALog.d(TAG, D, "DEBUG. onKeyUp(%d)", keyCode);

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_config:
                openConfigDialog();
                break;
        }
    }

    @Override
    public void onReaderDeviceStateChanged(DeviceEvent event) {
        // All four device callbacks forward to views[currentView], so events always go to the
        // screen most recently passed to showView.
        views[currentView].onReaderDeviceStateChanged(event);

        ALog.d(TAG, D, "DEBUG. onReaderDeviceStateChanged(%s)", event.toString());
    }

    @Override
    public void onReaderEvent(int event, int result, String tagData) {
        views[currentView].onReaderEvent(event, result, tagData);

        // StrUtil.safe is used only for the log, keeping a null tagData out of the format call.
        // The fragment still receives the raw value.
        ALog.d(TAG, D, "DEBUG. onReaderEvent(%d, %d, [%s])", event, result, StrUtil.safe(tagData));
    }

    @Override
    public void onScannerDeviceStateChanged(DeviceEvent event) {
        views[currentView].onScannerDeviceStateChanged(event);

        ALog.d(TAG, D, "DEBUG. onScannerDeviceStateChanged(%s)", event.toString());
    }

    @Override
    public void onScannerEvent(BarcodeType codeType, String barcode) {
        views[currentView].onScannerEvent(codeType, barcode);

        ALog.d(TAG, D, "DEBUG. onScannerEvent(%s, [%s])", codeType.toString(), barcode);
    }

    public void showView(int idx) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replace swaps the whole container content for the chosen fragment.
        // commitAllowingStateLoss avoids the exception a plain commit throws after the activity
        // state has been saved.
        ft.replace(R.id.main_container, views[idx]);
        ft.commitAllowingStateLoss();

        // The index changes as soon as the transaction is committed, so events start going to the
        // new screen even before the fragment is attached.
        currentView = idx;
    }

    public Handler getHandlerReader() {
        return handlerReader;
    }

    public void startInventory() {
        if (mReader == null) {
            return;
        }

        // A result of 0 means success. Any other code is logged with its message, and the fragment
        // is not told that inventory started.
        int res = mReader.startInventory();
        if (res != 0) {
            ALog.e(TAG, E, "ERROR. startInventory() - Failed to start inventory [%d:%s]",
                    res, RfidResult.getErrorMessage(res));

            return;
        }

        views[currentView].onStartInventory();

        ALog.i(TAG, I, "INFO. startInventory()");
    }

    public void stopInventory() {
        if (mReader == null) {
            return;
        }

        ALog.i(TAG, I, "+++ INFO. stopInventory()");

        // stopOperation reports a result like startInventory. On failure the fragment keeps its
        // running state because onStopInventory is skipped.
        int res = mReader.stopOperation();
        if (res != 0) {
            ALog.e(TAG, E, "ERROR. stopInventory() - Failed to stop inventory [%d:%s]",
                    res, RfidResult.getErrorMessage(res));
            return;
        }

        views[currentView].onStopInventory();

        ALog.i(TAG, I, "INFO. stopInventory()");
    }

    public boolean isInventory() {
        if (mReader == null) {
            return false;
        }

        return mReader.isOperationRunning();
    }

    public void startDecode() {
        if (mScanner == null) {
            return;
        }

        // startDecode reports success as a boolean, and the fragment is notified only when it
        // returns true.
        if (!mScanner.startDecode(false)) {
            ALog.e(TAG, E, "ERROR startDecode() - Failed to start decode");

            return;
        }

        views[currentView].onStartDecode();

        ALog.i(TAG, I, "INFO startDecode()");
    }

    public void stopDecode() {
        if (mScanner == null) {
            return;
        }

        // No result is checked here, so the fragment is always told decoding stopped once a
        // scanner exists.
        mScanner.stopDecode();

        views[currentView].onStopDecode();

        ALog.i(TAG, I, "INFO stopDecode()");
    }

    public boolean isDecoding() {
        if (mScanner == null) {
            return false;
        }

        return mScanner.isDecoding();
    }

    public void playSuccess() {
        // Both fields are null after finishApp, so calls arriving after teardown do nothing.
        if ((mBeeper == null) || (mSoundUtil == null)) {
            return;
        }

        mBeeper.startSound(R.raw.success, 20);
    }

    private void openConfigDialog() {
        // The dialog is prefilled from the stored Config values, so it always shows the last saved
        // settings.
        ReaderConfigDialog.show(this,
                Config.getTxOnTime(), Config.getTxOffTime(),
                Config.getDwellTime(), Config.getPowerGain(), new ReaderConfigDialog.OnClickSaveListener() {

                    @Override
                    public void onSave(int txOnTime, int txOffTime, int dwellTime, int powerGain, TriggerMode triggerMode) {
                        // All five values are stored in Config and persisted before the live
                        // reader is touched. Trigger mode goes to Config only; the reader receives
                        // the other four.
                        Config.setTxOnTime(txOnTime);
                        Config.setTxOffTime(txOffTime);
                        Config.setDwellTime(dwellTime);
                        Config.setPowerGain(powerGain);
                        Config.setTriggerMode(triggerMode);

                        Config.save(MainActivity.this);

                        if (mReader != null) {
                            mReader.setTxOnTime(txOnTime);
                            mReader.setTxOffTime(txOffTime);
                            mReader.setDwellTime(dwellTime);
                            mReader.setRadioPower(powerGain);
                        }
                    }
                });

        ALog.i(TAG, I, "INFO. openConfigDialog()");
    }

    private void enableWidgets(boolean enable) {
        // The button is enabled only when both enable is true and a reader exists.
        ibtConfig.setEnabled(enable && (mReader != null));

        // Every fragment gets the flag, including ones not currently shown, so a screen shown
        // later starts in the right state.
        for (BaseFragment fragment : views) {
            fragment.enableWidgets(enable);
        }
    }

    /**
     * Reached from both back-at-menu and onDestroy. Nulling each field makes the second call skip
     * the device and sound teardown.
     */
    private void finishApp() {
        if (mReader != null) {
            if (mReader.isOperationRunning()) {
                mReader.stopOperation();
            }

            // Any running operation is stopped first, then the device is stopped and destroyed, in
            // that order.
            mReader.stop();
            mReader.destroy();

            mReader = null;
        }

        if (mScanner != null) {
            if (mScanner.isDecoding()) {
                mScanner.stopDecode();
            }

            mScanner.stop();
            mScanner.destroy();

            mScanner = null;
        }

        if (mBeeper != null) {
            mBeeper.release();
            mBeeper = null;
        }
        
        if (mSoundUtil != null) {
            mSoundUtil.deleteSoundPool();
            mSoundUtil = null;
        }

        if (threadReader != null) {
            if (threadReader.isAlive()) {
                // quit ends the looper, and join waits for ReaderThread to finish so no queued
                // reader task outlives the activity. On a repeat call isAlive is false and this
                // block is skipped.
                threadReader.quit();
                try {
                    threadReader.join();
                } catch (InterruptedException e) {
                    // just ignore
                }
            }
        }
        
        ALog.i(TAG, I, "INFO. finishApp()");
    }
}
