/*
 * Serializable, mutable aggregate pairing a current and a latest AiFeatureModel with a list of
 * AiPlanModel entries. Both nested types are Serializable, so the whole tree can be serialized.
 * Nothing here compares current with latest; callers must do that.
 */
package com.briririo.smarthome.data.aiservice;

import java.io.Serializable;
import java.util.ArrayList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ProductFeatureModel implements Serializable {
    @Nullable
    public AiFeatureModel currentFeature;
    @Nullable
    public AiFeatureModel latestFeature;
    @Nullable
    public ArrayList<AiPlanModel> plans;

    @Nullable
    public final AiFeatureModel getCurrentFeature() {
        return this.currentFeature;
    }

    @Nullable
    public final AiFeatureModel getLatestFeature() {
        return this.latestFeature;
    }

    @Nullable
    public final ArrayList<AiPlanModel> getPlans() {
        return this.plans;
    }

    public final void setCurrentFeature(@Nullable AiFeatureModel currentFeature) {
        this.currentFeature = currentFeature;
    }

    public final void setLatestFeature(@Nullable AiFeatureModel latestFeature) {
        this.latestFeature = latestFeature;
    }

    public final void setPlans(@Nullable ArrayList<AiPlanModel> plans) {
        this.plans = plans;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        // Nests each part's own toString, e.g. plans=[AiPlanModel(...)] through ArrayList, and
        // prints null for any part not set.
        return "ProductFeatureModel{currentFeature=" + this.currentFeature + ", latestFeature=" + this.latestFeature + ", plans=" + this.plans + '}';
    }
}
