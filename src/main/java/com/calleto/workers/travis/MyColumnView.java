/*
 * Column chart view that draws 28 short tick marks along the bottom of the content area. It then
 * lets the chart library draw over them through super.onDraw.
 */
package com.calleto.workers.travis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.view.ColumnChartView;

public class MyColumnView extends ColumnChartView {

    public MyColumnView(Context context) {
        super(context);
    }

    public MyColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyColumnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas ca) {
        Paint paint = new Paint();
        ChartComputator chartComputator = getChartComputator();
        Rect minusAxes = chartComputator.getContentRectMinusAxesMargins();
        int left = minusAxes.left;
        int right = minusAxes.right - 1;
        int bottom = chartComputator.getContentRectMinusAllMargins().bottom;
        int top = chartComputator.getContentRectMinusAllMargins().top;
        // Example: minusAxes left 40 and right 601 give right 600 and gap 20. Ticks i 0 to 26 then
        // sit at x 0, 20, up to 520, measured from the canvas origin rather than from left. Tick
        // 27 is forced to x 600.
        float gap = (right - left)/28.0f;

        paint.setStrokeWidth(3);
        for(int i = 0; i <= 27; i++) {
            float x = i*gap;
            if (i == 27) x = right;
            // Each tick runs 6 px down from bottom with a stroke width of 3.
            ca.drawLine(x, bottom, x, bottom + 6, paint);
        }
        // Called last, so the chart is painted over the ticks.
        super.onDraw(ca);
    }
}
