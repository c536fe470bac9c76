/*
 * Plain data holder for an ad click: platform, optional mediation platform, numeric ad type and ad
 * unit ID, plus the custom properties inherited from BaseEventModel. It can be filled through the
 * no-arg constructor and setters, or in one step through the full constructor.
 */
package analytics.events;

import org.json.JSONObject;

/**
 * 广告点击公共参数
 */
public class AdClickEventModel extends BaseEventModel {

    /**
     * 广告平台
     */
    public String adPlatform;
    /**
     * 中介平台,可选
     */
    public String mediationPlatform;
    /**
     * 广告类型
     */
    public int adType;
    /**
     * 广告单元ID
     */
    public String adNetworkAdId;

    public AdClickEventModel() {
    }

    public String getAdNetworkAdId() {
        return adNetworkAdId;
    }

    public String getAdPlatform() {
        return adPlatform;
    }

    public int getAdType() {
        return adType;
    }

    public String getMediationPlatform() {
        return mediationPlatform;
    }

    public void setAdNetworkAdId(String adNetworkAdId) {
        this.adNetworkAdId = adNetworkAdId;
    }

    public void setAdPlatform(String adPlatform) {
        this.adPlatform = adPlatform;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setMediationPlatform(String mediationPlatform) {
        this.mediationPlatform = mediationPlatform;
    }

    /**
     * Prints the four ad fields only; unlike BaseEventModel's toString, the custom properties are
     * left out of this text.
     */
    @Override
    public String toString() {
        return "SEAdClickEventModel{" +
                "adPlatform='" + adPlatform + '\'' +
                ", mediationPlatform='" + mediationPlatform + '\'' +
                ", adType=" + adType +
                ", adNetworkADID='" + adNetworkAdId + '\'' +
                '}';
    }

    /**
     * Routes customProperties through the inherited setter so the value lands in the base-class
     * field.
     */
    public AdClickEventModel(String adPlatform, String mediationPlatform, int adType, String adNetworkAdId,
                             JSONObject customProperties) {
        this.adPlatform = adPlatform;
        this.mediationPlatform = mediationPlatform;
        this.adType = adType;
        this.adNetworkAdId = adNetworkAdId;
        setCustomProperties(customProperties);
    }
}
