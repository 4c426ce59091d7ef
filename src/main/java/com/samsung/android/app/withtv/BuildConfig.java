package com.samsung.android.app.withtv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.samsung.android.app.withtv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "FHD";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "";
  public static final boolean IS_TABLET = false;
}
