// Stand-in for MPAndroidChart, which can't be had here: only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;

/**
 * A plain bar chart: draws the bars of one data set with their colours, value labels, the
 * x axis (line, grid lines, labels through its formatter), the highlighted bar and the marker
 * over it. The left y axis sets the value range. It neither zooms, drags nor animates; those
 * settings are kept only. Description and legend are kept, not drawn.
 */
public class BarChart extends View {

    private static final float MIN_OFFSET_DP = 15f;
    private static final float VALUE_TEXT_DP = 9f;
    private static final float GAP_DP = 4f;
    private static final int GRID_BACKGROUND = Color.rgb(240, 240, 240);
    private static final int BAR_SHADOW = Color.rgb(215, 215, 215);
    private static final int GRID_LINE = Color.LTGRAY;
    /**
     * Value labels here always use this default formatter, with black text of a fixed size, unlike
     * MPAndroidChart, which takes the formatter, colour and size from the data set.
     */
    private static final ValueFormatter VALUE_FORMATTER = new ValueFormatter() {
    };

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Neither y axis is drawn here, and the right one has no effect on the range, unlike
     * MPAndroidChart, which by default draws both y axes with labels.
     */
    private final YAxis axisRight = new YAxis();

    private BarData data;
    private Highlight highlighted;
    private IMarker marker;
    private ChartTouchListener touchListener;
    private String noDataText = "No chart data available.";

    // Kept only: the stand-in neither zooms nor drags.
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean dragXEnabled = true;
    private boolean dragYEnabled = true;

    private boolean fitBars;
    private boolean drawBarShadow;
    private boolean drawGridBackground;
    // Extra room around the bars, in dp
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    // Geometry of the last layout pass: content box in pixels, value ranges in axis units
    private float left;
    private float top;
    private float right;
    private float bottom;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Text shown while the chart has no data. */
    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public void setDragXEnabled(boolean enabled) {
        this.dragXEnabled = enabled;
    }

    public void setDragYEnabled(boolean enabled) {
        this.dragYEnabled = enabled;
    }

    /** Widens the x range by half a bar on each side so the outer bars fit whole. */
    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
        invalidate();
    }

    /** Draws a grey column behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
        invalidate();
    }

    /** Fills the area of the bars with light grey. */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    /** Extra room around the bars, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        this.extraLeft = left;
        this.extraTop = top;
        this.extraRight = right;
        this.extraBottom = bottom;
        invalidate();
    }

    /** Drawn over the highlighted bar. */
    public void setMarker(IMarker marker) {
        this.marker = marker;
        invalidate();
    }

    /** Gets the chart's touch events while it has data. */
    public void setOnTouchListener(ChartTouchListener listener) {
        this.touchListener = listener;
    }

    /** New data drops the highlight. */
    public void setData(BarData data) {
        this.data = data;
        this.highlighted = null;
        invalidate();
    }

    public BarData getBarData() {
        return data;
    }

    /** No animation here: only redraws. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    /** Highlights the bar at the highlight's x (none if null or no bar there). */
    public void highlightValue(Highlight highlight) {
        highlightValue(highlight, false);
    }

    /** As highlightValue(Highlight); callListener has no effect, the stand-in has no value listener. */
    public void highlightValue(Highlight highlight, boolean callListener) {
        // The highlight is kept even when no bar has that x, so getHighlighted still returns it;
        // MPAndroidChart drops a highlight whose entry it cannot find.
        this.highlighted = highlight;
        invalidate();
    }

    /** The highlighted value, as an array of one, or null when there is none. */
    public Highlight[] getHighlighted() {
        return highlighted != null ? new Highlight[]{highlighted} : null;
    }

    /** The bar nearest in x to a point in pixels, or null when there are no bars. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (!computeGeometry()) {
            return null;
        }
        float xValue = xMin + (x - left) / (right - left) * (xMax - xMin);
        BarDataSet set = data.getDataSet();
        BarEntry nearest = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            if (nearest == null || Math.abs(e.getX() - xValue) < Math.abs(nearest.getX() - xValue)) {
                nearest = e;
            }
        }
        return new Highlight(nearest.getX(), nearest.getY(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener set, touches go to View and never highlight a bar, unlike
        // MPAndroidChart, whose own touch handling highlights the tapped bar by default.
        if (touchListener == null || data == null) {
            return super.onTouchEvent(event);
        }
        return touchListener.onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        if (data == null) {
            if (noDataText != null && !noDataText.isEmpty()) {
                textPaint.setColor(Color.BLACK);
                textPaint.setTextSize(12f * d);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        if (!computeGeometry()) {
            return;
        }
        BarDataSet set = data.getDataSet();
        float half = data.getBarWidth() / 2f;
        float base = toPixelY(Math.min(Math.max(0f, yMin), yMax));

        if (drawGridBackground) {
            paint.setColor(GRID_BACKGROUND);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // Bars, clipped to the content box; remembers where the highlighted one is
        BarEntry marked = null;
        float markX = 0f;
        float markY = 0f;
        int saved = canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            float l = toPixelX(e.getX() - half);
            float r = toPixelX(e.getX() + half);
            if (drawBarShadow) {
                paint.setColor(BAR_SHADOW);
                canvas.drawRect(l, top, r, bottom, paint);
            }
            float yTop = toPixelY(e.getY());
            bar.set(l, Math.min(yTop, base), r, Math.max(yTop, base));
            paint.setColor(set.getColor(i));
            canvas.drawRect(bar, paint);
            if (isHighlighted(e)) {
                paint.setColor(set.getHighLightColor());
                paint.setAlpha(set.getHighLightAlpha());
                canvas.drawRect(bar, paint);
                marked = e;
                markX = bar.centerX();
                markY = bar.top;
            }
        }
        canvas.restoreToCount(saved);

        if (set.isDrawValuesEnabled()) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(VALUE_TEXT_DP * d);
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                canvas.drawText(VALUE_FORMATTER.getFormattedValue(e.getY()),
                        toPixelX(e.getX()), Math.min(toPixelY(e.getY()), base) - GAP_DP * d / 2f, textPaint);
            }
        }

        drawXAxis(canvas, set, d);

        if (marker != null && marked != null) {
            marker.refreshContent(marked, highlighted);
            marker.draw(canvas, markX, markY);
        }
    }

    private void drawXAxis(Canvas canvas, BarDataSet set, float d) {
        if (!xAxis.isEnabled()) {
            return;
        }
        paint.setStrokeWidth(d);
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(GRID_LINE);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = toPixelX(set.getEntryForIndex(i).getX());
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        // One label per bar, skipping any that would overlap the previous one
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextSize(xAxis.getTextSize() * d);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = bottom + GAP_DP * d - textPaint.ascent();
        float lastEnd = -Float.MAX_VALUE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getX();
            String label = xAxis.getValueFormatter().getAxisLabel(value, xAxis);
            if (label == null) {
                continue;
            }
            float x = toPixelX(value);
            float w = textPaint.measureText(label);
            if (x - w / 2f < lastEnd) {
                continue;
            }
            canvas.drawText(label, x, baseline, textPaint);
            lastEnd = x + w / 2f + GAP_DP * d;
        }
    }

    private boolean isHighlighted(BarEntry e) {
        return highlighted != null && highlighted.getDataSetIndex() == 0 && highlighted.getX() == e.getX();
    }

    /** Works out the value ranges and the content box; false when there is nothing to draw. */
    private boolean computeGeometry() {
        BarDataSet set = data != null ? data.getDataSet() : null;
        if (set == null || set.getEntryCount() == 0) {
            return false;
        }
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        float half = fitBars ? data.getBarWidth() / 2f : 0f;
        xMin = minX - half - xAxis.getSpaceMin();
        xMax = maxX + half + xAxis.getSpaceMax();
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : Math.min(0f, minY);
        yMax = Math.max(maxY, yMin);
        yMax += (yMax - yMin) * 0.1f; // room above the highest bar
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }

        float d = getResources().getDisplayMetrics().density;
        float labels = 0f;
        if (xAxis.isEnabled()) {
            textPaint.setTextSize(xAxis.getTextSize() * d);
            labels = textPaint.descent() - textPaint.ascent() + GAP_DP * d;
        }
        float min = MIN_OFFSET_DP * d;
        left = getPaddingLeft() + Math.max(min, extraLeft * d);
        top = getPaddingTop() + Math.max(min, extraTop * d);
        right = getWidth() - getPaddingRight() - Math.max(min, extraRight * d);
        bottom = getHeight() - getPaddingBottom() - Math.max(min, extraBottom * d + labels);
        return right > left && bottom > top;
    }

    private float toPixelX(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private float toPixelY(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }
}
