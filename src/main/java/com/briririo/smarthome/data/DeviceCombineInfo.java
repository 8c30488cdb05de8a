package com.briririo.smarthome.data;

import com.briririo.smarthome.data.aiservice.ProductFeatureModel;

import java.util.Map;

import app.annotations2.i_2;

/**
 * 设备组合Model类
 */
public final class DeviceCombineInfo {

    /**
     * Only getters are provided, but the fields are public and can still be written directly.
     */
    @i_2
    public Map<String, String> shadow;

    @i_2
    public String otaFlag;

    @i_2
    public ProductFeatureModel combFeature;

    @i_2
    public final Map<String, String> getShadow() {
        return this.shadow;
    }

    @i_2
    public final String getOtaFlag() {
        return this.otaFlag;
    }

    @i_2
    public final ProductFeatureModel getCombFeature() {
        return this.combFeature;
    }

}
