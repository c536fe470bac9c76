/*
 * Connects the SDK's shared JsAppInterface to a web page: it registers that object on a web view
 * as SE_APP_JS_Bridge and later pushes JSON to the page through the callback name the page
 * supplied. Sending only works once an inject method has stored a view and the page has called
 * getSEAppData to set the function. Until then, sendToJs and sendPropertiesToJs do nothing.
 * evaluateJs picks the framework or reflective path by runtime type, and both paths post the
 * script to the view's thread.
 */
package util;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import app.tracking3.EventRecord;
import app.tracking3.SdkCore;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

public final class H5BridgeUtil {
   public static final String logTag = "NativeInteractiveH5Util";

   /**
    * Example: key "a", value "b" and callback cb give cb("{\"a\":\"b\"}"), so the page receives
    * the JSON as one string argument. An empty key still sends "{}".
    */
   public static void sendToJs(String propertyKey, String propertyValue) {
      JsAppInterface jbi = SdkCore.getInstance().getJsAppInterface();
      if (!ObjectUtils.isNull(jbi)) {
         String jsFunc = jbi.getJsFunction();
         if (ObjectUtils.isNotEmpty(jsFunc)) {
            String propertyJson = buildPairJson(propertyKey, propertyValue);
            if (!ObjectUtils.isEmpty(propertyJson)) {
               // Pass the JSON as a properly quoted JS string literal
               String jsCode = jsFunc + "(" + JSONObject.quote(propertyJson) + ")";
               Object webView = jbi.getWebView();
               if (ObjectUtils.isNotNull(webView)) {
                  evaluateJs(webView, jsCode);
               }
            }
         }
      }
   }

   /**
    * Works like sendToJs, but the payload is {"properties": {eventName: properties}}.
    */
   public static void sendPropertiesToJs(String eventName, Object properties) {
      JsAppInterface jbi = SdkCore.getInstance().getJsAppInterface();
      if (!ObjectUtils.isNull(jbi)) {
         String jsFunc = jbi.getJsFunction();
         if (ObjectUtils.isNotEmpty(jsFunc)) {
            String propertiesJson = buildPropertiesJson(eventName, properties);
            if (!ObjectUtils.isEmpty(propertiesJson)) {
               // Pass the JSON as a properly quoted JS string literal
               String jsCode = jsFunc + "(" + JSONObject.quote(propertiesJson) + ")";
               Object webView = jbi.getWebView();
               if (ObjectUtils.isNotNull(webView)) {
                  evaluateJs(webView, jsCode);
               }
            }
         }
      }
   }

   @SuppressLint({"SetJavaScriptEnabled", "LongLogTag"})
   public static void injectBridge(WebView webview) {
      if (ObjectUtils.isNull(webview)) {
         Logger.error("NativeInteractiveH5Util", "web view is null");
      } else {
         webview.getSettings().setJavaScriptEnabled(true);
         webview.getSettings().setDomStorageEnabled(true);
         JsAppInterface jbi = SdkCore.getInstance().getJsAppInterface();
         // The same singleton interface is rebound, so the most recently injected view receives
         // all later messages.
         jbi.setWebView(webview);
         webview.addJavascriptInterface(jbi, "SE_APP_JS_Bridge");
      }
   }

   // Configures a Tencent X5 WebView through reflection
   @SuppressLint({"SetJavaScriptEnabled", "LongLogTag"})
   public static void injectX5Bridge(Object x5WebView) {
      if (x5WebView == null) {
         Logger.error("NativeInteractiveH5Util", "web view is null");
      } else {
         Class<?> clz = x5WebView.getClass();

         try {
            // Both methods are resolved before any setting changes, so a view that lacks either
            // method keeps its settings untouched.
            Method addJsInterfaceMethod = clz.getMethod("addJavascriptInterface", Object.class, String.class);
            Method getSettingsMethod = clz.getMethod("getSettings");
            Object iWebSettings = getSettingsMethod.invoke(x5WebView);
            if (iWebSettings == null) {
               Logger.error("NativeInteractiveH5Util", "getSettings() returned null");
               return;
            }

            clz = iWebSettings.getClass();
            Boolean trueValue = true;
            // Boolean.TYPE is the primitive boolean, which matches setters declared as taking
            // boolean.
            Class paramType = Boolean.TYPE;
            // getDeclaredMethod searches only the settings object's own runtime class, not its
            // superclasses. setAccessible covers setters that are not public.
            Method setDomStorageEnabled = clz.getDeclaredMethod("setDomStorageEnabled", paramType);
            setDomStorageEnabled.setAccessible(true);
            setDomStorageEnabled.invoke(iWebSettings, trueValue);
            Method setJavaScriptEnabled = iWebSettings.getClass().getDeclaredMethod("setJavaScriptEnabled", paramType);
            setJavaScriptEnabled.setAccessible(true);
            setJavaScriptEnabled.invoke(iWebSettings, trueValue);
            JsAppInterface jsInterface = SdkCore.getInstance().getJsAppInterface();
            jsInterface.setWebView(x5WebView);
            addJsInterfaceMethod.invoke(x5WebView, jsInterface, "SE_APP_JS_Bridge");
         } catch (Exception e) {
            // A failure midway can leave some steps applied, for example DOM storage on but no
            // interface registered.
            Logger.errorWithThrowable("NativeInteractiveH5Util", "setX5JsBridge failed", e);
         }

      }
   }

   /**
    * Returns "{}" for an empty key, and also for a null value, since org.json's put removes the
    * mapping when the value is null. It returns "" only if building fails, which callers treat as
    * nothing to send.
    */
   public static String buildPairJson(String key, String value) {
      JSONObject eventDataJson = null;

      try {
         eventDataJson = new JSONObject();
         if (ObjectUtils.isNotEmpty(key)) {
            eventDataJson.put(key, value);
         }
      } catch (JSONException e) {
         eventDataJson = null;
      }

      return ObjectUtils.isNull(eventDataJson) ? "" : eventDataJson.toString();
   }

   /**
    * A null properties leaves the inner object empty, giving {"properties":{}}.
    */
   public static String buildPropertiesJson(String eventName, Object properties) {
      JSONObject eventDataJson = null;

      try {
         eventDataJson = new JSONObject();
         JSONObject data = new JSONObject();
         data.put(eventName, properties);
         eventDataJson.put("properties", data);
      } catch (JSONException e) {
         eventDataJson = null;
      }

      return ObjectUtils.isNull(eventDataJson) ? "" : eventDataJson.toString();
   }

   @SuppressLint({"LongLogTag"})
   public static void evaluateJs(Object webview, String jsCode) {
      if (webview instanceof WebView) {
         postEvaluateJs(webview, jsCode);
      } else {
         try {
            Class<?> x5WebViewClass = Class.forName("com.tencent.smtt.sdk.WebView");
            if (x5WebViewClass.isInstance(webview)) {
               x5EvaluateJs(webview, jsCode);
            }
         } catch (ClassNotFoundException e) {
         }

      }
   }

   /**
    * evaluateJavascript must run on the UI thread, so it is posted to the view. Failures there are
    * reported as event 20013 rather than thrown.
    */
   public static void postEvaluateJs(final Object webview, final String jsCode) {
      if (webview instanceof WebView) {
         ((WebView)webview).post(() -> {
            try {
               ((WebView)webview).evaluateJavascript(jsCode, null);
            } catch (Exception e) {
               EventRecord.create(20013).putString("class_name", "NativeInteractiveH5Util").putString("function_name", "webviewPostEvaluateJs()").putString("record_msg", "send appData to js failed! excetion :" + e).putInt("retry", 0).report();
            }

         });
      }

   }

   @SuppressLint({"LongLogTag"})
   public static void x5EvaluateJs(final Object webview, final String jsCode) {
      try {
         // The method is resolved on the calling thread, so a missing method is logged at once and
         // only the invoke is posted. If the view is not a View subclass, the ClassCastException
         // lands in the outer catch.
         Method evaluateJavascriptMethod = webview.getClass().getMethod("evaluateJavascript", String.class, Class.forName("com.tencent.smtt.sdk.ValueCallback"));
         ((View)webview).post(() -> {
            try {
               evaluateJavascriptMethod.invoke(webview, jsCode, null);
            } catch (Exception e) {
               EventRecord.create(20013).putString("class_name", "NativeInteractiveH5Util").putString("function_name", "x5WebviewEvaluateJs()").putString("record_msg", "send appData to js failed! excetion :" + e).putInt("retry", 0).report();
            }

         });
      } catch (Exception e) {
         Logger.errorWithThrowable("NativeInteractiveH5Util", "x5Webview evaluate js failed", e);
      }

   }
}
