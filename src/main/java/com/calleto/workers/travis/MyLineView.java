/*
 * Line chart view that draws 28 bottom tick marks, the same way as MyColumnView. When the content
 * area is tall enough it also draws two light grey horizontal lines. super.onDraw then paints the
 * chart over all of them.
 */
package com.calleto.workers.travis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.view.LineChartView;

public class MyLineView extends LineChartView {

    public MyLineView(Context context) {
        super(context);
    }

    public MyLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineView(Context context, AttributeSet attrs, int defStyle) {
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
        float gap = (right - left)/28.0f;

        // The ticks use the Paint's default black color; the grey is set only afterwards.
        paint.setStrokeWidth(3);
        for(int i = 0; i <= 27; i++) {
            float x = i*gap;
            if (i == 27) x = right;
            ca.drawLine(x, bottom, x, bottom + 6, paint);
        }

        paint.setARGB(255, 214, 214, 214);
        // The lines are drawn only when top + bottom is at least 160. Example: top 20 and bottom
        // 300 sum to 320, so a midline is drawn at y 160. Top 10 and bottom 140 sum to 150, so
        // both lines are skipped.
        if (top + bottom >= 80 * 2) {
            ca.drawLine(left, (top + bottom)/2, right, (top + bottom)/2, paint);
            // This second grey line sits at the canvas top, y 0, not at the content top.
            ca.drawLine(left, 0, right, 0, paint);
        }

        super.onDraw(ca);
    }
}
