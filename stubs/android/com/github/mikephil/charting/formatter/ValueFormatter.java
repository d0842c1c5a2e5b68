// Stand-in for MPAndroidChart, which can't be had here: only what the app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns values into label text; subclasses override what they need. */
public abstract class ValueFormatter {

    /** Text of a value; whole numbers have no decimals. */
    public String getFormattedValue(float value) {
        // MPAndroidChart gives String.valueOf(value), "5.0" for 5f; this gives "5".
        return value == (int) value ? Integer.toString((int) value) : Float.toString(value);
    }

    /** Text of an axis label at this value. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
