/*
 * Runs a two-step load entry: the user first picks a group from a spinner, then types a location,
 * and the chosen GroupItem is stamped and handed to a DialogLoadListener. show() must be used to
 * open it, because it stores the listener and width and fills the spinner before super.show() runs
 * onCreate, which reads width and wires the widgets. The state field decides which of the two
 * layouts is visible and which message is shown. The trigger keys (right shift, F7) reach the
 * listener both from the dialog and, through a wrapping KeyListener, from the location field.
 * enableWidgets locks input while the listener reports inventory or decoding.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.adapters.GroupListAdapter;
import com.jaldetor.app.rfid.corner.logis.data.GroupItem;
import com.jaldetor.app.rfid.corner.logis.dialogs.interfaces.DialogLoadListener;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.dialogs.MsgBox;
import com.jaldetor.lib.util.DateUtil;
import com.jaldetor.lib.util.StrUtil;

import java.util.List;
import java.util.Locale;

public class LoadInputDialog extends BaseDialog implements View.OnClickListener {
    private static final boolean E = true;
    private static final boolean I = true;

    /**
     * FindGroup shows the group spinner layout; Load shows the location layout for the group
     * picked in FindGroup.
     */
    public enum State {
        FindGroup,
        Load
    }

    private View view;
    private TextView txtMsg;
    private ImageButton btnClose;
    private EditText edtLocation;
    private Spinner spnGroup;
    private Button btnLoadInput;
    private Button btnGroupInput;
    private ProgressBar pbWait;

    private LinearLayout layoutGroup;
    private LinearLayout layoutLoad;

    /**
     * True only between the end of onCreate and a close or load click; callers poll it through
     * isReady().
     */
    private boolean isReady = false;
    /**
     * Applied in onCreate as the container's minimum width, so show() must set it before
     * super.show().
     */
    private double width = 0;

    private State state = State.FindGroup;

    private GroupListAdapter adpGroup;
    /**
     * Group chosen in the FindGroup step; the load click dereferences it, so the Load layout is
     * only reached after the group button has set it.
     */
    private GroupItem selectGroup = null;

    private DialogLoadListener loadListener = null;

    //-----------------------------------------------------------------

    public LoadInputDialog(Context context) {
        super(LoadInputDialog.class.getSimpleName(), context);
        adpGroup = new GroupListAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_load_input);

        view = findViewById(R.id.main_container);
        // Rounds the width to an int, e.g. 480.6 becomes 481.
        view.setMinimumWidth((int) Math.round(width));
        view.setBackgroundResource(R.color.fragement_background_normal);

        txtMsg = findViewById(R.id.message);

        btnClose = findViewById(R.id.action_close);
        btnClose.setOnClickListener(this);

        layoutGroup = findViewById(R.id.layout_group);

        spnGroup = findViewById(R.id.load_group);
        spnGroup.setAdapter(adpGroup);

        btnGroupInput = findViewById(R.id.action_group_input);
        btnGroupInput.setOnClickListener(this);

        layoutLoad = findViewById(R.id.layout_load);

        edtLocation = findViewById(R.id.location);

        // The original listener must be kept before the wrapper is installed: mKeyListener passes
        // its calls on to locKeyListener, which is null until this line runs.
        locKeyListener = edtLocation.getKeyListener();
        edtLocation.setKeyListener(mKeyListener);

        btnLoadInput = findViewById(R.id.action_load_input);
        btnLoadInput.setOnClickListener(this);

        pbWait = findViewById(R.id.work_wait);
        pbWait.setVisibility(View.GONE);

        // Each creation starts over at the group step with no group chosen.
        selectGroup = null;

        setState(State.FindGroup);
        loadMessage();

        enableWidgets(true);

        isReady = true;

        ALog.i(TAG, I, "INFO. onCreate()");
    }

    /**
     * Only the first press of a trigger key (repeat count 0 or less) goes to the listener, and
     * only when one is set; the key is consumed and the widgets are refreshed so their enablement
     * follows the listener's current isInventory and isDecoding answers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (((keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) || (keyCode == KeyEvent.KEYCODE_F7))
                && (event.getRepeatCount() <= 0) && (loadListener != null)) {
            loadListener.dialogKeyDown(keyCode, event);
            enableWidgets(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mirror of onKeyDown for the release of the same trigger keys.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (((keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) || (keyCode == KeyEvent.KEYCODE_F7))
                && (event.getRepeatCount() <= 0) && (loadListener != null)) {
            loadListener.dialogKeyUp(keyCode, event);
            enableWidgets(true);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_close:
                isReady = false;
                dismiss();
                break;

            case R.id.action_group_input:
                // Position 0 is the placeholder added by show(), so only a position above 0 counts
                // as a real group; e.g. position 2 picks the second group from the list passed to
                // show().
                int pos = spnGroup.getSelectedItemPosition();
                if (pos > 0) {
                    selectGroup = adpGroup.getItem(pos);
                    setState(State.Load);
                    loadMessage();
                } else {
                    MsgBox.show(getContext(), R.string.err_msg_not_select_load_group);
                }
                break;

            case R.id.action_load_input:
                // An empty location keeps the dialog open, shows a message and puts focus back on
                // the field.
                String location = edtLocation.getText().toString();

                if (StrUtil.isNullOfEmpty(location)) {
                    MsgBox.show(getContext(), R.string.msg_empty_location);
                    edtLocation.requestFocus();
                    break;
                }

                // Stamps the chosen group with the location, a set flag and the current time
                // before it is handed to the listener.
                selectGroup.setLocation(location);
                selectGroup.setFlag(true);
                selectGroup.setLoadTime(DateUtil.getCurrent());

                // isReady is cleared and the dialog dismissed before the callback, so the listener
                // sees the dialog as closed.
                isReady = false;
                dismiss();

                if (loadListener != null) {
                    loadListener.onLoadClick(selectGroup);
                }
                break;
        }
    }

    /**
     * Opens the dialog non-cancelable, so only the close button or a successful load click
     * dismisses it.
     */
    public void show(double width, List<GroupItem> items, DialogLoadListener listener) {
        this.loadListener = listener;

        this.width = width;

        // The placeholder is added first so that it occupies position 0, which the group button
        // treats as no choice.
        adpGroup.add(new GroupItem(getContext().getString(R.string.group_no_select)));
        adpGroup.addAll(items);

        setCancelable(false);
        super.show();

        ALog.i(TAG, I, "INFO. show(%f)", width);
    }

    /**
     * Every input is disabled while the listener reports inventory or decoding, whatever enabled
     * says; with no listener both count as false.
     */
    public void enableWidgets(boolean enabled) {
        boolean isInventory = (loadListener != null) ? loadListener.isInventory() : false;
        boolean isDecode = (loadListener != null) ? loadListener.isDecoding() : false;

        spnGroup.setEnabled(enabled && !isInventory && !isDecode);

        btnLoadInput.setEnabled(enabled && !isInventory && !isDecode &&
                (spnGroup.getSelectedItemPosition() >= 0));

        btnClose.setEnabled(enabled && !isInventory && !isDecode);

        edtLocation.setEnabled(enabled && !isInventory && !isDecode);

        btnGroupInput.setEnabled(enabled && !isInventory && !isDecode);
    }

    public void startAction() {
        // Switches to the inventory background and shows the progress bar; stopAction undoes both.
        view.setBackgroundResource(R.color.fragement_background_inventory);

        pbWait.setVisibility(View.VISIBLE);

        enableWidgets(true);

        ALog.i(TAG, I, "INFO. startAction()");
    }

    public void stopAction() {
        view.setBackgroundResource(R.color.fragement_background_normal);

        pbWait.setVisibility(View.GONE);

        enableWidgets(true);

        ALog.i(TAG, I, "INFO. stopAction()");
    }

    /**
     * A negative position from the adapter means the name was not found, and the selection is left
     * alone. A match only selects it in the spinner; the state stays as it is until the group
     * button is pressed.
     */
    public boolean checkGroup(String groupName) {
        int pos = adpGroup.contains(groupName);

        if (pos < 0)
            return false;

        spnGroup.setSelection(pos);
        enableWidgets(true);

        ALog.i(TAG, I, "INFO. checkGroup([%s])", groupName);

        return true;
    }

    public void setLocation(String location) {
        edtLocation.setText(location);

        ALog.i(TAG, I, "INFO. setLocation([%s])", location);
    }

    public boolean isReady() {
        return isReady;
    }

    public State getState() {
        return state;
    }

    /**
     * Exactly one of the two layouts is visible after each call.
     */
    private void setState(State state) {
        this.state = state;

        switch (this.state) {
            case FindGroup:
                layoutGroup.setVisibility(View.VISIBLE);
                layoutLoad.setVisibility(View.GONE);
                break;

            case Load:
                layoutGroup.setVisibility(View.GONE);
                layoutLoad.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Writes the text for the current state into the inherited msg field before showing it. In
     * Load it reads the group name in quotes, a space, then the load-goods text, so selectGroup
     * must be set first.
     */
    private void loadMessage() {
        switch (state) {
            case FindGroup:
                msg = getContext().getString(R.string.msg_find_group);
                break;

            case Load:
                msg = String.format(Locale.US, "\"%s\" %s",
                        selectGroup.getName(), getContext().getString(R.string.msg_load_goods));
                break;

            default:
                return;
        }

        txtMsg.setText(msg);
    }

    private KeyListener locKeyListener = null;

    // Wraps the location field's own key listener so trigger keys reach the dialog
    private KeyListener mKeyListener = new KeyListener() {
        @Override
        public int getInputType() {
            return locKeyListener.getInputType();
        }

        @Override
        public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {

            // Left shift is consumed here, so the text field never receives it.
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                // swallowed
                return true;
            }

            // A first press of a trigger key goes to the dialog's onKeyDown; if that returns
            // false, e.g. with no listener set, the key falls through to the original listener.
            if (((keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) || (keyCode == KeyEvent.KEYCODE_F7)) &&
                    (event.getRepeatCount() <= 0)) {
                if (LoadInputDialog.this.onKeyDown(keyCode, event)) return true;
            }

            return locKeyListener.onKeyDown(view, content, keyCode, event);
        }

        @Override
        public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                // swallowed
                return true;
            }

            if (((keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) || (keyCode == KeyEvent.KEYCODE_F7)) &&
                    (event.getRepeatCount() <= 0)) {
                if (LoadInputDialog.this.onKeyUp(keyCode, event)) return true;
            }

            return locKeyListener.onKeyUp(view, content, keyCode, event);
        }

        @Override
        public boolean onKeyOther(View view, Editable content, KeyEvent event) {
            // Other keys and meta-state clearing pass straight to the original listener.
            return locKeyListener.onKeyOther(view, content, event);
        }

        @Override
        public void clearMetaKeyState(View view, Editable content, int states) {
            locKeyListener.clearMetaKeyState(view, content, states);
        }
    };
}
