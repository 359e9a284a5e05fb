/*
 * Provides a plain dialog that stores a message and a click listener before showing itself, so
 * subclasses can read both once the dialog is up. Each show overload logs under the tag that the
 * subclass passes in.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.jaldetor.app.rfid.corner.logis.dialogs.interfaces.DialogClickListener;
import com.jaldetor.lib.diagnostics.ALog;

public class BaseDialog extends Dialog {

    private static final boolean E = true;
    private static final boolean I = true;

    protected final String TAG;

    protected Context context;
    protected DialogClickListener listener;
    protected String msg;

    /**
     * msg starts as an empty string rather than null, so getMsg returns "" until a show or setMsg
     * call replaces it.
     */
    protected BaseDialog(String tag, Context context) {
        super(context);

        TAG = tag;

        this.context = context;
        this.listener = null;
        this.msg = "";
    }

    public void show(int msgResId, DialogClickListener listener) {
        // The resource text is resolved and stored before super.show(), so msg already holds it
        // when the dialog is created.
        msg = context.getResources().getString(msgResId);
        this.listener = listener;
        super.show();

        if(I)ALog.i(TAG, true, "INFO. show([%s])", msg);
    }

    public void show(String msg, DialogClickListener listener) {
        this.msg = msg;
        this.listener = listener;
        super.show();

        if(I)ALog.i(TAG, true, "INFO. show([%s])", msg);
    }

    /**
     * Leaves msg as it was after the previous show or setMsg call.
     */
    public void show(DialogClickListener listener) {
        this.listener = listener;
        super.show();

        if(I)ALog.i(TAG, true, "INFO. show()");
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
