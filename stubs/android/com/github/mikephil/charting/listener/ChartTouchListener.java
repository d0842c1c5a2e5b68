// Stand-in for MPAndroidChart, which can't be had here: only what the app calls.
package com.github.mikephil.charting.listener;

import android.view.View;

import com.github.mikephil.charting.charts.BarChart;

/**
 * Touch handling of a chart. Given to BarChart.setOnTouchListener, it gets the chart's touch
 * events while the chart has data; what onTouch returns is what the chart returns.
 */
public abstract class ChartTouchListener implements View.OnTouchListener {

    protected final BarChart mChart;

    public ChartTouchListener(BarChart chart) {
        this.mChart = chart;
    }
}
