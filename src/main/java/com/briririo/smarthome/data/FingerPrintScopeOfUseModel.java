/*
 * Mutable holder of six nullable strings: three switch values, a mac, a lock device pid and a
 * doorbell pid.
 */
package com.briririo.smarthome.data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 指纹锁联动设置实体类
 */
public final class FingerPrintScopeOfUseModel {

    /**
     * The switches are Strings, not booleans; no code here checks or normalizes their values, so
     * any text, including null, is stored.
     */
    @Nullable
    public String lockSwitch;

    @Nullable
    public String undefendedSwitch;

    /**
     * Stored as given, with no format check.
     */
    @Nullable
    public String mac;

    /**
     * lockDevicePid and doorbellPid are independent; nothing here checks that they belong
     * together.
     */
    @Nullable
    public String lockDevicePid;

    @Nullable
    public String doorbellPid;

    @Nullable
    public String defendedSwitch;

    @Nullable
    public final String getLockSwitch() {
        return this.lockSwitch;
    }

    public final void setLockSwitch(@Nullable String lockSwitch) {
        this.lockSwitch = lockSwitch;
    }

    @Nullable
    public final String getUndefendedSwitch() {
        return this.undefendedSwitch;
    }

    public final void setUndefendedSwitch(@Nullable String undefendedSwitch) {
        this.undefendedSwitch = undefendedSwitch;
    }

    @Nullable
    public final String getMac() {
        return this.mac;
    }

    public final void setMac(@Nullable String mac) {
        this.mac = mac;
    }

    @Nullable
    public final String getLockDevicePid() {
        return this.lockDevicePid;
    }

    public final void setLockDevicePid(@Nullable String lockDevicePid) {
        this.lockDevicePid = lockDevicePid;
    }

    @Nullable
    public final String getDoorbellPid() {
        return this.doorbellPid;
    }

    public final void setDoorbellPid(@Nullable String doorbellPid) {
        this.doorbellPid = doorbellPid;
    }

    @Nullable
    public final String getDefendedSwitch() {
        return this.defendedSwitch;
    }

    public final void setDefendedSwitch(@Nullable String defendedSwitch) {
        this.defendedSwitch = defendedSwitch;
    }

    @NotNull
    @Override
    public String toString() {
        // Quotes every value, so a null field appears as 'null' inside quotes. Fields are listed
        // in an order different from their declarations, with all six included.
        return "FingerSettingSwitchStatusModel{lockSwitch='" + this.lockSwitch + "', lockDevicePid='" + this.lockDevicePid + "', " +
                "doorbellPid='" + this.doorbellPid + "', undefendedSwitch='" + this.undefendedSwitch + "', mac='" + this.mac +
                "', defendedSwitch='" + this.defendedSwitch + "'}";
    }
}
