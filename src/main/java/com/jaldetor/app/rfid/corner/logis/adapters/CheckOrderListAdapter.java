/*
 * Backs a list that checks read tags against the rows of an order. `addAll` loads the order's rows
 * into `list` and indexes them by tag in `mapCheck`. Each later `add(tag)` either marks the
 * matching row as matched or appends a new row for an unknown tag, and records the tag in
 * `mapRead` so repeats are ignored. The count methods and `isResult` summarise this state, and
 * `reset` returns it to the state before any reads. `getView` binds rows through a `ViewHolder`
 * that loads product images on a background thread and posts the result back through `handler`.
 */
package com.jaldetor.app.rfid.corner.logis.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.data.CheckOrderItem;
import com.jaldetor.lib.util.StrUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckOrderListAdapter extends BaseAdapter {

    /**
     * Rows in display order, holding both rows loaded by `addAll` and rows appended by `add`.
     */
    private List<CheckOrderItem> list = new ArrayList<>();
    /**
     * Rows loaded by `addAll`, keyed by tag, so `add` can find the row a read tag belongs to.
     */
    private Map<String, CheckOrderItem> mapCheck = new HashMap<>();
    /**
     * Every tag already handled by `add` since the last `clear` or `reset`; its size is the read
     * count.
     */
    private Map<String, CheckOrderItem> mapRead = new HashMap<>();
    /**
     * Created without a looper argument, so it posts to the thread that constructed the adapter;
     * image results reach the views through it.
     */
    private Handler handler = new Handler();

    private OnDeleteItemClickListener listener = null;

    public void setListener(OnDeleteItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empties all three collections, including the tag index that `addAll` built.
     */
    public synchronized void clear() {
        list.clear();
        mapCheck.clear();
        mapRead.clear();
    }

    /**
     * Returns -1 for a tag already read, otherwise the index of the row to refresh. For example,
     * if `addAll` put tag "A" at index 2, `add("A")` marks that row matched and returns 2, and a
     * second `add("A")` returns -1. An unknown "B" is appended at `list.size()`.
     */
    public synchronized int add(String tag) {
        if(mapRead.containsKey(tag)) return -1;
        int index;
        CheckOrderItem item;
        if(mapCheck.containsKey(tag)) {
            item = mapCheck.get(tag);
            index = list.indexOf(item);
            item.setMatched(true);
        }
        else {
            item = new CheckOrderItem(tag);
            index = list.size();
            list.add(item);
        }
        mapRead.put(tag, item);
        return index;
    }

    /**
     * Appends to the current rows and does not clear them; if a tag appears twice, the later row
     * wins in `mapCheck`.
     */
    public synchronized void addAll(List<CheckOrderItem> list) {
        for(CheckOrderItem item : list) {
            this.list.add(item);
            mapCheck.put(item.getTag(), item);
        }
    }

    /**
     * Removes only from `list`; `mapCheck` and `mapRead` keep their entries for that tag.
     */
    public synchronized void remove(int position) {
        list.remove(position);
    }

    public int getMatchCount() {
        int count = 0;
        for(CheckOrderItem item : list) {
            if(item.isMatched()) count++;
        }
        return count;
    }

    public int getExceptCount() {
        int count = 0;
        for(CheckOrderItem item : list) {
            if(item.isExcepted()) count++;
        }
        return count;
    }

    public void reset() {
        // Walks backwards so that removing index i does not shift the indices still to be visited.
        // Rows with a non-zero `getNo()` are kept and unmatched, and all other rows are dropped.
        for(int i=list.size()-1; i>=0; i--) {
            if(list.get(i).getNo() != 0) {
                list.get(i).setMatched(false);
            }
            else {
                list.remove(i);
            }
        }

        // `mapCheck` is kept, so tags read after the reset match the kept rows again.
        mapRead.clear();
    }

    /**
     * Returns false for an empty list, otherwise true only when every row is matched. `&` keeps
     * scanning all rows; for example, matched plus unmatched gives false.
     */
    public boolean isResult() {
        boolean isMatched = true;
        if(list.size() <= 0) return false;
        for(CheckOrderItem item : list) {
            isMatched = isMatched & item.isMatched();
        }

        return isMatched;
    }

    /**
     * Counts distinct tags passed to `add`, including tags that had no row in the order.
     */
    public int getReadCount() {
        return mapRead.size();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CheckOrderItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // The `ViewHolder` constructor stores itself as the view's tag, which is how a recycled
        // view returns it here.
        if(view == null) {
            Context context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_check_list, parent, false);
            holder = new ViewHolder(view);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        // The position is passed so the row's buttons report the index this view is currently
        // bound to.
        holder.display(list.get(position), position);
        return view;
    }

    /**
     * Both callbacks receive the list position of the row whose button was tapped.
     */
    public interface OnDeleteItemClickListener {
        void onDeleteClick(int position);
        void onCancelClick(int position);
    }

    private class ViewHolder {
        private View view;

        private ImageView imgProduct;
        private ProgressBar pbLoad;
        private ImageButton btnDelete;

        private TextView txtGoodsCode;
        private TextView txtTagNo;
        private TextView txtBrandName;
        private ImageButton btnCancel;

        /**
         * -1 until `display` first binds the holder; the click handlers ignore taps while it is
         * negative.
         */
        private int position;
        /**
         * The item last bound to this holder; image callbacks compare against it to detect that
         * the row was recycled.
         */
        private CheckOrderItem shownItem;

        public ViewHolder(View view) {
            this.view = view;

            imgProduct = (ImageView) view.findViewById(R.id.product_image);
            pbLoad = (ProgressBar) view.findViewById(R.id.load_image);
            btnDelete = (ImageButton) view.findViewById(R.id.delete_item);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(position >= 0 && listener != null) {
                        listener.onDeleteClick(position);
                    }
                }
            });

            txtGoodsCode = (TextView) view.findViewById(R.id.goods_code);
            txtTagNo = (TextView) view.findViewById(R.id.tag_no);
            txtBrandName = (TextView) view.findViewById(R.id.brand_name);
            btnCancel = (ImageButton) view.findViewById(R.id.cancel_action);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(position >= 0 && listener != null) {
                        listener.onCancelClick(position);
                    }
                }
            });
            // The click handlers read this field at click time, so they always see the latest
            // bound position.
            position = -1;
            view.setTag(this);
        }

        public void display(CheckOrderItem item, int position) {
            this.position = position;
            shownItem = item;
            txtGoodsCode.setText(item.getCode());
            // A row with an empty tag hides the tag text and shows cancel only once it is matched;
            // a tagged row shows its tag and never shows cancel.
            if(StrUtil.isNullOfEmpty(item.getTag())) {
                txtTagNo.setVisibility(View.GONE);
                btnCancel.setVisibility(item.isMatched() ? View.VISIBLE : View.GONE);
            }
            else {
                txtTagNo.setVisibility(View.VISIBLE);
                txtTagNo.setText(item.getTag());
                btnCancel.setVisibility(View.GONE);
            }
            txtBrandName.setText(item.getBrandName());

            // A cached bitmap is shown at once. Otherwise a URL triggers a download that caches
            // the bitmap on the item, so later binds skip the network; with no URL the placeholder
            // is shown.
            if(item.getBmpImage() == null) {
                if(!StrUtil.isNullOfEmpty(item.getImageUrl())) {
                    imgProduct.setImageBitmap(null);
                    imgProduct.setVisibility(View.GONE);
                    pbLoad.setVisibility(View.VISIBLE);

                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            InputStream in = null;
                            try {
                                in = (InputStream)new URL(item.getImageUrl()).getContent();
                                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                                item.setBmpImage(bitmap);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The holder may have been rebound to another item during
                                        // the download, so a stale result is dropped.
                                        if(shownItem != item) return;
                                        imgProduct.setImageBitmap(item.getBmpImage());
                                        imgProduct.setVisibility(View.VISIBLE);
                                        pbLoad.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Exception e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(shownItem != item) return;
                                        imgProduct.setImageResource(R.drawable.ic_no_image);
                                        imgProduct.setVisibility(View.VISIBLE);
                                        pbLoad.setVisibility(View.GONE);
                                    }
                                });
                            } finally {
                                if(in != null) {
                                    try {
                                        in.close();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    })).start();
                }
                else {
                    imgProduct.setImageResource(R.drawable.ic_no_image);
                    imgProduct.setVisibility(View.VISIBLE);
                    pbLoad.setVisibility(View.GONE);
                }
            }
            else {
                imgProduct.setImageBitmap(item.getBmpImage());
                imgProduct.setVisibility(View.VISIBLE);
                pbLoad.setVisibility(View.GONE);
            }

            // This runs after the image branch and overrides its visibility: rows whose `getNo()`
            // is 0 show only the delete button and the tag on the not-found background.
            if(item.getNo() == 0) {
                imgProduct.setVisibility(View.GONE);
                pbLoad.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                txtGoodsCode.setVisibility(View.GONE);
                txtBrandName.setVisibility(View.GONE);

                view.setBackgroundResource(R.color.check_list_item_not_found_background);
            }
            else {
                btnDelete.setVisibility(View.GONE);
                txtGoodsCode.setVisibility(View.VISIBLE);
                txtBrandName.setVisibility(View.VISIBLE);

                // The background shows the matched state of numbered rows.
                if(item.isMatched()) {
                    view.setBackgroundResource(R.color.check_list_item_match_background);
                }
                else {
                    view.setBackgroundResource(R.color.check_list_item_unmatch_background);
                }
            }
        }
    }
}
