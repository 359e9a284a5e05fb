/*
 * Lets the user enter a delivery code, either typed or filled in by setDelivery, and hands it to a
 * DialogDeliveryListener when the input button is pressed with non-empty text. The field's own key
 * listener is wrapped so that the scanner trigger keys reach the dialog's onKeyDown and onKeyUp,
 * which report them to the listener and refresh the widgets; other keys go to the original
 * listener. The field and button are enabled only while the listener is not decoding. isReady is
 * true from creation until the dialog is cancelled or a code is submitted.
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
import com.jaldetor.app.rfid.corner.logis.dialogs.interfaces.DialogDeliveryListener;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.dialogs.MsgBox;
import com.jaldetor.lib.util.StrUtil;

public class DeliveryDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    private static final boolean E = true;
    private static final boolean I = true;

    private EditText edtDelivery;
    private Button btnInput;

    private boolean isReady = false;
    /**
     * Minimum width in pixels for the main container. It is stored by show(double, ...) and
     * rounded to an int in onCreate.
     */
    private double width = 0.0f;

    /**
     * This field is separate from BaseDialog's listener, and the key, click and enable logic in
     * this class all use this one.
     */
    private DialogDeliveryListener listener = null;
    /**
     * The text field's original key listener, kept so that mKeyListener can pass on everything it
     * does not handle itself.
     */
    private KeyListener keyListener = null;

    public DeliveryDialog(Context context) {
        super(DeliveryDialog.class.getSimpleName(), context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_delivery);

        View container = findViewById(R.id.main_container);
        // Reads the width stored by show(double, ...), so that value has to be set before show()
        // triggers onCreate.
        container.setMinimumWidth((int) Math.round(width));

        edtDelivery = (EditText) findViewById(R.id.delivery);
        // Captured before it is replaced. Every call that mKeyListener passes on relies on it
        // being non-null.
        keyListener = edtDelivery.getKeyListener();
        edtDelivery.setKeyListener(mKeyListener);

        btnInput = (Button) findViewById(R.id.action_input);
        btnInput.setOnClickListener(this);

        enableWidgets(true);

        isReady = true;

        if(I) ALog.i(TAG, true, "INFO. onCreate()");
    }

    private KeyListener mKeyListener = new KeyListener() {

        @Override
        public int getInputType() {
            return keyListener.getInputType();
        }

        @Override
        public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
            // Left shift is swallowed on both key down and key up, so it never reaches the field.
            if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                return true;
            }

            // 스캔 트리거 키(60, 137)에서만 반응하도록 한다.
            if((keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT || keyCode == KeyEvent.KEYCODE_F7)
                    && event.getRepeatCount() <= 0) {
                // Only the first press is sent to the dialog. If the dialog does not consume it,
                // the original key listener still gets the event.
                if(DeliveryDialog.this.onKeyDown(keyCode, event)) {
                    return true;
                }
            }

            return keyListener.onKeyDown(view, text, keyCode, event);
        }

        @Override
        public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                return true;
            }

            // 스캔 트리거 키(60, 137)에서만 반응하도록 한다.
            if ((keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT || keyCode == KeyEvent.KEYCODE_F7)
                    && event.getRepeatCount() <= 0) {
                if(DeliveryDialog.this.onKeyUp(keyCode, event)) {
                    return true;
                }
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The trigger key is consumed only when a listener is set. For example, a first press
        // (repeat count 0) calls listener.dialogKeyDown, while a held key with repeat count 1 goes
        // to Dialog's default handling.
        if((keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT || keyCode == KeyEvent.KEYCODE_F7)
                && event.getRepeatCount() <= 0) {
            if(listener != null) {
                listener.dialogKeyDown(keyCode, event);
                // Re-evaluated after the listener call, so the widgets follow
                // listener.isDecoding() as it stands after the key event.
                enableWidgets(true);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if((keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT || keyCode == KeyEvent.KEYCODE_F7)
                && event.getRepeatCount() <= 0) {
            if(listener != null) {
                listener.dialogKeyUp(keyCode, event);
                enableWidgets(true);
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cleared before dismiss, so isReady() reports false once the user backs out.
        isReady = false;
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_input:
                String deliveryCode = edtDelivery.getText().toString();
                // Empty or null input keeps the dialog open, shows a message and returns focus to
                // the field for another try.
                if(StrUtil.isNullOfEmpty(deliveryCode)) {
                    MsgBox.show(getContext(), R.string.msg_empty_delivery_code);
                    edtDelivery.requestFocus();
                } else {
                    // isReady is cleared and the dialog dismissed before the listener receives the
                    // code.
                    isReady = false;
                    dismiss();
                    if(listener != null) {
                        listener.onClick(deliveryCode);
                    }
                }
                break;
        }
    }

    public void show(double width, DialogDeliveryListener listener) {
        this.listener = listener;
        this.width = width;

        // Makes a back press cancel the dialog, which goes through onCancel and clears isReady.
        this.setCancelable(true);
        this.setOnCancelListener(this);

        show();

        if(I) ALog.i(TAG, true, "INFO. show(%f)", width);
    }

    public void enableWidgets(boolean enable) {
        // The widgets are enabled only when enable is true and the listener is not decoding; with
        // no listener, enable alone decides. edtDelivery and btnInput exist only after onCreate,
        // so this needs the dialog to have been shown.
        boolean isDecoding = listener != null && listener.isDecoding();

        edtDelivery.setEnabled(enable && !isDecoding);
        btnInput.setEnabled(enable && !isDecoding);
    }

    public boolean isReady() {
        return isReady;
    }

    public void startAction() {
        // Both startAction and stopAction only re-run enableWidgets(true), so the resulting state
        // comes entirely from listener.isDecoding().
        enableWidgets(true);

        if(I) ALog.i(TAG, true, "INFO. startAction()");
    }

    public void stopAction() {
        enableWidgets(true);

        if(I) ALog.i(TAG, true, "INFO. stopAction()");
    }

    public void setDelivery(String deliveryCode) {
        // edtDelivery is assigned in onCreate, so this works only after the first show.
        edtDelivery.setText(deliveryCode);

        if(I) ALog.i(TAG, true, "INFO. setDelivery([%s])", deliveryCode);
    }

}
