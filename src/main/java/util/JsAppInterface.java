/*
 * Bridge object exposed to page scripts. The page calls getSEAppData with an sesdk URL naming a
 * callback, and the bridge answers by evaluating that callback with a JSON snapshot of SDK
 * identifiers and device facts. It holds two mutable fields that H5BridgeUtil reads: webView, set
 * on injection, and jsFunction, set here once the name passes isFunctionName. Methods marked
 * JavascriptInterface run off the UI thread, which is why the reply goes through
 * H5BridgeUtil.evaluateJs. Each request step is recorded as an event: 20010 on rejection, 20011 on
 * acceptance, 20012 on send, and 20013 when data could not be built.
 */
package util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import app.tracking3.EventRecord;
import app.tracking3.SdkCore;
import app.tracking2.DeviceInfo;
import app.tracking2.Logger;
import app.tracking2.NetworkManager;
import app.tracking2.ObjectUtils;

public final class JsAppInterface {
   public static final String logTag = "SEJsAppInterface";
   public static final String APP_DATA_URL = "sesdk://interface/getSEAppData";
   /**
    * Holds the view last registered by injectBridge or injectX5Bridge. While it is null,
    * getSEAppData builds the data but sends nothing.
    */
   public Object webView;
   /**
    * Holds the callback name from the page. It is written only after validation and is reused by
    * H5BridgeUtil's send methods.
    */
   public String jsFunction;

   /**
    * Top-level identifiers are added only when non-empty, next to fixed markers, two timestamps
    * and a nested "properties" object of device and app facts. A JSONException throws all of it
    * away and returns "", which getSEAppData reports as event 20013. Other exceptions propagate to
    * the caller.
    */
   public final String buildAppData() {
      JSONObject appDataJson = null;

      try {
         SdkCore sdkCore = SdkCore.getInstance();
         Context context = sdkCore.getAppContext();
         appDataJson = new JSONObject();
         String appKey = SdkCore.getInstance().getAppKey();
         if (ObjectUtils.isNotEmpty(appKey)) {
            appDataJson.put("_appkey", appKey);
         }

         String accountId = sdkCore.getAccountId();
         if (ObjectUtils.isNotEmpty(accountId)) {
            appDataJson.put("_account_id", accountId);
         }

         String visitorId = sdkCore.getVisitorIdOrCreate();
         if (ObjectUtils.isNotEmpty(visitorId)) {
            appDataJson.put("_visitor_id", visitorId);
         }

         String sessionId = sdkCore.getSessionId();
         if (ObjectUtils.isNotEmpty(sessionId)) {
            appDataJson.put("_session_id", sessionId);
         }

         String uuid = sdkCore.getUuid();
         if (ObjectUtils.isNotEmpty(uuid)) {
            appDataJson.put("_uuid", uuid);
         }

         String gaid = sdkCore.getGaidManager().getGaid();
         if (ObjectUtils.isNotEmpty(gaid)) {
            appDataJson.put("_gaid", gaid);
         }

         String androidId = sdkCore.getIdProvider().getAndroidId(context);
         if (ObjectUtils.isNotEmpty(androidId)) {
            appDataJson.put("_android_id", androidId);
         }

         appDataJson.put("_package_type", 2);
         String distinctId = sdkCore.getDeviceIdCache().getDistinctId();
         if (!TextUtils.isEmpty(distinctId)) {
            // The id type is written only together with a non-empty distinct id.
            appDataJson.put("_distinct_id", distinctId);
            appDataJson.put("_distinct_id_type", sdkCore.getDeviceIdCache().getIdType());
         }

         // _out is the wall-clock time of this snapshot in milliseconds, and _upt is whatever
         // getAppStartTime returns.
         appDataJson.put("_out", System.currentTimeMillis());
         appDataJson.put("_upt", SdkCore.getInstance().getAppStartTime());
         JSONObject deviceInfoJson = new JSONObject();
         deviceInfoJson.put("_language", DeviceInfo.getLanguage());
         deviceInfoJson.put("_locale", DeviceInfo.getLocale());
         deviceInfoJson.put("_time_zone", DeviceInfo.getTimeZoneOffset());
         String manufacturer = DeviceInfo.getManufacturer();
         if (ObjectUtils.isNotEmpty(manufacturer)) {
            deviceInfoJson.put("_manufacturer", manufacturer);
         }

         deviceInfoJson.put("_platform", 1);
         deviceInfoJson.put("_os_version", DeviceInfo.getOsVersion());
         deviceInfoJson.put("_screen_height", DeviceInfo.getScreenHeight(context));
         deviceInfoJson.put("_screen_width", DeviceInfo.getScreenWidth(context));
         deviceInfoJson.put("_device_model", DeviceInfo.getDeviceModel());
         // Tablets give 2 and everything else gives 1.
         deviceInfoJson.put("_device_type", DeviceInfo.isTablet(context) ? 2 : 1);
         deviceInfoJson.put("_network_type", NetworkManager.getNetworkStatus(context));
         deviceInfoJson.put("_app_version", DeviceInfo.getAppVersionName(context));
         // The version code is sent as a string, while the screen sizes stay numeric.
         deviceInfoJson.put("_app_version_code", String.valueOf(DeviceInfo.getAppVersionCode(context)));
         deviceInfoJson.put("_package_name", DeviceInfo.getPackageName(context));
         deviceInfoJson.put("_app_name", DeviceInfo.getAppName(context));
         String channel = SdkCore.getInstance().getChannel();
         // An empty SDK channel falls back to the value that getAppChannel reads from the app.
         deviceInfoJson.put("_channel", ObjectUtils.isEmpty(channel) ? DeviceInfo.getAppChannel(context, "UMENG_CHANNEL") : channel);
         deviceInfoJson.put("_lib", 1);
         deviceInfoJson.put("_lib_version", "1.3.1.1");
         deviceInfoJson.put("_os_type", DeviceInfo.getOsType());
         appDataJson.put("properties", deviceInfoJson);
      } catch (JSONException e) {
         Logger.errorWithThrowable("SEJsAppInterface", "json parse err", e);
         appDataJson = null;
      }

      return ObjectUtils.isNull(appDataJson) ? "" : appDataJson.toString();
   }

   public String getJsFunction() {
      return this.jsFunction;
   }

   // Accepts an identifier or a dotted path of identifiers, e.g. "window.callback"
   private static boolean isFunctionName(String name) {
      // The -1 limit keeps trailing empty parts, so "a." fails. For example, "window.cb" passes,
      // "cb()" fails on '(', and "1cb" fails on its first character.
      for (String part : name.split("\\.", -1)) {
         if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
            return false;
         }
         for (int i = 1; i < part.length(); i++) {
            char c = part.charAt(i);
            // Ignorable characters pass isJavaIdentifierPart but are rejected here as well.
            if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
               return false;
            }
         }
      }
      return true;
   }

   public Object getWebView() {
      return this.webView;
   }

   public void setWebView(Object webView) {
      this.webView = webView;
   }

   @JavascriptInterface
   public void getSEAppData(String urlStr) {
      Logger.debug("SEJsAppInterface", "get Js scheme:" + urlStr);
      String appDataStr;
      if (ObjectUtils.isEmpty(urlStr)) {
         Logger.error("SEJsAppInterface", "get Js scheme is null");
         EventRecord.create(20010).putString("class_name", "SEJsAppInterface").putString("function_name", "getSEAppData()").putString("record_msg", "get Js scheme is null").putInt("retry", 0).report();
      } else if (!urlStr.startsWith("sesdk://interface/getSEAppData")) {
         Logger.error("SEJsAppInterface", "scheme is illegal");
         EventRecord.create(20010).putString("class_name", "SEJsAppInterface").putString("function_name", "getSEAppData()").putString("record_msg", "scheme is illegal").putInt("retry", 0).report();
      } else {
         appDataStr = UrlUtil.getFuncName(urlStr);
         if (ObjectUtils.isEmpty(appDataStr)) {
            Logger.error("SEJsAppInterface", "js function is null");
            EventRecord.create(20010).putString("class_name", "SEJsAppInterface").putString("function_name", "getSEAppData()").putString("record_msg", "js function is null").putInt("retry", 0).report();
         } else if (!isFunctionName(appDataStr)) {
            Logger.error("SEJsAppInterface", "js function is illegal");
            EventRecord.create(20010).putString("class_name", "SEJsAppInterface").putString("function_name", "getSEAppData()").putString("record_msg", "js function is illegal").putInt("retry", 0).report();
         } else {
            // The name is stored before the data is built, so it stays set even if the reply
            // fails.
            this.jsFunction = appDataStr;
            EventRecord.create(20011).putString("class_name", "SEJsAppInterface").putString("function_name", "getSEAppData()").putString("record_msg", "get js request success! jsFunction :" + appDataStr).putInt("retry", 0).report();
            appDataStr = this.buildAppData();
            if (ObjectUtils.isNotEmpty(appDataStr)) {
               // Pass the JSON as a properly quoted JS string literal
               String jsCode = this.jsFunction + "(" + JSONObject.quote(appDataStr) + ")";
               // Without a registered view there is no reply and no 20012 event.
               if (ObjectUtils.isNotNull(this.webView)) {
                  EventRecord.create(20012).putString("class_name", "SEJsAppInterface").putString("function_name", "getSEAppData()").putString("record_msg", "send appData to js success! jsCode :" + jsCode).putInt("retry", 0).report();
                  H5BridgeUtil.evaluateJs(this.webView, jsCode);
               }
            } else {
               EventRecord.create(20013).putString("class_name", "SEJsAppInterface").putString("function_name", "getSEAppData()").putString("record_msg", "send appData to js failed! app data compose failed!").putInt("retry", 0).report();
            }
         }
      }
   }
}
