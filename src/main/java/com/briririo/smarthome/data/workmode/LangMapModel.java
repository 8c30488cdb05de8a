/*
 * Serializable, mutable pair of nullable title and subtitle strings, used as the langMap field of
 * WorkModeListModel. Accessors store and return values unchanged.
 */
package com.briririo.smarthome.data.workmode;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LangMapModel implements Serializable {
    @Nullable
    public String subtitle;
    @Nullable
    public String title;

    @Nullable
    public final String getSubtitle() {
        return this.subtitle;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    public final void setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        // Prints title before subtitle, the reverse of declaration order, e.g.
        // LangMapModel(title=Night, subtitle=null).
        return "LangMapModel(title=" + this.title + ", subtitle=" + this.subtitle + ")";
    }
}
