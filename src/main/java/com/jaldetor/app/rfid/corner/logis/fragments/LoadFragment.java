/*
 * Lets the user pair a location number with a trolly code and upload the pair. Trigger keys on the
 * location field go through a wrapping KeyListener into the fragment's onKeyDown/onKeyUp. Those
 * start or stop barcode decoding while the field has focus, and inventory otherwise. In push mode
 * the key release stops it; in toggle mode a second press does. A scan into the focused field
 * opens TrollyInputDialog, and a scan while that dialog is ready starts the upload. The upload
 * runs on a background thread and reports its result on the UI thread.
 */
package com.jaldetor.app.rfid.corner.logis.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.dialogs.TrollyInputDialog;
import com.jaldetor.app.rfid.corner.logis.dialogs.interfaces.DialogTrollyListener;
import com.jaldetor.app.rfid.corner.logis.exceptions.ResponseException;
import com.jaldetor.app.rfid.corner.logis.network.WebMethod;
import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.dialogs.MsgBox;
import com.jaldetor.lib.dialogs.WaitDialog;
import com.jaldetor.lib.util.StrUtil;

import org.json.JSONObject;

public class LoadFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final boolean INFO_LOG_ENABLED = true;
    private static final boolean DEBUG_LOG_ENABLED = true;
    private static final boolean ERROR_LOG_ENABLED = true;

    private static final int MAX_TAG_COUNT = 10;
    private static final int CHECK_TAG_INTERVAL = 300;

    /**
     * Root view, kept so onStartDecode and onStopDecode can change its background color while
     * decoding runs.
     */
    private View view;
    private EditText edtLocationNo;
    private Button btnInputLocationNo;
    private TextView txtLocation;
    private ListView lstLoad;

    /**
     * The location field's own key listener, captured in onCreateView. mKeyListener hands every
     * key it does not consume to this listener, so it must be set before any key reaches the
     * field.
     */
    private KeyListener locationKeyListener;

    /**
     * Wraps locationKeyListener so trigger keys reach the fragment's handlers, while all other
     * keys still edit the text through the original listener.
     */
    private KeyListener mKeyListener = new KeyListener() {
        @Override
        public int getInputType() {
            return locationKeyListener.getInputType();
        }

        @Override
        public boolean onKeyDown(View v, Editable text, int keyCode, KeyEvent event) {
            // Left shift is consumed on both down and up, so it neither edits the text nor reaches
            // the original listener.
            if (keyCode == 59) {  //SHIFT_LEFT
                return true;
            } else if (keyCode == 60 || keyCode == 137) {  //SHIFT_RIGHT or F7 trigger keys

                // Only the first key-down (repeat count 0) is forwarded, so holding the trigger
                // does not toggle decoding again and again. If the fragment returns false, the key
                // falls through to the original listener.
                if (event.getRepeatCount() <= 0 && LoadFragment.this.onKeyDown(keyCode, event))
                    return true;
            }

            return locationKeyListener.onKeyDown(v, text, keyCode, event);
        }

        @Override
        public boolean onKeyUp(View v, Editable text, int keyCode, KeyEvent event) {
            if (keyCode == 59) {  //SHIFT_LEFT
                return true;
            } else if (keyCode == 60 || keyCode == 137) {  //SHIFT_RIGHT or F7 trigger keys
                // Repeat release events are not forwarded. If the fragment does not consume the
                // release (it never does outside push mode), the original listener gets it.
                if (event.getRepeatCount() <= 0 && LoadFragment.this.onKeyUp(keyCode, event))
                    return true;
            }

            return locationKeyListener.onKeyUp(v, text, keyCode, event);
        }

        @Override
        public boolean onKeyOther(View v, Editable text, KeyEvent event) {
            return locationKeyListener.onKeyOther(v, text, event);
        }

        @Override
        public void clearMetaKeyState(View v, Editable content, int states) {
            locationKeyListener.clearMetaKeyState(v, content, states);
        }
    };

    private boolean isAction = false;

    /**
     * Most recently shown trolly dialog; it is replaced on each showInputTrolly call. Scans and
     * dialog keys are routed into it only when it is non-null and reports isReady.
     */
    private TrollyInputDialog dlgTrolly = null;

    public LoadFragment() {
        super(LoadFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_load, container, false);
        view.setBackgroundResource(R.color.fragement_background_normal);

        edtLocationNo = view.findViewById(R.id.location_no);
        // Must be read before setKeyListener. Otherwise getKeyListener would return mKeyListener,
        // and the wrapper would delegate to itself.
        locationKeyListener = edtLocationNo.getKeyListener();
        edtLocationNo.setKeyListener(mKeyListener);
        edtLocationNo.requestFocus();

        btnInputLocationNo = view.findViewById(R.id.input_location_no);
        btnInputLocationNo.setOnClickListener(this);

        txtLocation = view.findViewById(R.id.item_data);
        lstLoad = view.findViewById(R.id.load_list);

        ALog.i(TAG, INFO_LOG_ENABLED, "INFO. onCreateView()");

        return view;
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_location_no:
                showInputTrolly();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus picks the mode: a focused location field means barcode decoding, otherwise RFID
        // inventory. A press starts the mode when it is idle. A press while running stops it only
        // outside push mode, because in push mode onKeyUp does the stopping. In that case false is
        // returned and the key passes on.
        if (edtLocationNo.isFocused()) {
            if (!isDecoding()) {
                startDecode();
                enableWidgets(true);
                ALog.i(TAG, INFO_LOG_ENABLED, "INFO. onKeyDown() - Start decode");
                return true;
            } else if (!Config.isPushMode()) {
                stopDecode();
                enableWidgets(true);
                ALog.i(TAG, INFO_LOG_ENABLED, "INFO. onKeyDown() - Stop decode");
                return true;
            }
        } else {
            if (!isInventory()) {
                startInventory();
                enableWidgets(true);
                ALog.i(TAG, INFO_LOG_ENABLED, "INFO. onKeyDown() - Start inventory");
                return true;
            } else if (!Config.isPushMode()) {
                stopInventory();
                enableWidgets(true);
                ALog.i(TAG, INFO_LOG_ENABLED, "INFO. onKeyDown() - Stop inventory");
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In push mode the trigger works as hold-to-scan: releasing it stops whichever of decoding
        // or inventory the current focus selects. Outside push mode the release is not consumed.
        if (Config.isPushMode()) {
            if (edtLocationNo.isFocused()) {
                stopDecode();
                enableWidgets(true);
                ALog.i(TAG, INFO_LOG_ENABLED, "INFO. onKeyUp() - Stop decode");
            } else {
                stopInventory();
                enableWidgets(true);
                ALog.i(TAG, INFO_LOG_ENABLED, "INFO. onKeyUp() - Stop inventory");
            }
            return true;
        }

        return false;
    }

    @Override
    public void onScannerEvent(BarcodeType barcodeType, String data) {
        // Scanner callbacks are posted to the UI thread because they change widgets and the
        // dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Null or empty scan data is ignored.
                if (!StrUtil.isNullOfEmpty(data)) {
                    if (edtLocationNo.isFocused()) {
                        edtLocationNo.setText(data);
                        playSuccess();

                        // Moving focus off the location field means the next scan takes the dialog
                        // branch instead of overwriting the location. Later fragment trigger
                        // presses also start inventory rather than decoding.
                        edtLocationNo.clearFocus();
                        btnInputLocationNo.requestFocus();
                        showInputTrolly();

                    } else if (dlgTrolly != null && dlgTrolly.isReady()) {
                        // A scan while the dialog is ready is taken as the trolly code. It is
                        // uploaded at once with the field's current location text, without waiting
                        // for the dialog's onClick callback.
                        playSuccess();

                        dlgTrolly.setTrolly(data);

                        String locationNo = edtLocationNo.getText().toString();
                        String trollyCode = data;

                        beginSetLocationTrolly(locationNo, trollyCode);
                    }
                }
            }
        });
    }

    @Override
    public void enableWidgets(boolean enable) {
        // Only the location button is toggled. The null check covers calls made before
        // onCreateView has run.
        if (btnInputLocationNo != null)
            btnInputLocationNo.setEnabled(enable);
    }

    private void showInputTrolly() {
        // A new dialog is built on every call and stored in dlgTrolly, so scanner events and key
        // callbacks reach the latest one.
        dlgTrolly = new TrollyInputDialog(getActivity());

        // The dialog width is 90% of the visible window frame. For example, a 720-pixel-wide frame
        // gives 648 pixels.
        Rect rc = getWindowRect();
        dlgTrolly.show(rc.width() * 0.9, new DialogTrollyListener() {
            @Override
            public boolean isDecoding() {
                return LoadFragment.this.isDecoding();
            }

            @Override
            public boolean dialogKeyDown(int keyCode, KeyEvent event) {
                // Mirrors the fragment's onKeyDown but always uses decoding, and also tells the
                // dialog to startAction or stopAction. It does nothing unless the dialog is ready.
                if (dlgTrolly != null && dlgTrolly.isReady()) {
                    if (!isDecoding()) {
                        startDecode();
                        dlgTrolly.startAction();
                        ALog.i(TAG, INFO_LOG_ENABLED, "INFO. showInputTrolly().dialogKeyDown() - Start decode");

                        return true;
                    } else if (!Config.isPushMode()) {
                        stopDecode();
                        dlgTrolly.stopAction();
                        ALog.i(TAG, INFO_LOG_ENABLED, "INFO. showInputTrolly().dialogKeyDown() - Stop decode");

                        return true;
                    }
                }

                return false;
            }

            @Override
            public boolean dialogKeyUp(int keyCode, KeyEvent event) {
                // In push mode, releasing the key stops decoding and the dialog's action. In
                // toggle mode it returns false so the second press handles stopping.
                if (dlgTrolly != null && dlgTrolly.isReady() && Config.isPushMode()) {
                    stopDecode();
                    dlgTrolly.stopAction();
                    ALog.i(TAG, INFO_LOG_ENABLED, "INFO. showInputTrolly().dialogKeyUp() - Stop decode");

                    return true;
                }

                return false;
            }

            @Override
            public void onClick(String trollyCode) {
                // The location is read from the field at click time, so whatever text it holds
                // then is sent with the dialog's trolly code.
                String locationNo = edtLocationNo.getText().toString();

                beginSetLocationTrolly(locationNo, trollyCode);
            }
        });

        ALog.i(TAG, INFO_LOG_ENABLED, "INFO. showInputTrolly()");
    }

    private void beginSetLocationTrolly(String locationNo, String trollyCode) {
        // The wait dialog is shown on the calling UI thread before the worker starts. Every exit
        // path of the worker calls endSetLocationTrolly, which hides it.
        WaitDialog.show(getContext(), R.string.msg_upload_load_data);

        ALog.e(TAG, INFO_LOG_ENABLED, "+++ INFO. beginSetLocationTrolly([%s], [%s])", locationNo, trollyCode);

        isAction = true;

        final String finalLocationNo = locationNo;
        final String finalTrollyCode = trollyCode;

        // The web call runs on its own thread so the UI thread is not blocked. Each outcome goes
        // back through endSetLocationTrolly exactly once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ALog.e(TAG, INFO_LOG_ENABLED, "+++ INFO. beginSetLocationTrolly([%s], [%s])", finalLocationNo, finalTrollyCode);

                JSONObject res = WebMethod.callSetLocationTrolly(finalLocationNo, finalTrollyCode);
                // A null response counts as a failure and is reported with a generic exception
                // message.
                if (res == null) {
                    ALog.e(TAG, INFO_LOG_ENABLED,
                            "--- ERROR. beginSetLocationTrolly([%s], [%s]) - Failed to update set location no and trolly code",
                            finalLocationNo, finalTrollyCode);

                    endSetLocationTrolly(new Exception("Failed to update set location no and trolly code"));

                    return;
                }

                try {
                    // Success needs result_code 200. Any other code becomes a ResponseException
                    // carrying the server's message. A missing or mistyped key throws a
                    // JSONException, which is caught below and reported as is.
                    int resCode = res.getInt("result_code");
                    if (resCode != 200) {
                        String message = res.getString("message");
                        ALog.e(TAG, INFO_LOG_ENABLED,
                                "--- ERROR. beginSetLocationTrolly([%s], [%s]) - Failed to set location no and trolly code [%d:%s]",
                                finalLocationNo, finalTrollyCode, resCode, message);

                        endSetLocationTrolly(new ResponseException(resCode, message));

                        return;
                    }

                } catch (Exception e) {
                    ALog.e(TAG, INFO_LOG_ENABLED, e,
                            "--- ERROR. beginSetLocationTrolly([%s], [%s]) - Failed to invalid response set location no and trolly code [%s]",
                            finalLocationNo, finalTrollyCode, e.getMessage());

                    endSetLocationTrolly(e);

                    return;
                }

                // Reached only after the result code check passes, so a null exception here means
                // success.
                endSetLocationTrolly(null);

                ALog.e(TAG, INFO_LOG_ENABLED, "--- INFO. beginSetLocationTrolly([%s], [%s])", finalLocationNo, finalTrollyCode);
            }
        }).start();
    }

    private void endSetLocationTrolly(Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because it closes dialogs and touches the location field.
                WaitDialog.hide();

                // On success the field is cleared and refocused only after the user dismisses the
                // message. This readies it for the next location scan.
                if (e == null) {
                    MsgBox.show(getContext(), R.string.msg_upload_complete, new MsgBox.OnClickListener() {
                        @Override
                        public void onClick() {
                            edtLocationNo.setText("");
                            edtLocationNo.requestFocus();
                        }
                    });

                } else {
                    MsgBox.showError(getContext(), e.getMessage());
                }

                ALog.i(TAG, INFO_LOG_ENABLED, "INFO. endSetLocationTrolly([%s])", e == null ? "" : e.getMessage());
            }
        });
    }

    /**
     * Returns the part of the activity window left visible by system decorations. It needs the
     * fragment to be attached so that getActivity returns the activity.
     */
    private Rect getWindowRect() {
        Rect rc = new Rect();

        Window window = getActivity().getWindow();
        View view = window.getDecorView();

        view.getWindowVisibleDisplayFrame(rc);
        return rc;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onStartDecode() {
        // The inventory background color marks the screen while decoding is active. onStopDecode
        // restores the normal color.
        view.setBackgroundResource(R.color.fragement_background_inventory);
        ALog.i(TAG, INFO_LOG_ENABLED, "INFO. onStartDecode()");
    }

    @Override
    public void onStopDecode() {
        view.setBackgroundResource(R.color.fragement_background_normal);
        ALog.i(TAG, INFO_LOG_ENABLED, "INFO. onStopDecode()");
    }
}
