/*
 * Holds endpoint settings: an enabled flag, a primary and a backup URL, and key, secret and token
 * strings. Both URL paths, setter and constructor, make a non-empty URL end with a slash.
 */
package config;

import android.text.TextUtils;

public class UrlConfig {
    public boolean enabled;
    /**
     * 主url
     */
    public String baseUrl;
    /**
     * 备份url
     */
    public String backupUrl;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String key;
    public String secret;

    public String token;

    /**
     * Leaves both URLs, key, secret and token null, and enabled false.
     */
    public UrlConfig() {
        this.enabled = false;
    }

    /**
     * Returns the primitive field boxed, so the result is never null.
     */
    public Boolean isEnabled() {
        return enabled;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public String getToken() {
        return token;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Adds one trailing slash when it is missing. Example: "api/v1" becomes "api/v1/", while null,
     * empty or already-slashed values are stored unchanged.
     */
    public void setBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        this.baseUrl = baseUrl;
    }

    public void setBackupUrl(String backupUrl) {
        if (!TextUtils.isEmpty(backupUrl) && !backupUrl.endsWith("/")) {
            backupUrl += "/";
        }
        this.backupUrl = backupUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Applies the same slash rule to both URLs as the setters; key, secret and token are stored
     * unchanged, just as their setters store them.
     */
    public UrlConfig(boolean enabled, String baseUrl, String backupUrl, String key, String secret, String token) {
        this.enabled = enabled;

        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        if (!TextUtils.isEmpty(backupUrl) && !backupUrl.endsWith("/")) {
            backupUrl += "/";
        }
        this.baseUrl = baseUrl;
        this.backupUrl = backupUrl;
        this.key = key;
        this.secret = secret;
        this.token = token;
    }


}
