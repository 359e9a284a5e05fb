/*
 * Asks a yes/no question using the inherited msg text. Either answer dismisses the dialog and then
 * calls the matching positive or negative method on the inherited listener, if one is set.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.lib.diagnostics.ALog;

public class QuestionDialog extends BaseDialog implements View.OnClickListener {
    private static final boolean E = true;
    private static final boolean I = true;

    private TextView txtMsg;
    private Button btnYes;
    private Button btnNo;

    //-----------------------------------------------------------------

    public QuestionDialog(Context context) {
        super(QuestionDialog.class.getSimpleName(), context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_question);

        txtMsg = findViewById(R.id.message);
        // msg is read only here at creation, so it must be set before the dialog is first shown.
        txtMsg.setText(msg);

        btnYes = findViewById(R.id.action_yes);
        btnYes.setOnClickListener(this);

        btnNo = findViewById(R.id.action_no);
        btnNo.setOnClickListener(this);

        ALog.i(TAG, I, "INFO. onCreate()");
    }

    @Override
    public void onClick(View v) {
        // Neither button leaves the dialog open; with no listener an answer just closes it.
        switch (v.getId()) {
            case R.id.action_yes:
                dismiss();
                if (listener != null) {
                    listener.onPositiveClick();
                }
                break;

            case R.id.action_no:
                dismiss();
                if (listener != null) {
                    listener.onNegativeClick();
                }
                break;
        }
    }
}
