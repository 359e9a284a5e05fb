/*
 * Lets an operator build named groups of goods from RFID tag reads, save them in three SQLite
 * tables, and later upload a group's load location, which is taken from a barcode scan. Tag reads
 * arrive through onReaderEvent and go to processTagData. While the group dialog is ready, each new
 * EPC is filtered and queued in lstTags. The queue is flushed when it reaches ten tags, on each
 * 300 ms timer tick, or when reading stops, and a worker thread looks the batch up with
 * getGoodsCodeList and posts the result back to the dialog on the UI thread. lstFilter is the lock
 * for both tag lists, which are shared by the reader callback, the timer thread and those workers.
 * After every save, delete or upload, updateGroupList reloads all groups from the database, so the
 * screen always reflects the tables.
 */
package com.jaldetor.app.rfid.corner.logis.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.adapters.GroupListAdapter;
import com.jaldetor.app.rfid.corner.logis.adapters.LoadListAdapter;
import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.data.GroupItem;
import com.jaldetor.app.rfid.corner.logis.data.LoadItem;
import com.jaldetor.app.rfid.corner.logis.database.DbManager;
import com.jaldetor.app.rfid.corner.logis.database.DbUtil;
import com.jaldetor.app.rfid.corner.logis.dialogs.LoadInputDialog;
import com.jaldetor.app.rfid.corner.logis.dialogs.MakeGroupDialog;
import com.jaldetor.app.rfid.corner.logis.dialogs.MessageDialog;
import com.jaldetor.app.rfid.corner.logis.dialogs.QuestionDialog;
import com.jaldetor.app.rfid.corner.logis.dialogs.interfaces.DialogClickListener;
import com.jaldetor.app.rfid.corner.logis.dialogs.interfaces.DialogLoadListener;
import com.jaldetor.app.rfid.corner.logis.dialogs.interfaces.DialogSaveListener;
import com.jaldetor.app.rfid.corner.logis.exceptions.ResponseException;
import com.jaldetor.app.rfid.corner.logis.network.WebMethod;
import com.jaldetor.lib.barcode.type.BarcodeType;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.dialogs.MsgBox;
import com.jaldetor.lib.dialogs.WaitDialog;
import com.jaldetor.lib.util.DateUtil;
import com.jaldetor.lib.util.StrUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the four buttons and as the spinner's selection listener.
 */
public class Load2Fragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Log switches; each is constant true, so every guarded log call runs.
     */
    private static final boolean D = true;
    private static final boolean I = true;
    private static final boolean E = true;

    /**
     * Flush size for pending tags: the tenth new EPC queued in a session sends all ten for lookup
     * at once.
     */
    private static final int MAX_TAG_COUNT = 10;
    /**
     * Milliseconds before the first flush tick and between later ticks, so fewer than
     * MAX_TAG_COUNT pending tags still get looked up within about this long.
     */
    private static final int CHECK_TAG_INTERVAL = 300;

    private ConstraintLayout layoutContent;
    private Spinner spnGroup;
    private TextView txtLocation;
    private Button btnGroup;
    private Button btnLoad;
    private Button btnDeleteGroup;
    private Button btnDeleteAllGroup;
    private ListView lstLoad;

    private GroupListAdapter adpGroup;
    private LoadListAdapter adpLoad;

    private boolean isAction = false;

    /**
     * processTagData tests dlgGroup before dlgLoad, so if both exist and are ready, tag reads go
     * to the group dialog.
     */
    private MakeGroupDialog dlgGroup = null;
    private LoadInputDialog dlgLoad = null;

    /**
     * Created when group-dialog inventory starts, and cancelled and set to null when it stops.
     */
    private Timer timer = null;
    /**
     * EPCs waiting for lookup. Each flush replaces the field with a new list and gives the old one
     * to a worker thread, so the worker owns its batch. Because the field is reassigned, the code
     * cannot lock on it; every access is guarded by lstFilter's monitor instead.
     */
    private List<String> lstTags = new ArrayList<String>();
    /**
     * Every EPC queued during the current group-dialog session, so repeated reads of the same tag
     * are ignored. It is cleared when the dialog opens, on save or next, and through clearFilter.
     * It also serves as the lock object for both lists.
     */
    private List<String> lstFilter = new ArrayList<String>();

    public Load2Fragment() {
        super(Load2Fragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load2, container, false);

        btnGroup = (Button) view.findViewById(R.id.action_group);
        btnGroup.setOnClickListener(this);

        btnLoad = (Button) view.findViewById(R.id.action_load);
        btnLoad.setOnClickListener(this);

        layoutContent = (ConstraintLayout) view.findViewById(R.id.layout_content);

        spnGroup = (Spinner) view.findViewById(R.id.classify_type);
        adpGroup = new GroupListAdapter();
        spnGroup.setAdapter(adpGroup);
        spnGroup.setOnItemSelectedListener(this);

        btnDeleteGroup = (Button) view.findViewById(R.id.delete_group);
        btnDeleteGroup.setOnClickListener(this);

        btnDeleteAllGroup = (Button) view.findViewById(R.id.delete_all_group);
        btnDeleteAllGroup.setOnClickListener(this);

        txtLocation = (TextView) view.findViewById(R.id.item_data);
        
        lstLoad = (ListView) view.findViewById(R.id.load_list);
        adpLoad = new LoadListAdapter();
        lstLoad.setAdapter(adpLoad);

        // Must run after the adapters and txtLocation are set, because it also fills the load list
        // and the location text for the first group.
        updateGroupList();

        // An empty group table leads straight to the offer to create one.
        if (adpGroup.getCount() <= 0) {
            showNothingGroupDialog();
        }

        if (I) ALog.i(TAG, true, "INFO. onCreateView()");

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_group:
                showMakeGroupDialog();
                
                break;
            case R.id.action_load:
                showLoadDialog();
                
                break;
            case R.id.delete_all_group:
                deleteAllGroup();

                break;
            case R.id.delete_group:
                deleteGroup();

                break;
            default:

                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Replaces the load list and location text with those of the group now selected.
        updateLoadListFromGroupItem(position);

        if (I) ALog.i(TAG, true, "INFO. onItemSelected() position :" + position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Only the goods list is cleared; txtLocation keeps whatever it last showed.
        adpLoad.clear();

        if (I) ALog.i(TAG, true, "INFO. onNothingSelected()");
    }

    @Override
    public void onReaderEvent(int event, final int result, String data) {
        // Widget work is posted with runOnUiThread, while tag data goes to processTagData, which
        // does its own thread handling.
        switch (event) {
            // Only a read with result 0 and non-null data is passed on; other results are ignored.
            case 1:
                if (result == 0
                        && data != null) {
                    processTagData(data);
                }

                break;
            // Both events re-enable the fragment's widgets and those of any dialog that still
            // exists.
            case 2:
            case 18:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableWidgets(true);
                        if (dlgGroup != null) {
                            dlgGroup.enableWidgets(true);
                        }
                        if (dlgLoad != null) {
                            dlgLoad.enableWidgets(true);
                        }
                    }
                });

                break;
            default:

                break;
        }
    }

    @Override
    public void onScannerEvent(BarcodeType barcodeType, final String data) {
        // Barcode reads are used only as the load location, so they are ignored unless a load
        // dialog exists and is ready.
        if (dlgLoad != null && dlgLoad.isReady()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!StrUtil.isNullOfEmpty(data)) {
                        dlgLoad.setLocation(data);

                        playSuccess();
                    }
                    // The decode has ended with this read or no-read, so the dialog leaves its
                    // action state.
                    dlgLoad.stopAction();
                }
            });
        }
    }
    @Override
    public void enableWidgets(boolean enabled) {
        // The null checks let this run before the views exist. Apart from the group button, every
        // widget also needs at least one group: with enabled true and zero groups, only btnGroup
        // is turned on.
        if (btnGroup != null) {
            btnGroup.setEnabled(enabled);
        }

        if (spnGroup != null && adpGroup != null) {
            spnGroup.setEnabled(enabled && adpGroup.getCount() > 0);
        }

        if (btnLoad != null && adpGroup != null) {
            btnLoad.setEnabled(enabled && adpGroup.getCount() > 0);
        }

        if (btnDeleteGroup != null && adpGroup != null) {
            btnDeleteGroup.setEnabled(enabled && adpGroup.getCount() > 0);
        }

        if (btnDeleteAllGroup != null && adpGroup != null) {
            btnDeleteAllGroup.setEnabled(enabled && adpGroup.getCount() > 0);
        }
    }

    private void showNothingGroupDialog() {
        // Confirming opens the make-group dialog so the user can create the first group.
        MessageDialog dlg = new MessageDialog(getActivity());
        dlg.show(R.string.load_group_nothing, new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                showMakeGroupDialog();

                if (I) ALog.i(TAG, true, "INFO. showNothingGroupDialog.onPositiveClick()");
            }
        });

        if (I) ALog.i(TAG, true, "INFO. showNothingGroupDialog()");
    }

    private void showMakeGroupDialog() {
        // A new dialog is made on each call. It is sized to 90% of the visible window and
        // prefilled with the next default name. The session filter is emptied, so tags from an
        // earlier session can be read again.
        dlgGroup = new MakeGroupDialog(getActivity());

        final String groupName = getNextGroupName();
        final Rect rc = getWindowRect();
        lstFilter.clear();
        dlgGroup.show(rc.width() * 0.9, rc.height() * 0.9, groupName, new DialogSaveListener() {
            @Override
            public boolean isInventory() {
                return Load2Fragment.this.isInventory();
            }

            @Override
            public void clearFilter() {
                // Pending tags are dropped without a lookup; batches already given to workers are
                // not affected, because they no longer sit in lstTags.
                synchronized (lstFilter) {
                    lstTags.clear();

                    lstFilter.clear();
                    lstTags = new ArrayList<>();
                }
            }

            @Override
            public boolean dialogKeyDown(int keyCode, KeyEvent event) {
                // The trigger key toggles inventory. If inventory is not running, it starts it; if
                // it is running and push mode is off, the same key stops it. Returns true only
                // when the press was handled.
                if (dlgGroup != null && dlgGroup.isReady()) {
                    if (!isInventory()) {
                        dlgGroup.startInventory();

                        startInventory();
                        enableWidgets(true);

                        // Each tick takes the lock and, if any tags are pending, swaps the list
                        // out and starts a lookup. Tags that arrive more slowly than MAX_TAG_COUNT
                        // fills therefore still reach the dialog.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (lstFilter) {
                                    if (lstTags.size() > 0) {
                                        List<String> tag = lstTags;
                                        lstTags = new ArrayList<>();

                                        beginUpdateGoodsCode(tag);
                                    }
                                }
                            }
                        }, CHECK_TAG_INTERVAL, CHECK_TAG_INTERVAL);

                        if (I) ALog.i(TAG, true, "INFO. showMakeGroupDialog().dialogKeyDown() - Start inventory");

                        return true;
                    } else {
                        // In push mode the stop comes from dialogKeyUp, so a repeated key-down
                        // while reading falls through to return false.
                        if (!Config.isPushMode()) {
                            if (D) ALog.d(TAG, true, "INFO. showMakeGroupDialog().dialogKeyDown() - Stop inventory");

                            stopInventory();
                            dlgGroup.stopInventory();

                            // The timer is cancelled before the last flush, and the flush takes the
                            // shared lock, so a tick still running cannot flush the same pending
                            // list at the same time as the step below.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }

                            // A last flush picks up tags read after the final timer tick.
                            synchronized (lstFilter) {
                                if (lstTags.size() > 0) {
                                    List<String> tag = lstTags;
                                    lstTags = new ArrayList<>();

                                    beginUpdateGoodsCode(tag);
                                }
                            }

                            enableWidgets(true);

                            if (I) ALog.i(TAG, true, "INFO. showMakeGroupDialog().dialogKeyDown() - Stop inventory");

                            return true;
                        }
                    }
                }

                return false;
            }

            @Override
            public boolean dialogKeyUp(int keyCode, KeyEvent event) {
                // Used only in push mode: releasing the key runs the same stop sequence as the
                // key-down stop path, including the last flush.
                if (dlgGroup != null && dlgGroup.isReady() && Config.isPushMode()) {
                    if (D) ALog.d(TAG, true, "INFO. showMakeGroupDialog().dialogKeyUp() - Stop inventory");

                    stopInventory();
                    dlgGroup.stopInventory();

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    synchronized (lstFilter) {
                        if (lstTags.size() > 0) {
                            List<String> tag = lstTags;
                            lstTags = new ArrayList<>();

                            beginUpdateGoodsCode(tag);
                        }
                    }

                    enableWidgets(true);

                    if (I) ALog.i(TAG, true, "INFO. showMakeGroupDialog().dialogKeyUp() - Stop inventory");

                    return true;
                }

                return false;
            }

            @Override
            public void onSaveClick(String groupName, List<LoadItem> items) {
                lstFilter.clear();
                saveGroupLoadList(groupName, items);

                updateGroupList();

                dlgGroup = null;

                if (I) ALog.i(TAG, true, "INFO. showMakeGroupDialog().onSaveClick([%s], [%d])", groupName, items.size());
            }

            @Override
            public void onNextClick(String groupName, List<LoadItem> items) {
                lstFilter.clear();

                saveGroupLoadList(groupName, items);

                updateGroupList();

                dlgGroup.setGroupName(getNextGroupName());

                if (I) ALog.i(TAG, true, "INFO. showMakeGroupDialog().onNextClick([%s], [%d])", groupName, items.size());
            }
        });

        if (I) ALog.i(TAG, true, "INFO. showMakeGroupDialog()");
    }

    private void deleteGroup() {
        // Asks for confirmation, naming the selected group, then deletes that group's data in one
        // transaction.
        final int position = spnGroup.getSelectedItemPosition();
        final GroupItem item = adpGroup.getItem(position);

        // The group name is followed directly by the question text, with no separator.
        final String msg = String.format(Locale.US, "%s%s", item.getName(), getString(R.string.question_delete_group));

        QuestionDialog dlg = new QuestionDialog(getActivity());
        dlg.show(msg, new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                SQLiteDatabase db = DbManager.getWriteDatabase();
                // Goods rows go first because their delete finds them through the link table;
                // removing the links first would leave the goods rows behind. Each failure path
                // calls endTransaction without setTransactionSuccessful, so SQLite rolls back the
                // steps already done.
                db.beginTransaction();

                // load item table rows
                if (!deleteLoadItemFromGroupId(db, item.getId())) {
                    db.endTransaction();
                    if (E) ALog.e(TAG, true, "ERROR. deleteGroup() - Failed to delete load items");
                    return;
                }

                // group item table row
                if (!deleteGroupItem(db, item.getId())) {
                    db.endTransaction();
                    if (E) ALog.e(TAG, true, "ERROR. deleteGroup() - Failed to delete group item");
                    return;
                }

                // group and load reference table row
                if (!deleteGroupLoadRefFromGroupId(db, item.getId())) {
                    db.endTransaction();
                    if (E) ALog.e(TAG, true, "ERROR. deleteGroup() - Failed to delete group and load reference");
                    return;
                }

                // The commit happens only after all three deletes succeed; the list is then
                // reloaded so the spinner drops the group.
                db.setTransactionSuccessful();
                db.endTransaction();

                updateGroupList();
            }
        });

        if (I) ALog.i(TAG, true, "INFO. deleteGroup()");
    }

    private void deleteAllGroup() {
        // Empties all three tables in one transaction. Each delete is unconditional, so the order
        // does not affect which rows are removed, and any failure rolls back all of them.
        QuestionDialog dlg = new QuestionDialog(getActivity());
        dlg.show(R.string.question_delete_all_group, new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                SQLiteDatabase db = DbManager.getWriteDatabase();
                db.beginTransaction();

                // load item table rows
                if (!deleteAllLoadItem(db)) {
                    db.endTransaction();
                    if (E) ALog.e(TAG, true, "ERROR. deleteGroup() - Failed to delete all load items");
                    return;
                }

                // group item table row
                if (!deleteAllGroupItem(db)) {
                    db.endTransaction();
                    if (E) ALog.e(TAG, true, "ERROR. deleteGroup() - Failed to delete all group item");
                    return;
                }

                // group and load reference table row
                if (!deleteAllGroupLoadRef(db)) {
                    db.endTransaction();
                    if (E) ALog.e(TAG, true, "ERROR. deleteGroup() - Failed to delete all group and load reference");
                    return;
                }

                db.setTransactionSuccessful();
                db.endTransaction();

                updateGroupList();
            }
        });

        if (I) ALog.i(TAG, true, "INFO. deleteAllGroup()");
    }

    private void showLoadDialog() {
        // The dialog is 90% of the visible window width and gets the groups from
        // adpGroup.getLoadGroupList. Key handling depends on the dialog's state: FindGroup uses
        // RFID inventory and Load uses barcode decoding, each toggled like the group dialog.
        dlgLoad = new LoadInputDialog(getActivity());

        final Rect rc = getWindowRect();
        final List<GroupItem> list = adpGroup.getLoadGroupList();
        dlgLoad.show(rc.width() * 0.9, list, new DialogLoadListener() {
            @Override
            public boolean isInventory() {
                return Load2Fragment.this.isInventory();
            }

            @Override
            public boolean isDecoding() {
                return Load2Fragment.this.isDecoding();
            }

            @Override
            public boolean dialogKeyDown(int keyCode, KeyEvent event) {
                if (dlgLoad != null && dlgLoad.isReady()) {
                    switch (dlgLoad.getState()) {
                        // Tag reads in this state go through processTagData to dlgLoad.checkGroup.
                        case FindGroup:
                            if (!isInventory()) {
                                startInventory();
                                dlgLoad.startAction();

                                if (I) ALog.i(TAG, true, "INFO. showLoadDialog().dialogKeyDown() - Start inventory");
                                return true;
                            } else {
                                if (!Config.isPushMode()) {
                                    stopInventory();
                                    dlgLoad.stopAction();

                                    if (I) ALog.i(TAG, true, "INFO. showLoadDialog().dialogKeyDown() - Stop inventory");
                                    return true;
                                }
                            }

                            break;
                        // Barcode reads in this state arrive at onScannerEvent and become the
                        // location.
                        case Load:
                            if (!isDecoding()) {
                                startDecode();
                                dlgLoad.startAction();

                                if (I) ALog.i(TAG, true, "INFO. showLoadDialog().dialogKeyDown() - Start decode");
                                return true;
                            } else {
                                if (!Config.isPushMode()) {
                                    stopDecode();
                                    dlgLoad.stopAction();

                                    if (I) ALog.i(TAG, true, "INFO. showLoadDialog().dialogKeyDown() - Stop decode");
                                    return true;
                                }
                            }

                            break;
                        default:

                            break;
                    }
                }

                return false;
            }

            @Override
            public boolean dialogKeyUp(int keyCode, KeyEvent event) {
                // Push mode only: releasing the key stops whichever reading the current state
                // started.
                if (dlgLoad != null && dlgLoad.isReady() && Config.isPushMode()) {
                    switch (dlgLoad.getState()) {
                        case FindGroup:
                            stopInventory();
                            dlgLoad.stopAction();

                            if (I) ALog.i(TAG, true, "INFO. showLoadDialog().dialogKeyUp() - Stop inventory");

                            break;
                        case Load:
                            stopDecode();
                            dlgLoad.stopAction();

                            if (I) ALog.i(TAG, true, "INFO. showLoadDialog().dialogKeyUp() - Stop decode");

                            break;
                        default:

                            break;
                    }

                    // Runs for every state, including those the switch does nothing for, so the
                    // dialog always leaves its action state when the key is released.
                    dlgLoad.stopAction();

                    return true;
                }

                return false;
            }

            @Override
            public void onLoadClick(GroupItem item) {
                WaitDialog.show(getContext(), R.string.msg_upload_load_data);
                beginLoadItem(item);

                if (I) ALog.i(TAG, true, "INFO. showLoadDialog().onLoadClick([%s])", item.toString());
            }
        });

        if (I) ALog.i(TAG, true, "INFO. showLoadDialog()");
    }

    private String getNextGroupName() {
        // The text of group_name followed by the group count plus one: three groups give a name
        // ending in 4.
        return String.format(Locale.US, "%s%d", getString(R.string.group_name), adpGroup.getCount() + 1);
    }

    private void updateGroupList() {
        // The list is always rebuilt from the database instead of being edited in place, so it
        // matches the tables after any write.
        adpGroup.clear();
        adpGroup.addAll(loadGroupList());
        adpGroup.notifyDataSetChanged();

        // With no groups the content area is hidden but keeps its space in the layout.
        layoutContent.setVisibility(adpGroup.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);

        if (adpGroup.getCount() > 0) {
            // The first group's items are loaded directly here rather than left to the selection
            // callback.
            spnGroup.setSelection(0);

            int position = spnGroup.getSelectedItemPosition();
            updateLoadListFromGroupItem(position);
        }

        // Widget states are evaluated again because they depend on the group count.
        enableWidgets(true);
    }

    private void updateLoadListFromGroupItem(int position) {
        GroupItem item = adpGroup.getItem(position);
        // The location is shown only for groups whose flag is set; other groups show an empty
        // field.
        txtLocation.setText(item.isFlag() ? item.getLocation() : "");

        adpLoad.clear();
        adpLoad.addAll(item.getItems());
        adpLoad.notifyDataSetChanged();
    }

    private void processTagData(String data) {
        // parseData comes from the base class and turns the raw read into the EPC used for every
        // check below.
        final String epc = parseData(data);

        if (this.dlgGroup != null && this.dlgGroup.isReady()) {
            synchronized (lstFilter) {
                // An EPC is queued only if it is not in this session's filter, not already
                // pending, and adpGroup.contains returns a negative value for it.
                if (!lstFilter.contains(epc) && adpGroup.contains(epc) < 0 && !lstTags.contains(epc)) {
                    lstFilter.add(epc);

                    lstTags.add(epc);

                    // Reaching the limit swaps the pending list out under the lock. For example,
                    // the tenth tag sends ten tags, and the eleventh starts a new list.
                    if (lstTags.size() >= MAX_TAG_COUNT) {
                        List<String> tag = lstTags;
                        lstTags = new ArrayList<>();

                        beginUpdateGoodsCode(tag);
                    }
                }
            }
        } else if (this.dlgLoad != null && this.dlgLoad.isReady()) {
            // The check touches the dialog, so it runs on the UI thread; a success sound plays
            // only when checkGroup returns true.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dlgLoad.checkGroup(epc)) {
                        playSuccess();
                    }
                }
            });
        }
    }

    private void beginUpdateGoodsCode(final List<String> tags) {
        isAction = true;

        // The lookup goes over the network on its own thread. Each batch gets its own thread, so
        // several lookups can be running at once and their results can reach the dialog in any
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (I) ALog.i(TAG, true, "+++ INFO. beginUpdateGoodsCode(%s)", tags.size());

                List<LoadItem> list;
                try {
                    list = getGoodsCodeList(tags);
                } catch (Exception e) {
                    if (E) ALog.e(TAG, true, e, "--- ERROR. beginUpdateGoodsCode(%s) - Failed to get goods code list [%s]", tags.size(), e.getMessage());

                    // The tags leave the session filter, so the next read queues them again.
                    synchronized (lstFilter) {
                        lstFilter.removeAll(tags);
                    }
                    endUpdateGoodsCode(e, null);
                    return;
                }

                endUpdateGoodsCode(null, list);

                if (I) ALog.i(TAG, true, "--- INFO. beginUpdateGoodsCode(%s)", tags.size());
            }
        }).start();
    }

    private void endUpdateGoodsCode(final Exception e, final List<LoadItem> list) {
        // The dialog and the isAction flag are touched only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isAction = false;

                // Results are dropped if the lookup failed or if the group dialog has been closed
                // or is not ready. A failed lookup's tags were taken out of the session filter.
                if (e == null && dlgGroup != null && dlgGroup.isReady()) {
                    playSuccess();
                    dlgGroup.addAll(list);
                }

                if (I) ALog.i(TAG, true, "INFO. endUpdateGoodsCode([%s], [%s])", e == null ? "" : e.getMessage(), list != null ? String.format(Locale.US, "%d", list.size()) : "");
            }
        });
    }

    private void beginLoadItem(final GroupItem item) {
        isAction = true;
        // Every path below ends in endLoadItem, so the wait dialog is always hidden and the list
        // always reloaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (I) ALog.i(TAG, true, "+++ INFO. beginLoadItem([%s])", item.toString());

                // upload load  data
                JSONObject res;
                // The upload sends the group's location and tags; a null response is turned into
                // an error carrying the set-location message.
                if ((res = WebMethod.callSetLocation(item.getLocation(), item.getTags())) == null) {
                    Exception e = new Exception(getString(R.string.err_msg_set_location));

                    if (E) ALog.e(TAG, true, "--- ERROR. beginLoadItem([%s]) - Failed to upload load data [%s]", item.toString(), e.getMessage());

                    endLoadItem(e, item);
                    return;
                }

                // check response result
                try {
                    // Any result_code other than 200 becomes a ResponseException with the server's
                    // message. A missing field makes org.json throw, and the catch below handles
                    // that the same way.
                    int resCode = res.getInt("result_code");
                    if (resCode != 200) {
                        String message = res.getString("message");

                        Exception e = new ResponseException(resCode, message);

                        if (E) ALog.e(TAG, true, "--- ERROR. beginLoadItem([%s]) - Failed to invalid response upload load data [%d:%s]", item.toString(), resCode, message);

                        endLoadItem(e, item);
                        return;
                    }
                } catch (Exception e) {
                    if (E) ALog.e(TAG, true, "--- ERROR. beginLoadItem([%s]) - Failed to invalid response upload load data [%s]", item.toString(), e.getMessage());

                    endLoadItem(e, item);
                    return;
                }

                // The local row is updated only after the server accepts the upload. It stores
                // whatever location, flag and load time the item carries.
                if (!updateLoadGroup(item)) {
                    if (E) ALog.e(TAG, true, "--- ERROR. beginLoadItem([%s]) - Failed to update load group info", item.toString());

                    endLoadItem(new Exception("Failed to update load group info"), item);
                    return;
                }

                endLoadItem(null, item);

                if (I) ALog.i(TAG, true, "--- INFO. beginLoadItem([%s])", item.toString());
            }
        }).start();
    }

    private void endLoadItem(final Exception e, final GroupItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitDialog.hide();

                isAction = false;
                updateGroupList();

                // Both messages put the group name in double quotes. The error form adds the
                // set-location text and the exception message in brackets, as in "Name"<text>
                // [message].
                if (e != null) {
                    MsgBox.showError(getContext(),
                            String.format(Locale.US, "\"%s\"%s [%s]", item.getName(),
                                getString(R.string.err_msg_set_location), e.getMessage()));
                } else {
                    MsgBox.show(getContext(),
                            String.format(Locale.US, "\"%s\"%s",
                                    item.getName(), getString(R.string.msg_upload_complete)));
                }

                if (I) ALog.i(TAG, true, "INFO. endLoadItem([%s])", e == null ? "" : e.getMessage());
            }
        });
    }

    private Rect getWindowRect() {
        // The visible display frame of the activity's window; both dialogs are sized as fractions
        // of it.
        Rect rc = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rc);

        return rc;
    }

    // doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value) {
        // A null value stays null, and the %s in the callers then writes the text null inside the
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes one group and all its goods in a single transaction. For each item it inserts the
     * goods row, reads its rowid and links it to the group's rowid. Any failure ends the
     * transaction without marking it successful, so nothing is kept and false is returned. An
     * empty item list saves a group with no goods.
     */
    private boolean saveGroupLoadList(String groupName, List<LoadItem> items) {
        SQLiteDatabase db = DbManager.getWriteDatabase();
        db.beginTransaction();

        int groupId;

        // add group item
        GroupItem groupItem = new GroupItem(groupName);
        if (!addGroupItem(db, groupItem)) {
            db.endTransaction();

            if (E) ALog.e(TAG, true, "ERROR. saveGroupLoadList([%s], [%d]) - Failed to add group item [%s]", groupName, items.size(), groupItem.toString());

            return false;
        }

        // get last group id
        if ((groupId = getLastInsertRowId(db)) == 0) {
            db.endTransaction();

            if (E) ALog.e(TAG, true, "ERROR. saveGroupLoadList([%s], [%d]) - Failed to get last group id [%s]", groupName, items.size(), groupItem.toString());

            return false;
        }

        // add load items
        for (LoadItem item : items) {
            // add load item
            if (!addLoadItem(db, item)) {
                db.endTransaction();

                if (E) ALog.e(TAG, true, "ERROR. saveGroupLoadList([%s], [%d]) - Failed to add load item [%s]", groupName, items.size(), item.toString());

                return false;
            }

            // get last load item id
            int goodsId;
            // The id must be read right after the insert, on the same connection, before the next
            // insert replaces it.
            if ((goodsId = getLastInsertRowId(db)) == 0) {
                db.endTransaction();

                if (E) ALog.e(TAG, true, "ERROR. saveGroupLoadList([%s], [%d]) - Failed to get last goods id [%s]", groupName, items.size(), item.toString());

                return false;
            }

            // add group and load item reference
            if (!addGroupLoadRef(db, groupId, goodsId)) {
                db.endTransaction();

                if (E) ALog.e(TAG, true, "ERROR. saveGroupLoadList([%s], [%d]) - Failed to add group to load reference [%d, %d]", groupName, items.size(), groupId, goodsId);

                return false;
            }
        }

        // The commit happens only when the group, every goods row and every link have been
        // written.
        db.setTransactionSuccessful();
        db.endTransaction();

        if (I) ALog.i(TAG, true, "INFO. saveGroupLoadList([%s], [%d])", groupName, items.size());

        return true;
    }

    private boolean addGroupItem(SQLiteDatabase db, GroupItem item) {
        // The flag is stored as 1 or 0, and the create time uses the same pattern that
        // loadGroupList parses.
        String query = String.format(Locale.US,
                "INSERT OR IGNORE INTO TB_LOAD_GROUP(\n" +
                        "    GROUP_NAME, LOAD_FLAG, CREATE_TIME\n" +
                        "    ) VALUES ('%s', %d, '%s')",
                escapeSql(item.getName()), item.isFlag() ? 1 : 0, DateUtil.format(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        if (!DbUtil.execQeury(db, query)) {
            if (E) ALog.e(TAG, true, "ERROR. addGroupItem([%s]) - Failed to insert group item", item.toString());
            return false;
        }

        if (I) ALog.i(TAG, true, "INFO. addGroupItem([%s])", item.toString());

        return true;
    }

    private boolean deleteGroupItem(SQLiteDatabase db, int groupId) {
        // Removes only the group row; its goods and links are handled by the other delete helpers.
        String query = String.format(Locale.US, "DELETE FROM TB_LOAD_GROUP WHERE GROUP_ID = %d", groupId);
        if (!DbUtil.execQeury(db, query)) {
            if (E) ALog.e(TAG, true, "ERROR. deleteGroupItem(%d) - Failed to delete group item", groupId);
            return false;
        }

        if (I) ALog.i(TAG, true, "INFO. deleteGroupItem(%d)", groupId);

        return true;
    }

    private boolean deleteAllGroupItem(SQLiteDatabase db) {
        String query = "DELETE FROM TB_LOAD_GROUP";
        if (!DbUtil.execQeury(db, query)) {
            if (E) ALog.e(TAG, true, "ERROR. deleteAllGroupItem() - Failed to delete all group item");
            return false;
        }

        if (I) ALog.i(TAG, true, "INFO. deleteAllGroupItem()");

        return true;
    }

    private boolean addLoadItem(SQLiteDatabase db, LoadItem item) {
        // Code and tag are escaped; the create time uses the pattern loadLoadItemFromGroupId
        // parses.
        String query = String.format(Locale.US,
                "INSERT OR IGNORE INTO TB_LOAD_GOODS(\n" +
                        "    GOODS_CD, GOODS_TAG, CREATE_TIME\n" +
                        "    ) VALUES ('%s', '%s', '%s')",
                escapeSql(item.getCode()), escapeSql(item.getTag()), DateUtil.format(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        if (!DbUtil.execQeury(db, query)) {
            if (E) ALog.e(TAG, true, "ERROR. addLoadItem([%s]) - Failed to insert load item", item.toString());
            return false;
        }

        if (I) ALog.i(TAG, true, "INFO. addLoadItem([%s])", item.toString());

        return true;
    }

    private boolean deleteLoadItemFromGroupId(SQLiteDatabase db, int groupId) {
        // Finds the goods through the link table, so it must run while the group's link rows still
        // exist.
        String query = String.format(Locale.US,
                "DELETE FROM TB_LOAD_GOODS WHERE GOODS_ID IN " +
                        "(SELECT GOODS_ID FROM TB_LOAD_GROUP_GOODS WHERE GROUP_ID = %d)",
                groupId);
        if (!DbUtil.execQeury(db, query)) {
            if (E) ALog.e(TAG, true, "ERROR. deleteLoadItemFromGroupId(%d) - Failed to delete load item", groupId);
            return false;
        }

        if (I) ALog.i(TAG, true, "INFO. deleteLoadItemFromGroupId(%d)", groupId);

        return true;
    }

    private boolean deleteAllLoadItem(SQLiteDatabase db) {
        String query = "DELETE FROM TB_LOAD_GOODS";
        if (!DbUtil.execQeury(db, query)) {
            if (E) ALog.e(TAG, true, "ERROR. deleteAllLoadItem() - Failed to delete all load item");
            return false;
        }

        if (I) ALog.i(TAG, true, "INFO. deleteAllLoadItem()");

        return true;
    }

    private boolean addGroupLoadRef(SQLiteDatabase db, int groupId, int goodsId) {
        // Links one goods id to one group id; it is called once for each saved goods row.
        String query = String.format(Locale.US,
                "INSERT OR IGNORE INTO TB_LOAD_GROUP_GOODS(\n" +
                        "    GROUP_ID, GOODS_ID) VALUES (%d, %d)",
                groupId, goodsId);
        if (!DbUtil.execQeury(db, query)) {
            if (E) ALog.e(TAG, true, "ERROR. addGroupLoadRef(%d, %d) - Failed to insert group and load reference", groupId, goodsId);
            return false;
        }

        if (I) ALog.i(TAG, true, "INFO. addGroupLoadRef(%d, %d)", groupId, goodsId);

        return true;
    }

    private boolean deleteGroupLoadRefFromGroupId(SQLiteDatabase db, int groupId) {
        // Removes every link for the group; it runs last in deleteGroup, after the subquery delete
        // no longer needs them.
        String query = String.format(Locale.US, "DELETE FROM TB_LOAD_GROUP_GOODS WHERE GROUP_ID = %d", groupId);
        if (!DbUtil.execQeury(db, query)) {
            if (E) ALog.e(TAG, true, "ERROR. deleteGroupLoadRefFromGroupId(%d) - Failed to delete group and load reference", groupId);
            return false;
        }

        if (I) ALog.i(TAG, true, "INFO. deleteGroupLoadRefFromGroupId(%d)", groupId);

        return true;
    }

    private boolean deleteAllGroupLoadRef(SQLiteDatabase db) {
        String query = "DELETE FROM TB_LOAD_GROUP_GOODS";
        if (!DbUtil.execQeury(db, query)) {
            if (E) ALog.e(TAG, true, "ERROR. deleteAllGroupLoadRef() - Failed to delete all group and load reference");
            return false;
        }

        if (I) ALog.i(TAG, true, "INFO. deleteAllGroupLoadRef()");

        return true;
    }

    private int getLastInsertRowId(SQLiteDatabase db) {
        // last_insert_rowid is tied to the connection, so it must be read from the same database
        // object that did the insert.
        Integer id = DbUtil.getItem(db, "SELECT last_insert_rowid() AS ROW_ID", new DbUtil.ItemMaker<Integer>() {
            @Override
            public Integer getItem(Cursor c) {
                int index;
                index = c.getColumnIndex("ROW_ID");
                int id = c.getInt(index);

                return new Integer(id);
            }
        });

        // No row gives 0, which callers treat as failure.
        if (id == null) {
            if (E) ALog.e(TAG, true, "ERROR. getLastInsertRowId() - Failed to not found row id");
            return 0;
        }

        if (I) ALog.i(TAG, true, "INFO. getLastInsertRowId() - [%d]", id);

        return id.intValue();
    }

    private List<LoadItem> getGoodsCodeList(List<String> tags)
            throws Exception {
        // download goods code list
        JSONObject res;
        // A null response becomes an exception with the goods-code error text, which
        // beginUpdateGoodsCode catches.
        if ((res = WebMethod.callGetGoodsCode(tags)) == null) {
            if (E) ALog.e(TAG, true, "ERROR. downloadPickingList([%d]) - Failed to get goods code list", tags.size());
            throw new Exception(getString(R.string.err_msg_get_goods_code_list));
        }

        // Any code other than 200 throws a ResponseException with the server's message. A missing
        // field makes org.json throw, and that exception goes to the caller.
        int resCode = res.getInt("result_code");
        if (resCode != 200) {
            String message = res.getString("message");
            if (E) ALog.e(TAG, true, "ERROR. downloadPickingList() - Failed to download goods code list [%d:%s]", resCode, message);
            throw new ResponseException(resCode, message);
        }

        JSONArray result = res.getJSONArray("result");

        List<LoadItem> list = new ArrayList<>();
        // An entry that fails to become a LoadItem is logged and skipped, so a result array of
        // five entries with one bad entry yields four items.
        for (int i = 0; i < result.length(); i++) {
            LoadItem item;
            try {
                item = new LoadItem(result.getJSONObject(i));
            } catch (Exception e) {
                if (E) ALog.e(TAG, true, e, "ERROR. downloadPickingList() - Failed to make load item [%s]", String.valueOf(result.opt(i)));
                continue;
            }

            list.add(item);
        }

        if (I) ALog.i(TAG, true, "INFO. downloadPickingList([%d]) - [%d]", tags.size(), list.size());

        return list;
    }

    private List<GroupItem> loadGroupList() {
        // load group item list from group item table
        List<GroupItem> list = DbUtil.getList(DbManager.getReadDatabase(),
                "SELECT GROUP_ID, GROUP_NAME, LOAD_FLAG, LOAD_LOCATION, CREATE_TIME, LOAD_TIME FROM TB_LOAD_GROUP",
                new DbUtil.ItemMaker<GroupItem>() {
                    @Override
                    public GroupItem getItem(Cursor c) {
                        int index;
                        index = c.getColumnIndex("GROUP_ID");
                        int id = c.getInt(index);

                        index = c.getColumnIndex("GROUP_NAME");
                        String name = c.getString(index);

                        index = c.getColumnIndex("LOAD_FLAG");
                        // Any positive stored value counts as set, not only 1.
                        boolean flag = c.getInt(index) > 0;

                        index = c.getColumnIndex("LOAD_LOCATION");
                        String location = c.getString(index);

                        index = c.getColumnIndex("CREATE_TIME");
                        String date = c.getString(index);
                        // A null or empty time gives a null Date instead of a parse attempt.
                        Date createTime = StrUtil.isNullOfEmpty(date) ? null : DateUtil.parse(date, "yyyy-MM-dd HH:mm:ss");

                        index = c.getColumnIndex("LOAD_TIME");
                        date = c.getString(index);
                        Date loadTime = StrUtil.isNullOfEmpty(date) ? null : DateUtil.parse(date, "yyyy-MM-dd HH:mm:ss");

                        return new GroupItem(id, name, flag, location, createTime, loadTime);
                    }
                });

        // Runs one goods query per group, so the reload cost grows with the number of groups.
        for (GroupItem item : list) {
            // load load item list from group item id
            List<LoadItem> items = loadLoadItemFromGroupId(item.getId());
            item.addAll(items);
        }

        if (I) ALog.i(TAG, true, "INFO. loadGroupList() - [%d]", list.size());

        return list;
    }

    private List<LoadItem> loadLoadItemFromGroupId(int groupId) {
        // Goods rows are reached only through the link table, so a goods row with no link to this
        // group is never returned.
        List<LoadItem> list = DbUtil.getList(DbManager.getReadDatabase(),
                String.format(Locale.US,
                        "SELECT \n" +
                                "    A.GOODS_ID, GOODS_CD, GOODS_TAG, CREATE_TIME \n" +
                                "FROM TB_LOAD_GOODS A JOIN TB_LOAD_GROUP_GOODS B \n" +
                                "    ON A.GOODS_ID = B.GOODS_ID \n" +
                                "WHERE B.GROUP_ID = %d", groupId),
                new DbUtil.ItemMaker<LoadItem>() {
                    @Override
                    public LoadItem getItem(Cursor c) {
                        int index;
                        index = c.getColumnIndex("GOODS_ID");
                        int id = c.getInt(index);

                        index = c.getColumnIndex("GOODS_CD");
                        String code = c.getString(index);

                        index = c.getColumnIndex("GOODS_TAG");
                        String tag = c.getString(index);

                        index = c.getColumnIndex("CREATE_TIME");
                        String date = c.getString(index);
                        Date createTime = StrUtil.isNullOfEmpty(date) ? null : DateUtil.parse(date, "yyyy-MM-dd HH:mm:ss");

                        return new LoadItem(id, code, tag, createTime);
                    }
                });

        if (I) ALog.i(TAG, true, "INFO. loadLoadItemFromGroupdId(%d) - [%d]", groupId, list.size());

        return list;
    }

    private boolean updateLoadGroup(GroupItem item) {
        // Runs directly on the write database, outside any transaction. The location is escaped
        // and the load time uses the shared date pattern.
        String query = String.format(Locale.US,
                "UPDATE TB_LOAD_GROUP SET LOAD_LOCATION = '%s', LOAD_FLAG = %d, \n" +
                        "LOAD_TIME = '%s' WHERE GROUP_ID = %d",
                escapeSql(item.getLocation()),
                item.isFlag() ? 1 : 0,
                DateUtil.format(item.getLoadTime(), "yyyy-MM-dd HH:mm:ss"),
                item.getId());
        if (!DbUtil.execQeury(DbManager.getWriteDatabase(), query)) {
            if (E) ALog.e(TAG, true, "ERROR. updateLoadGroup([%s]) - Failed to update loaded group info", item.toString());
            return false;
        }

        if (I) ALog.i(TAG, true, "INFO. updateLoadGroup([%s])", item.toString());

        return true;
    }
}
