package com.calleto.lib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;

import com.calleto.lib.ui.R;

/**
 * 星期选择条: one row of the seven days, index 0 = Sunday (the week_select row of SharePoiActivity).
 */
public class WeekLabelLayout extends LabelLayout {
    private static final int MAX_COUNT = 7;

    public WeekLabelLayout(Context context) {
        super(context);
    }

    public WeekLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupView() {
        // Runs inside the superclass constructor, like HourLabelLayout.setupView.
        statusMap = new SparseBooleanArray(MAX_COUNT);
        String[] days = getResources().getStringArray(R.array.days);
        LayoutParams params = new LayoutParams(0, dp2px(30));
        params.weight = 1;
        for (int index = 0; index < MAX_COUNT; index++) {
            addView(getItemView(days[index].substring(0, 3), index), params);
            statusMap.put(index, false);
        }
    }

    @Override
    public int getItemCount() {
        return MAX_COUNT;
    }
}
