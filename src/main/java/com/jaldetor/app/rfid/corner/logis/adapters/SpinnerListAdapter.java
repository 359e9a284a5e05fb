/*
 * Feeds a spinner from a fixed string array, binding each string into the platform's text1 view,
 * with one platform layout for the closed spinner and another for its drop-down list.
 */
package com.jaldetor.app.rfid.corner.logis.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a fixed array of strings in a spinner; the selected item is the string itself.
 */
public class SpinnerListAdapter extends BaseAdapter {

    /**
     * The caller's array, stored without copying; its length fixes getCount.
     */
    private final String[] items;

    public SpinnerListAdapter(String[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return display(position, view, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return display(position, view, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View display(int position, View view, ViewGroup parent, int layoutId) {
        if (view == null) {
            Context context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only a null view is inflated; a recycled one is rebound in place, with the text1
            // lookup repeated each time since no holder is kept.
            view = inflater.inflate(layoutId, parent, false);
        }

        ((TextView) view.findViewById(android.R.id.text1)).setText(items[position]);
        return view;
    }
}
