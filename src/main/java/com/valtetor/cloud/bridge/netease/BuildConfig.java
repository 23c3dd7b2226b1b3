package com.valtetor.cloud.bridge.netease;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.valtetor.cloud.bridge.netease";
  public static final String LIBRARY_PACKAGE_NAME = "com.valtetor.cloud.bridge.netease";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";
}
