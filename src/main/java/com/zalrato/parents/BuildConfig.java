package com.zalrato.parents;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalrato.parents.unificado";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "unificado";
  public static final int VERSION_CODE = 4012;
  public static final String VERSION_NAME = "4.0.12 Unificado";
}
