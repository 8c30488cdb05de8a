// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served): called members only.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.model.GradientColor;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private List<T> entries;
    private final String label;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() { return entries; }
    public void setEntries(List<T> entries) { this.entries = entries; }
    public String getLabel() { return label; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { }
    /**
     * The styling setters are empty in this stub, while MPAndroidChart's data sets keep them for
     * drawing.
     */
    public void setColor(int color) { }
    public void setColors(int... colors) { }
    public void setGradientColors(List<GradientColor> colors) { }
    public void setDrawIcons(boolean enabled) { }
}
