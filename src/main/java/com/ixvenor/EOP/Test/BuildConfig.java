package com.ixvenor.EOP.Test;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.example.EOP";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "example";
  public static final int VERSION_CODE = 241;
  public static final String VERSION_NAME = "2.4.1";
  public static final boolean LOG_DEBUG = false;
}
