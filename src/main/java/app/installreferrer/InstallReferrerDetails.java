package app.installreferrer;

/**
 * 安装来源详情类
 * 包含与Google Play安装来源相关的时间戳和信息
 */
public class InstallReferrerDetails {
    // 安装来源信息
    public String installReferrer;
    // 引用点击时间戳（秒）
    public long referrerClickTimestampSeconds;
    // 安装开始时间戳（秒）
    public long installBeginTimestampSeconds;
    // 服务器端引用点击时间戳（秒）
    public long referrerClickTimestampServerSeconds;
    // 服务器端安装开始时间戳（秒）
    public long installBeginTimestampServerSeconds;
    // 安装版本
    public String installVersion;
    // 是否为Google Play即时安装
    public boolean googlePlayInstant;
}
