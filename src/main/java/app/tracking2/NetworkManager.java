/*
 * Classifies the device's connection as an int code: 0 for no connection, 9 for Wi-Fi, 2 to 5 for
 * the mobile generations labelled in getMobileNetworkType, and 1 when the type is unknown, a
 * permission is missing or a lookup throws. getNetworkStatus reads per-type NetworkInfo.
 * getNetworkClass checks the active network through hasActiveNetwork and isWifiConnected, then
 * hands mobile links to resolveMobileNetworkClass. isNetworkAvailable turns getNetworkClass's code
 * into a yes or no for uploading, consulting the SDK config for 2G.
 */
package app.tracking2;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_NR;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.tracking3.SdkCore;
import common.AppUtil;

/**
 * 名称：NetworkManager
 * 用于检测当前网络类型和网络状态
 */
public class NetworkManager {
    public static final String TAG = "NetworkManager";

    /**
     * Wi-Fi is checked before mobile, so a device connected to both reports 9; a connected mobile
     * link is classified by getMobileNetworkType, and neither connected gives 0.
     */
    public static int getNetworkStatus(Context context) {
        int status = 0;
        try {
            //优先判断权限
            if (!AppUtil.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                Logger.error(TAG, "not found 请在AndroidManifest.xml文件注册权限android.permission.ACCESS_NETWORK_STATE");
                return status = 1;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ObjectUtils.isNotNull(networkInfo) && networkInfo.isConnected()) {
                return status = 9;
            } else {
                NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (ObjectUtils.isNotNull(mobNetInfo) && mobNetInfo.isConnected()) {
                    status = getMobileNetworkType(context);
                } else {
                    status = 0;
                }
            }
            return status;
        } catch (Throwable throwable) {
            status = 1;
            Logger.error(TAG, throwable.getMessage());
            return status;
        }
    }

    /**
     * Only the listed types are mapped; any other, for example HSPA or 1xRTT, ends in the final
     * branch and gives 1, whereas resolveMobileNetworkClass maps those two to 3 and 2.
     */
    public static int getMobileNetworkType(Context context) {
        //优先判断权限
        if (!AppUtil.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            return 1;
        }
        int status;
        // No try here, so an exception from the telephony service reaches the caller;
        // getNetworkStatus catches it and returns 1.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();
        if (networkType == NETWORK_TYPE_CDMA || networkType == NETWORK_TYPE_EDGE) {
            //2G
            status = 2;
        } else if (networkType == NETWORK_TYPE_EVDO_0 || networkType == NETWORK_TYPE_EVDO_A) {
            //3G
            status = 3;
        } else if (networkType == NETWORK_TYPE_GPRS) {
            //2G
            status = 2;
        } else if (networkType == NETWORK_TYPE_HSDPA || networkType == NETWORK_TYPE_UMTS) {
            //3G
            status = 3;
        } else if (networkType == NETWORK_TYPE_LTE) {
            //4G
            status = 4;
        } else if (networkType == NETWORK_TYPE_UNKNOWN) {
            status = 1;
        } else if (networkType == NETWORK_TYPE_NR) {
            //5G
            status = 5;
        } else {
            status = 1;
        }
        return status;
    }

    /**
     * Only two codes block uploading: 0 always, and 2 when 2G reporting is disabled; an unknown
     * type (1) or 3G (3), for example, returns true.
     */
    public static boolean isNetworkAvailable(Context context) {
        //当context为null时，不阻塞上传
        if (ObjectUtils.isNull(context)) {
            return true;
        }
        int networkStatus = getNetworkClass(context);
        if (networkStatus == 0) {
            return false;
        }
		else if (SdkCore.getInstance().getSdkConfig().isEnable2GReporting()) {
            return true;
        }
        return networkStatus != 2;
    }

    // 检查是否有活跃的网络连接
    public static boolean hasActiveNetwork(ConnectivityManager connectivityManager) {
        // 如果 connectivityManager 不为空，尝试获取当前活跃的网络
        if (connectivityManager != null) {
            Network network = connectivityManager.getActiveNetwork();
            // 如果活跃网络存在，获取该网络的功能
            if (network != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                // 如果能获取到网络功能信息
                if (capabilities != null) {
                    // 通过 hasAnyTransport 方法判断是否有任何一种有效的网络类型
                    return hasAnyTransport(capabilities);
                }
            }
        }
        // 如果 connectivityManager 为空或没有获取到活跃网络，则默认没有连接
        return false;
    }

    // 检查当前连接的网络是否为 Wi-Fi
    public static boolean isWifiConnected(ConnectivityManager connectivityManager) {
        // 尝试获取当前活跃的网络
        Network network = connectivityManager.getActiveNetwork();
        // 如果活跃网络存在，继续检查
        if (network != null) {
            // The manager must not be null; getNetworkClass, the only caller here, checks cm
            // first.
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            // 如果能获取到网络功能信息，检查是否使用的是 Wi-Fi 网络
            if (capabilities != null) {
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        }
        // 如果没有获取到网络信息或没有活跃网络，返回 false
        return false;
    }

    // 检查 NetworkCapabilities 是否包含任意一种有效的网络类型
    @SuppressLint("WrongConstant")
    public static boolean hasAnyTransport(NetworkCapabilities nc) {
        // Any listed transport, or the VALIDATED capability on its own, counts as connected; a
        // null argument gives false.
        if (nc != null) {
            return nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    nc.hasTransport(7) || // TRANSPORT_TEST
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                    nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return false;
    }

    // 根据不同的 API 版本调用对应的网络类型检测方法
    @SuppressLint("MissingPermission")
    public static int resolveMobileNetworkClass(Context context, TelephonyManager tm, ConnectivityManager cm) {
        // 检查应用是否拥有 READ_PHONE_STATE 权限，没有权限则返回网络类型为 1（未知）
        if (!AppUtil.checkPermissionCompat(context, "android.permission.READ_PHONE_STATE")) {
            // Permission is checked with checkPermissionCompat here, unlike the hasPermission
            // calls elsewhere in this class; without READ_PHONE_STATE the result is 1.
            return 1;
        }
        int subType;
        if (tm != null) {
            // From Android 11 (R) on, getDataNetworkType is used only when the app holds carrier
            // privileges; otherwise getNetworkType is read, and an exception from it or a null
            // TelephonyManager leaves 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && tm.hasCarrierPrivileges()) {
                subType = tm.getDataNetworkType();
            } else {
                try {
                    subType = tm.getNetworkType();
                } catch (Exception e) {
                    Logger.error(TAG,e.getMessage());
                    subType = 0;
                }
            }
        } else {
            subType = 0;
        }

        // 0 is NETWORK_TYPE_UNKNOWN. From R on it gives 1 straight away; below R the active
        // NetworkInfo's subtype is tried, and a null manager or missing info leaves 0, which the
        // switch turns into 1.
        if (subType == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return 1;
            } else if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    subType = info.getSubtype();
                }
            }
        }

        // An LTE carrier-aggregation subtype of 19 returns 4; any code not listed, including a
        // remaining 0, returns 1.
        switch (subType) {
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_IDEN:
                return 2;

            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                return 3;

            case NETWORK_TYPE_LTE:
            case NETWORK_TYPE_IWLAN:
            case 19: // NETWORK_TYPE_LTE_CA
                return 4;

            case NETWORK_TYPE_NR:
                return 5;

            default:
                return 1;
        }
    }


    // 获取当前网络类型
    public static int getNetworkClass(Context context) {
        // Without ACCESS_NETWORK_STATE it logs and falls through to the final return 1. With a
        // null ConnectivityManager the active-network and Wi-Fi checks are skipped and
        // classification goes straight to telephony with cm null.
        try {
            // 检查应用是否具有网络状态访问权限，如果没有权限返回未知网络类型
            if (!AppUtil.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                Logger.error(TAG, "not found 请在AndroidManifest.xml文件注册权限android.permission.ACCESS_NETWORK_STATE");
            } else {
                // 获取 ConnectivityManager 系统服务，用于管理网络连接信息
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    // 如果没有活跃网络连接，返回未连接状态
                    if (!hasActiveNetwork(cm)) {
                        return 0;
                    }
                    // 如果当前连接是 Wi-Fi，返回 Wi-Fi 类型
                    if (isWifiConnected(cm)) {
                        return 9;
                    }
                }

                // 获取 TelephonyManager 系统服务，用于管理移动网络信息
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // 获取详细的移动网络类型信息（如 2G、3G、4G 等）
                return resolveMobileNetworkClass(context, tm, cm);
            }
        } catch (Exception e) {
            // Any exception gives 1, so isNetworkAvailable still allows uploading.
            return 1;
        }
        return 1;
    }
}
