/*
 * Serializable, mutable description of an integer range: min, max, step and a unit string, all
 * nullable. Nothing here enforces min not above max, a positive step, or that a value lies on the
 * step grid, so callers must check.
 */
package com.briririo.smarthome.data.workmode;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class IntSpecsModel implements Serializable {
    @Nullable
    public Integer max;
    @Nullable
    public Integer min;
    @Nullable
    public Integer step;
    @Nullable
    public String unit;

    @Nullable
    public final Integer getMax() {
        return this.max;
    }

    @Nullable
    public final Integer getMin() {
        return this.min;
    }

    @Nullable
    public final Integer getStep() {
        return this.step;
    }

    @Nullable
    public final String getUnit() {
        return this.unit;
    }

    public final void setMax(@Nullable Integer max) {
        this.max = max;
    }

    public final void setMin(@Nullable Integer min) {
        this.min = min;
    }

    public final void setStep(@Nullable Integer step) {
        this.step = step;
    }

    public final void setUnit(@Nullable String unit) {
        this.unit = unit;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        // Prints min before max, although max is declared first, e.g. IntSpecsModel(min=0,
        // max=100, step=5, unit=null).
        return "IntSpecsModel(min=" + this.min + ", max=" + this.max + ", step=" + this.step + ", unit=" + this.unit + ")";
    }
}
