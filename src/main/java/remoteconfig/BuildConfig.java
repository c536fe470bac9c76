package remoteconfig;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.reyun.remote.config";
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = "com.reyun.remote.config";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oversea";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.3.1.1";
}
