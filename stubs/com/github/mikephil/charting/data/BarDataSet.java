// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served): called members only.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) { super(entries, label); }

    public void setStackLabels(String[] labels) { }
}
