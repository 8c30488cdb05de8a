// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served): called members only.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public LineDataSet(List<Entry> entries, String label) { super(entries, label); }

    /**
     * These are empty in this stub, while MPAndroidChart stores these for drawing.
     */
    public void setCircleColor(int color) { }
    public void setCircleRadius(float radius) { }
    public void setFillAlpha(int alpha) { }
    public void setFillColor(int color) { }
    public void setDrawCircleHole(boolean enabled) { }
}
