/*
 * Parses a deep link URI string with regular expressions, checks its se_from mode and the required
 * sedp_link and turl_id values, and reports the outcome through the callback as a status code: 1
 * for a null or empty URI, 2 for a missing or rejected mode or parameter, and 0 with a SedpLink on
 * success. On success it also builds a re-engagement event from the same values and submits it to
 * SdkCore, whether or not a callback was given. The instance is a lazily created singleton kept in
 * a nested holder class.
 */
package app.tracking3;

import android.net.Uri;
import android.text.TextUtils;

import analytics.events.AdInfoModel;
import analytics.events.SedpLink;
import app.sdk.AdLoadCallback;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DeepLink 处理管理器
 * 负责从 deep link URI 中提取参数并上报
 */
public class DeepLinkManager {

    public static final String TAG = "DeepLinkManager";
    // solar deeplink 域名
    public static final String SOLAR_HOST = "link.solar-engine.com";
    // US solar deeplink 域名
    public static final String US_SOLAR_HOST = "uslink.solar-engine.com";

    // 单例模式
    public static final class SingletonHolder {
        /**
         * The holder class is initialised on the first call to getInstance, which creates the
         * instance at that point without any explicit locking.
         */
        public static final DeepLinkManager INSTANCE = new DeepLinkManager();

        public static DeepLinkManager getInstance() {
            return INSTANCE;
        }
    }

    public static DeepLinkManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 处理 deep link 并提取参数
     *
     * @param uri      deep link URI
     * @param callback 回调函数，用于返回解析后的数据
     */
    public void handleDeepLink(Uri uri, AdLoadCallback callback) {
        if (uri == null) {
            if (ObjectUtils.isNotNull(callback)) {
                callback.onResult(1, null);
            }
            return;
        }
        Logger.debug(TAG, "analysisUriAndReport: uri = " + uri);
        // 获取完整的URI字符串
        String uriString = uri.toString();
        if (TextUtils.isEmpty(uriString)) {
            if (ObjectUtils.isNotNull(callback)) {
                callback.onResult(1, null);
            }
            return;
        }
        // 提取se_from参数
        String seFrom = "";
        // Searches the whole URI string, so the first se_from= found anywhere wins. The value runs
        // to the next ampersand or to the end, and it is not URL-decoded.
        Pattern pattern = Pattern.compile("se_from=([^&]+)");
        Matcher matcher = pattern.matcher(uriString);
        if (matcher.find()) {
            seFrom = matcher.group(1);
        }
        if (TextUtils.isEmpty(seFrom)) {
            if (ObjectUtils.isNotNull(callback)) {
                callback.onResult(2, null);
            }
            return;
        }
        // sedp_link and turl_id, each wherever it stands in the query
        String seDplink = "";
        String turlId = "";
        Matcher paramsMatcher = Pattern.compile("sedp_link=([^&]+)").matcher(uriString);
        if (paramsMatcher.find()) {
            seDplink = paramsMatcher.group(1);
        }
        paramsMatcher = Pattern.compile("turl_id=([^&]+)").matcher(uriString);
        if (paramsMatcher.find()) {
            turlId = paramsMatcher.group(1);
        }
        // Only two modes pass. For links, the URI must also come from one of the two host
        // constants. For urlscheme, only non-empty sedp_link and turl_id are required. Any other
        // value returns 2.
        if ("links".equals(seFrom)) {
            String host = "";
            // 只获取 host 部分
            pattern = Pattern.compile("^(\\w+)://([^/]+)");
            // Group 2 is everything between the scheme separator and the first slash, so a URI
            // without a path keeps its query inside the host. That is why the host is tested with
            // contains() rather than equality.
            matcher = pattern.matcher(uriString);
            if (matcher.find()) {
                host = matcher.group(2);
            }
            if ((TextUtils.isEmpty(host) || !(host.contains(SOLAR_HOST) || host.contains(US_SOLAR_HOST))) || (ObjectUtils.isEmpty(seDplink) || ObjectUtils.isEmpty(turlId))) {
                if (ObjectUtils.isNotNull(callback)) {
                    callback.onResult(2, null);
                }
                return;
            }
        } else if ("urlscheme".equals(seFrom)) {
            if (ObjectUtils.isEmpty(seDplink) || ObjectUtils.isEmpty(turlId)) {
                if (ObjectUtils.isNotNull(callback)) {
                    callback.onResult(2, null);
                }
                return;
            }
        } else {
            if (ObjectUtils.isNotNull(callback)) {
                callback.onResult(2, null);
            }
            return;
        }
        Map<String, String> customParamsMap = new HashMap<>();
        // 提取 query 参数为 customParamsMap
        Pattern queryPattern = Pattern.compile("([^?&=]+)=([^&]+)");
        Matcher queryMatcher = queryPattern.matcher(uriString);
        while (queryMatcher.find()) {
            String key = queryMatcher.group(1);
            if (!TextUtils.isEmpty(key) && !key.equals("sedp_urlscheme") && !key.equals("sedp_link") && !key.equals("download") && !key.equals("turl_id") && !key.equals("se_from")) {
                customParamsMap.put(key, queryMatcher.group(2));
            }
        }
        String baseURL = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
        String url = baseURL;
        if (!customParamsMap.isEmpty()) {
            boolean isFirst = true;
            StringBuilder customParamsStr = new StringBuilder();
            for (Map.Entry<String, String> entry : customParamsMap.entrySet()) {
                if (!isFirst) {
                    customParamsStr.append("&");
                }
                customParamsStr.append(entry.getKey()).append("=").append(entry.getValue());
                isFirst = false;
            }
            url = url + "?" + customParamsStr.toString();
        }
        Logger.debug(TAG, "analysisUriAndReport: seDplink = " + seDplink + ", turlId = " + turlId + ", seFrom = " + seFrom + ", customParams = " + customParamsMap + ", baseURL = " + baseURL + " , url = " + url);
        SedpLink sedpLinkInfo = new SedpLink(seDplink, turlId, seFrom, new HashMap<String, Object>(customParamsMap), baseURL, url);
        // The callback gets its result before the event is built, and the report below still runs
        // when no callback was given.
        if (ObjectUtils.isNotNull(callback)) {
            callback.onResult(0, sedpLinkInfo);
        }
        // sedp_link, turl_id and se_from fill the ad network, id and placement fields, and the
        // whole raw URI string becomes the name.
        AdInfoModel adInfoModel = new AdInfoModel();
        adInfoModel.adNetwork = seDplink;
        adInfoModel.adId = turlId;
        adInfoModel.adPlacement = seFrom;
        adInfoModel.adName = uriString;
        SolarEvent event = EventFactory.createReEngagementEvent(adInfoModel);
        SdkCore.getInstance().submitTask(event);
    }
}
