/*
 * Lets the operator look up one goods code, show where it is stored, and then confirm the item by
 * reading its RFID tag. Pressing find checks the typed code and sets isAction. It then downloads
 * the item on a background thread through downloadPickingItem and WebMethod.callGetLocation, and
 * completefindProductInfo hands the result back to the UI thread as selectItem. Once an item is
 * selected, the hardware key starts and stops inventory, and processTagData marks the item found
 * when a read EPC equals its tag. That flag is what enables the complete button, and
 * completePickingItem resets everything for the next code.
 */
package com.jaldetor.app.rfid.corner.logis.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.data.PickingInfoItem;
import com.jaldetor.app.rfid.corner.logis.exceptions.ResponseException;
import com.jaldetor.app.rfid.corner.logis.network.WebMethod;
import com.jaldetor.app.rfid.corner.logis.widgets.DisplayGoodsInfo;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.dialogs.MsgBox;
import com.jaldetor.lib.dialogs.WaitDialog;
import com.jaldetor.lib.util.StrUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickingIndividualFragment extends BaseFragment implements View.OnClickListener, DisplayGoodsInfo.OnDownloadImageListener {
    private static final boolean infoLogEnabled = true;
    private static final boolean errorLogEnabled = true;

    private View view;
    private Button btnFind;
    private Button btnComplete;
    private ConstraintLayout layoutContent;
    private DisplayGoodsInfo dpProductInfo;
    private EditText edtPickingCode;
    private ConstraintLayout layoutActionWait;
    /**
     * True while a lookup is in flight, from before the thread starts until the UI-thread
     * completion; both key handlers ignore presses during that time.
     */
    private boolean isAction;
    /**
     * Result of the last lookup: null before any lookup, after a failed one and after completion.
     * Its flag records that its tag has been read.
     */
    private PickingInfoItem selectItem;

    public PickingIndividualFragment() {
        super(PickingIndividualFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picking_individual, container, false);
        this.view = view;
        view.setBackgroundResource(R.color.fragement_background_normal);

        edtPickingCode = (EditText) view.findViewById(R.id.picking_code);
        // Typed letters are upper-cased before the code is sent as goodscd.
        edtPickingCode.setFilters(new InputFilter[] { new InputFilter.AllCaps()});

        btnFind = (Button) view.findViewById(R.id.action_find);
        btnFind.setOnClickListener(this);

        layoutContent = (ConstraintLayout) view.findViewById(R.id.layout_content);
        // Product details stay hidden until a lookup finishes, whether it succeeds or fails.
        layoutContent.setVisibility(View.INVISIBLE);

        dpProductInfo = (DisplayGoodsInfo) view.findViewById(R.id.layout_product_info);
        dpProductInfo.setDownloadImageListener(this);
        dpProductInfo.setBackgroundResource(R.color.picking_list_item_find_ready);

        btnComplete = (Button) view.findViewById(R.id.action_complete);
        btnComplete.setOnClickListener(this);
        btnComplete.setVisibility(View.VISIBLE);

        layoutActionWait = (ConstraintLayout) view.findViewById(R.id.layout_action_wait);
        layoutActionWait.setVisibility(View.GONE);

        // The fragment object can outlive its view, so the lookup state is reset whenever the view
        // is rebuilt.
        isAction = false;
        selectItem = null;

        dpProductInfo.clear();
        edtPickingCode.setText("");

        // The complete button stays disabled here because selectItem is null.
        enableWidgets(true);

        ALog.i(TAG, infoLogEnabled, "INFO. onCreateView()");

        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.action_find:
                findProductInfo();
                break;

            case R.id.action_complete:
                completePickingItem();
                break;
        }
    }

    @Override
    public void onReaderEvent(int event, int err, String data) {
        switch (event) {
            // event 1 delivers inventoried tag data
            case 1:
                if (err == 0 && data != null) {
                    processTagData(data);
                }
                break;

            // Events 2 and 18 only refresh the widget states, posted to the UI thread.
            case 2:
            case 18:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableWidgets(true);
                    }
                });
                break;
        }
    }

    @Override
    public void onStartInventory() {
        view.setBackgroundResource(R.color.fragement_background_inventory);
        // The complete button is hidden while reading and the wait layout is shown instead;
        // onStopInventory reverses both.
        btnComplete.setVisibility(View.GONE);
        layoutActionWait.setVisibility(View.VISIBLE);
        ALog.i(TAG, infoLogEnabled, "INFO. onStartInventory()");
    }

    @Override
    public void onStopInventory() {
        view.setBackgroundResource(R.color.fragement_background_normal);
        btnComplete.setVisibility(View.VISIBLE);
        layoutActionWait.setVisibility(View.GONE);
        ALog.i(TAG, infoLogEnabled, "INFO. onKeyDown() - Stop inventory");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves the key unconsumed, so the trigger does nothing during a lookup
        // or before an item is selected.
        if (isAction || selectItem == null) return false;
        if (!isInventory()) {
            startInventory();
            enableWidgets(true);
            ALog.i(TAG, infoLogEnabled, "INFO. onKeyDown() - Start inventory");
            return true;
        } else {
            // Outside push mode each press toggles inventory. In push mode a press only starts it
            // and onKeyUp stops it, so a press while already reading returns false.
            if (!Config.isPushMode()) {
                stopInventory();
                enableWidgets(true);
                ALog.i(TAG, infoLogEnabled, "INFO. onKeyDown() - Stop inventory");
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isAction || selectItem == null) return false;
        if (Config.isPushMode()) {
            stopInventory();
            ALog.i(TAG, infoLogEnabled, "INFO. onKeyUp() - Stop inventory");
            return true;
        }
        return false;
    }

    @Override
    public void onDownload(Exception e) {
        if (e != null) {
            // Download errors are written into the product info area next to the item, not shown
            // in a dialog.
            dpProductInfo.outputMessage(String.format(Locale.US, "%s [%s]", getString(R.string.err_msg_download_image), e.getMessage()));
        }
        ALog.i(TAG, infoLogEnabled, "INFO. onDownload([%s])", e == null ? "" : e.getMessage());
    }

    @Override
    public void enableWidgets(boolean enable) {
        if (edtPickingCode != null) {
            // Input is locked while inventory runs. Complete additionally needs a selected item
            // whose tag has been matched.
            edtPickingCode.setEnabled(enable && !isInventory());
        }

        if (btnFind != null) {
            btnFind.setEnabled(enable && !isInventory());
        }
        if (btnComplete != null) {
            btnComplete.setEnabled(enable && !isInventory() && selectItem != null && selectItem.isFlag());
        }
    }

    private void findProductInfo() {
        String code = edtPickingCode.getText().toString();
        // An empty code shows a message, and focus returns to the input when the message is
        // dismissed.
        if (StrUtil.isNullOfEmpty(code)) {
            MsgBox.show(getContext(), R.string.msg_enter_product_code, new MsgBox.OnClickListener() {
                @Override
                public void onClick() {
                    edtPickingCode.requestFocus();
                }
            });
            ALog.e(TAG, errorLogEnabled, "ERROR. findProductInfo() - Failed to not enter product code");
            return;
        }

        WaitDialog.show(getContext(), R.string.msg_load_picking_item);

        edtPickingCode.clearFocus();
        // Set before the thread starts so that no key press can start inventory during the
        // download.
        isAction = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ALog.i(TAG, infoLogEnabled, "+++ INFO. findProductInfo()");
                PickingInfoItem item = null;
                try {
                    item = downloadPickingItem(code);
                } catch (ResponseException e) {
                    ALog.e(TAG, errorLogEnabled, e, "--- ERROR. findProductInfo() - Failed to error reponse [%d:%s]", e.getCode(), e.getMessage());
                    completefindProductInfo(e, null);
                    return;
                } catch (Exception e) {
                    ALog.e(TAG, errorLogEnabled, e, "--- ERROR. findProductInfo() - Failed to download picking item [%s]", e.getMessage());
                    completefindProductInfo(e, null);
                    return;
                }

                completefindProductInfo(null, item);
                ALog.i(TAG, infoLogEnabled, "--- INFO. findProductInfo()");
            }
        }).start();
    }

    private void completefindProductInfo(Exception e, PickingInfoItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure item is null, so a previous selection is dropped and the trigger key
                // stays inert until a lookup succeeds.
                selectItem = item;
                layoutContent.setVisibility(View.VISIBLE);
                if (e == null) {
                    dpProductInfo.setPickingItem(item, DisplayGoodsInfo.Type.Location);
                } else {
                    dpProductInfo.outputMessage(e.getMessage());
                }

                enableWidgets(true);

                WaitDialog.hide();
                // Cleared last, after the wait dialog is hidden and the widgets are refreshed.
                isAction = false;
            }
        });
    }

    private void completePickingItem() {
        // Completion only resets local state to its initial look; no request is sent from here.
        selectItem = null;
        layoutContent.setVisibility(View.INVISIBLE);
        dpProductInfo.clear();
        edtPickingCode.setText("");
        enableWidgets(true);
        ALog.i(TAG, infoLogEnabled, "INFO. completePickingItem()");
    }

    private PickingInfoItem downloadPickingItem(String code) throws Exception {
        JSONObject res = WebMethod.callGetLocation(code);
        // callGetLocation returns null for a non-200 HTTP status, a network failure or an
        // unparsable body.
        if (res == null) {
            ALog.e(TAG, errorLogEnabled, "ERROR. downloadPickingItem([%s]) - Failed to download picking item", code);
            throw new Exception(getString(R.string.err_msg_download_picking_item));
        }

        // result_code is the server's own status inside the body. For example, a 404 there becomes
        // a ResponseException carrying the server's message, even though HTTP itself returned 200.
        int resCode = res.getInt("result_code");
        if (resCode != 200) {
            String message = res.getString("message");
            ALog.e(TAG, errorLogEnabled, "ERROR. downloadPickingItem([%s]) - Failed to error response [%d:%s]", code, resCode, message);
            throw new ResponseException(resCode, message);
        }

        JSONArray result = res.getJSONArray("result");
        // An empty result array means the code matched nothing. When there are several entries,
        // only the first is used.
        if (result.length() <= 0) {
            ALog.e(TAG, errorLogEnabled, "ERROR. downloadPickingItem([%s]) - Failed to invalid picking item", code);
            throw new Exception(getString(R.string.err_msg_invalid_picking_item));
        }

        PickingInfoItem item = new PickingInfoItem(result.getJSONObject(0));
        ALog.i(TAG, infoLogEnabled, "INFO. downloadPickingItem([%s]) - [%s]", code, item.toString());
        return item;
    }

    private void processTagData(String data) {
        // Tag reads are ignored until a lookup has selected an item.
        if (selectItem == null) return;

        String epc = parseData(data);
        // Only an exact match counts. The first match sets the flag and recolors the panel, and
        // later reads of the same tag just play the sound again.
        if (selectItem.getTag().equals(epc)) {
            if (!selectItem.isFlag()) {
                selectItem.setFlag(true);
                playSuccess();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dpProductInfo.setBackgroundResource(R.color.picking_list_item_find_working);
                        // Re-evaluated here so the complete button becomes enabled now that the
                        // flag is set.
                        enableWidgets(true);
                    }
                });
            } else {
                playSuccess();
            }
        }
        ALog.i(TAG, infoLogEnabled, "INFO. tag data : " + epc);
    }
}
