/*
 * Serializable, mutable record of corp, devicePid, an int modeId, modelCode and modelVersion, with
 * the mode's settings held as a WorkModeModel. It shares most fields with WorkModeListModel but
 * has none of that class's checked, editFlag, langMap or iconMap fields. Its modeId is a primitive
 * int there rather than a nullable Integer.
 */
package com.briririo.smarthome.data.workmode;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ModeDataModel implements Serializable {
    @Nullable
    public String corp;
    @Nullable
    public String devicePid;
    /**
     * The setter keeps the given WorkModeModel reference, so edits through either holder change
     * the same settings.
     */
    @Nullable
    public WorkModeModel modeData;
    /**
     * Primitive, so an unset modeId reads as 0, and passing a null Integer to setModeId throws
     * NullPointerException on unboxing.
     */
    public int modeId;
    @Nullable
    public String modelCode;
    @Nullable
    public String modelVersion;

    @Nullable
    public final String getCorp() {
        return this.corp;
    }

    @Nullable
    public final String getDevicePid() {
        return this.devicePid;
    }

    @Nullable
    public final WorkModeModel getModeData() {
        return this.modeData;
    }

    public final int getModeId() {
        return this.modeId;
    }

    @Nullable
    public final String getModelCode() {
        return this.modelCode;
    }

    @Nullable
    public final String getModelVersion() {
        return this.modelVersion;
    }

    public final void setCorp(@Nullable String corp) {
        this.corp = corp;
    }

    public final void setDevicePid(@Nullable String devicePid) {
        this.devicePid = devicePid;
    }

    public final void setModeData(@Nullable WorkModeModel modeData) {
        this.modeData = modeData;
    }

    public final void setModeId(int modeId) {
        this.modeId = modeId;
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
        return "ModeDataModel(corp=" + this.corp + ", devicePid=" + this.devicePid + ", modeId=" + this.modeId + ", modelCode=" + this.modelCode + ", modelVersion=" + this.modelVersion + ", modeData=" + this.modeData + ")";
    }
}
