// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served): the bars of a bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private float barSpacePercent = 15f;
    private int highLightColor = 0xff000000;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }
}
