package com.fentavio.ads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fentavio.ads";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "0.3.0";
  public static final String API_TEST_URL = "https://ads.example/api/test/request";
  public static final String API_URL = "https://ads.example/api/";
}
