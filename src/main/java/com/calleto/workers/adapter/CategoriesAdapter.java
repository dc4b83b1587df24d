/*
 * List adapter that inflates item_personal_category rows and fills each row's name_category
 * TextView from a list of strings. addAll, clear and remove change the list without notifying, so
 * callers must call notifyDataSetChanged afterwards.
 */
package com.calleto.workers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calleto.workers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows category names, one TextView row each. getData returns the adapter's own list, so
 * changes made to it show after notifyDataSetChanged.
 */
public class CategoriesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> data = new ArrayList<>();

    public CategoriesAdapter(Context ctx) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a new row is inflated, and it is not attached to
        // parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_personal_category, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name_category)).setText((String) getItem(position));
        return convertView;
    }

    public void addAll(List<String> categories) {
        data.addAll(categories);
    }

    public void clear() {
        data.clear();
    }

    public void remove(String category) {
        // Removes only the first equal string, so a duplicate name leaves a copy in the list.
        data.remove(category);
    }

    public List<String> getData() {
        return data;
    }
}
