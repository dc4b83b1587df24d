package com.calleto.lib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.LinearLayout;

/**
 * 时间选择条
 */
public class HourLabelLayout extends LabelLayout {
    private static final int MAX_COUNT = 24;
    private static final int ROW = 4;
    private static final int COL = 7;

    public HourLabelLayout(Context context) {
        super(context);
    }

    public HourLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HourLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupView() {
        // This runs inside the superclass constructor, so it may rely only on static constants,
        // not on instance fields.
        statusMap = new SparseBooleanArray(MAX_COUNT);
        setOrientation(LinearLayout.VERTICAL);

        int height = dp2px(30);
        // A width of 0 with weight 1 splits each row into equal cells. One params object serves
        // every cell.
        LayoutParams childParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        childParams.weight = 1;

        for (int row = 0; row < ROW; row++) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            params.topMargin = row == 0 ? dp2px(4) : dp2px(8);

            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // A fixed weight sum of 7 keeps the cells in the short last row the same width as the
            // rest.
            layout.setWeightSum(COL);
            // Rows hold 7 + 7 + 7 + 3 = 24 items, matching MAX_COUNT.
            int cnt = row == ROW - 1 ? 3 : COL;
            for (int col = 0; col < cnt; col++) {
                int index = row * COL + col;
                // Labels are 1-based and zero-padded: index 0 shows "01", index 23 shows "24".
                String hour = String.format("%02d", index + 1);
                layout.addView(getItemView(hour, index), childParams);
                statusMap.put(index, false);
            }

            addView(layout, params);
        }
    }

    @Override
    public int getItemCount() {
        return MAX_COUNT;
    }
}
