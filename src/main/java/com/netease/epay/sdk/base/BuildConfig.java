package com.netease.epay.sdk.base;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.netease.epay.sdk.base";
  public static final String BUILD_TYPE = "release";
  public static final String HOST_URL = "payments.example";
  public static final String urlPrefix = "https://" + HOST_URL + "/sdk_api/v1/";
  public static final boolean LOG_DEBUG = Boolean.parseBoolean("false");
  public static final boolean MOCK_DEBUG = Boolean.parseBoolean("false");
  public static final String EX_HOST_URL = "staging.payments.example";
  public static final String ARTIFACT_VERSION = "7.12.11.0";
  public static final String GIT_COMMIT = "f103f068ef9881cdb7ea8822fd2a07f7d5088ed2";
  public static final String CI_BUILD_NUMBER = "724";
  public static final int VERSION_CODE = 10425;
  public static final String VERSION_NAME = "android7.12.11";
}
