/*
 * Checks that OrientationNames.orientationToString returns exactly the constant's own name for
 * each of the four DeviceOrientation values, so a change in that mapping fails here.
 */
package app.orientation;

import static org.junit.Assert.assertEquals;

import io.flutter.embedding.engine.systemchannels.PlatformChannel.DeviceOrientation;

import org.junit.Test;

public class OrientationNamesTest {

  @Test
  public void namesEachOrientation() {
    assertEquals("PORTRAIT_UP", OrientationNames.orientationToString(DeviceOrientation.PORTRAIT_UP));
    assertEquals("PORTRAIT_DOWN", OrientationNames.orientationToString(DeviceOrientation.PORTRAIT_DOWN));
    assertEquals("LANDSCAPE_LEFT", OrientationNames.orientationToString(DeviceOrientation.LANDSCAPE_LEFT));
    assertEquals("LANDSCAPE_RIGHT", OrientationNames.orientationToString(DeviceOrientation.LANDSCAPE_RIGHT));
  }
}
