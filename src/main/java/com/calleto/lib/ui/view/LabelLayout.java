package com.calleto.lib.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleto.lib.ui.R;

/**
 * Label选择条
 */
public abstract class LabelLayout extends LinearLayout implements View.OnClickListener {
    private static final String TAG_ITEM = "tag_%d";
    protected SparseBooleanArray statusMap;

    public LabelLayout(Context context) {
        this(context, null);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init calls the abstract setupView during construction, so subclasses must not rely on their
     * own instance fields there.
     */
    public LabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setupView();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null)
            return;
        String tag = (String) v.getTag();
        // Tags have the form "tag_<index>", so the part after the underscore is the item index.
        int index = Integer.parseInt(tag.split("_")[1]);
        // An index with no entry reads as false, which also covers items after reset.
        boolean bool = statusMap.get(index);
        statusMap.put(index, !bool);
        updateStatus();
    }

    /**
     * 获取选中的时间小时
     */
    public String getSelect() {
        // SparseBooleanArray keeps keys in ascending order, so selected indexes 0 and 5 give
        // "0,5".
        StringBuilder time = new StringBuilder();
        for (int i = 0; i < statusMap.size(); i++) {
            int key = statusMap.keyAt(i);
            if (statusMap.get(key))
                time.append(key + ",");
        }
        String res = time.toString();
        // With nothing selected, the result is "" rather than a substring of an empty string.
        if (TextUtils.isEmpty(res)) {
            return "";
        }
        return res.substring(0, res.length() - 1);
    }

    protected RelativeLayout getItemView(String txt, int index) {
        RelativeLayout layout = new RelativeLayout(getContext());
        int padding = dp2px(4);
        layout.setPadding(padding, 0, padding, 0);

        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setBackgroundResource(R.drawable.label_bkg);
        textView.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
        textView.setText(txt);
        textView.setOnClickListener(this);
        textView.setTag(String.format(TAG_ITEM, index));
        textView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.addView(textView, tvParams);
        return layout;
    }

    protected void updateStatus() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            // Items are found by tag; indexes without a matching view are skipped.
            View tmp = findViewWithTag(String.format(TAG_ITEM, i));
            if (tmp == null) continue;
            tmp.setSelected(statusMap.get(i));
        }
    }

    protected int dp2px(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5, which
        // truncates to 8.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 重置状态
     */
    public void reset() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            View tmp = findViewWithTag(String.format(TAG_ITEM, i));
            if (tmp == null) continue;
            tmp.setSelected(false);
        }
        // Clearing the map makes getSelect return "" and every lookup read false.
        statusMap.clear();
    }

    /**
     * Called from the constructor; it must create statusMap and tag each item with TAG_ITEM.
     */
    public abstract void setupView();

    public abstract int getItemCount();
}
