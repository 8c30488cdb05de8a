package com.renrilin.advantage.jsondata;

import b7.c_2;

import app.annotations2.i_2;

import z7.f_2;

/**
 * Every field is nullable and has no default. The test and release sets share the VersionSet
 * shape.
 */
public final class VersionConfig {
    @c_2("testAndroidAppVersion")
    @f_2
    @i_2
    public String testAndroidAppVersion;

    @c_2("testSet")
    @f_2
    @i_2
    public VersionSet testSet;

    @c_2("releaseSet")
    @f_2
    @i_2
    public VersionSet releaseSet;

    /**
     * Versions are strings, so compare them by parsing. In plain string order "10" sorts before
     * "9".
     */
    public static final class VersionSet  {

        @c_2("androidVersionWithNewFeatures")
        @f_2
        @i_2
        public String androidVersionWithNewFeatures;

        @c_2("androidVersionBeforeNewFeatures")
        @f_2
        @i_2
        public String androidVersionBeforeNewFeatures;

        @c_2("androidSuggestedVersion")
        @f_2
        @i_2
        public String androidSuggestedVersion;

        @c_2("tspSuggestedVersion")
        @f_2
        @i_2
        public String tspSuggestedVersion;

        @c_2("phoneUpdateAvailable")
        @f_2
        @i_2
        public UpdateMessage phoneUpdateAvailable;

        @c_2("phoneNeedUpdate")
        @f_2
        @i_2
        public UpdateMessage phoneNeedUpdate;

        @c_2("tspUpdateAvailable")
        @f_2
        @i_2
        public UpdateMessage tspUpdateAvailable;

        @c_2("tspNeedUpdate")
        @f_2
        @i_2
        public UpdateMessage tspNeedUpdate;

    }

    /**
     * Every field may be null, including showAppStoreButton, which is a Boolean object and not a
     * primitive.
     */
    public static final class UpdateMessage {

        @c_2("androidAppStoreUrl")
        @f_2
        @i_2
        public String androidAppStoreUrl;

        @c_2("message")
        @f_2
        @i_2
        public String message;

        @c_2("linkText")
        @f_2
        @i_2
        public String linkText;

        @c_2("linkTextUrl")
        @f_2
        @i_2
        public String linkTextUrl;

        @c_2("showAppStoreButton")
        @f_2
        @i_2
        public Boolean showAppStoreButton;
    }
}
