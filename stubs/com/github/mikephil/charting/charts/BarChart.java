// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served): called members only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * These three are empty in this stub, while MPAndroidChart's BarChart keeps each flag for its
     * renderer.
     */
    public void setDrawBarShadow(boolean enabled) { }
    public void setDrawValueAboveBar(boolean enabled) { }
    public void setHighlightFullBarEnabled(boolean enabled) { }
    /** The x range takes in half a bar on each side. */
    @Override public float getXChartMin() { return mData == null ? 0f : mData.getXMin() - mData.getBarWidth() / 2f; }
    @Override public float getXChartMax() { return mData == null ? 0f : mData.getXMax() + mData.getBarWidth() / 2f; }
}
