// Stand-in for MPAndroidChart, which can't be had here: only what the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Settings shared by the chart's parts: shown or not, text colour and size. */
public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSizeDp = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        this.textSizeDp = size;
    }

    public float getTextSize() {
        // Returns dp as set; MPAndroidChart stores and returns the size in pixels.
        return textSizeDp;
    }
}
