// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served): called members only.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendHorizontalAlignment { CENTER }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) { }
    public void setXEntrySpace(float space) { }
    public void setFormSize(float size) { }
}
