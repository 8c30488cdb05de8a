// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served): called members only.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    /**
     * These are empty in this stub, while MPAndroidChart stores these text settings.
     */
    public void setTextColor(int color) { }
    public void setTextSize(float size) { }
    public void setTypeface(Typeface tf) { }
}
