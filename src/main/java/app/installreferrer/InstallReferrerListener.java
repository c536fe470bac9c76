package app.installreferrer;

/**
 * 安装来源监听器接口
 * 定义安装来源获取成功和失败的回调方法
 */
public interface InstallReferrerListener {
    /**
     * 安装来源获取失败的回调方法
     */
    void onFailed(String errMsg);

    /**
     * 安装来源获取成功的回调方法
     */
    void onSuccess(InstallReferrerDetails details);
}
