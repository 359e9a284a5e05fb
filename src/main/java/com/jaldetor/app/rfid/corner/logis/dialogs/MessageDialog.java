/*
 * Shows the inherited msg text with a single close button, which dismisses the dialog and then
 * reports a positive click to the inherited listener if one is set.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.lib.diagnostics.ALog;

public class MessageDialog extends BaseDialog implements View.OnClickListener {
    private static final boolean E = true;
    private static final boolean I = true;

    private TextView txtMsg;
    private Button btnClose;

    //-----------------------------------------------------------------

    public MessageDialog(Context context) {
        super(MessageDialog.class.getSimpleName(), context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_message);

        txtMsg = findViewById(R.id.message);
        // msg is read only here at creation, so it must be set before the dialog is first shown.
        txtMsg.setText(msg);

        btnClose = findViewById(R.id.action_close);
        btnClose.setOnClickListener(this);

        ALog.i(TAG, I, "INFO. onCreate()");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_close) {
            // Dismissal comes before the callback, so the listener runs with the dialog already
            // closing.
            dismiss();
            if (listener != null) {
                listener.onPositiveClick();
            }
            ALog.i(TAG, I, "INFO. onClick(action_close)");
        }
    }
}
