package com.nordator.tdfwthebestbutton;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.general.third.venom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tdfw_button";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.4.3";
}
