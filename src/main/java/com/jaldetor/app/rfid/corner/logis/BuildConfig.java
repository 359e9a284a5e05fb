package com.jaldetor.app.rfid.corner.logis;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.jaldetor.app.rfid.corner.logis";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 617;
  public static final String VERSION_NAME = "1.1.1.617";
}
