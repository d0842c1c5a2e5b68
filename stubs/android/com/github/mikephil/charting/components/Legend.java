// Stand-in for MPAndroidChart, which can't be had here: only what the app calls.
package com.github.mikephil.charting.components;

/** The chart's legend; kept only, as the app turns it off and the stand-in never draws it. */
public class Legend extends ComponentBase {
}
