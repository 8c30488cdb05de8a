package com.briririo.smarthome.data;

import app.annotations2.h_2;
import app.annotations2.i_2;

/**
 * 指纹锁联动设置实体类
 */
public final class FingerPrintScopeOfUseModel {

    /**
     * Switch states are stored as strings rather than booleans, so callers must compare exact
     * string values. All fields start null.
     */
    @i_2
    public String lockSwitch;

    @i_2
    public String undefendedSwitch;

    @i_2
    public String mac;

    @i_2
    public String lockDevicePid;

    @i_2
    public String doorbellPid;

    @i_2
    public String defendedSwitch;

    @i_2
    public final String getLockSwitch() {
        return this.lockSwitch;
    }

    public final void setLockSwitch(@i_2 String lockSwitch) {
        this.lockSwitch = lockSwitch;
    }

    @i_2
    public final String getUndefendedSwitch() {
        return this.undefendedSwitch;
    }

    public final void setUndefendedSwitch(@i_2 String undefendedSwitch) {
        this.undefendedSwitch = undefendedSwitch;
    }

    @i_2
    public final String getMac() {
        return this.mac;
    }

    public final void setMac(@i_2 String mac) {
        this.mac = mac;
    }

    @i_2
    public final String getLockDevicePid() {
        return this.lockDevicePid;
    }

    public final void setLockDevicePid(@i_2 String lockDevicePid) {
        this.lockDevicePid = lockDevicePid;
    }

    @i_2
    public final String getDoorbellPid() {
        return this.doorbellPid;
    }

    public final void setDoorbellPid(@i_2 String doorbellPid) {
        this.doorbellPid = doorbellPid;
    }

    @i_2
    public final String getDefendedSwitch() {
        return this.defendedSwitch;
    }

    public final void setDefendedSwitch(@i_2 String defendedSwitch) {
        this.defendedSwitch = defendedSwitch;
    }

    @h_2
    @Override
    public String toString() {
        // The text labels the object as FingerSettingSwitchStatusModel, not with this class's
        // name, so logs show that label. The field order also differs from the declarations.
        return "FingerSettingSwitchStatusModel{lockSwitch='" + this.lockSwitch + "', lockDevicePid='" + this.lockDevicePid + "', " +
                "doorbellPid='" + this.doorbellPid + "', undefendedSwitch='" + this.undefendedSwitch + "', mac='" + this.mac +
                "', defendedSwitch='" + this.defendedSwitch + "'}";
    }
}
