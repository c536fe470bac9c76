/*
 * Gathers device, system, locale and app facts through static getters, which PresetProperties
 * reads when building event properties. Most getters keep their first usable result in the
 * matching public static field, with null, 0 or an empty string meaning "not yet known". Later
 * calls skip the platform query, and an empty or zero result is looked up again next time, except
 * that isHarmonyOs and isTablet keep false once a lookup fails. Getters taking a Context give a
 * neutral value on a null context: "", 0, -1 or false, while getAppChannel and getPackageName give
 * null. padNumber and formatOffset only format numbers, for getTimeZoneOffset.
 */
package app.tracking2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 名称：OsUtil
 */
public final class DeviceInfo {
    /**
     * The two values getOsType can store in osType; isHarmonyOs compares the reflected brand
     * against HARMONY_OS ignoring case.
     */
    public static final String ANDROID_OS = "android";
    public static final String HARMONY_OS = "harmony";

    public static final String TAG = "OsUtil";
    /**
     * Field 手机品牌
     */
    public static String brand;

    /**
     * Field Android操作系统版本号
     */
    public static String osVersion;

    /**
     * Field 操作系统类型
     */
    public static String osType = "";

    /**
     * Field android像素密度
     */
    public static float density;

    /**
     * Field android屏幕高度
     */
    public static int screenHeight;

    /**
     * Field android屏幕宽度
     */
    public static int screenWidth;

    /**
     * Field 手机型号
     */
    public static String deviceModel;

    /**
     * Field Android设备类型
     */
    public static Boolean tablet;

    /**
     * Field App版本号
     */
    public static String appVersionName;

    /**
     * Field Appcode
     */
    public static int appVersionCode;

    /**
     * Field app名称
     */
    public static String appName;

    /**
     * Field App渠道
     */
    public static String appChannel;

    /**
     * Field 本地语言
     */
    public static String language;

    /**
     * Field 本地国家
     */
    public static String locale;

    /**
     * Field 是否是鸿蒙操作系统
     */
    public static Boolean harmonyFlag;

    /**
     * Left-pads the value with zeros to at least width digits and never truncates. padNumber(sb, 2,
     * 5) appends "05"; padNumber(sb, 2, 123) appends "123".
     */
    public static void padNumber(StringBuilder outBuf, int width, int value) {
        String s = Integer.toString(value);

        for (int i = 0; i < width - s.length(); i++) {
            outBuf.append('0');
        }

        outBuf.append(s);
    }

    /**
     * offsetMillis is cut to whole minutes. 19800000 gives 330 minutes, so
     * "GMT+05:30" with both flags set or "+0530" with neither. -18000000 gives "GMT-05:00".
     * getTimeZoneOffset passes the raw offset, which leaves out daylight saving time.
     */
    public static String formatOffset(boolean includeGmt, boolean includeColon, int offsetMillis) {
        // Integer division truncates toward zero, so 19830000 (330.5 minutes) becomes 330 and the
        // leftover seconds are dropped.
        int offsetMinutes = offsetMillis / 60000;

        char sign;
        if (offsetMinutes < 0) {
            sign = '-';
            // The sign is split off before dividing so hours and minutes are both positive:
            // -19800000 becomes 330, giving "-05:30"; left negative, -330 / 60 and -330 % 60 would
            // give -5 and -30.
            offsetMinutes = -offsetMinutes;
        } else {
            sign = '+';
        }

        // Capacity 9 fits the longest usual output, "GMT+05:30".
        StringBuilder offset = new StringBuilder(9);

        if (includeGmt) {
            offset.append("GMT");
        }

        offset.append(sign);
        padNumber(offset, 2, offsetMinutes / 60);

        if (includeColon) {
            offset.append(':');
        }

        padNumber(offset, 2, offsetMinutes % 60);

        return offset.toString();
    }

    /**
     * Method 获取Meta中的渠道号
     * <p>
     *
     * @param context 上下文
     * @param key     渠道key
     */
    public static String getAppChannel(Context context, String key) {
        // The null-context and empty-key check comes before the cache, so even a cached channel is
        // not returned without a key.
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }

        // Once a non-empty channel is cached it is returned for any key, so the key only matters
        // until the first successful lookup.
        if (!TextUtils.isEmpty(appChannel)) {
            return appChannel;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    // Stores and returns whatever getString gives, which is null when the key is
                    // absent; a null or empty value is looked up again on the next call. "" comes
                    // back only when the package manager, application info or meta-data bundle is
                    // missing or the lookup throws.
                    return appChannel = applicationInfo.metaData.getString(key);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getAppChannel", e);
        }
        return "";
    }

    public static String getAppName(Context context) {
        if (ObjectUtils.isNull(context)) {
            return "";
        }

        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return "";
            }

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return "";
            }

            CharSequence app_name = applicationInfo.loadLabel(packageManager);

            // A null label is cached as "", which the isEmpty check treats as unset, so the label
            // is loaded again next call.
            appName = ObjectUtils.isNull(app_name) ? "" : app_name.toString();

            return appName;

        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getAppName", e);
        }

        return "";
    }

    /**
     * Method 获取APP VersionCode
     * <p>
     * APP VersionCode
     */
    public static int getAppVersionCode(Context context) {
        if (ObjectUtils.isNull(context)) {
            return -1;
        }

        // 0 marks "not read yet", so an app whose versionCode really is 0 is queried on every
        // call; the -1 fallback is never cached.
        if (appVersionCode != 0) {
            return appVersionCode;
        }

        try {
            // getPackageInfo throws NameNotFoundException for a missing package; catching
            // Throwable turns that and any other error into -1.
            PackageInfo packageInfo = getPackageInfo(context, context.getPackageName());

            if (packageInfo != null) {
                return appVersionCode = packageInfo.versionCode;
            }

        } catch (Throwable throwable) {
            Logger.errorWithThrowable(TAG, "getAppVersionCode", throwable);
        }
        return -1;
    }

    /**
     * Method 获取APP版本号
     * <p>
     * APP版本号
     */
    public static String getAppVersionName(Context context) {
        if (ObjectUtils.isNull(context)) {
            return "";
        }

        if (!TextUtils.isEmpty(appVersionName)) {
            return appVersionName;
        }

        try {
            PackageInfo packageInfo = getPackageInfo(context, context.getPackageName());
            if (packageInfo != null) {
                // versionName may be null; it is cached and returned as is, and a null or empty
                // cache triggers a fresh lookup next time.
                return appVersionName = packageInfo.versionName;
            }

        } catch (Throwable throwable) {
            Logger.errorWithThrowable(TAG, "getAppVersionString", throwable);
        }

        return "";
    }

    /**
     * Method 获取手机品牌
     * <p>
     * 手机品牌
     */
    public static String getBrand() {
        if (!TextUtils.isEmpty(brand)) {
            return brand;
        }

        // Build.BRAND is stored in the cache inside the condition, and a null or empty brand is
        // returned as "".
        return TextUtils.isEmpty(brand = Build.BRAND) ? "" : brand;
    }

    /**
     * Method 获取像素密度
     * <p>
     * 像素密度
     */
    public static float getDensity(Context context) {
        if (ObjectUtils.isNull(context)) {
            return 0;
        }

        // 0 doubles as "not computed"; the catch resets it to 0 so a failed read is retried on the
        // next call.
        if (density != 0) {
            return density;
        }

        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getDensity", e);
            density = 0;
        }
        return density;
    }

    /**
     * Method 获取设备型号
     * <p>
     * 设备型号
     */
    public static String getDeviceModel() {
        if (!TextUtils.isEmpty(deviceModel)) {
            return deviceModel;
        }

        try {
            // Brand and model are joined with no separator, so brand "abc" and model "x1" give
            // "abcx1".
            deviceModel = Build.BRAND + Build.MODEL;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getDeviceModel", e);
        }

        return deviceModel;
    }

    /**
     * Method 获取屏幕的高
     * <p>
     * 屏幕的高
     */
    public static int getScreenHeight(Context context) {
        if (ObjectUtils.isNull(context)) {
            return 0;
        }
        if (screenHeight != 0) {
            return screenHeight;
        }

        try {
            // Height and width are each read from the default display once and cached; a zero
            // result, real or from the catch, is read again next call.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            screenHeight = display.getHeight();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getHeight", e);
            screenHeight = 0;
        }

        return screenHeight;
    }

    /**
     * Method 获取当前语言
     * <p>
     * 当前语言
     */
    public static String getLanguage() {
        if (!TextUtils.isEmpty(language)) {
            return language;
        }

        try {
            // The default locale is read once, so if it changes later in the process the first
            // language, such as "en", is still returned.
            return language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getLocalLanguage", e);
        }
        return "";
    }

    /**
     * Method 获取当前语言以及国家
     * <p>
     * 当前语言以及国家
     */
    public static String getLocale() {
        if (!TextUtils.isEmpty(locale)) {
            return locale;
        }

        try {
            // Locale.toString joins language and country with an underscore, as in "en_US", and is
            // cached the same way as getLanguage.
            return locale = Locale.getDefault().toString();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getLocale", e);
        }
        return "";
    }

    /**
     * Method 获取制造商
     * <p>
     * 制造商
     */
    public static String getManufacturer() {
        // Not cached; surrounding whitespace is trimmed and a null manufacturer gives "".
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            return "";
        } else {
            return manufacturer.trim();
        }
    }

	/**
	 * Method 获取操作系统类型
	 * <p>
	 * 操作系统类型
	 */

	public static String getOsType() {
		// osType starts as "", so the first call runs isHarmonyOs and stores one of the two
		// constants for later calls.
		if (TextUtils.isEmpty(osType)) {
			osType = isHarmonyOs() ? HARMONY_OS : ANDROID_OS;
		}
		return osType;
	}

    /**
     * Method 获取操作系统版本
     * <p>
     * 操作系统版本
     */
    public static String getOsVersion() {
        if (!TextUtils.isEmpty(osVersion)) {
            return osVersion;
        }

        return osVersion = Build.VERSION.RELEASE;
    }

    /**
     * Method 获取指定包名的包信息
     */
    public static synchronized PackageInfo getPackageInfo(Context context, String pkgName)
            throws PackageManager.NameNotFoundException {
        // Synchronized on DeviceInfo.class; flags 0 ask for basic package info only, and a missing
        // package throws NameNotFoundException, which both version getters catch.
        return context.getPackageManager().getPackageInfo(pkgName, 0);
    }

    /**
     * Method 获取包名
     * <p>
     * 包名
     */
    public static String getPackageName(Context context) {
        if (ObjectUtils.isNull(context)) {
            return null;
        }
        return context.getPackageName();
    }

    /**
     * Method 获取客户端时区
     * <p>
     * 客户端时区
     */
    public static String getTimeZoneOffset() {
        // get timezone offset
        return formatOffset(true, true, TimeZone.getDefault().getRawOffset());
    }

    /**
     * Method 获取屏幕的宽
     * <p>
     * 屏幕的宽
     */
    public static int getScreenWidth(Context context) {
        if (ObjectUtils.isNull(context)) {
            return 0;
        }
        if (screenWidth != 0) {
            return screenWidth;
        }

        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            screenWidth = display.getWidth();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getWidth", e);
            screenWidth = 0;
        }

        return screenWidth;
    }

    /**
     * harmonyFlag is tri-state: null means not checked yet, and after the first check the answer
     * is fixed for the process.
     */
    public static boolean isHarmonyOs() {
        if (harmonyFlag != null) {
            return harmonyFlag;
        }
        try {
            // The vendor build class and its method are looked up by reflection; on devices
            // without them the throw lands in the catch, which stores false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method osBrand = buildExClass.getMethod("getOsBrand");
            osBrand.setAccessible(true);
            Object brand = osBrand.invoke(buildExClass);
			// A null brand counts as false; any other is compared ignoring case, so "Harmony" and
			// "HARMONY" both match.
			harmonyFlag = brand != null && HARMONY_OS.equalsIgnoreCase(brand.toString());
            return harmonyFlag;
        } catch (Throwable e) {
            harmonyFlag = false;
            return harmonyFlag;
        }

    }

    /**
     * 判断当前设备是不是平板
     *
     * @param context 上下文
     */
    public static boolean isTablet(Context context) {
        if (ObjectUtils.isNull(context)) {
            return false;
        }
        if (tablet != null) {
            return tablet;
        }

        try {
            // The screen-size bits of screenLayout are masked out and compared with
            // SCREENLAYOUT_SIZE_LARGE, so large and extra-large screens count as tablets and small
            // or normal ones do not.
            tablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            return tablet;
        } catch (Exception e) {
            // A failure caches false, so the device is reported as a phone for the rest of the
            // process.
            Logger.errorWithThrowable(TAG, "isTablet", e);
            tablet = false;
        }
        return false;
    }

}
