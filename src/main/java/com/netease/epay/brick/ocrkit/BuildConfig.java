package com.netease.epay.brick.ocrkit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.netease.epay.brick.ocrkit";
    public static final String BUILD_TYPE = "release";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String API_SECRET = "YOUR_API_SECRET";
    public static final String SECOND_DIR = "senseTime2";
}
