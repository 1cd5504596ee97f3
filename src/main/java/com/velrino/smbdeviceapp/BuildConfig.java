package com.velrino.smbdeviceapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velrino.smbdeviceapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2023090700;
  public static final String VERSION_NAME = "2.0.2";
  public static final String BUILD = "12";
  public static final String VERSION = "2.0.2";
}
