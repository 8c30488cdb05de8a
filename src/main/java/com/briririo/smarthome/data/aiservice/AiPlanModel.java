/*
 * Serializable, mutable plan entry with four int fields (subjectFrom, subjectStatus, deviceStatus,
 * limitStatus), a subject pid and a list of feature strings. ProductFeatureModel holds a list of
 * these. Accessors read and write fields directly without checks.
 */
package com.briririo.smarthome.data.aiservice;

import java.io.Serializable;
import java.util.ArrayList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AiPlanModel implements Serializable {
    /**
     * Primitive int fields, so a value never set reads as 0 and can't be told apart from an
     * explicit 0, unlike the nullable Integer fields elsewhere in this package.
     */
    public int deviceStatus;
    /**
     * The getter returns this same list and the setter keeps the caller's list, so both sides see
     * later edits.
     */
    @Nullable
    public ArrayList<String> features;
    public int limitStatus;
    public int subjectFrom;
    @Nullable
    public String subjectPid;
    public int subjectStatus;

    public final int getDeviceStatus() {
        return this.deviceStatus;
    }

    @Nullable
    public final ArrayList<String> getFeatures() {
        return this.features;
    }

    public final int getLimitStatus() {
        return this.limitStatus;
    }

    public final int getSubjectFrom() {
        return this.subjectFrom;
    }

    @Nullable
    public final String getSubjectPid() {
        return this.subjectPid;
    }

    public final int getSubjectStatus() {
        return this.subjectStatus;
    }

    public final void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public final void setFeatures(@Nullable ArrayList<String> features) {
        this.features = features;
    }

    public final void setLimitStatus(int limitStatus) {
        this.limitStatus = limitStatus;
    }

    public final void setSubjectFrom(int subjectFrom) {
        this.subjectFrom = subjectFrom;
    }

    public final void setSubjectPid(@Nullable String subjectPid) {
        this.subjectPid = subjectPid;
    }

    public final void setSubjectStatus(int subjectStatus) {
        this.subjectStatus = subjectStatus;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        // Fields print in the order subjectFrom, subjectPid, subjectStatus, deviceStatus,
        // limitStatus, features, not declaration order.
        return "AiPlanModel(subjectFrom=" + this.subjectFrom + ", subjectPid=" + this.subjectPid + ", subjectStatus=" + this.subjectStatus + ", deviceStatus=" + this.deviceStatus + ", limitStatus=" + this.limitStatus + ", features=" + this.features + ')';
    }
}
