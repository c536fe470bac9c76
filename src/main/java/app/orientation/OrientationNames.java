/*
 * Turns each of the four Flutter device orientations into its constant name, such as
 * LANDSCAPE_LEFT to "LANDSCAPE_LEFT"; any other value reaches the default branch and throws.
 */
package app.orientation;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class OrientationNames {
  @NotNull
  public static String orientationToString(@NotNull PlatformChannel.DeviceOrientation o) {
    // A null orientation fails here, before the switch runs.
    Intrinsics.checkNotNullParameter(o, "<this>");
    switch (o) {
      case PORTRAIT_UP:
        return "PORTRAIT_UP";
      case PORTRAIT_DOWN:
        return "PORTRAIT_DOWN";
      case LANDSCAPE_LEFT:
        return "LANDSCAPE_LEFT";
      case LANDSCAPE_RIGHT:
        return "LANDSCAPE_RIGHT";
      default:
        throw new NoWhenBranchMatchedException();
    }
  }
}
