/*
 * Installs the JS bridge on a Robolectric WebView and calls its getSEAppData as a page would,
 * checking which URLs are answered and what JSON the page function receives. handedTo reads the
 * last script the WebView evaluated, expects it in the form function(argument), and parses the
 * argument as a JSON string literal holding the app data object. The last step checks that a later
 * setVisitorId pushes new data to the function registered before, without a call from the page.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import util.JsAppInterface;

/** The JS bridge an app puts on its WebView, called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsBridgeTest {
    @Rule
    public final SdkTestSupport.ServerRule sdk = new SdkTestSupport.ServerRule();

    /** The JSON the last script handed to function, or null when no script ran. */
    private static JSONObject handedTo(ShadowWebView page, String function) throws Exception {
        // Runs pending main-looper tasks first, so a script posted there has been evaluated before
        // it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String script = page.getLastEvaluatedJavascript();
        if (script == null) {
            return null;
        }
        assertTrue(script.startsWith(function + "("));
        // Drops function( and the closing parenthesis; for seReceive("{...}") this leaves a quoted
        // string, which JSONTokener returns as a String that is then parsed into the object.
        String argument = script.substring(function.length() + 1, script.length() - 1);
        return new JSONObject((String) new JSONTokener(argument).nextValue());
    }

    @Test
    public void thePageGetsTheAppDataThroughItsFunctionAndLaterValuesAreSentToIt() throws Exception {
        assertEquals(0, SdkTestSupport.start(SdkTestSupport.builder(sdk.server).build()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        SolarEngine.getInstance().setJsBridge(webView);
        ShadowWebView page = Shadows.shadowOf(webView);
        // The cast fails if anything other than a JsAppInterface is registered as
        // SE_APP_JS_Bridge.
        JsAppInterface bridge = (JsAppInterface) page.getJavascriptInterface("SE_APP_JS_Bridge");

        bridge.getSEAppData("https://interface/getSEAppData?funcName=seReceive");
        bridge.getSEAppData("sesdk://interface/getSEAppData?funcName=alert(1)");
        assertNull(handedTo(page, "seReceive"));

        bridge.getSEAppData("sesdk://interface/getSEAppData?funcName=window.seReceive");
        // The function name is kept as given, window prefix included, and the data carries the
        // configured app key.
        JSONObject appData = handedTo(page, "window.seReceive");
        assertEquals("key", appData.getString("_appkey"));
        assertEquals("com.talleto.speedx", appData.getJSONObject("properties").getString("_package_name"));

        // Setting a visitor id must push fresh data, with _visitor_id visitor-7, to
        // window.seReceive.
        SolarEngine.getInstance().setVisitorId("visitor-7");
        assertEquals("visitor-7", handedTo(page, "window.seReceive").getString("_visitor_id"));
    }
}
