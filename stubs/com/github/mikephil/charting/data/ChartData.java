// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served): called members only.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> dataSets;
    private float xMin;
    private float xMax;

    @SafeVarargs
    public ChartData(T... sets) {
        dataSets = Arrays.asList(sets);
        notifyDataChanged();
    }

    public int getDataSetCount() { return dataSets.size(); }

    public T getDataSetByLabel(String label, boolean ignoreCase) {
        for (T set : dataSets) {
            if (ignoreCase ? label.equalsIgnoreCase(set.getLabel()) : label.equals(set.getLabel())) return set;
        }
        return null;
    }

    /** Recomputes the x range from the sets' entries. */
    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        for (T set : dataSets) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
            }
        }
        // This stub gives 0 for empty data, while MPAndroidChart leaves the extremes at
        // Float.MAX_VALUE and -Float.MAX_VALUE.
        if (xMin > xMax) xMin = xMax = 0f;
    }

    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    public void setDrawValues(boolean enabled) { }
    public void setHighlightEnabled(boolean enabled) { }
}
