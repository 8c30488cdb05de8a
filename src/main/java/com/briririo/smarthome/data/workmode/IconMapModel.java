/*
 * Serializable, mutable holder for one nullable icon string. WorkModeListModel keeps one of these
 * in its iconMap field, and the accessors pass the value through unchanged.
 */
package com.briririo.smarthome.data.workmode;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class IconMapModel implements Serializable {
    @Nullable
    public String icon;

    @Nullable
    public final String getIcon() {
        return this.icon;
    }

    public final void setIcon(@Nullable String icon) {
        this.icon = icon;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        return "IconMapModel(icon=" + this.icon + ")";
    }
}
