/*
 * Keeps one endpoint configuration per type in a static map: HTTP domain, TCP host, port and
 * request path. Creating the singleton registers defaults for all seven types. applyCustomDomain
 * can then re-register every type from a UrlConfig and set a static flag, after which the update
 * methods refuse changes. register builds every DomainConfig and derives its path from the type.
 * It reads the SDK config's debug flag, as does initDefaultDomains, so SdkCore must already hold a
 * config when the singleton is first created.
 */
package app.tracking3;

import config.UrlConfig;
import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 域名管理器，负责管理不同类型的数据接收域名
 * 支持自定义域名和默认域名
 * 提供域名注册、获取和更新功能
 */
public class DomainNameManager {
    // 全局信息域名类型
    public static final int TYPE_GLOBAL_INFO = 1;
    // 调试接收域名类型
    public static final int TYPE_DEBUG_RECEIVER = 2;
    // 正式接收域名类型
    public static final int TYPE_RECEIVER = 3;
    // 归因域名类型
    public static final int TYPE_ATTRIBUTION = 4;
    // 规则配置域名类型
    public static final int TYPE_RULE_CONFIG = 5;
    // 深度链接域名类型
    public static final int TYPE_DEEPLINK = 6;
    // se_add 参数域名类型
    public static final int TYPE_SE_ADD = 7;
    
    public static final String TAG = "DomainNameManager";
    
    // 域名配置映射
    public static final Map<Integer, DomainConfig> domainConfigs = new HashMap<>();
    // 自定义域名开关
    public static boolean customDomainEnabled = false;

    // 单例实例
    public static volatile DomainNameManager instance;
    
    /**
     * 获取单例实例
     * @return DomainNameManager实例
     */
    public static DomainNameManager getInstance() {
        // Double-checked locking on the volatile field. The constructor fills the shared map
        // through initDefaultDomains.
        if (instance == null) {
            synchronized (DomainNameManager.class) {
                if (instance == null) {
                    instance = new DomainNameManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 检查是否启用了自定义域名
     * @return 是否启用了自定义域名
     */
    public static boolean isCustomDomainEnabled() {
        return customDomainEnabled;
    }

    /**
     * 检查自定义域名配置是否有效
     * @param urlConfig URL配置
     * @return 配置是否有效
     */
    public boolean checkCustomDomain(UrlConfig urlConfig) {
        // Null means no custom domain and counts as valid. A config that is disabled or lacks a
        // base URL is rejected and logged.
        String error;
        if (ObjectUtils.isNull(urlConfig)) {
            return true;
        } else {
            if (!urlConfig.isEnabled()) {
                error = "customDomain getEnable is false";
                Logger.error("SolarEngineUtils", error);
                return false;
            }
            if (ObjectUtils.isEmpty(urlConfig.getBaseUrl())) {
                error = "receiverDomain not found !";
                Logger.error("SolarEngineUtils", error);
                return false;
            }
            return true;
        }
    }

    /**
     * 注册新的域名配置
     * @param type 域名类型
     * @param httpDomain HTTP域名
     * @param tcpHost TCP主机
     */
    public static void register(int type, String httpDomain, String tcpHost) {
        // Every config gets port 80 here. Only setPort changes it afterwards.
        DomainConfig config = new DomainConfig(type, httpDomain, tcpHost, 80);

        // 根据类型设置默认路径
        String path = null;
        switch (type) {
            case TYPE_GLOBAL_INFO:
                path = "rule/config/global/info";
                break;
            // In debug mode this type gets the debug path. Otherwise the missing break lets it
            // fall through to the normal receive path, so both receiver types share one path. A
            // type outside 1 to 7 gets a null path.
            case TYPE_DEBUG_RECEIVER:
                if (SdkCore.getInstance().getSdkConfig().isDebugMode()) {
                    path = "datareceiver/receive/v1/debugApi";
                    break;
                }
                // 非调试模式使用正式接收路径
            case TYPE_RECEIVER:
                path = "datareceiver/receive/v1/api";
                break;
            case TYPE_ATTRIBUTION:
                path = "receiver/api/sdk/attr/v3";
                break;
            case TYPE_RULE_CONFIG:
                path = "rule/config/get";
                break;
            case TYPE_DEEPLINK:
                path = "receiver/api/sdk/deeplink";
                break;
            case TYPE_SE_ADD:
                path = "getSeAdd";
                break;
        }

        config.setPath(path);
        // Replaces any earlier entry for this type in the static map shared by all instances.
        domainConfigs.put(type, config);
    }

    /**
     * 获取域名配置
     * @param type 域名类型
     * @return 对应类型的域名配置
     */
    public DomainConfig getConfig(int type) {
        // Returns null for a type that was never registered.
        return domainConfigs.get(type);
    }

    /**
     * 构造函数
     */
    public DomainNameManager() {
        init();
    }

    /**
     * 初始化域名配置
     */
    public final void init() {
        initDefaultDomains();
    }

    /**
     * 应用自定义域名配置
     * 将全部生效
     * 
     * @param domainName 自定义域名配置
     */
    public void applyCustomDomain(UrlConfig domainName) {
        // Runs the same checks as checkCustomDomain, but a null config just leaves the defaults in
        // place.
        if (ObjectUtils.isNull(domainName)) {
            return;
        }
        if (!domainName.isEnabled()) {
            Logger.error("SolarEngineUtils", "customDomain getEnable is false");
            return;
        } else if (ObjectUtils.isEmpty(domainName.getBaseUrl())) {
            Logger.error("SolarEngineUtils", "receiverDomain not found !");
            return;
        } else {
            // From here on, the flag stays true and the update methods log and return. The
            // global-info and rule-config types then take the backup URL, and all others take the
            // base URL. TCP hosts come from the secret, token or key accessors as written, and the
            // deeplink and se_add types get none.
            customDomainEnabled = true;
            // 注册自定义域名
            // 全局信息
            register(TYPE_GLOBAL_INFO, domainName.getBackupUrl(), domainName.getSecret());
            // 调试接收域名
            register(TYPE_DEBUG_RECEIVER, domainName.getBaseUrl(), domainName.getToken());
            // 正式接收域名
            register(TYPE_RECEIVER, domainName.getBaseUrl(), domainName.getToken());
            // 归因域名
            register(TYPE_ATTRIBUTION, domainName.getBaseUrl(), domainName.getKey());
            // 规则配置域名
            register(TYPE_RULE_CONFIG, domainName.getBackupUrl(), domainName.getSecret());
            // 深度链接域名
            register(TYPE_DEEPLINK, domainName.getBaseUrl(), null);
            // se_add 参数域名
            register(TYPE_SE_ADD, domainName.getBaseUrl(), null);
            
            String message = "\nreceiverDomain: " + domainName.getBaseUrl();
            message += "\nruleDomain: " + domainName.getBackupUrl();
            message += "\ntcpReceiverDomain: " + domainName.getKey();
            message += "\ntcpRuleDomain: " + domainName.getSecret();
            message += "\ntcpGatewayDomain: " + domainName.getToken();
            Logger.error(TAG, "CustomDomain: " + message);
        }
    }

    /**
     * 初始化默认域名
     */
    public final void initDefaultDomains() {
        // The debug flag changes only the TCP host of the two receiver types; their HTTP domain is
        // the same either way. The se_add type starts with an empty domain and no TCP host.
        register(TYPE_GLOBAL_INFO, "https://vg-rule.detailroi.com/", "vg-tcp-rule.detailroi.com");
        register(TYPE_RULE_CONFIG, "https://vg-rule.detailroi.com/", "vg-tcp-rule.detailroi.com");
        if (SdkCore.getInstance().getSdkConfig().isDebugMode()) {
            register(TYPE_DEBUG_RECEIVER, "https://vg-api-receiver.detailroi.com/", "vg-tcp-receiver.detailroi.com");
            register(TYPE_RECEIVER, "https://vg-api-receiver.detailroi.com/", "vg-tcp-receiver.detailroi.com");
        } else {
            register(TYPE_DEBUG_RECEIVER, "https://vg-api-receiver.detailroi.com/", "vg-tcp-gateway.detailroi.com");
            register(TYPE_RECEIVER, "https://vg-api-receiver.detailroi.com/", "vg-tcp-gateway.detailroi.com");
        }
        register(TYPE_ATTRIBUTION, "https://vg-api-receiver.detailroi.com/", "vg-tcp-receiver.detailroi.com");
        register(TYPE_DEEPLINK, "https://vg-api-receiver.detailroi.com/", null);
        register(TYPE_SE_ADD, "", null);
    }

    /**
     * 更新域名HTTP地址
     * @param type 域名类型
     * @param domain 新的域名
     */
    public void updateHttpDomain(int type, String domain) {
        // A null domain is ignored, and an unregistered type is logged and ignored.
        if (domain == null) {
            return;
        }
        // Once a custom domain is applied, settings-driven updates are refused so they cannot
        // override it.
        if (customDomainEnabled) {
            Logger.error("DomainNameManager", "isCustomDomainName no support Setting !");
            return;
        }
        DomainConfig config = getConfig(type);
        if (config != null) {
            config.setHttpDomain(domain);
        } else {
            Logger.error("DomainNameManager", "updateHttpDomainFromSetting not found type: " + type);
        }
    }

    /**
     * 更新域名TCP主机地址
     * @param type 域名类型
     * @param host 新的TCP主机地址
     */
    public void updateTcpHost(int type, String host) {
        if (host == null) {
            return;
        }
        if (customDomainEnabled) {
            Logger.error("DomainNameManager", "isCustomDomainName no support Setting !");
            return;
        }
        DomainConfig config = getConfig(type);
        if (config != null) {
            config.setTcpHost(host);
        } else {
            Logger.error("DomainNameManager", "updateTcpHostFromSetting not found type: " + type);
        }
    }

    /**
     * 更新域名路径
     * @param type 域名类型
     * @param path 新的路径
     */
    public void updatePath(int type, String path) {
        // Unlike the other two update methods, this one ignores an unregistered type without
        // logging.
        if (path == null) {
            return;
        }
        if (customDomainEnabled) {
            Logger.error("DomainNameManager", "isCustomDomainName no support Setting !");
            return;
        }
        DomainConfig config = getConfig(type);
        if (config != null) {
            config.setPath(path);
        }
    }

    /**
     * 域名配置类
     * 存储单个域名的配置信息
     */
    public static class DomainConfig {
        // 域名类型
        public final int type;
        // HTTP域名
        public String httpDomain;
        // TCP主机
        public String tcpHost;
        // 端口号
        public int port;
        // 路径
        public String path;

        /**
         * 构造函数
         * @param type 域名类型
         * @param httpDomain HTTP域名
         * @param tcpHost TCP主机
         * @param port 端口号
         */
        public DomainConfig(int type, String httpDomain, String tcpHost, int port) {
            this.type = type;
            this.httpDomain = httpDomain;
            this.tcpHost = tcpHost;
            this.port = port;
        }

        /**
         * 获取HTTP域名
         * @return HTTP域名
         */
        public String getHttpDomain() {
            return httpDomain;
        }

        /**
         * 获取TCP主机
         * @return TCP主机
         */
        public String getTcpHost() {
            return tcpHost;
        }

        /**
         * 获取端口号
         * @return 端口号
         */
        public int getPort() {
            return port;
        }

        /**
         * 获取路径
         * @return 路径
         */
        public String getPath() {
            return path;
        }

        /**
         * 获取域名类型
         * @return 域名类型
         */
        public int getType() {
            return type;
        }

        /**
         * 设置HTTP域名
         * @param domain HTTP域名
         */
        public void setHttpDomain(String domain) {
            this.httpDomain = domain;
        }

        /**
         * 设置TCP主机
         * @param host TCP主机
         */
        public void setTcpHost(String host) {
            this.tcpHost = host;
        }

        /**
         * 设置端口号
         * @param port 端口号
         */
        public void setPort(int port) {
            this.port = port;
        }

        /**
         * 设置路径
         * @param path 路径
         */
        public void setPath(String path) {
            this.path = path;
        }
    }
}
