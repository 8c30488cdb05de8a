/*
 * Gson model that maps app keys to AppVersionInfo entries under "apps". It starts as an empty
 * HashMap, so a missing key yields an empty map.
 */
package com.renrilin.advantage.jsondata;

import java.util.HashMap;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.JvmField;

public final class AppVersionMap {

    @SerializedName("apps")
    @JvmField
    @NotNull
    public HashMap<String, AppVersionInfo> apps = new HashMap<String, AppVersionInfo>();
}
