/*
 * Keeps an ordered list of picking items for a RecyclerView and lets a tag string lock onto one
 * item at a time. add and addAll fill both the display list and a tag map that holds only
 * non-shelf items. positionOf and updateItem resolve a tag through that map, and updateItem marks
 * the item selected and records its position. While a position is recorded, only that same item
 * can be matched, until cancelWork clears it. onBindViewHolder draws each row's location, image,
 * count and a background chosen from the flag and selection state.
 */
package com.jaldetor.app.rfid.corner.logis.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.data.PickingInfoItem;
import com.jaldetor.app.rfid.corner.logis.types.LocInfo;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.util.StrUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

public class PickingProductListAdapter extends RecyclerView.Adapter<PickingProductListAdapter.ViewHolder> {
    private static final boolean DEBUG_ENABLED = true;
    private static final boolean INFO_ENABLED = true;

    protected final String TAG = "pPLA";

    /**
     * Display order; adapter positions are indexes into this list.
     */
    private ArrayList<PickingInfoItem> list = new ArrayList<>();
    /**
     * Maps each tag to the first non-shelf item added with it; later items with the same tag, and
     * all shelf items, stay in list but can never be matched by tag.
     */
    private HashMap<String, PickingInfoItem> tags = new HashMap<>();

    private OnItemClickListener listener;

    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that constructs the
     * adapter; the image callbacks touch views through it.
     */
    private Handler mHandler = new Handler();
    /**
     * -1 means no item is locked; any other value is the list index that updateItem accepted, and
     * every later match is restricted to it.
     */
    private int selectedPosition = -1;

    public void add(PickingInfoItem item) {
        ALog.i(TAG, true, "INFO. PickingInfoItem.add() - [%s])", item.toString());

        // Items whose location StrUtil.isNullOfEmpty flags are dropped from both the list and the
        // map, so they are never shown.
        if(StrUtil.isNullOfEmpty(item.getLocation())) {
            return;
        }

        list.add(item);
        // The first occurrence wins: with two non-shelf items tagged "A", only the first is
        // reachable by positionOf and updateItem.
        if(!item.isShelf() && !tags.containsKey(item.getTag())) {
            tags.put(item.getTag(), item);
        }
    }

    public void addAll(Collection<PickingInfoItem> collect) {
        // Replaces rather than appends, and resets the lock because old positions no longer point
        // at the same items; no observer is notified here, so the caller has to do it.
        list.clear();
        tags.clear();
        selectedPosition = -1;

        for(PickingInfoItem item : collect) {
            this.add(item);
        }
    }

    public void clear() {
        list.clear();
        tags.clear();
        selectedPosition = -1;
    }

    /**
     * Read-only form of updateItem: returns the list index for epc, or -1 if the tag is unknown,
     * its item is flagged, or another position is locked; it changes nothing and redraws nothing.
     */
    public int positionOf(String epc) {
        if(tags.containsKey(epc)) {
            PickingInfoItem item = tags.get(epc);
            if(!item.isFlag()) {
                int position = list.indexOf(item);
                if(selectedPosition < 0 || selectedPosition == position) {
                    return position;
                }
            }
        }

        return -1;
    }

    /**
     * Runs the same checks as positionOf, but on a match it also marks the item selected, locks
     * onto its position and redraws that row. Example: with nothing locked, a tag at index 3
     * returns 3; a following tag at index 5 returns -1, while index 3 again returns 3.
     */
    public int updateItem(String epc) {
        if(!tags.containsKey(epc)) {
            return -1;
        }

        PickingInfoItem item = tags.get(epc);
        if(item.isFlag()) {
            return -1;
        }

        int position = list.indexOf(item);
        if(selectedPosition >= 0) {
            if(selectedPosition != position) {
                return -1;
            }
        }

        item.setSelected(true);
        selectedPosition = position;
        this.notifyItemChanged(position);
        return position;
    }

    public boolean isSelected() {
        return selectedPosition >= 0;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Stores the position and redraws it without changing any item's selected state and without
     * checking it against the list size.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyItemChanged(position);
    }

    public PickingInfoItem getSelectedItem() {
        if(selectedPosition < 0) {
            return null;
        }

        return list.get(selectedPosition);
    }

    /**
     * Unmarks every item and drops the lock but redraws nothing; the returned old position (-1 if
     * none) is the row a caller has to refresh.
     */
    public int cancelWork() {
        int oldSelectedPosition = selectedPosition;
        for(PickingInfoItem item : list) {
            if(item.isSelected()) {
                item.setSelected(false);
            }
        }
        selectedPosition = -1;

        return oldSelectedPosition;
    }

    /**
     * An empty list is never complete; otherwise every item must be flagged except the locked one,
     * which is ignored. Example: three items, index 1 locked, indexes 0 and 2 flagged and 1 not
     * gives true.
     */
    public boolean isComplete() {
        if(list.size() <= 0) {
            return false;
        }

        if(selectedPosition < 0) {
            for(PickingInfoItem item : list) {
                if(!item.isFlag()) {
                    return false;
                }
            }
        } else {
            for(int i = 0; i < list.size(); i++) {
                if(selectedPosition != i) {
                    PickingInfoItem item = list.get(i);
                    if(!item.isFlag()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.item_picking_product_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PickingInfoItem item = list.get(position);

        String loc;

        // Any exception from parsing or formatting falls back to showing the raw location string.
        try {
            LocInfo locInfo = LocInfo.parse(item.getLocation());
            if(locInfo.isShelf()) {
                loc = String.format(Locale.US, "%s", locInfo.getDisplay());
            } else {
                // Layer 0 gets the check_layer_upper text; every other layer gets the
                // check_layer_lower text.
                loc = String.format(Locale.US, "%s (%s)"
                        , locInfo.getDisplay()
                        , (locInfo.getLayer() == 0) ? holder.location.getContext().getString(R.string.check_layer_upper) : holder.location.getContext().getString(R.string.check_layer_lower));
            }
        } catch(Exception e) {
            loc = item.getLocation();
        }

        holder.location.setText(loc);
        holder.tag.setText(item.getTag());
        holder.brandName.setText(item.getBrandName());

        // With no cached bitmap, the progress bar is shown and the image is fetched on a new
        // thread; each bind of an uncached item starts another fetch.
        if(item.getBitmap() == null) {
            holder.image.setVisibility(View.GONE);
            holder.download.setVisibility(View.VISIBLE);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream is = (InputStream)new URL(item.getImageUrl()).getContent();
                        Bitmap image;
                        try {
                            image = BitmapFactory.decodeStream(is);
                        } finally {
                            is.close();
                        }
                        // Cached on the item so later binds skip the download; a null result from
                        // decodeStream stays null, so the next bind fetches again.
                        item.setBitmap(image);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The holder may have been recycled for another row during the
                                // download; drawing only when it still shows this item keeps one
                                // row's image off another.
                                int pos = holder.getAdapterPosition();
                                if(pos == RecyclerView.NO_POSITION || pos >= list.size() || list.get(pos) != item) {
                                    return;
                                }
                                holder.image.setVisibility(View.VISIBLE);
                                holder.download.setVisibility(View.GONE);
                                holder.image.setImageBitmap(item.getBitmap());
                            }
                        });
                    } catch(IOException e) {
                        // An IOException from opening or reading the URL ends the spinner with an
                        // empty image and leaves the bitmap unset.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int pos = holder.getAdapterPosition();
                                if(pos == RecyclerView.NO_POSITION || pos >= list.size() || list.get(pos) != item) {
                                    return;
                                }
                                holder.image.setVisibility(View.VISIBLE);
                                holder.download.setVisibility(View.GONE);
                                holder.image.setImageBitmap(null);
                            }
                        });
                    }
                }
            });

            thread.start();
        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.download.setVisibility(View.GONE);
            holder.image.setImageBitmap(item.getBitmap());
        }

        // A count of 1 or less hides the badge with INVISIBLE, which keeps its space in the
        // layout.
        if(item.getCount() > 1) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.format(Locale.US, "%d", item.getCount()));
        } else {
            holder.count.setVisibility(View.INVISIBLE);
        }

        // Flagged takes precedence over selected, which takes precedence over the default
        // background.
        if(item.isFlag()) {
            holder.itemView.setBackgroundResource(R.color.picking_list_item_find_complete);
        } else if(item.isSelected()) {
            holder.itemView.setBackgroundResource(R.color.picking_list_item_find_working);
        } else {
            holder.itemView.setBackgroundResource(R.color.picking_list_item_find_ready);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView location;
        private TextView tag;
        private TextView brandName;
        private ImageView image;
        private ProgressBar download;
        private TextView count;

        public ViewHolder(View itemView) {
            super(itemView);

            location = itemView.findViewById(R.id.location);
            tag = itemView.findViewById(R.id.item_tag);
            brandName = itemView.findViewById(R.id.brand_name);
            image = itemView.findViewById(R.id.product_image);
            download = itemView.findViewById(R.id.load_image);
            count = itemView.findViewById(R.id.item_count);

            itemView.setOnClickListener((View v) -> {
                // NO_POSITION comes back while the row is being removed or not yet laid out, so
                // such clicks are dropped, as are clicks made before a listener is set.
                int pos = getAdapterPosition();
                if(listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(pos);
                }
            });
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public PickingInfoItem getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if(position >= 0 && position < list.size()) {
            return list.get(position);
        }

        return null;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
