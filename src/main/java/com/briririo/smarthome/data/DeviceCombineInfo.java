/*
 * Read-only accessors over three nullable fields: a string map, otaFlag and a ProductFeatureModel.
 * There are no setters or constructor, so values arrive only through writes to the public fields
 * themselves.
 */
package com.briririo.smarthome.data;

import com.briririo.smarthome.data.aiservice.ProductFeatureModel;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * 设备组合Model类
 */
public final class DeviceCombineInfo {

    @Nullable
    public Map<String, String> shadow;

    @Nullable
    public String otaFlag;

    @Nullable
    public ProductFeatureModel combFeature;

    @Nullable
    public final Map<String, String> getShadow() {
        return this.shadow;
    }

    @Nullable
    public final String getOtaFlag() {
        return this.otaFlag;
    }

    @Nullable
    public final ProductFeatureModel getCombFeature() {
        return this.combFeature;
    }

}
