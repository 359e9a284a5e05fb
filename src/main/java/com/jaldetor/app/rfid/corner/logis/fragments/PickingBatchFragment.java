/*
 * Runs a batch picking screen: a background request fills the list-type spinner, a download for
 * the chosen type is stored in the local TB_PICKING table, the table is grouped into location
 * counts for the horizontal top list, and tapping one group loads its rows into the product list.
 * Reader tag events mark matching products, and completing a selected product sets its flag
 * locally, reports it to the server and rebuilds both lists. Each long job is a begin/end pair:
 * begin sets isAction and starts a thread, and end posts the UI changes with runOnUiThread and
 * then clears isAction. enableWidgets recomputes every button from the inventory state and the
 * product selection.
 */
package com.jaldetor.app.rfid.corner.logis.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.adapters.PickingCountListAdapter;
import com.jaldetor.app.rfid.corner.logis.adapters.PickingProductListAdapter;
import com.jaldetor.app.rfid.corner.logis.adapters.SpinnerListAdapter;
import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.data.PickingCountItem;
import com.jaldetor.app.rfid.corner.logis.data.PickingInfoItem;
import com.jaldetor.app.rfid.corner.logis.database.DbManager;
import com.jaldetor.app.rfid.corner.logis.database.DbUtil;
import com.jaldetor.app.rfid.corner.logis.exceptions.ResponseException;
import com.jaldetor.app.rfid.corner.logis.network.WebMethod;
import com.jaldetor.app.rfid.corner.logis.types.PickingType;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.dialogs.MsgBox;
import com.jaldetor.lib.dialogs.WaitDialog;
import com.jaldetor.lib.util.DateUtil;
import com.jaldetor.lib.util.StrUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and for the top-list adapter, so button taps
 * arrive in onClick and group taps arrive in onItemClick.
 */
public class PickingBatchFragment extends BaseFragment
        implements View.OnClickListener, PickingCountListAdapter.OnItemClickListener {
    /**
     * Each ALog call passes one of these switches along with its message; all three are on.
     */
    private static final boolean logDebugEnabled = true;
    private static final boolean logInfoEnabled = true;
    private static final boolean logErrorEnabled = true;

    /**
     * Bundle key shared by newInstance, which writes the picking type, and onCreate, which reads
     * it.
     */
    private static final String ARG_PICKING_TYPE = "picking_type";

    /**
     * Set in onCreate from the arguments and sent with the list-type request; it stays null if the
     * fragment was created without arguments.
     */
    private PickingType pickingType;
    /**
     * Maps each spinner display key to the value sent to the server. Each successful type fetch
     * replaces it whole, and it stays null until one completes, which beginDownloadPickingList
     * checks for.
     */
    private Map<String, String> pickingTypeMap; // 리스트 타입과 값 매핑

    /**
     * Stores the type in the arguments Bundle rather than in a field, so the framework can hand it
     * back when it re-creates the fragment.
     */
    public static PickingBatchFragment newInstance(PickingType pickingType) {
        PickingBatchFragment fragment = new PickingBatchFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PICKING_TYPE, pickingType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No-argument constructor, as the fragment framework requires for re-creation; state comes
     * from the arguments set by newInstance.
     */
    public PickingBatchFragment() {
        super(PickingBatchFragment.class.getSimpleName());
    }

    /**
     * Null until the type fetch posts back on the UI thread.
     */
    private SpinnerListAdapter adpListType = null;
    private Button btnLoad;
    private ImageButton btnReload;
    private TextView txtContentMsg;
    private ConstraintLayout layoutContent;
    private RecyclerView lstPicking;
    /**
     * Top list of location groups; its selected position is the one completePickingItem reloads
     * after an update.
     */
    private PickingCountListAdapter adpPicking = null;
    private TextView txtWorkMsg;
    private RecyclerView lstProduct;
    /**
     * Products of the chosen group; its selection decides whether complete and cancel are enabled.
     */
    private PickingProductListAdapter adpProduct = null;
    /**
     * Swapped by onStartInventory and onStopInventory: the buttons show while idle and the wait
     * layout shows while reading.
     */
    private ConstraintLayout layoutActionButton, layoutActionWait;
    private Button btnComplete, btnCancel;
    private View view;

    /**
     * True from the moment a background job starts until its end method's UI runnable runs; while
     * it is true, onKeyDown and onKeyUp leave inventory alone.
     */
    private boolean isAction = false;
    private Spinner spnListType;

    /**
     * Reads the type before onCreateView runs, because the type fetch that needs it starts there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pickingType = (PickingType) getArguments().getSerializable(ARG_PICKING_TYPE);
        }
    }

    /**
     * Binds the views and sets the idle state: the message is shown and the content hidden, reload
     * stays invisible until a download succeeds, the product list stays hidden until a group is
     * chosen, and the action buttons are shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_picking_batch, container, false);
        view.setBackgroundResource(R.color.fragement_background_normal);

        spnListType = view.findViewById(R.id.list_type);
        // Started before the other views are bound; its UI callback only touches spnListType,
        // which is already assigned at this point.
        fetchAndSetupPickingListType();

        btnLoad = (Button) (view.findViewById(R.id.action_load));
        btnLoad.setOnClickListener(this);

        btnReload = (ImageButton) (view.findViewById(R.id.action_reload));
        btnReload.setOnClickListener(this);
        btnReload.setVisibility(View.INVISIBLE);

        txtContentMsg = view.findViewById(R.id.content_msg);
        layoutContent = view.findViewById(R.id.layout_content);
        txtContentMsg.setVisibility(View.VISIBLE);
        layoutContent.setVisibility(View.GONE);


        // 상단 피킹리스트 리스트뷰 설정
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);

        lstPicking = view.findViewById(R.id.picking_list);
        adpPicking = new PickingCountListAdapter();
        adpPicking.setListener(this);
        lstPicking.setLayoutManager(layoutManager);
        lstPicking.setAdapter(adpPicking);



        // This manager is built only to read its orientation for the divider and is never
        // attached; lstPicking keeps the manager set above.
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(lstPicking.getContext(), layoutManager.getOrientation());
        lstPicking.addItemDecoration(dividerItemDecoration);

        txtWorkMsg = view.findViewById(R.id.work_msg);

        // The product list gets its own horizontal manager, because a layout manager can be
        // attached to only one RecyclerView.
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        lstProduct = view.findViewById(R.id.product_list);
        adpProduct = new PickingProductListAdapter();
        lstProduct.setLayoutManager(layoutManager);
        lstProduct.setAdapter(adpProduct);
        txtWorkMsg.setVisibility(View.VISIBLE);
        lstProduct.setVisibility(View.GONE);

        layoutActionButton = view.findViewById(R.id.layout_action_button);
        layoutActionWait = view.findViewById(R.id.layout_action_wait);
        layoutActionButton.setVisibility(View.VISIBLE);
        layoutActionWait.setVisibility(View.GONE);

        btnComplete = view.findViewById(R.id.action_complete);
        btnComplete.setOnClickListener(this);

        btnCancel = view.findViewById(R.id.action_cancel);
        btnCancel.setOnClickListener(this);

        isAction = false;

        // Product taps: items whose flag is set ignore taps, tapping the selected item clears the
        // selection with position -1, and tapping another item first lets the adapter cancelWork
        // the previous one before selecting the new one. enableWidgets then makes complete and
        // cancel follow the new selection.
        adpProduct.setListener(new PickingProductListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PickingInfoItem item = adpProduct.getItem(position);
                if (item == null || item.isFlag()) {
                    return;
                }
                if (item.isSelected()) {
                    item.setSelected(false);
                    adpProduct.setSelectedPosition(-1);
                } else {
                    adpProduct.cancelWork();
                    item.setSelected(true);
                    adpProduct.setSelectedPosition(position);
                }
                adpProduct.notifyDataSetChanged();
                enableWidgets(true);
            }
        });

        ALog.i(TAG, logInfoEnabled, "INFO. onCreateView()");

        return view;
    }

    /**
     * Fetches the spinner entries on a new thread. Each key and value pair in the result array
     * adds its key to the spinner in server order and to pickingTypeMap; with duplicate keys the
     * spinner shows both entries while the map keeps the last value. A null response, a
     * result_code other than 200 or a malformed entry ends in the catch, which prints the trace
     * and shows an error dialog. The map is assigned before the activity check, so it can be
     * filled even when a detached fragment skips the spinner update.
     */
    private void fetchAndSetupPickingListType() {
        new Thread(() -> {
            try {
                JSONObject res = WebMethod.callGetPickingListType(pickingType);
                if (res != null && res.getInt("result_code") == 200) {
                    JSONArray resultArray = res.getJSONArray("result");
                    List<String> displayKeys = new ArrayList<>();
                    pickingTypeMap = new HashMap<>();

                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject item = resultArray.getJSONObject(i);
                        String key = item.getString("key");
                        String value = item.getString("value");

                        displayKeys.add(key);
                        pickingTypeMap.put(key, value);
                    }

                    // getActivity returns null once the fragment is detached, and the spinner is
                    // then left untouched.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Spinner changes must be made on the UI thread, so the adapter is built
                    // inside the posted runnable.
                    activity.runOnUiThread(() -> {
                        adpListType = new SpinnerListAdapter(displayKeys.toArray(new String[0]));
                        spnListType.setAdapter(adpListType);
                        spnListType.setSelection(0); // 첫 번째 항목 선택
                    });
                } else {
                    throw new Exception("Failed to fetch picking list types.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> MsgBox.showError(activity, "피킹 리스트 타입을 불러오지 못했습니다."));
                }
            }
        }).start();
    }

    /**
     * Routes each button by view id; ids not listed here do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.action_load:
                beginDownloadPickingList();
                break;
            case R.id.action_reload:
                beginDeleteAllPickingList();
                break;
            case R.id.action_complete:
                completePickingItem();
                break;
            case R.id.action_cancel:
                cancelWork();
                break;
        }
    }

    /**
     * Stops any running inventory and refreshes the widgets before loading the tapped group's rows
     * by its floor, area and number.
     */
    @Override
    public void onItemClick(int position, View itemView) {
        if (isInventory()) {
            stopInventory();
            enableWidgets(true);
        }

        PickingCountItem item = adpPicking.getItem(position);
        beginGetSelPickingList(item.getFloor(), item.getArea(), item.getNum());

        ALog.i(TAG, logInfoEnabled, "INFO. onItemClick(%d)", position);
    }

    /**
     * Inventory callback that switches to the inventory background colour and swaps the action
     * buttons for the wait layout; onStopInventory reverses each of these changes.
     */
    @Override
    public void onStartInventory() {
        view.setBackgroundResource(R.color.fragement_background_inventory);
        layoutActionButton.setVisibility(View.GONE);
        layoutActionWait.setVisibility(View.VISIBLE);

        ALog.i(TAG, logInfoEnabled, "INFO. onStartInventory()");
    }

    @Override
    public void onStopInventory() {
        view.setBackgroundResource(R.color.fragement_background_normal);
        layoutActionButton.setVisibility(View.VISIBLE);
        layoutActionWait.setVisibility(View.GONE);

        ALog.i(TAG, logInfoEnabled, "INFO. onStopInventory()");
    }

    /**
     * Any key toggles reading, but only when no job is running and the product list has items.
     * Without push mode, the first press starts reading and the next press stops it. In push mode
     * a press only starts reading; a press while already reading falls through and returns false,
     * leaving the stop to onKeyUp. Returns true only when it acted.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isAction && adpProduct.getItemCount() > 0) {
            if (!isInventory()) {
                startInventory();
                enableWidgets(true);

                ALog.i(TAG, logInfoEnabled, "INFO. onKeyDown() - Start inventory");
                return true;
            } else if (!Config.isPushMode()) {
                stopInventory();
                enableWidgets(true);

                ALog.i(TAG, logInfoEnabled, "INFO. onKeyDown() - Stop inventory");
                return true;
            }
        }
        return false;
    }

    /**
     * Push-mode release: stops reading under the same isAction and non-empty-list conditions,
     * without first checking that reading is active.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isAction && Config.isPushMode() && adpProduct.getItemCount() > 0) {
            stopInventory();
            enableWidgets(true);

            ALog.i(TAG, logInfoEnabled, "INFO. onKeyUp() - Stop inventory");
            return true;
        }
        return false;
    }

    /**
     * Event 1 with param 0 and a non-null string carries tag data and is handled on the calling
     * thread, because processTagData posts its own UI work. Events 2 and 18 only refresh the
     * widgets on the UI thread, and any other event is ignored.
     */
    @Override
    public void onReaderEvent(int what, int param, String strParam) {
        switch (what) {
            case 1:
                if (param == 0 && strParam != null) {
                    processTagData(strParam);
                }
                break;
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

    /**
     * Every control is disabled while inventory runs, whatever the argument. Complete and cancel
     * also need a non-empty product list with a selection. For example, enabled true, idle, three
     * products and none selected enables load, reload and the top list, but not complete or
     * cancel. adpProduct is bound before btnComplete in onCreateView, so it is set whenever these
     * checks reach it, and the null checks let this run before the views are bound.
     */
    @Override
    public void enableWidgets(boolean enabled) {
        if (btnLoad != null) {
            btnLoad.setEnabled(enabled && !isInventory());
        }
        if (btnReload != null) {
            btnReload.setEnabled(enabled && !isInventory());
        }
        if (lstPicking != null) {
            lstPicking.setEnabled(enabled && !isInventory());
        }
        if (btnComplete != null) {
            btnComplete.setEnabled(enabled && !isInventory() && adpProduct.getItemCount() > 0 && adpProduct.isSelected());
        }
        if (btnCancel != null) {
            btnCancel.setEnabled(enabled && !isInventory() && adpProduct.getItemCount() > 0 && adpProduct.isSelected());
        }
    }

    /**
     * Maps the spinner key to its server value and refuses to start if no value is found, which
     * covers a type fetch that has not finished or has failed. isAction is set only after that
     * check. The worker then downloads, rereads the grouped counts and hands either the counts or
     * the exception to endDownloadPickingList.
     */
    private void beginDownloadPickingList() {
        int selectedPosition = spnListType.getSelectedItemPosition(); // 선택된 항목 위치
        String selectedKey = (String) spnListType.getSelectedItem(); // 선택된 항목 (Key)
        String selectedValue = pickingTypeMap != null ? pickingTypeMap.get(selectedKey) : null; // 선택된 항목에 해당하는 값 (Value)

        final String selectedValueFinal = selectedValue; // 람다에서 사용할 수 있도록 변수 지정

        if (selectedValueFinal == null || selectedValueFinal.isEmpty()) {
            // 선택된 값이 유효하지 않은 경우
            MsgBox.show(getContext(), "유효하지 않은 피킹 리스트 타입입니다.");
            return;
        }

        WaitDialog.show(getContext(), R.string.msg_load_picking_list);
        isAction = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ALog.i(TAG, logInfoEnabled, "+++ INFO. beginDownloadPickingList()");

                try {
                    downloadPickingList(selectedValueFinal);
                } catch (Exception e) {
                    ALog.e(TAG, logErrorEnabled, e, "--- ERROR. beginDownloadPickingList() - Failed to download picking list [%s]", e.getMessage());

                    endDownloadPickingList(e, null);
                    return;
                }

                // Counts are read only after downloadPickingList has committed its transaction, so
                // they reflect the new rows.
                SQLiteDatabase db = DbManager.getReadDatabase();
                List<PickingCountItem> list = getPickingCountList(db);

                endDownloadPickingList(null, list);

                ALog.i(TAG, logInfoEnabled, "--- INFO. beginDownloadPickingList()");
            }
        }).start();
    }



    /**
     * Shows the content area for either outcome. On success the counts go into the top list, the
     * product list is emptied and the prompt asks for a group. On failure both lists are emptied,
     * reload is hidden and the exception text replaces the prompt. The wait dialog and isAction
     * are cleared inside the runnable, while the log line runs at once on the calling thread and
     * can come before the UI changes.
     */
    private void endDownloadPickingList(Exception e, List<PickingCountItem> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtContentMsg.setVisibility(View.GONE);
                layoutContent.setVisibility(View.VISIBLE);

                if (e == null) {
                    adpPicking.addAll(list);
                    adpPicking.notifyDataSetChanged();
                    adpProduct.clear();
                    adpProduct.notifyDataSetChanged();
                    btnReload.setVisibility(View.VISIBLE);
                    txtWorkMsg.setVisibility(View.VISIBLE);
                    lstProduct.setVisibility(View.GONE);
                    txtWorkMsg.setText(R.string.msg_work_sel_picking_list);
                } else {
                    adpPicking.clear();
                    adpPicking.notifyDataSetChanged();
                    adpProduct.clear();
                    adpProduct.notifyDataSetChanged();
                    btnReload.setVisibility(View.INVISIBLE);
                    txtWorkMsg.setVisibility(View.VISIBLE);
                    lstProduct.setVisibility(View.GONE);
                    txtWorkMsg.setText(e.getMessage());
                }

                enableWidgets(true);
                WaitDialog.hide();

                isAction = false;
            }
        });

        ALog.i(TAG, logInfoEnabled, "INFO. endLoadPickingList([%s], %d)", e == null ? "" : e.getMessage(), list == null ? 0 : list.size());
    }

    /**
     * Runs on the worker thread and throws to report failure. A null response gives the download
     * error string, a result_code other than 200 gives a ResponseException with the server's code
     * and message, and a missing field fails in the JSON getters. The parameter is the mapped
     * spinner value, not the pickingType field it shadows.
     */
    private void downloadPickingList(String pickingType) throws Exception {
        JSONObject res = WebMethod.callGetPickingList(pickingType);
        if (res == null) {
            ALog.e(TAG, logErrorEnabled, "ERROR. downloadPickingList() - Failed to download picking list");
            throw new Exception(getString(R.string.err_msg_download_picking_list));
        }

        int resCode = res.getInt("result_code");
        if (resCode != 200) {
            String message = res.getString("message");

            ALog.e(TAG, logErrorEnabled, "ERROR. downloadPickingList() - Failed to download picking list [%d:%s]", resCode, message);
            throw new ResponseException(resCode, message);
        }

        JSONArray result = res.getJSONArray("result");

        SQLiteDatabase db = DbManager.getWriteDatabase();
        // The table is emptied and refilled inside this transaction. An entry that fails to parse
        // is logged and skipped, while a failed insert ends the transaction without marking it
        // successful, which rolls its inserts back, and then throws with the item text.
        db.beginTransaction();

        deleteAllPickingList();

        for (int i = 0; i < result.length(); i++) {
            PickingInfoItem item = null;
            try {
                item = new PickingInfoItem(result.getJSONObject(i));
            } catch (Exception e) {
                ALog.e(TAG, logErrorEnabled, e, "ERROR. downloadPickingList() - Failed to make picking item [%s]", String.valueOf(result.opt(i)));
                continue;
            }

            if (!addPickingListItem(db, item)) {
                db.endTransaction();

                ALog.e(TAG, logErrorEnabled, "ERROR. downloadPickingList() - Failed to download picking list [%s]", item.toString());
                throw new Exception(String.format(Locale.US, "%s [%s]", getString(R.string.err_msg_insert_picking_item), item.toString()));
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        ALog.i(TAG, logInfoEnabled, "INFO. downloadPickingList()");
    }



    private void beginGetSelPickingList(int floor, String area, int num) {
        WaitDialog.show(getContext(), R.string.msg_load_sel_picking_list);
        isAction = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ALog.i(TAG, logInfoEnabled, "+++ INFO. beginGetSelPickingList(%d, [%s], %d)", floor, area, num);

                SQLiteDatabase db = DbManager.getReadDatabase();
                List<PickingInfoItem> list = getSelPickingList(db, floor, area, num);

                endGetSelPickingList(null, list);

                ALog.i(TAG, logInfoEnabled, "--- INFO. beginGetSelPickingList(%d, [%s], %d)", floor, area, num);
            }
        }).start();
    }

    private void endGetSelPickingList(Exception e, List<PickingInfoItem> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    adpProduct.addAll(list);
                    adpProduct.notifyDataSetChanged();
                    txtWorkMsg.setVisibility(View.GONE);
                    lstProduct.setVisibility(View.VISIBLE);

                    WaitDialog.hide();
                    enableWidgets(true);
                } else {
                    adpProduct.clear();
                    adpProduct.notifyDataSetChanged();
                    txtWorkMsg.setVisibility(View.VISIBLE);
                    lstProduct.setVisibility(View.GONE);
                    txtWorkMsg.setText(e.getMessage());

                    WaitDialog.hide();
                    enableWidgets(true);
                }

                isAction = false;
            }
        });

        ALog.i(TAG, logInfoEnabled, "INFO. endGetSelPickingList([%s], %d)", e == null ? "" : e.getMessage(), list == null ? 0 : list.size());
    }

    private void beginDeleteAllPickingList() {
        MsgBox.showQuestion(getActivity(), R.string.msg_question_reload_picking_list, new MsgBox.OnClickListener() {
            @Override
            public void onClick() {
                isAction = true;

                WaitDialog.show(getActivity());

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!deleteAllPickingList()) {
                            SQLiteDatabase db = DbManager.getReadDatabase();
                            List<PickingCountItem> list = getPickingCountList(db);
                            endDeleteAllPickingList(new Exception(getString(R.string.err_msg_delete_picking_list)), list);

                            return;
                        }

                        endDeleteAllPickingList(null, null);
                    }
                }).start();
            }
        });

        ALog.i(TAG, logInfoEnabled, "INFO. beginDeleteAllPickingList()");
    }

    private void endDeleteAllPickingList(Exception e, List<PickingCountItem> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adpPicking.clear();
                adpPicking.notifyDataSetChanged();
                adpProduct.clear();
                adpProduct.notifyDataSetChanged();
                btnReload.setVisibility(View.INVISIBLE);
                txtContentMsg.setVisibility(View.GONE);
                layoutContent.setVisibility(View.INVISIBLE);

                if (e == null) {
                    WaitDialog.hide();
                    enableWidgets(true);
                } else {
                    adpPicking.addAll(list);
                    adpPicking.notifyDataSetChanged();
                    layoutContent.setVisibility(View.VISIBLE);
                    btnReload.setVisibility(View.VISIBLE);

                    WaitDialog.hide();
                    enableWidgets(true);

                    MsgBox.showError(getActivity(), e.getMessage());
                }

                isAction = false;
            }
        });

        ALog.i(TAG, logInfoEnabled, "INFO. endDeleteAllPickingList([%s])", e == null ? "" : e.getMessage());
    }

    /**
     * Requires a selected product. selIndex keeps the top-list position only when the product
     * adapter does not report itself complete; that group's rows are then reloaded after the
     * update, and otherwise selIndex stays -1 and the product list ends up cleared. For example,
     * with top position 2 and work not complete, the counts are reread, the group at index 2 is
     * reloaded, and the end method reselects index 2 and scrolls to it.
     */
    private void completePickingItem() {
        if (!adpProduct.isSelected()) {
            return;
        }

        WaitDialog.show(getContext(), R.string.msg_update_picking_item);
        isAction = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ALog.i(TAG, logInfoEnabled, "+++ INFO. completePickingItem()");

                int selIndex = -1;
                if (!adpProduct.isComplete()) {
                    selIndex = adpPicking.getSelectedPosition();
                }

                PickingInfoItem item = adpProduct.getSelectedItem();

                if (item == null) {
                    endCompletePickingItem(new Exception(getString(R.string.err_msg_invalid_update_picking_item)), null, selIndex, null);

                    ALog.e(TAG, logErrorEnabled, "--- ERROR. completePickingItem() - Failed to invalid update picking item");
                    return;
                }

                // The local write must succeed before the server is told. The server call then
                // runs on its own thread and is not awaited, so a server failure is only logged.
                if (!updatePickingComplete(item.getPickingNo())) {
                    endCompletePickingItem(new Exception(getString(R.string.err_msg_update_picking_item)), null, selIndex, null);

                    ALog.e(TAG, logErrorEnabled, "--- ERROR. completePickingItem() - Failed to updated picking result");
                    return;
                }
                // 피킹작업 완료후 서버업데이트
                updatePickingCompleteOnServer(item.getPickingNo());

                SQLiteDatabase db = DbManager.getReadDatabase();
                // The reread list puts incomplete groups first, so selIndex names whichever group
                // sits at that position in the new order.
                List<PickingCountItem> pl = getPickingCountList(db); //상단 리스트 생성
                List<PickingInfoItem> il = null;

                if (selIndex > -1) {
                    PickingCountItem pi = pl.get(selIndex);
                    if (pi == null) {
                        endCompletePickingItem(new Exception(getString(R.string.err_msg_get_picking_list_from_update)), null, selIndex, null);

                        ALog.e(TAG, logErrorEnabled, "--- ERROR. completePickingItem() - Failed to get updated picking result list");
                        return;
                    }

                    if (selIndex >= 0) {
                        il = getSelPickingList(db, pi.getFloor(), pi.getArea(), pi.getNum());
                    }
                }

                endCompletePickingItem(null, pl, selIndex, il);

                ALog.i(TAG, logInfoEnabled, "--- INFO. completePickingItem()");
            }
        }).start();
    }

    /**
     * On success the top list is replaced by clearing and refilling it, and the product list
     * either gets the reloaded rows or is cleared with the prompt shown. On error neither adapter
     * is changed: reload is hidden, the product list stays visible and an error dialog shows.
     * Either way, a selIndex of 0 or more is reselected and scrolled so that it starts at the
     * list's edge.
     */
    private void endCompletePickingItem(Exception e, List<PickingCountItem> pickingList, int selIndex, List<PickingInfoItem> itemList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtContentMsg.setVisibility(View.GONE);
                layoutContent.setVisibility(View.VISIBLE);

                if (e == null) {
                    adpPicking.clear();
                    adpPicking.addAll(pickingList);
                    adpPicking.notifyDataSetChanged();

                    if (itemList != null) {
                        adpProduct.addAll(itemList);
                        adpProduct.notifyDataSetChanged();

                        btnReload.setVisibility(View.VISIBLE);
                        txtWorkMsg.setVisibility(View.GONE);
                        lstProduct.setVisibility(View.VISIBLE);
                    } else {
                        adpProduct.clear();
                        adpProduct.notifyDataSetChanged();

                        btnReload.setVisibility(View.VISIBLE);
                        txtWorkMsg.setVisibility(View.VISIBLE);
                        lstProduct.setVisibility(View.GONE);
                    }
                } else {
                    btnReload.setVisibility(View.INVISIBLE);
                    txtWorkMsg.setVisibility(View.GONE);
                    lstProduct.setVisibility(View.VISIBLE);

                    MsgBox.showError(getContext(), e.getMessage());
                }

                if (selIndex > -1) {
                    adpPicking.setSelectedPosition(selIndex);
                    ((LinearLayoutManager)(lstPicking.getLayoutManager())).scrollToPositionWithOffset(selIndex,
                            0);
                }

                enableWidgets(true);
                WaitDialog.hide();

                isAction = false;
            }
        });

        ALog.i(TAG, logInfoEnabled, "INFO. endCompletePickingItem([%s], [%d], %d, [%d])",
                e == null ? "" : e.getMessage(), pickingList == null ? 0 : pickingList.size(), selIndex, itemList != null ? itemList.size() : 0);
    }

    /**
     * The adapter's cancelWork returns the position to scroll to; the product list is scrolled so
     * that item starts at its edge, and then the widgets are refreshed.
     */
    private void cancelWork() {
        int pos = adpProduct.cancelWork();
        adpProduct.notifyDataSetChanged();
        ((LinearLayoutManager)(lstProduct.getLayoutManager())).scrollToPositionWithOffset(pos,
                0);
        enableWidgets(true);

        ALog.i(TAG, logInfoEnabled, "INFO. cancelWork()");
    }

    /**
     * Turns the raw reader string into an EPC with parseData, and tags not in the product list are
     * ignored. For a match, the success sound plays at once on the reader's thread, and the item
     * is updated on the UI thread. There updateItem returns the item's position or a negative
     * value, and only a non-negative one scrolls and refreshes the widgets. The synchronized
     * keyword locks the new Runnable itself, so separate posts are ordered only by the UI thread's
     * queue.
     */
    private void processTagData(String strData) {
        String epc = parseData(strData);
        if (adpProduct.positionOf(epc) >= 0) {
            playSuccess();

            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    int pos = adpProduct.updateItem(epc);
                    if (pos >= 0) {
                        ((LinearLayoutManager)(lstProduct.getLayoutManager())).scrollToPositionWithOffset(pos,
                                0);
                        enableWidgets(true);
                    }
                }
            });
        }
    }

    /**
     * Reports the picking number with status complete on its own thread. A null response or a
     * result_code other than 200 ends in the catch and is only logged; the local PICKING_FLAG set
     * earlier is not undone.
     */
    private void updatePickingCompleteOnServer(int pickingId) {
        new Thread(() -> {
            try {
                JSONObject response = WebMethod.callSetPickingStatus(pickingId, "complete");

                if (response.getInt("result_code") != 200) {
                    throw new Exception("Server responded with error: " + response.getString("message"));
                }

                ALog.i(TAG, logInfoEnabled, "Picking updated successfully on server: " + pickingId);
            } catch (Exception e) {
                ALog.e(TAG, logErrorEnabled, "Error updating picking on server: " + e.getMessage(), e);

            }
        }).start();
    }

    /**
     * Records a picking id with sync type complete and SQLite's datetime('now'), which is in UTC.
     * INSERT OR IGNORE skips a row that breaks a constraint, any error is logged, and
     * endTransaction in finally commits only if setTransactionSuccessful was reached.
     */
    private void saveFailedSync(int pickingId) {
        SQLiteDatabase db = DbManager.getWriteDatabase();
        db.beginTransaction();

        try {
            String query = "INSERT OR IGNORE INTO TB_FAILED_SYNC (PICKING_ID, SYNC_TYPE, CREATED_AT) VALUES (?, 'complete', datetime('now'))";
            db.execSQL(query, new Object[]{pickingId});

            db.setTransactionSuccessful();
            ALog.i(TAG, logInfoEnabled, "Failed sync saved for pickingId: " + pickingId);
        } catch (Exception e) {
            ALog.e(TAG, logErrorEnabled, "Error saving failed sync: " + e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Builds one INSERT by formatting the values into the SQL text, where Locale.US keeps the %d
     * numbers in ASCII digits whatever the device locale. Text fields go through DbUtil.safe, the
     * two booleans are written as '1' or '0', and CREATE_TIME uses local time in the yyyy-MM-dd
     * HH:mm:ss form that getSelPickingList parses. OR IGNORE makes SQLite skip a row that breaks a
     * constraint instead of failing. A false result, returned when execQeury reports failure, is
     * fatal to downloadPickingList.
     */
    private boolean addPickingListItem(SQLiteDatabase db, PickingInfoItem item) {
        String query = null;
        query = String.format(Locale.US, "INSERT OR IGNORE INTO TB_PICKING(" +
                        "\nPICKING_NO, GOODS_NO, GOODS_CD, GOODS_TAG, IMG_S, BRAND_NM, " +
                        "\nLOCATION, LOCATION_PARSE, SHELF_FLAG, LAYER, FLOOR, AREA, NUM, CNT, PICKING_FLAG, CREATE_TIME " +
                        "\n) VALUES (%d, %d, '%s', '%s', '%s', '%s', '%s', '%s', '%s', %d, %d, '%s', %d, %d, " +
                        "\n'%s', datetime('now', 'localtime'))",
                item.getPickingNo(), item.getNo(), DbUtil.safe(item.getCode()), DbUtil.safe(item.getTag()), DbUtil.safe(item.getImageUrl()), DbUtil.safe(item.getBrandName()),
                DbUtil.safe(item.getLocation()), DbUtil.safe(item.getLocationParse()), item.isShelf() ? "1" : "0", item.getLayer(), item.getFloor(), DbUtil.safe(item.getArea()), item.getNum(), item.getCount(),
                item.isFlag() ? "1" : "0");

        if (!DbUtil.execQeury(db, query)) {
            ALog.e(TAG, logErrorEnabled, "ERROR. addPickingListItem([%s]) - Failed to insert picking list item", item.toString());
            return false;
        }

        ALog.i(TAG, logInfoEnabled, "INFO. addPickingListItem([%s])", item.toString());
        return true;
    }

    /**
     * Logs every row of TB_PICKING as column and value pairs in one message. getPickingCountList
     * calls it on each reread, so its cost grows with the table. Any error is logged, and the
     * cursor is closed in finally.
     */
    private void logPickingTableContents(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // 모든 데이터를 가져오는 SQL 쿼리 실행
            cursor = db.rawQuery("SELECT * FROM TB_PICKING", null);

            StringBuilder resultLog = new StringBuilder();
            String[] columnNames = cursor.getColumnNames(); // 모든 컬럼 이름

            resultLog.append("TB_PICKING Table Columns: ");
            for (String columnName : columnNames) {
                resultLog.append(columnName).append(" | ");
            }
            resultLog.append("\n");

            // 각 레코드 반복
            while (cursor.moveToNext()) {
                for (String columnName : columnNames) {
                    int index = cursor.getColumnIndex(columnName);
                    String value = cursor.getString(index);
                    resultLog.append(columnName).append(": ").append(value).append(" | ");
                }
                resultLog.append("\n");
            }

            // 로그 출력
            ALog.i(TAG, logInfoEnabled, "INFO. TB_PICKING Contents:\n" + resultLog.toString());
        } catch (Exception e) {
            ALog.e(TAG, logErrorEnabled, "ERROR. Failed to log TB_PICKING contents: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }




    /**
     * Groups the rows by FLOOR, AREA and NUM and counts, for each group, the layer 0 and layer 1
     * rows, both in total and with PICKING_FLAG 1; COMPLETE_FLAG is 1 when both found counts match
     * their totals. For example, two layer-0 rows with one flagged and one flagged layer-1 row
     * give 1, 2, 1, 1 and a flag of 0. LOC and z_part are not grouped, so SQLite takes them from
     * one row of the group. z_part is LOCATION before its first hyphen, such as A from A-3-1, or
     * empty when there is no hyphen.
     */
    private List<PickingCountItem> getPickingCountList(SQLiteDatabase db) {
        logPickingTableContents(db);
        // Sort order: incomplete groups come first. Groups whose z_part is all letters then sort
        // by z_part and floor, the rest by floor and area as integers, and all groups finally by
        // number. The first key mixes text and integers, and SQLite orders integers before text,
        // so numeric groups come before lettered ones within each completion state. COMPLETE_FLAG
        // and z_part serve only the sort and are not passed to PickingCountItem.
        List<PickingCountItem> list = DbUtil.getList(db,
                "SELECT LOC, FLOOR, z_part, AREA, NUM, TOP_FIND_COUNT, TOP_COUNT, BOTTOM_FIND_COUNT, BOTTOM_COUNT, \n" +
                        "\t\tCASE WHEN TOP_FIND_COUNT = TOP_COUNT AND BOTTOM_FIND_COUNT = BOTTOM_COUNT THEN 1 ELSE 0 END AS COMPLETE_FLAG \n" +
                        "FROM (SELECT LOCATION_PARSE AS LOC, substr(LOCATION, 1, instr(LOCATION, '-') - 1) AS z_part,\n" +
                        "\t\tFLOOR, AREA, NUM, \n" +
                        "\t\tCOUNT(CASE WHEN LAYER = 0 AND PICKING_FLAG = 1 THEN 1 END) AS TOP_FIND_COUNT, \n" +
                        "\t\tCOUNT(CASE WHEN LAYER = 0 THEN 1 END) AS TOP_COUNT, \n" +
                        "\t\tCOUNT(CASE WHEN LAYER = 1 AND PICKING_FLAG = 1 THEN 1 END) AS BOTTOM_FIND_COUNT, \n" +
                        "\t\tCOUNT(CASE WHEN LAYER = 1 THEN 1 END) AS BOTTOM_COUNT \n" +
                        "\tFROM TB_PICKING \n" +
                        "\tGROUP BY FLOOR, AREA, NUM) \n" +
                        "ORDER BY COMPLETE_FLAG, CASE \n" +
                        "\tWHEN z_part REGEXP '^[A-Za-z]+$' THEN z_part\n" +
                        "\tELSE CAST(FLOOR AS INTEGER)\n" +
                        "END," +
                        "CASE \n" +
                        "\tWHEN z_part REGEXP '^[A-Za-z]+$' THEN CAST(FLOOR AS INTEGER)\n" +
                        "\tELSE CAST(AREA AS INTEGER)" +
                        "END," +
                        "CAST(NUM AS INTEGER)",
                new DbUtil.ItemMaker<PickingCountItem>() {
                    @Override
                    public PickingCountItem getItem(Cursor c) {
                        return new PickingCountItem(
                                c.getString(c.getColumnIndex("LOC")),
                                c.getInt(c.getColumnIndex("FLOOR")),
                                c.getString(c.getColumnIndex("AREA")),
                                c.getInt(c.getColumnIndex("NUM")),
                                c.getInt(c.getColumnIndex("TOP_FIND_COUNT")),
                                c.getInt(c.getColumnIndex("TOP_COUNT")),
                                c.getInt(c.getColumnIndex("BOTTOM_FIND_COUNT")),
                                c.getInt(c.getColumnIndex("BOTTOM_COUNT"))
                        );
                    }
                });

        ALog.i(TAG, logInfoEnabled, "INFO. getPickingCountList() - [%d]", list.size());
        return list;
    }

    /**
     * Reads every row of one group, matching floor and number as integers and area as quoted text
     * through DbUtil.safe; with no ORDER BY, the row order is SQLite's. The two flags become true
     * for any value above 0. CREATE_TIME and PICKING_TIME become null when empty or null, and are
     * otherwise parsed with the pattern that matches the local time addPickingListItem writes.
     */
    private List<PickingInfoItem> getSelPickingList(SQLiteDatabase db, int floor, String area, int num) {
        List<PickingInfoItem> list = DbUtil.getList(db,
                String.format(Locale.US, "SELECT " +
                        "\n\tPICKING_NO, GOODS_NO, GOODS_CD, GOODS_TAG, IMG_S, BRAND_NM, " +
                        "\n\tLOCATION, LAYER, FLOOR, AREA, NUM, CNT, " +
                        "\n\tPICKING_FLAG, SHELF_FLAG, CREATE_TIME, PICKING_TIME " +
                        "\nFROM TB_PICKING WHERE FLOOR = %d AND AREA = '%s' AND NUM = %d", floor, DbUtil.safe(area), num),
                new DbUtil.ItemMaker<PickingInfoItem>() {
                    @Override
                    public PickingInfoItem getItem(Cursor c) {
                        int pickingNo = c.getInt(c.getColumnIndex("PICKING_NO"));
                        int no = c.getInt(c.getColumnIndex("GOODS_NO"));
                        String code = c.getString(c.getColumnIndex("GOODS_CD"));
                        String tag = c.getString(c.getColumnIndex("GOODS_TAG"));
                        String imageUrl = c.getString(c.getColumnIndex("IMG_S"));
                        String brandName = c.getString(c.getColumnIndex("BRAND_NM"));
                        String location = c.getString(c.getColumnIndex("LOCATION"));
                        int layer = c.getInt(c.getColumnIndex("LAYER"));
                        int floor = c.getInt(c.getColumnIndex("FLOOR"));
                        String area = c.getString(c.getColumnIndex("AREA"));
                        int num = c.getInt(c.getColumnIndex("NUM"));
                        int count = c.getInt(c.getColumnIndex("CNT"));
                        boolean flag = c.getInt(c.getColumnIndex("PICKING_FLAG")) > 0;
                        boolean shelfFlag = c.getInt(c.getColumnIndex("SHELF_FLAG")) > 0;

                        String date = c.getString(c.getColumnIndex("CREATE_TIME"));
                        Date createTime = StrUtil.isNullOfEmpty(date) ? null : DateUtil.parse(date, "yyyy-MM-dd HH:mm:ss");

                        date = c.getString(c.getColumnIndex("PICKING_TIME"));
                        Date pickTime = StrUtil.isNullOfEmpty(date) ? null : DateUtil.parse(date, "yyyy-MM-dd HH:mm:ss");

                        return new PickingInfoItem(pickingNo, no, code, tag, imageUrl, brandName, location, layer, floor, area, num,
                                count, flag, shelfFlag, createTime, pickTime);
                    }
                });

        ALog.i(TAG, logInfoEnabled, "INFO. getSelPickingList(%d, [%s], %d) - [%d]", floor, area, num, list.size());
        return list;
    }

    /**
     * Empties TB_PICKING in its own transaction. On failure it ends the transaction unmarked,
     * which rolls it back, and returns false. downloadPickingList calls it inside its own open
     * transaction, and beginDeleteAllPickingList calls it for a reload.
     */
    private boolean deleteAllPickingList() {
        SQLiteDatabase db = DbManager.getWriteDatabase();
        db.beginTransaction();

        if (!DbUtil.execQeury(db, "DELETE FROM TB_PICKING")) {
            db.endTransaction();

            ALog.e(TAG, logErrorEnabled, "ERROR. deleteAllPickingList() - Failed to delete picking list");
            return false;
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        ALog.i(TAG, logInfoEnabled, "INFO. deleteAllPickingList()");
        return true;
    }

    /**
     * Sets PICKING_FLAG to 1 on every row with this picking number, in a transaction that commits
     * only if execQeury succeeds. The flag feeds the found counts in getPickingCountList and is
     * what makes products ignore taps.
     */
    private boolean updatePickingComplete(int pickingNo) {
        SQLiteDatabase db = DbManager.getWriteDatabase();
        db.beginTransaction();

        if (!DbUtil.execQeury(db, String.format(Locale.US, "UPDATE TB_PICKING SET PICKING_FLAG = 1 WHERE PICKING_NO = %d", pickingNo))) {
            db.endTransaction();

            ALog.e(TAG, logErrorEnabled, "ERROR. updatePickingComplete(%d) - Failed to update picking item", pickingNo);
            return false;
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        ALog.i(TAG, logInfoEnabled, "INFO. updatePickingComplete(%d)", pickingNo);
        return true;
    }
}
