// Stand-in for the Flutter embedding's io.flutter.embedding.engine.systemchannels.PlatformChannel
// (Flutter's engine is not on Maven Central): only its device-orientation enum.
package io.flutter.embedding.engine.systemchannels;

public class PlatformChannel {

  /** The four orientations a device can be held in. */
  public enum DeviceOrientation {
    PORTRAIT_UP,
    PORTRAIT_DOWN,
    LANDSCAPE_LEFT,
    LANDSCAPE_RIGHT
  }
}
