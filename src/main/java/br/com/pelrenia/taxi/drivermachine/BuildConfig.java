package br.com.pelrenia.taxi.drivermachine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "br.com.pelrenia.taxi.drivermachine";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_URL = "";
  public static final int VERSION_CODE = 1206;
  public static final String VERSION_NAME = "19.4.1";
}
