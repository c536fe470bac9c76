package sdk.config;

/**
 * The configuration of the Rangers AppLog partner SDK.
 */
public class AppLogConfig extends SdkConfig {
    public enum UriType {
        DEFAULT,
        TOB_CHINA_NEW
    }

    public final String appId;
    public final String channel;
    public UriType uriType = UriType.DEFAULT;
    public boolean imeiEnabled;
    public boolean autoTrackEnabled;
    public boolean logEnabled;
    public boolean macEnabled;
    public boolean androidIdDisabled;
    public boolean encryptDisabled;

    public AppLogConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public UriType getUriType() {
        return uriType;
    }

    public boolean isImeiEnabled() {
        return imeiEnabled;
    }

    public boolean isAutoTrackEnabled() {
        return autoTrackEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isMacEnabled() {
        return macEnabled;
    }

    public boolean isAndroidIdDisabled() {
        return androidIdDisabled;
    }

    public boolean isEncryptDisabled() {
        return encryptDisabled;
    }
}
