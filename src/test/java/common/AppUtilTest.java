/*
 * Checks three helpers: taking an attribution's user data, with the re_data user data nested under
 * "re_data"; calling a method by name through reflection; and joining and splitting lists, where
 * empty input gives null rather than an empty result.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

  @Test
  public void takesTheUserDataOfAnAttribution() throws Exception {
    JSONObject attribution = new JSONObject(
        "{\"ua_data\":{\"user_data\":{\"campaign\":\"spring\"}},\"re_data\":{\"user_data\":{\"channel\":\"store\"}}}");
    JSONObject userData = AppUtil.extractUserData(attribution);
    assertEquals("spring", userData.getString("campaign"));
    assertEquals("store", userData.getJSONObject("re_data").getString("channel"));

    // no ua_data: an empty object; ua_data without user_data: null, on which the caller retries
    assertEquals(0, AppUtil.extractUserData(new JSONObject("{\"re_data\":{}}")).length());
    // A missing ua_data gives an empty object, but a ua_data without user_data gives null.
    assertNull(AppUtil.extractUserData(new JSONObject("{\"ua_data\":{}}")));
  }

  @Test
  public void invokesAMethodWhoseParameterIsAPrimitiveOrASupertypeOfTheArgument() {
    // The boxed 1 must match substring's int parameter, and the String "x" must match add's Object
    // parameter.
    assertEquals("bc", ReflectUtil.invokeMethod("abc", "substring", 1));
    List<String> list = new ArrayList<>();
    assertEquals(Boolean.TRUE, ReflectUtil.invokeMethod(list, "add", "x"));
    assertEquals(List.of("x"), list);
  }

  @Test
  public void joinsAndSplitsLists() {
    assertEquals("a|b|c", AppUtil.joinList(List.of("a", "b", "c"), '|'));
    assertNull(AppUtil.joinList(List.of(), '|'));
    // The comma-separated text becomes a JSON array of strings, in order.
    assertEquals("[\"a\",\"b\"]", AppUtil.splitToJsonArray("a,b").toString());
    assertNull(AppUtil.splitToJsonArray(""));
  }
}
