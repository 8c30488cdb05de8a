// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served): called members only.
// A view that keeps its data, axes and settings; it draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    public Chart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public T getData() { return mData; }
    public void setData(T data) { mData = data; notifyDataSetChanged(); }
    public void notifyDataSetChanged() { if (mData != null) mData.notifyDataChanged(); invalidate(); }
    /**
     * This stub reads the range from the data, while MPAndroidChart returns the x axis's computed
     * minimum and maximum, which also follow the axis settings.
     */
    public float getXChartMin() { return mData == null ? 0f : mData.getXMin(); }
    public float getXChartMax() { return mData == null ? 0f : mData.getXMax(); }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }
    public void setNoDataText(String text) { }
    public void setNoDataTextColor(int color) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    public void setExtraOffsets(float left, float top, float right, float bottom) { }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { }
    /**
     * This stub only redraws, while MPAndroidChart animates the y values over durationMillis with
     * the easing.
     */
    public void animateY(int durationMillis, Easing.EasingFunction easing) { invalidate(); }
    public void fitScreen() { }
    public void setVisibleXRangeMaximum(float range) { }
    public void moveViewToX(float x) { invalidate(); }
}
