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
  /** The ad server, from the system property fentavio.ads.api.url; the default is the live server. */
  public static final String API_URL = System.getProperty("fentavio.ads.api.url", "https://ads.example/api/");
  public static final String API_TEST_URL = API_URL + "test/request";
}
