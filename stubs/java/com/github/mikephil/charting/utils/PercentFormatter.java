// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served): a value as a percentage with one decimal.
package com.github.mikephil.charting.utils;

import java.util.Locale;

public class PercentFormatter implements ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
