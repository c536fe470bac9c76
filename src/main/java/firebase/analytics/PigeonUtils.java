/*
 * Builds the list-shaped replies a channel handler returns: a one-element list for a result, or a
 * three-element list for an error. It also checks deep structural equality of nested arrays, lists
 * and maps, and deepEquals recurses through the shared INSTANCE.
 */
package firebase.analytics;

import android.util.Log;

import io.flutter.plugins.firebase.analytics.FlutterError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PigeonUtils {
  @NotNull
  public static final PigeonUtils INSTANCE = new PigeonUtils();

  /** Compares arrays, lists and maps element by element, everything else with equals. */
  public final boolean deepEquals(@Nullable Object a, @Nullable Object b) {
    // Primitive arrays match only arrays of the same element type; a byte[] against an int[] falls
    // through to the final equals, which for arrays is identity.
    if (a instanceof byte[] && b instanceof byte[]) {
      return Arrays.equals((byte[]) a, (byte[]) b);
    } else if (a instanceof int[] && b instanceof int[]) {
      return Arrays.equals((int[]) a, (int[]) b);
    } else if (a instanceof long[] && b instanceof long[]) {
      return Arrays.equals((long[]) a, (long[]) b);
    } else if (a instanceof double[] && b instanceof double[]) {
      return Arrays.equals((double[]) a, (double[]) b);
    } else if (a instanceof Object[] && b instanceof Object[]) {
      Object[] arrayA = (Object[]) a;
      Object[] arrayB = (Object[]) b;
      if (arrayA.length != arrayB.length) {
        return false;
      }
      // Each element pair recurses, so [1, [2]] equals another [1, [2]] even when the inner arrays
      // or lists are distinct objects.
      for (int i = 0; i < arrayA.length; i++) {
        if (!INSTANCE.deepEquals(arrayA[i], arrayB[i])) {
          return false;
        }
      }
      return true;
    } else if (a instanceof List && b instanceof List) {
      List<?> listA = (List<?>) a;
      List<?> listB = (List<?>) b;
      if (listA.size() != listB.size()) {
        return false;
      }
      for (int i = 0; i < listA.size(); i++) {
        if (!INSTANCE.deepEquals(listA.get(i), listB.get(i))) {
          return false;
        }
      }
      return true;
    } else if (a instanceof Map && b instanceof Map) {
      Map<?, ?> mapA = (Map<?, ?>) a;
      Map<?, ?> mapB = (Map<?, ?>) b;
      if (mapA.size() != mapB.size()) {
        return false;
      }
      // Keys are matched by the other map's own lookup, not by deepEquals, and containsKey keeps a
      // null value from matching an absent key.
      for (Map.Entry<?, ?> entry : mapA.entrySet()) {
        if (!(mapB.containsKey(entry.getKey())
            && INSTANCE.deepEquals(entry.getValue(), mapB.get(entry.getKey())))) {
          return false;
        }
      }
      return true;
    } else {
      return Intrinsics.areEqual(a, b);
    }
  }

  @NotNull
  public final List<Object> wrapError(@NotNull Throwable exception) {
    // A FlutterError passes its own code, message and details through; any other throwable becomes
    // its simple class name, its toString, and a cause plus stack trace string.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      return Arrays.<Object>asList(error.getCode(), error.getMessage(), error.getDetails());
    } else {
      return Arrays.<Object>asList(
          exception.getClass().getSimpleName(),
          exception.toString(),
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
  }

  @NotNull
  public final List<Object> wrapResult(@Nullable Object result) {
    // A null result still yields a one-element list holding null.
    return Collections.singletonList(result);
  }
}
