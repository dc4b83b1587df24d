// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served): the slices of a pie chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    private float selectionShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
