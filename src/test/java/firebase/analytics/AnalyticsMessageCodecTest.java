/*
 * Checks the analytics channel's message codec and the Pigeon reply helpers. A value written
 * through writeValue must read back as equal objects, and the bytes must begin as the standard
 * encoding does. Replies are wrapped as a one-element list for a result, and as a three-element
 * list for an error. deepEquals must compare arrays by their contents, even nested inside lists
 * and maps.
 */
package firebase.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.flutter.plugins.firebase.analytics.FlutterError;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsMessageCodecTest {

  @Test
  public void readsBackWhatItWrites() {
    AnalyticsMessageCodec codec = new AnalyticsMessageCodec();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // An enum and a map of a double and a long go into one list, so both the custom type and
    // standard types are exercised.
    codec.writeValue(out, List.of(new AnalyticsEnum("analytics_storage"), Map.of("value", 2.5, "items", 3L)));
    byte[] bytes = out.toByteArray();
    // the standard encoding: a list (12) of two, then the enum's tag
    assertArrayEquals(new byte[] {12, 2, (byte) 129}, Arrays.copyOf(bytes, 3));

    List<?> back = (List<?>) codec.readValue(ByteBuffer.wrap(bytes));
    assertEquals("analytics_storage", ((AnalyticsEnum) back.get(0)).getValue());
    // The map compares equal only if 3L comes back as a Long and 2.5 as a Double.
    assertEquals(Map.of("value", 2.5, "items", 3L), back.get(1));
  }

  @Test
  public void wrapsRepliesAsPigeonDoes() {
    PigeonUtils pigeon = PigeonUtils.INSTANCE;
    assertEquals(List.of("ok"), pigeon.wrapResult("ok"));
    // A FlutterError gives its code, message and details in that order, and null details stay
    // null.
    assertEquals(Arrays.asList("denied", "no consent", null),
        pigeon.wrapError(new FlutterError("denied", "no consent", null)));

    // For any other throwable, the list holds the class's simple name, its toString, and then the
    // cause and stack trace as one string.
    List<Object> other = pigeon.wrapError(new IllegalStateException("broken", new RuntimeException("root")));
    assertEquals("IllegalStateException", other.get(0));
    assertEquals("java.lang.IllegalStateException: broken", other.get(1));
    assertTrue(((String) other.get(2)).startsWith("Cause: java.lang.RuntimeException: root, Stacktrace: "));

    // Two separate arrays with the same contents must count as equal, where plain equals on arrays
    // would compare identity.
    assertTrue(pigeon.deepEquals(Map.of("k", List.of(new byte[] {1}, new Object[] {"a"})),
        Map.of("k", List.of(new byte[] {1}, new Object[] {"a"}))));
    assertFalse(pigeon.deepEquals(List.of(new long[] {1}), List.of(new long[] {2})));
    assertFalse(pigeon.deepEquals(Map.of("k", 1), Map.of("j", 1)));
  }
}
