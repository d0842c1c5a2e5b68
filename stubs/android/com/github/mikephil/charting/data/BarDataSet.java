// Stand-in for MPAndroidChart, which can't be had here: only what the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The bars of a chart with their colours, highlight colour and value-label switch. */
public class BarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private int highLightColor = Color.BLACK;
    private int highLightAlpha = 120;
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** Bar i takes colour i modulo the number of colours. */
    public void setColors(int... colors) {
        // A null or empty array leaves the colours as they were; MPAndroidChart replaces the list
        // with the given colours, even when empty.
        if (colors != null && colors.length > 0) {
            this.colors = colors.clone();
        }
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    /** Alpha 0..255 of the highlight drawn over the bar. */
    public void setHighLightAlpha(int alpha) {
        this.highLightAlpha = alpha;
    }

    public int getHighLightAlpha() {
        return highLightAlpha;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
