/*
 * Holds `GroupItem` rows for a list and for a drop-down, with a separate layout for each. Both
 * views use one `ViewHolder` that shows the group name, adding a completion label for flagged
 * groups. `getLoadGroupList` and `contains` read through the same list to select groups or to find
 * the group that holds a tag.
 */
package com.jaldetor.app.rfid.corner.logis.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.data.GroupItem;
import com.jaldetor.lib.util.StrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupListAdapter extends BaseAdapter {

    private ArrayList<GroupItem> list = new ArrayList<>();

    public void clear() {
        list.clear();
    }

    public void add(GroupItem item) {
        list.add(item);
    }

    /**
     * Appends to the existing rows rather than replacing them.
     */
    public void addAll(List<GroupItem> list) {
        this.list.addAll(list);
    }

    /**
     * Removes by index, so the indices of all later groups shift down by one.
     */
    public void remoteGroup(int position) {
        list.remove(position);
    }

    /**
     * A linear scan that stops at the first exact, case-sensitive name match.
     */
    private boolean existGroupName(String groupName) {
        boolean result = false;
        for (GroupItem item : list) {
            if(item.getName().equals(groupName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the backing list itself, so caller edits change the adapter without any change
     * notification.
     */
    public List<GroupItem> getList() {
        return list;
    }

    /**
     * Builds a new list of groups that are not flagged and have a null or empty location, keeping
     * their order.
     */
    public List<GroupItem> getLoadGroupList() {
        List<GroupItem> loadList = new ArrayList<>();

        for(GroupItem item : list) {
            if(!item.isFlag() && StrUtil.isNullOfEmpty(item.getLocation())) {
                loadList.add(item);
            }
        }
        return loadList;
    }

    /**
     * Returns the index of the first group whose own `contains(tag)` is true, or -1 when none is.
     */
    public int contains(String tag) {
        int index = -1;
        for(int i = 0; i < list.size(); i++) {
            GroupItem item = list.get(i);
            if(item.contains(tag)) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GroupItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if(view == null) {
            Context context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_group_list, parent, false);
            holder = new ViewHolder(view);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        holder.display(list.get(position));
        return view;
    }

    /**
     * Inflates its own layout, which must also provide `R.id.name`, since the `ViewHolder` looks
     * up only that view.
     */
    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if(view == null) {
            Context context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_group_drop_list, parent, false);
            holder = new ViewHolder(view);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        holder.display(list.get(position));
        return view;
    }

    private class ViewHolder {
        private TextView txtName;

        public ViewHolder(View view) {
            txtName = (TextView) view.findViewById(R.id.name);

            view.setTag(this);
        }

        public void display(GroupItem item) {
            // A flagged group reads as name, " - ", and the `group_complete` string; `Locale.US`
            // keeps the formatting independent of the device locale.
            if(item.isFlag()) {
                txtName.setText(String.format(Locale.US, "%s - %s",
                        item.getName(),
                        txtName.getContext().getString(R.string.group_complete)));
            }
            else {
                txtName.setText(item.getName());
            }
        }
    }
}
