package com.rscja.deviceapi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.rscja.deviceapi";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "V2.0.3";
}
