/*
 * Backs a list view of load items: callers fill the list with clear and addAll, and getView binds
 * each item's code and tag into a row, reusing recycled rows through the ViewHolder stored in the
 * row's tag.
 */
package com.jaldetor.app.rfid.corner.logis.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.data.LoadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the goods code and tag of each load item.
 */
public class LoadListAdapter extends BaseAdapter {

    private ArrayList<LoadItem> list = new ArrayList<>();

    public void clear() {
        // Neither clear nor addAll calls notifyDataSetChanged, so callers do that for the view to
        // redraw.
        list.clear();
    }

    public void addAll(List<LoadItem> list) {
        this.list.addAll(list);
    }

    /**
     * Returns the backing list itself, so changes made through it change the adapter's rows.
     */
    public List<LoadItem> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LoadItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it does not follow an item when rows move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if(view == null) {
            Context context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list view adds the row itself.
            view = inflater.inflate(R.layout.item_list, parent, false);
            holder = new ViewHolder(view);
        }
        else {
            // Each recycled row got its holder as tag in the ViewHolder constructor, so this cast
            // holds.
            holder = (ViewHolder) view.getTag();
        }

        holder.display(list.get(position));
        return view;
    }

    private class ViewHolder {
        private TextView txtCode;
        private TextView txtTag;

        public ViewHolder(View view) {
            txtCode = (TextView) view.findViewById(R.id.goods_code);
            txtTag = (TextView) view.findViewById(R.id.tag_no);

            view.setTag(this);
        }

        public void display(LoadItem item) {
            txtCode.setText(item.getCode());
            txtTag.setText(item.getTag());
        }
    }
}
