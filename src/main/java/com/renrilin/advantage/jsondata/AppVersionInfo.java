/*
 * Gson model of one app's version entry. forceUpdate stays false when its key is absent, and
 * version is left null when its key is absent.
 */
package com.renrilin.advantage.jsondata;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.JvmField;

public final class AppVersionInfo {

    @SerializedName("forceUpdate")
    @JvmField
    @Nullable
    public Boolean forceUpdate = false;

    @SerializedName("version")
    @JvmField
    @Nullable
    public Integer version;
}
