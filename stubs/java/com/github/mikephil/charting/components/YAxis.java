// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served): a y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
