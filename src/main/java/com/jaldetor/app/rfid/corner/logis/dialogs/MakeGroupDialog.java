/*
 * Collects LoadItems for one named group in a list, shows their count, and lets the user reset,
 * pass the batch on and continue, or save and close through a DialogSaveListener. show() stores
 * the group name, listener and size before super.show() runs onCreate, which builds the title,
 * adapter and widgets from them. Items arrive from outside through addAll, while the caller
 * brackets inventory with startInventory and stopInventory. The first press of a trigger key
 * (right shift, F7) is forwarded to the listener. enableWidgets keeps the action buttons off while
 * inventory runs or the list is empty.
 */
package com.jaldetor.app.rfid.corner.logis.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.adapters.LoadListAdapter;
import com.jaldetor.app.rfid.corner.logis.data.LoadItem;
import com.jaldetor.app.rfid.corner.logis.dialogs.interfaces.DialogSaveListener;
import com.jaldetor.lib.diagnostics.ALog;

import java.util.List;
import java.util.Locale;

public class MakeGroupDialog extends BaseDialog implements View.OnClickListener {
    private static final boolean D = true;
    private static final boolean E = true;
    private static final boolean I = true;

    private View view;
    private TextView txtTitle;
    private ImageButton btnClose;
    private Button btnReset;
    private Button btnNext;
    private Button btnSave;
    private TextView txtCount;
    private ListView lstLoad;
    private ProgressBar pbWait;

    private LoadListAdapter adpLoad;

    private String groupName;

    private DialogSaveListener saveListener = null;

    private boolean isReady = false;
    /**
     * Minimum container size applied in onCreate; both stay 0 unless show() sets them first.
     */
    private double width = 0;
    private double height = 0;

    //-----------------------------------------------------------------

    public MakeGroupDialog(Context context) {
        super(MakeGroupDialog.class.getSimpleName(), context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_make_group);

        view = findViewById(R.id.main_container);
        view.setMinimumWidth((int) Math.round(width));
        view.setMinimumHeight((int) Math.round(height));
        view.setBackgroundResource(R.color.fragement_background_normal);

        txtTitle = findViewById(R.id.title);
        // Title reads the group name, a space and the group_suffix text.
        txtTitle.setText(String.format(Locale.US, "%s %s", groupName, getContext()
                .getString(R.string.group_suffix)));

        btnClose = findViewById(R.id.action_close);
        btnClose.setOnClickListener(this);

        btnReset = findViewById(R.id.action_reset);
        btnReset.setOnClickListener(this);

        btnNext = findViewById(R.id.action_next);
        btnNext.setOnClickListener(this);

        btnSave = findViewById(R.id.action_save);
        btnSave.setOnClickListener(this);

        txtCount = findViewById(R.id.item_count);

        lstLoad = findViewById(R.id.list);
        // A new adapter is made on each creation, so the list starts empty and the count shows 0.
        adpLoad = new LoadListAdapter();

        lstLoad.setAdapter(adpLoad);

        pbWait = findViewById(R.id.work_wait);
        pbWait.setVisibility(View.GONE);

        txtCount.setText(String.format(Locale.US, "%d", adpLoad.getCount()));

        enableWidgets(true);

        isReady = true;

        ALog.i(TAG, I, "INFO. onCreate()");
    }

    /**
     * Forwards the first press of a trigger key to the listener and consumes it; repeats, other
     * keys and the case with no listener go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (((keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) || (keyCode == KeyEvent.KEYCODE_F7))
                && (event.getRepeatCount() <= 0) && (saveListener != null)) {
            saveListener.dialogKeyDown(keyCode, event);
            enableWidgets(true);
            ALog.i(TAG, I, "INFO. onKeyDown(%d, [%s])", keyCode, event.toString());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (((keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) || (keyCode == KeyEvent.KEYCODE_F7))
                && (event.getRepeatCount() <= 0) && (saveListener != null)) {
            saveListener.dialogKeyUp(keyCode, event);
            enableWidgets(true);
            ALog.i(TAG, I, "INFO. onKeyUp(%d, [%s])", keyCode, event.toString());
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
                ALog.i(TAG, I, "INFO. onClick(action_close)");
                break;

            // Reset empties the list and asks the listener to clear its filter, leaving the dialog
            // open.
            case R.id.action_reset:
                clear();
                ALog.i(TAG, I, "INFO. onClick(action_reset)");
                break;

            case R.id.action_next:
                // Next hands the list to the listener first and clears afterwards, so the listener
                // gets the items collected so far and the dialog starts a fresh batch for the same
                // group.
                if (saveListener != null) {
                    saveListener.onNextClick(groupName, adpLoad.getList());
                }

                clear();

                ALog.i(TAG, I, "INFO. onClick(action_next)");
                break;

            case R.id.action_save:
                // Save closes the dialog before the callback and, unlike Next, does not clear the
                // list.
                isReady = false;
                dismiss();
                if (saveListener != null) {
                    saveListener.onSaveClick(groupName, adpLoad.getList());
                }
                ALog.i(TAG, I, "INFO. onClick(action_save)");
                break;

            default:
                break;
        }
    }

    public void setGroupName(String name) {
        // Writes to txtTitle, so it needs onCreate to have run.
        groupName = name;

        txtTitle.setText(String.format(Locale.US, "%s %s", groupName, getContext()
                .getString(R.string.group_suffix)));
    }

    public void show(double width, double height, String groupName, DialogSaveListener listener) {
        this.groupName = groupName;

        this.saveListener = listener;

        this.width = width;
        this.height = height;

        setCancelable(false);
        super.show();

        ALog.i(TAG, I, "INFO. save(%f, %f, [%s])", width, height, groupName);
    }

    /**
     * Reset, Next and Save need at least one item: with 3 items and no inventory all four buttons
     * are on, with 0 items only Close is. Inventory counts as false when no listener is set.
     */
    public void enableWidgets(boolean enabled) {
        boolean isInventory = (saveListener != null) ? saveListener.isInventory() : false;

        btnClose.setEnabled(enabled && !isInventory);
        btnReset.setEnabled(enabled && !isInventory && (adpLoad.getCount() > 0));
        btnNext.setEnabled(enabled && !isInventory && (adpLoad.getCount() > 0));
        btnSave.setEnabled(enabled && !isInventory && (adpLoad.getCount() > 0));
    }

    public void startInventory() {
        // Inventory background and visible progress bar stay until stopInventory restores the
        // normal look.
        view.setBackgroundResource(R.color.fragement_background_inventory);

        pbWait.setVisibility(View.VISIBLE);

        enableWidgets(true);

        ALog.i(TAG, I, "INFO. startInventory()");
    }

    public void stopInventory() {
        view.setBackgroundResource(R.color.fragement_background_normal);

        pbWait.setVisibility(View.GONE);

        enableWidgets(true);

        ALog.i(TAG, I, "INFO. stopInventory()");
    }

    public void addAll(List<LoadItem> list) {
        // Appends the items, notifies the list view so it redraws, then refreshes the count; e.g.
        // 2 existing items plus 3 new ones shows 5. Button enablement changes only on the next
        // enableWidgets call, such as the one in stopInventory.
        adpLoad.addAll(list);
        adpLoad.notifyDataSetChanged();

        txtCount.setText(String.format(Locale.US, "%d", adpLoad.getCount()));
    }

    public boolean isReady() {
        return isReady;
    }

    //-----------------------------------------------------------------

    private void clear() {
        // The listener's filter is cleared before the adapter is emptied; with no listener only
        // the list is cleared.
        if (saveListener != null)
            saveListener.clearFilter();

        adpLoad.clear();
        adpLoad.notifyDataSetChanged();
        txtCount.setText(String.format(Locale.US, "%d", adpLoad.getCount()));

        // With the list now empty, this turns Reset, Next and Save off.
        enableWidgets(true);

        ALog.i(TAG, I, "INFO. clear()");
    }
}
