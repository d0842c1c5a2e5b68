// Stand-in for MPAndroidChart, which can't be had here: only what the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** Something the chart draws over the highlighted value. */
public interface IMarker {

    /** Offset in pixels from the marked point to the marker's top-left corner. */
    MPPointF getOffset();

    /** The offset actually used at this point, e.g. moved to stay inside the chart. */
    MPPointF getOffsetForDrawingAtPoint(float posX, float posY);

    /** Called before drawing, with the highlighted entry. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker for the point (posX, posY), in pixels of the chart. */
    void draw(Canvas canvas, float posX, float posY);
}
