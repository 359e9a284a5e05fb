/*
 * Lets an operator load an order's item list by order number, check its items off by reading RFID
 * tags or tapping rows, and then send a delivery code for that order. An order number, typed or
 * scanned into the field, is downloaded on a worker thread through WebMethod.callCheckOrder. The
 * result is posted back to the UI thread into the adapter, and each later tag read, tap, cancel or
 * delete refreshes the result button and the three counters. The trigger key starts or stops
 * barcode decoding while the order field has focus and RFID inventory otherwise; in push mode,
 * releasing the key stops it. The result button opens a DeliveryDialog that decodes a delivery
 * code and sends it with downloadedOrderNo, the order number of the last successful download.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.adapters.CheckOrderListAdapter;
import com.jaldetor.app.rfid.corner.logis.data.CheckOrderItem;
import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.dialogs.DeliveryDialog;
import com.jaldetor.app.rfid.corner.logis.dialogs.interfaces.DialogDeliveryListener;
import com.jaldetor.app.rfid.corner.logis.exceptions.ResponseException;
import com.jaldetor.app.rfid.corner.logis.network.WebMethod;
import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.dialogs.MsgBox;
import com.jaldetor.lib.dialogs.WaitDialog;
import com.jaldetor.lib.util.StrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, delete/cancel and row-click listener, so one onClick switches on the view
 * id, and the adapter calls back into onDeleteClick and onCancelClick.
 */
public class CheckFragment extends BaseFragment
	implements View.OnClickListener, CheckOrderListAdapter.OnDeleteItemClickListener, AdapterView.OnItemClickListener {

    private static final boolean D = true;
    private static final boolean E = true;
    private static final boolean I = true;

    private View view;
    private EditText edtOrderNo;
    private Button btnInputOrderNo;
    private ListView lstCheck;
    private TextView txtCheckEmpty;
    private CheckOrderListAdapter adpCheck;
    private TextView txtTotalCount;
    private TextView txtMatchCount;
    private TextView txtExceptCount;
    private Button btnResult;
    private Button btnReset;
    private ConstraintLayout layoutActionButton;
    private ConstraintLayout layoutActionWait;
    private TextView txtActMsg;

    private boolean isAction;

    /**
     * Passes the simple class name up to BaseFragment.
     */
    public CheckFragment() {
        super(CheckFragment.class.getSimpleName());
    }

    /**
     * Builds the screen in the idle state, with the button bar shown and the wait bar hidden.
     * totalCount is zeroed because fields outlive a recreated view, and updateCount then shows the
     * counts of the new empty adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_check, container, false);
        view.setBackgroundResource(R.color.fragement_background_normal);

        edtOrderNo = view.findViewById(R.id.order_no);
        // The field's own listener must be saved before it is replaced: mKeyListener forwards
        // every key it does not consume to orderKeyListener. If these two lines were swapped, the
        // saved listener would be mKeyListener itself.
        orderKeyListener = edtOrderNo.getKeyListener();
        edtOrderNo.setKeyListener(mKeyListener);
        edtOrderNo.requestFocus();
        btnInputOrderNo = view.findViewById(R.id.input_order_no);
        btnInputOrderNo.setOnClickListener(this);
        lstCheck = view.findViewById(R.id.check_list);
        txtCheckEmpty = view.findViewById(R.id.check_list_empty);
        adpCheck = new CheckOrderListAdapter();
        adpCheck.setListener(this);
        lstCheck.setAdapter(adpCheck);
        // The empty view's text is switched later between the empty-list message and a download
        // error message.
        lstCheck.setEmptyView(txtCheckEmpty);
        lstCheck.setOnItemClickListener(this);
        txtTotalCount = view.findViewById(R.id.count_total);
        txtMatchCount = view.findViewById(R.id.count_match);
        txtExceptCount = view.findViewById(R.id.count_except);
        btnResult = view.findViewById(R.id.result);
        btnResult.setOnClickListener(this);
        btnReset = view.findViewById(R.id.action_reset);
        btnReset.setOnClickListener(this);
        layoutActionButton = view.findViewById(R.id.layout_action_button);
        layoutActionWait = view.findViewById(R.id.layout_action_wait);
        txtActMsg = view.findViewById(R.id.inventory_msg);

        layoutActionButton.setVisibility(View.VISIBLE);
        layoutActionWait.setVisibility(View.GONE);

        isAction = false;
        totalCount = 0;
        updateCount();

        ALog.i(TAG, I, "INFO. onCreateView()");

        return view;
    }

    /**
     * The start callbacks put up the wait bar with a matching message and the inventory
     * background; the stop callbacks bring back the buttons. onStopDecode is also called directly
     * to restore the idle look after a scan.
     */
    @Override
    public void onStartInventory() {
        txtActMsg.setText(R.string.msg_inventory_now);
        view.setBackgroundResource(R.color.fragement_background_inventory);
        layoutActionButton.setVisibility(View.GONE);
        layoutActionWait.setVisibility(View.VISIBLE);

        ALog.i(TAG, I, "INFO. onStartInventory()");
    }

    @Override
    public void onStopInventory() {
        view.setBackgroundResource(R.color.fragement_background_normal);
        layoutActionButton.setVisibility(View.VISIBLE);
        layoutActionWait.setVisibility(View.GONE);

        ALog.i(TAG, I, "INFO. onStopInventory()");
    }

    @Override
    public void onStartDecode() {
        txtActMsg.setText(R.string.msg_decode_now);
        view.setBackgroundResource(R.color.fragement_background_inventory);
        layoutActionButton.setVisibility(View.GONE);
        layoutActionWait.setVisibility(View.VISIBLE);

        ALog.i(TAG, I, "INFO. onStartDecode()");
    }

    @Override
    public void onStopDecode() {
        view.setBackgroundResource(R.color.fragement_background_normal);
        layoutActionButton.setVisibility(View.VISIBLE);
        layoutActionWait.setVisibility(View.GONE);

        ALog.i(TAG, I, "INFO. onStopDecode()");
    }

    /**
     * Routes the three buttons: the order input button loads the list, the result button opens the
     * delivery dialog, and the reset button resets the checks.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.input_order_no :
                beginDownloadOrderList();

                break;

            case R.id.result :
                showInputDeliveryCode();

                break;

            case R.id.action_reset :
                resetCheckOrder();

                break;

            default :
                break;
        }
    }

    /**
     * Removes the row only after the user confirms. totalCount is left as is, so the total keeps
     * counting the deleted item.
     */
    @Override
    public void onDeleteClick(final int position) {
        MsgBox.showQuestion(getContext(), R.string.msg_question_delete_check_item, new MsgBox.OnClickListener() {
            @Override
            public void onClick() {
                adpCheck.remove(position);
                adpCheck.notifyDataSetChanged();
                updateResult();
                updateCount();
            }
        });

        ALog.i(TAG, I, "INFO. onDeleteClick(%d)", position);
    }

    /**
     * Undoes a match on the row. A position the adapter cannot resolve gives null and is only
     * logged.
     */
    @Override
    public void onCancelClick(int position) {
        final CheckOrderItem item = adpCheck.getItem(position);
        if (item == null) {
            ALog.e(TAG, E, "ERROR. onCancelClick(%d) - Failed to invalid item position", position);

            return;
        }

        item.setMatched(false);
        adpCheck.notifyDataSetChanged();
        updateResult();
        updateCount();
        enableWidgets(true);

        ALog.i(TAG, I, "INFO. onCancelClick(%d)", position);
    }

    /**
     * A tap can mark as matched only an item whose tag is null or empty. Items that carry a tag
     * are skipped here, so they are matched only through tag reads in processTagData.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final CheckOrderItem item = adpCheck.getItem(position);
        if(item == null) {
            ALog.e(TAG, E, "ERROR. onItemClick(%d) - Failed to invalid item position", position);

            return;
        }

        if (!StrUtil.isNullOfEmpty(item.getTag())) {
            ALog.i(TAG, I, "INFO. onItemClick(%d) - Skip select item", position);

            return;
        }

        item.setMatched(true);
        adpCheck.notifyDataSetChanged();
        playSuccess();
        updateResult();
        updateCount();
        enableWidgets(true);

        ALog.i(TAG, I, "INFO. onItemClick(%d)", position);
    }

    /**
     * Toggles decode when the order field has focus, and inventory otherwise. In normal mode the
     * first press starts and the second stops. In push mode a press while already running returns
     * false, because onKeyUp does the stopping. Returning false lets mKeyListener pass the key to
     * the field's own listener.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (edtOrderNo.isFocused()) {
            if (!isDecoding()) {
                startDecode();
                enableWidgets(true);

                ALog.i(TAG, I, "INFO. onKeyDown() - Start decode");

                return true;
            } else {
                if (!Config.isPushMode()) {
                    stopDecode();
                    enableWidgets(true);

                    ALog.i(TAG, I, "INFO. onKeyDown() - Stop decode");

                    return true;
                }
            }
        } else {
            if (!isInventory()) {
                startInventory();
                enableWidgets(true);

                ALog.i(TAG, I, "INFO. onKeyDown() - Start inventory");

                return true;
            } else {
                if (!Config.isPushMode()) {
                    stopInventory();
                    enableWidgets(true);

                    ALog.i(TAG, I, "INFO. onKeyDown() - Stop inventory");

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Acts only in push mode, stopping decode or inventory by the same focus test as onKeyDown, so
     * releasing the key ends what the press started.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (Config.isPushMode()) {
            if (edtOrderNo.isFocused()) {
                stopDecode();
                enableWidgets(true);

                ALog.i(TAG, I, "INFO. onKeyUp() - Stop decode");

                return true;
            } else {
                stopInventory();
                enableWidgets(true);

                ALog.i(TAG, I, "INFO. onKeyUp() - Stop inventory");

                return true;
            }
        }

        return false;
    }

    /**
     * Type 1 with code 0 and non-null data carries tag data into processTagData, which posts its
     * own UI work. Types 2 and 18 only re-enable the widgets, posted to the UI thread because
     * enableWidgets touches views. Other types are ignored.
     */
    @Override
    public void onReaderEvent(int type, int code, String data) {
        switch (type) {
            case 1 :
                if (code == 0) {
                    if (data != null) {
                        processTagData(data);
                    }
                }

                break;

            case 2 :
            case 18 :
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableWidgets(true);
                    }
                });

                break;

            default :
                break;
        }
    }

    @Override
    public void onScannerEvent(final BarcodeType type, final String data) {
        // Routes a decoded barcode by focus. With the order field focused, the code becomes the
        // order number and the list is downloaded. Otherwise it goes to the delivery dialog, but
        // only if one exists and is ready. Empty data and reads with no target are dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!StrUtil.isNullOfEmpty(data)) {
                    if (edtOrderNo.isFocused()) {
                        edtOrderNo.setText(data);
                        playSuccess();
                        // Focus moves to the button before the download, so later trigger presses
                        // take the inventory branch of onKeyDown instead of decoding another order
                        // number.
                        edtOrderNo.clearFocus();
                        btnInputOrderNo.requestFocus();
                        beginDownloadOrderList();
                    } else {
                        if (dlgDelivery != null && dlgDelivery.isReady()) {
                            playSuccess();
                            dlgDelivery.setDelivery(data);
                            // The read ends the decode: the screen and the dialog show it, as
                            // a stopped decode does.
                            onStopDecode();
                            dlgDelivery.stopAction();
                        }
                    }
                }
            }
        });
    }

    /**
     * The null checks let this run before onCreateView has created the views. The order field and
     * its button are disabled during inventory.
     */
    @Override
    public void enableWidgets(boolean flag) {
        if (edtOrderNo != null)
            edtOrderNo.setEnabled(flag && !isInventory());

        if (btnInputOrderNo != null)
            btnInputOrderNo.setEnabled(flag && !isInventory());

        if (btnReset != null && adpCheck != null)
            btnReset.setEnabled(!(!flag || isInventory() || adpCheck.getCount() <= 0 || adpCheck.getReadCount() <= 0));
    }

    /**
     * A new dialog is made on each press and kept in dlgDelivery, which onScannerEvent also uses.
     * Its width is 90% of the visible window frame, for example 0.9 × 720 px = 648.0. The listener
     * gives the dialog the same trigger handling as onKeyDown, but always for decode, and keeps
     * the dialog's action state in step with it.
     */
    private void showInputDeliveryCode() {
        dlgDelivery = new DeliveryDialog(getActivity());

        final Rect rc = getWindowRect();
        dlgDelivery.show(rc.width() * 0.9, new DialogDeliveryListener() {
            @Override
            public boolean isDecoding() {
                return CheckFragment.this.isDecoding();
            }

            @Override
            public boolean dialogKeyDown(int keyCode, KeyEvent event) {
                if (dlgDelivery != null && dlgDelivery.isReady()) {
                    if (!isDecoding()) {
                        startDecode();
                        dlgDelivery.startAction();

                        ALog.i(TAG, I, "INFO. showInputDeliveryCode().dialogKeyDown() - Start decode");

                        return true;
                    } else {
                        if (!Config.isPushMode()) {
                            stopDecode();
                            dlgDelivery.stopAction();

                            ALog.i(TAG, I, "INFO. showInputDeliveryCode().dialogKeyDown() - Stop decode");

                            return true;
                        }
                    }
                }

                return false;
            }

            @Override
            public boolean dialogKeyUp(int keyCode, KeyEvent event) {
                if (dlgDelivery != null && dlgDelivery.isReady()) {
                    if (Config.isPushMode()) {
                        stopDecode();
                        dlgDelivery.stopAction();

                        ALog.i(TAG, I, "INFO. showInputDeliveryCode().dialogKeyUp() - Stop decode");

                        return true;
                    }
                }

                return false;
            }

            @Override
            public void onClick(String delivery) {
                // The order number is the one whose list was downloaded, not the field's current
                // text.
                final String orderNo = downloadedOrderNo;
                final String deliveryCode = delivery;

                beginSetOrderDelivery(orderNo, deliveryCode);
            }
        });

        ALog.i(TAG, I, "INFO. showInputDeliveryCode()");
    }

    /**
     * Refuses an empty order number and returns focus to the field after the message. Otherwise it
     * shows the wait dialog and downloads on a new thread. Every outcome ends in
     * endDownloadOrderList.
     */
    private void beginDownloadOrderList() {
        final String orderNo = edtOrderNo.getText().toString();
        if (StrUtil.isNullOfEmpty(orderNo)) {
            MsgBox.show(getContext(), R.string.msg_enter_order_no, new MsgBox.OnClickListener() {
                @Override
                public void onClick() {
                    edtOrderNo.requestFocus();
                }
            });

            ALog.e(TAG, E, "ERROR. beginDownloadOrderList() - Failed to not enter order no");

            return;
        }

        WaitDialog.show(getContext(), R.string.msg_load_order_list);
        edtOrderNo.clearFocus();

        isAction = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ALog.i(TAG, I, "+++ INFO. beginDownloadOrderList()");

                List<CheckOrderItem> list = null;
                try {
                    list = downloadOrderList(orderNo);
                } catch(Exception e) {
                    ALog.e(TAG, E, e, "--- ERROR. beginDownloadOrderList() - Failed to download order list [%s]", e.getMessage());

                    endDownloadOrderList(e, null);

                    return;
                }

                // Set only on success, so a failed download leaves the delivery bound to the
                // previously loaded order. It is written here on the worker thread and read later
                // on the UI thread.
                downloadedOrderNo = orderNo;
                endDownloadOrderList(null, list);

                ALog.i(TAG, I, "--- INFO. beginDownloadOrderList()");
            }
        }).start();
    }

    /**
     * Runs on the UI thread and replaces the list in both cases. On failure the list is empty and
     * the exception's message is shown as the empty text. totalCount is the number of parsed
     * items, not the raw response length. onStopDecode restores the idle look, because the
     * download may have been started by a scan.
     */
    private void endDownloadOrderList(final Exception e, final List<CheckOrderItem> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitDialog.hide();

                adpCheck.clear();
                if (e == null) {
                    adpCheck.clear();
                    adpCheck.addAll(list);
                    adpCheck.notifyDataSetChanged();
                    txtCheckEmpty.setText(R.string.msg_empty_order_list);

                    totalCount = list.size();
                } else {
                    adpCheck.clear();
                    adpCheck.notifyDataSetChanged();
                    txtCheckEmpty.setText(e.getMessage());

                    totalCount = 0;
                }
                onStopDecode();
                updateResult();
                updateCount();
                enableWidgets(true);

                ALog.i(TAG, I, "INFO. endDownloadOrderList([%s], [%d])", (e == null ? "" : e.getMessage()), (list != null ? list.size() : 0));
            }
        });
    }

    /**
     * Sends the order and delivery code on a worker thread. A null response, a result_code other
     * than 200, or a response that cannot be read as JSON each end with an exception. Success ends
     * with null. Each path calls endSetOrderDelivery exactly once.
     */
    private void beginSetOrderDelivery(final String orderNo, final String deliveryCode) {
        WaitDialog.show(getContext(), R.string.msg_update_set_delivery);

        isAction = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ALog.e(TAG, E, "+++ INFO. beginSetOrderDelivery([%s], [%s])", orderNo, deliveryCode);

                JSONObject res = WebMethod.callSetOrderDelivery(orderNo, deliveryCode);
                if (res == null) {
                    ALog.e(TAG, E, "--- ERROR. beginSetOrderDelivery([%s], [%s]) - Failed to update set order no and delivery code", orderNo, deliveryCode);

                    endSetOrderDelivery(new Exception("Failed to update set order no and delivery code"));

                    return;
                }

                try {
                    int resultCode = res.getInt("result_code");
                    if (resultCode != 200) {
                        String message = res.getString("message");

                        ALog.e(TAG, E, "--- ERROR. beginSetOrderDelivery([%s], [%s]) - Failed to set order no and delivery code [%d:%s]", orderNo, deliveryCode, resultCode, message);

                        endSetOrderDelivery(new ResponseException(resultCode, message));

                        return;
                    }
                } catch(Exception e) {
                    ALog.e(TAG, E, e, "--- ERROR. beginSetOrderDelivery([%s], [%s]) - Failed to invalid response set order no and delivery code [%s]", orderNo, deliveryCode, e.getMessage());

                    endSetOrderDelivery(e);

                    return;
                }

                endSetOrderDelivery(null);

                ALog.e(TAG, E, "--- INFO. beginSetOrderDelivery([%s], [%s])", orderNo, deliveryCode);
            }
        }).start();
    }

    /**
     * On success the screen is cleared only after the user dismisses the message, with totals,
     * field and list emptied and focus back on the order field. On failure only the error is
     * shown, and the list stays for another try.
     */
    private void endSetOrderDelivery(final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitDialog.hide();

                if(e == null) {
                    MsgBox.show(getContext(), R.string.msg_update_delivery, new MsgBox.OnClickListener() {
                        @Override
                        public void onClick() {
                            totalCount = 0;
                            edtOrderNo.setText("");
                            adpCheck.clear();
                            adpCheck.notifyDataSetChanged();
                            txtCheckEmpty.setText(R.string.msg_empty_order_list);
                            updateResult();
                            updateCount();
                            edtOrderNo.requestFocus();
                        }
                    });
                } else {
                    MsgBox.showError(getContext(), e.getMessage());
                }

                ALog.i(TAG, I, "INFO. endSetOrderDelivery([%s])", (e == null ? "" : e.getMessage()));
            }
        });
    }

    /**
     * Runs on the worker thread and throws on a null response or a result_code other than 200. A
     * missing result array also throws, from getJSONArray, into the caller's catch.
     */
    private List<CheckOrderItem> downloadOrderList(String orderNo) throws Exception {
        JSONObject res = WebMethod.callCheckOrder(orderNo);
        if (res == null) {
            ALog.e(TAG, E, "ERROR. downloadOrderList(%s) - Failed to download check order list", orderNo);

            throw new Exception(getString(R.string.err_msg_download_order_list));
        }

        int resultCode = res.getInt("result_code");
        if (resultCode != 200) {
            String message = res.getString("message");

            ALog.e(TAG, E, "ERROR. downloadOrderList(%s) - Failed to download check order list [%d:%s]", orderNo, resultCode, message);

            throw new ResponseException(resultCode, message);
        }

        JSONArray result = res.getJSONArray("result");
        List<CheckOrderItem> list = new ArrayList<>();
        // Entries that fail to build are logged and skipped, so 5 entries with 1 malformed one
        // give a list of 4 and a total of 4.
        for (int i = 0; i < result.length(); i++) {
            CheckOrderItem item;
            try {
                item = new CheckOrderItem(result.getJSONObject(i));
            } catch(Exception e) {
                ALog.e(TAG, E, e, "ERROR. downloadOrderList(%s) - Failed to make order item [%s]", orderNo, String.valueOf(result.opt(i)));

                continue;
            }

            list.add(item);
        }

        ALog.i(TAG, I, "INFO. downloadOrderList(%s) - [%d]", orderNo, list.size());

        return list;
    }

    /**
     * Converts the raw reader data with parseData on the calling thread, then does all view work
     * on the UI thread.
     */
    private void processTagData(String tagData) {
        final String epc = parseData(tagData);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = adpCheck.add(epc);
                // The adapter returns a negative position for a tag it did not place; that is
                // logged and gives no sound and no scroll.
                if (position < 0) {
                    ALog.d(TAG, D, "DEBUG. BYPASS [%s]", epc);
                } else {
                    playSuccess();
                    // The row is both selected and smooth-scrolled into view.
                    lstCheck.setSelection(position);
                    lstCheck.smoothScrollToPosition(position);
                }

                adpCheck.notifyDataSetChanged();
                updateResult();
                updateCount();
                enableWidgets(true);

                ALog.i(TAG, I, "INFO. " + "tag data : " + epc);
            }
        });
    }

    /**
     * Hands the reset to the adapter and leaves totalCount unchanged, since the downloaded list
     * stays.
     */
    private void resetCheckOrder() {
        adpCheck.reset();
        adpCheck.notifyDataSetChanged();
        updateResult();
        updateCount();

        ALog.i(TAG, I, "INFO. resetCheckOrder()");
    }

    /**
     * The result button is enabled only while the adapter reports a result, so the delivery dialog
     * can be opened only then.
     */
    private void updateResult() {
        if (adpCheck.isResult()) {
            btnResult.setText(R.string.check_result_match);
            btnResult.setEnabled(true);
        } else {
            btnResult.setText(R.string.check_result_mismatch);
            btnResult.setEnabled(false);
        }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device language. The total comes from
     * totalCount, not from the adapter's size.
     */
    private void updateCount() {
        txtTotalCount.setText(String.format(Locale.US, "%d", totalCount));
        txtMatchCount.setText(String.format(Locale.US, "%d", adpCheck.getMatchCount()));
        txtExceptCount.setText(String.format(Locale.US, "%d", adpCheck.getExceptCount()));
    }


    /**
     * Wraps the order field's listener. Left shift is swallowed on both down and up. Right shift
     * and F7 act as the trigger, but only on the first event (repeat count 0), so holding the key
     * does not toggle on each repeat. When the fragment does not handle a trigger, the key falls
     * through to the original listener like any other key.
     */
    private KeyListener mKeyListener = new KeyListener() {
        @Override
        public boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
            if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT || keyCode == KeyEvent.KEYCODE_F7) {
                if (keyEvent.getRepeatCount() <= 0 && CheckFragment.this.onKeyDown(keyCode, keyEvent)) {
                    return true;
                }
            }

            return orderKeyListener.onKeyDown(view, editable, keyCode, keyEvent);
        }

        @Override
        public boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT || keyCode == KeyEvent.KEYCODE_F7) {
                if (keyEvent.getRepeatCount() <= 0 && CheckFragment.this.onKeyUp(keyCode, keyEvent)) {
                    return true;
                }
            }

            return orderKeyListener.onKeyUp(view, editable, keyCode, keyEvent);
        }

        @Override
        public boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent) {
            return orderKeyListener.onKeyOther(view, editable, keyEvent);
        }

        @Override
        public void clearMetaKeyState(View view, Editable editable, int states) {
            orderKeyListener.clearMetaKeyState(view, editable, states);
        }

        @Override
        public int getInputType() {
            return orderKeyListener.getInputType();
        }
    };

    /**
     * The order field's own listener, saved in onCreateView; every key mKeyListener does not
     * consume goes to it.
     */
    private KeyListener orderKeyListener = null;

    /**
     * Number of items in the last download. It is zeroed on a failed download, on view creation
     * and after a successful delivery.
     */
    private int totalCount = 0;

    /**
     * Order number of the last successful download. It is null until one succeeds, and it is what
     * the delivery is sent for.
     */
    private String downloadedOrderNo = null;

    /**
     * Delivery dialog last shown. It is null before the first press of the result button, so every
     * use checks null and isReady.
     */
    private DeliveryDialog dlgDelivery = null;

    /**
     * Returns the part of the activity window's decor view that is visible on screen, used to size
     * the delivery dialog.
     */
    private Rect getWindowRect() {
        Rect rc = new Rect();

        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rc);

        return rc;
    }
}
