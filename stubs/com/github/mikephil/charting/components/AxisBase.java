// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served): called members only.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter;
    private float axisMinimum;
    private float axisMaximum;
    private float granularity = 1f;

    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    /**
     * This stub sets 0, while MPAndroidChart drops the custom minimum so the axis takes its range
     * from the data again.
     */
    public void resetAxisMinimum() { axisMinimum = 0f; }
    public void resetAxisMaximum() { axisMaximum = 0f; }
    public float getGranularity() { return granularity; }
    public void setGranularity(float g) { granularity = g; }
    public void setLabelCount(int count) { }
    public void setDrawAxisLine(boolean enabled) { }
    public void setDrawGridLines(boolean enabled) { }
    public void setGridColor(int color) { }
}
