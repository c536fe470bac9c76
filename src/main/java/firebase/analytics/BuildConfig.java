package firebase.analytics;

/**
 * Build metadata constants for the Flutter analytics plugin.
 */
public final class BuildConfig {
  public static final boolean DEBUG_ENABLED = false;
  public static final String PLUGIN_PACKAGE = "io.flutter.plugins.firebase.analytics";
  public static final String BUILD_TYPE = "release";
  public static final String ARTIFACT_ID = "flutter-fire-analytics";
  public static final String VERSION = "11.6.0";
}
