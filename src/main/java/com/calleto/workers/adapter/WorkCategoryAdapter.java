/*
 * Lists plain strings, one category name per row, reusing recycled rows and their holders through
 * the view tag. The list given to setItems backs getCount, getItem and getView. Both setItems and
 * clear notify the attached view so the rows are redrawn.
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

public class WorkCategoryAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private List<String> data = new ArrayList<>();

    public WorkCategoryAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String item = (String) getItem(position);
        PersonalCategoryAdapter.ViewHolder holder;

        // A new row is inflated only when there is none to recycle. Its holder is stored as the
        // tag, so a recycled row skips the view lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_work_category, parent, false);
            holder = new PersonalCategoryAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PersonalCategoryAdapter.ViewHolder) convertView.getTag();
        }

        holder.getCategoryName().setText(item);

        return convertView;
    }

    /**
     * Keeps the passed list itself, not a copy, so a later clear() also empties the caller's list.
     */
    public void setItems(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void clear() {
        this.data.clear();
        notifyDataSetChanged();
    }


    public static class ViewHolder {

        private final TextView categoryName;

        /**
         * Looks up the name TextView once, when the holder is created for a row.
         */
        public ViewHolder(View root) {
            categoryName = (TextView) root.findViewById(R.id.name_category);
        }

        public TextView getCategoryName() {
            return categoryName;
        }

    }

}
