package com.renrilin.advantage;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.renrilin.advantage.myair5";
  public static final String buildType = "release";
  public static final String flavor = "myairplusPlayStore";
  public static final int versionCode = 8530;
  public static final String versionName = "15.1530";
  public static final boolean enableTestMode = false;
  public static final boolean enableStrictMode = false;
}
