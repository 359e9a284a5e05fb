/*
 * Downloads a classified goods list for the classify type chosen in the spinner, stores it in the
 * local TB_CLASSIFIED table, and then matches RFID tag reads against the rows that are not yet
 * picked so the user can confirm one item at a time. Import runs on a worker thread:
 * downloadClassifiedList inserts the rows in one transaction, lookupTagFilterList caches the
 * unpicked tags in lstTagFilter, and endDownloadClassifiedList updates the screen on the UI
 * thread. Reader event 1 feeds processTagData, which selects the first matching item while none is
 * selected. Complete sends a done mark to the server, sets PICKING_FLAG = 1 locally and rebuilds
 * the tag cache. isAction, selectItem and lstTagFilter are shared by the UI handlers, the worker
 * threads and the reader callback.
 */
package com.jaldetor.app.rfid.corner.logis.fragments;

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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.adapters.SpinnerListAdapter;
import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.data.GoodsItem;
import com.jaldetor.app.rfid.corner.logis.database.DbManager;
import com.jaldetor.app.rfid.corner.logis.database.DbUtil;
import com.jaldetor.app.rfid.corner.logis.exceptions.ResponseException;
import com.jaldetor.app.rfid.corner.logis.network.WebMethod;
import com.jaldetor.app.rfid.corner.logis.types.ClassifyType;
import com.jaldetor.app.rfid.corner.logis.widgets.DisplayGoodsInfo;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.dialogs.MsgBox;
import com.jaldetor.lib.dialogs.WaitDialog;
import com.jaldetor.lib.util.DateUtil;
import com.jaldetor.lib.util.StrUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its four buttons and receives image download results from the
 * DisplayGoodsInfo panel.
 */
public class ClassifiedFragment extends BaseFragment implements View.OnClickListener,
        DisplayGoodsInfo.OnDownloadImageListener {
    /**
     * Every ALog call in this class passes this flag as its enable switch.
     */
    private static final boolean traceEnabled = true;
    private static final boolean verboseEnabled = true;

    private View view;

    private SpinnerListAdapter adpClassifyType;
    private Spinner spnClassifyType;
    private Button btnImport;
    private ImageButton btnReload;

    private DisplayGoodsInfo dpProductInfo;
    private Button btnComplete;
    private Button btnCancel;

    private ConstraintLayout layoutContent;
    private ConstraintLayout layoutActionButton;
    private ConstraintLayout layoutActionWait;

    /**
     * True while a download, delete or complete runs in the background. It is set before the
     * worker starts and cleared in the matching end method on the UI thread, and the trigger key
     * handlers do nothing while it is set.
     */
    private boolean isAction;

    /**
     * The item shown in the product panel. While it is non-null, processTagData ignores every tag.
     * Complete and cancel are enabled only when it is non-null and its flag is not set.
     */
    private GoodsItem selectItem;
    /**
     * Holds the GOODS_TAG values whose PICKING_FLAG is 0. It is rebuilt after each download,
     * delete and complete, and reads of any other tag are ignored.
     */
    private ArrayList<String> lstTagFilter;

    public ClassifiedFragment() {
        super(ClassifiedFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_classified, container, false);
        view.setBackgroundResource(R.color.fragement_background_normal);

        // The position of each entry in classify_type is what ClassifyType.codeOf receives, so
        // reordering the array changes which type is requested.
        String[] arrStrType = getResources().getStringArray(R.array.classify_type);
        adpClassifyType = new SpinnerListAdapter(arrStrType);
        spnClassifyType = view.findViewById(R.id.classify_type);
        spnClassifyType.setAdapter(adpClassifyType);

        btnImport = view.findViewById(R.id.action_load);
        btnImport.setOnClickListener(this);

        btnReload = view.findViewById(R.id.action_reload);
        btnReload.setOnClickListener(this);
        // The reload button, which deletes every stored row, stays hidden until a download
        // succeeds.
        btnReload.setVisibility(View.INVISIBLE);

        layoutContent = view.findViewById(R.id.layout_content);
        // The content area stays hidden until the first download attempt finishes.
        layoutContent.setVisibility(View.INVISIBLE);

        dpProductInfo = view.findViewById(R.id.layout_product_info);
        dpProductInfo.setDownloadImageListener(this);

        btnComplete = view.findViewById(R.id.action_complete);
        btnComplete.setOnClickListener(this);

        btnCancel = view.findViewById(R.id.action_cancel);
        btnCancel.setOnClickListener(this);

        layoutActionButton = view.findViewById(R.id.layout_action_button);
        layoutActionWait = view.findViewById(R.id.layout_action_wait);
        // The action buttons and the wait indicator are never shown together; onStartInventory and
        // onStopInventory swap them.
        layoutActionButton.setVisibility(View.VISIBLE);
        layoutActionWait.setVisibility(View.GONE);

        lstTagFilter = new ArrayList<>();

        // Starts with nothing selected and no background action running.
        isAction = false;
        selectItem = null;
        dpProductInfo.clear();

        ALog.i(TAG, traceEnabled, "INFO. onCreateView()");
        return view;
    }

    @Override
    public void onClick(View v) {
        // The reload button leads to deleting the whole stored list, not to downloading it again.
        switch(v.getId()) {
            case R.id.action_load:
                beginDownloadClassifiedList();
                break;
            case R.id.action_reload:
                beginDeleteAllClassifiedList();
                break;
            case R.id.action_complete:
                completeClassifiedItem();
                ALog.i(TAG, traceEnabled, "onClick");
                break;
            case R.id.action_cancel:
                cancelWork();
                break;
        }
    }

    @Override
    public void onReaderEvent(int event, int result, String data) {
        // Only event 1 with result 0 and non-null data is treated as a tag read. Events 2 and 18
        // recompute the enabled state on the UI thread, because that state depends on
        // isInventory().
        switch(event) {
            case 1:
                if(result == 0 && data != null) {
                    processTagData(data);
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

    @Override
    public void onStartInventory() {
        // The background color marks a running inventory, and the action buttons are replaced by
        // the wait layout so no button can be pressed during a scan.
        view.setBackgroundResource(R.color.fragement_background_inventory);
        layoutActionButton.setVisibility(View.GONE);
        layoutActionWait.setVisibility(View.VISIBLE);
        ALog.i(TAG, traceEnabled, "INFO. onStartInventory()");
    }

    @Override
    public void onStopInventory() {
        view.setBackgroundResource(R.color.fragement_background_normal);
        layoutActionButton.setVisibility(View.VISIBLE);
        layoutActionWait.setVisibility(View.GONE);
        ALog.i(TAG, traceEnabled, "INFO. onStopInventory()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While no background action runs, a press starts the inventory if it is idle. In toggle
        // mode, where push mode is off, a press during inventory stops it; in push mode, stopping
        // is left to onKeyUp. The method returns true only when it consumed the key.
        if(!isAction) {
            if (!isInventory()) {
                startInventory();
                enableWidgets(true);
                ALog.i(TAG, traceEnabled, "INFO. onKeyDown() - Start inventory");
                return true;
            } else {
                if (!Config.isPushMode()) {
                    stopInventory();
                    enableWidgets(true);
                    ALog.i(TAG, traceEnabled, "INFO. onKeyDown() - Stop inventory");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(!isAction) {
            // In push mode, releasing the key ends the inventory that the press started.
            if (Config.isPushMode()) {
                stopInventory();
                enableWidgets(true);
                ALog.i(TAG, traceEnabled, "INFO. onKeyUp() - Stop inventory");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDownload(Exception ex) {
        // A failed image download is reported inside the product panel. A null exception means
        // success, and then only the log line is written.
        if(ex != null) {
            dpProductInfo.outputMessage(String.format(Locale.US, "%s [%s]",
                    getString(R.string.err_msg_download_image), ex.getMessage()));
        }
        ALog.i(TAG, traceEnabled, "INFO. onDownload([%s])",
                ex == null ? "" : ex.getMessage());
    }

    @Override
    public void enableWidgets(boolean enabled) {
        // Every control is disabled during inventory. Complete and cancel also need a selected
        // item whose flag is false, so a flagged selection keeps both disabled even when idle.
        if(spnClassifyType != null) spnClassifyType.setEnabled(enabled && !isInventory());
        if(btnImport != null) btnImport.setEnabled(enabled && !isInventory());
        if(btnReload != null) btnReload.setEnabled(enabled && !isInventory());
        if(btnComplete != null) btnComplete.setEnabled(enabled && !isInventory()
                && selectItem != null && !selectItem.isFlag());
        if(btnCancel != null) btnCancel.setEnabled(enabled && !isInventory()
                && selectItem != null && !selectItem.isFlag());
    }

    private void beginDownloadClassifiedList() {
        // ClassifyType.Unknown means no usable type is selected. The user is prompted and nothing
        // is started.
        ClassifyType classifyType = ClassifyType.codeOf(spnClassifyType.getSelectedItemPosition());
        if (classifyType == ClassifyType.Unknown) {
            MsgBox.show(getContext(), R.string.msg_select_classifiy_type);
            return;
        }

        // The dialog and isAction are set on the calling thread before the worker starts, so
        // trigger keys are already ignored while the request is in flight.
        WaitDialog.show(getContext(), R.string.msg_load_classified_list);
        isAction = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ALog.i(TAG, traceEnabled, "+++ INFO. beginDownloadClassifiedList()");
                try {
                    // The network call and the database inserts run off the UI thread. On failure
                    // the method returns before lookupTagFilterList, so the previous tag cache is
                    // kept.
                    downloadClassifiedList(classifyType);
                } catch (Exception ex) {
                    ALog.e(TAG, traceEnabled, ex, "--- ERROR. beginDownloadClassifiedList() - Failed to download classified list [%s]",
                            ex.getMessage());
                    endDownloadClassifiedList(ex);
                    return;
                }
                lookupTagFilterList();
                endDownloadClassifiedList(null);
                ALog.i(TAG, traceEnabled, "--- INFO. beginDownloadClassifiedList()");
            }
        });
        thread.start();
    }

    /**
     * Shared by the download and the complete paths. The content becomes visible in both outcomes.
     * Success shows the reload button and clears the panel; failure hides the reload button and
     * writes the error text into the panel. The selection is cleared either way, and isAction is
     * reset last.
     */
    private void endDownloadClassifiedList(Exception ex) {
        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutContent.setVisibility(View.VISIBLE);
                    if(ex == null) {
                        btnReload.setVisibility(View.VISIBLE);
                        selectItem = null;
                        dpProductInfo.clear();
                        enableWidgets(true);
                        WaitDialog.hide();
                    } else {
                        btnReload.setVisibility(View.INVISIBLE);
                        selectItem = null;
                        dpProductInfo.outputMessage(ex.getMessage());
                        enableWidgets(true);
                        WaitDialog.hide();
                    }
                    isAction = false;
                }
        });

        ALog.i(TAG, traceEnabled, "INFO. endLoadPickingList([%s])",
                ex == null ? "" : ex.getMessage());
    }

    /**
     * A null response raises a generic error, and a result_code other than 200 raises
     * ResponseException carrying the server message. Otherwise every element of "result" is
     * inserted inside a single transaction.
     */
    private void downloadClassifiedList(ClassifyType classifyType) throws Exception {
        JSONObject res;

        res = WebMethod.callGetClassifiedList(classifyType);
        if (res == null) {
            ALog.e(TAG, traceEnabled, "ERROR. downloadClassifiedList(%s) - Failed to download classified list",
                    classifyType.toString());
            throw new Exception(getString(R.string.err_msg_download_classified_list));
        }

        // getInt and getString throw JSONException when the key is missing, which reaches the
        // worker's catch as an ordinary failure.
        int resultCode = res.getInt("result_code");
        if(resultCode != 200) {
            String resultMessage = res.getString("message");

            ALog.e(TAG, traceEnabled, "ERROR. downloadClassifiedList(%s) - Failed to download classified list [%d:%s]",
                    classifyType.toString(), resultCode, resultMessage);
            throw new ResponseException(resultCode, resultMessage);
        }

        JSONArray result = res.getJSONArray("result");

        SQLiteDatabase db = DbManager.getWriteDatabase();
        // Every early exit below ends the transaction without marking it successful, which rolls
        // it back.
        db.beginTransaction();

        // An element that cannot be turned into a GoodsItem is logged and skipped without aborting
        // the batch. For example, 10 elements with one bad one commit 9 rows.
        for(int i = 0; i < result.length(); i++) {
            GoodsItem goodsItem;
            try {
                goodsItem = new GoodsItem(result.getJSONObject(i));
            } catch (Exception ex) {
                ALog.e(TAG, traceEnabled, ex, "ERROR. downloadClassifiedList(%s) - Failed to make goods item [%s]",
                        classifyType.toString(), String.valueOf(result.opt(i)));
                continue;
            }

            // A failed insert rolls back every row inserted so far by this call and ends the
            // download with an error naming the item.
            if (!addClassifyListItem(db, goodsItem)) {
                db.endTransaction();

                ALog.e(TAG, traceEnabled, "ERROR. downloadClassifiedList(%s) - Failed to download classified list [%s]",
                        classifyType.toString(), goodsItem.toString());
                throw new Exception(String.format(Locale.US, "%s [%s]",
                        getString(R.string.err_msg_insert_classified_item),
                        goodsItem.toString()));
            }
        }
        // The commit happens only after the whole array has been processed.
        db.setTransactionSuccessful();
        db.endTransaction();

        ALog.i(TAG, traceEnabled, "INFO. downloadClassifiedList(%s)",
                classifyType.toString());
    }

    /**
     * Replaces the contents of the shared list rather than the list object, so lstTagFilter keeps
     * pointing at the same instance. It runs on the worker threads.
     */
    private void lookupTagFilterList() {
        SQLiteDatabase db = DbManager.getReadDatabase();

        List<String> lstTag = getClassifiedTagList(db);
        lstTagFilter.clear();
        lstTagFilter.addAll(lstTag);

        ALog.i(TAG, traceEnabled, "INFO. lookupTagFilterList()");
    }

    /**
     * Asks for confirmation first; the delete then runs on a worker thread. The tag cache is
     * rebuilt in both outcomes. After a successful delete the table is empty, so the cache becomes
     * empty and every tag read is ignored until the next download.
     */
    private void beginDeleteAllClassifiedList() {
        MsgBox.showQuestion(getActivity(), R.string.msg_question_delete_classified_list,
                new MsgBox.OnClickListener() {
                    @Override
                    public void onClick() {
                        isAction = true;

                        WaitDialog.show(getActivity());

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if(!deleteAllClassifiedList()) {
                                    lookupTagFilterList();
                                    endDeleteAllClassifiedList(new Exception(getString(R.string.err_msg_delete_classified_list)));
                                    return;
                                }
                                lookupTagFilterList();
                                endDeleteAllClassifiedList(null);
                            }
                        });
                        thread.start();
                    }
                });
    }

    /**
     * Success hides the reload button and the content area and clears the selection. Failure keeps
     * both visible, leaves the current selection untouched and shows an error dialog.
     */
    private void endDeleteAllClassifiedList(Exception ex) {
        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ex == null) {
                        btnReload.setVisibility(View.INVISIBLE);
                        layoutContent.setVisibility(View.INVISIBLE);
                        WaitDialog.hide();
                        isAction = false;
                        selectItem = null;
                        dpProductInfo.clear();
                        enableWidgets(true);
                    } else {
                        btnReload.setVisibility(View.VISIBLE);
                        layoutContent.setVisibility(View.VISIBLE);
                        WaitDialog.hide();
                        isAction = false;
                        enableWidgets(true);
                        MsgBox.showError(getActivity(), ex.getMessage());
                    }
                }
        });

        ALog.i(TAG, traceEnabled, "INFO. endDeleteAllClassifiedList([%s])",
                ex == null ? "" : ex.getMessage());
    }

    /**
     * Does nothing without a selection. The classify type is taken from the spinner's current
     * position, not from the type used for the download.
     */
    private void completeClassifiedItem() {
        if (selectItem == null) {
            return;
        }

        WaitDialog.show(getContext(), R.string.msg_update_classifed_item);
        isAction = true;

        final ClassifyType classifyType = ClassifyType.codeOf(
                spnClassifyType.getSelectedItemPosition());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ALog.i(TAG, traceEnabled, "+++ INFO. completePickingItem()");
                try {
                    // selectItem is read inside the worker. It is cleared only later, by
                    // endDownloadClassifiedList on the UI thread.
                    uploadClassifiedItem(selectItem.getNo(), classifyType);
                } catch (Exception ex) {
                    ALog.e(TAG, traceEnabled, ex, "--- ERROR. completePickingItem() - Failed to upload classified item [%s]",
                            ex.getMessage());
                    endDownloadClassifiedList(ex);
                    return;
                }
                // The completed row now has PICKING_FLAG = 1, so the rebuilt cache drops its tag
                // and reading that tag again is ignored.
                lookupTagFilterList();
                endDownloadClassifiedList(null);
                ALog.i(TAG, traceEnabled, "--- INFO. completePickingItem()");
            }
        });
        thread.start();
    }

    /**
     * The server is called first, and the local flag is updated only after a 200 result. If the
     * local update fails afterwards, the error is reported even though the server call already
     * succeeded.
     */
    private void uploadClassifiedItem(int goodsNo, ClassifyType classifyType) throws Exception {
        JSONObject res;

        res = WebMethod.callSetClassifiedDone(goodsNo, classifyType);
        if (res == null) {
            ALog.e(TAG, traceEnabled, "ERROR. uploadClassifiedItem(%d, %s) - Failed to upload classified item",
                    goodsNo, classifyType.toString());
            throw new Exception(getString(R.string.err_msg_upload_classified_item));
        }

        int resultCode = res.getInt("result_code");
        if(resultCode != 200) {
            String resultMessage = res.getString("message");

            ALog.e(TAG, traceEnabled, "ERROR. uploadClassifiedItem(%d, %s) - Failed to download picking list [%d:%s]",
                    goodsNo, classifyType.toString(), resultCode, resultMessage);
            throw new ResponseException(resultCode, resultMessage);
        }

        SQLiteDatabase db = DbManager.getWriteDatabase();
        db.beginTransaction();

        // goodsNo is an int formatted with %d, so it needs no quoting or escaping.
        String query = String.format(Locale.US,
                "UPDATE TB_CLASSIFIED SET PICKING_FLAG = 1 WHERE GOODS_NO = %d",
                goodsNo);
        if(!DbUtil.execQeury(db, query)) {
            db.endTransaction();

            ALog.e(TAG, traceEnabled, "ERROR. uploadClassifiedItem(%d, %s) - Failed to delete classified item",
                    goodsNo, classifyType.toString());
            throw new Exception(getString(R.string.err_msg_update_classified_item));
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        ALog.i(TAG, traceEnabled, "INFO. uploadClassifiedItem(%d, %s)",
                goodsNo, classifyType.toString());
    }

    /**
     * Drops the selection without touching the database. The tag stays in lstTagFilter, so reading
     * it again selects the same item.
     */
    private void cancelWork() {
        selectItem = null;
        dpProductInfo.clear();
        enableWidgets(true);

        ALog.i(TAG, traceEnabled, "INFO. cancelWork()");
    }

    /**
     * parseData turns the raw reader string into the tag that is compared with the cache. The
     * cache check comes first, then the selection check, so while an item is shown every tag is
     * ignored. playSuccess runs even when the database lookup returns null; in that case the panel
     * is cleared and selectItem stays null.
     */
    private void processTagData(String readData) {
        String tag = parseData(readData);
        if(!lstTagFilter.contains(tag))
            return;

        if(selectItem != null) {
            return;
        }

        selectItem = getGoodsItem(tag);
        playSuccess();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(selectItem != null) {
                    dpProductInfo.setGoodsItem(selectItem);
                } else {
                    dpProductInfo.clear();
                }
            }
        });
    }

    /**
     * The string fields are escaped with DbUtil.safe and wrapped in quotes. PICKING_FLAG is stored
     * as '0' and CREATE_TIME as SQLite's local current time, whatever the item holds. With INSERT
     * OR IGNORE, a row that conflicts with a table constraint is skipped rather than failing the
     * batch.
     */
    private boolean addClassifyListItem(SQLiteDatabase db, GoodsItem goodsItem) {
        String query;

        query = String.format(Locale.US,
                "INSERT OR IGNORE INTO TB_CLASSIFIED(\n" +
                "GOODS_NO, GOODS_CD, GOODS_TAG, IMG_S, BRAND_NM, \n" +
                "PICKING_FLAG, CREATE_TIME \n) VALUES (%d, '%s', '%s', '%s', '%s', \n'0', datetime('now', 'localtime'))",
                goodsItem.getNo(), DbUtil.safe(goodsItem.getCode()), DbUtil.safe(goodsItem.getTag()),
                DbUtil.safe(goodsItem.getImageUrl()), DbUtil.safe(goodsItem.getBrandName()),
                goodsItem.isFlag(),
                goodsItem.getCreateTime());

        if(!DbUtil.execQeury(db, query)) {
            ALog.e(TAG, traceEnabled, "ERROR. addClassifyListItem([%s]) - Failed to insert classified list item",
                    goodsItem.toString());
            return false;
        }

        ALog.i(TAG, traceEnabled, "INFO. addClassifyListItem([%s])",
                goodsItem.toString());

        return true;
    }

    /**
     * Builds the unpicked tag list from all rows with PICKING_FLAG = 0. The column index is looked
     * up on every row handed to the maker.
     */
    private List<String> getClassifiedTagList(SQLiteDatabase db) {
        String query = "SELECT GOODS_TAG FROM TB_CLASSIFIED WHERE PICKING_FLAG = 0";
        List<String> lstTag = DbUtil.getList(db, query, new DbUtil.ItemMaker<String>() {
            @Override
            public String getItem(Cursor cursor) {
                int nColGoodsTag = cursor.getColumnIndex("GOODS_TAG");
                return cursor.getString(nColGoodsTag);
            }
        });

        ALog.i(TAG, traceEnabled, "INFO. getClassifiedTagList() - [%d]", lstTag.size());

        return lstTag;
    }

    /**
     * Runs a single DELETE inside a transaction and returns false without committing when the
     * statement fails.
     */
    private boolean deleteAllClassifiedList() {
        SQLiteDatabase db = DbManager.getWriteDatabase();
        db.beginTransaction();

        String query = "DELETE FROM TB_CLASSIFIED";
        if(!DbUtil.execQeury(db, query)) {
            db.endTransaction();

            ALog.e(TAG, traceEnabled, "ERROR. deleteAllClassifiedList() - Failed to delete classified list");
            return false;
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        ALog.i(TAG, traceEnabled, "INFO. deleteAllClassifiedList()");

        return true;
    }

    /**
     * Looks the row up by its exact tag, with the tag escaped through DbUtil.safe. Returns null
     * when DbUtil.getItem finds nothing.
     */
    private GoodsItem getGoodsItem(String tag) {
        SQLiteDatabase db = DbManager.getReadDatabase();

        String query = String.format(Locale.US,
                "SELECT GOODS_NO, GOODS_CD, GOODS_TAG, IMG_S, BRAND_NM, \n" +
                        "PICKING_FLAG, CREATE_TIME, PICKING_TIME \n" +
                        "FROM TB_CLASSIFIED WHERE GOODS_TAG = '%s'",
                DbUtil.safe(tag));
        GoodsItem goodsItem = DbUtil.getItem(db, query, new DbUtil.ItemMaker<GoodsItem>() {
            @Override
            public GoodsItem getItem(Cursor cursor) {
                int nColNo = cursor.getColumnIndex("GOODS_NO");
                int no = cursor.getInt(nColNo);
                int nColCode = cursor.getColumnIndex("GOODS_CD");
                String code = cursor.getString(nColCode);
                int nColTag = cursor.getColumnIndex("GOODS_TAG");
                String tag = cursor.getString(nColTag);
                int nColImageUrl = cursor.getColumnIndex("IMG_S");
                String imageUrl = cursor.getString(nColImageUrl);
                int nColBrandName = cursor.getColumnIndex("BRAND_NM");
                String brandName = cursor.getString(nColBrandName);
                int nColFlag = cursor.getColumnIndex("PICKING_FLAG");
                // Any positive stored value counts as flagged, so 1 gives true and 0 gives false.
                boolean flag = cursor.getInt(nColFlag) > 0;
                int nColCreateTime = cursor.getColumnIndex("CREATE_TIME");
                Date createTime;
                String strCreateTime = cursor.getString(nColCreateTime);
                // A null or empty time column yields a null Date. Otherwise the text is parsed
                // with the pattern yyyy-MM-dd HH:mm:ss, the format SQLite's datetime() produces.
                if(StrUtil.isNullOfEmpty(strCreateTime)) {
                    createTime = null;
                } else {
                    createTime = DateUtil.parse(strCreateTime, "yyyy-MM-dd HH:mm:ss");
                }
                int nColPickingTime = cursor.getColumnIndex("PICKING_TIME");
                Date pickingTime;
                String strPickingTime = cursor.getString(nColPickingTime);
                if(StrUtil.isNullOfEmpty(strPickingTime)) {
                    pickingTime = null;
                } else {
                    pickingTime = DateUtil.parse(strPickingTime, "yyyy-MM-dd HH:mm:ss");
                }

                GoodsItem item = new GoodsItem(no, code, tag, imageUrl, brandName, flag,
                        createTime, pickingTime);
                return item;
            }
        });

        if(goodsItem == null) {
            ALog.i(TAG, traceEnabled, "INFO. getPickingItem([%s]) - Failed to not found item",
                    tag);
            return null;
        }

        ALog.i(TAG, traceEnabled, "INFO. getPickingItem([%s]) - [%s]",
                tag, goodsItem.toString());

        return goodsItem;
    }
}
