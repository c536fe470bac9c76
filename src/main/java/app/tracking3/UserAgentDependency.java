package app.tracking3;

import android.text.TextUtils;

import app.tracking2.Logger;

/**
 * 用户代理依赖
 * 用于获取用户代理字符串
 * 继承自通用依赖基类，使用字符串类型的值
 */
public class UserAgentDependency extends Dependency<String> {
    /**
     * 构造函数
     *
     * @param name        依赖属性名
     * @param targetField 目标字段名
     * @param ready       初始是否就绪
     */
    public UserAgentDependency(String name, String targetField, boolean ready) {
        super(name, targetField, ready);
    }

    /**
     * 构造函数
     *
     * @param name        依赖属性名
     * @param ready       初始是否就绪
     */
    public UserAgentDependency(String name, boolean ready) {
        super(name, ready);
    }

    /**
     * 获取用户代理字符串
     *
     * @return User-Agent字符串
     */
    @Override
    public String getValue() {
        String ua = "";
        // Any failure, including a missing provider, yields "". getUserAgent itself returns ""
        // while its main-thread fetch is still pending.
        try {
            DeviceInfoManager idProvider = SdkCore.getInstance().getIdProvider();
            ua = idProvider.getUserAgent();
        } catch (Exception e) {
            Logger.errorWithThrowable("DependencyUserAgent", "getResult error", e);
        }
        return ua;
    }

    /**
     * 执行依赖，将用户代理添加到事件属性中
     *
     * @param event 应用事件
     */
    @Override
    public void execute(SolarEvent event) {
        String ua = getValue();
        // An empty value leaves the property untouched rather than writing a blank.
        if (!TextUtils.isEmpty(ua)) {
            event.updateProperty(getTarget(), ua);
        }
    }
}
