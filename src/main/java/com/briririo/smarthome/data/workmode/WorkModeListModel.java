/*
 * Serializable, mutable work-mode entry. It holds an Integer modeId, modelCode, modelVersion, a
 * Long versionCode, the WorkModeModel settings, checked and editFlag flags, and LangMapModel and
 * IconMapModel parts. Every nested type is Serializable, so an entry can be serialized whole.
 * Getters and setters pass references straight through, so an entry and its caller share the same
 * nested objects.
 */
package com.briririo.smarthome.data.workmode;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class WorkModeListModel implements Serializable {
    /**
     * Boolean, not boolean, so checked and editFlag each have three states. Unboxing a null one in
     * an if test throws NullPointerException, so callers need Boolean.TRUE.equals or a null check.
     */
    @Nullable
    public Boolean checked;
    @Nullable
    public Boolean editFlag;
    @Nullable
    public IconMapModel iconMap;
    @Nullable
    public LangMapModel langMap;
    @Nullable
    public WorkModeModel modeData;
    /**
     * Nullable Integer here, while ModeDataModel uses a primitive int for the same name.
     */
    @Nullable
    public Integer modeId;
    @Nullable
    public String modelCode;
    @Nullable
    public String modelVersion;
    /**
     * A Long kept beside the String modelVersion; nothing here relates the two values.
     */
    @Nullable
    public Long versionCode;

    @Nullable
    public final Boolean getChecked() {
        return this.checked;
    }

    @Nullable
    public final Boolean getEditFlag() {
        return this.editFlag;
    }

    @Nullable
    public final IconMapModel getIconMap() {
        return this.iconMap;
    }

    @Nullable
    public final LangMapModel getLangMap() {
        return this.langMap;
    }

    @Nullable
    public final WorkModeModel getModeData() {
        return this.modeData;
    }

    @Nullable
    public final Integer getModeId() {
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

    @Nullable
    public final Long getVersionCode() {
        return this.versionCode;
    }

    public final void setChecked(@Nullable Boolean checked) {
        this.checked = checked;
    }

    public final void setEditFlag(@Nullable Boolean editFlag) {
        this.editFlag = editFlag;
    }

    public final void setIconMap(@Nullable IconMapModel iconMap) {
        this.iconMap = iconMap;
    }

    public final void setLangMap(@Nullable LangMapModel langMap) {
        this.langMap = langMap;
    }

    public final void setModeData(@Nullable WorkModeModel modeData) {
        this.modeData = modeData;
    }

    public final void setModeId(@Nullable Integer modeId) {
        this.modeId = modeId;
    }

    public final void setModelCode(@Nullable String modelCode) {
        this.modelCode = modelCode;
    }

    public final void setModelVersion(@Nullable String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public final void setVersionCode(@Nullable Long versionCode) {
        this.versionCode = versionCode;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        // Prints fields in an order unlike their declaration and expands nested objects through
        // their own toString, e.g. langMap=LangMapModel(title=..., subtitle=...).
        return "WorkModeListModel(modeId=" + this.modeId + ", modelCode=" + this.modelCode + ", modelVersion=" + this.modelVersion + ", versionCode=" + this.versionCode + ", modeData=" + this.modeData + ", checked=" + this.checked + ", editFlag=" + this.editFlag + ", langMap=" + this.langMap + ", iconMap=" + this.iconMap + ")";
    }
}
