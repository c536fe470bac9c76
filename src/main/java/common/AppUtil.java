/*
 * Static helpers for an event-collection layer: they build small JSON payloads, check Android
 * permissions, work out a readable title for an activity, and join or split comma lists. Title
 * lookup runs from getActivityTitle into getToolbarTitle, which uses getAppCompatActivityClass to
 * reach a support action bar by reflection, so no AndroidX class is needed at compile time. The
 * only shared state is permissionCache, a static set that only ever grows.
 */
package common;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

public class AppUtil {
   public static final String logTag = "Util";
   /**
    * Permissions that checkPermissionCompat found granted or could not check. A hit skips all
    * reflection, so a permission seen as granted once stays granted for the life of the process.
    */
   public static final Set<String> permissionCache = new HashSet();

   /**
    * Maps each non-empty param to an empty string, e.g. ("a", "", "b") gives {"a":"","b":""}.
    * Duplicate names collapse into one key, and a null array gives null.
    */
   public static JSONObject buildKeyJson(String... params) {
      if (ObjectUtils.isNull(params)) {
         return null;
      } else {
         JSONObject json = new JSONObject();

         try {
            for (String param : params) {
               if (ObjectUtils.isNotEmpty(param)) {
                  json.put(param, "");
               }
            }

            return json;
         } catch (JSONException e) {
            return null;
         }
      }
   }

   /**
    * Returns ua_data.user_data from the input and nests the input's re_data.user_data under a
    * "re_data" key when both are non-empty objects. A null input or a missing ua_data gives an
    * empty object. If ua_data has no user_data object, optJSONObject yields null and that null is
    * returned.
    */
   public static JSONObject extractUserData(JSONObject jsonObject) {
      JSONObject userData = new JSONObject();
      if (ObjectUtils.isNull(jsonObject)) {
         return userData;
      } else {
         try {
            JSONObject uaData = jsonObject.optJSONObject("ua_data");
            if (ObjectUtils.isNull(uaData)) {
               return userData;
            } else {
               userData = uaData.optJSONObject("user_data");
               JSONObject reData = jsonObject.optJSONObject("re_data");
               if (ObjectUtils.isNotNull(userData) && ObjectUtils.isNotNull(reData) && reData.length() > 0) {
                  JSONObject reUserData = reData.optJSONObject("user_data");
                  if (ObjectUtils.isNotNull(reUserData) && reUserData.length() > 0) {
                     // userData is the same object stored inside the input's ua_data, so this put
                     // also changes the caller's JSON.
                     userData.put("re_data", reUserData);
                  }
               }
            }
         } catch (Exception e) {
         }

         return userData;
      }
   }

   // Checks a permission through ContextCompat via reflection; granted results are cached
   public static boolean checkPermissionCompat(Context context, String permission) {
      try {
         // A cached name returns true at once, without any class lookup or call.
         if (permissionCache.contains(permission)) {
            return true;
         } else {
            Class<?> ContextCompat = null;

            try {
               ContextCompat = Class.forName("androidx.core.content.ContextCompat");
            } catch (Exception e) {
            }

            // When the AndroidX class is absent, a second class name is tried. Whichever class
            // loads must offer a static checkSelfPermission(Context, String).
            if (ContextCompat == null) {
               try {
                  ContextCompat = Class.forName("j2.e");
               } catch (Exception e) {
               }
            }

            // With neither class available, the permission is counted as granted and is cached.
            if (ContextCompat == null) {
               permissionCache.add(permission);
               return true;
            } else {
               Method checkPermissionMethod = ContextCompat.getMethod("checkSelfPermission", Context.class, String.class);
               Object result = checkPermissionMethod.invoke(null, context, permission);
               // 0 is PackageManager.PERMISSION_GRANTED, and a result that is not an Integer also
               // counts as 0, so it is treated as granted.
               if ((result instanceof Integer ? (Integer)result : 0) == 0) {
                  permissionCache.add(permission);
                  return true;
               } else {
                  return false;
               }
            }
         }
      } catch (Exception e) {
         // Reflection or invocation failures are logged and answered with true, but are not
         // cached, so the next call tries again.
         Logger.errorWithThrowable("Util", "checkHasPermission err", e);
         return true;
      }
   }

   public static boolean hasInternetPermission(Context context) {
      // Checks INTERNET for this process's own pid and uid. A null context answers false.
      return ObjectUtils.isNull(context) ? false : context.checkPermission("android.permission.INTERNET", Process.myPid(), Process.myUid()) == 0;
   }

   public static boolean hasPermission(Context context, String perm) {
      // checkCallingOrSelfPermission also passes when an IPC caller holds perm, not only this
      // process.
      return ObjectUtils.isNull(context) ? false : context.checkCallingOrSelfPermission(perm) == 0;
   }

   public static Class<?> getAppCompatActivityClass() {
      Class<?> AppCompatActivityClz = null;

      try {
         AppCompatActivityClz = Class.forName("androidx.appcompat.app.AppCompatActivity");
      } catch (Exception e) {
      }

      if (ObjectUtils.isNull(AppCompatActivityClz)) {
         try {
            AppCompatActivityClz = Class.forName("androidx.appcompat.app.AppCompatActivity");
         } catch (Exception e) {
         }
      }

      return AppCompatActivityClz;
   }

   /**
    * Precedence: the window title, then a non-empty action bar title in its place, then the
    * manifest label when both are empty. A null activity or any failure gives null.
    */
   public static String getActivityTitle(Activity activity) {
      boolean activityIsNull;
      try {
         activityIsNull = ObjectUtils.isNull(activity);
      } catch (Exception e) {
         Logger.errorWithThrowable("Util", "getActivityTitle err", e);
         return null;
      }

      if (activityIsNull) {
         return null;
      }

      try {
         String activityTitle = null;
         if (!TextUtils.isEmpty(activity.getTitle())) {
            activityTitle = activity.getTitle().toString();
         }

         String ActivityToolbarName = getToolbarTitle(activity);
         if (ObjectUtils.isNotEmpty(ActivityToolbarName)) {
            activityTitle = ActivityToolbarName;
         }

         // Fall back to the activity label from the manifest
         if (ObjectUtils.isEmpty(activityTitle)) {
            PackageManager packageManager = activity.getPackageManager();
            if (ObjectUtils.isNull(packageManager)) {
               return activityTitle;
            }

            // An unknown component makes getActivityInfo throw NameNotFoundException, and the
            // outer catch turns that into null.
            PackageItemInfo packageItemInfo = packageManager.getActivityInfo(activity.getComponentName(), 0);
            if (ObjectUtils.isNull(packageItemInfo)) {
               return activityTitle;
            }

            if (ObjectUtils.isNotEmpty(packageItemInfo.loadLabel(packageManager).toString())) {
               return packageItemInfo.loadLabel(packageManager).toString();
            }
         }

         return activityTitle;
      } catch (Exception e) {
         return null;
      }
   }

   @TargetApi(11)
   public static String getToolbarTitle(Activity activity) {
      try {
         // This one activity class is answered with its window title and skips any action bar
         // lookup.
         if ("com.tencent.connect.common.AssistActivity".equals(activity.getClass().getCanonicalName())) {
            return TextUtils.isEmpty(activity.getTitle()) ? null : activity.getTitle().toString();
         }

         ActionBar actionBar = activity.getActionBar();
         if (ObjectUtils.isNotNull(actionBar)) {
            return TextUtils.isEmpty(actionBar.getTitle()) ? null : actionBar.getTitle().toString();
         }
      } catch (Exception e) {
         // A failure here, such as a null activity, ends the lookup with null. Failures in the
         // reflective part below are swallowed without a log.
         Logger.errorWithThrowable("Util", "getToolbarTitle err", e);
         return null;
      }

      // Try the support action bar of an AppCompatActivity through reflection
      try {
         Class<?> AppCompatActivityClz = getAppCompatActivityClass();
         if (ObjectUtils.isNotNull(AppCompatActivityClz) && AppCompatActivityClz.isInstance(activity)) {
            // getMethod on the runtime class also finds a public getSupportActionBar that the
            // class inherits.
            Method getSupportActionBarMethod = activity.getClass().getMethod("getSupportActionBar");
            Object supportActionBar = getSupportActionBarMethod.invoke(activity);
            if (ObjectUtils.isNotNull(supportActionBar)) {
               Method supportActionBarGetTitle = supportActionBar.getClass().getMethod("getTitle");
               CharSequence title = (CharSequence)supportActionBarGetTitle.invoke(supportActionBar);
               if (ObjectUtils.isNotNull(title)) {
                  return title.toString();
               }
            }
         }
      } catch (Exception e) {
      }

      return null;
   }

   /**
    * Appends each item followed by separator, then drops the last character. For example, [a, b]
    * with ',' gives "a,b", and [""] gives "". Null items print as "null", and an empty list gives
    * null.
    */
   public static String joinList(List<String> list, char separator) {
      if (ObjectUtils.isNull(list)) {
         return null;
      } else {
         StringBuilder params = new StringBuilder();

         for (String item : list) {
            params.append(item);
            params.append(separator);
         }

         if (params.length() > 0) {
            return params.substring(0, params.toString().length() - 1);
         } else {
            return null;
         }
      }
   }

   /**
    * String.split drops trailing empty pieces, so "a,b," gives ["a","b"] while ",a" gives
    * ["","a"]. Null or empty input gives null.
    */
   public static JSONArray splitToJsonArray(String s) {
      if (ObjectUtils.isEmpty(s)) {
         return null;
      } else {
         try {
            JSONArray jsonArray = new JSONArray();
            String[] array = s.split(",");

            for (String i : array) {
               jsonArray.put(i);
            }

            return jsonArray;
         } catch (Exception e) {
            Logger.errorWithThrowable("Util", "string2Array err", e);
            return null;
         }
      }
   }
}
