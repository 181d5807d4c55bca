package com.dorralor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dorralor";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "univ";
    public static final int VERSION_CODE = 4000;
    public static final String VERSION_NAME = "4.0.0";
}
