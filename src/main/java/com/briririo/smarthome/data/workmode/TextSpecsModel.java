/*
 * Serializable, mutable holder for one nullable Integer length. It has no toString override, so
 * logs show Object's default form.
 */
package com.briririo.smarthome.data.workmode;

import java.io.Serializable;

import androidx.annotation.Nullable;

public final class TextSpecsModel implements Serializable {
    @Nullable
    public Integer length;

    @Nullable
    public final Integer getLength() {
        return this.length;
    }

    public final void setLength(@Nullable Integer length) {
        this.length = length;
    }
}
