package com.ixdador.Ixdador1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixdador.Ixdador1";
  public static final String FLAVOR = "ixdador";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 104620000;
  public static final String VERSION_NAME = "1.03.06";
  public static final boolean DEBUG_3RD_PARTY = false;
  public static final boolean CRASH_LOGGING_ENABLED = true;
  public static final boolean FABRIC_DEBUGGING = true;
  public static final boolean USE_RELEASE_LOGGING = true;
  public static final boolean ENABLE_GA_DRY_RUN = false;
  public static final boolean SERVICE_UPLOAD_CONTACTS_ENABLED = false;
}
