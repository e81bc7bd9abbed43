package com.calrafen.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Generated from the application ID, so it matches APPLICATION_ID in BuildConfig.
     */
    public static final String C2D_MESSAGE="com.myapp.passaga.permission.C2D_MESSAGE";
  }
}
