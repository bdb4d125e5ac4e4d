package jp.co.galmemex.biz.util.poweruptool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.co.galmemex.biz.util.poweruptool.cipherlabpoweruptool";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cipherLabRK25";
  public static final int VERSION_CODE = 26040801;
  public static final String VERSION_NAME = "1.2.0_r26040801_RK25";
  // Field from product flavor: cipherLab
  public static final String FLAVOR_vendor = "cipherLab";
  // Field from product flavor: RK25
  public static final String FLAVOR_variation = "RK25";
}
