// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served): turns a value into the text drawn for it.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
