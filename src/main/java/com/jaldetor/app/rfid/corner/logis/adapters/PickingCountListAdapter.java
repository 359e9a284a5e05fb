/*
 * Shows one `RecyclerView` row per picking location, with found/total counts for top and bottom.
 * The adapter keeps one `selectedPosition`: a row tap redraws the old and new selection, then
 * reports the tap to the listener. `onBindViewHolder` picks a background and text colour from the
 * row's progress state and whether it is selected. Count changes made through the adapter's
 * methods do not notify the view, so callers must refresh the rows they change.
 */
package com.jaldetor.app.rfid.corner.logis.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.data.PickingCountItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;

public class PickingCountListAdapter extends RecyclerView.Adapter<PickingCountListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView location;
        private TextView topCount;
        private TextView bottomCount;

        public ViewHolder(View itemView) {
            super(itemView);
            location = (TextView) itemView.findViewById(R.id.item_data);
            topCount = (TextView) itemView.findViewById(R.id.picking_top_count);
            bottomCount = (TextView) itemView.findViewById(R.id.picking_bottom_count);
        }

        @Override
        public void onClick(View view) {
            // The position as currently laid out, which is what the selection highlight is
            // compared against.
            int position = getLayoutPosition();

            // The old row is redrawn before the field changes so it re-binds as unselected; the
            // new row is then redrawn as selected.
            notifyItemChanged(selectedPosition);

            selectedPosition = position;
            notifyItemChanged(selectedPosition);

            if(listener != null) {
                listener.onItemClick(position, view);
            }
        }
    }

    private ArrayList<PickingCountItem> list = new ArrayList<>();
    /**
     * `NO_POSITION` means no row is selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private OnItemClickListener listener = null;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void add(PickingCountItem item) {
        list.add(item);
    }

    /**
     * Replaces all rows, unlike `add`; the selected position is kept as it was.
     */
    public void addAll(Collection<PickingCountItem> array) {
        list.clear();
        list.addAll(array);
    }

    public PickingCountItem getItem(int position) {
        return list.get(position);
    }

    /**
     * `Objects.equals` treats two null locations as equal; the loop stops at the first match.
     */
    public boolean checkLocationExist(String location) {
        boolean result = false;
        for(PickingCountItem item : list) {
            result = Objects.equals(item.getLocation(), location);
            if(result) break;
        }
        return result;
    }

    /**
     * Raises the row's total top count by one without notifying the view.
     */
    public void addTotalTopCount(int position) {
        list.get(position).setTopCount(list.get(position).getTopCount()+1);
    }

    public void addTotalBottomCount(int position) {
        list.get(position).setBottomCount(list.get(position).getBottomCount()+1);
    }

    /**
     * Also drops the selection, since the old index no longer refers to any row.
     */
    public void clear() {
            list.clear();
        selectedPosition = RecyclerView.NO_POSITION;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only the new row is redrawn; a previously selected row keeps its highlight until it is bound
     * again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_picking_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The whole row view forwards taps to its holder's `onClick`.
        view.setOnClickListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PickingCountItem item = list.get(position);

        // This selected flag decides which colour set is chosen below.
        holder.itemView.setSelected(selectedPosition == position);
        holder.location.setText(item.getLocation());
        holder.topCount.setText(String.format(Locale.US, "%d/%d", item.getTopFindCount(), item.getTopCount()));
        holder.bottomCount.setText(String.format(Locale.US, "%d/%d", item.getBottomFindCount(), item.getBottomCount()));

        int background, textColor;
        // Ready when nothing is found on either shelf, complete when found equals total for both,
        // and working otherwise. For example, top 2/2 with bottom 0/1 is working. Because this
        // check comes first, 0/0 with 0/0 counts as ready.
        if(item.getTopFindCount() == 0 && item.getBottomFindCount() == 0) {
            if(holder.itemView.isSelected()) {
                background = R.color.picking_list_item_state_ready_selected;
                textColor = holder.itemView.getContext().getColor(R.color.picking_list_item_text_color_selected);
            }
            else {
                background = R.color.picking_list_item_state_ready;
                textColor = holder.itemView.getContext().getColor(R.color.picking_list_item_text_color);
            }
        }
        else if(item.getTopCount() == item.getTopFindCount() && item.getBottomCount() == item.getBottomFindCount()) {
            if(holder.itemView.isSelected()) {
                background = R.color.picking_list_item_state_complete_selected;
                textColor = holder.itemView.getContext().getColor(R.color.picking_list_item_text_color_selected);
            }
            else {
                background = R.color.picking_list_item_state_complete;
                textColor = holder.itemView.getContext().getColor(R.color.picking_list_item_text_color);
            }
        }
        else {
            if(holder.itemView.isSelected()) {
                background = R.color.picking_list_item_state_working_selected;
                textColor = holder.itemView.getContext().getColor(R.color.picking_list_item_text_color_selected);
            }
            else {
                background = R.color.picking_list_item_state_working;
                textColor = holder.itemView.getContext().getColor(R.color.picking_list_item_text_color);
            }
        }

        // The background takes a colour resource id, while the text colours were already resolved
        // to colour values through `Context.getColor`.
        holder.itemView.setBackgroundResource(background);
        holder.location.setTextColor(textColor);
        holder.topCount.setTextColor(textColor);
        holder.bottomCount.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
