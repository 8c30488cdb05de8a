/*
 * Serializable, mutable wrapper around a nullable list of KeyValueSpecsModel entries. It has the
 * same shape as EnumSpecsModel and differs only in type and toString label. The list is stored and
 * returned by reference, not copied.
 */
package com.briririo.smarthome.data.workmode;

import java.io.Serializable;
import java.util.ArrayList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class BoolSpecsModel implements Serializable {
    @Nullable
    public ArrayList<KeyValueSpecsModel> list;

    @Nullable
    public final ArrayList<KeyValueSpecsModel> getList() {
        return this.list;
    }

    public final void setList(@Nullable ArrayList<KeyValueSpecsModel> list) {
        this.list = list;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        return "BoolSpecsModel(list=" + this.list + ")";
    }
}
