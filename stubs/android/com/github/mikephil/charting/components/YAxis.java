// Stand-in for MPAndroidChart, which can't be had here: only what the app calls.
package com.github.mikephil.charting.components;

/**
 * A vertical axis. The left one sets the value range of the bars (axis minimum). The stand-in
 * draws no vertical axis, as the app turns both off, nor its zero line.
 */
public class YAxis extends AxisBase {

    public void setDrawZeroLine(boolean enabled) {
    }
}
