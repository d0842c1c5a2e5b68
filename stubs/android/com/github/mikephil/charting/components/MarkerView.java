// Stand-in for MPAndroidChart, which can't be had here: only what the app calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A marker made from a layout. Subclasses fill its views in refreshContent, then call super,
 * and may override getOffset to place it (e.g. centred above the bar).
 */
public class MarkerView extends RelativeLayout implements IMarker {

    private final MPPointF offset = new MPPointF(0f, 0f);
    private BarChart chartView;

    /** Inflates layoutResource into this view and sizes it. */
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    /** The chart whose bounds keep the marker inside. */
    public void setChartView(BarChart chart) {
        this.chartView = chart;
    }

    @Override
    public MPPointF getOffset() {
        return offset;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF wanted = getOffset();
        float dx = wanted.x;
        float dy = wanted.y;
        int w = getWidth();
        int h = getHeight();
        if (posX + dx < 0) {
            dx = -posX;
        } else if (chartView != null && posX + dx + w > chartView.getWidth()) {
            dx = chartView.getWidth() - posX - w;
        }
        if (posY + dy < 0) {
            dy = -posY;
        } else if (chartView != null && posY + dy + h > chartView.getHeight()) {
            dy = chartView.getHeight() - posY - h;
        }
        return new MPPointF(dx, dy);
    }

    /** Re-sizes the view to its new content; subclasses call it after filling their views. */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF o = getOffsetForDrawingAtPoint(posX, posY);
        int saved = canvas.save();
        canvas.translate(posX + o.x, posY + o.y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }

    private void measureAndLayout() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
