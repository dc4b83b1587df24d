// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served): a bar chart view. A tap selects the bar under it, spread evenly across the width;
// a tap on the selected bar, or beside all bars, clears the selection.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private int gridBackgroundColor = 0xfff0f0f0;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Stored only; this stub never drags or zooms, unlike MPAndroidChart.
     */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            selectAt(event.getX());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void selectAt(float x) {
        BarData data = getData();
        BarDataSet set = data == null ? null : data.getDataSetByIndex(0);
        int count = data == null ? 0 : data.getXVals().size();
        BarEntry entry = null;
        int index = -1;
        if (set != null && count > 0 && getWidth() > 0) {
            // Splits the width evenly, ignoring the axis margins, bar spacing and zoom that
            // MPAndroidChart maps taps through: width 300 and 3 labels give 100 px a bar, so x 250
            // picks index 2.
            index = (int) (x / ((float) getWidth() / count));
            entry = set.getEntryForXIndex(index);
        }
        Highlight[] current = getHighlighted();
        if (entry == null || (current != null && current[0].getXIndex() == index)) {
            highlightValues(null);
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        Highlight highlight = new Highlight(index, 0);
        highlightValues(new Highlight[] {highlight});
        if (selectionListener != null) {
            selectionListener.onValueSelected(entry, 0, highlight);
        }
    }
}
