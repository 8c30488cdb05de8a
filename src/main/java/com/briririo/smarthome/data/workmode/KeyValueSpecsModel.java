/*
 * Serializable, mutable option entry pairing a nullable Integer key with a value string and an
 * isSelect flag. BoolSpecsModel and EnumSpecsModel hold lists of these.
 */
package com.briririo.smarthome.data.workmode;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class KeyValueSpecsModel implements Serializable {
    @Nullable
    public Integer key;
    /**
     * Starts false for every new entry and is left out of toString, so logs don't show which entry
     * is selected.
     */
    public boolean isSelect = false;
    @Nullable
    public String value;

    @Nullable
    public final Integer getKey() {
        return this.key;
    }

    @Nullable
    public final String getValue() {
        return this.value;
    }

    public final boolean isSelect() {
        return this.isSelect;
    }

    public final void setKey(@Nullable Integer key) {
        this.key = key;
    }

    public final void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public final void setValue(@Nullable String value) {
        this.value = value;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        return "KeyValueSpecsModel(key=" + this.key + ", value=" + this.value + ")";
    }
}
