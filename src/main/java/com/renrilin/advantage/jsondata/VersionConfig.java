/*
 * Gson model of a version configuration document. It has an optional test app version string and
 * two VersionSet blocks, one for test and one for release, each holding version strings and four
 * optional UpdateMessage entries. Every field maps to the JSON key in its SerializedName, and any
 * key missing from the JSON leaves that field null, so readers must null-check at each level.
 */
package com.renrilin.advantage.jsondata;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.JvmField;

public final class VersionConfig {
    @SerializedName("testAndroidAppVersion")
    @JvmField
    @Nullable
    public String testAndroidAppVersion;

    @SerializedName("testSet")
    @JvmField
    @Nullable
    public VersionSet testSet;

    @SerializedName("releaseSet")
    @JvmField
    @Nullable
    public VersionSet releaseSet;

    /**
     * Same shape in testSet and releaseSet. Version strings are kept as raw text with no parsing.
     * The four messages form phone and tsp pairs, each with an update-available variant and a
     * need-update variant.
     */
    public static final class VersionSet  {

        @SerializedName("androidVersionWithNewFeatures")
        @JvmField
        @Nullable
        public String androidVersionWithNewFeatures;

        @SerializedName("androidVersionBeforeNewFeatures")
        @JvmField
        @Nullable
        public String androidVersionBeforeNewFeatures;

        @SerializedName("androidSuggestedVersion")
        @JvmField
        @Nullable
        public String androidSuggestedVersion;

        @SerializedName("tspSuggestedVersion")
        @JvmField
        @Nullable
        public String tspSuggestedVersion;

        @SerializedName("phoneUpdateAvailable")
        @JvmField
        @Nullable
        public UpdateMessage phoneUpdateAvailable;

        @SerializedName("phoneNeedUpdate")
        @JvmField
        @Nullable
        public UpdateMessage phoneNeedUpdate;

        @SerializedName("tspUpdateAvailable")
        @JvmField
        @Nullable
        public UpdateMessage tspUpdateAvailable;

        @SerializedName("tspNeedUpdate")
        @JvmField
        @Nullable
        public UpdateMessage tspNeedUpdate;

    }

    /**
     * Text and link data for one update prompt.
     */
    public static final class UpdateMessage {

        @SerializedName("androidAppStoreUrl")
        @JvmField
        @Nullable
        public String androidAppStoreUrl;

        @SerializedName("message")
        @JvmField
        @Nullable
        public String message;

        @SerializedName("linkText")
        @JvmField
        @Nullable
        public String linkText;

        @SerializedName("linkTextUrl")
        @JvmField
        @Nullable
        public String linkTextUrl;

        /**
         * Boxed Boolean, so a missing key gives null rather than false.
         */
        @SerializedName("showAppStoreButton")
        @JvmField
        @Nullable
        public Boolean showAppStoreButton;
    }
}
