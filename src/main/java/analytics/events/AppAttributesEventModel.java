/*
 * Device and app attributes carried on the TrackEvent path: manufacturer, model, OS version,
 * language, time zone, app version, install ID, network type, country, carrier and device ID, all
 * as plain strings. The constructor fixes the event type to the app-attributes constant, and each
 * field is then set on its own. This class neither validates nor requires any field.
 */
package analytics.events;

import app.track.TrackEventType;

/**
 * APP属性事件模版
 */

public class AppAttributesEventModel extends TrackEvent {

    //品牌(iPhone)
    public String manufacturer;

    //型号(iPhone 12)
    public String model;

    //OS系统版本
    public String osVersion;

    //设备语言(中文简体)
    public String language;

    //时区(北京 GMT+8)
    public String timezone;

    //版本
    public String appVersion;

    //安装ID
    public String installId;

    //网络类型(wifi)
    public String networkType;

    //国家(中国)
    public String country;

    //运营商
    public String carrier;

    //设备ID
    public String deviceId;


    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getLanguage() {
        return language;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getInstallId() {
        return installId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getCountry() {
        return country;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Setters store values unchanged; formatting like the examples in the field notes is left to
     * the caller.
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Sets the type through the superclass setter at construction, so every instance's eventType
     * field holds the app-attributes track event name before any attribute is set.
     */
    public AppAttributesEventModel() {
        super.setEventType(TrackEventType.TRACK_EVENT_TYPE_APP_ATTR.getTrackEventName());
    }
}
