/*
 * Feeds a sticky-header list of referrals, one row each, grouped under headers by month. setItems
 * stores the list and, when it is non-empty, computes sectionIndices, the start position of each
 * run of equal month groups, and sectionLetters, the first character of each group. getHeaderId,
 * getSectionForPosition and getPositionForSection read those arrays, so they rely on an earlier
 * setItems call with a non-empty list. getView fills each row from a Referral: optional name,
 * PayPal and earn markers, signup and upgrade dates, and a number counting down from the list
 * size.
 */
package com.calleto.workers.earn;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.models.earn.Referral;
import com.calleto.workers.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ReferralAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private List<Referral> data = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Start position of each month section, ascending and beginning with 0.
     */
    private int[] sectionIndices;
    private Character[] sectionLetters;

    public ReferralAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list from setItems reads as an empty adapter.
        if (data != null) return data.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (data != null) return data.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Referral referral = (Referral) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_referral, parent, false);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Each optional part is hidden first and shown only when the referral has it, so a
        // recycled row drops the previous referral's state.
        holder.getTxtUserName().setVisibility(View.GONE);
        if (!TextUtils.isEmpty(referral.getUserName())) {
            holder.getTxtUserName().setText(referral.getUserName());
            holder.getTxtUserName().setVisibility(View.VISIBLE);
        }
        // An upgraded referral gets its pay date appended after the signup date on the same line.
        String description = "Signup " + DateTimeUtils.referralHistoryDate(referral.getSingupDate());
        if (referral.isUpgrade()) {
            description += " " + context.getString(R.string.space_upgrade) + DateTimeUtils.referralHistoryDate(referral.getPayDate());
        }
        holder.getTxtTimeUpdate().setText(description);
        holder.getImgPaypal().setVisibility(View.GONE);
        if (referral.isPayPal()) {
            holder.getImgPaypal().setVisibility(View.VISIBLE);
        }
        holder.getImgEarn().setVisibility(View.GONE);
        if (referral.isEarn()) {
            holder.getImgEarn().setVisibility(View.VISIBLE);
        }
        holder.getImgSignUp().setVisibility(View.VISIBLE);
        // Numbers rows from the end: with 6 items the first row shows 6 and the last shows 1.
        holder.getIndex().setText(String.format("%d", data.size() - data.indexOf(referral)));
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sectionLetters;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // With no sections every index maps to 0; otherwise indexes are clamped, so with
        // sectionIndices {0, 2, 5} section 7 gives 5 and section -1 gives 0.
        if (sectionIndices.length == 0) {
            return 0;
        }
        if (sectionIndex >= sectionIndices.length) {
            sectionIndex = sectionIndices.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return sectionIndices[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {

        // Finds the first section starting after the position and returns the one before it; with
        // {0, 2, 5}, position 3 stops at i = 2 and returns 1, and position 5 matches none and
        // returns 2.
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.refferal_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //get data
        String monthGroup = data.get(position).getMonthGroup();
        // With no month group the header text is left unchanged.
        if (monthGroup != null) {
            holder.text.setText(DateTimeUtils.monthGroupView(monthGroup));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        //return the section index as ID because each month group forms its own section
        return getSectionForPosition(position);
    }

    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        // Needs at least one item; setItems only calls this for a non-empty list.
        String h = data.get(0).getMonthGroup();
        sectionIndices.add(0);
        for (int i = 1; i < data.size(); i++) {
            // Groups are compared case-insensitively and only with the current run, so groups A,
            // A, B, A give three sections starting at 0, 2 and 3.
            if (!data.get(i).getMonthGroup().equalsIgnoreCase(h)) {
                h = data.get(i).getMonthGroup();
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    private Character[] getSectionLetters() {
        // One letter per section, taken from the first character of the group at that section's
        // start.
        Character[] letters = new Character[sectionIndices.length];
        for (int i = 0; i < sectionIndices.length; i++) {
            letters[i] = data.get(sectionIndices[i]).getMonthGroup().charAt(0);
        }
        return letters;
    }

    public void setItems(List<Referral> data) {
        this.data = data;
        // For a null or empty list the old section arrays stay and no change is announced.
        if (this.data != null && this.data.size() > 0) {
            sectionIndices = getSectionIndices();
            sectionLetters = getSectionLetters();
            notifyDataSetChanged();
        }
    }

    public void clear() {
        // Empties the list last passed to setItems, which the caller also holds.
        this.data.clear();
    }

    /**
     * Caches a row's child views so getView looks them up once per inflated row.
     */
    public static class ViewHolder {
        private final TextView txtUserName;
        private final TextView txtTimeUpdate;
        private final ImageView imgSignUp;
        private final ImageView imgEarn;
        private final ImageView imgPaypal;
        private final View separate;
        private final TextView index;

        public ViewHolder(View view) {
            index = (TextView) view.findViewById(R.id.index);
            txtUserName = (TextView) view.findViewById(R.id.userName);
            txtTimeUpdate = (TextView) view.findViewById(R.id.txt_time);
            imgPaypal = (ImageView) view.findViewById(R.id.img_paypal);
            imgEarn = (ImageView) view.findViewById(R.id.img_earn);
            imgSignUp = (ImageView) view.findViewById(R.id.img_signup);
            separate = (View) view.findViewById(R.id.line_separate);

        }

        public TextView getTxtUserName() {
            return txtUserName;
        }

        public TextView getTxtTimeUpdate() {
            return txtTimeUpdate;
        }

        public ImageView getImgSignUp() {
            return imgSignUp;
        }

        public ImageView getImgEarn() {
            return imgEarn;
        }

        public ImageView getImgPaypal() {
            return imgPaypal;
        }

        public View getSeparate() {
            return separate;
        }

        public TextView getIndex() {
            return index;
        }
    }

    /**
     * Caches the header's text view for recycled header rows.
     */
    class HeaderViewHolder {
        TextView text;
    }

}
