package com.calrafen.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.myapp.passaga";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String FLAVOR = "passaga";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "1.1.1";
  public static final String BUILD_TYPE = "release";
}
