/*
 * Collects RFID tag reads during an inventory session, drops repeats, and sends batches of new tag
 * strings to a web call that returns goods records, which are then appended to a list with a
 * running count. Reads arrive through onReaderEvent, are checked against filter and queued in
 * tags. A batch is sent when the queue reaches ten, when the 300 ms timer fires, or when inventory
 * stops. Each batch runs on its own background thread, and endGetCodeList posts the outcome back
 * to the UI thread and clears isAction. Hardware keys start and stop inventory and are left
 * unconsumed while isAction is true.
 */
package com.jaldetor.app.rfid.corner.logis.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.adapters.TagListAdapter;
import com.jaldetor.app.rfid.corner.logis.data.Config;
import com.jaldetor.app.rfid.corner.logis.data.TagItem;
import com.jaldetor.app.rfid.corner.logis.exceptions.ResponseException;
import com.jaldetor.app.rfid.corner.logis.network.WebMethod;
import com.jaldetor.lib.diagnostics.ALog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckTagFragment extends BaseFragment implements View.OnClickListener {

    private static final boolean ENABLE_LOG = true;
    private static final boolean ENABLE_TRACE = true;

    /**
     * Period in milliseconds, used both as the first delay and as the repeat interval of the flush
     * timer started in startInventory.
     */
    private static final int CHECK_TAG_INTERVAL = 300;
    /**
     * Queue size at which processTagData sends a batch at once instead of waiting for the timer.
     */
    private static final int MAX_TAG_COUNT = 10;

    private View view;
    private ListView lstTags;
    private TagListAdapter adpTags;
    private Button btnClear;
    private Button btnAction;
    private ProgressBar pbWait;
    private TextView txtCount;

    /**
     * Set true when a batch request starts and back to false on the UI thread when one ends; while
     * true, onKeyDown and onKeyUp return false.
     */
    private boolean isAction = false;

    private Timer timer = null;
    /**
     * Tags read but not yet sent; each flush swaps in a fresh list, so the list handed to a
     * request is not the one later reads append to.
     */
    private List<String> tags = new ArrayList<>();
    /**
     * Every tag accepted since the last clear, used to drop repeat reads; its monitor also guards
     * each swap of tags.
     */
    private List<String> filter = new ArrayList<>();

    public CheckTagFragment() {
        super(CheckTagFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_check_tag, container, false);
        view.setBackgroundResource(R.color.fragement_background_normal);

        lstTags = (ListView) view.findViewById(R.id.tag_list);
        adpTags = new TagListAdapter();
        lstTags.setAdapter(adpTags);

        pbWait = (ProgressBar) view.findViewById(R.id.inventory_progress);

        txtCount = (TextView) view.findViewById(R.id.count);

        btnClear = (Button) view.findViewById(R.id.action_clear);
        btnClear.setOnClickListener(this);

        btnAction = (Button) view.findViewById(R.id.action_inventory);
        btnAction.setOnClickListener(this);

        txtCount.setText(String.format(Locale.US, "%d", adpTags.getCount()));
        pbWait.setVisibility(View.GONE);

        if (ENABLE_TRACE && ENABLE_LOG) {
            ALog.i(TAG, ENABLE_TRACE, "INFO. onCreateView()");
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_clear:
                clear();
                break;
            case R.id.action_inventory:
                // The one action button toggles: it stops a running inventory or starts a new one.
                if (isInventory()) {
                    stopInventory();
                } else {
                    startInventory();
                }
                break;
        }
    }

    @Override
    public void onStartInventory() {
        view.setBackgroundResource(R.color.fragement_background_inventory);
        pbWait.setVisibility(View.VISIBLE);

        if (ENABLE_TRACE && ENABLE_LOG) {
            ALog.i(TAG, ENABLE_TRACE, "INFO. onStartInventory()");
        }
    }

    @Override
    public void onStopInventory() {
        view.setBackgroundResource(R.color.fragement_background_normal);
        pbWait.setVisibility(View.GONE);

        if (ENABLE_TRACE && ENABLE_LOG) {
            ALog.i(TAG, ENABLE_TRACE, "INFO. onStopInventory()");
        }
    }

    @Override
    public void onReaderEvent(int msg, int result, String data) {
        switch (msg) {
            case 1:
                // tag data received
                if (result == 0 && data != null) {
                    processTagData(data);
                }
                break;
            // Codes 2 and 18 only refresh the buttons, posted to the UI thread because widgets are
            // touched.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // No key starts or stops inventory while a request is in flight.
        if (!isAction) {
            if (!isInventory()) {
                startInventory();
                enableWidgets(true);
                if (ENABLE_TRACE && ENABLE_LOG) {
                    ALog.i(TAG, ENABLE_TRACE, "INFO. onKeyDown() - Start inventory");
                }
                return true;
            }
            // In push mode a key-down during inventory is not consumed here; inventory ends on
            // key-up instead, so holding the key scans and releasing it stops.
            if (!Config.isPushMode()) {
                stopInventory();
                enableWidgets(true);
                if (ENABLE_TRACE && ENABLE_LOG) {
                    ALog.i(TAG, ENABLE_TRACE, "INFO. onKeyDown() - Stop inventory");
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Pairs with onKeyDown: when push mode is on, releasing the key stops inventory.
        if (!isAction && Config.isPushMode()) {
            stopInventory();
            enableWidgets(true);
            if (ENABLE_TRACE && ENABLE_LOG) {
                ALog.i(TAG, ENABLE_TRACE, "INFO. onKeyUp() - Stop inventory");
            }
            return true;
        }

        return false;
    }

    @Override
    public void enableWidgets(boolean enable) {
        if (null != btnClear) {
            // Clear stays disabled during inventory even when enable is true, so the list is only
            // cleared between sessions.
            btnClear.setEnabled(enable && !isInventory());
        }

        if (null != btnAction) {
            btnAction.setEnabled(enable);
            btnAction.setText(isInventory() ? R.string.action_stop : R.string.action_start);
        }
    }

    @Override
    protected void startInventory() {
        // Each session starts with an empty list, queue and filter, so tags seen in an earlier
        // session are checked again.
        clear();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Same lock as processTagData, so a read cannot be added to the old list after it
                // has been taken for sending.
                synchronized (filter) {
                    if (tags.size() > 0) {
                        final List<String> tmp = tags;
                        tags = new ArrayList<>();

                        beginGetCodeList(tmp);
                    }
                }
            }
        }, CHECK_TAG_INTERVAL, CHECK_TAG_INTERVAL);

        // The timer is created before the base start.
        super.startInventory();
        enableWidgets(true);

        if (ENABLE_TRACE && ENABLE_LOG) {
            ALog.i(TAG, ENABLE_TRACE, "INFO. startInventory()");
        }
    }

    @Override
    protected void stopInventory() {
        // The timer is cancelled first, then any tags still queued are flushed once, so reads that
        // came after the last timer tick are still sent.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        super.stopInventory();

        synchronized (filter) {
            if (tags.size() > 0) {
                final List<String> tmp = tags;
                tags = new ArrayList<>();

                beginGetCodeList(tmp);
            }
        }

        enableWidgets(true);

        if (ENABLE_TRACE && ENABLE_LOG) {
            ALog.i(TAG, ENABLE_TRACE, "INFO. stopInventory()");
        }
    }

    private void clear() {
        // Emptying filter means a tag read before clear is accepted again afterward.
        tags.clear();
        filter.clear();
        adpTags.clear();
        adpTags.notifyDataSetChanged();

        txtCount.setText(String.format(Locale.US, "%d", adpTags.getCount()));

        if (ENABLE_TRACE && ENABLE_LOG) {
            ALog.i(TAG, ENABLE_TRACE, "INFO. clear()");
        }
    }

    private void processTagData(final String data) {
        // The parsed string is the key for duplicate checks and the value sent to the web call.
        String tag = parseData(data);
        synchronized (filter) {
            if (filter.contains(tag)) {
                return;
            }

            filter.add(tag);
            tags.add(tag);

            // Example: with nine queued tags, the tenth new tag makes size 10, so all ten go out
            // in one batch and the queue restarts empty.
            if (tags.size() >= MAX_TAG_COUNT) {
                final List<String> tmp = tags;
                tags = new ArrayList<>();

                beginGetCodeList(tmp);
            }
        }
    }

    private void beginGetCodeList(final List<String> tags) {
        // Set on the calling thread before the worker starts, so key handling is blocked from this
        // point.
        isAction = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ENABLE_TRACE && ENABLE_LOG) {
                    ALog.i(TAG, ENABLE_TRACE, "+++ INFO. beginGetCodeList([%d])", tags.size());
                }

                JSONObject res;
                // A null response is treated as a failed call and reported through endGetCodeList
                // with a generic message.
                if ((res = WebMethod.callGetGoodsCode(tags)) == null) {
                    if (ENABLE_TRACE && ENABLE_LOG) {
                        ALog.e(TAG, ENABLE_LOG, "--- ERROR. beginGetCodeList([%d]) - Failed to get goods code list",
                                tags.size());
                    }

                    endGetCodeList(new Exception("Failed to get goods code list"), null);
                    return;
                }

                List<TagItem> list = new ArrayList<>();
                try {
                    int resCode = res.getInt("result_code");
                    // Any result_code other than 200 throws ResponseException carrying the server
                    // message, which the outer catch passes to endGetCodeList.
                    if (resCode != 200) {
                        String message = res.getString("message");
                        if (ENABLE_TRACE && ENABLE_LOG) {
                            ALog.e(TAG, ENABLE_LOG,
                                    "ERROR. beginGetCodeList([%d]) - Failed to download " +
                                            "goods code list [%d:%s]",
                                    tags.size(), resCode, message);
                        }
                        throw new ResponseException(resCode, message);
                    }

                    JSONArray result = res.getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        TagItem item;
                        // A malformed entry is logged and skipped; the remaining entries in the
                        // batch are still shown.
                        try {
                            item = new TagItem(result.getJSONObject(i));
                        } catch (Exception e) {
                            if (ENABLE_TRACE && ENABLE_LOG) {
                                ALog.e(TAG, ENABLE_LOG, e,
                                        "ERROR. beginGetCodeList([%d]) - Failed to make tag item [%s]",
                                        tags.size(), String.valueOf(result.opt(i)));
                            }
                            continue;
                        }

                        list.add(item);
                    }
                } catch (Exception e) {
                    if (ENABLE_TRACE && ENABLE_LOG) {
                        ALog.e(TAG, ENABLE_LOG, e,
                                "--- ERROR. beginGetCodeList([%d]) - Failed to invalid response [%s]",
                                tags.size(), e.getMessage());
                    }
                    endGetCodeList(e, null);
                    return;
                }

                // Success is reported even when the result array is empty; the list is then empty
                // and the count stays the same.
                endGetCodeList(null, list);

                if (ENABLE_TRACE && ENABLE_LOG) {
                    ALog.i(TAG, ENABLE_TRACE, "--- INFO. beginGetCodeList([%d])", tags.size());
                }
            }
        }).start();
    }

    private void endGetCodeList(Exception e, List<TagItem> list) {
        // Runs on the UI thread because it changes the adapter and views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isAction = false;

                if (e == null) {
                    playSuccess();

                    // Results are appended, so the list and count grow across batches until clear
                    // is called.
                    adpTags.addAll(list);
                    adpTags.notifyDataSetChanged();

                    txtCount.setText(String.format(Locale.US, "%d", adpTags.getCount()));
                } else {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
