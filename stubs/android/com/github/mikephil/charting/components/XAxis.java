// Stand-in for MPAndroidChart, which can't be had here: only what the app calls.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels name the bars. */
public class XAxis extends AxisBase {

    /** Where the labels go; the app uses BOTTOM only, so the stand-in draws them there. */
    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Defaults to BOTTOM; MPAndroidChart's default is TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
