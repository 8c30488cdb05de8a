/*
 * Serializable, mutable set of twelve nullable Integer settings covering recording, spotlight,
 * siren, detection filters, resolution and a pir interval. Each setting is boxed, so one never set
 * reads as null instead of 0. No setter checks a range, so any int is accepted. ModeDataModel and
 * WorkModeListModel each hold one of these as modeData. Their setters keep the given reference, so
 * two holders can share and change one instance.
 */
package com.briririo.smarthome.data.workmode;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class WorkModeModel implements Serializable {
    @Nullable
    public Integer eventFilter;
    @Nullable
    public Integer humanFilter;
    @Nullable
    public Integer motionFilter;
    @Nullable
    public Integer pirInterval;
    @Nullable
    public Integer recordTime;
    @Nullable
    public Integer resolution;
    /**
     * The three siren settings are separate fields with independent setters, so setting siren
     * alone leaves the stored duration and volume as they were.
     */
    @Nullable
    public Integer siren;
    @Nullable
    public Integer sirenDuration;
    @Nullable
    public Integer sirenVolume;
    /**
     * The three spotlight settings are likewise independent: changing spotLight doesn't touch
     * brightness or on-length, and no setter keeps them consistent.
     */
    @Nullable
    public Integer spotLight;
    @Nullable
    public Integer spotLightBrightNess;
    @Nullable
    public Integer spotLightOnLength;

    @Nullable
    public final Integer getEventFilter() {
        return this.eventFilter;
    }

    @Nullable
    public final Integer getHumanFilter() {
        return this.humanFilter;
    }

    @Nullable
    public final Integer getMotionFilter() {
        return this.motionFilter;
    }

    @Nullable
    public final Integer getPirInterval() {
        return this.pirInterval;
    }

    @Nullable
    public final Integer getRecordTime() {
        return this.recordTime;
    }

    @Nullable
    public final Integer getResolution() {
        return this.resolution;
    }

    @Nullable
    public final Integer getSiren() {
        return this.siren;
    }

    @Nullable
    public final Integer getSirenDuration() {
        return this.sirenDuration;
    }

    @Nullable
    public final Integer getSirenVolume() {
        return this.sirenVolume;
    }

    @Nullable
    public final Integer getSpotLight() {
        return this.spotLight;
    }

    @Nullable
    public final Integer getSpotLightBrightNess() {
        return this.spotLightBrightNess;
    }

    @Nullable
    public final Integer getSpotLightOnLength() {
        return this.spotLightOnLength;
    }

    public final void setEventFilter(@Nullable Integer eventFilter) {
        this.eventFilter = eventFilter;
    }

    public final void setHumanFilter(@Nullable Integer humanFilter) {
        this.humanFilter = humanFilter;
    }

    public final void setMotionFilter(@Nullable Integer motionFilter) {
        this.motionFilter = motionFilter;
    }

    public final void setPirInterval(@Nullable Integer pirInterval) {
        this.pirInterval = pirInterval;
    }

    public final void setRecordTime(@Nullable Integer recordTime) {
        this.recordTime = recordTime;
    }

    public final void setResolution(@Nullable Integer resolution) {
        this.resolution = resolution;
    }

    public final void setSiren(@Nullable Integer siren) {
        this.siren = siren;
    }

    public final void setSirenDuration(@Nullable Integer sirenDuration) {
        this.sirenDuration = sirenDuration;
    }

    public final void setSirenVolume(@Nullable Integer sirenVolume) {
        this.sirenVolume = sirenVolume;
    }

    public final void setSpotLight(@Nullable Integer spotLight) {
        this.spotLight = spotLight;
    }

    public final void setSpotLightBrightNess(@Nullable Integer spotLightBrightNess) {
        this.spotLightBrightNess = spotLightBrightNess;
    }

    public final void setSpotLightOnLength(@Nullable Integer spotLightOnLength) {
        this.spotLightOnLength = spotLightOnLength;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        // One StringBuilder collects all twelve fields, and the result has the same
        // Name(field=value, ...) form as the other toString methods in this package.
        StringBuilder sb = new StringBuilder();
        // Fields appear as recordTime, spotLight, siren, spotLightBrightNess, sirenVolume,
        // spotLightOnLength, sirenDuration, the three filters, resolution, then pirInterval. This
        // interleaves the spotlight and siren fields instead of following declaration order.
        sb.append("WorkModeModel(recordTime=");
        // StringBuilder.append(Object) writes null as the text null, so an unset recordTime gives
        // WorkModeModel(recordTime=null, ...).
        sb.append(this.recordTime);
        sb.append(", spotLight=");
        sb.append(this.spotLight);
        sb.append(", siren=");
        sb.append(this.siren);
        sb.append(", spotLightBrightNess=");
        sb.append(this.spotLightBrightNess);
        sb.append(", sirenVolume=");
        sb.append(this.sirenVolume);
        sb.append(", spotLightOnLength=");
        sb.append(this.spotLightOnLength);
        sb.append(", sirenDuration=");
        sb.append(this.sirenDuration);
        sb.append(", humanFilter=");
        sb.append(this.humanFilter);
        sb.append(", motionFilter=");
        sb.append(this.motionFilter);
        sb.append(", eventFilter=");
        sb.append(this.eventFilter);
        sb.append(", resolution=");
        sb.append(this.resolution);
        sb.append(", pirInterval=");
        sb.append(this.pirInterval);
        // With only siren set to 1, the finished text is WorkModeModel(recordTime=null,
        // spotLight=null, siren=1, ... , pirInterval=null).
        sb.append(')');
        return sb.toString();
    }
}
