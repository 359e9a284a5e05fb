package com.jaldetor.lib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.jaldetor.lib";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 12500;
  public static final String VERSION_NAME = "1.25.00U";
}
