/*
 * Serializable, mutable model description: a modelCode, a modelVersion and a list of feature
 * strings. ProductFeatureModel keeps two of these, current and latest, so one shape serves both.
 */
package com.briririo.smarthome.data.aiservice;

import java.io.Serializable;
import java.util.ArrayList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AiFeatureModel implements Serializable {
    /**
     * Held as an ArrayList, which is Serializable, so the whole object can go through Java
     * serialization. The getter and setter share the list reference, so a caller's later edits
     * show up here.
     */
    @Nullable
    public ArrayList<String> features;
    @Nullable
    public String modelCode;
    @Nullable
    public String modelVersion;

    @Nullable
    public final ArrayList<String> getFeatures() {
        return this.features;
    }

    @Nullable
    public final String getModelCode() {
        return this.modelCode;
    }

    @Nullable
    public final String getModelVersion() {
        return this.modelVersion;
    }

    public final void setFeatures(@Nullable ArrayList<String> features) {
        this.features = features;
    }

    public final void setModelCode(@Nullable String modelCode) {
        this.modelCode = modelCode;
    }

    public final void setModelVersion(@Nullable String modelVersion) {
        this.modelVersion = modelVersion;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        // Prints null for any unset field and uses ArrayList's own form for the list, e.g.
        // features=[a, b].
        return "AiFeatureModel{modelCode='" + this.modelCode + "', modelVersion='" + this.modelVersion + "', features=" + this.features + '}';
    }
}
