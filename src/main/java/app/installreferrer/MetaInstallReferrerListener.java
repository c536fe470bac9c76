package app.installreferrer;

import org.json.JSONObject;

/**
 * Meta安装来源监听器接口
 * 定义Meta安装来源获取成功和失败的回调方法
 */
public interface MetaInstallReferrerListener {
    /**
     * Meta安装来源获取失败的回调方法
     */
    void onFailed(String errMsg);

    /**
     * Meta安装来源获取成功的回调方法
     */
    void onSuccess(JSONObject data);
}
