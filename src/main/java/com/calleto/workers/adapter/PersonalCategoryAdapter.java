/*
 * Shows a list of category strings as one text row each. Row views are recycled through a view
 * holder kept in the view's tag. setItems swaps in a new list and refreshes the view. clear
 * empties the current list in place but does not notify observers itself.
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

public class PersonalCategoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount returns 0 before setItems is called.
     */
    private List<String> data = new ArrayList<>();

    public PersonalCategoryAdapter(Context ctx) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder {
        private final TextView categoryName;

        public ViewHolder(View v) {
            categoryName = (TextView) v.findViewById(R.id.name_category);
        }

        public TextView getCategoryName() {
            return categoryName;
        }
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
        // Ids are just positions, so they do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String category = (String) getItem(position);
        ViewHolder h;
        if (convertView == null) {
            // Passing the parent with attach false applies its layout params without adding the
            // row twice.
            convertView = inflater.inflate(R.layout.item_personal_category, parent, false);
            h = new ViewHolder(convertView);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        h.getCategoryName().setText(category);
        return convertView;
    }

    public void setItems(List<String> data) {
        // Keeps the caller's list itself, so a later clear() also empties that list.
        this.data = data;
        notifyDataSetChanged();
    }

    public void clear() {
        // No notifyDataSetChanged here; the displayed rows stay stale until something refreshes
        // the adapter.
        data.clear();
    }
}
