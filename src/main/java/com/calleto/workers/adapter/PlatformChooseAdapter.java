/*
 * Renders each platform as a centred, 50dp-tall TextView built in code rather than inflated. Each
 * row is styled by the bean's selection flag: white text on the selected drawable, or black text
 * on the normal one. The TextView is the row view itself, and its view holder lives in its tag.
 */
package com.calleto.workers.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.bean.PlatformBean;
import com.calleto.workers.util.UIUtil;

import java.util.List;

public class PlatformChooseAdapter extends AmayaAdapter<PlatformBean> {

    private final Context context;
    /**
     * One LayoutParams instance, sized once in the constructor, is shared by every row.
     */
    private final AbsListView.LayoutParams textLP;

    public PlatformChooseAdapter(Context context, List<PlatformBean> data) {
        super(data);
        this.context = context;

        // Converts 50dp to pixels for the current screen density so row height is the same
        // physical size everywhere.
        final int dp50 = UIUtil.dp2px(context, 50.0F);
        textLP = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp50);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            viewHolder.textView = new TextView(context);
            // The holder is tagged on the new view so a recycled convertView can return it through
            // getTag.
            viewHolder.textView.setTag(viewHolder);
            viewHolder.textView.setGravity(Gravity.CENTER);
            viewHolder.textView.setLayoutParams(textLP);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PlatformBean bean = getItem(position);
        viewHolder.textView.setText(bean.getName());
        // Setting the selected state also lets any state-based drawable or text colour react,
        // alongside the explicit colours below.
        viewHolder.textView.setSelected(bean.isSelected());
        if (bean.isSelected()) {
            viewHolder.textView.setTextColor(0xffffffff);
            viewHolder.textView.setBackgroundResource(R.drawable.platform_choose_selected);
        } else {
            viewHolder.textView.setTextColor(0xff000000);
            viewHolder.textView.setBackgroundResource(R.drawable.platform_choose_normal);
        }

        // For a recycled row this is the same object as convertView, so no new view is created.
        return viewHolder.textView;
    }

    static class ViewHolder {
        TextView textView;
    }
}
