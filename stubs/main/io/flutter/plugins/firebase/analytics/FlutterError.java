// Stand-in for io.flutter.plugins.firebase.analytics.FlutterError of the FlutterFire analytics
// plugin (a pub package, not on Maven Central): the error a Pigeon host API reports to Dart.
package io.flutter.plugins.firebase.analytics;

public class FlutterError extends RuntimeException {
  private final String code;
  private final Object details;

  public FlutterError(String code, String message, Object details) {
    super(message);
    this.code = code;
    this.details = details;
  }

  public String getCode() {
    return code;
  }

  public Object getDetails() {
    return details;
  }
}
