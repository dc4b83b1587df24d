// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served): a labelled list of entries and their colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();

    protected DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
        this.label = label;
        colors.add(0xff8ceaff);
    }

    /** The entry at x position xIndex, or null. */
    public T getEntryForXIndex(int xIndex) {
        // Exact match only, else null; MPAndroidChart 2.x returns the entry nearest that x index
        // instead.
        for (T entry : entries) {
            if (entry.getXIndex() == xIndex) {
                return entry;
            }
        }
        return null;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }
}
