/*
 * List adapter that shows one row per Bank with its institution name, a remove button and a
 * separator line. Rows are recycled through a ViewHolder kept in the view's tag. The remove button
 * reports the row position to a listener set with setListener, and setItems swaps the backing list
 * and refreshes the view.
 */
package com.calleto.workers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.models.bank.Bank;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends BaseAdapter {

    private List<Bank> data;
    private LayoutInflater inflater;
    private OnClickRemoveBankListener listener;

    public BankAdapter(Context context) {
        data = new ArrayList<Bank>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(final int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Bank item = (Bank) getItem(position);

        ViewHolder holderView;
        View view = convertView;

        // A new row is inflated and tagged with its holder; a recycled row reuses the holder from
        // its tag, so every convertView must come from this layout.
        if (view == null) {
            view = inflater.inflate(R.layout.item_bank, parent, false);

            holderView = new ViewHolder(view);
            view.setTag(holderView);
        } else {
            holderView = (ViewHolder) view.getTag();
        }

        holderView.getBankName().setText(item.getInstitution());
        // Replaced on each bind so the captured position matches the row now shown; with no
        // listener set, clicks do nothing.
        holderView.getBtnRemove().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (listener != null) {
                    listener.onClickRemove(position);
                }
            }
        });

        // Reset to visible first because a recycled view may still carry GONE from an earlier
        // last-row use. With 3 banks, only position 2 hides its line.
        holderView.getSeparate().setVisibility(View.VISIBLE);
        if (data != null && data.size() > 0) {
            if (position == data.size() - 1) {
                holderView.getSeparate().setVisibility(View.GONE);
            }
        }

        return view;
    }

    public void setListener(final OnClickRemoveBankListener listener) {
        this.listener = listener;
    }

    public void setItems(final List<Bank> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying, so the shown rows change only at the next refresh.
     */
    public void clear() {
        data.clear();
    }

    public static class ViewHolder {

        private final TextView bankName;
        private final ImageButton btnRemove;
        private final View separate;

        public ViewHolder(final View view) {
            bankName = (TextView) view.findViewById(R.id.bank_name);
            btnRemove = (ImageButton) view.findViewById(R.id.btn_remove_bank);
            separate = view.findViewById(R.id.line_separate);
        }

        public TextView getBankName() {
            return bankName;
        }

        public ImageButton getBtnRemove() {
            return btnRemove;
        }

        public View getSeparate() {
            return separate;
        }
    }
}
