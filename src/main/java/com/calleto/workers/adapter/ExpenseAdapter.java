/*
 * List adapter that renders Expense items as rows showing cost, memo, category, a formatted date
 * and a receipt icon. Views are recycled through a ViewHolder stored in the row's tag. Dates
 * arrive as yyyy-MM-dd and are shown as full month name, day and year; when parsing fails, the raw
 * string is shown. add, addAll and clear change the list without notifying, so the view updates
 * only after a later notifyDataSetChanged.
 */
package com.calleto.workers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.models.expenses.Expense;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ExpenseAdapter extends BaseAdapter {

    /**
     * Pattern the incoming date strings must match to be reformatted; anything else is shown
     * unchanged.
     */
    private static final String JSON_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Output pattern with the full month name, a two-digit day and a four-digit year, in the
     * default locale.
     */
    private static final String UI_DATE_FORMAT = "MMMM dd, yyyy";

    private List<Expense> data;
    private LayoutInflater inflater;

    public ExpenseAdapter(Context context) {
        data = new ArrayList<Expense>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Expense getItem(final int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final Expense item = (Expense) getItem(pos);

        ViewHolder holderView;
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_expenses_list_item, parent, false);

            holderView = new ViewHolder(view);
            view.setTag(holderView);
        } else {
            holderView = (ViewHolder) view.getTag();
        }

        // A dollar sign and two decimals, so a cost of 12.5 shows as $12.50, using the default
        // locale's decimal mark.
        holderView.getExpensesCost().setText(String.format("$%.2f", item.getCost()));
        holderView.getExpensesMemo().setText(String.format(Locale.getDefault(), "%s", item.getMemo()));
        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not a
        // receipt exists.
        holderView.getExpensesImage().setVisibility(
                (item.hasReceiptImageUrl()
                ? View.VISIBLE
                : View.INVISIBLE));
        holderView.getExpensesCategory().setText(String.format(Locale.getDefault(), "%s", item.getCategory()));
        // Parses into a calendar and formats it back out; a ParseException skips to the catch,
        // which puts the raw date text in the same view.
        try {
            final Calendar gcal = new GregorianCalendar(Locale.getDefault());
            gcal.setTime(new SimpleDateFormat(JSON_DATE_FORMAT, Locale.getDefault()).parse(item.getDate()));
            holderView.getExpensesDateCategory().setText(String.format(Locale.getDefault(), "%s",
                    new SimpleDateFormat(UI_DATE_FORMAT, Locale.getDefault()).format(gcal.getTime())));
        } catch (ParseException ex) {
            holderView.getExpensesDateCategory().setText(String.format(Locale.getDefault(), "%s", item.getDate()));
        }

        return view;
    }

    public void add(final Expense item) {
        data.add(item);
    }

    public void addAll(final List<Expense> data) {
        this.data.addAll(data);
    }

    public void clear() {
        data.clear();
    }

    /**
     * Caches the five row views by id, built once per inflated row and then reused from the tag.
     */
    public static class ViewHolder {

        private final TextView expensesDateCategory;
        private final TextView expensesMemo;
        private final ImageView expensesImage;
        private final TextView expensesCost;
        private final TextView expensesCategory;

        public ViewHolder(final View view) {
            expensesDateCategory = (TextView)view.findViewById(R.id.expenses_date_category);
            expensesMemo = (TextView)view.findViewById(R.id.expenses_memo);
            expensesCost = (TextView)view.findViewById(R.id.expenses_price);
            expensesImage = (ImageView)view.findViewById(R.id.expenses_receipt_image_url);
            expensesCategory = (TextView)view.findViewById(R.id.expenses_category);
        }

        public TextView getExpensesCost() {
            return expensesCost;
        }

        public TextView getExpensesDateCategory() {
            return expensesDateCategory;
        }

        public TextView getExpensesMemo() {
            return expensesMemo;
        }

        public ImageView getExpensesImage() {
            return expensesImage;
        }

        public TextView getExpensesCategory() {
            return expensesCategory;
        }

    }
}
