// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served): called members only.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    /**
     * This is empty in this stub, unlike MPAndroidChart.
     */
    public void setMaximumScaleX(float xScale) { }
    public void setMaximumScaleY(float yScale) { }
}
