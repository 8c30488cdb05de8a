/*
 * Mutable record of a preset position: pid, devicePid and positionId identifiers, a name, an
 * Integer status and two Long dates. Every field is nullable and public, and the getters and
 * setters only read and write their field. It implements neither Serializable nor toString, so
 * Java serialization rejects it and logging shows Object's default class-name-and-hash text.
 */
package com.briririo.smarthome.data;

import androidx.annotation.Nullable;

public final class PresetPosition {
    /**
     * Both dates are boxed Long, so a date never set reads as null rather than 0; nothing here
     * fixes their unit or checks that deleteDate comes after createDate.
     */
    @Nullable
    public Long createDate;
    @Nullable
    public Long deleteDate;
    @Nullable
    public String devicePid;
    @Nullable
    public String name;
    @Nullable
    public String pid;
    @Nullable
    public String positionId;
    @Nullable
    public Integer status;

    @Nullable
    public final Long getCreateDate() {
        return this.createDate;
    }

    @Nullable
    public final Long getDeleteDate() {
        return this.deleteDate;
    }

    @Nullable
    public final String getDevicePid() {
        return this.devicePid;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getPid() {
        return this.pid;
    }

    @Nullable
    public final String getPositionId() {
        return this.positionId;
    }

    @Nullable
    public final Integer getStatus() {
        return this.status;
    }

    public final void setCreateDate(@Nullable Long createDate) {
        this.createDate = createDate;
    }

    public final void setDeleteDate(@Nullable Long deleteDate) {
        this.deleteDate = deleteDate;
    }

    public final void setDevicePid(@Nullable String devicePid) {
        this.devicePid = devicePid;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    public final void setPid(@Nullable String pid) {
        this.pid = pid;
    }

    public final void setPositionId(@Nullable String positionId) {
        this.positionId = positionId;
    }

    public final void setStatus(@Nullable Integer status) {
        this.status = status;
    }
}
