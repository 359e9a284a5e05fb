/*
 * Dialog that collects a trolley code and hands it to a DialogTrollyListener. show(width,
 * listener) stores the listener and a minimum width before the dialog is created, because onCreate
 * and enableWidgets read them. The right-shift and F7 trigger keys go to the listener whether they
 * reach the dialog directly or through the edit field, via a wrapper around the field's own
 * KeyListener. Widgets are enabled only while the listener reports it is not decoding. Pressing
 * the input button with a non-empty code, or cancelling, dismisses the dialog and clears isReady.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.dialogs.interfaces.DialogTrollyListener;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.dialogs.MsgBox;
import com.jaldetor.lib.util.StrUtil;

public class TrollyInputDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    private static final boolean E = true;
    private static final boolean I = true;

    private EditText edtTrolly;
    private Button btnInput;

    /**
     * Wraps the edit field's original KeyListener, saved in keyListener during onCreate, so
     * trigger keys pressed while the field has focus still reach the dialog. Left shift is
     * swallowed on both down and up and never reaches the field. Right shift and F7 on their first
     * press (repeat count 0) go to the dialog's own handler; they fall through to the original
     * listener only if that handler returns false. Every other key and call is delegated
     * unchanged.
     */
    private KeyListener mKeyListener = new KeyListener() {
        @Override
        public int getInputType() {
            return keyListener.getInputType();
        }

        @Override
        public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) return true;

            if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT || keyCode == KeyEvent.KEYCODE_F7) {
                if (event.getRepeatCount() <= 0 && TrollyInputDialog.this.onKeyDown(keyCode, event)) return true;
            }

            return keyListener.onKeyDown(view, text, keyCode, event);
        }

        @Override
        public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) return true;

            if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT || keyCode == KeyEvent.KEYCODE_F7) {
                if (event.getRepeatCount() <= 0 && TrollyInputDialog.this.onKeyUp(keyCode, event)) return true;
            }

            return keyListener.onKeyUp(view, text, keyCode, event);
        }

        @Override
        public boolean onKeyOther(View view, Editable text, KeyEvent event) {
            return keyListener.onKeyOther(view, text, event);
        }

        @Override
        public void clearMetaKeyState(View view, Editable content, int states) {
            keyListener.clearMetaKeyState(view, content, states);
        }
    };

    /**
     * True from the end of onCreate until the dialog is dismissed by a successful input or a
     * cancel.
     */
    private boolean isReady;
    /**
     * Minimum width in pixels, rounded and applied only in onCreate, so it has to be set by show
     * before the dialog is first created.
     */
    private double width;

    private DialogTrollyListener listener = null;
    private KeyListener keyListener = null;

    public TrollyInputDialog(Context context) {
        super(TrollyInputDialog.class.getSimpleName(), context);
        isReady = false;
        width = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_trolly_input);

        View view = (View) findViewById(R.id.main_container);
        view.setMinimumWidth((int) Math.round(width));

        edtTrolly = (EditText) findViewById(R.id.trolly);
        // The original listener must be captured before it is replaced, because the wrapper
        // delegates every non-trigger key to it.
        keyListener = edtTrolly.getKeyListener();
        edtTrolly.setKeyListener(mKeyListener);

        btnInput = (Button) findViewById(R.id.action_input);
        btnInput.setOnClickListener(this);

        // Initial enable state depends on listener.isDecoding(), which is why show sets the
        // listener before super.show runs onCreate.
        enableWidgets(true);
        isReady = true;
        {
            ALog.i(TAG, I, "INFO. onCreate()");
        }
    }

    /**
     * Handles a trigger key only on its first press and only when a listener is set. It then
     * forwards the key and refreshes the widgets, since the listener's decoding state may have
     * changed. It returns true regardless of what the listener returned. All other cases go to the
     * default Dialog handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) || (keyCode == KeyEvent.KEYCODE_F7)) {
            if (event.getRepeatCount() <= 0 && listener != null) {
                listener.dialogKeyDown(keyCode, event);
                enableWidgets(true);

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) || (keyCode == KeyEvent.KEYCODE_F7)) {
            if (event.getRepeatCount() <= 0 && listener != null) {
                listener.dialogKeyUp(keyCode, event);
                enableWidgets(true);

                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isReady = false;
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_input:
                String trollyCode = edtTrolly.getText().toString();
                // An empty code shows a message and keeps the dialog open, with focus back on the
                // field.
                if (StrUtil.isNullOfEmpty(trollyCode)) {
                    MsgBox.show(getContext(), R.string.msg_empty_trolly_code);
                    edtTrolly.requestFocus();
                    break;
                }

                // The dialog is dismissed and marked not ready before the callback, so the
                // listener sees it closed.
                isReady = false;
                dismiss();
                if (listener != null) {
                    listener.onClick(trollyCode);
                }
                break;
        }
    }

    public void show(double width, DialogTrollyListener listener) {
        this.listener = listener;
        this.width = width;

        {
            setCancelable(true);
            setOnCancelListener(this);
        }
        super.show();
        {
            ALog.i(TAG, I, "INFO. show(%f)", width);
        }
    }

    /**
     * Both widgets are enabled only when enableInput is true and the listener is not decoding;
     * with a decoding listener they stay disabled even for true. It uses edtTrolly and btnInput,
     * so it may be called only after onCreate.
     */
    public void enableWidgets(boolean enableInput) {
        boolean isDecoding = false;
        if (listener != null) {
            isDecoding = listener.isDecoding();
        }

        edtTrolly.setEnabled(enableInput && !isDecoding);
        btnInput.setEnabled(enableInput && !isDecoding);
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * startAction and stopAction both just re-evaluate the enable state against the listener's
     * current decoding flag.
     */
    public void startAction() {
        enableWidgets(true);
        {
            ALog.i(TAG, I, "INFO. startAction()");
        }
	}

    public void stopAction() {
        enableWidgets(true);
        {
            ALog.i(TAG, I, "INFO. stopAction()");
        }
    }

    /**
     * Requires onCreate to have run, since edtTrolly is assigned there.
     */
    public void setTrolly(String trollyCode) {
        edtTrolly.setText(trollyCode);
        {
            ALog.i(TAG, I, "INFO. setTrolly([%s])", trollyCode);
        }
    }
}
