package de.fenrevia.funke_newsapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.mobil.waz.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "waz";
  public static final int VERSION_CODE = 11176;
  public static final String VERSION_NAME = "8.1.1";
  public static final Boolean DEBUG_MODE = false;
  public static final boolean HTTP_LOGGING_ENABLED = false;
  public static final boolean LIVE_BACKEND = true;
  public static final boolean LOGCAT_LOGGING_ENABLED = false;
  public static final boolean IVW_DEBUG_MODE = false;
}
